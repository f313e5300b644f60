/*
 * Extends ImageLoadHelp so that both outcomes end in one overridable hook, downImageEnd, called
 * after the superclass handling, with a null path on failure.
 */
package com.fendabex.comlib.down;

import android.content.Context;

import com.fendabex.comlib.help.ImageLoadHelp;

public class FileDownloader extends ImageLoadHelp {

	public FileDownloader(Context context) {
		super(context);
	}

	@Override
	public void onFail(String imageUrl) {
		super.onFail(imageUrl);
		downImageEnd(false, imageUrl, null);
	}

	@Override
	public void onSucceed(String imageUrl, String savePath) {
		super.onSucceed(imageUrl, savePath);
		downImageEnd(true, imageUrl, savePath);
	}

	/**
	 * Empty by default; subclasses override it to react to either result.
	 */
	protected void downImageEnd(boolean issuccess, String imageUrl,
			String localpath) {
	}

	@Override
	public void onProgressUpdate(int progre, String imageUrl,String savePath) {
		super.onProgressUpdate(progre, imageUrl,savePath);
	}
}
