/*
 * Binds a list of chat messages to a ListView, inflating a left or right row layout by who sent
 * each message and then showing only the sub-layouts that match the message's numeric type code.
 * getView sets the time label, then picks one of three areas (rich text-and-image list, prompt
 * text, or a regular bubble). For a regular bubble it also loads the avatar and nickname and calls
 * one per-type renderer. Listeners created during binding receive this adapter, so they can read
 * the shared state it keeps: the selected sound ID, media player, sound animation, clipboard and
 * enabled flag. Image loads and group-join requests report back through the public handler, which
 * updates message state and refreshes the list.
 */
package com.android.nuonuo.gui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.ConfigParam;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.ChatViewHolder;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.SysMsg;
import com.android.nuonuo.gui.bean.TextAndImage;
import com.android.nuonuo.gui.event.ChatSoundOnclick;
import com.android.nuonuo.gui.event.ChatToolOnclick;
import com.android.nuonuo.gui.event.ShowFileOnclick;
import com.android.nuonuo.gui.event.ShowImgOnclick;
import com.android.nuonuo.gui.event.ShowVideoOnclick;
import com.android.nuonuo.gui.main.activity.WebActivity;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.http.BitmapLoader;
import com.android.nuonuo.util.AnalyDataUtil;
import com.android.nuonuo.util.FileHelper;
import com.android.nuonuo.util.MyDate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatListAdapter extends BaseAdapter {
	private boolean isChatFlag;
	private List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
	private Activity context;
	private LayoutInflater mInflater;
	private ListView listView;
	/**
	 * Reference timestamp for the one-minute grouping in setTime. It starts at construction time
	 * and moves to the send time of each message that gets a label. It is not reset between passes
	 * of showTime().
	 */
	private long nowTime = System.currentTimeMillis();
	/**
	 * 60 * 1000 milliseconds; the l suffix makes the product a long.
	 */
	private static final long ONE_MINUTE = 60 * 1000l;// 分
	/**
	 * Must equal the number of distinct values getItemViewType returns (0 and 1), because ListView
	 * requires each view type to lie in the range 0 to getViewTypeCount() - 1.
	 */
	private static final int ITEMCOUNT = 2;
	/**
	 * Send ID of the voice message whose playing animation should be shown; soundMessage compares
	 * it with each voice message's send ID on every bind.
	 */
	private String selected = "";
	private MediaPlayer mediaPlayer;
	private AnimationDrawable soundDrawable;
	/**
	 * Applied to the interactive views of each row as it is bound, so a change only reaches rows
	 * that are bound again afterwards.
	 */
	private boolean isEnabled = true;
	private ClipboardManager cmb;
	/**
	 * Optional callback for a long press on another user's avatar; when it is null the long press
	 * is still consumed.
	 */
	private LongClickLister longClickLister;
	private String mineHeadImgUrl;
	/**
	 * Avatar load settings: fixed size 120 with a default user placeholder.
	 */
	private ImageParams headerImageParams;
	/**
	 * Thumbnail settings for picture messages; the size is converted from dip to pixels once, in
	 * the constructor.
	 */
	private ImageParams imageParams;
	private ImageParams videoParams;

	/**
	 * Row layout types; the values double as ListView view types and must stay below ITEMCOUNT.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * The handler field initializer runs before this constructor body even though it is declared
	 * at the end of the class, so the ImageParams built here receive a non-null handler.
	 */
	public ChatListAdapter(Activity context, ListView listView, String mineHeadImgUrl) {
		this.context = context;
		this.listView = listView;
		this.mineHeadImgUrl = mineHeadImgUrl;
		mInflater = LayoutInflater.from(context);
		headerImageParams = new ImageParams(120, R.drawable.user_terry, handler);
		videoParams = new ImageParams(Method.dipChangePx(
				ConfigParam.video_thumbnail_size, context),
				R.drawable.url_video_loading, handler);
		imageParams = new ImageParams(Method.dipChangePx(
				ConfigParam.thumbnail_size, context),
				R.drawable.url_image_loading_round, handler);
		cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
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
		// IDs are positions, so they change when messages are inserted earlier in the list.
		return position;
	}

	/**
	 * A received message (chat flag false) maps to the left layout (type 0), and a sent one maps
	 * to the right layout (type 1). This lets a recycled convertView be reused only for the same
	 * side.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMessage chatMessage = chatMessages.get(position);
		// 接受消息
		if (!chatMessage.isChatFlag()) {
			return IMsgViewType.IMVT_COM_MSG;
		}
		// 发送消息
		return IMsgViewType.IMVT_TO_MSG;
	}

	@Override
	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMessage chatMessage = chatMessages.get(position);
		ChatViewHolder holder;
		// Inflate only when there is nothing to recycle; otherwise reuse the holder stored in the
		// view's tag.
		if (convertView == null) {
			// 判断它触发的是哪一个holder
			if (getItemViewType(position) == IMsgViewType.IMVT_TO_MSG) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_chat_right, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.chatting_item_chat_left, null);
			}
			holder = new ChatViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		// 显示时间
		showTime(chatMessage, holder.getSendTime());
		// Type 3 shows only the rich list, types 23 and 26 show only prompt text, and all others
		// get a bubble. For example, a received type 19 message takes the default branch, gets its
		// nickname shown, and is rendered by imgMessage.
		switch (chatMessage.getType()) {
		case 3:// 图文消息
			hideMainLayout(holder, View.GONE, View.VISIBLE, View.GONE);
			textAndImageMessage(holder, chatMessage);
			break;
		case 23:
		case 26:// 提示信息
			hideMainLayout(holder, View.GONE, View.GONE, View.VISIBLE);
			promptMessage(holder, chatMessage);
			break;
		default://消息类型
			hideMainLayout(holder, View.VISIBLE, View.GONE, View.GONE);
			// 显示头像
			setHeadImg(holder, chatMessage);
			// 显示昵称
			setNickName(holder, chatMessage);
			switch (chatMessage.getType()) {
			case 2:// 文本消息
			case 22:
				//显示普通消息
				commonMessage(holder, chatMessage);
				break;
			case 4:// 图片消息
			case 19:
				//显示图片消息
				imgMessage(holder, chatMessage);
				break;
			case 14:// 语音消息
			case 20:
				//显示语音消息
				soundMessage(holder, chatMessage);
				break;
			case 15:// 视频消息
			case 21:
				//显示视频消息
				videoMessage(holder, chatMessage);
				break;
			case 8:// 文件消息
				//显示文件消息
				fileMessage(holder, chatMessage);
				break;
			case 25://加群申请
				addGroupMessage(holder, chatMessage);
				break;
			case 27://邀请入群
				inviteGroupMessage(holder, chatMessage);
				break;
			}
			break;
		}
		return convertView;
	}

	// 设置昵称
	private void setNickName(ChatViewHolder holder, ChatMessage chatMessage) {
		if (chatMessage.isChatFlag()) {// 自己的消息不显示昵称
			isShowNickName(holder, false);
		} else {// 别人的群消息显示昵称
			switch (chatMessage.getType()) {
			case 22:
			case 19:
			case 20:
			case 21:
				isShowNickName(holder, true);
				holder.getNickNameTextview().setText(
						chatMessage.getUser().getNickName());
				break;
			default:
				isShowNickName(holder, false);
				break;
			}
		}
	}

	// 设置 nickname
	private void isShowNickName(ChatViewHolder holder, boolean isShow) {
		holder.getNickNameTextview().setVisibility(
				isShow ? View.VISIBLE : View.GONE);
	}

	// 显示时间
	private void showTime(ChatMessage chatMessage, TextView sendTimeText) {
		if (chatMessage.isShowTime()) {
			sendTimeText.setVisibility(View.VISIBLE);
			sendTimeText.setText(MyDate.getChatTime(
					MyDate.changeDate(chatMessage.getSendTime()), context));
		} else {
			sendTimeText.setVisibility(View.GONE);
		}
	}

	//显示时间方法
	public void showTime() {
		List<ChatMessage> chatMessages = getChatMessages();
		for (int i = 0; i < chatMessages.size(); i++) {
			ChatMessage chatMessage = chatMessages.get(i);
			setTime(chatMessage);// 设置时间
			if (i == 0) {
				if (chatMessage != null
						&& chatMessage.isShowTime() == false) {
					chatMessage.setShowTime(true);
				}
			}
		}
	}

	// 判断是否显示时间（间隔一分钟显示一次时间）
	private void setTime(ChatMessage chatMessage) {
		try {
			long showTime = MyDate.changeDate(chatMessage.getSendTime());
			if (nowTime - showTime > ONE_MINUTE
					|| nowTime - showTime < -ONE_MINUTE) {
				nowTime = showTime;
				chatMessage.setShowTime(true);
			} else {
				chatMessage.setShowTime(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 文字信息
	private void commonMessage(ChatViewHolder holder, ChatMessage chatMessage) {
		// Reveals only the text bubble, hiding the other kinds that a recycled row may have shown.
		hideLayout(holder, View.VISIBLE, View.GONE, View.GONE, View.GONE,
				View.GONE, View.GONE, View.GONE);
		String msg = chatMessage.getChatContent();
		if (msg != null) {
			holder.getChatContent().setText(msg);
		}
		// Clears any click listener left on a recycled view, so text responds only to long press.
		holder.getChatContent().setOnClickListener(null);
		holder.getChatContent().setEnabled(isEnabled);
		// 文字消息工具事件
		holder.getChatContent().setOnLongClickListener(
				new ChatToolOnclick(chatMessage, this));
	}

	// 图片消息
	private void imgMessage(ChatViewHolder holder, ChatMessage chatMessage) {
		chatMessage.getThumbnailFile();
		hideLayout(holder, View.GONE, View.VISIBLE, View.GONE, View.GONE,
				View.GONE, View.GONE, View.GONE);
		int progress = chatMessage.getProgress();
		// A progress of 0 hides the percent label; for example, 45 shows "45%" over the thumbnail.
		if (progress != 0) {
			holder.getProgressText().setText(progress + "%");
			holder.getProgressText().setVisibility(View.VISIBLE);
		} else {
			holder.getProgressText().setVisibility(View.GONE);
		}
		setThBitmap(chatMessage, holder.getChatImg());

		holder.getChatImg()
				.setOnClickListener(new ShowImgOnclick(this, chatMessage));
		holder.getChatImg().setEnabled(isEnabled);
		// 图片消息事件监听
		holder.getChatImg().setOnLongClickListener(
				new ChatToolOnclick(chatMessage, this));
	}

	// 文件消息
	private void fileMessage(ChatViewHolder holder, ChatMessage chatMessage) {
		hideLayout(holder, View.GONE, View.GONE, View.VISIBLE, View.GONE,
				View.GONE, View.GONE, View.GONE);
		int progress = chatMessage.getProgress();
		if (progress != 0) {
			holder.getFileProgressbar().setProgress(progress);
			holder.getFileProgressbar().setVisibility(View.VISIBLE);
		} else {
			holder.getFileProgressbar().setVisibility(View.GONE);
		}
		// The category comes from the file name and is used for both the icon and the click
		// handler, so the two stay consistent.
		int fileType = FileHelper.getCategoryFromPath(chatMessage
				.getFileName());
		Method.setFileType(fileType, holder.getFileIconImage(), handler);
		holder.getFileNameText().setText(chatMessage.getFileName());
		holder.getFileSizeText().setText(
				Method.setFileSize(chatMessage.getFileSize()));
		// 文件消息事件监听
		holder.getRelativeLayoutFile().setEnabled(isEnabled);
		holder.getRelativeLayoutFile().setOnLongClickListener(
				new ChatToolOnclick(chatMessage, this));
		holder.getRelativeLayoutFile().setOnClickListener(
				new ShowFileOnclick(this, chatMessage, fileType));
	}

	// 语音消息
	private void soundMessage(ChatViewHolder holder, ChatMessage chatMessage) {
		hideLayout(holder, View.GONE, View.GONE, View.GONE, View.VISIBLE,
				View.GONE, View.GONE, View.GONE);
		// Tags the sound view with the send ID of its message.
		holder.getChatsound().setTag(chatMessage.getSendID());// 自己记录一下标记
		// Own messages put the seconds mark after the duration, and received ones put it before,
		// matching the bubble side.
		if (chatMessage.isChatFlag()) {
			holder.getChatsound().setText(chatMessage.getSoundTime() + "”");
		} else {
			holder.getChatsound().setText("”" + chatMessage.getSoundTime());
		}
		// Width grows with duration. For example, 10 s gives 10 * 2 + 80 = 100 dip, which is then
		// converted to pixels.
		holder.getChatsound().setWidth(
				Method.dipChangePx(chatMessage.getSoundTime() * 2 + 80,
						context));
		holder.getSoundFrameLayout().setEnabled(isEnabled);
		holder.getSoundFrameLayout().setOnLongClickListener(
				new ChatToolOnclick(chatMessage, this));
		ChatSoundOnclick showSoundOnclick = new ChatSoundOnclick(this,
				chatMessage, holder.getChatsound());

		// Rows are recycled, so the animation state is re-derived on every bind. A voice row
		// scrolled back into view resumes animating only when its ID equals selected.
		if (selected.equals(chatMessage.getSendID())) {
			// 播放动画
			showSoundOnclick.playSoundAnimation();
		} else {
			showSoundOnclick.stopSoundAnimation();
		}
		holder.getSoundFrameLayout().setOnClickListener(showSoundOnclick);
	}

	// 视频消息
	private void videoMessage(ChatViewHolder holder, ChatMessage chatMessage) {
		hideLayout(holder, View.GONE, View.GONE, View.GONE, View.GONE,
				View.VISIBLE, View.GONE, View.GONE);
		// Same progress rule as pictures: 0 hides the percent label, and any other value is shown
		// as a percentage.
		int progress = chatMessage.getProgress();
		if (progress != 0) {
			holder.getVideoProgressBarText().setText(progress + "%");
			holder.getVideoProgressBarText().setVisibility(View.VISIBLE);
		} else {
			holder.getVideoProgressBarText().setVisibility(View.GONE);
		}
		holder.getVideoSizeText().setText(
				Method.setFileSize(chatMessage.getFileSize()));
		chatMessage.getThumbnailFile();
		setThBitmap(chatMessage, holder.getChatVideo());
		holder.getVideoLinearLayout().setOnLongClickListener(
				new ChatToolOnclick(chatMessage, this));

		holder.getVideoLinearLayout().setOnClickListener(
				new ShowVideoOnclick(this, chatMessage));

		holder.getVideoLinearLayout().setEnabled(isEnabled);
	}

	
	//设置图片
	private void setThBitmap(ChatMessage chatMessage, ImageView imageView) {
		switch (chatMessage.getType()) {
		case 4:// 图片消息
		case 19:
			BitmapLoader.getBitmapLoader(context).downThImage(
					chatMessage.getThumbnailFile(), chatMessage.isChatFlag(),
					imageParams, imageView, handler, context);
			break;
		case 15:// 视频消息
		case 21:
			BitmapLoader.getBitmapLoader(context).downThImage(
					chatMessage.getThumbnailFile(), chatMessage.isChatFlag(),
					videoParams, imageView, handler, context);
			break;
		}
	}

	// 图文并茂消息
	private void textAndImageMessage(ChatViewHolder holder,
			ChatMessage chatMessage) {
		// The content is parsed and a new inner adapter is built on every bind of the row.
		List<TextAndImage> textAndImages = AnalyDataUtil.getAnalyDataUtil()
				.analyTextAndImage(chatMessage.getChatContent());
		TextAndImageAdapter adapter = new TextAndImageAdapter(context,
				textAndImages, handler);
		holder.getChatListview().setAdapter(adapter);
		// Tapping an item opens WebActivity with that item's URL under the extra "http" and
		// records a "message_push" analytics event; a null item is ignored.
		holder.getChatListview().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> view, View imageView,
							int position, long id) {
						TextAndImage textAndImage = (TextAndImage) view
								.getItemAtPosition(position);
						if (textAndImage != null) {
							Intent intent = new Intent();
							intent.setClass(context, WebActivity.class);
							intent.putExtra("http", textAndImage.getHttpUrl());
							context.startActivity(intent);
							MobclickAgent.onEvent(context, "message_push");
						}
					}
				});
	}

	// 提示信息
	private void promptMessage(ChatViewHolder holder, ChatMessage chatMessage) {
		// Only sets the text; getView has already made the prompt area the only visible one.
		holder.getPromptTextView().setText(chatMessage.getChatContent());
	}

	// 加群申请信息
	private void addGroupMessage(final ChatViewHolder holder,
			final ChatMessage chatMessage) {
		hideLayout(holder, View.GONE, View.GONE, View.GONE, View.GONE,
				View.GONE, View.VISIBLE, View.GONE);
		String msg = chatMessage.getChatContent();
		// The content is parsed as a system message whose ID is later sent as the group ID.
		final SysMsg sysMsg = AnalyDataUtil.getAnalyDataUtil()
				.getSystemMsgJson(msg);
		if (sysMsg != null) {
			holder.getApplyTextview().setText(sysMsg.getMsg());
		}
		// Message state 0 means undecided and shows the allow and refuse buttons. State 1 shows
		// the allowed label, and any other state shows the refused label. The buttons do nothing
		// when parsing returned null.
		if (chatMessage.getMessageState() == 0) {
			isShowApplyBtn(holder, true);
			holder.getAllowBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sysMsg != null) {
						isAllow(chatMessage, sysMsg.getId(), true);
					}
				}
			});
			holder.getRefuseBtn().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (sysMsg != null) {
						isAllow(chatMessage, sysMsg.getId(), false);
					}
				}
			});
		} else {
			isShowApplyBtn(holder, false);
			if (chatMessage.getMessageState() == 1) {
				holder.getStateTextview().setText(
						context.getString(R.string.already_allow));
			} else {
				holder.getStateTextview().setText(
						context.getString(R.string.already_refuse));
			}
		}
	}

	// 是否接受入群申请
	private void isAllow(ChatMessage chatMessage, String groupID,
			boolean isAllow) {
		// Request fields are the stored auth value, the group ID and the applicant's user ID from
		// getOtherID(). The result comes back through the handler, whose case 0 stores msg.arg1 as
		// the message state and refreshes, so the row switches from buttons to a label.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("auth", SystemParams.getParams().getAuth(context));
		params.put("gid", groupID);
		params.put("uid", chatMessage.getOtherID());
		SystemParams.getParams().isAllowAddGroup(params, isAllow, chatMessage,
				handler, context);
	}

	private void isShowApplyBtn(ChatViewHolder holder, boolean isShow) {
		// The buttons and the state label are mutually exclusive.
		holder.getBtnLayout().setVisibility(isShow ? View.VISIBLE : View.GONE);
		holder.getStateTextview().setVisibility(
				isShow ? View.GONE : View.VISIBLE);
	}

	// 邀请入群信息
	private void inviteGroupMessage(final ChatViewHolder holder,
			final ChatMessage chatMessage) {
		hideLayout(holder, View.GONE, View.GONE, View.GONE, View.GONE,
				View.GONE, View.GONE, View.VISIBLE);
		String msg = chatMessage.getChatContent();
		final SysMsg sysMsg = AnalyDataUtil.getAnalyDataUtil()
				.getSystemMsgJson(msg);
		// The logo, name and description are filled only when parsing succeeds, and only then is
		// tapping the card wired to open the group's details by ID.
		if (sysMsg != null) {
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(headerImageParams,
					sysMsg.getHeadImgUrl(), holder.getGroupLogoImageview());
			holder.getGroupNameTextview().setText(sysMsg.getNickName());
			holder.getGroupInfoTextview().setText(sysMsg.getContent());
			holder.getRelativeLayoutInvite().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Method.sendGroupInfoIntent(context,
									sysMsg.getId()); // 前往群详细信息页面
						}
					});
		}
	}

	/**
	 * 切换内容、图文列表和提示信息的显示
	 * 
	 * @param holder
	 */
	private void hideMainLayout(ChatViewHolder holder, int contentVisibility,
			int listViewVisibility, int welcomeMsgVisibility) {

		// The three areas are switched together so a row shows only the area chosen for its type.
		holder.getChatContentLayout().setVisibility(contentVisibility);
		holder.getChatListview().setVisibility(listViewVisibility);
		holder.getPromptTextView().setVisibility(welcomeMsgVisibility);
	}

	/**
	 * 隐藏view
	 * 
	 * @param holder
	 */
	private void hideLayout(ChatViewHolder holder, int textViewVisibility,
			int pictureVisibility, int fileVisibility, int audioVisibility,
			int videoVisibility, int applyVisibility, int invateVisibility) {
		// Every call site in this adapter passes VISIBLE for exactly one of the seven bubble
		// kinds, so each bind hides the others left over from a recycled row.
		holder.getRelativeLayoutText().setVisibility(textViewVisibility);
		holder.getImageFrameLayout().setVisibility(pictureVisibility);
		holder.getRelativeLayoutFile().setVisibility(fileVisibility);
		holder.getSoundFrameLayout().setVisibility(audioVisibility);
		holder.getVideoLinearLayout().setVisibility(videoVisibility);
		holder.getRelativeLayoutGroup().setVisibility(applyVisibility);
		holder.getRelativeLayoutInvite().setVisibility(invateVisibility);
	}

	// 设置头像
	private void setHeadImg(ChatViewHolder holder, final ChatMessage chatMessage) {
		final ImageView imageView = holder.getHeadImage();
		// Own messages use the stored own avatar URL, have no avatar click, and show the
		// send-state icon. Received ones load the sender's avatar and open that user's page on
		// click, except when the other ID is "10000".
		if (chatMessage.isChatFlag()) {// 我发送的
			sendMineState(chatMessage, holder.getFunctionImg());
			imageView.setOnClickListener(null);
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(headerImageParams,
					mineHeadImgUrl, imageView);
		} else {// 别人发送的(点击后显示该用户信息)
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(headerImageParams,
					chatMessage.getUser().getHeadImgName(), imageView);
			// 选择模式下禁用头像点击
			imageView.setEnabled(isEnabled);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!chatMessage.getOtherID().equals("10000")) {
						// 前往好友信息页面
						Method.sendUserIntent(chatMessage.getUser()
								.getUserID(), context);
					}
				}
			});
			// Returning true consumes the long press, so a normal click does not follow it.
			imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (longClickLister != null) {
						longClickLister.click(chatMessage);
					}
					return true;
				}
			});
		}
	}

	// 处理发送消息状态
	private void sendMineState(final ChatMessage entity, ImageView imageView) {
		// State 0 (sent) hides the icon. State 1 (failed) shows an alert icon that asks whether to
		// resend. State 2 (sending) shows a rotating spinner. clearAnimation is needed because a
		// recycled icon may still be spinning from state 2.
		switch (entity.getSendState()) {
		case 0:// 成功
			imageView.clearAnimation();
			imageView.setVisibility(View.GONE);
			break;
		case 1:// 重试
			imageView.clearAnimation();
			imageView.setImageResource(R.drawable.msn_icon_alert);
			imageView.setVisibility(View.VISIBLE);
			imageView.setEnabled(isEnabled);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 显示提示dialog
					showDialog(entity);
				}
			});
			break;
		case 2:// 正在发送
			imageView.setImageResource(R.drawable.spinner_16_inner_holo);
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					context, R.anim.retateleft_chat);
			imageView.startAnimation(hyperspaceJumpAnimation);
			imageView.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 是否重复发送 对话框
	public void showDialog(final ChatMessage entity) {
		CustomHintDialog customHinkDialog = new CustomHintDialog(context,
				context.getString(R.string.repeat),
				context.getString(R.string.is_repeat));
		// Confirming the dialog resends the message only if a chat listener is registered on
		// InterMethod.
		customHinkDialog.setHink(new CustomHintDialog.Hink() {
			@Override
			public void prompt() {
				// 重发消息
				if (InterMethod.getInstance().chatLister != null) {
					InterMethod.getInstance().chatLister
							.sendRepeatMsg(entity);
				}
			}
		});
	}

	/**
	 * @return the chatMessages
	 */
	public List<ChatMessage> getChatMessages() {
		// Returns the list the adapter renders, so callers that change it must call
		// notifyDataSetChanged to update the rows.
		return chatMessages;
	}

	/**
	 * @param chatMessages
	 *            the chatMessages to set
	 */
	public void setChatMessages(List<ChatMessage> chatMessages) {
		// Replaces the rendered list without refreshing; call notifyDataSetChanged afterwards.
		this.chatMessages = chatMessages;
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		// The new ID is applied on the next bind of each voice row, not immediately.
		this.selected = selected;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public AnimationDrawable getSoundDrawable() {
		return soundDrawable;
	}

	public void setSoundDrawable(AnimationDrawable soundDrawable) {
		this.soundDrawable = soundDrawable;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public boolean isChatFlag() {
		return isChatFlag;
	}

	public void setChatFlag(boolean isChatFlag) {
		this.isChatFlag = isChatFlag;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		// Takes effect only as rows are bound again, for example after notifyDataSetChanged.
		this.isEnabled = isEnabled;
	}

	public ClipboardManager getCmb() {
		return cmb;
	}

	public void setCmb(ClipboardManager cmb) {
		this.cmb = cmb;
	}

	public LongClickLister getLongClickLister() {
		return longClickLister;
	}

	public void setLongClickLister(LongClickLister longClickLister) {
		this.longClickLister = longClickLister;
	}

	public interface LongClickLister {
		public void click(ChatMessage chatMessage);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the adapter. It is
	 * shared with the thumbnail and avatar loaders and with the group-join request. Case 0 stores
	 * msg.arg1 as the message state and refreshes, case 1 shows an operation-failed toast, case
	 * 100 shows a network-error toast, and any other code is ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ChatMessage entity;
			switch (msg.what) {
			case 0:// 请求成功
				entity = (ChatMessage) msg.obj;
				if (entity != null) {
					entity.setMessageState(msg.arg1);
					notifyDataSetChanged();
				}
				break;
			case 1:// 操作失败
				Method.showToast(R.string.operation_fail, context);
				break;
			case 100:// 网络错误
				Method.showToast(R.string.error_net, context);
				break;
			default:
				break;
			}
		};
	};

}
