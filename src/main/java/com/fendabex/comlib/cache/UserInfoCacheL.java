/*
 * Base holder for the logged-in user's session state, reached through the application object.
 * Subclasses supply the login checks, the authorization string and hooks for login, logout and
 * clear. The public entry points run the hook first and then adjust the shared fields.
 */
package com.fendabex.comlib.cache;

import android.content.Context;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.UserCycleHandleL;

public abstract class UserInfoCacheL {
	private long chatingID;
	protected boolean islocalLogin=false;
	private String clientID="";
	/**
	 * -1 means no user; UserDB.getBDfoUser turns this into the database name, so a logged-out user
	 * maps to database "-1".
	 */
	public long userid=-1;
	public String uuid=null;
	
	public static UserInfoCacheL getInstance(Context c){
		return MyApplicationL.getInstance(c).getUserInfoCache();
	}

	public long getChatingID() {
		return chatingID;
	}

	public void setChatingID(long chatingID) {
		this.chatingID = chatingID;
	}

	/**
	 * The flag is set before the hook so the subclass can read it, and user-login listeners are
	 * notified only after the subclass has stored its data.
	 */
	public void loginFina(Context c, LoginDataI data, boolean islocalLogin){
		this.islocalLogin=islocalLogin;
		onloginFina(c, data, islocalLogin);
		UserCycleHandleL.onUserLogin(c);
	}
	
	protected abstract void onloginFina(Context c, LoginDataI data, boolean islocalLogin);
	
	public abstract boolean IsLogin();
	
	public abstract boolean isAuthorization();
	
	public abstract String getAuthorization(Context c);
	
	public boolean islocalLogin() {
		return islocalLogin;
	}

	public void setIslocalLogin(boolean islocalLogin) {
		this.islocalLogin = islocalLogin;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
	
	public interface LoginDataI{
		
	}

	/**
	 * The hook runs before the fields are reset, so the subclass can still read the outgoing
	 * userid and clientID.
	 */
	public void loginOut(Context c){
		onLoginOut(c);
		userid=-1;
		clientID="";
	}

	public abstract void onLoginOut(Context c);
	
	public void loginClear(Context c){
		onloginClear(c);
		userid=-1;
		clientID="";
	}

	public abstract void onloginClear(Context c);
	
}
