/*
 * Loads images for ImageViews in three tiers: the in-memory cache inherited from MemoryCache, a
 * file named by the URL's MD5 in the image directory, and finally an HTTP download on a two-thread
 * pool. loadBitmap tags the view with its URL, shows the default image from params on a miss and
 * calls getBitmap, which decodes the file on the calling thread or hands off to downLoad. The
 * worker writes the response to that file, decodes it, caches it and delivers it through
 * isTputBitmap, either to the view via the handler in params or to the callback in params.
 * setBitmap only consults memory and never fetches.
 */
package com.android.nuonuo.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncBitmapLoader extends MemoryCache
{
	private ExecutorService threadPools = null;
	/**
	 * Created lazily on the first getBitmapLoader call; the check isn't synchronized.
	 */
	public static AsyncBitmapLoader bitmapLoader;
	/**
	 * The directory and SD card availability are read once at construction; checkException can
	 * rebuild path later.
	 */
	private String path = Method.createImgDir().toString() + "/";
	private boolean isSDcard = Method.isSdcard();

	public static AsyncBitmapLoader getBitmapLoader() {
		return (bitmapLoader == null ? (bitmapLoader = new AsyncBitmapLoader()) : bitmapLoader);
	}

	public ExecutorService getThreadPool() {
		if (threadPools == null) {
			// Double-checked creation of the shared pool of two threads; after shutDownThreadPool,
			// a later call creates a new pool.
			synchronized (ExecutorService.class) {
				if (threadPools == null) {
					threadPools = Executors.newFixedThreadPool(2);
				}

			}
		}

		return threadPools;
	}

	public void shutDownThreadPool() {
		if (threadPools != null) {
			threadPools.shutdownNow();
			threadPools = null;
		}
	}

	public void closeThreadPool() {
		shutDownThreadPool();
	}

	public void setBitmap(final ImageParams params, final String url,
			final ImageView imageView) {
		if (imageView != null) {
			// The tag marks which URL the view currently wants, so isTputBitmap drops a late
			// result for an older URL.
			imageView.setTag(url);
			if (Method.checkStr(url)) {
				final Bitmap bitmap = mMemoryCache.get(url);
				if (!checkBitmap(bitmap))
					showDefaultImage(imageView, params);
				else
					imageView.setImageBitmap(bitmap);
			}else{
				showDefaultImage(imageView, params);
			}
		}

	}

	/**
	 * Needs non-null params; does nothing if there is no view or no default image id.
	 */
	private void showDefaultImage(ImageView imageView, ImageParams params) {
		if ((imageView == null) || (params.getDefaultImage() == null)) {
			return;
		}
		imageView.setImageResource(params.getDefaultImage().intValue());
	}

	public void loadBitmap(ImageParams params,String url, ImageView imageView) {
		if (imageView != null) {
			imageView.setTag(url);
		}
		if (Method.checkStr(url)) {
			final String imageKey = url;
			final Bitmap bitmap = mMemoryCache.get(imageKey);
			if (!checkBitmap(bitmap)) {
				// The default image goes up first, so the view doesn't keep showing an earlier
				// image while this one loads.
				showDefaultImage(imageView, params);
				getBitmap(params, url, imageView);
			} else if (!params.isBack()) {
				if(imageView != null){
					imageView.setImageBitmap(bitmap);
				}
			} else {
				if (params.getCallBack() != null)
					params.getCallBack().imageLoad(imageView, bitmap);
			}
		} else {
			showDefaultImage(imageView, params);
		}
	}

	private void getBitmap(final ImageParams params,final String url, final ImageView imageView) {
		try {
			// The same URL always maps to the same file, so a completed download serves later
			// misses after the memory cache drops the bitmap.
			String imgPath = path + MD5Util.getMD5String(url);
			final File bitmapFile = new File(imgPath);
			// 本地
			Bitmap bitmap = null;
			if (bitmapFile.exists()) {
				// Decoding runs on the caller's thread; only the download goes to the pool.
				bitmap = narrowBitmap(bitmapFile.getAbsolutePath(), params, imageView);
			}
			if (checkBitmap(bitmap)) {
				mMemoryCache.put(url, bitmap);
				if (!params.isBack()) {
					if(imageView != null){
						imageView.setImageBitmap(bitmap);
					}
				} else {
					if (params.getCallBack() != null)
						params.getCallBack().imageLoad(imageView, bitmap);
				}
			} else {
				downLoad(params, url, imageView, imgPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}
	
	private boolean isTputBitmap(final ImageParams params,
			final String url, final ImageView imageView, final Bitmap bitmap)
			throws OutOfMemoryError, Exception {
		if (checkBitmap(bitmap)) {
			mMemoryCache.put(url, bitmap);

			if (!params.isBack()) {
				if (imageView != null) {
					// Posted through the handler in params because this runs on a pool thread; the
					// view is set only if its tag still matches url.
					params.getHandler().post(new Runnable() {

						public void run() {
							if (!imageViewReused(imageView, url)) {
								if (checkBitmap(bitmap))
									imageView.setImageBitmap(bitmap);
								else
									showDefaultImage(imageView, params);
							}
						}
					});
				}
			} else {
				// The callback is invoked on the pool thread, not through the handler.
				if (params.getCallBack() != null) {
					params.getCallBack().imageLoad(imageView, bitmap);
				}
			}
			return true;
		}
		// False when the decoded bitmap isn't valid; then nothing is cached or shown, and the
		// default image stays.
		return false;
	}
	
	private void downLoad(final ImageParams params,final String url,
			final ImageView imageView, final String imgPath)
			 {
		// Without an SD card no download starts, and the default image stays.
		if (isSDcard)
			getThreadPool().execute(new Runnable() {
				public void run() {
					try {
						// Locking on the interned URL keeps two tasks for the same URL from
						// writing the same file at once, while different URLs still run in
						// parallel.
						synchronized (url.intern()) {
							writeFileStream(params, url, imgPath, imageView);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						// Only exceptions are checked for disk errors; an OutOfMemoryError is just
						// printed.
						checkException(e, params.getHandler());
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}
				}
			});
	}
	public void writeFileStream(ImageParams params,String url, String imgPath, ImageView imageView) throws Exception,OutOfMemoryError {
			URL mURL = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) mURL.openConnection();
			File bitmapFile = new File(imgPath);
			if (!bitmapFile.exists())
				bitmapFile.createNewFile();
			InputStream is = null;
			FileOutputStream fos = null;
			boolean complete = false;
			try {
				is = urlConnection.getInputStream();
				fos = new FileOutputStream(bitmapFile);
				byte[] bytes = new byte[1024 * 4];
				int length = 0;
				// Copies in 4 KB chunks until read returns -1; complete is set only after both
				// streams have closed.
				while ((length = is.read(bytes)) > 0) {
					fos.write(bytes, 0, length);
				}
				fos.flush();
				fos.close();
				is.close();
				complete = true;
			} finally {
				// On any failure the partial file is deleted so a later getBitmap doesn't decode a
				// truncated image; the exception still propagates, so the decoding below doesn't
				// run.
				if (!complete) {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					bitmapFile.delete();
				}
				urlConnection.disconnect();
			}
			Bitmap bitmap=null;
			// isScale chooses a 3x enlargement; otherwise the file is decoded downsampled.
			if(params.isScale()){
				bitmap = getScaleBitmap(imgPath);
			}else{
				bitmap = narrowBitmap(imgPath, params, imageView);
			}
			isTputBitmap(params, url, imageView, bitmap);
	}
	
	private Bitmap narrowBitmap(String imgPath, ImageParams params,
			ImageView imageView) throws OutOfMemoryError, Exception {
		int imgSize = params.getImgSize();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inDither = false;
		opts.inPurgeable = true;
		// The first pass reads only the dimensions, which Method.getInSampleSize turns into a
		// sample size for an imgSize by imgSize target; the second pass decodes with that size.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opts);
		opts.inSampleSize = Method.getInSampleSize(opts, imgSize, imgSize);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgPath, opts);
	}
	
	private Bitmap getScaleBitmap(String imgPath) throws OutOfMemoryError, Exception {
		Bitmap oBitmap  =BitmapFactory.decodeFile(imgPath);
		Bitmap bitmap = null;
		if (checkBitmap(oBitmap)) {
			int b = 3;
			// For example, 100×80 becomes 300×240, scaled without filtering.
			int newWidth = oBitmap.getWidth() * b;
			int newHeight = oBitmap.getHeight() * b;
			bitmap = Bitmap.createScaledBitmap(oBitmap, newWidth, newHeight, false);
		}
		// The enlarged bitmap is handed to Method.writeToSd under the same path that getBitmap
		// later decodes from disk.
		Method.writeToSd(bitmap, imgPath, Bitmap.CompressFormat.PNG);
		return bitmap;
	}
	
	private void checkException(Exception e,Handler handler){
		if((e instanceof IOException) && (e.getMessage() != null)){
			// Matched by exact message text: a full disk posts a toast asking to clear the cache,
			// and a missing directory rebuilds path for later downloads.
			if (e.getMessage().equals("open failed: ENOSPC (No space left on device)")) {
				handler.post(new Runnable() {
					public void run() {
						Method.showToast(R.string.clear_cache_explain, MyApplication.getInstance().getApplicationContext());
					}
				});
			}else if(e.getMessage().equals("open failed: ENOENT (No such file or directory)")){
				path = Method.createImgDir().toString() + "/";
			}
		}
	}
}
