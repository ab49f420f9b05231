/*
 * Previews one image file named by the "path" extra and can rotate it in 90-degree steps. On send
 * it prepares the file on a worker thread and returns the chosen path as the "fileName" extra. The
 * bitmap is decoded on the first pre-draw pass and is shared by preview, rotation, compression and
 * thumbnail steps. The volatile flag is cleared while a send runs, which blocks rotation. The
 * handler turns worker-thread outcomes into UI actions: 114 closes the progress dialog and 126
 * shows the load-failure toast.
 */
package com.android.nuonuo.gui.main.photo;

import android.annotation.SuppressLint;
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
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.http.BitmapLoader;
import com.android.nuonuo.util.BitmapUtil;

import java.io.File;

/**
 * 	发送图片
 * 
 */
public class SendPhotoActivity extends Activity implements View.OnClickListener {
	private Button sendBtn;
	private String path;
	private int type;
	private Button cancelBtn;
	private ImageView imageView;
	private CustomLoadDialog progressDialog;
	/**
	 * Volatile because the worker thread writes it and rotatePhoto reads it on the UI thread.
	 */
	private volatile boolean flag = true;
	private Bitmap bitmap;
	private String suffix;
	private String filePath;
	private SystemParams params;
	private LinearLayout linear_layout;
	/**
	 * The pre-draw listener stays registered and runs before every draw, so this flag limits
	 * decoding to the first pass.
	 */
	private boolean isPreDiaw;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 126:
				Method.showToast(R.string.img_load_fail,SendPhotoActivity.this);
				break;
			case 114:
				Method.stopProgressDialog(progressDialog);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_photo);
		params = SystemParams.getParams();
		// initIntent must run first because type decides which controls initUI shows.
		initIntent();
		initUI();
		initPhoto();
	}
	
	/**
	 * 	初始化
	 */
	private void initIntent(){
		Intent temp = getIntent();
		if(temp!=null){
			path = getIntent().getStringExtra("path");
			type = temp.getIntExtra("type",4);
			if(Method.checkStr(path)){
				// The suffix keeps the dot, e.g. "/x/y.jpg" gives ".jpg". A missing path, or a
				// file name without a dot, falls back to ".png".
				if(path.lastIndexOf(".")>path.lastIndexOf("/")){
					suffix = path.substring(path.lastIndexOf("."),path.length());
				}
			}
			if(suffix == null){
				suffix = ".png";
			}
		}
	}
	
	/**
	 * 	初始化界面
	 */
	private void initUI(){
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(getString(R.string.picture));
		linear_layout = (LinearLayout)findViewById(R.id.linear_layout);
		Button leftTop = (Button)findViewById(R.id.mx_topleft);
		leftTop.setVisibility(View.VISIBLE);
		leftTop.setOnClickListener(this);
		Button rightTop = (Button)findViewById(R.id.mx_topright);
		imageView = (ImageView)findViewById(R.id.image);
		sendBtn = (Button)findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);
		cancelBtn = (Button)findViewById(R.id.cancel_send_btn);
		cancelBtn.setOnClickListener(this);
		//判断发送类型
		if(type == 6 || type == 7){
			// Types 6 and 7 hide the rotate button and linear_layout. Other types show them and
			// wire rotation, with type 8 labelled upload and type 4 labelled send.
			rightTop.setVisibility(View.GONE);
			linear_layout.setVisibility(View.GONE);
		}else{
			rightTop.setBackgroundResource(R.drawable.rotate_btn_bg);
			rightTop.setVisibility(View.VISIBLE);
			rightTop.setOnClickListener(this);
			linear_layout.setVisibility(View.VISIBLE);
			if(type == 8){
				sendBtn.setText(getString(R.string.upload));
			}else if(type == 4){
				sendBtn.setText(getString(R.string.send));
			}
		}
	}
	
	/**
	 * 	初始化图片缩放
	 */
	private void initPhoto(){
		ViewTreeObserver vto = imageView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {  
		    public boolean onPreDraw() {  
		        if(!isPreDiaw){
		        	isPreDiaw = true;
		        	// Decoding waits until the view is about to draw and uses 600 by 600
		        	// arguments.
		        	bitmap = ImageTools.narrowBitmap(path,SendPhotoActivity.this,600,600);
		        	if(bitmap!=null){
		        		imageView.setImageBitmap(bitmap);
		        	}else{
		        		imageView.setImageResource(R.drawable.url_image_failed);
		        	}
		        }
		        // Returning true lets the current draw go ahead.
		        return true;
		    }
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.send_btn:
			send();
			break;
		case R.id.cancel_send_btn:
			finish();
			break;
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.mx_topright:			
			rotatePhoto();
			break;
		}
	}
	
	/**
	 * 	发送
	 */
	private void send(){
		// Sending needs a decoded bitmap; without one only the failure toast is shown.
		if(bitmap!=null){
			progressDialog = new CustomLoadDialog(this, getString(R.string.now_load));
			flag = false;	//处理期间禁止旋转
			//创建线程
			Thread thread = new Thread(){
				@Override
				public void run() {
					try{
						flag = false;	//处理期间禁止旋转
						setImage();
					}catch(Exception e){
						// On any failure: close the dialog, show the toast and allow rotation
						// again.
						handler.sendEmptyMessage(114);
						handler.sendEmptyMessage(126);
						flag = true;
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}else{
			Method.showToast(R.string.img_load_fail,SendPhotoActivity.this);
		}
	}
	
	/**
	 * 	保存图片和缩略图
	 */
	@SuppressWarnings("resource")
	protected void setImage() throws Exception{
		// Type 8 always recompresses. GIFs and long images keep their original file, and other
		// images are compressed. A null from isLongImg throws into send's failure path. The
		// rotated bitmap reaches the output only on the narrowImage branches.
		if(type == 8){
			//图片处理
			narrowImage();
		}else{
			if(suffix.equals(".gif")){
				filePath = path;
			}else{
				Boolean bool = ImageTools.isLongImg(path);
				if(bool==null){
					throw new Exception();
				}else if(bool){
					filePath = path;				
				}else{
					narrowImage();
				}
			}
		}
		//缩略图处理
		setThumbnail();
		// Closes the dialog, then returns the final file path to the caller.
		handler.sendEmptyMessage(114);
		setResult(RESULT_OK,new Intent().putExtra("fileName", filePath));
		finish();
	}
	
	/**
	 * 	图片压缩操作
	 * @throws Exception 
	 */
	private void narrowImage() throws Exception{
		// Output file sits in the directory from Method.createIdImgDir, named by
		// Method.getFileName plus the original suffix.
		File f = new File(Method.createIdImgDir(this),Method.getFileName(this) + suffix);
		// Compresses the current, possibly rotated, bitmap using the 300 argument and writes the
		// bytes to f.
		byte [] bMapArray = BitmapUtil.narrowImgSize(bitmap,300,this);
		Method.writeToSd(f, bMapArray);
		filePath = f.getAbsolutePath();
	}
	
	/**
	 * 	保存缩略图
	 * @throws Exception 
	 */
	protected void setThumbnail() throws Exception{
		//发送帖子才保存缩略图
		if(type == 4){
			// Type 4 is the only type that gets a thumbnail, built from the bitmap at
			// ConfigParam.thumbnail_size for filePath.
			BitmapLoader.setThumbnailMethod(this, bitmap, filePath, ConfigParam.thumbnail_size);
		}
	}
	
	/**
	 * 	照片旋转
	 */
	private void rotatePhoto(){
		// Rotation runs only when a bitmap exists and no send or rotation is in progress.
		if(bitmap!=null&&flag){
			flag = false;
			try{
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				// Builds a new rotated bitmap; for example, 400 by 600 becomes 600 by 400.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix, true);
				imageView.setImageBitmap(bitmap);
				flag=true;
			}catch (OutOfMemoryError e){
				// On out-of-memory it calls SystemClear on the shared params.
				params.SystemClear();
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap only if one exists and it is not already recycled.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
}
