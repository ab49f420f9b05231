/*
 * Bundles the options handed to an image loader: target size, fallback image, a Handler, a scale
 * flag, a background flag and an optional callback. Each constructor fills a different subset and
 * leaves the rest at null, 0 or false. callBack is only set through its setter.
 */
package com.android.nuonuo.gui.bean;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

/**
 * imageLoader需要的参数封装类
 */
public class ImageParams {
	
	/**
	 * Boxed Integer, so it can hold null, and the (int, boolean) constructor leaves it null.
	 */
	private Integer defaultImage;
	private int imgSize;
	private boolean isBack;//是否需要按钮的背景加载图片的功能
	private Handler handler;
	private boolean isScale;
	private ImageCallBack callBack;
	
	public ImageParams(int height,Integer defaultImage,Handler handler){
		this.imgSize = height;
		this.defaultImage = defaultImage;
		this.handler = handler;
	}
	
	/**
	 * When isScale is true, the height is discarded and imgSize becomes 0. For example, (true,
	 * 200, img, h) stores imgSize 0, while (false, 200, img, h) stores 200.
	 */
	public ImageParams(boolean isScale,int height,Integer defaultImage,Handler handler){
		if(isScale){
			this.imgSize = 0;
		}else{
			this.imgSize = height;
		}
		this.defaultImage = defaultImage;
		this.handler = handler;
		this.isScale = isScale;
	}

	/**
	 * This form leaves both defaultImage and handler null.
	 */
	public ImageParams(int height,boolean isBack){
		this.imgSize = height;
		this.isBack = isBack;
	}
	
	/**
	 * imgSize stays 0 with this constructor.
	 */
	public ImageParams(Integer defaultImage,Handler handler){
		this.defaultImage  = defaultImage;
		this.handler = handler;
	}
	
	public int getImgSize() {
		return imgSize;
	}

	public void setImgSize(int imgSize) {
		this.imgSize = imgSize;
	}

	public Integer getDefaultImage() {
		return defaultImage;
	}

	public void setDefaultImage(Integer defaultImage) {
		this.defaultImage = defaultImage;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public boolean isBack() {
		return isBack;
	}

	public void setBack(boolean isBack) {
		this.isBack = isBack;
	}

	public boolean isScale() {
		return isScale;
	}

	public void setScale(boolean isScale) {
		this.isScale = isScale;
	}

	
	public ImageCallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(ImageCallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Has a single method, so a caller can supply it as an anonymous class that receives the view
	 * and the loaded bitmap.
	 */
	public interface ImageCallBack{
		void imageLoad(ImageView imageView,Bitmap bitmap);
	}
}
