/*
 * Supplies the shared library with this app's behaviour: a UserCycle that starts push and
 * new-order polling at login and stops the polling at logout, the push payload types with their
 * handlers, the launch screen, and the Api calls for push tokens, error reports, parse-failure
 * reports and big image URLs. The MyApplication given to the constructor is the context handed to
 * push setup and to the polling service, whatever context the callbacks receive.
 */
package com.yd.kj.ebuy_e;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.push.ConsultMsgPushHandle;
import com.fendabex.comlib.socketclient.ChatClient;
import com.fendabex.comlib.socketclient.ConsultMsgSendPo;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;
import com.mj.hx.yl.push.PushManage;
import com.mj.hx.yl.push.PushType;
import com.yd.kj.ebuy_e.biz.LoadOrderNewServer;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.push.OrderHandle;
import com.yd.kj.ebuy_e.push.OrderNewHandle;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

/**
 * 基础库所需的应用实现
 * <p>
 * The consult chat members (messages, uploads, web socket, image labels) belong to screens this
 * app doesn't reach and have no endpoint in Api: they do nothing and their network calls give
 * null, as a failed request does.
 */
public class AppBridgeImpl extends AppBridge {
    /**
     * Kept for the life of the bridge and used in place of the callback's Context, so push setup
     * and the polling service are tied to the application.
     */
    private MyApplication application;

    public AppBridgeImpl(MyApplication application) {
        this.application = application;
    }

    /**
     * One UserCycle instance is created with the bridge, and getUserCycle returns that same object
     * on every call.
     */
    private UserCycle mUserCycle = new UserCycle() {

        /**
         * Starts push and the new-order polling for a store keeper holding a token.
         */
        @Override
        public void onUserLogin(Context c) {
            // Reads isAuthorization from the cache of the Context passed in; without a token
            // neither push nor polling starts, and nothing else happens at login.
            if (UserInfoCache.getInstance(c).isAuthorization()) {
                // getPushTypes builds new handler objects on each call, so this passes a fresh set
                // of three types.
                PushManage.init(application, getPushTypes());
                LoadOrderNewServer.start(application);
            }
        }

        /**
         * Stops the new-order polling; UserCycleHandleL has already stopped push.
         */
        @Override
        public void onUserOutLogin(Context c) {
            // Runs unconditionally, whether or not polling was started at login, and uses the
            // application rather than the passed context.
            LoadOrderNewServer.stop(application);
        }

        @Override
        public void onReceiveChatMsgAtUI(Application application, long clientId, ChatMsgEntity chatMsgEntity, boolean isReceiveMsg, boolean isSoundAble) {
        }

        @Override
        public void onSendFileFailAtBack(Context context, long clientId, FileEntity fileEntity) {
        }

        @Override
        public void onSendFileSuccessAtBack(Context context, long clientId, FileEntity fileEntity, ConsultMsgSendPo msg) {
        }

        @Override
        public void onAddMsgAtBack(Context context, ConsultMsgSendPo sendPoEntity, boolean addSuccess) {
        }

        @Override
        public void onChatClientConnectSuccess(ChatClient chatClient) {
        }

        @Override
        public void onConsultEndAtBack(Context activity, String consultId) {
        }
    };

    @Override
    public UserCycle getUserCycle() {
        return mUserCycle;
    }

    /**
     * A payload's "type": 1 an order's change, 2 a new order, 3 a consult message.
     */
    @Override
    public PushType[] getPushTypes() {
        // The two order types use this app's handlers, and consult messages go to the library's
        // ConsultMsgPushHandle.
        return new PushType[]{new PushType("1", new OrderHandle()), new PushType("2", new OrderNewHandle()),
                new PushType("3", new ConsultMsgPushHandle())};
    }

    @Override
    public void goLaunchActivity(Context c) {
        // Goes to the launch screen through ActivityRequest.
        ActivityRequest.goLauncActivity(c);
    }

    @Override
    public Result UpImageChatConsult(Context context, String userId, String consultId, String body_name, String imageDesc, String fileName, StopAble stopAble, ProgressUpAble<ProgressData<String>> upProgress) {
        return null;
    }

    @Override
    public Result UpVoiceChatConsult(Context context, String userId, String consultId, String body_name, String imageDesc, String fileName, StopAble stopAble, ProgressUpAble<ProgressData<String>> upProgress) {
        return null;
    }

    @Override
    public Result UpImageFreeConsult(Context context, String userId, String fileName, StopAble stopAble, ProgressUpAble<ProgressData<String>> upProgress) {
        return null;
    }

    @Override
    public void goImageSetLabelActivity(Activity activity, String fileName, int requestCode) {
    }

    @Override
    public void goImageSetLabelActivityEdit(Activity activity, String fileName, long msgId, int requestCode) {
    }

    @Override
    public void goImageSetLabelCameraActivity(Activity activity, int requestCode) {
    }

    @Override
    public void goImageSetLabelCameraActivity(Fragment activity, int requestCode) {
    }

    /**
     * The push client id goes to the server as the push token.
     */
    @Override
    public Result updataClientID(Context context, String userId, String clineId) {
        // userId is not sent; the client id is passed as the token argument, and the last argument
        // is null.
        return Api.post_xgtoken(context, clineId, null);
    }

    @Override
    public Result getConsultMsgs(Context context, String userId, String consultId, StopAble stopAble) {
        return null;
    }

    @Override
    public Result sendText(Context context, String userId, String consultId, String msg, StopAble stopAble) {
        return null;
    }

    /**
     * Called by APIURLL.upError with the app name, the app version and the error.
     */
    @Override
    public Result upError(Context context, String userId, String consultId, String errorString) {
        // Passes all four arguments unchanged to Api.upError and returns its Result.
        return Api.upError(context, userId, consultId, errorString);
    }

    /**
     * Called by UpDataResolveFailTask with the api info and the error.
     */
    @Override
    public Result upDataResolveFail(Context context, String userId, String consultId) {
        // The same pass-through, to Api.upDataResolveFail.
        return Api.upDataResolveFail(context, userId, consultId);
    }

    @Override
    public ImageViewLoadHelp createImageViewLoadHelpHead(Context context, int requestImageSize) {
        // Both head-image factories return null, so this bridge provides no head-image loader.
        return null;
    }

    @Override
    public ImageViewLoadHelp createImageViewLoadHelpHead(Context context, boolean mBitmapResizeToScreen, int defIconResid, CycleHelp cycleHelp) {
        return null;
    }

    @Override
    public String getImageUrlByBig(Context context, String origonalUrl) {
        // Api derives the big-image URL from the original URL; this bridge adds nothing to it.
        return Api.getImageUrlByBig(context, origonalUrl);
    }

    @Override
    public String getChatWebSocketUri() {
        // Returns no chat web socket address.
        return null;
    }

    /**
     * The chat is never closed for idleness.
     */
    @Override
    public boolean isCanDisChat() {
        return false;
    }

    @Override
    public int disChatDelayedSecond() {
        // A negative delay, paired with isCanDisChat returning false.
        return -1;
    }
}
