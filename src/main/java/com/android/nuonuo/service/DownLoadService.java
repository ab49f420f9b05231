/*
 * Downloads an APK from the URL in the start Intent on a worker thread, shows progress in an
 * ongoing notification, and opens the package installer when the file's signatures match this
 * app's. flag allows one download at a time. The worker reports to handler with what codes 0
 * (done), 1 (progress), 2 (failure) and 3 (toast text). Completion resets flag, stops the service
 * and calls installApk, which deletes the file instead if hasSameSignature rejects it. Every
 * notification uses id 2, so each update replaces the previous one.
 */
package com.android.nuonuo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DownLoadService extends Service{
	/**
	 * saveFileName is written by the worker thread and read by installApk on the main thread after
	 * message 0.
	 */
	private String apkUrl,saveFileName;
	private NotificationManager mNotificationManager;
	private int progress;
	/**
	 * Percentage last pushed to the notification; a new update goes out only once the rate has
	 * grown by at least 5 over it.
	 */
	private int lastRate = 0;
	/**
	 * True while no download is running: onCreate sets it, onStartCommand clears it before
	 * starting, and message 0 sets it again.
	 */
	private boolean flag;
	private Context mContext = DownLoadService.this;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		flag = true;
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			apkUrl = intent.getStringExtra("apkUrl");
			if(apkUrl != null) {
				if(flag) {
					flag = false;
					startDownload(setUpNotification());
				}else {
					setToast(getResources().getString(R.string.task_exist));
				}
			}else {
				// A missing URL, like a missing Intent, is reported as message 2, which shows the
				// failure toast and stops the service.
				handler.sendEmptyMessage(2);
			}
		}else {
			handler.sendEmptyMessage(2);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	private Notification setUpNotification() {
		int icon = R.drawable.nuonuo_logo_img;
		CharSequence tickerText = getResources().getString(R.string.start_download);
		long when = System.currentTimeMillis();
		Notification mNotification = new Notification(icon, tickerText, when);
		// The ongoing flag keeps the notification up while downloading; message 0 replaces it with
		// FLAG_AUTO_CANCEL.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification_layout);
		mNotification.contentView = contentView;
		contentView.setTextViewText(R.id.tv_progress, "下载0%");
		Intent intent = new Intent(mContext, getClass());
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = pendingIntent;
		mNotificationManager.notify(2, mNotification);
		return mNotification;
	}
	/**
	 * 开启下载线程
	 * 
	 * @param mNotification
	 */
	private void startDownload(Notification mNotification) {
		new mdownApkRunnable(mNotification).start();
	}
	/**
	 * 下载apk的线程
	 * 
	 */
	private class mdownApkRunnable extends Thread {
		private Notification notification;
		public mdownApkRunnable(Notification notification) {
			this.notification = notification;
		}

		@Override
		public void run() {
			if (Method.isSdcard()) {
				sendHandler( getResources().getString(R.string.start_download));
				InputStream inStream = null;
				FileOutputStream os = null;
				try {
					URL url = new URL(apkUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int totalSize = conn.getContentLength();
					inStream = conn.getInputStream();
					// Every download writes to the same NUONUO.apk under the app save path,
					// overwriting any earlier file.
					saveFileName = Method.getSaveAppPath(mContext) + "/" + "NUONUO.apk";
					File saveApkFile = new File(saveFileName);
					os = new FileOutputStream(saveApkFile);
					byte[] buf = new byte[5120];
					int readsize = 0;
					int count = 0;
					while ((readsize = inStream.read(buf)) != -1) {
						count += readsize;
						// Example: with totalSize 1,000,000 and count 250,000 the rate is 25; if
						// lastRate is 20, then 25 >= 25 sends an update, and lastRate becomes 25.
						int rate = (int) (count / (float) totalSize * 100);
						progress = rate;
						if (rate >= lastRate + 5) {
							sendHandler(1, notification, progress);
							lastRate = progress;
						}
						os.write(buf, 0, readsize);
					}
					 // The loop only ends normally when read returns -1, so this sends completion;
					 // an exception skips it and sends message 2 instead.
					 if (readsize == -1) {
						sendHandler(0, notification,0);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
					e.printStackTrace();

				} finally {
					try {
						if (inStream != null) {
							inStream.close();
						}
						if (os != null) {
							os.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} else {
				// Without external storage a toast is queued as message 3, followed by failure
				// message 2.
				sendHandler(getResources().getString(R.string.sdcard_error));
				handler.sendEmptyMessage(2);
			}

		}
	}
	/**
	 * Created along with the service on the main thread, so every notification and toast change
	 * made here runs on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 下载完成
				Notification mNotification0 = (Notification) msg.obj;
				mNotification0.flags = Notification.FLAG_AUTO_CANCEL;
				Intent intent0 = new Intent(mContext, getClass());
				PendingIntent pendingIntent = PendingIntent.getActivity(
						mContext, 0, intent0,
						PendingIntent.FLAG_UPDATE_CURRENT);
				mNotification0.setLatestEventInfo(mContext, getResources()
						.getString(R.string.download_finish),
						getResources().getString(R.string.file_download_finish),
						pendingIntent);
				mNotificationManager.notify(2, mNotification0);
				// installApk still runs in this same call after stopSelf.
				stopSelf();
				flag = true;
				installApk();
				break;
			case 1:
				// 下载中
				int rate = msg.arg1;
				Notification mNotification = (Notification) msg.obj;
				RemoteViews contentView = mNotification.contentView;
				// The bar's maximum is 100, so the percentage in arg1 maps straight onto it.
				contentView.setProgressBar(R.id.progressbar, 100,
						rate, false);
				contentView.setTextViewText(R.id.tv_progress, "下载" + rate
						+ "%");
				mNotificationManager.notify(2, mNotification);
				break;
			case 2:
				// 下载失败
				setToast(getResources().getString(R.string.download_fail));
				mNotificationManager.cancel(2);
				stopSelf();
				break;
			case 3:
				String str = (String) msg.obj;
				setToast(str);
				break;
			default:
				break;

			}
		}

	};

	/**
	 * Queues the text as message 3, which handleMessage shows as a toast.
	 */
	private void sendHandler(String str){
		Message msg = handler.obtainMessage();
		msg.obj = str;
		msg.what = 3;
		handler.sendMessage(msg);
	}
	
	private void setToast(String str){
		Method.showToast(str, DownLoadService.this);
	}
	
	/**
	 * For codes 0 and 1 the notification goes in obj and the percentage in arg1.
	 */
	private void sendHandler(int what,Notification notification,int arg1){
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.obj = notification;
		msg.arg1 = arg1;
		handler.sendMessage(msg);
	}
	
	private void installApk() {  
        File apkfile = new File(saveFileName);  
        if (!apkfile.exists()) {  
            return;  
        }  
        // An APK whose signatures differ from the running app's is deleted and reported as a
        // failed download instead of being installed.
        if (!hasSameSignature(apkfile)) {
            apkfile.delete();
            setToast(getResources().getString(R.string.download_fail));
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);  
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),  
         "application/vnd.android.package-archive");  
        mContext.startActivity(i);  
    }

	private boolean hasSameSignature(File apkFile) {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(
				apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An archive that cannot be parsed, or has no signatures, counts as a mismatch.
		if (archiveInfo == null || archiveInfo.signatures == null
				|| archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the arrays in order, so the count and each Signature must
			// match.
			return Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	

}
