/*
 * On a worker thread, prepares one picked image and posts the resulting file path to a Handler.
 * For type 6, GIFs and images that ImageTools reports as long keep their own path. Other images,
 * and every image for other types, are scaled, compressed and saved to a new file. The message
 * carries what=type, obj=path (null if none was produced) and arg1=the item's position.
 */
package com.android.nuonuo.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.gui.util.ImageTools;

import java.io.File;

public class PhotoThread extends Thread {

	private String path;
	private Handler handler;
	private Activity context;
	private int type;
	private int position;
	private String filePath=null;
	public PhotoThread(PhotoItem item, int type,Activity context ,Handler handler) {
		this.path = item.getPath();
		this.type = type;
		this.position = item.getPosition();
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		// If isLongImg returns null, neither branch runs and the posted path stays null.
		if (type == 6) {
			if (path.endsWith(".gif")) {
				filePath = path;
			} else {
				Boolean isLong = ImageTools.isLongImg(path);
				if(isLong!=null){
					if(isLong){
						filePath =path;
					}else{
						narrowBitmap();
					}
				}
			}
		} else {
			narrowBitmap();
		}
		Message message = handler.obtainMessage(type, filePath);
		message.arg1 = position;
		handler.sendMessage(message);
	}

	/**
	 * On a null or recycled bitmap, or any exception, sends empty message 8 and leaves filePath
	 * null. run then still posts its own message with a null path.
	 */
	private void narrowBitmap() {
		try {
			Bitmap bitmap = ImageTools.narrowBitmap(path, context, 600, 600);
			if (bitmap == null || bitmap.isRecycled()) {
				handler.sendEmptyMessage(8);
			} else {
				byte[] bs = BitmapUtil.narrowImgSize(bitmap, 300, context);
				File file = Method.getSaveImgFile(context);
				Method.writeToSd(file, bs);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				filePath = file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(8);
		}
	}

}
