/*
 * Runs in the background to long-poll the push endpoint and turn each pushed JSON item into a chat
 * message. Each message is stored, then sent to the open chat screen, to the recent-chats list and
 * unread badge, or to a system notification. pushInfo requests the queue; its callback feeds every
 * item to alarmPush, then requests again after two seconds until isStop is set. alarmPush
 * dispatches on aType. Chat types go through returnLastMsg, which collects one LastMessage per
 * conversation for the batch, and then through receiveMessage. Types -3 and -2 trigger a re-login
 * and a forced logout.
 */
package com.android.nuonuo.service;

import com.android.nuonuo.comm.HttpLink;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.ImageView;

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

public class NuNuService extends android.app.Service {
	private SystemParams params;
	private AnalyDataUtil analyDataUtil;
	private CachMsg cachMsg;
	private InterMethod interMethod;
	private ImageParams imageParams;
	private String mineID;
	protected Vibrator vibrator = null; // 震动

	/**
	 * Written by onDestroy and by the -2 push type, and read by the polling callback; volatile so
	 * the stop is seen across threads.
	 */
	private volatile boolean isStop ;
	private MediaPlayer msgSound; // 声音

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		params = SystemParams.getParams();
		cachMsg = CachMsg.getInstance();
		interMethod = InterMethod.getInstance();
		analyDataUtil = AnalyDataUtil.getAnalyDataUtil();
		
		imageParams = new ImageParams(120, true);

		mineID = params.getID(this);
		pushInfo();
	}
	
	public void pushInfo() {
		// The auth token is read on every poll, so a token refreshed by re-verification is used on
		// the next request.
		String url = HttpLink.HOST_10+":5818/nunu/push?auth="
				+ params.getAuth(this);

		HttpConnPostCallBack.call(url, new IWSCallBackJson() {
			@Override
			public void callback(String json) {
				try {
					if (json == null || json.equals("")) {
						return;
					}
					
					// The map is new for each poll, so LastMessage entries are grouped per batch
					// and keyed by the other party's ID.
					Map<String, LastMessage> map = new HashMap<String, LastMessage>();
					JSONArray array = new JSONArray(json);
					
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						// Only the final item of the array flushes the grouped summaries; earlier
						// items pass null for the list.
						boolean isLastMsg = (i == array.length() - 1?true:false);
						alarmPush(jsonObject, map, isLastMsg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// poll again after a short pause unless stopped
					try {
						// This runs in finally, so polling continues after empty replies and parse
						// errors; the loop ends only once isStop is true.
						Thread.sleep(2000);
						if(!isStop){
							pushInfo();
						}						
					} catch (InterruptedException e) {						
						e.printStackTrace();
					}
				}
				
			}
		});

	}

	protected void alarmPush(JSONObject jsonObject, Map<String, LastMessage> m, boolean isLastMsg)
			throws JSONException {
		ChatMessage msg;
		int msgType = jsonObject.getInt("aType");
		switch (msgType) {
		case -3: {
			// For -3, log in again with the stored account, password and login type.
			String account = params.getAccount(NuNuService.this);
			String password = params.getPassword(NuNuService.this);
			int loginType = params.getLoginType(NuNuService.this);
			params.verification(account, password, loginType, null,
					NuNuService.this);
			break;
		}
		case -2:
			// For -2, stop polling before showing the forced-exit screen.
			isStop = true;
			compulsoryExitAlarm();
			break;
		case 1:
		case 2:
		case 3:
		case 25:
		case 26:
		case 27:
		case 10:
		case 11:
		case 12:
		case 13:
			msg = analyDataUtil.analyMsg(jsonObject, msgType, mineID);
			receiveMessage(msg,  returnLastMsg(m, msg, isLastMsg));
			break;
		case 4:
			msg = analyDataUtil.analyFileMsg(jsonObject, msgType, mineID);
			receiveMessage(msg,  returnLastMsg(m, msg, isLastMsg));
			break;
		case 19:
		case 20:
		case 21: 
			msg = analyDataUtil.analyGroupFileMsg(jsonObject, msgType, mineID);
			receiveMessage(msg,  returnLastMsg(m, msg, isLastMsg));
			break;
		case 22:
		case 23: 
			msg = analyDataUtil.analyGroupMsg(jsonObject, msgType, mineID);
			receiveMessage(msg,  returnLastMsg(m, msg, isLastMsg));
			break;
		case 8:
		case 14:
		case 15:
			msg = analyDataUtil.analyFileMsg(jsonObject, msgType, mineID);
			receiveMessage(msg,  returnLastMsg(m, msg, isLastMsg));
			break;
		}
	}

	/**
	 * Example: a batch from A, B, then A stores A, then B, then replaces A. The third call returns
	 * two summaries, one each for A and B, in HashMap key order rather than arrival order, and
	 * clears the map.
	 */
	private List<LastMessage> returnLastMsg(Map<String, LastMessage> m,ChatMessage msg, boolean isLastMsg){
		LastMessage lastMessage = analyDataUtil
				.analyLastMsg(msg, NuNuService.this);
		m.put(msg.getOtherID(), lastMessage);
		
		List<LastMessage> lastMessages = null; 
		if (isLastMsg) {
			lastMessages = new ArrayList<LastMessage>();
			for (String key : m.keySet()) {
				lastMessages.add(m.get(key));
			}
			m.clear();
			// Sound and vibration are decided once per batch here, not once per message.
			isPrompt(lastMessages);
		}
		return lastMessages;
	}
	
	/**
	 * Plays the alert if at least one conversation in the batch has group prompt setting 1, and
	 * plays it only once however many qualify.
	 */
	private void isPrompt(List<LastMessage> lastMessages){
		boolean isPrompt = false;
		for (LastMessage l : lastMessages) {
			if (l != null) {
				int type = params.getGroupPrompt(NuNuService.this, l.getOtherID());
				if (type == 1) {
					isPrompt = true;
				}
			}
		}
		if (isPrompt) {
			isPlayMsgSound(NuNuService.this, mineID);
			isPlayVibration(NuNuService.this, mineID);
		}
	}
	
	
	// 声音设置
	private void isPlayMsgSound(Context context, String mineAccount) {
		boolean isOpen = SystemParams.getParams().getSound(context, mineAccount);

		if (isOpen) {
			// The player is created and prepared once with the default notification sound, then
			// reused. If setup fails it is released and set back to null, so a later message tries
			// again.
			if (msgSound == null) {
				try {
					msgSound = new MediaPlayer();
					msgSound.setDataSource(context, RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					msgSound.prepare();

				} catch (Exception e) {
					e.printStackTrace();
					if (msgSound != null) {
						msgSound.release();
					}
					msgSound = null;
				}
			}
			if (msgSound != null) {
				msgSound.start();
			}
		}
	}

	// 震动设置
	private void isPlayVibration(Context context, String mineAccount) {
		boolean isOpen = SystemParams.getParams().getVibration(context,
				mineAccount);

		if (isOpen) {
			// Waits 10 ms, vibrates 200 ms, pauses 100 ms, then vibrates 200 ms.
			long[] pattern = { 10, 200, 100, 200 }; // OFF/ON/OFF/ON...
			if (vibrator == null) {
				vibrator = (Vibrator) context
						.getSystemService(Service.VIBRATOR_SERVICE);
			}
			vibrator.vibrate(pattern, -1);// 重复，-1不重复，非-1为从pattern的指定下标开始重复
		}
	}

	/**
	 * Every message is saved first. If Method.isRunningPackName reports true and the open chat is
	 * with the sender, the chat screen gets the message directly. Otherwise the counts and the
	 * record list are updated. When it reports false, a notification is also built, but only on
	 * the batch-final call, whose list is non-null.
	 */
	private void receiveMessage(ChatMessage chatMessage, List<LastMessage> lastMessages) {
		saveMsgToDb(chatMessage, lastMessages);
		if (Method.isRunningPackName(this)) {
			if (interMethod.chatActivityLister != null
					&& interMethod.getChatId().equals(
							chatMessage.getOtherID())) {
				interMethod.chatActivityLister.sendChat(chatMessage);
			} else {
				sendChatRecord(chatMessage, lastMessages);
			}
		} else {
			sendChatRecord(chatMessage, lastMessages);
			downHeadImg(lastMessages);
		}
		
	}

	private synchronized void downHeadImg(List<LastMessage> lastMessages){
		if (lastMessages != null && lastMessages.size() > 0) {
			// The notification uses the last entry of the list and waits for its head image; the
			// callback builds it once the bitmap arrives.
			final LastMessage lastMessage = lastMessages.get(lastMessages.size()-1);
			String headImgUrl = lastMessage.getOtherHeadImgUrl();
			imageParams.setCallBack(new ImageParams.ImageCallBack() {

				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					createNotification(NuNuService.this, lastMessage, bitmap);
				}
				
			});
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, headImgUrl, null);
		}
	}
	
	private void createNotification(Context context,
			LastMessage lastMessage, Bitmap bitmap) {
		NotificationManager manager = Method.getManager(context);
		String lastMsg = getLastMsg(lastMessage, context);
		CharSequence ticker = new StringBuilder(
				String.valueOf(lastMessage.getOtherNickName())).append(":").append(lastMsg).toString();
		 NotificationBean notificationBean = new NotificationBean(context, ticker, lastMessage, lastMsg, bitmap);
		// The fixed ID 2 means each new notification replaces the previous one.
		manager.notify(2, notificationBean);
	}

	/**
	 * Turns the stored last message into preview text. Type 3 takes the content of its first
	 * text-and-image part, the listed system types use the parsed system message, and other types
	 * use the raw text. Parse misses leave an empty string.
	 */
	private String getLastMsg(LastMessage lastMessage, Context context) {
		String msg = "";
		String lastMsg = lastMessage.getLastMessageText();
		int type = lastMessage.getType();
		switch (type) {
		case 3:
			List<TextAndImage> list = AnalyDataUtil.getAnalyDataUtil()
					.analyTextAndImage(lastMessage.getLastMessageText());
			if (list != null && list.size() > 0) {
				msg = list.get(0).getContent();
			}
			break;
		case 1:
		case 10:
		case 11:
		case 12:
		case 13:
		case 25:
		case 27:
			if (lastMsg != null && !lastMsg.equals("")) {
				SysMsg sysMsg = AnalyDataUtil.getAnalyDataUtil()
						.getSystemMsgJson(lastMsg);
				if (sysMsg != null) {
					msg = sysMsg.getMsg();
				}
			}
			break;
		default:
			msg = lastMsg;
			break;
		}
		return msg;
	}
	
	private void saveMsgToDb(ChatMessage chatMessage,List<LastMessage> lastMessages) {
		DbSqlMessage.getDbMessageSql(this).saveChatMessage(chatMessage);
		if (lastMessages != null) {
			for (LastMessage l : lastMessages) {
				DbSqlMessage.getDbMessageSql(this).insertLastMessage(l);
			}
		}
	}

	private void sendChatRecord(ChatMessage chatMessage, List<LastMessage> lastMessages) {
		// The sender's unread count rises before the summaries are sent, so the numbers reported
		// include this message.
		cachMsg.addCount(chatMessage.getOtherID());
		if (lastMessages != null) {
			for (LastMessage l : lastMessages) {
				int num = cachMsg.getCount(l.getOtherID());
				if (interMethod.recordActivityLister != null) {
					interMethod.recordActivityLister.sendFriendInfo(num, l);
				}
			}
			sendNumToMain();
		}	
	}

	private void sendNumToMain() {
		if (interMethod.mainActivityLister != null) {
			// The badge total is unread requests plus the cached message count from fullCount.
			int allNum = cachMsg.getUnReadRequest() + cachMsg.fullCount();
			interMethod.mainActivityLister.sendMainNum(allNum);
		}

	}
	
	private void compulsoryExitAlarm() {
		Intent i = new Intent();
		i.setClass(NuNuService.this, MainActivity.class);
		// NEW_TASK is needed to start an activity from a service context.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// 下线提示
		params.setCompulsoryExit(true);
		startActivity(i);

		// After one second the compulsory-exit listener, if registered, is told. The task cancels
		// its own timer so the timer thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				if (interMethod.compulsoryExitLister != null) {
					interMethod.compulsoryExitLister.compulsoryExit();
				}
			}

		}, 1000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Setting isStop lets the current poll finish but keeps pushInfo from starting another.
		isStop = true;
		stopForeground(true);
	}
}
