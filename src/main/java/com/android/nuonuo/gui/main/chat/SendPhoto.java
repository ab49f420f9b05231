/*
 * Previews one image file, lets the user rotate it in 90 degree steps, and on send writes a
 * rounded thumbnail and a copy reduced by BitmapUtil.narrowImgSize into the user's image directory
 * before returning the shared base file name. The image is decoded only once the ImageView has a
 * size and is scaled to it; rotation replaces that bitmap, and send writes whatever it currently
 * holds. Saving runs on a background thread that reports through the handler: 114 closes the
 * progress dialog and 126 shows a load-failure toast. The flag field blocks rotation while a save
 * is running.
 */
package com.android.nuonuo.gui.main.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.ConfigParam;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.util.ImageTools;
import com.android.nuonuo.gui.widget.CustomProgressDialog;
import com.android.nuonuo.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SendPhoto extends Activity implements View.OnClickListener {

	private Button sendBtn, cancelBtn;
	/**
	 * Size of the image view, captured in the pre-draw callback and used as the decode target.
	 */
	private int w, h;
	private String path;
	/**
	 * Set once the image has been decoded, so later pre-draw passes do not decode it again.
	 */
	private boolean isPreDiaw;
	private ImageView imageView;
	private Bitmap bitmap;
	private String fileName;
	private CustomProgressDialog progressDialog;
	/**
	 * True while rotation is allowed; cleared when saving starts and restored only if saving
	 * fails.
	 */
	private boolean flag = true;
	private SystemParams params;
	private LinearLayout linear_layout;
	/**
	 * Mode from the caller, default 4; 6 hides the rotate button and linear_layout.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_photo);
		params = SystemParams.getParams();
		initIntent();
		initUI();
		initPhoto();
	}

	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 4);
		}
	}

	// 初始化显示效果
	private void initUI() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.picture));

		linear_layout = (LinearLayout) findViewById(R.id.linear_layout);

		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		Button rightBtn = (Button) findViewById(R.id.mx_topright);
		if (type == 6) {
			rightBtn.setVisibility(View.GONE);
			linear_layout.setVisibility(View.GONE);
		} else {
			rightBtn.setBackgroundResource(R.drawable.rotate_btn_bg);
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(this);
			linear_layout.setVisibility(View.VISIBLE);
		}

		imageView = (ImageView) findViewById(R.id.image);

		sendBtn = (Button) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);

		cancelBtn = (Button) findViewById(R.id.cancel_send_btn);
		cancelBtn.setOnClickListener(this);
	}

	// 按显示区大小压缩图片
	private void initPhoto() {
		ViewTreeObserver vto = imageView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// Pre-draw fires before each frame, so decoding waits for the first frame in which
				// the view has a non-zero size; returning true lets every frame draw.
				if (!isPreDiaw) {
					path = getIntent().getStringExtra("path");
					w = imageView.getWidth();
					h = imageView.getHeight();
					if (w != 0 && h != 0) {
						isPreDiaw = true;
						bitmap = ImageTools.narrowBitmap(path, SendPhoto.this, w, h);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							// A failed decode leaves bitmap null, so send shows the failure toast
							// instead of saving.
							imageView.setImageResource(R.drawable.url_image_failed);
						}
					}
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			send();
			break;
		case R.id.cancel_send_btn:
			this.finish();
			break;
		case R.id.mx_topleft:
			this.finish();
			break;
		case R.id.mx_topright:
			rotatePhoto();
			break;
		}
	}

	private void send() {
		if (bitmap != null) {
			progressDialog = new CustomProgressDialog(this, getString(R.string.now_load));
			new Thread() {
				@Override
				public void run() {
					try {
						flag = false;
						// Base name is the user ID, an underscore and the current time in
						// milliseconds; the main image gets ".png" and the thumbnail
						// "_thumbnail.png" added to it.
						fileName = new StringBuilder(String.valueOf(params.getID(SendPhoto.this))).append("_").append(System.currentTimeMillis()).toString();
						// The thumbnail is written first; if it throws, the main image is never
						// written.
						setThumbnailMethod(fileName);
						File file = new File(Method.createIdImgDir(SendPhoto.this),new StringBuilder(String.valueOf(fileName)).append(".png").toString());
						byte[] data = BitmapUtil.narrowImgSize(bitmap, 300, SendPhoto.this);
						FileOutputStream outputStream = new FileOutputStream(file);
						try {
							outputStream.write(data);
							outputStream.flush();
						} finally {
							outputStream.close();
						}
						// The caller receives only the base name, from which both file names
						// follow.
						handler.sendEmptyMessage(114);
						setResult(Activity.RESULT_OK, new Intent().putExtra("fileName", fileName));
						finish();
					} catch (Exception e) {
						// Any failure closes the dialog, shows the failure toast and allows
						// rotation again.
						handler.sendEmptyMessage(114);
						handler.sendEmptyMessage(126);
						flag = true;
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			Method.showToast(R.string.img_load_fail, this);
		}
	}

	private void rotatePhoto() {
		if (bitmap != null && flag) {
			flag = false;
			try {
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				// The rotated copy swaps width and height, for example 400x300 becomes 300x400,
				// and then replaces the preview bitmap.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				imageView.setImageBitmap(bitmap);
				flag = true;
			} catch (OutOfMemoryError e) {
				params.SystemClear();
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 关闭进度框
			case 114:
				Method.stopProgressDialog(progressDialog);
				break;
			// 图片加载失败
			case 126:
				Method.showToast(R.string.img_load_fail, SendPhoto.this);
				break;
			}
		};
	};

	private void setThumbnailMethod(String fileName) throws IOException {
		String thumbnailName = new StringBuilder(String.valueOf(fileName)).append("_thumbnail").append(".png").toString();
		// The thumbnail is a square of ConfigParam.thumbnail_size dp in pixels, with corners
		// rounded by 10 dp.
		int size = Method.dipChangePx(ConfigParam.thumbnail_size, this);
		Bitmap bm = ImageTools.zoomBitmap(bitmap, size, size, false);
		bm = ImageTools.getRoundedCornerBitmap(bm, Method.dipChangePx(10, this));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// The thumbnail bitmap is recycled once its PNG bytes are in the buffer; only those bytes
		// are written after this.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
		byte[] data = baos.toByteArray();
		File file = new File(Method.createIdImgDir(this), thumbnailName);
		FileOutputStream outputStream = new FileOutputStream(file);
		try {
			outputStream.write(data);
			outputStream.flush();
		} finally {
			outputStream.close();
		}
		baos.close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the current preview bitmap when the screen closes.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
