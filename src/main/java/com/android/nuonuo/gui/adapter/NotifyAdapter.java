/*
 * Shows notification ChatMessages as rows of notify_msg_item, reusing child views through a
 * ViewHolder kept in the view tag. getView formats the send time with MyDate and resets the avatar
 * and texts to defaults. Then, only for message types 11 and 12, it parses the content through
 * AnalyDataUtil into a SysMsg that supplies the avatar URL, nickname, message and content. The
 * read flag picks the row background.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.SysMsg;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.AnalyDataUtil;
import com.android.nuonuo.util.MyDate;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends BaseAdapter {
	
	private Context context;
	private List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
	private LayoutInflater myInflater;
	private ImageParams imageParams;
	private AsyncBitmapLoader bitmapLoader;
	/**
	 * Bound to the looper of the thread that builds the adapter, and handed to the bitmap loader
	 * through imageParams.
	 */
	private Handler handler = new Handler();
	
	public NotifyAdapter(Context context){
		this.context = context;
		imageParams = new ImageParams(120, R.drawable.user_terry, handler);
		bitmapLoader = AsyncBitmapLoader.getBitmapLoader();
	}
	@Override
	public int getCount() {
		return chatMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ChatMessage chatMessage = chatMessages.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();	
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(R.layout.notify_msg_item, null);	
			
			viewHolder.imageView = (CircleImageView) convertView.findViewById(R.id.user_pic);
			viewHolder.notifyNameText = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.notifyTimeText = (TextView) convertView.findViewById(R.id.notify_time);
			viewHolder.notifyMsgText = (EmojiconTextView) convertView.findViewById(R.id.notify_msg); 
			viewHolder.notifyContentText = (EmojiconTextView) convertView.findViewById(R.id.notify_content); 
			viewHolder.listItemLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
			convertView.setTag(viewHolder);	
		} else {
			viewHolder = (ViewHolder) convertView.getTag();		
		}
		
		viewHolder.notifyTimeText.setText(MyDate.getDynamicTime(MyDate.changeDate(chatMessage.getSendTime()), context));
		// Reset before the type switch because a recycled row still holds the previous message's
		// avatar and texts. Any type other than 11 or 12 keeps these defaults.
		viewHolder.imageView.setImageResource(R.drawable.user_terry);
		viewHolder.notifyNameText.setText("");
		viewHolder.notifyMsgText.setText("");
		viewHolder.notifyContentText.setText("");
		switch (chatMessage.getType()) {
		
		case 11:
		case 12:
			this.handleDynamicMsg(viewHolder, chatMessage);
			break;
		}
		
		// Both branches set a background, so a recycled row never keeps the previous read state.
		if(chatMessage.isRead()){
			viewHolder.listItemLayout.setBackgroundResource(R.drawable.list_item_bg);
		} else{
			viewHolder.listItemLayout.setBackgroundResource(R.drawable.list_item_bg_default);
		}	
		
		return convertView;
	}
	
	/**
	 * dynamic notify data
	 * @param viewHolder
	 * @param chatMessage
	 */
	private void handleDynamicMsg(final ViewHolder viewHolder, ChatMessage chatMessage) {
		 
		String msg = chatMessage.getChatContent();
		 
		// getDynamicNotifyJson receives the message type along with the raw content. When it
		// returns null, the row keeps the defaults set in getView.
		SysMsg sysMsg = AnalyDataUtil.getAnalyDataUtil().getDynamicNotifyJson(context, msg, chatMessage.getType());
		if(sysMsg != null){
			bitmapLoader.loadBitmap(imageParams, sysMsg.getHeadImgUrl(), viewHolder.imageView);
			viewHolder.notifyMsgText.setText(sysMsg.getMsg());
			viewHolder.notifyContentText.setText(sysMsg.getContent());
			viewHolder.notifyNameText.setText(sysMsg.getNickName());
		}
	}
	
	class ViewHolder {
		CircleImageView imageView;
		TextView notifyNameText;
		TextView notifyTimeText;
		EmojiconTextView notifyMsgText;
		EmojiconTextView notifyContentText;
		RelativeLayout listItemLayout;
	}
	
	/**
	 * Returns the field itself, so callers can change the messages in place.
	 */
	public List<ChatMessage> getChatMessages() {
		return chatMessages;
	}
	/**
	 * Replaces the list by reference without calling notifyDataSetChanged.
	 */
	public void setChatMessages(List<ChatMessage> chatMessages) {
		this.chatMessages = chatMessages;
	}

}
