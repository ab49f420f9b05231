package com.android.nuonuo.alarm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.alarm.data.CachMsg;
import com.android.nuonuo.comm.ChatType;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.bean.SysMsg;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.AnalyDataUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles broadcasts keyed by the int extra "type": a forced logout, or one of the listed message
 * kinds. Any other value, including a missing extra (read as 0), is ignored.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private InterMethod interMethod = InterMethod.getInstance();
    private CachMsg cachMsg = CachMsg.getInstance();
    private SystemParams params = SystemParams.getParams();
    private LastMessage lastMessage;
    private ImageParams imageParams = new ImageParams(80, true);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            int type = intent.getIntExtra("type", 0);
            switch (type) {
                case ChatType.EXTRUSION_LINE:
                    compulsoryExitAlarm(context);
                    break;
                case ChatType.ONE_COMMON_MESSAGE:
                case ChatType.ONE_FILE_MESSAGE:
                case ChatType.ONE_IMAGE_MESSAGE:
                case ChatType.SEND_DYNAMIC_TO_FANS:
                case ChatType.ADD_FANS:
                case ChatType.DYNAMIC_COMMENT_REPLY:
                case ChatType.BOOK_MESSAGE:
                case ChatType.ONE_SOUND_MESSAGE:
                case ChatType.PUSH_MESSAGE:
                    // The sender must put the messages under the keys "chatMessage" and
                    // "lastMessage" or these casts get null.
                    ChatMessage chatMessage = (ChatMessage) intent.getSerializableExtra("chatMessage");
                    lastMessage = (LastMessage) intent.getSerializableExtra("lastMessage");
                    receiveMessage(context, chatMessage, lastMessage, type);
                    break;
            }
        }
    }

    /**
     * Both records are stored before routing, so the message is kept whatever the UI state. If the
     * open chat is with this sender, the message goes straight to it and no unread count is added.
     * A notification is built only when the app is not running.
     */
    private void receiveMessage(Context context, ChatMessage chatMessage, LastMessage lastMessage, int type) {
        DbSqlMessage.getDbMessageSql(context).saveChatMessage(chatMessage);
        DbSqlMessage.getDbMessageSql(context).insertLastMessage(lastMessage);
        if (Method.isRunningPackName(context)) {
            if (interMethod.chatActivityLister != null && interMethod.getChatId().equals(chatMessage.getOtherID())) {
                interMethod.chatActivityLister.sendChat(chatMessage);
            } else {
                sendChatRecord(context, lastMessage, type);
            }
        } else {
            sendChatRecord(context, lastMessage, type);
            downHeadImg(context, lastMessage);
        }
    }

    private void sendChatRecord(Context context, LastMessage lastMessage, int type) {
        // The count is incremented before it is read, so the record screen receives a count that
        // includes this message.
        cachMsg.addCount(lastMessage.getOtherID());
        int num = cachMsg.getCount(lastMessage.getOtherID());
        if (interMethod.recordActivityLister != null) {
            interMethod.recordActivityLister.sendFriendInfo(num, lastMessage);
        }
        sendNumToMain();
    }

    /**
     * The compulsory-exit flag is set before the activity starts so MainActivity can see it on
     * launch. The exit callback fires one second later on the Timer's background thread. If no
     * listener is registered by then, it is skipped.
     */
    private void compulsoryExitAlarm(Context context) {
        Intent i = new Intent();
        i.setClass(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        params.setCompulsoryExit(true);
        context.startActivity(i);

        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                if (interMethod.compulsoryExitLister != null) {
                    interMethod.compulsoryExitLister.compulsoryExit();
                }
            }
        };
        timer.schedule(timerTask, 1000);
    }

    private void sendNumToMain() {
        if (interMethod.mainActivityLister != null) {
            // Badge total is unread requests plus cachMsg.fullCount(), e.g. 2 requests and 3
            // messages give 5.
            int allNum = cachMsg.getUnReadRequest() + cachMsg.fullCount();
            interMethod.mainActivityLister.sendMainNum(allNum);
        }
    }

    // 下载头像作notifaction
    private synchronized void downHeadImg(final Context context,
                                          final LastMessage lastMessage) {
        String headImgUrl = lastMessage.getOtherHeadImgUrl();
        // The notification is posted only from this callback, after the head image load returns.
        // No ImageView is passed because the bitmap is only used for the notification.
        AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, headImgUrl,
                null, new AsyncBitmapLoader.ImageCallBack() {

                    @Override
                    public void imageLoad(ImageView imageView, Bitmap bitmap) {
                        createNotification(context, lastMessage, bitmap);
                    }
                });
    }

    private void createNotification(Context context, LastMessage lastMessage,
                                    Bitmap bitmap) {
        NotificationManager manager = Method.getManager(context);
        String msg = getLastMsg(lastMessage, context);
        CharSequence tickerText = lastMessage.getOtherNickName() + ":" + msg;
        NotificationBean notification = new NotificationBean(context, tickerText,
                lastMessage, msg, bitmap);
        // The same id 2 is used every time, so each new notification replaces the previous one
        // instead of adding another.
        manager.notify(2, notification);
    }

    // 最后消息
    private String getLastMsg(LastMessage lastMessage, Context context) {
        // Returns "" for unlisted types, for an empty body from "10000", or when parsing yields
        // null.
        String msg = "";
        String lastMsg = lastMessage.getLastMessageText();
        // Messages from other ID "10000" carry a body that is parsed per type by getSystemMsgJson
        // rather than shown as is.
        if (lastMessage.getOtherID().equals("10000")) {
            switch (lastMessage.getType()) {
                case ChatType.PUSH_MESSAGE:
                case ChatType.ADD_FANS:
                case ChatType.DYNAMIC_COMMENT_REPLY:
                case ChatType.SEND_DYNAMIC_TO_FANS:
                case ChatType.BOOK_MESSAGE:
                    if (lastMsg != null && !lastMsg.equals("")) {
                        SysMsg sysMsg = AnalyDataUtil.getAnalyDataUtil()
                                .getSystemMsgJson(lastMsg, lastMessage.getType());
                        if (sysMsg != null) {
                            msg = sysMsg.getMsg();
                        }
                    }
                    break;
            }
        } else {
            // Only plain text is shown verbatim; image, file and sound messages show a fixed
            // string resource.
            switch (lastMessage.getType()) {
                case ChatType.ONE_COMMON_MESSAGE:
                    msg = lastMsg;
                    break;
                case ChatType.ONE_IMAGE_MESSAGE:
                    msg = context.getString(R.string.photo_file);
                    break;
                case ChatType.ONE_FILE_MESSAGE:
                    msg = context.getString(R.string.various_file);
                    break;
                case ChatType.ONE_SOUND_MESSAGE:
                    msg = context.getString(R.string.sound_file);
                    break;
            }
        }
        return msg;
    }
}
