/*
 * Appends timestamped, colour-coded HTML lines to a file in a Log folder on external storage, and
 * turns an exception into one entry listing each stack frame's class, method, line and file. One
 * writer is opened on the first write and shared by every call through static fields until close()
 * releases it.
 */
package com.fendabex.frame.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *@Description:保存日志，将log保存到sd根目录下的log目录中 
 */
@Deprecated
public class SaveLog {
	public static final int TYPE_ERR = 0x0;
	public static final int TYPE_LOG = 0x01;
	public static final int TYPE_DEBUG = 0x02;
	/**
	 * fos and bw are shared state: once opened, every later call writes to the same file whatever
	 * filename it passes, until close() clears them.
	 */
	static FileOutputStream fos = null;
	static BufferedWriter bw = null;

	public static void savelog(int type, Throwable ex) {
		savelog(null, type, ex);
	}

	public static void savelog(String filename, int type, Throwable ex) {
		StackTraceElement[] st = ex.getStackTrace();
		// The message is followed by four fields per stack frame, each ending in <br> so the HTML
		// shows them one per line.
		String s = ex.getMessage() + "  " + ex.getLocalizedMessage() + "<br>";
		for (int i = 0; i < st.length; i++) {
			s += "类 ：" + st[i].getClassName() + "<br>";
			s += "方法 ：" + st[i].getMethodName() + "<br>";
			s += "行 ：" + st[i].getLineNumber() + "<br>";
			s += "文件 ：" + st[i].getFileName() + "<br>";
		}
		savelog(filename, type, s);
	}

	public static void savelog(int type, String content) {
		savelog(null, type, content);
	}

	public static void savelog(String filename, int type, String content) {
		try {
			if (bw == null) {
				File f = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Log");
				// A plain file named Log is deleted so the directory can be created in its place.
				if (!f.exists() || !f.isDirectory()) {
					f.delete();
					f.mkdirs();
				}
				String path = f.getPath() + File.separator
						+ (filename == null ? "error" : filename) + ".html";
				// Append mode keeps earlier entries across runs; a null filename writes to
				// error.html.
				fos = new FileOutputStream(path, true);
				bw = new BufferedWriter(new OutputStreamWriter(fos));
			}
			bw.write(Wrap(type, content) + "<br>");
			// Flushing after each entry puts it in the file without waiting for close().
			bw.flush();

		} catch (Exception e) {
			// Failures are only printed; callers never learn a write was lost.
			e.printStackTrace();

		}
	}

	public static void close() {
		try {
			if (bw != null) {
				bw.close();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			// Both fields are nulled even when close throws, so the next savelog opens a fresh
			// writer.
			bw = null;
			fos = null;
		}
	}

	private static String Wrap(int type, String content) {
		String color = "black";
		String types = "LOGGG--:";
		Date d = new Date();
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(d);
		// An unknown type keeps the defaults, black and "LOGGG--:"; TYPE_ERR, for example, gives
		// red text starting ERROR-- then the timestamp and "-- :".
		switch (type) {
		case TYPE_ERR:
			types = "ERROR--";
			color = "red";
			break;
		case TYPE_LOG:
			types = "LOGGG--";
			break;
		case TYPE_DEBUG:
			types = "DEBUG--";
			color = "green";

		}

		return "<font color=" + color + ">" + types + date + "-- :" + content
				+ "</font>";
	}
}
