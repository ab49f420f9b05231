/*
 * Downloads a URL to a local path on a new thread per request and reports true or false through
 * DownloadFinish from that thread. getDown hands out a lazily created shared instance. When no SD
 * card was detected at creation, the thread does nothing and the callback is never called.
 */
package com.android.nuonuo.http;

import com.android.nuonuo.comm.Method;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadSoundFile {

	/**
	 * Checked once, when the shared instance is created.
	 */
	private boolean isSDcard = Method.isSdcard();
	public static DownLoadSoundFile downLoadSoundFile;
	
	public static DownLoadSoundFile getDown(){
		if(downLoadSoundFile==null){
			downLoadSoundFile = new DownLoadSoundFile();
		}
		return downLoadSoundFile;
	}
	
	public void downLoad(String path,String url, DownloadFinish downloadFinish){
		DownLoadThread downLoadThread = new DownLoadThread(path,url,downloadFinish);
		downLoadThread.start();
	}
	
	class DownLoadThread extends Thread{
		private String path;
		private String downUrl;
		private DownloadFinish downloadFinish;
		
		public DownLoadThread(String path,String url, DownloadFinish downloadFinish){
			this.path = path;
			this.downUrl = url;
			this.downloadFinish = downloadFinish;
		}

		public void run() {
			InputStream is = null;
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			byte[] buf = new byte[8192];
			if(isSDcard){
				File file = new File(path);
				try {
					URL mURL = new URL(downUrl);
					conn = (HttpURLConnection) mURL.openConnection();
					// 20-second connect and read timeouts.
					int timeout = 20 * 1000;
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.connect();
					is = conn.getInputStream();
					// Any existing file at path is overwritten; on failure the partly written file
					// stays there, so callers should rely on the false flag.
					fos = new FileOutputStream(file);
					int numread;
					while (true) {
						numread = is.read(buf);
						if (numread == -1)
							break;
						fos.write(buf, 0, numread);
					}
					if(is!=null){
						is.close();
					}
					if(fos!=null){
						fos.close();
					}
					if(conn!=null){
						conn.disconnect();
					}
					// True is reported only after the whole body is written and the streams are
					// closed.
					downloadFinish.finish(true);
				} catch (Exception e) {
					e.printStackTrace();
					downloadFinish.finish(false);
				} finally {
					// Repeats the closes for the failure path; errors raised while closing are
					// ignored.
					try {
						if(is!=null){
							is.close();
						}
					} catch (Exception e) {
					}
					try {
						if(fos!=null){
							fos.close();
						}
					} catch (Exception e) {
					}
					if(conn!=null){
						conn.disconnect();
					}
				}
				
			}
		}
	}
	
	public interface DownloadFinish{
		public void finish(boolean b);
	}
}
