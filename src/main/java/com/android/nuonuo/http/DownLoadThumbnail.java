/*
 * Puts round-cornered thumbnails into ImageViews through a shared instance returned by getLoad.
 * downThImage first tries an in-memory map of soft-referenced bitmaps and then a local file. Only
 * for non-chat images does it fall back to a download on a single-thread pool. The download writes
 * the shrunk PNG to disk and posts the bitmap to the caller's Handler, where it is set only if the
 * ImageView is still mapped to the same URL in imageViews. clear recycles every cached bitmap and
 * empties the cache.
 */
package com.android.nuonuo.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.ConfigParam;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.util.ImageTools;
import com.android.nuonuo.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.ByteArrayBuffer;

/**
 * desc 图片下载
 */
public class DownLoadThumbnail {

	/**
	 * One 8 KB read buffer shared by all downloads. The pool has a single thread, so only one
	 * download uses it at a time.
	 */
	private byte[] buf = new byte[1024 * 8];

	private ExecutorService threadPools = null; 
	public static DownLoadThumbnail downLoadFile;
	// 图片连接
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	// 本地sd卡是否可用
	private boolean isSDcard;
	
	/**
	 * Memory cache keyed by URL. Soft references let the system reclaim bitmaps under memory
	 * pressure, so a cache hit can still give null.
	 */
	public Map<String, SoftReference<Bitmap>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public DownLoadThumbnail() {
		// SD card availability is read once, here. If it was unavailable at creation, downloads do
		// nothing.
		isSDcard = Method.isSdcard();
	}

	public static DownLoadThumbnail getLoad() {
		if (downLoadFile == null) {
			downLoadFile = new DownLoadThumbnail();
		}
		return downLoadFile;
	}

	/**
	 * desc 下载缩略图
	 * 
	 * @param context
	 * @param imageUrl
	 * @param isChatFlag
	 * @param imageView
	 * @param handler
	 */
	public void downThImage(Context context, String imageUrl,
			boolean isChatFlag, ImageView imageView, Handler handler) {
		// With a null view nothing is loaded or downloaded.
		if (imageView != null) {
			// The URL is recorded for this view before anything else, so a later download can tell
			// whether the view has since been given another URL.
			imageViews.put(imageView, imageUrl);
			SoftReference<Bitmap> ref = imageCache.get(imageUrl);
			Bitmap bitmap = null;
			if(ref != null)
				bitmap = ref.get();
			if (bitmap != null ) {
				imageView.setImageBitmap(bitmap);
				return;
			}
			String tbFileName = null;
			// For chat images the URL is itself the local file path. Other images map to a
			// thumbnail file through Method.getOThImageFile.
			if (isChatFlag) {
				tbFileName = imageUrl;
			} else {
				tbFileName = Method.getOThImageFile(context, imageUrl);
			}
			try{
				bitmap = BitmapFactory.decodeFile(tbFileName);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
				SystemParams.getParams().SystemClear();
			}
			
			
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
			} else {
				// Only non-chat images are downloaded. A chat image with no readable file shows
				// the failed placeholder.
				if (!isChatFlag) {
					imageView.setImageResource(R.drawable.url_image_loading_round);
					down(context, imageUrl, imageView, handler);
				}else{
					imageView.setImageResource(R.drawable.url_image_failed_round);
				}
			}
		}
	}

	/**
	 * desc 下载
	 * 
	 * @param context
	 * @param imageUrl
	 * @param imageView
	 * @param handler
	 */
	private void down(Context context, String imageUrl, ImageView imageView,
			Handler handler) {
		// The file name comes from MD5Util applied to the URL, so a URL maps to the same file each
		// time. isNarrow is always true here, so the thread shrinks and rounds every download.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("downLoadUrl", imageUrl);
		map.put("fileName", MD5Util.getMD5String(imageUrl));
		map.put("dir", Method.createIdImgDir(context));
		map.put("isNarrow", true);
		ExecutorService pool = getThreadPool();
		// DownLoadThread is used only as a Runnable here; it runs on the single pool thread, one
		// task after another.
		pool.execute(new DownLoadThread(map, context, imageView, handler));
	}

	/**
	 * desc 下载图片并缩小
	 */
	class DownLoadThread extends Thread {

		private File dir;
		private String fileName;
		private String imageUrl;
		private Context context;
		private boolean isRound;
		private ImageView imageView;
		private Handler handler;
		public DownLoadThumbnail downLoadFile;
		private Bitmap bitmap;

		public DownLoadThread(Map<String, Object> map, Context context,
				ImageView imageView, Handler handler) {
			imageUrl = (String) map.get("downLoadUrl");
			dir = (File) map.get("dir");
			fileName = (String) map.get("fileName");
			// A missing "isNarrow" entry would throw NullPointerException when unboxed.
			isRound = (Boolean) map.get("isNarrow");
			this.context = context;
			this.handler = handler;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// When there is no SD card or the directory is null, nothing is posted to the handler,
			// so the loading placeholder stays.
			if (isSDcard) {
				if (dir != null) {
					File tmpFile = new File(dir, fileName);
					InputStream inputStream = null;
					FileOutputStream fos = null;
					ByteArrayBuffer baf = null;
					byte[] fileByte = null;
					HttpURLConnection conn = null;
					boolean complete = false;
					try {
						// 通过URL地址 获取 InputStream
						URL url = new URL(imageUrl);
						conn = (HttpURLConnection) url
								.openConnection();
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(10000);
						conn.connect();
						inputStream = conn.getInputStream();
						// available() only sizes the first buffer; ByteArrayBuffer grows as bytes
						// are appended.
						baf = new ByteArrayBuffer(inputStream.available());
						fos = new FileOutputStream(tmpFile);
						// 循环从InputStream 读取缓存
						while (true) {
							int numread = inputStream.read(buf);
							if (numread == -1) {
								break;
							}
							// 拼接文件二进制流
							baf.append(buf, 0, numread);
						}
						if (isRound) {
							// 压缩图片
							fileByte = narrowImage(baf.toByteArray(), context);
						} else {
							fileByte = baf.toByteArray();
						}
						// The file holds the processed bytes, so the copy on disk is the small
						// rounded PNG, not the original.
						fos.write(fileByte);
						fos.flush();
						// complete is set before decoding, so the file is kept even if decoding
						// then fails.
						complete = true;
						bitmap = BitmapFactory.decodeByteArray(fileByte, 0,
								fileByte.length);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} finally {
						try {
							if (inputStream != null) {
								inputStream.close();
							}
							if (fos != null) {
								fos.close();
							}
							if (baf != null) {
								baf.clear();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (conn != null) {
							conn.disconnect();
						}
						if (!complete) {
							// A failed or partial download removes its file, so a later call does
							// not decode a broken file.
							tmpFile.delete();
						}
						// The handler is posted to even on failure; with a null bitmap the view
						// keeps its placeholder.
						post(handler, bitmap, imageView, imageUrl);
						if(bitmap != null && !bitmap.isRecycled()){
							imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
						}
					}

				}
			}
		}

		/**
		 * desc 检查重用
		 * 
		 * @param imageView
		 * @param thImageUrl
		 * @return
		 */
		private boolean imageViewReused(ImageView imageView,
				String thImageUrl) {
			// A view counts as reused when the URL last requested for it differs from the URL this
			// download fetched, for example a list row recycled for another item.
			String tag = imageViews.get(imageView);
			if (tag == null || !tag.equals(thImageUrl)) {
				return true;
			}
			return false;
		}

		/**
		 * desc 发消息通知
		 * 
		 * @param handler
		 */
		private void post(Handler handler, final Bitmap bitmap,
				final ImageView imageView,final String thImageUrl) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The check is made on the handler's thread, just before the bitmap is set.
					if (!imageViewReused(imageView, thImageUrl)) {
						if(bitmap != null){
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			});
		}

		/**
		 * desc 压缩图片
		 * 
		 * @param imageBytes
		 * @param context
		 * @return
		 */
		private byte[] narrowImage(byte[] imageBytes, Context context) {
			try {
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
						imageBytes.length);
				if (bitmap != null) {
					// Scales to thumbnail_size dp on both sides, then rounds the corners with a 10
					// dp radius; both sizes are converted to pixels for this context.
					int size = Method.dipChangePx(ConfigParam.thumbnail_size,
							context);
					bitmap = ImageTools.zoomBitmap(bitmap, size, size, true);
					bitmap = ImageTools.getRoundedCornerBitmap(bitmap,
							Method.dipChangePx(10f, context));
					if (bitmap != null && !bitmap.isRecycled()) {
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value 100 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
						imageBytes = bos.toByteArray();
					}
					// The processed bitmap is recycled once its bytes are taken; run decodes the
					// returned bytes again.
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			} catch (Exception e) {
				// On any exception the input bytes are returned unchanged.
				e.printStackTrace();
			}
			return imageBytes;
		}
	}

	public void clear(){
		// Iterating a synchronizedMap's key set requires holding the map's lock, which this block
		// does.
		synchronized (imageCache) {
		Set<String> keyset = imageCache.keySet();
		Iterator<String> iterator = keyset.iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			SoftReference<Bitmap> ref = imageCache.get(key);
			if(ref != null){
				Bitmap bitmap = ref.get();
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
		}
		imageCache.clear();
		}
	}
	
	/**
	 * desc 线程池建立
	 * 
	 * @return
	 */
	public ExecutorService getThreadPool(){
		// Double-checked creation of a single-thread pool, locked on ExecutorService.class.
		if(threadPools == null){
			synchronized (ExecutorService.class) {
				if(threadPools == null){
					//为线程池制定容量
					threadPools = Executors.newFixedThreadPool(1);
				}
			}
		}
		return threadPools;
	}
}
