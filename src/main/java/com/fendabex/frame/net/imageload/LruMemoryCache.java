/*
 * Keeps bitmap drawables in memory by string key and evicts the least recently used entries once
 * their total byte size passes the limit given to the constructor. A LinkedHashMap in access order
 * tracks recency, and a running byte counter is updated under the instance lock on every put and
 * remove. put stores the entry first and then trims from the eldest end. clear reuses the same
 * trim loop with a negative limit, which removes every entry.
 */
package com.fendabex.frame.net.imageload;

import android.graphics.drawable.BitmapDrawable;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存
 * 
 */
public class LruMemoryCache implements MemoryCache {

	private final LinkedHashMap<String, BitmapDrawable> map;

	private int size;
	private final int maxSize;

	public LruMemoryCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		// Access order is true, so get moves an entry to the tail and the iterator's first entry
		// is always the least recently used one that trimToSize evicts.
		this.map = new LinkedHashMap<String, BitmapDrawable>(0, 0.75f, true);
	}

	@Override
	public final BitmapDrawable get(String key) {
		if (key == null) {
			return null;
		}
		BitmapDrawable mapValue;
		synchronized (this) {
			mapValue = map.get(key);
		}
		return mapValue;
	}

	@Override
	public final boolean put(String key, BitmapDrawable value) {
		if (key == null || value == null) {
			return false;
		}

		synchronized (this) {
			// The new value's bytes are added before the old ones are taken away. For example,
			// putting key A at 100 bytes and then A again at 40 bytes leaves size at 140 and then
			// 40.
			size += sizeOf(key, value);

			BitmapDrawable previous = map.put(key, value);
			if (previous != null) {
				size -= sizeOf(key, previous);
			}
		}

		trimToSize(maxSize);
		return true;
	}

	private void trimToSize(int maxSize) {
		while (true) {
			String key;
			BitmapDrawable value;
			synchronized (this) {
				// Stops instead of looping forever when the counter no longer matches the map,
				// such as a negative total or bytes left over with no entries.
				if (size < 0 || (map.isEmpty() && size != 0)) {
					break;
				}

				// For example, with maxSize 100 and two 60-byte entries, size is 120, so the
				// eldest is evicted, leaving 60, and the loop ends.
				if (size <= maxSize || map.isEmpty()) {
					break;
				}

				Map.Entry<String, BitmapDrawable> toEvict = map.entrySet().iterator()
						.next();
				if (toEvict != null) {
					key = toEvict.getKey();
					value = toEvict.getValue();
					map.remove(key);
					size -= sizeOf(key, value);
				} else {
					break;
				}
			}
		}
	}

	@Override
	public final BitmapDrawable remove(String key) {
		if (key == null) {
			return null;
		}

		BitmapDrawable previous;
		synchronized (this) {
			previous = map.remove(key);
			if (previous != null) {
				size -= sizeOf(key, previous);
			}
		}
		return previous;
	}

	@Override
	public Collection<String> keys() {
		synchronized (this) {
			return new HashSet<String>(map.keySet());
		}
	}

	@Override
	public void clear() {
		trimToSize(-1); // -1 will evict 0-sized elements
	}

	
	/**
	 * Bytes are computed as row bytes times height. For example, a 100-pixel-wide ARGB_8888 bitmap
	 * has 400-byte rows, so 50 rows come to 20000. Any exception, such as one from a drawable with
	 * no bitmap, counts the entry as 0 bytes.
	 */
	private int sizeOf(String key, BitmapDrawable value) {
		int byteCount = 0;
		try {
			byteCount = value.getBitmap().getRowBytes()
					* value.getBitmap().getHeight();
		} catch (Exception e) {

		}
		return byteCount;
	}

	@Override
	public final synchronized String toString() {
		return String.format("LruCache[maxSize=%d]", maxSize);
	}
}
