/*
 * Keeps NuoNuoService running: a timer checks every 2 seconds whether the process named in
 * Process_Name is running, and starts the service if it is not. On destroy the service cancels its
 * timer and starts itself again, unless the bound stopService call has cleared isStart first.
 */
package com.android.nuonuo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.nuonuo.ConnService;
import com.android.nuonuo.comm.Method;

import java.util.Timer;
import java.util.TimerTask;

public class GuardService extends Service {
	private Timer timer;
	private String Process_Name = "com.android.nuonuo.service.NuoNuoService";
	private boolean isStart = true;

	@Override
	public IBinder onBind(Intent intent) {
		// AIDL Stub classes extend Binder, so this cast holds.
		return (IBinder) connService;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		keepService();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	protected void keepService() {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				isRunning();
			}
		}, 0, 2000);
	}

	private void isRunning() {
		boolean isRunning = Method.isProessRunning(this, Process_Name);
		if (!isRunning) {
			Intent i = new Intent(GuardService.this, NuoNuoService.class);
			getBaseContext().startService(i);
		}
	}

	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeTimer();
		if (isStart) {
			Intent i = new Intent(GuardService.this, GuardService.class);
			getBaseContext().startService(i);
		}
	}

	ConnService connService = new ConnService.Stub() {

		@Override
		public void stopService() throws RemoteException {
			// isStart is cleared before stopSelf so that onDestroy does not start the service
			// again.
			isStart = false;
			closeTimer();
			stopSelf();
		}

	};
}
