package com.fendabex.comlib;

import android.content.Context;

import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.ui.BaseFragmentActivity;

import java.util.concurrent.Executor;

/**
 * Application-level hooks the base activities and tasks rely on.
 */
public interface AppBridgeBase {
	/**
	 * 登陆的时候调用一些 初始化的东西
	 */
	public void onActivityCreate(BaseFragmentActivity createdActivity);
	
	/**
	 * Called before the application shuts down so the host can release its own resources.
	 */
	public void onAppExitBefore(Context context);
	/**
	 * 是否登陆
	 * @param c
	 * @return
	 */
	public abstract boolean isLogin(Context c);
	
	
	/**
	 * 网络是否可用
	 * @param c
	 * @return
	 */
	public abstract boolean isNetworkOK(Context c);
	
	/**
	 * 显示提示重新加载的dialog
	 * @param c
	 * @param reConnect
	 * @param OnCancel
	 */
	public abstract void showLoadFailReLoadDialog(Context c, Runnable reConnect, Runnable OnCancel);

	/**
	 * 登陆的时候 出错了操作
	 * @param c
	 * @param reConnect 重新提交登陆
	 * @param onCencel  退出
	 */
	public abstract void authoLogin(Context c,Runnable reConnect ,Runnable onCencel);
	
	
	/**
	 * 每次访问接口时 是否验证确认用户权限
	 * @param c
	 * @return
	 */
	public abstract boolean isAuthorization(Context c);

	/**
	 * 得到线程池
	 * @return
	 */
	public abstract  Executor getTaskExecutor();

	/**
	 * 创建结果包
	 * @return
	 */
	public abstract <Data> ResponEntityAbs<Data> createResponEntity();
}
