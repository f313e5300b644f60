/*
 * A static registry that routes broadcasts by a string flag. Each flag lazily gets its own
 * BroadcastManager, and receivers join the manager named by their getFlage(). sendBroadcast
 * reaches only the receivers of that flag. destroy empties every manager and then drops them all,
 * so later registrations create new managers.
 */
package com.fendabex.frame.notification;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class Notification 
{

	private static final Object mLock = new Object();
	private static Map<String, BroadcastManager> mBroadcastManagers=new HashMap<String, BroadcastManager>();
	
	/**
	 * Created on first use under mLock. Sending to a flag nobody registered still creates an empty
	 * manager for it.
	 */
	private static BroadcastManager getInstance(String flage)
	{
		synchronized (mLock) {
			BroadcastManager mBroadcastManager = mBroadcastManagers.get(flage);
			if (mBroadcastManager == null) {
				mBroadcastManager = new BroadcastManager();
				mBroadcastManagers.put(flage, mBroadcastManager);
			}
			return mBroadcastManager;
		}
	}
	public static void unregisterReceiver(Receiver r) {
		if(r!=null)
			getInstance(r.getFlage()).deleteObserver(r);
	}
	public static void registerReceiver(Receiver r) {
		if(r!=null)
			getInstance(r.getFlage()).addObserver(r);
	}
	public static void sendBroadcast(String flage,Object data)
	{
		if(flage!=null)
			getInstance(flage).notifyObservers(data);
	}
	public static void destroy()
	{
		if(mBroadcastManagers!=null)
		{
			Collection<BroadcastManager> vs=mBroadcastManagers.values();
			for (BroadcastManager b : vs) {
				b.deleteObservers();
			}
			mBroadcastManagers.clear();
		}
	}
}
