/*
 * Static helpers shared across the app's screens, with no instances or setup order. One group
 * builds intents that open the app's activities, each carrying the extras its target reads.
 * Another builds storage paths under ConfigParam.NUONUO_PATH. The get*Path methods return strings,
 * and the per-user ones insert the current ID from SystemParams. The create*Dir methods make those
 * directories, and the file-name helpers append hashed or plain names. The rest format sizes,
 * distances, counts and times, write files and bitmaps, drive the soft keyboard, and work out
 * camera display orientation. The only shared state is the df formatter and the mTimer timer.
 */
package com.android.nuonuo.comm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.StartActivity;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.FileType;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.RecorderParameters;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.Special;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.chat.NotifyActivity;
import com.android.nuonuo.gui.main.chat.NuoNuoChat;
import com.android.nuonuo.gui.main.dynamic.DynamicActivity;
import com.android.nuonuo.gui.main.dynamic.DynamicDetails;
import com.android.nuonuo.gui.main.dynamic.DynamicLabelActivity;
import com.android.nuonuo.gui.main.group.GroupActivity;
import com.android.nuonuo.gui.main.group.GroupInfoActivity;
import com.android.nuonuo.gui.main.live.LiveDetailsActivity;
import com.android.nuonuo.gui.main.photo.SendPhotoActivity;
import com.android.nuonuo.gui.main.publish.AddSkillActivity;
import com.android.nuonuo.gui.main.user.NearlyActivity;
import com.android.nuonuo.gui.main.user.UserActivity;
import com.android.nuonuo.gui.main.video.VideoPlayActivity;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.sample.PhotoPagerActivity;
import com.android.nuonuo.util.MD5Util;
import com.android.nuonuo.util.MyDate;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Method {
	/**
	 * Pattern ".#" prints at most one fractional digit and no forced integer digit; setFileSize
	 * only passes it quotients of at least 1, so a size of 1.5 units prints as "1.5".
	 */
	public static DecimalFormat df = new DecimalFormat(".#");
	private static final String TAG = "nuonuo";
	/**
	 * One timer shared by every showKeyboard call; tasks cancel themselves, never the timer, so it
	 * stays usable for later calls.
	 */
	private static Timer mTimer = new Timer();
	/**
	 * 写入日志文件
	 * 
	 * @param msg
	 */
	public static void writeLogToSd(String msg) {
		PrintWriter pw = null;
		try {
			// Each entry gets a timestamp suffix from MyDate before being appended.
			msg = (msg + "------" + MyDate.getDateEN());
			File mFile = new File(ConfigParam.NUONUO_PATH);
			if (!mFile.exists()) {
				mFile.mkdirs();
			}
			File file = new File(ConfigParam.NUONUO_PATH + "log.txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			// Append mode keeps earlier entries; closing the PrintWriter in the finally block also
			// closes this stream.
			FileOutputStream fos = new FileOutputStream(file, true);
			pw = new PrintWriter(fos);
			pw.println(msg);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
		}
	}
	/**
	 * Despite the name, this compares proessName against the class name of each running service,
	 * not process names. It returns true on the first exact match and false if none match.
	 */
	public static boolean isProessRunning(Context context,
			String proessName) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : lists) {
			if (proessName.equals(info.service.getClassName())) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}
	public static void setSexIcon(String sex, TextView textView, Context context) {
		Drawable top = null;
		if ("F".equals(sex)) {
			top = context.getResources().getDrawable(R.drawable.woman_icon);
			textView.setBackgroundResource(R.drawable.female);
		} else {
			top = context.getResources().getDrawable(R.drawable.man_icon);
			textView.setBackgroundResource(R.drawable.male);
		}
		if (top != null) {
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			textView.setCompoundDrawables(top, null, null, null);
		}
		// The 3dp horizontal padding is converted to pixels for the current density, so the badge
		// looks the same across screens.
		int dp = dipChangePx(3, context);
		textView.setPadding(dp, 0, dp, 0);
	}
	public static void setPopIcon(Drawable top, TextView textView) {
		if (top != null) {
			top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
			textView.setCompoundDrawables(null,
					null, top, null);
		}
	}
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
	 * 0.5 = 5.0, so 5.
	 */
	public static int dipChangePx(float dpValue, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	public static int getStatusBarHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top edge of the window's visible frame is taken as the status bar height.
		return frame.top;
	}
	public static boolean isScale(Activity activity) {
		int defaultWidth = SystemParams.getParams().getWidth(activity);
		boolean isScale;
		// Both limits must hold; a 1776x1080 screen counts as scaled, while 1776x720 does not.
		if (SystemParams.getParams().getHeight(activity) >=1776 && defaultWidth >= 1080) {
			isScale = true;
		} else {
			isScale = false;
		}
		return isScale;
	}
	public static void sendIntent(int mode_type,Activity mActivity) {
		Intent intent = new Intent(mActivity,
				AddSkillActivity.class);
		intent.putExtra("mode", mode_type);
		// Request code 0 is used for both AddSkillActivity overloads, so the caller's
		// onActivityResult cannot tell them apart by code.
		mActivity.startActivityForResult(intent, 0);
	}
	public static void sendIntent(int mode_type,boolean isRegister,List<Service> skills,Activity mActivity) {
		Intent intent = new Intent(mActivity,
				AddSkillActivity.class);
		intent.putExtra("mode", mode_type);
		intent.putExtra("isRegister", isRegister);
		// The skills list is passed as Serializable, so its concrete List type and every Service
		// element must be serializable, or putting the extra fails.
		intent.putExtra("skills", (Serializable)skills);
		mActivity.startActivityForResult(intent, 0);
	}
	public static void sendUserIntent(String user_id, Context context) {
		Intent intent = new Intent(context, UserActivity.class);
		intent.putExtra("user_id", user_id);
		context.startActivity(intent);
	}

	public static void sendGroupInfoIntent(Activity context, String groupID) {
		Intent intent = new Intent();
		intent.setClass(context, GroupInfoActivity.class);
		intent.putExtra("id", groupID);
		context.startActivity(intent);
	}

	public static void sendChatIntent(UserBean user, Context context) {
		Intent it = new Intent(context, NuoNuoChat.class);
		it.putExtra("name", user.name);
		it.putExtra("id", user.id);
		it.putExtra("heardImgUrl", user.heardImgUrl);
		context.startActivity(it);
	}
	public static void sendChatIntent(Group group, int type, Context context) {
		Intent it = new Intent(context, NuoNuoChat.class);
		it.putExtra("name", group.getGroupName());
		it.putExtra("id", group.getGroupID());
		it.putExtra("type", type);
		it.putExtra("heardImgUrl", group.getGroupImg());
		context.startActivity(it);
	}
	public static void sendNotifyIntent(UserBean user,Context context){
		Intent it = new Intent(context,NotifyActivity.class);
		it.putExtra("name", user.name);
		it.putExtra("id", user.id);
		it.putExtra("heardImgUrl", user.heardImgUrl);
		context.startActivity(it);
	}
	public static void sendVideoPlayIntent(Context context, String path, boolean isSave) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("isSave", isSave);
		intent.setClass(context, VideoPlayActivity.class);
		context.startActivity(intent);
	}
	public static void sendGroupIntent(Activity context, boolean isAdd) {
		Intent intent = new Intent();
		// GroupActivity receives type 1 for adding and 2 otherwise.
		intent.putExtra("type", (isAdd ? 1 : 2));
		intent.setClass(context, GroupActivity.class);
		context.startActivity(intent);
	}
	/**
	 * For debugging
	 * 
	 * @param str
	 */
	public static void LogStr(String str) {
		// Frame 3 of the current stack is the method that called LogStr on Android's runtime.
		// Calling LogStr through another wrapper would log the wrapper's file and line instead.
		Log.d(TAG,
				(Thread.currentThread().getStackTrace()[3]).getFileName() + " "
						+ (Thread.currentThread().getStackTrace()[3]).getLineNumber() + "  "
						+ str);
	}

	public static void showToast(int strId, Context context) {
		Toast.makeText(context, strId, Toast.LENGTH_LONG).show();
	}

	public static void showToast(String str, Context context) {
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	public static String replaceUriHead(String strUrl) {
		String url = null;
		String http = "http://";
		if (strUrl != null && !strUrl.equals("")) {
			if (strUrl.startsWith(http)) {
				url = strUrl;
			} else {
				url = HttpLink.HOST + strUrl;
			}
		}
		return url;
	}
	/**
	 * Reverses replaceUriHead: when the string contains HttpLink.HOST, the first HOST-length
	 * characters are cut off. This assumes the host is at the start. Strings without the host,
	 * including null, come back unchanged.
	 */
	public static String returnUriHead(String strUrl) {
		String head = HttpLink.HOST;
		String url = null;
		if(strUrl!=null && strUrl.contains(head)){
			String sUrl = strUrl.substring(head.length(),strUrl.length());
			url = sUrl;
		}
		if(url == null){
			url = strUrl;
		}
		return url;
	}
	public static void stopProgressDialog(CustomLoadDialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
		}
	}
	public static void closeDialog(Dialog dialog){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	/**
	 * Drops a trailing ":00" and trims the rest, so "12:30:00" becomes "12:30". Input without that
	 * suffix is returned unchanged; null input throws.
	 */
	public static String subTimeOne(String time) {
		String str_one = ":00";
		return (time.endsWith(str_one)) ? time.substring(0,
				time.length() - str_one.length()).trim() : time;
	}

	/**
	 * Drops a trailing "00:00:00" and any space before it, leaving only the date part of a
	 * midnight timestamp.
	 */
	public static String subTimeTwo(String time) {
		String str_two = "00:00:00";
		return (time.endsWith(str_two)) ? time.substring(0,
				time.length() - str_two.length()).trim() : time;
	}
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static String getSaveImgPath() {
		return ConfigParam.NUONUO_PATH + "img/";
	}

	public static String getUserSavePath() {
		return ConfigParam.NUONUO_PATH + "save/";
	}
	public static String getIdSaveImgPath(Context context) {
		return ConfigParam.NUONUO_PATH + SystemParams.getParams().getID(context) + "/img/";
	}
	public static String getIdSaveFilePath(Context context) {
		return ConfigParam.NUONUO_PATH + SystemParams.getParams().getID(context) + "/file/";
	}
	public static String getIdSaveVideoPath(Context context) {
		return ConfigParam.NUONUO_PATH + SystemParams.getParams().getID(context) + "/video/";
	}
	/**
	 * Unlike the other path getters, this one also creates the directory before returning its
	 * path.
	 */
	public static String getSaveAppPath(Context context) {
		final String path = ConfigParam.NUONUO_PATH + SystemParams.getParams().getID(context) + "/app/";
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		return path;
	}

	/**
	 * The name comes from the current time in milliseconds. It is stored under "img_name" in the
	 * "nuonuo" preferences with a synchronous commit, so it can still be read after this call
	 * returns. The per-user image directory is created if needed.
	 */
	public static File getSaveImgFile(Context context) {
		String imgName = System.currentTimeMillis() + ".png";
		SharedPreferences sp = context.getSharedPreferences("nuonuo", Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = sp.edit();
		editor.putString("img_name", imgName);
		editor.commit();
		return new File(createIdImgDir(context), imgName);
	}
	public static File createIdVideoDir(Context context) {
		File dir = new File(getIdSaveVideoPath(context));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File createIdFileDir(Context context) {
		File dir = new File(getIdSaveFilePath(context));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File createIdImgDir(Context context) {
		File dir = new File(getIdSaveImgPath(context));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static File createImgDir() {
		File dir = new File(getSaveImgPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	public static File createSaveDir() {
		File dir = new File(getUserSavePath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	public static void cropImage(Uri uri, int crop,Context context,Activity activity) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The cropped image is written to a new file from getSaveImgFile; return-data false keeps
		// the bitmap out of the result intent. The result arrives with request code 4.
		intent.putExtra("output", Uri.fromFile(getSaveImgFile(context)));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("return-data", false);
		activity.startActivityForResult(intent, 4);
	}
	/**
	 * Returns "" when the version name is missing or empty, or when the package lookup fails.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	public static boolean isSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	public static void backSystem(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK is required because the context may not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}
	public static String getRunningPackName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top task's base activity; with no task in front no screen of any app is shown.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return "";
		}
		ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
		ComponentName componentName = runningTaskInfo.baseActivity;
		String packageName = componentName.getPackageName();
		return packageName;
	}
	public static NotificationManager getManager(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return manager;
	}
	/**
	 * Clears the stored password and session, marks the user logged out, resets the
	 * compulsory-exit flag and opens StartActivity in a new task. The finally block runs
	 * MyApplication's exit even if any of these steps throws.
	 */
	public static void backAccount(Context context) {
		try {
			SharedPreferences sp = SystemParams.getParams().getSp(context);
			android.content.SharedPreferences.Editor editor = sp.edit();
			editor.putString("pwd", "");
			editor.putString("session_id", "");
			editor.putBoolean("isLogin", false);
			editor.commit();
			SystemParams.getParams().setCompulsoryExit(false);
			Intent intent = new Intent(context, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			MyApplication.getInstance().exit();
		}

	}
	public static void stopAllService(Context context) {
		if (InterMethod.getInstance().serviceLister != null) {
			InterMethod.getInstance().serviceLister.stopService();
		}
	}
	public static void closeKey(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	public static void openKey(final Activity activity, final EditText editText) {
		final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A fresh timer per call delays the request by 300ms; the task cancels its own timer so
		// the timer thread ends after one run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				inputMethodManager.showSoftInput(editText, 0);
			}
		}, 300);
	}
	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			// VERSION.SDK is a string, so it is parsed; a value that is not a number leaves the
			// result at 0.
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}
	public static String getAndroidVersion() {
		String version = null;
		try {
			version = android.os.Build.VERSION.RELEASE;
		} catch (NumberFormatException e) {
		}
		return version;
	}
	public static String getBrand() {
		String brand = null;
		try {
			brand = android.os.Build.BRAND;
		} catch (NumberFormatException e) {
		}
		return brand;
	}
	public static String getModel() {
		String brand = null;
		try {
			brand = android.os.Build.MODEL;
		} catch (NumberFormatException e) {
		}
		return brand;
	}

	/**
	 * True only when the top task's base activity belongs to this app's own package; an empty task
	 * list gives "" and so false.
	 */
	public static boolean isRunningPackName(Context context) {
		String packageName =context.getPackageName();
		return getRunningPackName(context).equals(packageName);
	}
	public static void sendHandler(List<Category> categories, Handler handler) {
		if (handler != null) {
			// Receivers must check what == 101 and cast obj back to List<Category>.
			Message msg = handler.obtainMessage(101, categories);
			handler.sendMessage(msg);
		}
	}
	public static void sendIntent(Activity context, String path, int type) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		intent.putExtra("type", type);
		intent.setClass(context, SendPhotoActivity.class);
		// The type doubles as the request code, so the result comes back under the same number the
		// caller passed.
		context.startActivityForResult(intent,type);
	}
	public static void sendIntent(Dynamic dynamic, boolean isComment, boolean isCollect,
			Activity context) {
		if (dynamic != null) {
			Intent intent = new Intent();
			intent.setClass(context, DynamicDetails.class);
			intent.putExtra("dynamic", dynamic);
			String userId = SystemParams.getParams().getID(context);
			intent.putExtra("isComment", isComment);
			intent.putExtra("isCollect", isCollect);
			// isMine is only added when the post's owner ID equals the current user ID; otherwise
			// the extra is absent and the receiver sees its default.
			if (dynamic.getUserId() != null && dynamic.getUserId().equals(userId)) {
				intent.putExtra("isMine", true);
			}
			context.startActivityForResult(intent, 0);
		}
	}
	public static void sendIntent(String label, Context context) {
		Intent it = new Intent(context, DynamicLabelActivity.class);
		it.putExtra("key", label);
		it.putExtra("type", "");
		context.startActivity(it);
	}
	public static void sendUserDynamic(String userID, Context context) {
		Intent it = new Intent(context, DynamicActivity.class);
		it.putExtra("key", userID);
		it.putExtra("type", "6");
		context.startActivity(it);
	}
	public static String getImageFile(Context context,String fileName) {
		return getIdSaveImgPath(context) + fileName;
	}
	public static String getThImageFile(Context context,String fileName) {
		// Cached thumbnails are named by the MD5 of the source name with a "thumbnail_" prefix, so
		// any name, including a URL, maps to a flat file name in the per-user image directory.
		return getIdSaveImgPath(context) + "thumbnail_" + MD5Util.getMD5String(fileName);
	}
	public static String getOThImageFile(Context context,String fileName) {
		return getIdSaveImgPath(context) + "thumbnail_" + MD5Util.getMD5String(fileName);
	}
	public static String getOImageFile(Context context,String fileName) {
		return getIdSaveImgPath(context) +  MD5Util.getMD5String(fileName);
	}
	public static String getPImageFile(String fileName) {
		// Full-size images use the MD5 of the URL plus "_primary" and sit in the shared img
		// directory, not the per-user one.
		return getSaveImgPath() +  MD5Util.getMD5String(fileName) + "_primary";
	}
	public static String getOFile(Context context,String fileName) {
		return getIdSaveFilePath(context) + fileName;
	}
	public static String getOVideoFile(Context context,String fileName) {
		return getIdSaveVideoPath(context) + fileName;
	}
	/**
	 * The unit is picked by range using FileType's thresholds, and the quotient is formatted with
	 * df. A size of one and a half KB prints "1.5KB". Below KB the raw count is printed as a
	 * double, so 512 gives "512.0B".
	 */
	public static String setFileSize(long fileSize) {
		String size;
		if (fileSize >= FileType.KB && fileSize < FileType.M) {
			size = df.format((double) fileSize / FileType.KB) + "KB";
		} else if (fileSize >= FileType.M && fileSize < FileType.G) {
			size = df.format((double) fileSize / FileType.M) + "M";
		} else if (fileSize >= FileType.G) {
			size = df.format((double) fileSize / FileType.G) + "G";
		} else {
			size = (double) fileSize + "B";
		}
		return size;
	}
	/**
	 * Codes 0 to 6 each select an icon; any other code leaves the view's current image unchanged.
	 */
	public static void setFileType(int fileType,ImageView imageView,Handler handler) {
		switch (fileType) {
		case 0:
			imageView.setImageResource(R.drawable.fdc);
			break;
		case 1:
			imageView.setImageResource(R.drawable.fch);
			break;
		case 2:
			imageView.setImageResource(R.drawable.fdd);
			break;
		case 3:
			imageView.setImageResource(R.drawable.fcv);
			break;
		case 4:
			imageView.setImageResource(R.drawable.fcf);
			break;
		case 5:
			imageView.setImageResource(R.drawable.fdw);
			break;
		case 6:
			imageView.setImageResource(R.drawable.fco);
			break;
		default:
			break;
		}
	}

	public static void startImagePagerActivity(String showImgName,
			List<Media> mMedias, Context context) {
		// Only entries with a non-null URL are copied. Each copy gets its local path from
		// getPImageFile, the same form used for showImgName below, so the pager receives the
		// selected name in that form too.
		List<Media> medias = new ArrayList<Media>();
		for (Media media:mMedias) {
			if(media != null && media.getUrl() != null){
				Media m = new Media();
				m.setUrl(media.getUrl());
				m.setFileUrl(getPImageFile(media.getUrl()));
				medias.add(m);
			}
		}
		Intent intent = new Intent();
		intent.setClass(context, PhotoPagerActivity.class);
		intent.putExtra("sDrawables", (Serializable)medias);
		intent.putExtra("showImgName", getPImageFile(showImgName));
		context.startActivity(intent);
	}
	/**
	 * Parses whole metres: "999" gives "999 m", and "1500" gives 1.5, rounded half-up to one
	 * decimal, so "1.5 km". Values from 100000000 up, non-integer text such as "12.5", and empty
	 * input all give the unknown string.
	 */
	@SuppressLint("UseValueOf")
	public static String setDiatance(Context context,String distance) {
		if(!TextUtils.isEmpty(distance)){
			int dis;
			try {
				dis = Integer.valueOf(distance);
			} catch (Exception e) {
				return context.getString(R.string.unknown);
			}
			if (dis >= 0 && dis < 1000) {
				return dis + " m";
			} else if (dis < 100000000) {
				StringBuffer value = new StringBuffer();
				Double km = dis / 1000.0;
				value.append(String.valueOf(new BigDecimal(km).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()))
						.append(" km");
				return value.toString();
			}
		}
		return context.getString(R.string.unknown);
	}
	/**
	 * Accepts fractional metres and truncates them: "850.7" gives "850 m". From 1000 the value is
	 * converted to km. Above 10 km it is truncated to whole km, so 15000 gives "15 km"; otherwise
	 * it is rounded to two decimals, so 1234.5 gives 1.2345, then 123 / 100, so "1.23 km". Null or
	 * empty gives "未知"; other non-numeric text makes Float.valueOf throw.
	 */
	@SuppressLint("UseValueOf")
	public static String setDiatance(String distance) {
		String s = "未知";
		if(distance != null && !distance.equals("")){
			float dis = Float.valueOf(distance);
			float aaa = 1000;
			if (dis < aaa) {
				s = new Float(dis).intValue() + " m";
			} else {
				dis = dis / 1000;
				String strDistance = dis + "";
				if (dis > 10) {
					strDistance = new Float(dis).intValue() + "";
				} else {
					strDistance = Math.round(dis * 100) / 100.0f + "";
				}
				s = strDistance + " km";
			}
		}
		return s;
	}
	public static String setDistance(String long1, String lat1, String long2,
			String lat2) {
		// Any null or empty coordinate short-circuits to "未知" before parsing. Otherwise the metre
		// distance string is passed to the one-argument formatter.
		return (checkStr(long1) && checkStr(lat1) && checkStr(long2) && checkStr(lat2)) ?
				setDiatance(distance(Double.valueOf(long1),Double.valueOf(lat1),Double.valueOf(long2),Double.valueOf(lat2))) : "未知";
	}
	/**
	 * Haversine great-circle distance on a sphere of radius 6378137 m. It takes degrees, converts
	 * them to radians, and returns metres as a decimal string for setDiatance to parse.
	 */
	public static String distance(double long1, double lat1, double long2,double lat2) {
		double a, b, R;
		R = 6378137; // 地球半径
		lat1 = lat1 * Math.PI / 180.0;
		lat2 = lat2 * Math.PI / 180.0;
		a = lat1 - lat2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d;
		double sa2, sb2;
		sa2 = Math.sin(a / 2.0);
		sb2 = Math.sin(b / 2.0);
		d = 2
				* R
				* Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(lat1) * Math.cos(lat2) * sb2 * sb2));
		return String.valueOf(d) + "";
	}
    public static int getInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A zero or negative requested size keeps the factor at 1, meaning no downsampling.
        if(reqWidth>0 && reqHeight>0){
	        // Raw height and width of image
	        int height = options.outHeight;
	        int width = options.outWidth;
	        
	        // The factor keeps doubling while either dimension would still reach its target after
	        // halving. A 4000x3000 image with a 1000x1000 target goes 2000x1500 at factor 2, then
	        // 1000x750 at factor 4, then stops, returning 4.
	        while (height / 2 >= reqHeight || width / 2 >= reqWidth) {
		        height /= 2;
		        width /= 2;
		        inSampleSize *= 2;
	        }
        }
        return inSampleSize;
    }
	public static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.exists() && directory.isDirectory()) {
			// Deletes only the direct children. A subdirectory that still has contents is not
			// removed, because File.delete fails on non-empty directories.
			for (File item : directory.listFiles()) {
				item.delete();
			}
		}
	}
	public static void writeToSd(Bitmap bitmap,String imgPath,Bitmap.CompressFormat format) {
		try {
			// Null or recycled bitmaps are skipped silently, and any I/O error is only printed, so
			// callers cannot tell whether the file was written.
			if(Method.checkBitmap(bitmap)){
				File file = new File(imgPath);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The bitmap is compressed fully into memory at quality 100 and written in one
					// call. PNG output ignores the quality value.
					bitmap.compress(format, 100, bos);
					fos.write(bos.toByteArray());
					bos.close();
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 写入到本地sd卡
	 * 
	 * @param file
	 * @param saveFile
	 */
	public static void writeToSd(File file, File saveFile) throws Exception {
		FileInputStream is = new FileInputStream(file);
		try {
			// The output stream is opened inside the outer try, so the input is closed even if
			// creating saveFile fails. Errors reach the caller.
			FileOutputStream os = new FileOutputStream(saveFile);
			try {
				byte[] b = new byte[8192];
				int count;
				// The loop copies in 8KB chunks until read returns -1 at end of stream.
				while ((count = is.read(b)) > 0) {
					os.write(b, 0, count);
				}
				os.flush();
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * 写入到本地sd卡
	 * 
	 * @param file
	 * @param data
	 */
	public static void writeToSd(File file, byte[] data) throws Exception {
		// The file is overwritten, not appended; exceptions propagate to the caller after the
		// stream is closed.
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try {
			fileOutputStream.write(data);
			fileOutputStream.flush();
		} finally {
			fileOutputStream.close();
		}
	}
	public static boolean checkBitmap(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}
	/**
	 * 通知系统重新扫描sd卡
	 * 
	 * @param context
	 */
	public static void uploadSystemSD(Context context) {
		Intent intent = new Intent();
		// From KitKat on, apps may not broadcast MEDIA_MOUNTED, so the scan-file action is sent
		// for the storage root instead.
		intent.setAction(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				? Intent.ACTION_MEDIA_SCANNER_SCAN_FILE : Intent.ACTION_MEDIA_MOUNTED);
		intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
		context.sendBroadcast(intent);
	}
	public static void uploadFileSD(Context context, String filePath,
			int strID) {
		// Shows the given message with the path appended, then asks the media scanner to index
		// only that one file.
		showToast(context.getString(strID) + filePath, context);
		Uri data = Uri.parse("file://" + filePath);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}
	public static RecorderParameters getRecorderParameter(int currentResolution) {
		RecorderParameters parameters = new RecorderParameters();
		// Resolution 2 gets quality 0 at 128 kbps, 1 gets quality 6 at 128 kbps, and 0 gets
		// quality 10 at 96 kbps. Any other value returns RecorderParameters with its own defaults.
		if (currentResolution == 2) {
			parameters.setAudioBitrate(128000);
			parameters.setVideoQuality(0);
		} else if (currentResolution == 1) {
			parameters.setAudioBitrate(128000);
			parameters.setVideoQuality(6);
		} else if (currentResolution == 0) {
			parameters.setAudioBitrate(96000);
			parameters.setVideoQuality(10);
		}
		return parameters;
	}
	public static List<Camera.Size> getResolutionList(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
		return previewSizes;
	}
	@SuppressLint("NewApi")
	public static int determineDisplayOrientation(Activity activity,
			int defaultCameraId) {
		int displayOrientation = 0;
		// Camera.getCameraInfo needs API 9, so older devices get 0.
		if (Build.VERSION.SDK_INT > 8) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(defaultCameraId, cameraInfo);
			int degrees = getRotationAngle(activity);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// For a front camera the sum is taken first and then mirrored: sensor 270 with
				// display 90 gives (270 + 90) % 360 = 0, then (360 - 0) % 360 = 0.
				displayOrientation = (cameraInfo.orientation + degrees) % 360;
				displayOrientation = (360 - displayOrientation) % 360;
			} else {
				// For a back camera the display rotation is subtracted: sensor 90 with display 0
				// gives 90. Adding 360 keeps the value non-negative before the modulo.
				displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
			}
		}
		return displayOrientation;
	}
	public static int getRotationAngle(Activity activity) {
		// Maps the display's rotation constant to degrees; an unknown constant falls through as 0.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		return degrees;
	}
	public static int getTimeStampInNsFromSampleCounted(int paramInt) {
		// Dividing by 0.0441 maps 441 samples to 10000; the int cast truncates any fraction.
		return (int) (paramInt / 0.0441);
	}
	public static String getFileName(Context context) {
		// The current user ID plus a millisecond timestamp, so names only repeat if one user asks
		// twice in the same millisecond.
		return SystemParams.getParams().getID(context) + "_" + System.currentTimeMillis();
	}
	/**
	 * Orders sizes by ascending height, then ascending width on ties, so sorting puts the smallest
	 * preview first. Subtraction is used for the result, which stays in int range for real camera
	 * sizes.
	 */
	public static class ResolutionComparator implements Comparator<Camera.Size> {
		@Override
		public int compare(Camera.Size size1, Camera.Size size2) {
			if (size1.height != size2.height) {
				return size1.height - size2.height;
			} else {
				return size1.width - size2.width;
			}
		}
	}
	public static String toTime(int time) {
		// Milliseconds are truncated to whole seconds: 125000 gives 125 s, so "02:05". Minutes are
		// not capped, so 6000000 gives "100:00".
		int i = time / 1000;
		int minute = i / 60;
		int second = i % 60;
		return String.format("%02d:%02d", minute, second);
	}
	public static Intent getChatIntent(Context context ,LastMessage lastMessage) {
			Intent i = new Intent();
			// An other-party ID of exactly "10000" opens NotifyActivity; every other ID opens the
			// chat screen. A null other ID throws here.
			if (lastMessage.getOtherID().equals("10000")) {
				i.setClass(context, NotifyActivity.class);
			} else {
				i.setClass(context, NuoNuoChat.class);
			}
			i.putExtra("name", lastMessage.getOtherNickName());
			i.putExtra("id", lastMessage.getOtherID());
			i.putExtra("heardImgUrl", lastMessage.getOtherHeadImgUrl());
			// Message types 19 to 23 add type 1, the same "type" extra that sendChatIntent sets
			// for a Group. Other types leave the extra absent.
			switch (lastMessage.getType()) {
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				i.putExtra("type", 1);
				break;
			default:
				break;
			}
			return i;
	}
	public static void hideKeyboard(Context context,View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	public static void showKeyboard(final Context context,final View view) { 
		if(mTimer != null){
			// The 300ms delay gives the view time to attach before the keyboard is forced up.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
					// Only this task is cancelled; cancelling mTimer itself would make later
					// schedule calls throw IllegalStateException.
					this.cancel();
				}
			}, 300);
		}
	}

	public static boolean checkStr(String str){
		return str!=null && !str.equals("");
	}
	public static boolean isHttp(String str){
		// Any string starting with "http", including "https", counts; null and empty do not.
		return checkStr(str) && str.startsWith("http");
	}

	public static void sendSpecialDynamic(Special special,Activity mActivity) {
		if(special!=null){
			Intent intent = new Intent(mActivity,
					DynamicActivity.class);
			intent.putExtra("key", special.getTitle());
			intent.putExtra("type", "2");
			mActivity.startActivity(intent);
			Map<String, String> map = new HashMap<String, String>();
			map.put(mActivity.getString(R.string.special),special.getTitle());
			// Each topic opening is also reported to the Umeng "Find_topics" event, keyed by the
			// localized special label and valued by the topic title.
			MobclickAgent.onEvent(mActivity, "Find_topics", map);
		}
	}
	public static String setNum(int num) {
		String strNum;
		// From 10000 up the count is shown in units of 万 using integer division, so 25000 gives
		// "2万"; 9999 is shown as is.
		if (num < 10000) {
			strNum = String.valueOf(num);
		} else {
			strNum = (num / 10000) + "万";
		}
		return strNum;
	}
	public static void sendLiveDetails(Activity activity,Dynamic dynamic) {
		if(dynamic != null){
			Intent intent = new Intent(activity,LiveDetailsActivity.class);
			intent.putExtra("dynamic", dynamic);
			activity.startActivity(intent);
		}
	}
	public static void sendPraiseIntent(Activity activity,int id) {
		Intent intent = new Intent(activity, NearlyActivity.class);
		intent.putExtra("type", "10");
		intent.putExtra("id", String.valueOf(id));
		activity.startActivity(intent);
	}
	public static String[] returnIcons(Context context,String[] dIcons) {
		String[] icons;
		if(dIcons != null){
			// Arrays with fewer than 6 entries are copied with the current user's head image
			// inserted first, so 3 icons become 4. Arrays of 6 or more are returned as the same
			// array. Null gives a one-element array holding only the user's image.
			if(dIcons.length<6){
				icons = new String[dIcons.length + 1];
				icons[0] = SystemParams.getParams().getHeadImgUrl(context);
				for(int i = 0;i<dIcons.length;i++){
					icons[i+1] = dIcons[i];
				}
			}else{
				icons = dIcons;
			}
		}else{
			icons = new String[1];
			icons[0] = SystemParams.getParams().getHeadImgUrl(context);
		}
		return icons;
	}

	// ---- 预约、活动详情页的参数（旧版预约页面用）----

	/**
	 * 预约详情：BookDetailActivity、RefuseActivity 读取
	 */
	public static void setBookIntent(Intent intent, com.android.nuonuo.gui.bean.Book book) {
		// The ID is unboxed with longValue, so a Book with a null ID throws here. The time extra
		// joins the start and end times with "-".
		intent.putExtra("book_id", book.getId().longValue());
		intent.putExtra("book_user", book.getUserName());
		intent.putExtra("book_name", book.getServiceName());
		intent.putExtra("book_date", book.getDate());
		intent.putExtra("book_time", book.getTimeFrom() + "-" + book.getTimeTo());
		intent.putExtra("book_place", book.getPlace());
		intent.putExtra("book_note", book.getNote());
	}

	/**
	 * 活动详情：预约详情再加状态(HistoryDetailsActivity 读取 book_status)
	 */
	public static void setActIntent(Intent intent, com.android.nuonuo.gui.bean.Book book) {
		setBookIntent(intent, book);
		// Requires a non-null state, which is unboxed to an int after all the booking extras are
		// set.
		intent.putExtra("book_status", book.getState().intValue());
	}
}
