/*
 * Runs the login request as a single shared background task and applies its result to the user
 * info cache. Login either attaches the callback to a login already running, or clears earlier
 * login data and starts a new task; both ways it returns the task id. The task saves the
 * credentials together with the reply. onEnd then either finishes the login or clears it and may
 * send the user to the login screen.
 */
package com.yd.kj.ebuy_e.biz;

import android.content.Context;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.task.ParamTask;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.cache.UIInfoCache;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.LoginTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

public class LoginBiz {

    public static String getLoginTaskid() {
        return LoginTask.class.getName();
    }

    public static boolean isLoging(Context c) {
        return TaskHelp.getTaskManager(c).getRunTask(LoginTask.class.getName()) != null;
    }

    public static String Login(Context c, String name, String pass,
                               ATask.BackCall<Void, ResponEntity<LoginTo>> bc) {
        // A non-null result means a login task with this id is already running; its id is returned
        // instead of starting another request.
        Task<?, ?, ?> t = TaskHelp.getTaskManager(c).joinBC(
                LoginTask.class.getName(), bc);

        String id;

        if (t == null) {
            //登陆前要清除之前的数据
            MyApplication.getInstance(c).loginClear();

            LoginTask ft = new LoginTask(c);
            ft.setBackCall(bc);
            ft.execTask(c.getApplicationContext(), name, pass);

            id = ft.getId();
        } else {
            id = t.getId();
        }
        return id;
    }

    private static class LoginTask extends
            ParamTask<Object[], Void, ResponEntity<LoginTo>> {

        private Context activity;

        public LoginTask(Context c) {
            super(LoginTask.class.getName(), c, null);
            this.activity = c;
        }

        public int execTask(Context c, String name, String pass) {

            return super.execTask(new Object[]{c, name, pass});

        }

        @Override
        public ResponEntity<LoginTo> onExecuting(Object[] param) {
            int ip = -1;
            Context c = (Context) param[++ip];
            String name = (String) param[++ip];
            String pass = (String) param[++ip];

            ResponEntity<LoginTo> re = ResponEntity.fromJson(
                    Api.login(c, name, pass, this), LoginTo.class);

            // Called with the reply whatever its outcome, success or failure.
            UserInfoCache.saveLoginInfoAtBack(c, name, pass, re);

            return re;
        }

        @Override
        public void onEnd(ResponEntity<LoginTo> r, boolean isCancel) {
            // A success finishes the login normally; a code that LoginTo.isUserRegistered accepts
            // finishes it through loginFinaNotOpenSerivce; a null reply or any other failure goes
            // to the else branch.
            if (r != null
                    && (r.isSuccess()
                    || LoginTo.isUserRegistered(r.getCode()))) {
                if (r.isSuccess()) {
                    MyApplication.getInstance(activity).getUserInfoCache()
                            .loginFina(activity, r.getData(), false);
                } else {
                    MyApplication
                            .getInstance(activity)
                            .getUserInfoCache()
                            .loginFinaNotOpenSerivce(activity, r.getData(),
                                    false);
                }

            } else {

                //判断当前activity是否是刚启动或者是Login界面，不是才跳转Login界面
                if (!UIInfoCache.getIsLaunching(getContext())
                        && !UIInfoCache.getIsAtLoginPage(getContext())) {
                    ActivityRequest.goLoginActivity(activity);
                }
                // Runs whether or not the login screen was opened.
                MyApplication.getInstance(getContext()).loginClear();

            }

        }

    }
}
