/*
 * Runs in the background to poll a push endpoint, store incoming chat messages and alert the user,
 * while keeping a companion GuardService alive. pushInfo posts to the push URL, and each response
 * re-issues the poll two seconds later. Each element of the returned JSON array goes through
 * alarmPush, which dispatches on its aType. Messages are parsed by AnalyDataUtil, saved by
 * saveMsgToDb, and then either handed to open screens through InterMethod listeners or shown as a
 * notification. A 2-second timer and a binding keep GuardService running, and onDestroy restarts
 * this service unless a stop was requested through serviceLister.
 */
package com.android.nuonuo.service;

import com.android.nuonuo.comm.HttpLink;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.ImageView;

import com.android.nuonuo.ConnService;
import com.android.nuonuo.alarm.NotificationBean;
import com.android.nuonuo.alarm.data.CachMsg;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.bean.SysMsg;
import com.android.nuonuo.gui.bean.TextAndImage;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.http.HttpConnPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;
import com.android.nuonuo.util.AnalyDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuoNuoService extends Service {

	private SystemParams params;
	private Timer timer;
	private ConnService connService;
	private CachMsg cachMsg;

	/**
	 * Own user ID, read once in onCreate and passed to every parser and to the sound and vibration
	 * settings lookups.
	 */
	private String mineID;
	private InterMethod interMethod;
	// 短消息提示声音
	private MediaPlayer msgSound;
	// 短震动
	protected Vibrator vibrator = null;
	/**
	 * Set by a -2 push or by destory; once true, the finally block in pushInfo stops issuing new
	 * polls.
	 */
	private boolean isStop;
	private ImageParams imageParams;

	private AnalyDataUtil analyDataUtil;
	/**
	 * Process name checked every 2 seconds by isRunning; when it is not found, GuardService is
	 * started again.
	 */
	private String Process_Name = "com.android.nuonuo.service.GuardService";
	/**
	 * Stays true until serviceLister.stopService succeeds; while true, destory restarts this
	 * service.
	 */
	private boolean isStart = true;
	/**
	 * Records a stop request made before the GuardService binding connected, so onServiceConnected
	 * can replay it.
	 */
	private boolean stopPending;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void keepService() {
		timer = new Timer();
		// The first check runs immediately, then every 2000 ms on the Timer's own thread.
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
			Intent i = new Intent(this, GuardService.class);
			getBaseContext().startService(i);
		}
	}

	public void onCreate() {
		super.onCreate();
		// The singletons and mineID must be set before pushInfo, because its callback parses
		// messages with them.
		params = SystemParams.getParams();
		cachMsg = CachMsg.getInstance();
		interMethod = InterMethod.getInstance();
		analyDataUtil = AnalyDataUtil.getAnalyDataUtil();
		imageParams = new ImageParams(120, true);
		mineID = params.getID(NuoNuoService.this);
		pushInfo();
		keepService();
		initInterface();
		doBind();

	}

	private void doBind() {
		Intent intent = new Intent(this, GuardService.class);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Holds the GuardService stub in connService; it is cleared to null on disconnect, which makes
	 * stopService defer again.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			connService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			connService = ConnService.Stub.asInterface(service);
			if (stopPending) {
				// Replays the deferred stop now that connService is non-null.
				interMethod.serviceLister.stopService();
			}
		}
	};

	private void initInterface() {
		interMethod.serviceLister = new InterMethod.ServiceLister() {

			@Override
			public void stopService() {
				try {
					if (connService == null) {
						// 守护服务还没连上：连上后再停，否则两个服务互相拉起
						stopPending = true;
						return;
					}
					connService.stopService();
					// Cleared before stopSelf so that destory, run from onDestroy, does not start
					// this service again.
					isStart = false;
					closeTimer();
					stopSelf();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	private void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void pushInfo() {
		String url;
		// Long-poll URL built from the shared host, port 5818 and the stored auth value.
		url = HttpLink.HOST+":5818/nunu/push?auth=" + params.getAuth(this);
		HttpConnPostCallBack.call(url, new IWSCallBackJson() {

			@Override
			public void callback(String jsonResult) {
				try {
					// A null or empty response skips parsing, but the finally block still
					// schedules the next poll.
					if (jsonResult != null && !jsonResult.equals("")) {
						// A new map for each response collects one summary per peer across the
						// whole array.
						Map<String, LastMessage> map = new HashMap<String, LastMessage>();
						JSONArray jsonArray = new JSONArray(jsonResult);

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);

							// Marks only the final element; for an array of 3, only i == 2 makes
							// returnLastMsg build and return the summary list.
							boolean isLastMsg = (i == (jsonArray.length() - 1)) ? true
									: false;
							alarmPush(jsonObject, map, isLastMsg);

						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						// The 2-second pause keeps a failing or empty endpoint from being hit in a
						// tight loop.
						Thread.sleep(2000);
						if (!isStop) {
							pushInfo();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		});
	}

	@SuppressWarnings("unused")
	protected void alarmPush(JSONObject jsonObject,
			Map<String, LastMessage> lastMsg, boolean isLastMsg)
			throws JSONException {
		// aType values not listed below are ignored; -3 re-runs verification with the stored
		// account, password and login type, and -2 ends polling and forces an exit.
		int type = jsonObject.getInt("aType");
		ChatMessage chatMessage;
		List<LastMessage> lastMessages = null;
		switch (type) {
		case -3:
			String account = params.getAccount(this);
			String pwd = params.getPassword(this);
			int loginType = params.getLoginType(this);
			params.verification(account, pwd, loginType, null, this);
			break;
		case 1:
		case 2:
		case 3:
		case 10:
		case 11:
		case 12:
		case 13:
		case 25:
		case 26:
		case 27:
			chatMessage = analyDataUtil.analyMsg(jsonObject, type, mineID);
			lastMessages = returnLastMsg(lastMsg, chatMessage, isLastMsg);
			receiveMessage(chatMessage, lastMessages);
			break;

		case 4:
		case 8:
		case 14:
		case 15:
			chatMessage = analyDataUtil.analyFileMsg(jsonObject, type, mineID);
			lastMessages = returnLastMsg(lastMsg, chatMessage, isLastMsg);
			receiveMessage(chatMessage, lastMessages);
			break;

		case 19:
		case 20:
		case 21:
			chatMessage = analyDataUtil.analyGroupFileMsg(jsonObject, type,
					mineID);
			lastMessages = returnLastMsg(lastMsg, chatMessage, isLastMsg);
			receiveMessage(chatMessage, lastMessages);
			break;

		case 22:
		case 23:
			chatMessage = analyDataUtil.analyGroupMsg(jsonObject, type, mineID);
			lastMessages = returnLastMsg(lastMsg, chatMessage, isLastMsg);
			receiveMessage(chatMessage, lastMessages);
			break;

		case -2:
			isStop = true;
			compulsoryExitAlarm();
			break;

		}
	}

	private List<LastMessage> returnLastMsg(Map<String, LastMessage> lastMsg,
			ChatMessage chatMessage, boolean isLastMsg) {
		// Keyed by peer ID, so a later message from the same peer overwrites the earlier one; for
		// messages from A, B, A the map ends with A's third message and B's.
		lastMsg.put(chatMessage.getOtherID(),
				analyDataUtil.analyLastMsg(chatMessage, this));

		List<LastMessage> lastMessages = null;
		// Non-final elements return null, so saveMsgToDb and sendChatRecord then handle only the
		// chat message itself.
		if (isLastMsg) {
			lastMessages = new ArrayList<LastMessage>();
			for (String key : lastMsg.keySet()) {
				lastMessages.add(lastMsg.get(key));
			}
			isPrompt(lastMessages);
			return lastMessages;
		}
		return lastMessages;

	}

	private void isPrompt(List<LastMessage> lastMessages) {
		// Sound and vibration play at most once per response, and only if some summary's group
		// prompt setting equals 1 and disturbance mode is off.
		boolean isPrompt = false;
		for (LastMessage msg : lastMessages) {
			if (msg != null
					&& params.getGroupPrompt(this, msg.getOtherID()) == 1) {
				isPrompt = true;
			}
		}
		if (isPrompt && !params.isDisturbance(this)) {
			isPlayMsgSound(this, mineID);
			isPlayVibration(this, mineID);
		}
	}

	private void isPlayMsgSound(Context context, String mineAccount) {
		boolean isOpen = SystemParams.getParams().getSound(context, mineAccount);
		if (isOpen) {
			// The player is created once and reused; if setup throws, it is discarded so the next
			// alert tries again.
			if (msgSound == null) {
				try {
					msgSound = new MediaPlayer();
					msgSound.setDataSource(context,
							RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					msgSound.prepare();
				} catch (Exception e) {
					e.printStackTrace();
					msgSound.release();
					msgSound = null;
				}
			}
			if (msgSound != null) {
				msgSound.start();
			}
		}
	}

	/**
	 * 判断是否播放震动提示音
	 */

	private void isPlayVibration(Context context, String mineAccount) {
		boolean isOpen = SystemParams.getParams().getVibration(context,
				mineAccount);
		if (isOpen) {
			long[] pattern = { 10, 200, 100, 200 }; // OFF/ON/OFF/ON
			if (vibrator == null) {
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
			}
			// A repeat index of -1 plays the pattern a single time without looping.
			vibrator.vibrate(pattern, -1);
		}
	}

	/**
	 * 保存消息
	 * 
	 * @param chatMessage
	 * @param lastMessages
	 */
	private void receiveMessage(ChatMessage chatMessage,
			List<LastMessage> lastMessages) {
		// The message is saved first. If the app package is running and the open chat is with this
		// peer, the message goes straight to the chat listener. Otherwise unread counts are
		// updated, and when the app is not running a notification is also built.
		saveMsgToDb(chatMessage, lastMessages);
		
		if (Method.isRunningPackName(this)) {
			if (interMethod.chatLister != null
					&& interMethod.getChatId().equals(
							chatMessage.getOtherID())) {
				interMethod.chatLister.sendChat(chatMessage);
			} else {
				sendChatRecord(chatMessage, lastMessages);
			}
		} else {
			sendChatRecord(chatMessage, lastMessages);
			// 下载头像
			downHeadImg(lastMessages);

		}

	}

	private synchronized void downHeadImg(final List<LastMessage> lastMessages) {
		if (lastMessages != null && lastMessages.size() > 0) {
			// Takes the last list entry. The list comes from HashMap key order, so this is not
			// necessarily the newest message.
			final LastMessage lastMessage = lastMessages
					.get(lastMessages.size() - 1);
			String headImgUrl = lastMessage.getOtherHeadImgUrl();
			// The callback on the shared imageParams is replaced on every call, and the
			// notification is posted only once the avatar bitmap arrives.
			imageParams.setCallBack(new ImageParams.ImageCallBack() {

				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					createNotification(NuoNuoService.this, lastMessage, bitmap);
				}
			});
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams,
					headImgUrl, null);
		}
	}

	private void createNotification(Context context,
			LastMessage lastMessage, Bitmap bitmap) {
		NotificationManager manager = Method.getManager(context);
		// A fixed ID, so each new notification replaces the previous one instead of stacking.
		int notifyId = 2;
		String msg = getLastMsg(lastMessage, context);
		CharSequence tickerText = lastMessage.getOtherNickName() + ":"
				+ msg;
		NotificationBean notificationBean = new NotificationBean(context,
				tickerText, lastMessage, msg, bitmap);
		manager.notify(notifyId, notificationBean);
	}

	private String getLastMsg(LastMessage lastMessage, Context context) {
		// Falls back to an empty string when the text is missing or cannot be parsed.
		String msg = "";

		String lastMsg = lastMessage.getLastMessageText();
		switch (lastMessage.getType()) {
		case 1:// 文字
		case 10:
		case 11:
		case 12:
		case 13:
		case 25:
		case 27:
			if (lastMsg != null && !lastMsg.equals("")) {
				// For these types, the stored text is a JSON payload that is unwrapped by
				// getSystemMsgJson.
				SysMsg sysMsg = AnalyDataUtil.getAnalyDataUtil()
						.getSystemMsgJson(lastMsg);
				if (sysMsg != null) {
					msg = sysMsg.getMsg();
				}
			}

			break;
		case 3://文字＋图片
			List<TextAndImage> textAndImages = AnalyDataUtil
					.getAnalyDataUtil().analyTextAndImage(
							lastMessage.getLastMessageText());
			if (textAndImages != null && textAndImages.size() > 0) {
				// Only the content of the first part of a mixed text-and-image message is shown.
				msg = textAndImages.get(0).getContent();
			}
			break;
		default:
			msg = lastMsg;
			break;
		}

		return msg;

	}

	/**
	 * 保存消息
	 * 
	 * @param chatMessage
	 * @param lastMessages
	 */
	private void saveMsgToDb(ChatMessage chatMessage,
			List<LastMessage> lastMessages) {
		DbSqlMessage
				.getDbMessageSql(NuoNuoService.this).saveChatMessage(
						chatMessage);
		// lastMessages is non-null only for the final element of a response, so summaries are
		// written once per poll.
		if (lastMessages != null) {
			for (LastMessage lastMessage : lastMessages) {
				DbSqlMessage.getDbMessageSql(
						NuoNuoService.this).insertLastMessage(lastMessage);
			}
		}
	}

	private void sendChatRecord(ChatMessage chatMessage,
			List<LastMessage> lastMessages) {
		// The unread count for the peer grows on every message, even when no summary list is
		// present.
		cachMsg.addCount(chatMessage.getOtherID());
		if (lastMessages != null) {
			for (LastMessage lastMessage : lastMessages) {
				// Each summary is reported with its peer's current unread count, and the total
				// then goes to the main screen.
				int num = cachMsg.getCount(lastMessage.getOtherID());
				if (interMethod.lastMsgLister != null) {
					interMethod.lastMsgLister.sendFriendInfo(num,
							lastMessage);
				}
			}
			sendNumToMain();
		}
	}

	private void sendNumToMain() {
		if (interMethod.mainLister != null) {
			// fullCount supplies the total unread number across all peers for the main screen
			// badge.
			int allNum = cachMsg.fullCount();
			interMethod.mainLister.sendMainNum(allNum);
		}
	}

	/**
	 * 强制退出
	 */

	private void compulsoryExitAlarm() {
		Intent i = new Intent();
		i.setClass(this, MainActivity.class);
		// A new-task flag is needed to start an Activity from a Service context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		params.setCompulsoryExit(true);
		startActivity(i);
		final Timer exitTimer = new Timer();
		exitTimer.schedule(new TimerTask() {
			public void run() {
				// A one-shot timer that cancels itself, calling compulsoryExit on the main
				// listener one second after MainActivity is launched.
				exitTimer.cancel();
				if (interMethod.mainLister != null) {
					interMethod.mainLister.compulsoryExit();
				}

			}
		}, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destory();

	}

	private void destory() {
		// Stops the poll loop and the guard timer, restarts this service unless serviceLister
		// stopped it, and then releases the GuardService binding.
		isStop = true;
		closeTimer();
		if (isStart) {
			Intent i = new Intent(this, NuoNuoService.class);
			getBaseContext().startService(i);
		}
		unbindService(conn);
	}

}
