/*
 * Lets the user crop a picture to a square. onCreate decodes the file path given as "url", scaled
 * down to fit the screen, and shows it; if decoding fails, it shows a toast and closes. crop takes
 * the largest centred square, scales it to at most CROP_SIZE per side, and writes it as a PNG into
 * the directory from Method.createIdImgDir. It returns the path as "fileName" with RESULT_OK only
 * if the file exists.
 */
package com.android.nuonuo.gui.main.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;

import java.io.File;

/**
 * 裁剪图片：取传入图片("url")中间最大的正方形，缩放到CROP_SIZE后保存，
 * 以"fileName"返回保存的路径
 */
public class CropActivity extends Activity implements View.OnClickListener {
	/** 裁剪结果的边长 */
	private static final int CROP_SIZE = 400;
	/**
	 * Set in onCreate and read by crop.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_layout);
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.crop_image));
		findViewById(R.id.mx_topleft).setOnClickListener(this);
		Button cropBtn = (Button) findViewById(R.id.mx_topright);
		cropBtn.setText(getString(R.string.crop));
		cropBtn.setOnClickListener(this);
		ImageView imageView = (ImageView) findViewById(R.id.ImageView_image);

		bitmap = decode(getIntent().getStringExtra("url"));
		if (Method.checkBitmap(bitmap)) {
			imageView.setImageBitmap(bitmap);
		} else {
			Method.showToast(R.string.not_picture, this);
			finish();
		}
	}

	/**
	 * 按屏幕宽度缩小读入，避免大图占用过多内存
	 */
	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into options, without allocating pixels. The
		// second pass decodes with the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The target side is the screen width, but at least CROP_SIZE, so a narrow screen still
		// gives enough pixels for the result. For example, a width of 1080 gives 1080, and a width
		// of 320 gives 400.
		int width = Math.max(getResources().getDisplayMetrics().widthPixels, CROP_SIZE);
		options.inSampleSize = Method.getInSampleSize(options, width, width);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.mx_topright:
			crop();
			break;
		}
	}

	private void crop() {
		// Example: an 800x600 bitmap gives side 600, x offset (800-600)/2 = 100 and y offset 0,
		// which is the centred 600x600 square, then scaled to min(600, 400) = 400. A 300x500
		// bitmap keeps side 300 and is not enlarged.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
				(bitmap.getHeight() - side) / 2, side, side);
		Bitmap cropBitmap = Bitmap.createScaledBitmap(square, Math.min(side, CROP_SIZE), Math.min(side, CROP_SIZE), true);
		// The file name comes from the current milliseconds, so each crop writes a new file.
		File file = new File(Method.createIdImgDir(this), System.currentTimeMillis() + ".png");
		Method.writeToSd(cropBitmap, file.getAbsolutePath(), Bitmap.CompressFormat.PNG);
		// The file's existence decides the result. If it is missing, a toast asks the user to
		// check the SD card, and the activity finishes without setting a result, so the caller
		// gets RESULT_CANCELED.
		if (file.exists()) {
			setResult(RESULT_OK, new Intent().putExtra("fileName", file.getAbsolutePath()));
		} else {
			Method.showToast(R.string.check_sdcard, this);
		}
		finish();
	}
}
