/*
 * Checked exception for insufficient storage that records the required byte count. Constructing
 * one prints a line and broadcasts NotHaveMemory_NotifiFlage with the storage location, so
 * creating it already sends the broadcast, whether or not it is thrown.
 */
package com.fendabex.frame.exception;

import com.fendabex.frame.P;
import com.fendabex.frame.file.FileSystem;
import com.fendabex.frame.notification.Notification;

/**
 * 没有内存了
 * 
 */
public class NotHaveMemoryException extends Exception {
	public final static String NotHaveMemory_NotifiFlage="com.fendabex.frame.exception.NotHaveMemoryException";
	String Message = "";
	long mustSize=0;
	public long getMustSize() {
		return mustSize;
	}
	public NotHaveMemoryException(String message,long musthMemory) {
		// The two-argument form broadcasts a null location.
		this(message, null, musthMemory);
	}
	public NotHaveMemoryException(String message,FileSystem.FileLocal mFileLocal,long musthMemory) {
		super();
		Message = message;
		this.mustSize=musthMemory;
		P.p("内存不足");
		Notification.sendBroadcast(NotHaveMemory_NotifiFlage, mFileLocal);
	}
	@Override
	public String getMessage() {
		return "NotHaveMemoryException 没有内存了" + Message;
	}

	@Override
	public StackTraceElement[] getStackTrace() {
		return super.getStackTrace();
	}
}
