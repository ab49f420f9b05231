/*
 * Header image for the pull-to-refresh list: each bitmap is fitted with a matrix to the screen
 * width and the height attribute, stretched as the list reports drag distance, and animated back
 * afterwards. setScale resizes the view's RelativeLayout params and scales the fitted matrix about
 * the top centre. startRecovery posts ScaleThread on the handler, which shrinks the scale step by
 * step and finally restores the fitted size. isRecovery stays true during that animation, and
 * scale is -1 whenever no stretch is applied.
 */
package com.android.nuonuo.gui.widget.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.nuonuo.R;

/**
 * 下拉刷新用到的ListView顶部的ImageView
 * @ClassName: PullToRefreshImageView 
 */
public class PullToRefreshImageView extends ImageView {
	
	/**
	 * Upper bound on scale: a pull can at most double the header.
	 */
	private float multiple;
	/**
	 * -1 means unstretched; otherwise the current factor, above 1 during a pull.
	 */
	private float scale;
	private float height;
	private int imageWidth;
	private int imageHeight;
	private float dScaleX;
	private float dScaleY;
	private Handler handler;
	private Matrix matrix;
	private ScaleThread scaleThread;
	private Matrix currentMatrix;
	/**
	 * True only for the bitmap coming from setImageResource, which suppresses the fade-in for it.
	 */
	private boolean isSetImageResource;
	private boolean isRecovery;
	private AlphaAnimation alphaAnimation;
	
	public PullToRefreshImageView(Context context) {
		super(context);
		multiple = 2f;
		scale = -1;
		handler = new Handler();
	}
	
	public PullToRefreshImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		multiple = 2f;
		scale = -1;
		handler = new Handler();
		init(attrs);
	}
	
	public PullToRefreshImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		multiple = 2f;
		scale = -1;
		handler = new Handler();
		init(attrs);
	}
	
	private void init(AttributeSet attrs){
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PullToRefreshImageView);
		// With no height attribute this is 0, matrix stays null, and setScale and startRecovery do
		// nothing.
		height = typedArray.getDimension(0, 0);
		typedArray.recycle();
		setImageResource(R.drawable.default_image);
	}
	@Override
	public void setImageResource(int resId) {
		isSetImageResource = true;
		Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
		setImageBitmap(b);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		if(bitmap != null && !bitmap.isRecycled()){
			if(height > 0){
				if(matrix == null) matrix = new Matrix();
				imageWidth = getScreenWidth();
				imageHeight = (int) height;
				// The x and y factors are independent, so the aspect ratio isn't kept: a 540×300
				// bitmap with screen width 1080 and height 200 gives 2.0 and about 0.667.
				dScaleX = (float)imageWidth/bitmap.getWidth();
				dScaleY = height/bitmap.getHeight();
				matrix.setScale(dScaleX , dScaleY);
				// currentMatrix keeps this fitted matrix as the base that every stretch starts
				// from.
				setCurrentMatrix();
				// Mid-stretch the new matrix is only stored, so the visible stretch isn't reset.
				if(scale == -1){
					setImageMatrix(matrix); 
				}
			}
			setAlphaAnimation();
		}
	}
	
	/**
	 * Fades bitmaps in from 0.1 to full alpha over one second, except the one from
	 * setImageResource; the flag is then cleared so the next bitmap fades.
	 */
	private void setAlphaAnimation(){
		if(!isSetImageResource){
			if(alphaAnimation == null){
				alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
				alphaAnimation.setDuration(1000L);
				alphaAnimation.setFillAfter(true);
			}
			startAnimation(alphaAnimation);
		}
		isSetImageResource = false;
	}
	private int getScreenWidth(){
		DisplayMetrics dm =  new DisplayMetrics();
		WindowManager wm= (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public void setCurrentMatrix(){
		if(currentMatrix == null) currentMatrix = new Matrix();
		currentMatrix.set(matrix);
	}
	
	/**
	 * 设置往下拉的平滑的过渡
	 * f_y:滑动的距离
	 */
	public float setScale(float f_y){
		if(matrix != null){
			// Cancels a pending recovery step so it doesn't fight the drag.
			handler.removeCallbacks(scaleThread);
			// Scale is 1 + f_y/(2·imageHeight): with imageHeight 200, a 100 px drag gives 1.25;
			// past 400 px the scale stays unchanged and multiple is returned.
			if(f_y/2+imageHeight <= imageHeight*multiple){
				scale = (imageHeight + f_y/2)/imageHeight;
				setScale();
			}else{
				return multiple;
			}
		}
		return scale;
	}
	public void startRecovery(){
		if(matrix != null){
			scaleThread = new ScaleThread();
			handler.post(scaleThread);
		}
	}
	
	private void setScale(){
		RelativeLayout.LayoutParams showImageView_params = new RelativeLayout.LayoutParams((int)(imageWidth*scale), (int)(imageHeight*scale));
		setLayoutParams(showImageView_params);
		matrix.set(currentMatrix);
		// Pivot at the horizontal centre and top edge, so the image grows downward and to both
		// sides.
		matrix.postScale(scale, scale, imageWidth/2, 0F);
		setImageMatrix(matrix);
	}
	
	private void recovery(){
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		setLayoutParams(layoutParams);
		matrix.setScale(dScaleX , dScaleY);
		setImageMatrix(matrix);
	}
		
	public boolean isRecovery() {
		return isRecovery;
	}
	public void setRecovery(boolean isRecovery) {
		this.isRecovery = isRecovery;
	}
	/**
	 * In this code it is only posted as a Runnable on the handler, so run() executes on the
	 * handler's thread rather than as a started thread.
	 */
	class ScaleThread extends Thread{
		float speed;
		@Override
		public void run() {
			// The step grows by 0.01 each frame: from 1.5 the scale goes 1.45, 1.39, 1.32, 1.24,
			// 1.15, 1.05, then 0.94, which ends it after six 10 ms frames.
			scale -= 0.05 + speed;
			speed += 0.01F;
			if(scale > 1){
				setScale();
				isRecovery = true;
				handler.postDelayed(this, 10);
			}else{
				// Restores the -1 marker and the fitted size and matrix, and clears isRecovery so
				// the list accepts new pulls.
				scale = -1;
				recovery();
				isRecovery = false;
				handler.removeCallbacks(this);
			}
		}
	}
	
	
}
