/*
 * Answers the shared library's questions about login, authorization, network state and task
 * execution from this app's caches and helpers, shows its reload dialog and performs automatic
 * re-login. authoLogin is the one method that does asynchronous work: it hands the stored account
 * to LoginBiz and runs one of two runnables when the login task ends. createResponEntity gives the
 * library the app's own ResponEntity type for parsed answers.
 */
package com.yd.kj.ebuy_e;

import android.content.Context;

import com.fendabex.comlib.AppBridgeBase;
import com.fendabex.comlib.Config;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.NetworkHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_e.biz.LoadOrderNewServer;
import com.yd.kj.ebuy_e.biz.LoginBiz;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.to.LoginTo;

import java.util.concurrent.Executor;

/**
 * 基础库所需的应用实现
 */
public class AppBridgeBaseImple implements AppBridgeBase {

    /**
     * Nothing to set up per activity in this app.
     */
    @Override
    public void onActivityCreate(BaseFragmentActivity createdActivity) {
    }

    /**
     * Stops the new-order polling before the process ends.
     */
    @Override
    public void onAppExitBefore(Context context) {
        LoadOrderNewServer.stop(context);
    }

    @Override
    public boolean isLogin(Context c) {
        return UserInfoCache.getInstance(c).IsLogin();
    }

    @Override
    public boolean isNetworkOK(Context c) {
        return NetworkHelp.getIsNetworkOK(c);
    }

    @Override
    public void showLoadFailReLoadDialog(Context c, Runnable reConnect, Runnable OnCancel) {
        // Hands both runnables to ViewHelp.showAlertDialog together with the reload and cancel
        // labels.
        ViewHelp.showAlertDialog(c, "加载失败，是否重新加载？", "重新加载", "取消", reConnect, OnCancel);
    }

    /**
     * Logs in again with the stored account: reConnect runs when that succeeds, onCencel when it
     * fails or no account is stored.
     */
    @Override
    public void authoLogin(Context c, final Runnable reConnect, final Runnable onCencel) {
        String[] us = UserInfoCache.getUserAccountInLocal(c);
        // Both stored entries must be non-empty; otherwise onCencel runs at once, on the calling
        // thread, and no login task starts.
        if (StringUtils.isEmpty(us[0]) || StringUtils.isEmpty(us[1])) {
            onCencel.run();
            return;
        }
        LoginBiz.Login(c, us[0], us[1], new ATask.BackCall<Void, ResponEntity<LoginTo>>() {
            @Override
            public void onPreExecute(Task<?, Void, ResponEntity<LoginTo>> task) {
            }

            @Override
            public void onEnd(Task<?, Void, ResponEntity<LoginTo>> task, ResponEntity<LoginTo> r, boolean isCancel) {
                // A null result and an unsuccessful answer both lead to onCencel; isCancel is not
                // read, so a cancelled task is judged by its result alone.
                if (r != null && r.isSuccess()) {
                    reConnect.run();
                } else {
                    onCencel.run();
                }
            }
        });
    }

    @Override
    public boolean isAuthorization(Context c) {
        return UserInfoCache.getInstance(c).isAuthorization();
    }

    @Override
    public Executor getTaskExecutor() {
        // Library tasks run on the app's executor from Config.
        return Config.getTaskExecutor();
    }

    @Override
    public <Data> ResponEntityAbs<Data> createResponEntity() {
        return new ResponEntity<Data>();
    }
}
