/*
 * Plays one voice clip given by a URL. start reports onPlayStart and begins a download through an
 * ImageLoadHelp subclass, whose end handler either plays the local file with a MediaPlayer or
 * reports failure. The downloader and player are shared fields; stop releases both and reports
 * onPlayEnd, and completed playback reports onPalyCompletion then calls stop.
 */
package com.fendabex.comlib.im.consult_chat;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.fendabex.comlib.help.ImageLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.frame.P;

import java.io.IOException;

public class VoicePlayItem implements android.media.MediaPlayer.OnCompletionListener {

	private static final String TAG = VoicePlayItem.class.getSimpleName();

	private VoicePlayItemBC mVoicePlayItemBC;

	public interface VoicePlayItemBC {

		/** 播放完成 */
		public void onPlayEnd();
		public void onPlayStart();
		public void onPalyDownEndWillStart(String url, String localFile);
		/** 下载错误 */
		public void onPalyDownFail(String url);

		public void onPalyCompletion(String url, String localFile);

	}

	public void setVoicePlayItemBC(VoicePlayItemBC mVoicePlayItemBC) {
		this.mVoicePlayItemBC = mVoicePlayItemBC;
	}
	private String mUrl;
	private MediaPlayer mPlayer;
	private String localFile;

	public VoicePlayItem(String url) {
		this.mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public boolean isRunning() {
		if (mPlayer != null) {
			return mPlayer.isPlaying();
		}
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer paramMediaPlayer) {
		if (mVoicePlayItemBC != null) {
			mVoicePlayItemBC.onPalyCompletion(mUrl, localFile);
		}
		stop();
	}

	/**
	 * Returns 0 with no callback when the URL is empty, otherwise 1. A downloader is created only
	 * when none exists, so a repeated call while downloading does not start a second download.
	 */
	public int start(Context context) {
		if (TextUtils.isEmpty(mUrl)) {
			return 0;
		}
		if (mVoicePlayItemBC != null) {
			mVoicePlayItemBC.onPlayStart();
		}
		if (mFileDownloader == null) {
			mFileDownloader = new FileDownloader(context);
			mFileDownloader.setImage(mUrl);
		}

		return 1;

	}

	/**
	 * Stores the path for the completion callback, then plays synchronously, since prepare blocks
	 * until the file is ready. Any of the three exceptions releases the player and reports
	 * onPalyDownFail, the same callback as a failed download.
	 */
	private void startPlay(String url) {
		localFile = url;
		if (mVoicePlayItemBC != null) {
			mVoicePlayItemBC.onPalyDownEndWillStart(mUrl, url);
		}

		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
		}
		// A reused player is stopped and reset before it gets a new data source.
		if (mPlayer.isPlaying()) {
			mPlayer.stop();
		}
		mPlayer.reset();
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setLooping(false);
			mPlayer.setOnCompletionListener(this);
		} catch (IllegalArgumentException e) {
			playFail();
			Log.e(TAG, e.getMessage());
		} catch (IllegalStateException ee) {
			playFail();
			Log.e(TAG, ee.getMessage());
		} catch (IOException eee) {
			playFail();
			Log.e(TAG, eee.getMessage());
		}

	}

	private void playFail() {
		mPlayer.release();
		mPlayer = null;
		if (mVoicePlayItemBC != null) {
			mVoicePlayItemBC.onPalyDownFail(mUrl);
		}
	}

	/**
	 * Each resource is released only if present, and onPlayEnd is reported on every call,
	 * including after completion.
	 */
	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}

		if (mFileDownloader != null) {
			mFileDownloader.destroyNotStopDown();
		}
		mFileDownloader = null;
		if (mVoicePlayItemBC != null) {
			mVoicePlayItemBC.onPlayEnd();
		}
	}

	private FileDownloader mFileDownloader;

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

		protected void downImageEnd(boolean issuccess, String imageUrl, String localpath) {
			// A success without a local path counts as a failure.
			if (StringUtils.isEmpty(localpath)) {
				issuccess = false;
			}
			P.p("===========downImageEnd" + (issuccess));
			mFileDownloader.destroyNotStopDown();
			// Clearing the outer field lets a later start create a new downloader.
			mFileDownloader = null;
			if (issuccess) {
				startPlay(localpath);
			} else {
				P.p("===========onPalyDownFail");
				if (mVoicePlayItemBC != null) {
					mVoicePlayItemBC.onPalyDownFail(imageUrl);
				}
			}
		}

		@Override
		public void onProgressUpdate(int progre, String imageUrl, String savePath) {
			super.onProgressUpdate(progre, imageUrl, savePath);
		}
	}

}
