/*
 * Checked download-failure exception that keeps its text in a field; getMessage returns that text
 * after a fixed prefix.
 */
package com.fendabex.frame.exception;

/**
 * 下载的时候出现异常
 * 
 */
public class FileDownloadException extends Exception {
	String Message = "";

	public FileDownloadException(String message) {
		super();
		Message = message;
	}

	@Override
	public String getMessage() {
		return "FileDownloadException 下载的时候出问题" + Message;
	}

	@Override
	public StackTraceElement[] getStackTrace() {
		return super.getStackTrace();
	}
}
