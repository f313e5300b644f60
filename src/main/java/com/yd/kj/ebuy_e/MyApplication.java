/*
 * Application subclass that plugs app-specific services into the shared base application class.
 * onCreate sets up the network Api before the superclass startup runs, then registers
 * ZxingBackCallM as the class that handles scan results. The user info cache and the app bridge
 * are built lazily on first request and then reused. The image loader built here reads the
 * authorization from that same user info cache on every download.
 */
package com.yd.kj.ebuy_e;

import android.content.Context;

import com.google.zxing.client.android.lkm.ZxingBackCallManage;
import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.AppBridgeBase;
import com.fendabex.comlib.Config;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.net.http.OkHttpDownload;
import com.fendabex.frame.file.FileSystem;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;
import com.mj.hx.yl.push.PushManage;
import com.squareup.okhttp.Request;
import com.yd.kj.ebuy_e.biz.ZxingBackCallM;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.netapi.Api;

public class MyApplication extends MyApplicationL {

    /**
     * Created once with the application object; getAppBridgeBaseInstance returns this same
     * instance every time.
     */
    private AppBridgeBase mAppBridgeBase = new AppBridgeBaseImple();

    private void init() {
        Api.init(this);

    }
    /**
     * @deprecated
     */
    @Deprecated
    @Override
    public String getSDRootDir() {
        return "快药";
    }



    private UserInfoCache mUserInfoCache;

    @Override
    public void onCreate() {
        // Api.init runs before super.onCreate, so the Api is set up before the base class startup
        // begins.
        init();
        super.onCreate();
        //设置zxing的扫描调用
        ZxingBackCallManage.setZxingBackCall(ZxingBackCallM.class);
    }

    @Override
    protected String configePushServerProcess() {
        return PushManage.getProcessName();
    }


    /**
     * Casts the application context, so it throws ClassCastException if the running application is
     * not a MyApplication.
     */
    public static MyApplication getInstance(Context c) {
        return (MyApplication) c.getApplicationContext();
    }

    @Override
    public UserInfoCache getUserInfoCache() {
        // The first call builds the cache and loads it from local storage with initForLocal; later
        // calls return the same instance.
        if (mUserInfoCache == null) {
            mUserInfoCache = new UserInfoCache();
            mUserInfoCache.initForLocal(this);
        }
        return mUserInfoCache;
    }

    @Override
    public AsyncImageLoaderLs createAsyncImageLoaderLs() {
        return new AsyncImageLoaderLs(getApplicationContext(), new OkHttpDownload(
                getApplicationContext()) {
            @Override
            protected void onBuilder(Request.Builder builder) {
                super.onBuilder(builder);
                // Read on each image request, so a later login or logout changes the header of
                // later downloads without rebuilding the loader.
                String Authorization = MyApplication.this.getUserInfoCache().getAuthorization(MyApplication.this);
                FXBM.D();
                // An empty or missing authorization sends the request without the header.
                if (!StringUtils.isEmpty(Authorization)) {
                    builder.addHeader("Authorization", Authorization);
                }
            }
        }, Config.getImageDownExecutor(),
                FileSystem.FileLocal.ExternalCacheDir, "imgs");
    }

    private AppBridgeImpl mAppBridgeImpl;

    @Override
    public AppBridge getAppBridge() {
        if (mAppBridgeImpl == null) {
            mAppBridgeImpl = new AppBridgeImpl(this);
        }
        return mAppBridgeImpl;
    }

    @Override
    public int getPhoneMinMemorySize() {
        // 这里直接放回0
        return 0;
    }

    @Override
    public boolean isDoctorApp() {
        // 这里直接放回假
        return false;
    }



    @Override
    public AppBridgeBase getAppBridgeBaseInstance() {
        return mAppBridgeBase;
    }

    public void tips() {
        FXBM.WWC();
    }

}
