package com.android.nuonuo.comm;

import com.android.nuonuo.gui.bean.ChatMessage;

//聊天页面消息
public interface ChatLister {
	//更新文件上传、下载进度
	public void update(String id, int progress, String sendID);
	//收到新消息
	public void sendChat(ChatMessage chatMessage);
	//修改消息
	public void modify(ChatMessage chatMessage);
	//重发消息
	public void sendRepeatMsg(ChatMessage chatMessage);
}
