/*
 * Draws its drawable through two matrices: a base matrix that fits the image into the view, and a
 * user matrix that gestures scale and move. Touch events go to a scale detector and a gesture
 * detector. After each change to the user matrix, checkAndDisplayMatrix pulls the image back to
 * the centre or the edges and applies base followed by user as the image matrix. A new drawable or
 * view size rebuilds the base and clears the user matrix, and the zoom level is read back from the
 * matrix rather than stored.
 */
package com.android.nuonuo.sample;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按 FIT_CENTER 摆放；双指缩放（1-3 倍）、放大后拖动、双击在 1 倍和 2 倍之间切换。
 * 图片拖到左右边缘或没有放大时，把横向滑动交还给父控件（ViewPager 翻页）。
 */
public class PhotoView extends ImageView {

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	/** 按 FIT_CENTER 摆放图片的矩阵 */
	private Matrix baseMatrix;
	/** 用户缩放、拖动的矩阵 */
	private Matrix suppMatrix;
	/**
	 * Reused for every combined matrix, so a value returned by getDrawMatrix changes on the next
	 * call.
	 */
	private Matrix drawMatrix;
	/**
	 * Reused by getDisplayRect in the same way.
	 */
	private RectF displayRect;
	private float[] matrixValues;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();

	public PhotoView(Context context) {
		super(context);
		baseMatrix = new Matrix();
		suppMatrix = new Matrix();
		drawMatrix = new Matrix();
		displayRect = new RectF();
		matrixValues = new float[9];
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Example: at 2.8 a factor of 1.2 would give 3.36, which is clamped to 3, so the
				// factor applied is 3 / 2.8, about 1.07.
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// 不超出最小、最大倍数
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
				factor = target / scale;
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				checkAndDisplayMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Dragging is ignored while a pinch is in progress, so the two gestures do not
				// both move the image.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// 横向已到边缘（或没放大）时让父控件接手
				RectF rect = getDisplayRect();
				// Bounds are read after clamping, and a distanceX below 0 means the finger moves
				// right; at scale 1 the image is centred with its left edge at or right of 0, so
				// any sideways drag goes to the parent, and 0.5 allows for float rounding.
				boolean atLeftEdge = rect.left >= -0.5f && distanceX < 0;
				boolean atRightEdge = rect.right <= getWidth() + 0.5f && distanceX > 0;
				if (atLeftEdge || atRightEdge) {
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below 2 the image zooms to 2; at 2 or more, including 3 after a pinch, it zooms
				// back to 1, with the tap point as the zoom centre.
				float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
				postOnAnimationCompat(new AnimatedZoomRunnable(getScale(), target, e.getX(), e.getY()));
				return true;
			}
		});
	}

	/**
	 * 摆放方式固定为 FIT_CENTER，缩放由自己的矩阵完成
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new drawable needs a new fit and starts unzoomed.
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size, so a size change also drops any zoom.
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a drawable the view behaves as a plain ImageView.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 先由自己处理，滑到边缘时再交还父控件
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the move and up events coming to this view.
		return true;
	}

	private float getScale() {
		// Only scaling and translation are ever applied, so the x-scale entry is the zoom factor,
		// which is 1 after a reset.
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * 按控件大小重新算 FIT_CENTER，清掉缩放和拖动
	 */
	private void resetMatrix() {
		// ImageView 的构造里可能先调到这里
		if (baseMatrix == null) {
			return;
		}
		baseMatrix.reset();
		suppMatrix.reset();
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The fit is skipped until the view is laid out and the drawable has a size, which leaves
		// base as identity; the next onSizeChanged computes it.
		if (drawable != null && viewWidth > 0 && viewHeight > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			// Example: a 2000×1000 image in a 1000×1000 view is scaled by 0.5 to 1000×500 and
			// placed 250 from the top.
			baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies the user matrix after the fit, so its focus points and offsets are in
		// view pixels.
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			displayRect.setEmpty();
		} else {
			displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// Maps the drawable's bounds to where they are drawn in the view.
			getDrawMatrix().mapRect(displayRect);
		}
		return displayRect;
	}

	/**
	 * 图片比控件小的方向居中，比控件大的方向不留空白
	 */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float deltaX = 0, deltaY = 0;
		// Example with viewHeight 1000: an image 600 high with top 300 moves by 200 − 300 = −100
		// to be centred, and one 1500 high with top 50 moves up 50 so no gap shows above it.
		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		// The correction goes into the user matrix, so it carries into later gestures.
		suppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getDrawMatrix());
	}

	private void postOnAnimationCompat(Runnable runnable) {
		// SDK16 is used from API 16 on; older versions wait 16 ms instead.
		if (Build.VERSION.SDK_INT >= 16) {
			SDK16.postOnAnimation(this, runnable);
		} else {
			postDelayed(runnable, 16);
		}
	}

	/**
	 * 双击时平滑缩放到目标倍数
	 */
	private class AnimatedZoomRunnable implements Runnable {

		private final float focalX, focalY;
		private final float zoomStart, zoomEnd;
		private final long startTime;

		public AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			this.focalX = focalX;
			this.focalY = focalY;
			this.zoomStart = currentZoom;
			this.zoomEnd = targetZoom;
			this.startTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			// t runs from 0 to 1 over ZOOM_DURATION and is capped at 1, so the last frame lands
			// exactly on the target.
			float t = Math.min(1f, (float) (System.currentTimeMillis() - startTime) / ZOOM_DURATION);
			float scale = zoomStart + interpolator.getInterpolation(t) * (zoomEnd - zoomStart);
			// The target scale is absolute, and only its ratio to the current scale is applied, so
			// a late frame adds no error; going from 1 to 2, t = 0.5 gives 1.5, applied as 1.5 /
			// current.
			float deltaScale = scale / getScale();
			suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
			checkAndDisplayMatrix();
			// The runnable reposts itself until the duration has passed.
			if (t < 1f) {
				postOnAnimationCompat(this);
			}
		}
	}
}
