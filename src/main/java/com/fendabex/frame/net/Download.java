/*
 * Defines the downloader contract: fetching a URL into a file, either from a byte offset or whole,
 * while reporting progress through ProgressData and polling a StopAble to halt.
 */
package com.fendabex.frame.net;

import com.fendabex.frame.exception.FileDownloadException;
import com.fendabex.frame.exception.NotHaveMemoryException;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;

import java.io.IOException;

public interface Download {
	
	
	
	
	/**
	 * AsyncImageLoaderLs resumes partial files by passing the current file length as startPos with
	 * endPos 0, and treats a true result as a finished download.
	 */
	public boolean download(String url, long startPos, long endPos,
			String savepath, ProgressUpAble<ProgressData> progress, StopAble stopAble)
			throws FileDownloadException, IOException, NotHaveMemoryException;
	
	public boolean download(String url, String savepath,
			ProgressUpAble<ProgressData> progress, StopAble stopAble)
			throws FileDownloadException, IOException, NotHaveMemoryException;
	
	
	/**
	 * Mutable progress snapshot passed to ProgressUpAble.
	 */
	public static class ProgressData{
		public int downsize;
		public int total;
		public String url;
		public String savepath;
	}
}
