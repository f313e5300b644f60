/*
 * Unchecked exception whose message-taking constructors and no-argument constructor start the
 * message with a fixed text; the Exception-wrapping constructor passes only the cause.
 */
package com.fendabex.frame.exception;

import android.util.AndroidRuntimeException;

/**
 * 不是运行在线程的异常
 * 
 */
public class NotRunOnUiThreadException extends AndroidRuntimeException {
	private static final long serialVersionUID = 1L;
	private final static String s="不是运行在线程";
	public NotRunOnUiThreadException(Exception e) {
		super(e);
	}
	
	public NotRunOnUiThreadException(String msg) {
		super(s+msg);
	}
	public NotRunOnUiThreadException(String msg, Throwable t) {
		super(s+msg,t);
	}
	public NotRunOnUiThreadException() {
		super(s);
	}
}
