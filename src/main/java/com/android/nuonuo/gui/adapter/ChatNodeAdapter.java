package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.bean.SysMsg;
import com.android.nuonuo.gui.bean.TextAndImage;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.AnalyDataUtil;
import com.android.nuonuo.util.MyDate;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

/**
 * Conversation list: one row per other user with avatar, last message preview, time, unread badge
 * and draft marker. The row at "selected" is highlighted.
 */
public class ChatNodeAdapter extends BaseAdapter {
	private Context context;
	private List<LastMessage> lastMessages;
	/**
	 * -1 highlights no row, since positions start at 0.
	 */
	private int selected = -1;
	private SystemParams params;
	// 异步加载图片参数维护
	private ImageParams imageParams;
	/**
	 * Handler() binds to the looper of the thread that creates the adapter. Image load results are
	 * posted through it.
	 */
	private Handler handler = new Handler();

	public ChatNodeAdapter(Context context, List<LastMessage> lastMessages) {
		this.context = context;
		this.lastMessages = lastMessages;
		params = SystemParams.getParams();
		// One ImageParams instance is shared by every row's avatar load.
		imageParams = new ImageParams(120, R.drawable.user_terry, handler);
	}

	@Override
	public int getCount() {
		return lastMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return lastMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		LastMessage lastMessage = lastMessages.get(position);
		ViewControl viewControl = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.nuonuo_msg_item, null);
			viewControl = new ViewControl();
			viewControl.setImageView((CircleImageView) view.findViewById(R.id.user_pic));
			viewControl.setChatNameText((TextView) view.findViewById(R.id.user_name));
			viewControl.setChatRecordText((EmojiconTextView) view.findViewById(R.id.msgc));
			viewControl.setChatTimeText((TextView) view.findViewById(R.id.msgtime));
			viewControl.setChatRecordNumText((TextView) view.findViewById(R.id.newmsg));
			viewControl.setDraftImageView((ImageView) view.findViewById(R.id.draft_icon));
			view.setTag(viewControl);
		} else {
			viewControl = (ViewControl) view.getTag();
		}
		setHeadImgView(lastMessage.getOtherHeadImgUrl(), viewControl.getImageView());
		viewControl.getChatNameText().setText(lastMessage.getOtherNickName());
		setMsgType(lastMessage, viewControl.getChatRecordText());
		viewControl.getChatTimeText().setText(MyDate.getTime(lastMessage.getLastTime(), context));
		// The badge is hidden at zero. It is set explicitly in both cases because a recycled row
		// may still be showing a count.
		if (lastMessage.getUnReadNum() != 0) {
			viewControl.getChatRecordNumText().setText(lastMessage.getUnReadNum() + "");
			viewControl.getChatRecordNumText().setVisibility(View.VISIBLE);
		} else {
			viewControl.getChatRecordNumText().setVisibility(View.GONE);
		}
		// Both branches set the background and all three text colours, so a recycled row that was
		// highlighted does not keep white text.
		if (selected == position) {
			view.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
			viewControl.getChatNameText().setTextColor(context.getResources().getColor(R.color.white));
			viewControl.getChatRecordText().setTextColor(context.getResources().getColor(R.color.white));
			viewControl.getChatTimeText().setTextColor(context.getResources().getColor(R.color.white));
		} else {
			view.setBackgroundResource(R.drawable.list_item_bg);
			viewControl.getChatNameText()
					.setTextColor(context.getResources().getColorStateList(R.color.user_name_font_color));
			viewControl.getChatRecordText()
					.setTextColor(context.getResources().getColorStateList(R.color.user_name_font_color_off));
			viewControl.getChatTimeText()
					.setTextColor(context.getResources().getColorStateList(R.color.user_name_font_color_off));
		}
		// This must run after setMsgType(), because it may replace the preview text set there.
		setDraft(viewControl, lastMessage);
		return view;
	}

	/**
	 * The draft is read from account preferences under the other user's ID, and its save time
	 * under ID + "_time". The draft icon shows whenever the draft is non-empty. The draft text
	 * replaces the preview only if it was saved no earlier than the last message; equal times
	 * favour the draft. A missing time reads as 0.
	 */
	private void setDraft(ViewControl viewControl, LastMessage lastMessage) {
		String draft = params.getAccountSp(context).getString(lastMessage.getOtherID(), "");
		if (draft == null || draft.equals("")) {
			viewControl.getDraftImageView().setVisibility(View.GONE);
		} else {
			long time = params.getAccountSp(context).getLong(lastMessage.getOtherID() + "_time", 0);
			String lastText = viewControl.getChatRecordText().getText().toString();
			if (time >= lastMessage.getLastTime()) {
				viewControl.getChatRecordText().setText(draft);
			} else {
				viewControl.getChatRecordText().setText(lastText);
			}
			viewControl.getDraftImageView().setVisibility(View.VISIBLE);
		}
	}

	private void setMsgType(LastMessage lastMessage, TextView chatRecordText) {
		String msg = lastMessage.getLastMessageText();
		handleMsg(msg, lastMessage, chatRecordText);
	}

	private void handleMsg(String msg, LastMessage lastMessage, TextView chatRecordText) {
		// Type 3 is parsed into text/image parts and the first part's content is shown. The listed
		// system types are JSON. Any other type is shown as raw text.
		switch (lastMessage.getType()) {
		case 3:
			List<TextAndImage> textAndImages = AnalyDataUtil.getAnalyDataUtil()
					.analyTextAndImage(lastMessage.getLastMessageText());
			if (null != textAndImages && textAndImages.size() > 0) {
				chatRecordText.setText((textAndImages.get(0)).getContent());
			}
			break;
		// system-style messages carry JSON whose text is shown
		case 1:
		case 10:
		case 11:
		case 12:
		case 13:
		case 25:
		case 27:
			SysMsg sysMsg = AnalyDataUtil.getAnalyDataUtil().getSystemMsgJson(msg);
			if (null != sysMsg) {
				chatRecordText.setText(sysMsg.getMsg());
			}
			break;
		default:
			chatRecordText.setText(msg);
			break;
		}
	}

	private void setHeadImgView(String heardImgUrl, ImageView headImgView) {
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, heardImgUrl, headImgView);
	}

	class ViewControl {

		private CircleImageView imageView;
		private TextView chatNameText;
		private TextView chatTimeText;
		private EmojiconTextView chatRecordText;
		private TextView chatRecordNumText;
		private ImageView draftImageView;

		public CircleImageView getImageView() {
			return imageView;
		}

		public void setImageView(CircleImageView imageView) {
			this.imageView = imageView;
		}

		public TextView getChatNameText() {
			return chatNameText;
		}

		public void setChatNameText(TextView chatNameText) {
			this.chatNameText = chatNameText;
		}

		public TextView getChatTimeText() {
			return chatTimeText;
		}

		public void setChatTimeText(TextView chatTimeText) {
			this.chatTimeText = chatTimeText;
		}

		public TextView getChatRecordText() {
			return chatRecordText;
		}

		public void setChatRecordText(EmojiconTextView chatRecordText) {
			this.chatRecordText = chatRecordText;
		}

		public TextView getChatRecordNumText() {
			return chatRecordNumText;
		}

		public void setChatRecordNumText(TextView chatRecordNumText) {
			this.chatRecordNumText = chatRecordNumText;
		}

		public ImageView getDraftImageView() {
			return draftImageView;
		}

		public void setDraftImageView(ImageView draftImageView) {
			this.draftImageView = draftImageView;
		}
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	/**
	 * This returns the list the adapter reads from, not a copy. Edits, and replacements via
	 * setLastMessages(), appear only after notifyDataSetChanged().
	 */
	public List<LastMessage> getLastMessages() {
		return lastMessages;
	}

	public void setLastMessages(List<LastMessage> lastMessages) {
		this.lastMessages = lastMessages;
	}
}
