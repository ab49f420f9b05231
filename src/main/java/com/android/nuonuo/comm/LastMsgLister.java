/*
 * Callback contract for friend-message updates: deliver a message by type, refresh, or delete by
 * friend jid and tag.
 */
package com.android.nuonuo.comm;

import com.android.nuonuo.gui.bean.LastMessage;

//好友消息
public interface LastMsgLister{
	public void sendFriendInfo(int type,LastMessage msg);
	public void updateMsg();
	public void delete(String friendjid,String tag);
}
