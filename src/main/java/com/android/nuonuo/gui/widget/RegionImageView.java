/*
 * Shows a tall image file by decoding only a horizontal band of it with BitmapRegionDecoder, so
 * the whole image is never loaded at once. Passing null to setImageBitmap loads the file at
 * imagePath, picks a power-of-two sample size and a starting scale from the view width, and
 * decodes the top band. Each decoded band is then shown through the ordinary non-null
 * setImageBitmap path. Vertical drags move the band through the file, while the image matrix
 * handles two-finger zoom and keeps the drawn image inside the view. The decoder is recycled on
 * detach and reopened on reattach after a load.
 */
package com.android.nuonuo.gui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.android.nuonuo.R;

import java.io.File;

/**
 * 长图类
 *
 */

@SuppressLint("NewApi")
public class RegionImageView extends ImageView {

	// 解码器
	private BitmapRegionDecoder mDecoder;
	// 要获取的矩形区域
	private Rect mRect;
	// 图片宽
	private int imgWidth;
	// 图片高
	private int imgHeight;
	// 记录上次的Y坐标
	private float pressY;
	// 区域的顶部
	private int top = 0;
	// 屏幕的宽
	private int width;
	// 屏幕的高
	private int height;
	// 图片路径
	private String imagePath;
	// 是否可以滑动
	private boolean isScroll;

	/** 缩放系数 */
	private float multiple = 1.0f;
	/** 最小缩放值 */
	private float MIN_SCALE = 1.0f;
	/** 最大缩放值 */
	private float MAX_SCALE = 1.0f;

	/** 默认模式为 不操作 */
	private MODE mode = MODE.NONE;

	/** 图片采样缩放比率 */
	private int inSampleSize = 1;

	/**
	 * Cumulative image matrix: each postScale and postTranslate adds to the current transform
	 * rather than replacing it.
	 */
	private Matrix matrix;
	/**
	 * Decode options shared by every region decode; only inSampleSize is set.
	 */
	private BitmapFactory.Options options;

	/**
	 * The status bar height is subtracted to give the usable height. Both constructors create
	 * the rect, matrix and options that decoding and touch use.
	 */
	public RegionImageView(Context context, int height, int width,
			int statusBarHeight, String imagePath) {
		super(context);
		this.height = height - statusBarHeight;
		this.width = width;
		this.imagePath = imagePath;
		init();
	}

	public RegionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors depend on this; the MATRIX scale type makes the image draw through the
	 * matrix that setMatrix updates.
	 */
	private void init() {
		mRect = new Rect();
		mDisplayRect = new RectF();
		matrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		options = new BitmapFactory.Options();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// ACTION_MASK strips the pointer index, so second-finger down and up events match the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 按下的点
			pressX = event.getX();
			// pressY is the reference for band scrolling in setImageRegion, while preX and preY
			// are the reference for matrix panning in move.
			pressY = event.getY();

			preX = event.getX();
			preY = event.getY();

			mode = MODE.DRAG;
			break;
		// 多点触控 按下
		case MotionEvent.ACTION_POINTER_DOWN:
			onPointerDown(event);
			break;
		case MotionEvent.ACTION_UP:
			mode = MODE.NONE;
			break;
		// 多点触控 离开
		case MotionEvent.ACTION_POINTER_UP:
			mode = MODE.NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			touch(event);
			break;
		default:
			break;
		}

		// Always consuming the event keeps the later move and up events of the gesture coming to
		// this view.
		return true;
	}

	/**
	 * 按下方法
	 * 
	 * @param event
	 */
	private void onPointerDown(MotionEvent event) {
		// Zoom starts only when exactly two fingers are down, and their midpoint becomes the pivot
		// for postScale.
		if (event.getPointerCount() != 2)
			return;
		// 多点触控开始缩放模式
		mode = MODE.ZOOM;
		// 记录第一次触摸缩放
		fristTouchDistance = getDistance(event);
		centerX = (event.getX(0) + event.getX(1)) / 2;
		centerY = (event.getY(0) + event.getY(1)) / 2;
	}

	/**
	 * 获得前两个手指之间的距离
	 * 
	 * @param event
	 * @return
	 */
	private double getDistance(MotionEvent event) {
		float x1 = event.getX(0);
		float y1 = event.getY(0);
		float x2 = event.getX(1);
		float y2 = event.getY(1);
		double sqrt = Math.sqrt(Math.pow((x1 - x2), 2)
				+ Math.pow(y1 - y2, 2));
		return sqrt;
	}

	/**
	 * 触摸方法
	 * 
	 * @param event
	 */
	private void touch(MotionEvent event) {
		// 在缩放模式下
		if (mode == MODE.ZOOM) {
			// 获得第二次触摸缩放
			currentTouchDistance = getDistance(event);
			// 缩放系数
			double multiple = currentTouchDistance / fristTouchDistance;
			// 把第二次的值设置给 第一次
			fristTouchDistance = currentTouchDistance;
			// 如果 当前的缩放系数 小于 最小值 则缩放系数等于最小值 除以 当前的缩放系数
			if (multiple * getScale() < MIN_SCALE) {
				// Clamps the factor so the total scale does not drop below MIN_SCALE; for example,
				// at scale 1.44 with MIN_SCALE 1.44, a factor of 0.9 becomes 1.0.
				multiple = MIN_SCALE / getScale();
			}
			// 判断 当前的缩放系数是否在设置的缩放值之间
			if (multiple * getScale() >= MIN_SCALE
					&& multiple * getScale() <= MAX_SCALE) {
				// multiple is a ratio for this move only, not a total: fingers going from 200 to
				// 220 px apart give 1.1, and at scale 1.44 the product 1.584 is within range, so
				// the matrix is scaled by 1.1 once more. Zeroing pX and pY leaves any translation
				// to the bounds check.
				this.multiple = (float) multiple;
				pX = 0;
				pY = 0;
				setMatrix();
			}

		} else if (mode == MODE.DRAG) {// 在拖动模式下
			// Dragging first scrolls the decoded band, then pans the matrix by the same finger
			// movement.
			setImageRegion(event.getY());
			move(event);
		}

	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// Null is the signal to load from imagePath; any real bitmap, including decoded bands,
		// goes straight to ImageView.
		if (bm == null) {
			try {
				if (getScaleType() != ScaleType.MATRIX) {
					setScaleType(ScaleType.MATRIX);
				}
				if (imagePath != null) {
					isScroll = true;
					if (mDecoder != null) {
						mDecoder.recycle();
					}
					mDecoder = BitmapRegionDecoder
							.newInstance(imagePath, false);
					imgWidth = mDecoder.getWidth();
					int tmp = imgWidth;
					// Halves until the sampled width fits the view width; for example, an image
					// 3000 px wide in a 1080 px view goes from 3000 to 1500 (size 2), then from
					// 1500 to 750 (size 4).
					while ((float) tmp / (float) width > 1) {
						tmp = tmp / 2;
						inSampleSize = inSampleSize * 2;
					}
					options.inSampleSize = inSampleSize;
					// The scale that fits the sampled width to the view is 1080 / (3000 / 4) =
					// 1080 / 750 = 1.44, and zoom is allowed up to three times that.
					MIN_SCALE = (float) width / (imgWidth / inSampleSize);
					MAX_SCALE = MIN_SCALE * 3;
					imgHeight = mDecoder.getHeight();
					// Turns the usable view height into source rows per band: with 1800 px
					// visible, (int)(1800 / 1.44) * 4 = 5000 rows, cut down to the image height
					// when the image is shorter.
					height = (int) (height / MIN_SCALE) * inSampleSize;
					if (imgHeight < height) {
						height = imgHeight;
					}
					// Applies the fitting scale, then decodes the first band from the top.
					multiple = MIN_SCALE;
					setMatrix();
					setImageRegion(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If loading fails, the placeholder is shown and the file at imagePath is deleted.
				setImageResource(R.drawable.url_image_failed);
				deleteFile();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}else{
			super.setImageBitmap(bm);
		}
	}

	@Override
	public void setImageResource(int resId) {
		// Resource images such as the failure placeholder are centred rather than drawn through
		// the zoom matrix.
		setScaleType(ScaleType.CENTER);
		super.setImageResource(resId);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reopens the decoder only if an image was loaded before and onDetachedFromWindow recycled
		// the decoder.
		if (isScroll && mDecoder == null && imagePath != null) {
			try {
				mDecoder = BitmapRegionDecoder.newInstance(imagePath, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Recycling frees the decoder; setting it to null lets onAttachedToWindow open a new one.
		if (mDecoder != null) {
			mDecoder.recycle();
			mDecoder = null;
		}
		super.onDetachedFromWindow();
	}

	private void deleteFile() {
		File file = new File(imagePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 设置显示
	 */
	private void setImageRegion(float py) {
		try {
			if (isScroll && mDecoder != null) {
				// Moving the finger up raises top, so later rows come into view, one source row
				// per finger pixel: top 100, pressY 500 and py 450 give top 150.
				top +=  (pressY - py);
				pressY = py;
				int bottom = top + height;
				if (top < 0) {
					top = 0;
					bottom = height;
				}
				// Pins the band to the bottom edge so it never reads past the last row.
				if (bottom > imgHeight) {
					top = imgHeight - height;
					bottom = imgHeight;
				}
				// Each band spans the full image width and is reduced by inSampleSize when
				// decoded.
				mRect.set(0, top, imgWidth, bottom);
				Bitmap bm = mDecoder.decodeRegion(mRect, options);
				if (bm != null) {
					setImageBitmap(bm);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	// 拖动时上一次的坐标与偏移量
	float preX;
	float preY;

	/**
	 * Translation for the next setMatrix: the finger movement in move, zero while zooming, and
	 * afterwards adjusted by checkMatrixBounds.
	 */
	float pX;
	float pY;

	private void move(MotionEvent event) {
		float nowX = event.getX();
		float nowY = event.getY();
		pX = nowX - preX;
		pY = nowY - preY;
		preX = nowX;
		preY = nowY;
		setMatrix();
	}

	private enum MODE {
		NONE, // 无操作
		DRAG, // 拖动
		ZOOM;
		// 缩放
	}

	/**
	 * 多点触控时，前后两次两只手指触摸物理距离（一般多点触控就两只手指，不存在第三只手指...）
	 */
	private float centerX, centerY;
	/**
	 * fristTouchDistance holds the previous finger distance and is updated on each zoom move, so
	 * each move scales only by its own change.
	 */
	private double fristTouchDistance, currentTouchDistance;
	private RectF mDisplayRect;
	private float pressX;
	/**
	 * Scratch array for reading the matrix in getScale.
	 */
	private final float[] matrixValues = new float[9];

	/**
	 * Rewrites pX and pY from the current mapped rect. When the image is wider than the view, its
	 * left edge may not move right of 0 and its right edge may not move left of the view's right
	 * side; otherwise the left edge is snapped to 0. The vertical axis follows the same rule.
	 */
	private void checkMatrixBounds() {
		// Get the display rect
		RectF rect = getMatrixRectF();

		if (rect.width() > this.getWidth()) {
			if (pX > -rect.left)
				pX = -rect.left;
			if (this.getWidth() - pX >= rect.right)
				pX = -rect.right + this.getWidth();
		} else {
			pX = -rect.left;
		}

		if (rect.height() > this.getHeight()) {
			if (pY > -rect.top)
				pY = -rect.top;
			if (this.getHeight() - pY >= rect.bottom)
				pY = -rect.bottom + this.getHeight();
		}

		else {
			pY = -rect.top;
		}
		Log.v("rect", "left:" + rect.left + " top:" + rect.top + " right:"
				+ rect.right + " bottom:" + rect.bottom);

	}

	private void setMatrix() {
		// Scaling is skipped while dragging; otherwise, as on load, the matrix scales by multiple
		// around the last pinch midpoint.
		if (mode != MODE.DRAG) {
			matrix.postScale(multiple, multiple, centerX, centerY);
		}
		// Bounds are checked after scaling, so the rect has its new size before the translation is
		// chosen.
		checkMatrixBounds();
		matrix.postTranslate(pX, pY);
		// Matrix后乘，默认，先缩放，后平移
		Log.d("rect", "pX:" + pX + " pY:" + pY);
		this.setImageMatrix(matrix);
	}

	/**
	 * Maps the drawable's own bounds through the matrix into the reused mDisplayRect; with no
	 * drawable, that rect is returned unchanged.
	 */
	private RectF getMatrixRectF() {
		Matrix matrix = this.matrix;
		RectF rect = mDisplayRect;
		final Drawable d = getDrawable();
		if (null != d) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rect);
		}
		return rect;
	}

	/**
	 * 获取缩放值
	 * 
	 * @return
	 */
	public final float getScale() {
		// Returns the x scale entry; only uniform scales are posted, so it also gives the y scale.
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}
}
