/*
 * An LruCache whose budget and entry sizes are both counted in bytes, maxMemory / 8 against each
 * bitmap's byte count, so the least recently used bitmaps are dropped once the total passes the
 * budget. Null keys and values are skipped here rather than passed to LruCache, which rejects
 * them.
 */
package com.drarazo.jglh.misc;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded images by key, up to an eighth of the heap.
 */
public class BuImgMemoryCache {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public void clear() {
		cache.evictAll();
	}
}
