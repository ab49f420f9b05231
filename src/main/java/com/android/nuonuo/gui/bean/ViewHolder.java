/*
 * Caches the child views of one chat list row so an adapter can reach them without repeated
 * lookups. The constructor resolves every field once from the row's view through findViewById, and
 * the getters hand those references back. The setters let the constructor, or a caller, swap a
 * reference in. The fields cover several message kinds: text with emoji, an image with progress
 * text, a file with icon, name, size and progress bar, and sound. One holder serves them all, and
 * any field whose view a given layout lacks stays null.
 */
package com.android.nuonuo.gui.bean;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.rockerhieu.emojicon.EmojiconTextView;

public class ViewHolder {

	private TextView sendTime;// 预约 ----时间
	private EmojiconTextView chatContent;// 预约 --------- 内容
	private ImageView headImage;// 预约 ----头像

	private ImageView functionImg;// 短信 文件 预约

	private ImageView chatImg;// 短信 ------- 图片

	private FrameLayout imageFrameLayout; // 短信 ------- 图片布局
	private TextView progressText;// 短信 ------- 图片进度显示

	private RelativeLayout relativeLayoutFile; // 短信 ------文件布局
	private ImageView fileIconImage; // 短信 ------文件图标
	private TextView fileNameText; // 短信 ------文件名称
	private TextView fileSizeText; // 短信 ------文件大小
	private ProgressBar fileProgressbar; // 短信 ------文件进度显示

	private FrameLayout soundFrameLayout; // 短信-----声音布局
	private TextView chatsound; // 短信-----声音大小

	/**
	 * Each lookup returns null when the id is absent from this row's layout. A layout without the
	 * file section, for example, leaves those four fields null, so callers must check before use.
	 * A view whose real type differs from its cast throws ClassCastException here, at
	 * construction.
	 */
	public ViewHolder(View convertView) {
		this.setHeadImage((ImageView) convertView
				.findViewById(R.id.iv_userhead));
		this.setChatContent((EmojiconTextView) convertView
				.findViewById(R.id.tv_chatcontent));
		this.setSendTime((TextView) convertView.findViewById(R.id.tv_sendtime));
		this.setFunctionImg((ImageView) convertView
				.findViewById(R.id.function_img));
		this.setChatImg((ImageView) convertView.findViewById(R.id.tv_chatimg));
		this.setImageFrameLayout((FrameLayout) convertView
				.findViewById(R.id.frame_layout_image));
		this.setProgressText((TextView) convertView
				.findViewById(R.id.progress_text));
		this.setFileIconImage((ImageView) convertView
				.findViewById(R.id.file_icon_image));
		this.setRelativeLayoutFile((RelativeLayout) convertView
				.findViewById(R.id.relative_layout_file));
		this.setFileNameText((TextView) convertView
				.findViewById(R.id.file_name_text));
		this.setFileSizeText((TextView) convertView
				.findViewById(R.id.file_size_text));
		this.setFileProgressbar((ProgressBar) convertView
				.findViewById(R.id.file_progressbar));

		this.setSoundFrameLayout((FrameLayout) convertView
				.findViewById(R.id.frame_layout_sound));
		this.setChatsound((TextView) convertView
				.findViewById(R.id.tv_chatsound));
	}

	public TextView getSendTime() {
		return sendTime;
	}

	public void setSendTime(TextView sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * The field is an EmojiconTextView but is handed out as a plain TextView, so callers that need
	 * emoji-specific methods must cast it back.
	 */
	public TextView getChatContent() {
		return chatContent;
	}

	public void setChatContent(EmojiconTextView chatContent) {
		this.chatContent = chatContent;
	}

	public ImageView getHeadImage() {
		return headImage;
	}

	public void setHeadImage(ImageView headImage) {
		this.headImage = headImage;
	}

	public ImageView getFunctionImg() {
		return functionImg;
	}

	public void setFunctionImg(ImageView functionImg) {
		this.functionImg = functionImg;
	}

	public ImageView getChatImg() {
		return chatImg;
	}

	public void setChatImg(ImageView chatImg) {
		this.chatImg = chatImg;
	}

	public FrameLayout getImageFrameLayout() {
		return imageFrameLayout;
	}

	public void setImageFrameLayout(FrameLayout imageFrameLayout) {
		this.imageFrameLayout = imageFrameLayout;
	}

	public TextView getProgressText() {
		return progressText;
	}

	public void setProgressText(TextView progressText) {
		this.progressText = progressText;
	}

	public RelativeLayout getRelativeLayoutFile() {
		return relativeLayoutFile;
	}

	public void setRelativeLayoutFile(RelativeLayout relativeLayoutFile) {
		this.relativeLayoutFile = relativeLayoutFile;
	}

	public ImageView getFileIconImage() {
		return fileIconImage;
	}

	public void setFileIconImage(ImageView fileIconImage) {
		this.fileIconImage = fileIconImage;
	}

	public TextView getFileNameText() {
		return fileNameText;
	}

	public void setFileNameText(TextView fileNameText) {
		this.fileNameText = fileNameText;
	}

	public TextView getFileSizeText() {
		return fileSizeText;
	}

	public void setFileSizeText(TextView fileSizeText) {
		this.fileSizeText = fileSizeText;
	}

	public ProgressBar getFileProgressbar() {
		return fileProgressbar;
	}

	public void setFileProgressbar(ProgressBar fileProgressbar) {
		this.fileProgressbar = fileProgressbar;
	}

	public FrameLayout getSoundFrameLayout() {
		return soundFrameLayout;
	}

	public void setSoundFrameLayout(FrameLayout soundFrameLayout) {
		this.soundFrameLayout = soundFrameLayout;
	}

	public TextView getChatsound() {
		return chatsound;
	}

	public void setChatsound(TextView chatsound) {
		this.chatsound = chatsound;
	}
}
