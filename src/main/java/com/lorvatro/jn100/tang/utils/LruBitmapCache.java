/*
 * Bitmap memory cache for Volley, keyed by URL. The limit and each entry are measured in kilobytes
 * so both use the same unit.
 */
package com.lorvatro.jn100.tang.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Volley图片的内存缓存，占用可用内存的八分之一（以KB计）
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageCache {

	public LruBitmapCache() {
		// With a 64 MB heap limit, maxMemory is 67108864 bytes, which is 65536 KB and gives a cap
		// of 8192 KB.
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
