/*
 * Stores strings and Gson-encoded objects as UTF-8 files in a "cacheData" folder inside the app
 * cache directory, and reads them back. The object overloads go through the string ones, so a file
 * written by either save can be read by either get.
 */
package com.fendabex.comlib.help;

import android.content.Context;

import com.google.gson.Gson;
import com.fendabex.frame.file.FileUtil;

import java.io.File;
import java.lang.reflect.Type;

public class CacheFileHelp {

    public static String getDirectoryAtPhone(Context context) {
        // The trailing separator lets callers append a file name directly, as get does with dir +
        // name.
        return context.getCacheDir().getAbsolutePath() + File.separator + "cacheData" +File.separator;
    }

    public static boolean save(Context context, String name, String content) {
        boolean b = true;
        // A null string writes nothing and still reports true.
        if (content != null) {
            String dir = getDirectoryAtPhone(context);
            b = FileUtil.SaveString(content, dir, name, "UTF-8", true);
        }
        return b;

    }

    public static String get(Context context, String name) {
        String str = null;
        try {
            String dir = getDirectoryAtPhone(context);
            str = FileUtil.getString(dir + name, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static boolean save(Context context, String name, Object data) {
        String content = "";
        // Null data becomes an empty string, which is non-null and is therefore still written.
        if (data != null) {
            Gson gson = new Gson();
            content = gson.toJson(data);
        }
        return save(context, name, content);
    }

    public static <T> T get(Context context, String name, Type type) {
        T obj = null;
        String content = null;
        try {
            content = get(context, name);
            Gson gson = new Gson();
            // Any read or parse failure is swallowed and yields null.
            obj = gson.fromJson(content, type);
        } catch (Exception e) {
        }
        return obj;
    }

}
