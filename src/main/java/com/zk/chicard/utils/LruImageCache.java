/*
 * Keeps decoded Bitmaps for Volley's ImageLoader in an LruCache keyed by URL, sized in bytes, so
 * the least recently used images are dropped once their total passes one eighth of the maximum
 * heap.
 */
package com.zk.chicard.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片内存缓存，容量为虚拟机最大内存的八分之一（按字节计）
 */
public class LruImageCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> memoryCache;

	public LruImageCache() {
		// Example: a 256 MB heap gives a 32 MB cache; min keeps the value from overflowing int.
		int maxSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Byte size per entry, in the same unit as maxSize: an 800×600 ARGB_8888 bitmap
				// has 3200 row bytes, so it counts 1,920,000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return memoryCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
	}
}
