/*
 * Starts file uploads through UpFileServer and forwards each upload's progress to one
 * OnTipsProgresAble listener as an int per file: 0 when it starts, the task's progress values
 * while running, -1 on failure or cancel and 101 on success. Every callback it creates is kept in
 * a list until its upload ends, so destroy can detach the unfinished ones from UpFileServer by
 * image URL and nothing reaches the listener afterwards. Subclasses react to uploads through
 * onUpFilePre and onUpFileEnd.
 */
package com.fendabex.comlib.im;

import android.content.Context;

import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpFileHelp implements CycleHelp.DestroyAble {

	protected Context mContext;

	public Context getContext() {
		return mContext;
	}

	/**
	 * Null after destroy, which turns setTips into a no-op.
	 */
	private OnTipsProgresAble mGetTipsViewAble;

	public void setGetTipsViewAble(OnTipsProgresAble mGetTipsViewAble) {
		this.mGetTipsViewAble = mGetTipsViewAble;
	}

	public UpFileHelp(Context mContext, OnTipsProgresAble mGetTipsViewAble) {
		super();
		this.mGetTipsViewAble = mGetTipsViewAble;
		this.mContext = mContext;
	}

	public interface OnTipsProgresAble {
		public void onTipsChange(String file, int tips);
	}

	private void setTips(String file, int tips) {
		if (mGetTipsViewAble != null)
			mGetTipsViewAble.onTipsChange(file, tips);
	}
	private void removeAllListening(){
		if(UpFileBackCalls != null){
			for (UpFileBackCall bc :UpFileBackCalls) {
				UpFileServer.removeListening(mContext, bc.image.imageUrl, bc);
			}
		}
	}
	@Override
	public void destroy() {
		// Clearing the listener first means a callback arriving during the detach loop no longer
		// updates the screen.
		mGetTipsViewAble = null;
		removeAllListening();
	}

	protected void onUpFilePre(FileEntity image) {
		
	}
	protected void onUpFileEnd(Map<String, String> map,
			FileEntity image,boolean isSuccess) {
		
	}

	private class UpFileBackCall extends ATask.BackCall<String, ResponEntity<Map<String, String>>> {
		public FileEntity image;

		public UpFileBackCall(FileEntity image) {
			super();
			this.image = image;
		}

		@Override
		public void onPreExecute(Task<?, String, ResponEntity<Map<String, String>>> task) {
			onUpFilePre(this.image);
			setTips(image.imageUrl, 0);
		}

		@Override
		public void onProgresing(Task<?, String, ResponEntity<Map<String, String>>> task,
				ProgressData<String> progressData) {
			super.onProgresing(task, progressData);
			int p = progressData.getProgres();
			setTips(image.imageUrl, p);
		}

		@Override
		public void onEnd(Task<?, String, ResponEntity<Map<String, String>>> task, ResponEntity<Map<String, String>> r,
				boolean isCancel) {
			// A finished callback removes itself, so destroy only detaches uploads still running.
			if(UpFileBackCalls != null)
				UpFileBackCalls.remove(UpFileBackCall.this);
			// The two conditions are exact opposites, so exactly one branch runs; cancellation is
			// reported as failure with possibly absent data.
			if (isCancel || !r.isSuccess()) {
				setTips(image.imageUrl, -1);
				onUpFileEnd(r.getData(),image, false);
				
			}
			if (!isCancel && r.isSuccess()) {
				setTips(image.imageUrl, 101);
				onUpFileEnd(r.getData(),image, true);
			}
		}
	}
	
	protected List<UpFileBackCall> UpFileBackCalls;
	private List<UpFileBackCall> holdUpFileBackCalls(){
		if(UpFileBackCalls == null){
			UpFileBackCalls = new ArrayList<UpFileHelp.UpFileBackCall>();
		}
		return UpFileBackCalls;
	}
	public void  upFile(UpFileServer.Type type,FileEntity image,Object tag, Runnable runBefore){
		UpFileBackCall backCall = new UpFileBackCall(image);
		// Registered before the upload starts, so destroy can detach it even if the upload has
		// only just begun.
		holdUpFileBackCalls().add(backCall);
		UpFileServer.UpFile(mContext, type, image, tag,runBefore,backCall);
	}
}
