/*
 * Compresses a bitmap to JPEG bytes, lowering the quality until the output fits a size limit or
 * the quality floor is reached.
 */
package com.android.nuonuo.util;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩
 */
public class BitmapUtil {

	/**
	 * 压缩为JPEG，逐步降低质量直到不超过maxSize KB（质量最低10）
	 * @param bitmap
	 * @param maxSize 最大KB数
	 * @param activity
	 * @return JPEG数据
	 */
	public static byte[] narrowImgSize(Bitmap bitmap, int maxSize, Activity activity) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Example: maxSize 100 means 102400 bytes, and qualities 100, 90 … 10 are tried, so the
		// result can still exceed the limit at quality 10.
		while (baos.size() > maxSize * 1024 && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return baos.toByteArray();
	}
}
