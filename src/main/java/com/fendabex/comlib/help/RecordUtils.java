/*
 * Records microphone audio to AMR-NB files in a given folder and tracks the recorded time in whole
 * seconds. start(name) replaces any previous recorder and opens a new file; pause and stop add the
 * elapsed segment to the running duration, and cancel stops and deletes the file. The getAmplitude
 * pair gives a level in dB and a smoothed copy for level meters.
 */
package com.fendabex.comlib.help;

import android.media.MediaRecorder;

import java.io.File;

/**
 *  录音工具类
 */
public class RecordUtils {
	
	private MediaRecorder mRecorder = null;
	private String mPath;
	/**
	 * Accumulated seconds over all recording segments; only cancel resets it.
	 */
	private int Duration =0; 
	public boolean mIsRecording = false; 
	
	/**
	 * Smoothed amplitude carried between getAmplitudeEMA calls.
	 */
	private double mEMA = 0.0d;
	private static final double EMA_FILTER = 0.6;
	
	long mStartTime;//开始录音时间
	
	public RecordUtils(String path){
		mPath = path;
		File file = new File(mPath);
		
		if (!file.exists()) {
			// Creates the whole folder path if missing so the output file can be written.
			file.mkdirs();
		}
	}
	
	
	private void calcRecordDuration(){
		// Each segment is rounded to whole seconds, e.g. 2.4 s adds 2 and 2.6 s adds 3; the start
		// time is then reset so a segment is never counted twice.
		Duration += Math.round((System.currentTimeMillis() - mStartTime)/1000.0f);
		mStartTime = System.currentTimeMillis();
	}
	
	String mVoicepath;

	/**
	 * 取消录音
	 */
	public void cancel(){
		
		stop();
	              
			if (mVoicepath != null) {
				File file = new File(mVoicepath);
				file.delete();  
			}
			// The duration and path are cleared so a later start counts from zero.
			mVoicepath = null; 				
			mStartTime=0;
			Duration=0;
	       
	}
	
	public boolean isRecording(){
		
		return mIsRecording;
	}
	
	public int getAmplitude() {
		
	    if(mRecorder != null ) {
	    	int maxAmplitude = mRecorder.getMaxAmplitude();
	    	// Readings under 200 give 0. The division is integer, e.g. 1000/200=5 gives about 13.
	    	return (maxAmplitude >= 200) ? 
	                    (int) (20 * Math.log10((maxAmplitude /200))) : 0;
	    }
	       
	    else return 0;
	}
	
	/**
	 * 振幅 EMA   Eponential Moving Average
	 * @return
	 */
	public double getAmplitudeEMA() {
		
		double amp = getAmplitude();
		// Weights the new reading 0.6 and the old value 0.4, e.g. readings of 13 then 13 give 7.8
		// then 10.92.
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;

	}
	
	public String getPath(){
		
		return mVoicepath;
	}
	
	public int getRecordDuration(){
		return Duration;
	}
	
	public boolean isStop() {
		// True both when paused and after the recorder has been released.
		return !mIsRecording || mRecorder==null;
	}
	
	public void pause(){
		
		if(mRecorder != null){
			
			if(mIsRecording){
				calcRecordDuration();
			}
			
				// Stops the recorder only while it is recording.
				if(mIsRecording){
					// The recorder is kept after stopping here; only stop releases it.
					mRecorder.stop(); 
				}
				mIsRecording = false; 
		}
	}
	
	public void start(){
		// Resets the segment start time so the next pause or stop measures from now.
		mStartTime = System.currentTimeMillis();
		if(mRecorder != null){
			mRecorder.start(); 
			mIsRecording = true; 
		}
	}
	
	/** 
     * 开始录音 使用amr格式 
     *  
     * name 录音文件 
     * return 
     */  
	public boolean start(String name){
		
		if(mRecorder != null){
			
			// Releases the previous recorder before a new one is built.
			mRecorder.reset();
			mRecorder.release();
		}
		
		mStartTime = System.currentTimeMillis();
		
		mVoicepath = mPath+ File.separator + name;
		
		mRecorder = new MediaRecorder();  
		/* ①setAudioSource */ 
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 设置麦克风  
		/* ②设置输出文件格式 */ 
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  
		/* ③设置音频编码 */ 
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 
		mRecorder.setOutputFile(mPath + File.separator + name);  
		/* ④开始 */  
		try {  
			mRecorder.prepare();//prepare之后 output file就被创建了  
			mRecorder.start();// MediaRecrder可以直接记录麦克风  
			mIsRecording = true; 
		}catch (Exception e) {
			
			// Any failure releases the recorder and returns false, leaving no half-prepared
			// instance.
			stop();
			
			return false;
			
		}
		return true;  
	}
	/** 
     * 停止录音 
     */  
	
	public void stop(){
		
		if(mRecorder != null){
			
			if(mIsRecording){
				// The last segment is added before stopping, so the duration includes it.
				calcRecordDuration();
			}
			
			try{
				if(mIsRecording){
					mRecorder.stop(); 
				}

				mRecorder.reset();
				mRecorder.release();
				
				mRecorder = null;  
				mIsRecording = false; 
			}catch(RuntimeException e){
				
				// A failure while stopping is only logged; the recorder reference and flag then
				// stay as they were.
				e.printStackTrace();
			}
		}
	}
	
}
