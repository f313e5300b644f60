/*
 * Launch screen that, after base setup, hands control to the application's onLauncActivity hook.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;

import com.fendabex.comlib.MyApplicationBase;

/**
 * 启动页面Activity
 * 
 */
public class LauncActivity extends BaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationBase.getInstance(this).onLauncActivity();
	}

}
