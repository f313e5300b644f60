package com.fendabex.frame.net.imageload;

import android.graphics.drawable.BitmapDrawable;

import java.util.Collection;

/**
 * Interface for memory cache
 * 
 */
public interface MemoryCache {
	/**
	 * 图片放入缓存，
	 * 
	 * @param key
	 * @param value
	 * @return key或value为null时返回false，不缓存
	 */
	boolean put(String key, BitmapDrawable value);

	/**
	 * Returns null for a null key or a key that is not cached.
	 */
	BitmapDrawable get(String key);

	BitmapDrawable remove(String key);

	/**
	 * Returns a snapshot of the keys taken at call time.
	 */
	Collection<String> keys();

	void clear();
}
