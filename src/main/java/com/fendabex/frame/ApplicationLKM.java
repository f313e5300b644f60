/*
 * Abstract Android application that copies the subclass's phone memory reserve and SD root folder
 * name into LKMConfig's statics before super.onCreate runs.
 */
package com.fendabex.frame;

import android.app.Application;

public abstract class ApplicationLKM extends Application{
	@Override
	public void onCreate() {		
		LKMConfig.PhoneMinMemorySize=this.getPhoneMinMemorySize();
		LKMConfig.SDRootDir=this.getSDRootDir();
		super.onCreate();
	}	
	public abstract void addFinalTask();
	public abstract void removeFinalTask();
	public abstract int getPhoneMinMemorySize();
	public abstract String getSDRootDir();
	 
}
