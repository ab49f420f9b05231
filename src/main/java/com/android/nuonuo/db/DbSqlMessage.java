/*
 * Stores and reads a user's chat data: one summary row per conversation partner (lastMessages),
 * the full message history (messages) and sender names and avatars (user). Saving a message also
 * upserts its sender, so the left join in selectChatMessageSql can attach a name and avatar to
 * each history row. Conversation summaries are upserted by trying an update first and inserting
 * only when no row matched. Every query is scoped by the owner's own ID (mineID), so one database
 * can hold data for several accounts.
 */
package com.android.nuonuo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.ChatUser;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.util.AnalyDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SQL，一些对话表的更新和获取方法
 */
public class DbSqlMessage {
    /**
     * Built by the constructor as its own DatabaseHelper, so each DbSqlMessage holds its own
     * connection, separate from the one DatabaseHelper.getInstance shares.
     */
    private DatabaseHelper helper;
    public static DbSqlMessage dbSqlMessage;
    /**
     * The left join keeps messages whose sender has no user row, giving them null nickName and
     * headImgName. The two limit arguments are an offset and a count, applied to the newest-first
     * order: from=0, to=20 returns the 20 newest, and from=20, to=20 returns the next 20.
     */
    public static String selectChatMessageSql = "select ID,mineID,otherID,m.userID,nickName," +
            "headImgName,sendTime,messageType,messageText,isChatFlag,soundTime,sendState,sendID,original_File" +
            ",thumbnail_File,file_name,file_size,isRead,messageState from messages m left join user u on " +
            "m.userID=u.userID where mineID=? and otherID=? order by ID desc limit ?,?";

    /**
     * count(*) always yields exactly one row, 0 when the pair has no summary.
     */
    public final static String isHaveOneLastMessageSql = "SELECT count(*) FROM lastMessages WHERE mineID = ? and otherID=?";

    public final static String selectTypeFromLastMessageSql = "SELECT type FROM lastMessages WHERE mineID = ? and otherID=?";

    public final static String isHaveOneUserSql = "SELECT count(*) FROM user WHERE userID = ?";

    /**
     * Lazily creates the shared instance on first call; later calls return it whatever context is
     * passed.
     */
    public static DbSqlMessage getDbMessageSql(Context context) {
        if (dbSqlMessage == null) {
            dbSqlMessage = new DbSqlMessage(context);
        }
        return dbSqlMessage;
    }

    public DbSqlMessage(Context context) {
        this.helper = new DatabaseHelper(context);
    }


    /**
     * 新增一条，与自己发送聊天的好友最后一条消息记录
     * 如果该消息已存在，更改时间和内容等属性在界面中显示
     *
     * @param lastMessage
     */
    public synchronized void insertLastMessage(LastMessage lastMessage) {
        // Every column is filled, so the same values can serve both the update and the fallback
        // insert.
        ContentValues values = new ContentValues();
        values.put("mineID", lastMessage.getMineID());
        values.put("otherID", lastMessage.getOtherID());
        values.put("otherNickName", lastMessage.getOtherNickName());
        values.put("otherHeadImgName", lastMessage.getOtherHeadImgUrl());
        values.put("type", lastMessage.getType());
        values.put("lastTime", lastMessage.getLastTime());
        values.put("lastMessageText", lastMessage.getLastMessageText());
        // Update-then-insert: ret is the number of summary rows for this pair, so 0 means none
        // exists yet and one is inserted. The synchronized modifier keeps two threads on this
        // instance from both seeing 0 and inserting twice.
        long ret = helper.update("lastMessages", values, "mineID=? and otherID=?",
                new String[]{lastMessage.getMineID(), lastMessage.getOtherID()});
        if (ret < 1) {
            helper.insert("lastMessages", values);
        }
    }

    /**
     * 更新最后一条消息的列表,只更新昵称和头像
     *
     * @param lastMessage
     */
    public synchronized void updateLastMessage(LastMessage lastMessage) {
        ContentValues values = new ContentValues();
        values.put("otherNickName", lastMessage.getOtherNickName());
        values.put("otherHeadImgName", lastMessage.getOtherHeadImgUrl());
        // The type must match as well, so a summary stored under a different type is left
        // unchanged.
        helper.update("lastMessages", values, "type=? and mineID=? and otherID=?", new String[]{
                String.valueOf(lastMessage.getType()), lastMessage.getMineID(), lastMessage.getOtherID()});
    }

    /**
     * 查询最后一条，与自己发送聊天的好友最后一条消息记录（聊天列表）
     *
     * @param account
     * @return
     */
    public synchronized List<LastMessage> selectAllLastMessage(String account) {
        // The projection order fixes the cursor indexes read below, 0 for mineID through 6 for
        // lastMessageText; rows come newest first by lastTime.
        Cursor cursor = helper.querySort("lastMessages", new String[]{"mineID",
                "otherID", "otherNickName", "otherHeadImgName", "type", "lastTime",
                "lastMessageText"}, "mineID=?", new String[]{account}, "lastTime desc");
        List<LastMessage> lastMessageList = Collections.synchronizedList(new ArrayList<LastMessage>());
        while (cursor.moveToNext()) {
            LastMessage lastMessage = new LastMessage();
            lastMessage.setMineID(cursor.getString(0));
            lastMessage.setOtherID(cursor.getString(1));
            lastMessage.setOtherNickName(cursor.getString(2));
            lastMessage.setOtherHeadImgUrl(cursor.getString(3));
            lastMessage.setType(cursor.getInt(4));
            lastMessage.setLastTime(cursor.getLong(5));
            lastMessage.setLastMessageText(cursor.getString(6));
            lastMessageList.add(lastMessage);
        }
        cursor.close();
        return lastMessageList;
    }

    /**
     * 根据type删除
     *
     * @param type
     * @param account
     */
    public void deleteLastMessageByType(int type, String account) {
        // Restricted to the given owner, so summaries of the same type belonging to other accounts
        // stay.
        helper.delete("lastMessages", "type=? and mineID=?", new String[]{String.valueOf(type), account});
    }

    /**
     * 根据别人的账号
     *
     * @param account
     * @param friendAccount
     */
    public void deleteLastMessageByAccount(String account, String friendAccount) {
        helper.delete("lastMessages", "mineID=? and otherID=?", new String[]{account, friendAccount});
    }

    /**
     * 查询最后一个最后一个会话记录中，是否有这个聊天对象，存在大于0，不存在为0
     *
     * @param account
     * @param otherAccount
     * @return
     */
    public int isHaveOneLastMessage(String account, String otherAccount) {
        // Reads the single count row and stops; count stays 0 only if no row comes back at all.
        Cursor cursor = helper.querySql(isHaveOneLastMessageSql, new String[]{account, otherAccount});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
            break;
        }
        cursor.close();
        return count;
    }

    /**
     * 查询某条信息的类型
     *
     * @param account
     * @param otherAccount
     * @return
     */
    public int selectTypeFromLastMessage(String account, String otherAccount) {
        // Returns the type of the first matching row, or 0 when none exists, which looks the same
        // as a stored type of 0.
        Cursor cursor = helper.querySql(selectTypeFromLastMessageSql, new String[]{account, otherAccount});
        int type = 0;
        while (cursor.moveToNext()) {
            type = cursor.getInt(0);
            break;
        }
        cursor.close();
        return type;
    }

    /**
     * 保存聊天信息
     *
     * @param chatMessage
     */
    public synchronized void saveChatMessage(ChatMessage chatMessage) {
        ContentValues values = new ContentValues();
        values.put("sendTime", chatMessage.getSendTime());
        values.put("messageType", chatMessage.getType());
        values.put("messageText", chatMessage.getChatContent());
        values.put("mineID", chatMessage.getMineID());
        values.put("otherID", chatMessage.getOtherID());
        // getUser() must be non-null here, since it is dereferenced before saveUser runs its own
        // null check.
        values.put("userID", chatMessage.getUser().getUserID());
        // Stored as 1 for true and 2 for false; selectChatMessage reads only 1 as true, so any
        // other value becomes false.
        if (chatMessage.isChatFlag()) {
            values.put("isChatFlag", 1);
        } else {
            values.put("isChatFlag", 2);
        }
        values.put("sendState", chatMessage.getSendState());
        values.put("sendID", chatMessage.getSendID());
        values.put("soundTime", chatMessage.getSoundTime());
        values.put("original_File", chatMessage.getOriginalFile());
        values.put("thumbnail_File", chatMessage.getThumbnailFile());
        values.put("file_name", chatMessage.getFileName());
        values.put("file_size", chatMessage.getFileSize());
        // Stored as 1 or 0; selectChatMessage treats any non-zero value as read.
        values.put("isRead", chatMessage.isRead() ? 1 : 0);
        // messageState is not set on insert and is written later by updateMessageState.
        helper.insert("messages", values);
        // Upserts the sender after the message row so the join in selectChatMessageSql can find
        // the sender's name and avatar.
        saveUser(chatMessage.getUser());
    }

    /**
     * 根据系统的sendID更新消息状态
     *
     * @param sendState
     * @param messageID
     */
    public synchronized void updateMessage(int sendState, String messageID) {
        ContentValues values = new ContentValues();
        values.put("sendState", sendState);
        // Matches by sendID alone, across all owners, so every row sharing that sendID gets the
        // new state.
        helper.update("messages", values, "sendID=?", new String[]{messageID});
    }

    /**
     * 更新此消息的已读状态
     *
     * @param isRead
     * @param sendID
     */
    public synchronized void updateMessageRead(boolean isRead, String sendID) {
        ContentValues values = new ContentValues();
        values.put("isRead", isRead);
        helper.update("messages", values, "sendID=?", new String[]{sendID});
    }

    /**
     * 修改消息状态
     *
     * @param messageState
     * @param sendID
     */
    public synchronized void updateMessageState(int messageState,
                                                String sendID) {
        ContentValues values = new ContentValues();
        values.put("messageState", messageState);
        helper.update("messages", values, "sendID=?", new String[]{sendID});
    }

    /**
     * 删除某个聊天的记录
     *
     * @param account
     * @param friendAccount
     */
    public void deleteChatMessage(String account, String friendAccount) {
        helper.delete("messages", "mineID=? and otherID=?",
                new String[]{account, friendAccount});
    }

    /**
     * 删除一条消息
     *
     * @param account
     * @param messageID
     */
    public void deleteOneChatMessage(String account, String messageID) {
        // Requires both the owner and sendID to match, so a sendID stored under another account
        // survives.
        helper.delete("messages", "mineID=? and sendID=?",
                new String[]{account, messageID});
    }

    /**
     * 最新的会话记录
     *
     * @param account
     * @param otherAccount
     * @param from
     * @param to
     * @param isDesc
     * @return
     */
    public synchronized List<ChatMessage> selectChatMessage(String account, String otherAccount,
                                                            int from, int to, boolean isDesc) {
        List<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();
        // Numeric limit arguments are passed as strings because rawQuery only binds String
        // arguments.
        Cursor cursor = helper.querySql(selectChatMessageSql, new String[]{account, otherAccount,
                String.valueOf(from), String.valueOf(to)});
        while (cursor.moveToNext()) {
            ChatMessage chatMessage = new ChatMessage();
            // Columns are looked up by name, so reordering the select list in selectChatMessageSql
            // does not break these reads.
            int colIndex = cursor.getColumnIndex("mineID");
            chatMessage.setMineID(cursor.getString(colIndex));
            colIndex = cursor.getColumnIndex("otherID");
            chatMessage.setOtherID(cursor.getString(colIndex));
            ChatUser chatUser = new ChatUser();
            colIndex = cursor.getColumnIndex("userID");
            chatUser.setUserID(cursor.getString(colIndex));
            colIndex = cursor.getColumnIndex("nickName");
            chatUser.setNickName(cursor.getString(colIndex));
            colIndex = cursor.getColumnIndex("headImgName");
            chatUser.setHeadImgName(cursor.getString(colIndex));
            chatMessage.setUser(chatUser);
            colIndex = cursor.getColumnIndex("sendTime");
            chatMessage.setSendTime(cursor.getString(colIndex));
            colIndex = cursor.getColumnIndex("messageType");
            chatMessage.setType(cursor.getInt(colIndex));
            colIndex = cursor.getColumnIndex("messageText");
            chatMessage.setChatContent(cursor.getString(colIndex));
            colIndex = cursor.getColumnIndex("isChatFlag");
            if (cursor.getInt(colIndex) == 1) chatMessage.setChatFlag(true);
            else chatMessage.setChatFlag(false);
            colIndex = cursor.getColumnIndex("soundTime");
            chatMessage.setSoundTime(cursor.getInt(colIndex));
            colIndex = cursor.getColumnIndex("sendState");
            chatMessage.setSendState(cursor.getInt(colIndex));
            colIndex = cursor.getColumnIndex("sendID");
            chatMessage.setSendID(cursor.getString(colIndex));
            colIndex = cursor.getColumnIndex("original_File");
            chatMessage.setOriginalFile(cursor.getString(colIndex));
            colIndex = cursor.getColumnIndex("thumbnail_File");
            chatMessage.setThumbnailFile(cursor.getString(colIndex));
            colIndex = cursor.getColumnIndex("file_name");
            chatMessage.setFileName(cursor.getString(colIndex));
            colIndex = cursor.getColumnIndex("file_size");
            chatMessage.setFileSize(cursor.getLong(colIndex));
            colIndex = cursor.getColumnIndex("isRead");
            chatMessage.setRead(cursor.getInt(colIndex) != 0);
            colIndex = cursor.getColumnIndex("messageState");
            chatMessage.setMessageState(cursor.getInt(colIndex));
            // Rows arrive newest first; inserting each one at the front reverses the page to
            // oldest first. Rows with IDs 30, 29, 28 become the list 28, 29, 30; with isDesc false
            // the list stays 30, 29, 28.
            if (isDesc) chatMessageList.add(0, chatMessage);
            else chatMessageList.add(chatMessage);
        }
        cursor.close();
        return chatMessageList;
    }

    /**
     * 保存一条最后消息记录
     *
     * @param context
     * @param chatMessage
     * @return
     */
    public LastMessage saveOneLastMessage(Context context, ChatMessage chatMessage) {
        LastMessage lastMessage = new LastMessage();
        lastMessage.setMineID(chatMessage.getMineID());
        lastMessage.setOtherID(chatMessage.getOtherID());
        // Uses the device clock at save time, not the message's sendTime, so the summary sorts by
        // when it was recorded.
        lastMessage.setLastTime(System.currentTimeMillis());
        lastMessage.setType(chatMessage.getType());
        lastMessage.setOtherHeadImgUrl(chatMessage.getOtherHeadImgUrl());
        lastMessage.setOtherNickName(chatMessage.getOtherNickName());
        // Receives the partly built summary and the source message before the summary is stored.
        AnalyDataUtil.setLastMsg(lastMessage, chatMessage, context);
        // Upserts by owner and partner, so repeated messages keep one summary row per
        // conversation; the returned object is the one just stored.
        insertLastMessage(lastMessage);
        return lastMessage;
    }

    // 联系人部分
    public void saveUser(ChatUser user) {
        // A null user is ignored; otherwise the existence check picks update or insert, because
        // user.userID is the primary key and a second insert of the same ID is rejected.
        if (user != null) {
            if (isHaveOneUser(user.getUserID()) > 0) updateUser(user);
            else insertUser(user);
        }
    }

    public int isHaveOneUser(String account) {
        Cursor cursor = helper.querySql(isHaveOneUserSql, new String[]{account});
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
            break;
        }
        cursor.close();
        return count;
    }

    /**
     * Changes only the name and avatar; the userID is the row key.
     */
    public void updateUser(ChatUser user) {
        ContentValues values = new ContentValues();
        values.put("nickName", user.getNickName());
        values.put("headImgName", user.getHeadImgName());
        helper.update("user", values, "userID=?", new String[]{user.getUserID()});
    }

    public synchronized void insertUser(ChatUser user) {
        ContentValues values = new ContentValues();
        values.put("userID", user.getUserID());
        values.put("nickName", user.getNickName());
        values.put("headImgName", user.getHeadImgName());
        helper.insert("user", values);
    }

}
