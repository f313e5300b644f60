/*
 * Static file helpers that write or append text, read a whole text file, copy a content Uri's
 * bytes to a path, and measure free storage with StatFs. The space helpers back FileSystem's
 * checks: getAvailableMemorySize reports available blocks times block size for the file system
 * holding a path, and reviseFileName strips leading separators so FileSystem can test for a "data"
 * prefix.
 */
package com.fendabex.frame.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtil {

	/**
	 * 保存字符串到指定的地址
	 * 
	 * @param content
	 *            要保存的字符串
	 * @param directory
	 *            路径
	 * @param filename
	 *            文件名包括后缀
	 * @param charset
	 *            字符类型
	 * @param isClearOld
	 *            ,true 如果文件已经存在，就删除原有的文件，重新创建，false,如果文件已经存在，在原有的基础上，追加
	 * @return 是否保存成功
	 */
	public static boolean SaveString(String content, String directory,
			String filename, String charset, boolean isClearOld) {
		boolean flage = false;
		FileOutputStream fos = null;
		BufferedWriter bw = null;
		try {
			File file = null;
			File f = null;

			// Creates the directory, first deleting any non-directory at that path.
			file = new File(directory);
			if (!file.exists() || !file.isDirectory()) {
				file.delete();
				file.mkdirs();
			}

			f = new File(file.getPath() + File.separator + filename);
			// With isClearOld, the old file is deleted and recreated, and false is returned if
			// creation fails. Either way the stream opens in append mode, so without isClearOld
			// the content is added to the end.
			if (isClearOld) {
				f.delete();
				if (!(f.createNewFile())) {
					return false;
				}
			}
			fos = new FileOutputStream(f, true);
			bw = new BufferedWriter(new OutputStreamWriter(fos, charset));
			bw.append(content);
			bw.flush();
			flage = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return flage;
	}

	/**
	 * 从文件名获取字符串
	 * 
	 * @param filePath
	 *            文件的路径
	 * @param charset
	 *            字符类型
	 * @return 文件内容
	 */
	public static String getString(String filePath, String charset)
			throws IOException {
		FileInputStream fis = null;
		InputStreamReader in = null;
		BufferedReader br = null;
		if (in == null) {
			File f = new File(filePath);
			// A missing path or a directory throws FileNotFoundException.
			if (f.exists() && !f.isDirectory()) {
				fis = new FileInputStream(f);
				in = new InputStreamReader(fis, charset);
				br = new BufferedReader(in);
			} else {
				throw new FileNotFoundException("没有找到文件");
			}

		}
		StringBuilder conteString = new StringBuilder();
		// Reads until end of file, keeping the content, line breaks included, as it is.
		char[] buf = new char[1024];
		int n;
		while ((n = br.read(buf)) != -1) {
			conteString.append(buf, 0, n);
		}
		try {
			if (br != null) {
				br.close();
			}
			if (fis != null) {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return conteString.toString();
	}

	/***
	 * 复制一个文件到指定的地址
	 * 
	 * @param mContext
	 *            上下文
	 * @param filePath
	 *            文件路径
	 * @param targetPath
	 *            目标地址+文件名
	 */
	public static boolean CopyTo(Context mContext, Uri filePath,
			String targetPath) {
		boolean is = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		FileChannel fisc = null;
		FileChannel fosc = null;
		try {
			// The cast needs the resolver's stream to be a FileInputStream so its channel can be
			// taken.
			fis = (FileInputStream) mContext.getContentResolver()
					.openInputStream(filePath);
			fisc = fis.getChannel();
			File f = new File(targetPath);
			if (!f.exists() && f.isDirectory()) {
				f.delete();
				f.createNewFile();
			}
			fos = new FileOutputStream(f);
			fosc = fos.getChannel();
			// Copies through a 1 KB direct buffer: each read is flipped for writing, then cleared;
			// a read of 0 or -1 ends the loop.
			ByteBuffer b = ByteBuffer.allocateDirect(1024);
			int s = 0;
			while (true) {
				s = fisc.read(b);
				if (s <= 0)
					break;
				b.flip();
				fosc.write(b);
				b.clear();
			}
			b.clear();
			is = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fosc.close();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				if (fisc != null)
					fisc.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return is;

	}

	/**
	 * Free bytes on the file system that holds the existing path.
	 */
	public static long getAvailableMemorySize(String path) {
		StatFs stat = new StatFs(path);
		// Casts to long before multiplying so large volumes do not overflow int; e.g. 1,000,000
		// blocks of 4096 bytes gives 4,096,000,000.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	/**
	 * The path without its leading separators, e.g. "/data/data/x" gives "data/data/x".
	 */
	public static String reviseFileName(String path) {
		// Builds the regex from File.separator, "^/+" on Android, so a whole run of leading
		// separators is removed.
		return path.replaceFirst("^" + File.separator + "+", "");
	}

	public static long getAvailableInternalMemorySize() {
		// Measures the file system that holds the system data directory, where app internal files
		// live.
		return getAvailableMemorySize(Environment.getDataDirectory().getPath());
	}

	/**
	 * 0 when no external storage is mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return 0;
		}
		return getAvailableMemorySize(Environment.getExternalStorageDirectory().getPath());
	}

}
