/*
 * Caches the child views of one discussion item row as public fields, so callers read and write
 * them directly with no accessors. The constructor looks up every view once by resource id. The
 * fields fall into four groups: the main message, its image or sound attachment, the quoted reply
 * with its own image or sound attachment, and two GIF markers.
 */
package com.android.nuonuo.gui.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.gui.widget.SquareImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

public class LiveViewHolder {
	// 讨论区
	public CircleImageView iv_header;
	public TextView tv_name;
	public TextView tv_time;
	/**
	 * tv_content is held as a plain TextView while tv_reply_content is an EmojiconTextView, so
	 * only TextView methods reach the main content through this field.
	 */
	public TextView tv_content;
	public TextView tv_reply_name;
	public EmojiconTextView tv_reply_content;

	public LinearLayout ll_live_bg;
	public LinearLayout rl_reply;

	public SquareImageView iv_img;
	public ImageView iv_play_icon;
	public ImageView iv_sound_icon;
	public TextView tv_sound_time;
	public RelativeLayout rl_img;
	public RelativeLayout rl_sound;

	public RelativeLayout rl_reply_img;
	public RelativeLayout rl_reply_sound;
	public SquareImageView iv_reply_img;
	public ImageView iv_reply_play_icon;
	public ImageView iv_reply_sound_icon;
	public TextView tv_reply_sound_time;

	public ImageView iv_reply_gif_icon;
	public ImageView iv_gif_icon;

	/**
	 * Each cast must match the view's type in the inflated layout, or a ClassCastException is
	 * thrown. An id the layout lacks leaves its field null.
	 */
	public LiveViewHolder(View iv) {
		iv_header = (CircleImageView) iv.findViewById(R.id.iv_header);
		tv_name = (TextView) iv.findViewById(R.id.tv_name);
		tv_time = (TextView) iv.findViewById(R.id.tv_time);
		tv_content = (TextView) iv.findViewById(R.id.tv_content);
		tv_reply_name = (TextView) iv.findViewById(R.id.tv_reply_name);
		tv_reply_content = (EmojiconTextView) iv.findViewById(R.id.tv_reply_content);
		// rl_reply is cast to LinearLayout, so the view with this id must be a LinearLayout even
		// though the RelativeLayout fields here use the same rl prefix.
		rl_reply = (LinearLayout) iv.findViewById(R.id.rl_reply);
		ll_live_bg = (LinearLayout) iv.findViewById(R.id.ll_live_bg);
		iv_img = (SquareImageView) iv.findViewById(R.id.iv_img);
		iv_play_icon = (ImageView) iv.findViewById(R.id.iv_play_icon);
		iv_sound_icon = (ImageView) iv.findViewById(R.id.iv_sound_icon);
		tv_sound_time = (TextView) iv.findViewById(R.id.tv_sound_time);
		rl_img = (RelativeLayout) iv.findViewById(R.id.rl_img);
		rl_sound = (RelativeLayout) iv.findViewById(R.id.rl_sound);

		rl_reply_img = (RelativeLayout) iv.findViewById(R.id.rl_reply_img);
		rl_reply_sound = (RelativeLayout) iv.findViewById(R.id.rl_reply_sound);
		iv_reply_img = (SquareImageView) iv.findViewById(R.id.iv_reply_img);
		iv_reply_play_icon = (ImageView) iv.findViewById(R.id.iv_reply_play_icon);
		iv_reply_sound_icon = (ImageView) iv.findViewById(R.id.iv_reply_sound_icon);
		tv_reply_sound_time = (TextView) iv.findViewById(R.id.tv_reply_sound_time);

		// 动态GIF 标识
		iv_reply_gif_icon = (ImageView) iv.findViewById(R.id.iv_reply_gif_icon);
		iv_gif_icon = (ImageView) iv.findViewById(R.id.iv_gif_icon);

	}
}
