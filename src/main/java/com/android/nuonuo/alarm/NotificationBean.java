/*
 * Builds a new-message notification showing the other party's nickname, the message text and an
 * optional avatar, and opens the chat intent when tapped. Because build() runs as the argument of
 * this(...), the Builder's Notification is made first, written into a Parcel rewound to position
 * 0, and then read into this subclass by the Parcel constructor. On API 26 and later the
 * notification goes through a channel, created once with no sound and no vibration.
 */
package com.android.nuonuo.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.LastMessage;

/**
 * 新消息通知：对方昵称、消息内容、对方头像，点击打开聊天（或系统通知）界面。
 * 提示音和震动由服务按设置自己播放，通知本身不响不震。
 */
public class NotificationBean extends Notification {

	/** 消息通知渠道（Android 8.0起需要） */
	private static final String CHANNEL_ID = "nuonuo_msg";

	/**
	 * @param context
	 * @param tickerText 状态栏滚动文字
	 * @param lastMessage 最后一条消息
	 * @param msg 通知内容
	 * @param bitmap 对方头像，可为null
	 */
	public NotificationBean(Context context, CharSequence tickerText,
			LastMessage lastMessage, String msg, Bitmap bitmap) {
		// Delegating with this(...) lets the static build() run before the superclass reads the
		// parcel.
		this(build(context, tickerText, lastMessage, msg, bitmap));
	}

	private NotificationBean(Parcel parcel) {
		super(parcel);
		// The parcel was obtained in build() and is no longer needed once the superclass
		// constructor has read it, so it is returned to the pool here.
		parcel.recycle();
	}

	/**
	 * 用Builder生成通知，再经Parcel读入本对象
	 */
	private static Parcel build(Context context, CharSequence tickerText,
			LastMessage lastMessage, String msg, Bitmap bitmap) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = Method.getManager(context);
			// The channel is created only when missing, so later calls reuse the existing one and
			// the sound and vibration settings below apply only when it is first made.
			if (manager.getNotificationChannel(CHANNEL_ID) == null) {
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
						context.getString(R.string.message), NotificationManager.IMPORTANCE_DEFAULT);
				channel.setSound(null, null);
				channel.enableVibration(false);
				manager.createNotificationChannel(channel);
			}
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE is added only from API 23, which is where the flag exists.
		if (Build.VERSION.SDK_INT >= 23) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// Request code 0 is used for every message, so with FLAG_UPDATE_CURRENT, chat intents that
		// match by action, data and component share one PendingIntent whose extras the newest
		// notification replaces.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				Method.getChatIntent(context, lastMessage), flags);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setTicker(tickerText)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(lastMessage.getOtherNickName())
				.setContentText(msg)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		// The large icon is set only when Method.checkBitmap accepts the bitmap, so a null avatar
		// leaves it unset.
		if (Method.checkBitmap(bitmap)) {
			builder.setLargeIcon(bitmap);
		}
		Parcel parcel = Parcel.obtain();
		builder.build().writeToParcel(parcel, 0);
		// The write left the position at the end of the data; rewinding to 0 lets the constructor
		// read from the start.
		parcel.setDataPosition(0);
		return parcel;
	}
}
