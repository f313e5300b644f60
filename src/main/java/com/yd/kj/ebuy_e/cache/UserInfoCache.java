/*
 * Holds the logged-in merchant's session on top of UserInfoCacheL and backs it with the
 * UserInfoDao preferences. initForLocal restores the saved UserInfoTo at startup, or an empty one
 * if none is saved, and hands it to the inherited loginFina. onloginFina copies the user id, uuid
 * and token into this instance. The Authorization token is cached in memory and read or written
 * under one ReentrantLock. Logout and clear both blank the token before the DAO removes the stored
 * data.
 */
package com.yd.kj.ebuy_e.cache;

import android.content.Context;

import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.cache.UserInfoCacheL;
import com.fendabex.comlib.dao.UserDao;
import com.fendabex.comlib.entity.ResponEntity;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.to.LoginTo;
import com.yd.kj.ebuy_e.to.UserInfoTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

import java.util.concurrent.locks.ReentrantLock;

public class UserInfoCache extends UserInfoCacheL {
	public static UserInfoCache getInstance(Context c){
		return MyApplication.getInstance(c).getUserInfoCache();
	}
	public void initForLocal(Context c) {
		UserInfoTo ut = UserInfoDao.getUserData(c);
		// No saved user means the session starts empty; the launch screen is opened only while the
		// application is not exiting.
		if (ut == null){
			ut = new UserInfoTo();
			if (!MyApplication.getInstance(c).isExit()){
				ActivityRequest.goLauncActivity(c);
				//已经退出之后就没有重新登录了
			}
		}
		loginFina(c, ut, true);
	}

	/**
	 * Only getAuthorization turns the null state into a stored or empty value; setAuthorization
	 * never leaves it null.
	 */
	private String Authorization = null;//null:未检测再缓存;空字符串：false；非空字符串:true
	/**
	 * Guards the read-then-fill in getAuthorization and the write-then-save in setAuthorization,
	 * so a load cannot interleave with a save.
	 */
	private final ReentrantLock lockAuthorization = new ReentrantLock();
	private UserInfoTo userInfoTo;

	public UserInfoTo getUserInfoTo() {
		return userInfoTo;
	}

	@Override
	protected void onloginFina(Context c, LoginDataI d, boolean islocalLogin) {
		UserInfoTo data = (UserInfoTo) d;
		userInfoTo = data;
		userid = data.userid;
		uuid = data.uuid();
		// A fresh network login stores the server's key as the token. A local restore only reloads
		// the saved token, which may be null and is then resolved lazily by getAuthorization.
		if (!islocalLogin) {
			setAuthorization(c, data.key);
		} else {
			Authorization = UserInfoDao.getAuthorization(c);
		}
		FXBM.D();
	}

	@Override
	public boolean IsLogin() {
		// The user id -1 marks the logged-out state.
		return userid != -1;
	}

	@Override
	public void onLoginOut(Context c) {
		// The token is blanked first, in memory and in storage, and then UserInfoDao.loginOut
		// removes the stored key altogether.
		setAuthorizationInvalid(c);
		UserInfoDao.loginOut(c);
	}

	@Override
	public void onloginClear(Context c) {
		setAuthorizationInvalid(c);
		UserInfoDao.loginClear(c);
	}

	public void setAuthorizationInvalid(Context c) {
		setAuthorization(c, "");
	}

	@Override
	public String getAuthorization(Context c) {
		lockAuthorization.lock();
		try {
			// Lazy load on first use. A missing stored token becomes "", so later calls return the
			// cache without reading preferences again.
			if (Authorization == null) {
				Authorization = UserInfoDao.getAuthorization(c);
				if (Authorization == null) {
					Authorization = "";
				}
			}
			return Authorization;
		} finally {
			lockAuthorization.unlock();
		}
	}

	public void setAuthorization(Context c, String authorization) {
		lockAuthorization.lock();
		try {
			// Null and "" both end up as "". For example, setAuthorization(c, null) sets
			// Authorization to "" and saves "", so isAuthorization returns false.
			if (authorization != null && authorization.length() == 0)
				authorization = null;
			Authorization = authorization == null ? "" : authorization;
			UserInfoDao.saveAuthorization(c, Authorization);
		} finally {
			lockAuthorization.unlock();
		}
	}
	@Override
	public boolean isAuthorization() {
		// Reads without the lock. It is false both before the first load (null) and when the token
		// is blank.
		return Authorization!=null&&Authorization.length()>0;
	}

	public static String[] getUserAccountInLocal(Context c){
		return UserInfoDao.getUserAccount(c);
	}
	public static void saveUserAccountInLocal(Context c,String name,String pass){
		UserInfoDao.saveUser(c,name, pass);
	}
	public static void saveLoginInfoAtBack(Context c,String name,String pass,ResponEntity<LoginTo> re){
		// The account is remembered and its per-user login count is raised by one when the login
		// succeeded or the code is a registered-user state. The response code is copied into the
		// data's state first.
		if(re.isSuccess()||LoginTo.isUserRegistered(re.getCode())){
			re.getData().state=re.getCode();
			UserInfoCache.saveUserAccountInLocal(c, name, pass);
			UserDao.saveLoginCount(c, ""+re.getData().userid, UserDao.getLoginCount(c, ""+re.getData().userid)+1);
		}
		// Runs on every outcome, so a failed response clears the stored user data.
		UserInfoDao.updataUserData(c, re);
	}
	/**
	 * Records the login mode and applies the data directly through onloginFina, without going
	 * through loginFina.
	 */
	public void loginFinaNotOpenSerivce(Context c, UserInfoCacheL.LoginDataI data, boolean islocalLogin) {
		this.islocalLogin=islocalLogin;
		onloginFina(c, data, islocalLogin);
	}
}
