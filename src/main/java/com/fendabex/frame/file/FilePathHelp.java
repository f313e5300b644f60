/*
 * Static helpers that turn a content Uri into a file path, a file name and a lowercase extension,
 * plus a generator of unused file names. Paths come from querying the content resolver for the
 * media DATA column; when that yields null, the Uri's string form is used as the path, and the
 * name and type are taken from it.
 */
package com.fendabex.frame.file;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 文件帮助类
 * 
 */
public class FilePathHelp {

	/***
	 * 从路径获取文件的类型
	 * 
	 * @param fileUri
	 *            地址
	 * @return
	 */
	public static String getTypeForUri(Activity activity, Uri fileUri) {
		return getTypeForName(getNameForUri(activity, fileUri));
	}

	/***
	 * 从文件名获取文件的类型
	 * 
	 * @param name
	 *            文件名
	 * @return 小写的后缀（包括点），没有后缀时返回null
	 */
	public static String getTypeForName(String name) {
		// Takes everything from the last dot to the end, so "Song.MP3" gives ".mp3" and "a.tar.gz"
		// gives ".gz"; name must not be null.
		int i = name.lastIndexOf(".");

		if (i < 0)
			return null;
		else {
			return name.substring(i, name.length()).toLowerCase();
		}

	}

	public static String getNameForUri(Activity activity, Uri fileUri) {
		return new File(FilePathHelp.uriToFilepath(fileUri, activity))
				.getName();
	}

	/**
	 * 获取一个没有使用的名字
	 * 
	 * @param type
	 *            类型如.mp3或.jpg
	 * @return
	 */
	public static String GetRandomFileName(String directory, String type) {
		StringBuilder s = new StringBuilder();
		boolean isEixst = false;
		// Builds the current millis, then two characters of a random double's string form, then
		// the type; e.g. 0.4271 adds "71". It retries until no file of that name exists in
		// directory.
		do {
			s.delete(0, s.length());
			s.append(System.currentTimeMillis());
			s.append((Math.random() + "").substring(3, 5));
			s.append(type);
			File f = new File(directory + File.separator + s.toString());
			isEixst = f.exists();
		} while (isEixst);
		return s.toString();
	}

	/**
	 * 文件是否存在
	 * 
	 * @param f
	 * @return
	 */
	public static boolean fileIsExists(String f) {
		return new File(f).exists();
	}

	public static String uriToFilepath(Uri uri, Context c) {
		String path = imageUriToFilepath(uri, c);
		if (path == null) {
			path = uri.toString();
		}
		return path;
	}

	/**
	 * Any failure, including a null cursor or a missing column, is printed and yields null; the
	 * cursor is closed either way.
	 */
	public static String imageUriToFilepath(Uri uri, Context c) {
		Cursor actualimagecursor = null;
		String img_path = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			actualimagecursor = c.getContentResolver().query(uri, proj, null,
					null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			img_path = actualimagecursor
					.getString(actual_image_column_index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (actualimagecursor != null) {
				actualimagecursor.close();
			}
		}
		return img_path;
	}

}
