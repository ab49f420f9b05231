/*
 * Long-press handler for a chat message that opens a tool dialog with copy and delete actions,
 * both routed through a Handler. Copy writes the message text to the adapter's clipboard object.
 * Delete first asks for confirmation, then removes the message from the database and from the
 * adapter's list and redraws.
 */
package com.android.nuonuo.gui.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnLongClickListener;

import com.android.nuonuo.R;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.adapter.ChatListAdapter;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomHintDialog.Hink;
import com.android.nuonuo.gui.widget.CustomToolDialog;
import com.android.nuonuo.gui.widget.CustomToolDialog.CopyLister;
import com.android.nuonuo.gui.widget.CustomToolDialog.DeleteLister;

public class ChatToolOnclick implements OnLongClickListener {

	protected static final int REFRESH = 0x001;

	private ChatMessage chatMessage;
	private ChatListAdapter adapter;
	private DbSqlMessage dbSqlMessage;
	
	private Context context;
	private CustomToolDialog customToolDialog;

	public ChatToolOnclick(ChatMessage chatMessage,ChatListAdapter adapter) {
		context = adapter.getContext();
		this.chatMessage = chatMessage;
		this.adapter = adapter;
		dbSqlMessage = DbSqlMessage.getDbMessageSql(context);
	}

	@Override
	public boolean onLongClick(View v) {
		// A new dialog is built on every long press; returning true consumes the event so a plain
		// click does not follow.
		customToolDialog = new CustomToolDialog(context, true, isChatType());
		customToolDialog.setCopyLister(new CopyLister() {

			@Override
			public void copy() {
				// 0x7f is the copy code handled below; when the content is null the clipboard is
				// left unchanged.
				handler.sendEmptyMessage(0x7f);
			}
		});

		customToolDialog.setDeleteLister(new DeleteLister() {

			@Override
			public void delete() {
				showDeleteDialog();
			}
		});
		return true;
	}

	private boolean isChatType() {
		return chatMessage.getType() == 2
				|| chatMessage.getType() == 22;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x7f:
				if (chatMessage.getChatContent() != null) {
					adapter.getCmb().setText(chatMessage.getChatContent());
				}
				break;
			case REFRESH:
				// The database row is deleted by mine id and send id, and this object is then
				// removed from the list; showTime runs before the redraw.
				dbSqlMessage.deleteOneChatMessage(chatMessage.getMineID(),chatMessage.getSendID());
				adapter.getChatMessages().remove(chatMessage);
				adapter.showTime();
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * REFRESH is sent only from prompt, so nothing is deleted unless the user confirms.
	 */
	private void showDeleteDialog() {
		CustomHintDialog hinkDialog = new CustomHintDialog(
				context,
				null,
				context
						.getResources()
						.getString(R.string.is_delete));
		hinkDialog.setHink(new Hink() {
			@Override
			public void prompt() {
				handler.sendEmptyMessage(REFRESH);
			}
		});
	}
}
