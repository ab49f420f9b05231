/*
 * Keeps bitmaps in an LRU cache sized to an eighth of the heap limit, and offers two checks: one
 * on a bitmap and one on an ImageView's tag against a URL.
 */
package com.android.nuonuo.http;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 图片内存缓存（LruCache，最多占用可用内存的1/8）
 */
public class MemoryCache {

	protected LruCache<String, Bitmap> mMemoryCache;

	public MemoryCache() {
		// Capacity and sizeOf are both in bytes; a 64 MB heap limit gives 8 MB, and a 100×100
		// ARGB_8888 bitmap counts as 40,000.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * 图片不为空且未回收
	 * @param bitmap
	 * @return
	 */
	protected boolean checkBitmap(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	/**
	 * ImageView是否已被复用来显示别的图片（tag不再是url）
	 * @param imageView
	 * @param url
	 * @return
	 */
	protected boolean imageViewReused(ImageView imageView, String url) {
		Object tag = imageView.getTag();
		// A null tag also counts as reused.
		return tag == null || !tag.equals(url);
	}
}
