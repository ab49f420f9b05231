/*
 * Exercises the update download end to end. offerUpdate puts a random package with version 1.1
 * into the test server's update info, and signedAs sets the signatures that the app and the saved
 * archive report. acceptUpdate then opens the about page, waits for the update dialog, accepts it,
 * and runs the DownLoadService the dialog started. The update info and signatures must be set
 * before acceptUpdate, which triggers both the check and the download. The tests then watch
 * toasts, the started installer activity and the notification to see whether the package was
 * handed on, or deleted and reported as failed.
 */
package com.android.nuonuo.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.HttpLink;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.main.set.SettingAboutActivity;
import com.android.nuonuo.gui.widget.CustomUpdateDialog;
import com.android.nuonuo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/**
 * 下载更新：关于页检查到新版本，点更新后服务下载升级信息里的安装包，签名与本应用一致才交给安装程序。
 * 设备的包解析（安装包里是什么签名）由 Robolectric 的包管理器按文件路径回答。
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadServiceTest {
	/**
	 * The signature the app reports for itself. Archives reporting it are handed to the installer,
	 * and any other signature leads to deletion.
	 */
	private static final Signature MINE = new Signature(new byte[] { 1, 2, 3, 4 });
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * tearDown resets this store's update fields after each test.
	 */
	private final Store st = TestSupport.server();

	@After
	public void tearDown() {
		synchronized (st) {
			// Restores the values so a later test does not find this test's update.
			st.updateMax = "0";
			st.updateUrl = "";
		}
	}

	@Before
	public void setUp() {
		// 设备插着存储卡
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** 服务器上放一个新版本的安装包；返回它的内容 */
	private byte[] offerUpdate() {
		// 300 KB filled from a fixed seed, so every run offers the same package bytes.
		byte[] apk = new byte[300 * 1024];
		new Random(24).nextBytes(apk);
		synchronized (st) {
			st.updateMax = "1.1";
			// The url is the server host plus the path saveFile returns, so the download goes
			// through the test server.
			st.updateUrl = HttpLink.HOST + st.saveFile("NUONUO.apk", apk);
		}
		return apk;
	}

	/** 在关于页检查更新并同意，返回启动的下载服务 */
	private ServiceController<DownLoadService> acceptUpdate() throws Exception {
		SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
		// Remembers the current dialog so the wait below only succeeds on a new
		// CustomUpdateDialog, not one left from earlier.
		final Dialog before = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.about_update).performClick();
		TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog() instanceof CustomUpdateDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).performClick();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());
		// The accepted dialog only records the start request. The service is built with that
		// intent, created, and given one start command with start id 1.
		ServiceController<DownLoadService> service = Robolectric.buildService(DownLoadService.class, started).create();
		service.get().onStartCommand(started, 0, 1);
		return service;
	}

	/** 登录；本应用和下载到的包（设备解析出来）的签名 */
	private File signedAs(String phone, Signature archive) throws Exception {
		TestSupport.loginAs(app, phone, "升级人");
		PackageManager pm = app.getPackageManager();
		// Sets the signature the installed app reports for itself.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { MINE };
		File apk = new File(Method.getSaveAppPath(app), "NUONUO.apk");
		PackageInfo info = new PackageInfo();
		info.packageName = app.getPackageName();
		info.versionName = "1.1";
		info.signatures = new Signature[] { archive };
		// The shadow package manager answers archive parsing by path, so this info is returned for
		// the file the download is saved to.
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), info);
		return apk;
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theOfferedPackageIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] apk = offerUpdate();
		File saved = signedAs("13924000601", MINE);
		ServiceController<DownLoadService> service = acceptUpdate();
		// 正在下载时再点一次
		service.get().onStartCommand(service.getIntent(), 0, 2);
		assertEquals(app.getString(R.string.task_exist), toast());

		// peek leaves the record in place, so the get below still finds the installer intent.
		TestSupport.waitFor("the installer", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is pointed at the saved file, whose bytes equal the offered package.
		assertEquals(saved.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 2 is present after a successful download, unlike the missing-file case
		// below.
		assertNotNull(shadowOf(nm).getNotification(2));
	}

	@Test
	public void aPackageSignedByOthersIsDeletedAndAMissingOneOrNoCardFails() throws Exception {
		offerUpdate();
		// The archive reports a signature other than the app's, so the signature check must fail.
		final File saved = signedAs("13924000602", new Signature(new byte[] { 9, 9, 9 }));
		acceptUpdate();
		TestSupport.waitFor("the failure", () -> app.getString(R.string.download_fail).equals(toast()));
		// The mismatched package file is deleted, and no installer is started.
		assertFalse(saved.exists());
		assertNull(shadowOf(app).getNextStartedActivity());

		// 升级信息里的文件服务器上没有
		ShadowToast.reset();
		synchronized (st) {
			st.updateUrl = HttpLink.HOST + "/files/none/NUONUO.apk";
		}
		acceptUpdate();
		TestSupport.waitFor("the failure", () -> app.getString(R.string.download_fail).equals(toast()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// When the server has no such file, notification 2 is not left behind.
		assertNull(shadowOf(nm).getNotification(2));
		assertNull(shadowOf(app).getNextStartedActivity());

		// 没有存储卡
		offerUpdate();
		// Clears earlier toasts so the wait below only sees this attempt's failure.
		ShadowToast.reset();
		// The card is removed after offerUpdate and before acceptUpdate, so the update is still
		// found but the run ends in failure.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		acceptUpdate();
		TestSupport.waitFor("the failure", () -> app.getString(R.string.download_fail).equals(toast()));
		// The card error is not the latest toast, since download_fail follows it, so showedToast
		// searches all toasts shown.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.sdcard_error)));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
