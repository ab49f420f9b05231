/*
 * Decodes image files into bitmaps that fit a target size, and makes rotated, rescaled and
 * rounded-corner copies. Each decoding path goes through decodeFile. It reads only the bounds
 * first, then picks a power-of-two sample size so the decoded image is never smaller than the
 * target, then scales down exactly with zoomBitmap. A bitmap being replaced is recycled only when
 * the platform returned a distinct object. Unreadable files, non-positive sizes and out-of-memory
 * while decoding all give null.
 */
package com.android.nuonuo.gui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.nuonuo.comm.ConfigParam;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.PhotoItem;

/**
 * 图片缩放、圆角等处理
 */
public class ImageTools {

	/** 高度达到宽度的这个倍数即为长图 */
	private static final int LONG_IMAGE_RATIO = 3;

	/**
	 * 读取图片并缩小到width*height以内（保持比例）
	 * @param path 图片路径
	 * @param context
	 * @param width
	 * @param height
	 * @return 读取失败返回null
	 */
	public static Bitmap narrowBitmap(String path, Context context, int width, int height) {
		// The context is not read, so this call is the same as the three-argument overload.
		return narrowBitmap(path, width, height);
	}

	/**
	 * 读取图片并缩小到width*height以内（保持比例）
	 * @param path 图片路径
	 * @param width
	 * @param height
	 * @return 读取失败返回null
	 */
	public static Bitmap narrowBitmap(String path, int width, int height) {
		return decodeFile(path, width, height, false);
	}

	/**
	 * 相册照片的缩略图：短边缩小到ConfigParam.thumbnail_size（dp），并按照片方向旋转
	 * @param context
	 * @param photoItem
	 * @return 读取失败返回null
	 */
	public static Bitmap narrowBitmap(Context context, PhotoItem photoItem) {
		int size = Method.dipChangePx(ConfigParam.thumbnail_size, context);
		// Cover mode makes the shorter side reach size, so a 3000x4000 photo with size 300 comes
		// out about 300x400 before rotation.
		Bitmap bitmap = decodeFile(photoItem.getPath(), size, size, true);
		if (bitmap != null && photoItem.getDirection() % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(photoItem.getDirection());
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap can hand back the source itself, and recycling it then would destroy
			// the returned image.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		return bitmap;
	}

	/**
	 * 缩放到width*height
	 * @param bitmap
	 * @param width
	 * @param height
	 * @param isRecycle 是否回收原图
	 * @return
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height, boolean isRecycle) {
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap returns the source when the size already matches, so that case must
		// not be recycled.
		if (isRecycle && newBitmap != bitmap) {
			bitmap.recycle();
		}
		return newBitmap;
	}

	/**
	 * 圆角图片
	 * @param bitmap
	 * @param roundPx 圆角半径（px）
	 * @return
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		// The transparent fill and the opaque rounded rectangle form a mask, and SRC_IN draws the
		// source only inside it, so the corners stay transparent. The input bitmap is not
		// recycled.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 是否是长图（高度不小于宽度的3倍）
	 * @param path
	 * @return 不是可读的图片返回null
	 */
	public static Boolean isLongImg(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// For example, 300x900 gives true and 300x899 gives false.
		return options.outHeight >= LONG_IMAGE_RATIO * options.outWidth;
	}

	/**
	 * 按尺寸读取图片：cover为false时缩小到width*height以内，为true时缩小到短边不小于对应边
	 */
	private static Bitmap decodeFile(String path, int width, int height, boolean cover) {
		if (path == null || width <= 0 || height <= 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int w = options.outWidth;
			int h = options.outHeight;
			if (w <= 0 || h <= 0) {
				return null;
			}
			// Example with 4000x3000 into 800x800: fit mode takes min(0.2, 0.267) = 0.2 and cover
			// mode takes 0.267. A scale of 1 or more leaves the image at its own size, so it is
			// never enlarged.
			float scale = cover ? Math.max((float) width / w, (float) height / h)
					: Math.min((float) width / w, (float) height / h);
			// 先按2的幂采样，读出的图不小于目标尺寸
			int sampleSize = 1;
			// The sample size doubles while one more halving would still leave the image at least
			// the target size. At scale 0.2 the checks 0.4 and 0.8 pass and 1.6 fails, so
			// sampleSize is 4 and the decode is about 1000x750.
			while (scale * sampleSize * 2 <= 1) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return null;
			}
			// 再精确缩小到目标尺寸
			if (scale < 1) {
				int dstWidth = Math.max(1, Math.round(w * scale));
				int dstHeight = Math.max(1, Math.round(h * scale));
				if (dstWidth < bitmap.getWidth() || dstHeight < bitmap.getHeight()) {
					bitmap = zoomBitmap(bitmap, dstWidth, dstHeight, true);
				}
			}
			return bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
