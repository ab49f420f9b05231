/*
 * Loads images into views or callbacks by checking the in-memory cache first (mMemoryCache,
 * inherited from MemoryCache), then local files, then HTTP downloads. Background work runs on two
 * lazily created fixed pools: two threads for still images and one for GIFs. View-bound tasks post
 * their results through the caller's Handler and skip views that imageViewReused flags. Media
 * loads report a type code and an optional bitmap through ReturnImage on whichever thread finishes
 * the work. Decoded bitmaps are cached under the same key used for lookup (a local path, an avatar
 * URL or a photo id as a string), so repeat requests are served from memory.
 */
package com.android.nuonuo.http;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.ConfigParam;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.gui.util.ImageTools;
import com.android.nuonuo.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.ByteArrayBuffer;

public class BitmapLoader extends MemoryCache{
	
	/**
	 * Shared instance set by getBitmapLoader; it is public, so other code can also read or replace
	 * it.
	 */
	public static BitmapLoader bitmapThumbnail;
	
	private ExecutorService imgThreadPools = null;
	
	private ExecutorService gifThreadPools=null;
	
	/**
	 * Read once when the loader is built; when it is false, DownLoadThread.run does nothing at
	 * all.
	 */
	private boolean isSDcard = Method.isSdcard();

	/**
	 * Screen size from SystemParams for the first activity; ImageTask uses width and height as
	 * bounds when it decodes a full image.
	 */
	private int width;
	
	private int height;
	
	/**
	 * Codes passed to ReturnImage.result; of these, only COMMON_IMAGE comes with a non-null
	 * bitmap.
	 */
	public final static int GIF_IMAGE = 0;
	public final static int COMMON_IMAGE = 1;
	public final static int LONG_IMAGE = 2;
	public final static int FAIL_IMAGE = 3;

	public BitmapLoader(Activity activity){
		this.width = SystemParams.getParams().getWidth(activity);
		this.height = SystemParams.getParams().getHeight(activity);
	}
	
	/**
	 * Lazy and unsynchronized; later activities passed here are ignored, so width and height
	 * always come from the first caller.
	 */
	public static BitmapLoader getBitmapLoader(Activity activity){
		if(bitmapThumbnail==null){
			bitmapThumbnail = new BitmapLoader(activity);
		}
		return bitmapThumbnail;
	}
	
	/**
	 * 直接從缓存中获取图片
	 * @param imageView
	 * @param path
	 * @param defaultImgId
	 */
	public void getBitmapFromCache(ImageView imageView, String path,int defaultImgId) {
		if(imageView!=null){
			// The tag is set even on a miss, and this method never loads anything, so a miss
			// leaves only the default image.
			imageView.setTag(path);
			Bitmap bitmap = mMemoryCache.get(path);
			if(checkBitmap(bitmap)){
				imageView.setImageBitmap(bitmap);
			}else{
				imageView.setImageResource(defaultImgId);
			}
		}
	}
	
	
	/**
	 * 获取本地图片缩略图
	 * @param ctx
	 * @param photoItem
	 * @param imageView
	 * @param handler
	 */
	public void getPhotoThumbnail(Context ctx,PhotoItem photoItem,ImageView imageView,Handler handler) {
		if(imageView!=null){
			// Photo thumbnails are keyed by the photo id as a string, the same key
			// PhotoThumbnailThread stores under.
			Bitmap bitmap = mMemoryCache.get(String.valueOf(photoItem.getId()));
			if(checkBitmap(bitmap)){
				imageView.setImageBitmap(bitmap);
			}else{
				getImgThreadPool().execute(new PhotoThumbnailThread(ctx,photoItem,imageView,handler));
			}
		}
	}
	/**
	 * 通过图片缓存或者浏览的文件缩略图
	 * @param path
	 * @param imageView
	 * @param handler
	 */
	public void getFileThumbnail(String path,ImageView imageView,Handler handler){
		if(imageView!=null){
			Bitmap bitmap = mMemoryCache.get(path);
			if(checkBitmap(bitmap)){
				imageView.setImageBitmap(bitmap);
			}else{
				// The placeholder shows at once; FileThumbnailThread shows the same drawable if
				// decoding fails.
				imageView.setImageResource(R.drawable.fdd);
				getImgThreadPool().execute(new FileThumbnailThread(path,imageView,handler));
			}
		}
	}
	
	public void setImage(Media m,ReturnImage returnImage){
		String path = m.getFileUrl();
		String imgUrl = m.getUrl();
		// Only URLs ending in lowercase ".gif" take this branch; the GIF is never decoded here,
		// and a non-empty file at path counts as already loaded.
		if(imgUrl!=null && imgUrl.endsWith(".gif")){//gif图片
			File file = new File(path);
			if(file.exists() && file.length()>0){
				returnImage.result(GIF_IMAGE, null);
			}else{
				getGifThreadPool().execute(new GifTask(imgUrl,path,returnImage));
			}
		}else{//其他的bitmap图片
			// Still images are cached by local path rather than by URL; ImageTask.showBitmap
			// stores under that same path.
			Bitmap bitmap = mMemoryCache.get(path);
			if(checkBitmap(bitmap)){
				returnImage.result(COMMON_IMAGE,bitmap);
			}else{
				getImgThreadPool().execute(new ImageTask(imgUrl,path,returnImage));
			}
		}
	}
	
	/**
	 * 下載图片文件流
	 * @param url
	 * @param filePath
	 * @throws Exception
	 */
	public void writeFileStream(String url,String filePath) throws Exception {
		InputStream is = null;
		HttpURLConnection conn = null;
		FileOutputStream fos = null;
		// Only a null path can fail before the try; errors inside it are printed and swallowed,
		// and the partial file is deleted, so callers must check the file to detect failure, as
		// GifTask does.
		File file = new File(filePath);
		try {
			if(!file.exists()){
				file.createNewFile();
			}
			URL mURL = new URL(url);
			conn = (HttpURLConnection) mURL.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			// Copies the body in 8 KB chunks until read returns -1; the FileOutputStream truncates
			// whatever createNewFile or an earlier download left.
			byte[] readBuffer = new byte[8192];
			int numread;
			
			while (true) {
				numread = is.read(readBuffer);
				if (numread == -1)
					break;
				fos.write(readBuffer, 0, numread);
			}
			fos.flush();
			fos.close();
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			try { if(fos!=null) fos.close(); } catch (Exception ex) {}
			try { if(is!=null) is.close(); } catch (Exception ex) {}
			if(conn!=null) conn.disconnect();
			if(file!=null){
				file.delete();
			}
		}
	}
	
	
	/**
	 * 壓縮圖片保存本地
	 * @param context
	 * @param bitmap
	 * @param filePath
	 * @param size
	 * @throws Exception
	 */
	public static void setThumbnailMethod(Context context,Bitmap bitmap,String filePath,int size) throws Exception{
		
		// Does nothing unless Method.checkBitmap accepts the bitmap; the result is a square PNG at
		// quality 100, saved as "thumbnail_" plus the MD5 of filePath, the same naming
		// DownLoadThread uses. The input bitmap is not recycled here.
		if(Method.checkBitmap(bitmap)){
			String fileName = "thumbnail_"+MD5Util.getMD5String(filePath);//用於保存的文件名
			size = Method.dipChangePx(size,context);//文件實際的大小
			Bitmap newbitmap = ImageTools.zoomBitmap(bitmap,size,size,false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			newbitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			// The bytes are already captured in baos, so the scaled copy can be recycled before
			// they are written.
			if(newbitmap!=null && !newbitmap.isRecycled()){
				newbitmap.recycle();
			}
			byte[] imgByte = baos.toByteArray();
			File file = new File(Method.createIdImgDir(context),fileName);
			Method.writeToSd(file, imgByte);
			baos.close();
		}
	}
	
	/**
	 * 下載头像
	 * @param userAvatar
	 * @param isChatFlag
	 * @param params
	 * @param imageView
	 * @param handler
	 * @param context
	 */
	public void downThImage(String userAvatar,boolean isChatFlag,ImageParams params,ImageView imageView,Handler handler,Context context){
		// Lookup order is memory cache, then a file on disk, then (only when isChatFlag is false)
		// a background download. For chat the avatar string itself is the file path; otherwise
		// Method.getOThImageFile maps it. A null avatar clears the tag and shows the default.
		if(imageView!=null){
			if(userAvatar==null){
				imageView.setTag(null);
				imageView.setImageResource(params.getDefaultImage());
			}else{
				imageView.setTag(userAvatar);
				Bitmap bitmap = mMemoryCache.get(userAvatar);
				if(checkBitmap(bitmap)){
					imageView.setImageBitmap(bitmap);
				}else{
					String tbFileName;
					if(isChatFlag){
						tbFileName = userAvatar;
					}else{
						tbFileName = Method.getOThImageFile(context,userAvatar);
					}
					
					try {
						bitmap = BitmapFactory.decodeFile(tbFileName);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						SystemParams.getParams().SystemClear();
					}
					
					if(checkBitmap(bitmap)){
						imageView.setImageBitmap(bitmap);
						// A disk hit is cached under the avatar string, so the next call for it
						// returns from memory.
						mMemoryCache.put(userAvatar, bitmap);
					}else if(!isChatFlag){
						imageView.setImageResource(params.getDefaultImage());
						// The default stays visible until DownLoadThread posts a bitmap for a view
						// that still wants this avatar.
						getImgThreadPool().execute(new DownLoadThread(params,userAvatar,context,imageView,handler));
					}else{
						imageView.setImageResource(params.getDefaultImage());
					}
				}
			}
		}
	}
	
	/**
	 * Downloads an avatar, scales it to params.getImgSize() with narrowImage, writes it to
	 * "thumbnail_" plus the MD5 of the URL, decodes it, posts it to the view and caches it under
	 * the URL that downThImage looks up.
	 */
	class DownLoadThread extends Thread{
		private File dir;
		private String imageUrl;
		private String fileName;
		private ImageParams params;
		private Context context;
		private Handler handler;
		private ImageView imageView;
		private Bitmap bitmap;
		
		public DownLoadThread(ImageParams params,
				String imageUrl,Context context, ImageView imageView,Handler handler){
			this.params = params;
			this.imageUrl = imageUrl;
			this.dir = Method.createIdImgDir(context);
			fileName = MD5Util.getMD5String(imageUrl);//用於保存的文件名
			this.context = context;
			this.handler =handler;
			this.imageView = imageView;
		}

		public void run() {
			if(isSDcard){
				if(dir!=null){
					File file = new File(dir, "thumbnail_"+fileName);
					HttpURLConnection conn = null;
					InputStream inputStream = null;
					FileOutputStream fileOutputStream = null;
					boolean complete = false;
					try {
						URL url = new URL(imageUrl);
						conn = (HttpURLConnection)url.openConnection();
						// 20-second connect and read timeouts.
						int timeout = 20*1000;
						conn.setConnectTimeout(timeout);
						conn.setReadTimeout(timeout);
						conn.connect();
						inputStream = conn.getInputStream();
						// The whole body is buffered in memory because narrowImage needs every
						// byte before anything is written; available() only sets the starting
						// capacity, and append grows the buffer.
						ByteArrayBuffer baf = new ByteArrayBuffer(inputStream.available());
						fileOutputStream = new FileOutputStream(file);
						byte[] readBuffer = new byte[8192];
						int numread;
						while (true) {
							numread = inputStream.read(readBuffer);
							if (numread == -1)
								break;
							baf.append(readBuffer, 0, numread);
						}
						byte[] datas = narrowImage(params.getImgSize(),baf.toByteArray(),context);
						fileOutputStream.write(datas);
						fileOutputStream.flush();
						// Marks the file as fully written; if any earlier step throws, the finally
						// block deletes the file.
						complete = true;
						bitmap = BitmapFactory.decodeByteArray(datas, 0, datas.length);
						inputStream.close();
						fileOutputStream.close();
						baf.clear();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}finally{
						try { if(inputStream!=null) inputStream.close(); } catch (Exception ex) {}
						try { if(fileOutputStream!=null) fileOutputStream.close(); } catch (Exception ex) {}
						if(conn!=null) conn.disconnect();
						if(!complete) file.delete();
						// Runs even after a failure; post ignores a null or rejected bitmap, so
						// the default image stays.
						post(handler,bitmap,imageView,imageUrl);
						if(checkBitmap(bitmap)){
							mMemoryCache.put(imageUrl, bitmap);
						}
					}
				}
			}
		}
		/**
		 * 缩略图下载刷新主線程
		 * @param handler
		 * @param bitmap
		 * @param imageView
		 * @param filePath
		 */
		private void post(Handler handler,final Bitmap bitmap,final ImageView imageView,final String filePath){
			// Runs on the handler's thread and sets the bitmap only if imageViewReused does not
			// flag the view for filePath.
			handler.post(new Runnable() {
				public void run() {
					if(!imageViewReused(imageView,filePath)){
						if(checkBitmap(bitmap)){
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			});
		}
		
		/**
		 * 缩略图下载压缩
		 * @param size
		 * @param bitmapByte
		 * @param context
		 * @return
		 */
		private byte[] narrowImage(int size,byte[] bitmapByte,Context context){
			// Returns the input bytes unchanged when decoding, scaling or compression fails or
			// throws; otherwise returns the PNG of the scaled bitmap, which is recycled once
			// compressed.
			try {
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
				if(checkBitmap(bitmap)){
					bitmap = ImageTools.zoomBitmap(bitmap,size,size,true);
					if(checkBitmap(bitmap)){
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						bitmapByte = baos.toByteArray();
					}
					if(checkBitmap(bitmap)){
						bitmap.recycle();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return bitmapByte;
		}
	}
	
	/**
	 * Decodes a gallery thumbnail on a pool thread, then on the handler's thread either caches and
	 * shows it or shows the C282828 colour.
	 */
	class PhotoThumbnailThread extends Thread{

		private Context context;
		private PhotoItem photoItem;
		private ImageView imageView;
		private Handler handler;
		private Bitmap bitmap;
		
		public PhotoThumbnailThread(Context context,PhotoItem photoItem,ImageView imageView,Handler handler){
			this.context = context;
			this.photoItem = photoItem;
			this.imageView = imageView;
			this.handler = handler;
		}
		
		public void run() {
			bitmap = ImageTools.narrowBitmap(context,photoItem);
			handler.post(new Runnable() {
				public void run() {
					if(!imageViewReused(imageView,String.valueOf(photoItem.getId()))){
						if(checkBitmap(bitmap)){
							// Caching happens only inside the reuse check, so a result for a view
							// that has moved on is neither shown nor cached.
							mMemoryCache.put(String.valueOf(photoItem.getId()), bitmap);
							imageView.setImageBitmap(bitmap);
						}else{
							imageView.setImageResource(R.color.C282828);
						}
					}
				}
			});
		}
	}
	

	class GifTask extends Thread {
		private String path;
		private String imgUrl;
		private ReturnImage returnImage;
		public GifTask(String imgUrl,String path,ReturnImage returnImage){
			this.path = path;
			this.imgUrl = imgUrl;
			this.returnImage = returnImage;
		}
		public void run() {
			// A non-http url or a failed download is reported as FAIL_IMAGE.
			if (Method.isHttp(imgUrl)) {
				try {
					writeFileStream(imgUrl, path);
					File file = new File(path);
					// Success is judged by a non-empty file, since writeFileStream swallows its
					// own errors.
					if(file.exists() && file.length()>0){
						returnImage.result(GIF_IMAGE,null);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			returnImage.result(FAIL_IMAGE,null);
		}
	}

	class ImageTask extends Thread {
		private String path;
		private String imgUrl;
		private ReturnImage returnImage;
		private Bitmap bitmap = null;
		public ImageTask(String imgUrl,String path,ReturnImage returnImage){
			this.path = path;
			this.imgUrl = imgUrl;
			this.returnImage = returnImage;
		}
		/**
		 * Tries the local file first; getBitmap and downLoad call each other at most once, so a
		 * task ends with exactly one result unless downLoad catches an exception.
		 */
		public void run() {
			getBitmap(true);
		}

		/**
		 * 获取bitmap資源
		 * @param isDown
		 */
		private void getBitmap(boolean isDown) {
			// A three-way result: null starts a download or fails, true reports LONG_IMAGE without
			// decoding, and false decodes the image.
			Boolean isLong = ImageTools.isLongImg(path);
			if(isLong==null){
				// The retry after a download passes false, so each task downloads at most once and
				// then reports FAIL_IMAGE.
				if(isDown){
					downLoad();
				}else{
					returnImage.result(FAIL_IMAGE,null);
				}
			}else if(isLong){
				returnImage.result(LONG_IMAGE,null);
			}else{
				// Decodes within the screen size taken from the first activity.
				bitmap = ImageTools.narrowBitmap(path,width,height);
				if(checkBitmap(bitmap)){
					showBitmap();
				}else{
					if(isDown){
						downLoad();
					}else{
						returnImage.result(FAIL_IMAGE,null);
					}
				}
			}
		}

		/**
		 * 显示图片
		 */
		private void showBitmap(){
			// Cached under the local path before reporting, matching the key setImage checks.
			mMemoryCache.put(path,bitmap);
			returnImage.result(COMMON_IMAGE,bitmap);
		}
		
		/**
		 * 下载
		 */
		public void downLoad() {
			if (Method.isHttp(imgUrl)) {
				try {
					writeFileStream(imgUrl, path);
					// Re-reading the file is the only failure check, because writeFileStream
					// deletes a failed download instead of throwing.
					getBitmap(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				returnImage.result(FAIL_IMAGE,null);
			}
		}
	}
	
	/**
	 * Decodes a file thumbnail bounded by ConfigParam.file_thumbnail_size on both sides, and shows
	 * the fdd drawable when decoding fails.
	 */
	class FileThumbnailThread extends Thread{

		private String path;
		private ImageView imageView;
		private Handler handler;
		private Bitmap bitmap=null;
		
		public FileThumbnailThread(String path,ImageView imageView,Handler handler){
			this.path =path;
			this.imageView = imageView;
			this.handler = handler;
		}
		
		public void run() {
			bitmap = ImageTools.narrowBitmap(path, ConfigParam.file_thumbnail_size, ConfigParam.file_thumbnail_size);
			handler.post(new Runnable() {
				public void run() {
					if(!imageViewReused(imageView,path)){
						if(checkBitmap(bitmap)){
							imageView.setImageBitmap(bitmap);
							mMemoryCache.put(path, bitmap);
						}else{
							imageView.setImageResource(R.drawable.fdd);
						}
					}
				}
			});
		}
	}

	/**
	 * Double-checked lazy creation; both pool getters lock on ExecutorService.class. With two
	 * threads, at most two image tasks run at once and the rest queue.
	 */
	public ExecutorService getImgThreadPool() {
		if(imgThreadPools==null){
			synchronized (ExecutorService.class) {
				if(imgThreadPools==null){
					imgThreadPools = Executors.newFixedThreadPool(2);
				}
			}
		}
		return imgThreadPools;
	}
	
	public ExecutorService getGifThreadPool() {
		if(gifThreadPools==null){
			synchronized (ExecutorService.class) {
				if(gifThreadPools==null){
					// A single thread, so GIF downloads run one at a time in submission order.
					gifThreadPools = Executors.newFixedThreadPool(1);
				}
			}
		}
		return gifThreadPools;
	}
	
	/**
	 * shutdownNow interrupts running tasks and drops queued ones; nulling the field makes the next
	 * getImgThreadPool build a fresh pool.
	 */
	public void shutDownThreadPool() {
		if (imgThreadPools != null) {
			imgThreadPools.shutdownNow();
			imgThreadPools=null;
		}
	}
	
	/**
	 * shutdown lets GIF downloads already submitted finish but accepts no new ones; the next
	 * getGifThreadPool builds a new pool.
	 */
	public void shutDownGifThreadPool() {
		if (gifThreadPools != null) {
			gifThreadPools.shutdown();
			gifThreadPools=null;
		}
	}
	
	/**
	 * May be called on a pool thread (ImageTask, GifTask) or on the caller's thread (cache hits in
	 * setImage), so implementations handle thread switching themselves.
	 */
	public interface ReturnImage{
		public void result(int imageType,Bitmap bitmap);
	}
}
