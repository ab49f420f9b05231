/*
 * Opens a full-screen pager for the image a user taps in the chat list. The tapped message's path
 * is resolved first. Then every image message currently held by the adapter is gathered into a
 * list of Media entries. Both the list and the tapped path are passed to PhotoPagerActivity in one
 * Intent.
 */
package com.android.nuonuo.gui.event;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.adapter.ChatListAdapter;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.sample.PhotoPagerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShowImgOnclick implements View.OnClickListener {
	private ChatListAdapter adapter;
	private String showImgName;
	private Context context;
	private ChatMessage chatMessage;

	public ShowImgOnclick(ChatListAdapter adapter, ChatMessage chatMessage) {
		this.adapter = adapter;
		this.context = adapter.getContext();
		this.chatMessage = chatMessage;
	}

	@Override
	public void onClick(View v) {
		String oImgName = chatMessage.getOriginalFile();
		// When isChatFlag is set, the original file path is used as-is; otherwise it is mapped
		// through Method.getOImageFile. show() applies the same rule to each entry's file URL.
		if (!chatMessage.isChatFlag()) {
			showImgName = Method.getOImageFile(context, oImgName);
		} else {
			showImgName = oImgName;
		}
		show();
	}

	private void show() {
		List<Media> medias = new ArrayList<Media>();
		Media m;
		// Entries keep the adapter's message order, and messages of other types are skipped. If no
		// image messages match, an empty list is still sent.
		for (ChatMessage c : adapter.getChatMessages()) {
			switch (c.getType()) {
			// image message types
			case 4:
			case 19:
				m = new Media();
				if (c.isChatFlag()) {
					m.setFileUrl(c.getOriginalFile());
				} else {
					m.setFileUrl(Method.getOImageFile(context,
							c.getOriginalFile()));
				}
				m.setUrl(c.getOriginalFile());
				medias.add(m);
				break;
			}
		}
		Intent i = new Intent();
		i.setClass(context, PhotoPagerActivity.class);
		// The cast is needed because List is not declared Serializable, although the ArrayList
		// behind it is.
		i.putExtra("sDrawables", (Serializable) medias);
		i.putExtra("showImgName", showImgName);
		context.startActivity(i);
	}
}
