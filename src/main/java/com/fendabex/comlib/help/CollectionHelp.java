/*
 * Helpers that convert between boxed lists and primitive or object arrays, and report emptiness
 * and size with null treated as empty.
 */
package com.fendabex.comlib.help;

import java.util.Collection;
import java.util.List;

public class CollectionHelp {


    public static float[] toArrayFloat(List<Float> floatList) {
        float[] f = null;
        // A null list gives a zero-length array rather than null. Elements are unboxed, so every
        // entry must be non-null.
        if (floatList == null) {
            f = new float[0];
        } else {
            f = new float[floatList.size()];
            for (int i = 0; i < f.length; i++) {
                f[i] = floatList.get(i);
            }
        }
        return f;
    }


    public static int[] toArrayInt(List<Integer> intList) {
        int[] f = null;
        if (intList == null) {
            f = new int[0];
        } else {
            f = new int[intList.size()];
            for (int i = 0; i < f.length; i++) {
                f[i] = intList.get(i);
            }
        }
        return f;
    }

    /**
     * Appends to the caller's list and returns that same list, so both t and news must be
     * non-null.
     */
    public static <T> List<T> toList(T[] t, List<T> news) {
        for (int i = 0; i < t.length; i++) {
            news.add(t[i]);
        }
        return news;
    }

    /**
     * Casts element by element into the caller's array, which must be at least as long as news.
     */
    public static <T> T[] as(Object[] news, T[] t) {
        for (int i = 0; i < news.length; i++) {
            t[i] = (T) news[i];
        }
        return t;
    }

    public static boolean isEmpty(Collection<?> news) {
        return news == null || news.isEmpty();
    }

    public static boolean isEmpty(Object[] news) {
        return news == null || news.length == 0;
    }

    public static int getSize(Collection<?> news) {
        return news == null ? 0 : news.size();
    }

    public static int getSize(Object[] news) {
        return news == null ? 0 : news.length;
    }

    public static <T> T[] copyOf(T[] f, T[] to) {
        // Copies to.length elements, so f must hold at least that many.
        for (int i = 0; i < to.length; i++) {
            to[i] = f[i];
        }
        return to;
    }


}
