/*
 * Maps each FileLocal storage choice to a base directory through getdir and builds write paths
 * after free-space checks. getWritePath places Auto and Phone requests in internal files while
 * they fit beside LKMConfig.PhoneMinMemorySize, sends Auto overflow and all other locations to
 * getPathForSD, and creates the directory. getRederPath is the same call with size 0. The find
 * methods probe the base directories for an existing file.
 */
package com.fendabex.frame.file;

import android.content.Context;
import android.os.Environment;
import android.util.AndroidRuntimeException;

import com.fendabex.frame.LKMConfig;
import com.fendabex.frame.exception.NotHaveMemoryException;

import java.io.File;

/**
 * 文件系统操作
 */
public class FileSystem {

    /**
     * 判断文件位置
     */
    public enum FileLocal {
        /**
         * 手机内存（会影响到系统的可用内存）
         */
        Phone {
            @Override
            String getdir(Context c) {
                return c.getFilesDir().getAbsolutePath() + File.separator;
            }
        },
        /**
         * 内存卡内存
         */
        Sdcard {
            @Override
            String getdir(Context c) {
                // The folder under the external storage root is named by LKMConfig.SDRootDir,
                // which ApplicationLKM.onCreate sets.
                return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LKMConfig.SDRootDir + File.separator;
            }
        },

        /**
         * SD卡应用开发缓存
         */
        ExternalCacheDir {
            @Override
            String getdir(Context c) {
                return c.getExternalCacheDir().getAbsolutePath() + File.separator;
            }
        },
        /**
         * SD卡应用开发内存储存
         */
        ExternalFilesDir {
            @Override
            String getdir(Context c) {
                return c.getExternalFilesDir("").getAbsolutePath() + File.separator;
            }
        },
        /**
         * 会自动使用适当的空间，如果没有空间了就抛出异常
         */
        Auto;

        /**
         * Default for constants without an override; only Auto lacks one, so Auto.getdir always
         * throws.
         */
        String getdir(Context c) {
            throw new AndroidRuntimeException("请重写");
        }
    }

    /**
     * Throws when the path's file system has too little free space. A path that starts with "data"
     * once leading separators are stripped counts as phone storage and adds the reserve. For
     * example, need 1000, reserve 500 and free 1200 gives 1500 > 1200, so it throws tagged Phone;
     * other paths are tagged Sdcard.
     */
    public static void checkAvailableMemorySize(String path, long mushSize) throws NotHaveMemoryException {
        long size = FileUtil.getAvailableMemorySize(path);
        boolean isPhone = false;
        if (FileUtil.reviseFileName(path).substring(0, 4).toLowerCase().startsWith("data")) {
            mushSize += LKMConfig.PhoneMinMemorySize;
            isPhone = true;
        }
        if (size < mushSize)
            throw new NotHaveMemoryException("没有更多内存", isPhone ? FileLocal.Phone : FileLocal.Sdcard, mushSize);
    }

    /**
     * 获取能读取的文件路径
     *
     * @param mFileLocal
     * @param fileuri     相对目录
     * @param c
     * @return
     */
    public static String getRederPath(FileLocal mFileLocal, String fileuri,
                                      Context c) {
        // With size 0, neither space test in getWritePath or getPathForSD runs, so this catch does
        // not fire for it.
        try {
            return getWritePath(mFileLocal, fileuri, 0, c);
        } catch (NotHaveMemoryException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取全路径地址
     *
     * @param mFileLocal
     * @param fileuri
     * @param c
     * @return 返回路径
     * @throws NotHaveMemoryException
     * @Description 根据储存位置Local、请求的文件路径uri、上下文，获取可用的绝对位置并返回
     */
    public static String getWritePath(FileLocal mFileLocal, String fileuri,
                                      long filesize, Context c) throws NotHaveMemoryException {
        File mDir = null;
        String mDirStr = null;
        // The fit test keeps the reserve free: free 10 MB, reserve 2 MB and a 9 MB file gives 9 >=
        // 8, so the file does not fit.
        if ((mFileLocal == FileLocal.Auto || mFileLocal == FileLocal.Phone)) {
            if (filesize > 0
                    && (filesize >= FileUtil.getAvailableInternalMemorySize()
                    - LKMConfig.PhoneMinMemorySize)) {
                // Only Auto falls back to ExternalFilesDir. An explicit Phone request that does
                // not fit throws, since no other location is acceptable for it.
                if (mFileLocal == FileLocal.Auto)
                    return getPathForSD(filesize, fileuri, FileLocal.ExternalFilesDir, c);
                throw new NotHaveMemoryException("没有更多内存", FileLocal.Phone, filesize);
            } else {
                // Deletes a non-directory at the path, then creates the directory with its
                // parents.
                mDir = new File(FileLocal.Phone.getdir(c) + fileuri);
                if (!mDir.exists() || !mDir.isDirectory()) {
                    mDir.delete();
                    if (mDir.mkdirs()) {
                    }
                }
                // Paths end with a separator so callers can append a file name.
                mDirStr = mDir.getPath() + File.separator;
                return mDirStr;
            }
        }
        return getPathForSD(filesize, fileuri, mFileLocal, c);
    }

    /**
     * The size is checked against free space on primary external storage, whatever mFileLocal is,
     * and a size of 0 skips the check. Unmounted storage reads as 0 free, so any positive size
     * throws, tagged Auto.
     */
    private static String getPathForSD(long filesize, String fileuri,
                                       FileLocal mFileLocal, Context c) throws NotHaveMemoryException {
        String mDirStr;
        if (filesize > 0
                && (filesize >= FileUtil.getAvailableExternalMemorySize())) {
            throw new NotHaveMemoryException("内存都不足", FileLocal.Auto, filesize);
        }
        File mDir = new File(mFileLocal.getdir(c) + fileuri);
        if (!mDir.exists() || !mDir.isDirectory()) {
            mDir.delete();
            if (mDir.mkdirs()) {
            }
        }
        mDirStr = mDir.getPath() + File.separator;
        return mDirStr;
    }

    /**
     * @param c
     * @param uri
     * @param SDF
     * @return
     * @Description 根据储存位置和请求的Uri查找已存在的文件，找不到时返回null
     */
    public static File findExistFile_FileLocal(Context c, FileLocal SDF,
                                               String uri) {
        // Auto or Phone returns a hit under internal files at once. After that, Auto and
        // ExternalFilesDir probe ExternalFilesDir, any other location probes its own directory,
        // and a miss yields null.
        File f = null;
        if ((SDF == FileLocal.Auto || SDF == FileLocal.Phone)) {
            f = new File(FileLocal.Phone.getdir(c) + uri);
            if (f.exists())
                return f;
        }
        if (SDF == FileLocal.Auto
                || SDF == FileLocal.ExternalFilesDir) {
            f = new File(FileLocal.ExternalFilesDir.getdir(c) + uri);
            if (!f.exists())
                f = null;
        } else if (SDF == FileLocal.Auto) {
            f = null;
        } else {
            f = new File(SDF.getdir(c) + uri);
            if (!f.exists())
                f = null;
        }
        return f;
    }

    /**
     * 在所有的目录中查找文件
     *
     * @param c
     * @param uri
     * @return
     */
    public static File findExistFile(Context c,
                                     String uri) {
        File f = null;
        // Probes the constants in declaration order (Phone, Sdcard, ExternalCacheDir,
        // ExternalFilesDir, Auto) and returns the first existing file; a getdir that throws, as
        // Auto's does, is skipped.
        for (FileLocal fl : FileLocal.values()) {
            try {
                f = new File(fl.getdir(c) + uri);
                if (f.exists())
                    return f;
            } catch (Exception e) {
            }
        }
        if (f.exists())
            return f;
        return null;
    }
}
