/*
 * Runs the chat screen for one friend or group. It loads stored messages from the local database
 * page by page into a pull-to-refresh list, and sends text, images, files, video and voice. An
 * outgoing message is built by addOneChatMsg, saved to the database and posted to the handler,
 * which appends it to the adapter; it is then sent by params.sendMsg or uploaded by
 * FileUploadAsyncTask. Progress and state updates arrive through the ChatLister set on the shared
 * InterMethod instance and are matched to list items by sendID. Leaving or switching chats runs
 * close(), which updates the last-message record, reports the total from CachMsg, drops the
 * listener and saves the input draft keyed by otherID.
 */
package com.android.nuonuo.gui.main.chat;

import com.android.nuonuo.comm.HttpLink;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.alarm.data.CachMsg;
import com.android.nuonuo.comm.ChatLister;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.adapter.ChatListAdapter;
import com.android.nuonuo.gui.adapter.ChatMoreAdapter;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.ChatUser;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.bean.MoreFunction;
import com.android.nuonuo.gui.main.common.CommonSoundActivity;
import com.android.nuonuo.gui.main.photo.PhotoAlbumActivity;
import com.android.nuonuo.gui.main.video.ChooseVideoActivity;
import com.android.nuonuo.gui.main.video.RecorderActivity;
import com.android.nuonuo.gui.widget.chatPull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.chatPull.PullToRefreshListView;
import com.android.nuonuo.http.FileUploadAsyncTask;
import com.android.nuonuo.util.MyDate;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views here register `this` as their click and scroll listener, so onClick and onScroll below
 * serve every button and the message list. The emoji, more and voice panels are kept mutually
 * exclusive, and each hidden* method returns true when its panel was already hidden.
 */
public class NuoNuoChat extends CommonSoundActivity implements
		View.OnFocusChangeListener, AdapterView.OnItemClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	private PullToRefreshListView mPullRefreshListView;
	private ChatListAdapter adapter;
	private ListView chatListView;
	private EmojiconEditText chatEdit;
	private Button chatSendBtn;
	private ImageView pressSoundBtn;
	private Button backBtn, rightBtn, chatMoreBtn, expressionBtn, sendSoundBtn;
	private TextView title, promptTextview;
	private DbSqlMessage dbSqlMessage;
	private String otherID, otherHeadImgUrl, nickName, mineHeadImgUrl;
	/**
	 * Chooses the message-type codes and endpoints used when sending: 0 gives 2/4/14/15 for
	 * text/image/voice/video, any other value gives 22/19/20/21; files use 8 either way.
	 */
	private int type;// 0 好友，1群
	/**
	 * Set once any message is appended through addOneMsg; close() rewrites the last-message record
	 * only when this is true and the list is not empty.
	 */
	private boolean isAddInfo = false;
	private FrameLayout expressionLayout;// 添加表情
	private RelativeLayout moreLayout;// 添加更多
	private GridView moreGridView;
	private SystemParams params;
	private InterMethod interMethod;// 外部调用
	private CachMsg cachMsg;
	/**
	 * Paging offset and page size for database reads. from is reset to 0 for each chat and set to
	 * the current list size before each pull, so with 20 loaded the next page starts at offset 20.
	 */
	private int from = 0, count = 20;
	private Map<String, String> atMap;
	/**
	 * Holds the sendIDs of messages appended while the list was not at the bottom; its size is the
	 * number shown in promptTextview.
	 */
	private List<String> notRedChatIDList = new ArrayList<String>();// 未读列表

	// 输入内容时切换发送按钮与语音按钮，删除@内容时移除对应记录
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The voice toggle and the send button always have opposite visibility: any text shows
			// send, empty text shows voice.
			sendSoundBtn.setVisibility(s.length() > 0 ? View.INVISIBLE
					: View.VISIBLE);
			chatSendBtn.setVisibility(s.length() <= 0 ? View.INVISIBLE
					: View.VISIBLE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// after == 0 with count > 0 means count characters are being deleted from start. The
			// map entry goes only when the deleted text equals the whole key, so deleting part of
			// a tag leaves the entry in place.
			if (after == 0 && count > 0) {
				String subStr = s.toString().substring(start, start + count);
				if (atMap != null && atMap.containsKey(subStr)) {
					atMap.remove(subStr);
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_chat);
		params = SystemParams.getParams();
		mineID = params.getID(this);
		dbSqlMessage = DbSqlMessage.getDbMessageSql(this);
		interMethod = InterMethod.getInstance();
		cachMsg = CachMsg.getInstance();
		// initView must run before initIntentData, because the latter writes into title, rightBtn
		// and chatEdit.
		initView();
		initIntentData(getIntent());
		setEmojiconFragment(false);
	}

	private void setEmojiconFragment(boolean useSystemDefault) {
		// replace() swaps out any emoji fragment already in the container instead of stacking a
		// second one.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.emojicons,
						EmojiconsFragment.newInstance(useSystemDefault))
				.commit();
	}


	private void initView() {
		// 设置头部
		title = (TextView) findViewById(R.id.tv_title);
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.mx_topright);
		rightBtn.setOnClickListener(this);
		// The right button is always visible; its background is chosen per chat type in
		// initIntentData.
		rightBtn.setVisibility(View.VISIBLE);

		// 聊天编辑
		chatEdit = (EmojiconEditText) findViewById(R.id.chat_editmessage);
		chatEdit.addTextChangedListener(watcher);
		chatEdit.setOnClickListener(this);
		chatEdit.setOnFocusChangeListener(this);
		chatSendBtn = (Button) findViewById(R.id.chat_send);
		chatSendBtn.setOnClickListener(this);

		// 聊天list
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.chat_ListView);
		// The inner ListView holds the adapter; its scroll events reach onScroll, which clears
		// unread prompts.
		chatListView = mPullRefreshListView.refreshableView;
		chatListView.setOnScrollListener(this);

		// 提示
		promptTextview = (TextView) findViewById(R.id.prompt_textview);
		promptTextview.setOnClickListener(this);

		// 添加表情
		expressionBtn = (Button) findViewById(R.id.addExpression);
		expressionBtn.setOnClickListener(this);
		expressionLayout = (FrameLayout) findViewById(R.id.emojicons);

		// 添加更多
		chatMoreBtn = (Button) findViewById(R.id.chat_more_btn);
		chatMoreBtn.setOnClickListener(this);
		moreLayout = (RelativeLayout) findViewById(R.id.more_Layout);
		moreGridView = (GridView) findViewById(R.id.more_gridView);
		moreGridView.setOnItemClickListener(this);

		// 添加语音
		sendSoundBtn = (Button) findViewById(R.id.add_sound_btn);
		sendSoundBtn.setOnClickListener(this);
		pressSoundBtn = (ImageView) findViewById(R.id.press_sound_btn);
		pressSoundBtn.setOnClickListener(this);
		ChatMoreAdapter moreAdapter = new ChatMoreAdapter(this);
		moreGridView.setAdapter(moreAdapter);
		moveHideFunction();
		initSoundView();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void moveHideFunction() {
		// Lifting a finger on the list closes all panels and the keyboard. Returning false lets
		// the list still scroll and handle item clicks.
		chatListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					hiddenAll();
					break;
				}
				return false;
			}
		});
	}

	protected void hiddenAll() {
		hiddenExpressLayout();
		hiddenMoreLayout();
		// The voice panel is closed only while controls are enabled, so it stays open while they
		// are locked by setEnabled(false).
		if (isEnabled) {
			hiddenSoundLayout();
		}
		Method.closeKey(this);
	}

	/**
	 * Switches the screen to the chat named in the intent: registers the chat ID with InterMethod,
	 * resets paging, clears the input then restores the draft, and reloads records and the
	 * listener. A null intent leaves all state unchanged.
	 */
	private void initIntentData(Intent intent) {
		if (intent != null) {
			otherHeadImgUrl = intent.getStringExtra("heardImgUrl");
			nickName = intent.getStringExtra("name");
			otherID = intent.getStringExtra("id");
			interMethod.setChatId(otherID);
			title.setText(nickName);
			type = intent.getIntExtra("type", 0);
			rightBtn.setBackgroundResource(type == 0 ? R.drawable.user_info_btn_bg
					: R.drawable.group_info_btn_bg);
			from = 0;
			// Clearing first stops a previous chat's text from remaining when this chat has no
			// draft.
			chatEdit.getText().clear();
			addDraft();
			initData();
			initInterface();
		}
	}

	private void addDraft() {
		String draft = getDraft();
		// getDraft defaults to "", which fails checkDraft, so nothing is restored.
		if (checkDraft(draft)) {
			chatEdit.setText(draft);
			chatEdit.setSelection(draft.length());
		}
	}

	private void initData() {
		initChatRecord();
		pullLoadLister();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// close() must run while otherID still names the old chat, so its draft and last message
		// are saved under the right key before the new intent overwrites the fields.
		close();
		isAddInfo = false;
		atMap = null;
		notRedChatIDList.clear();
		isShowPrompt();
		initIntentData(intent);
	}

	/**
	 * 内接口
	 */
	private void initInterface() {
		// Replaces any earlier listener; close() sets it back to null, so updates stop once the
		// screen leaves the chat.
		interMethod.chatLister = new ChatLister() {

			@Override
			public void update(String id, int number, String sendID) {
				// Updates for other chats are ignored. Only the first message with a matching
				// sendID gets the new progress, followed by one refresh.
				if (otherID.equals(id)) {
					List<ChatMessage> list = adapter.getChatMessages();
					for (ChatMessage cm : list) {
						if (cm.getSendID().equals(sendID)) {
							cm.setProgress(number);
							adapter.notifyDataSetChanged();
							return;
						}
					}
				}
			}

			@Override
			public void sendRepeatMsg(ChatMessage chatMessage) {
				// A resent message is first marked state 2 (sending) through the handler. Text
				// types are posted again to their endpoint, and every other type is uploaded again
				// from its original file.
				if (chatMessage != null) {
					modifyStateRefresh(2, chatMessage);
					switch (chatMessage.getType()) {
					case 2:
						params.sendMsg(handler, NuoNuoChat.this, chatMessage,
								HttpLink.HOST+":5818/nunu/v1/j46");
						break;
					case 22:
						params.sendMsg(handler, NuoNuoChat.this, chatMessage,
								HttpLink.HOST+":5818/nunu/v1/j19");
						break;
					default:
						uploadFile(chatMessage);
						break;
					}
				}
			}

			@Override
			public void sendChat(ChatMessage chatMessage) {
				// TextUtils.equals treats two nulls as equal, so the stored URL is replaced only
				// when the value actually differs.
				if (!TextUtils.equals(otherHeadImgUrl, chatMessage.getOtherHeadImgUrl())) {// 发送人头像又发生改变的话及时刷新
					otherHeadImgUrl = chatMessage.getOtherHeadImgUrl();
				}
				addChat(chatMessage);
			}

			@Override
			public void modify(ChatMessage chatMessage) {
				// Updates the state in the list, then persists the same state to the database by
				// sendID.
				modifyMsgState(chatMessage);
				dbSqlMessage.updateMessage(chatMessage.getSendState(),
						chatMessage.getSendID());
			}
		};
	}

	private void initChatRecord() {
		mineHeadImgUrl = params.getHeadImgUrl(this);
		// Removes this chat's entry from the shared CachMsg before its records are shown.
		cachMsg.remove(otherID);
		// A new adapter per chat means switching through onNewIntent discards the previous chat's
		// list.
		adapter = new ChatListAdapter(this, chatListView, mineHeadImgUrl);
		List<ChatMessage> chatList = getChatRecord(from, count);
		adapter.getChatMessages().addAll(chatList);
		// showTime is called after every change to the message list: here, in addOneMsg and in
		// GetDataTask.
		adapter.showTime();
		chatListView.setAdapter(adapter);
		if (type == 1) {
			adapter.setLongClickLister(new ChatListAdapter.LongClickLister() {

				@Override
				public void click(ChatMessage chatMessage) {
				}
			});
		}
	}

	/**
	 * 群@某人
	 */
	protected void atFriend(ChatMessage chatMessage) {
		// The same "@nick" is not appended twice while its map entry exists. The edit is posted to
		// the handler and skipped when the input box is hidden in voice mode, in which case no map
		// entry is added.
		if (atMap == null) {
			atMap = new HashMap<String, String>();
		}
		String atName = "@" + chatMessage.getUser().getNickName();
		if (atMap.get(atName) == null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (chatEdit.getVisibility() == View.VISIBLE) {
						SpannableString sb = getAtBitmap(atName);
						chatEdit.append(sb);
						atMap.put(atName, chatMessage.getUser().getUserID());
					}
				}
			});
		}
	}

	/**
	 * 获取@某人的背景图
	 */
	private SpannableString getAtBitmap(String atName) {
		// Renders the tag as a bitmap. Its width is the text width plus 10dp and its height is the
		// text height plus a third, with the text centred and the baseline at the text height. It
		// is then copied onto a white bitmap 1dp larger at (0,0), so white shows only at the right
		// and bottom edges. For example, with 60x30 px text bounds and 1dp = 2px, this gives an
		// 80x40 bitmap inside an 82x42 one.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int fontSize = Method.dipChangePx(15, this);
		paint.setTextSize(fontSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(getResources().getColor(R.color.black));
		Rect bounds = new Rect();
		paint.getTextBounds(atName, 0, atName.length(), bounds);
		Bitmap bitmap = Bitmap.createBitmap(bounds.width()
				+ Method.dipChangePx(10, this), bounds.height()
				+ bounds.height() / 3, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(getResources().getColor(R.color.BDE8FC));
		canvas.drawText(atName, bitmap.getWidth() / 2, bounds.height(), paint);
		// -------------------外框-------------
		Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth()
				+ Method.dipChangePx(1, this), bitmap.getHeight()
				+ Method.dipChangePx(1, this), Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(bitmap2);
		canvas2.drawColor(getResources().getColor(R.color.white));
		canvas2.drawBitmap(bitmap, 0, 0, null);
		// ------------------------------------
		ImageSpan image = new ImageSpan(this, bitmap2);
		SpannableString sb = new SpannableString(atName);
		// The span covers the whole text, so the image is shown in place of the characters while
		// the underlying text stays "@nick", which is what beforeTextChanged compares against the
		// map.
		sb.setSpan(image, 0, atName.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	private List<ChatMessage> getChatRecord(int from, int count) {
		List<ChatMessage> chatList = dbSqlMessage.selectChatMessage(mineID,
				otherID, from, count, true);
		return chatList;
	}

	private void pullLoadLister() {
		// 下拉刷新
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Each pull starts a new task that loads the next older page.
						new GetDataTask().execute();
					}
				});
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, List<ChatMessage>> {

		private int offset;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread, so the list size is read there; the copy in offset is what
			// the background thread uses.
			from = adapter.getChatMessages().size();
			offset = from;
		}

		@Override
		protected List<ChatMessage> doInBackground(Void... params) {
			List<ChatMessage> chatList = null;
			try {
				chatList = getChatRecord(offset, count);
				// Sleeps 500 ms after the query, so every refresh takes at least that long. An
				// interrupt skips the rest of the sleep but still returns the loaded list.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			return chatList;
		}

		@Override
		protected void onPostExecute(List<ChatMessage> result) {
			// 刷新更新数据
			if (result != null && result.size() > 0) {
				// Older messages are prepended. Selecting result.size() - 1 keeps the view just
				// above the previously first message; for example, with 20 loaded it selects
				// position 19.
				adapter.getChatMessages().addAll(0, result);
				adapter.showTime();
				adapter.notifyDataSetChanged();
				chatListView.setSelection(result.size() - 1);
			}
			// 调用加载完成
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prompt_textview:// 提示未读信息
			// Tapping the unread prompt clears every unread ID and jumps to the newest message.
			notRedChatIDList.clear();
			isShowPrompt();
			chatListView.setSelection(adapter.getCount() - 1);
			break;
		case R.id.cancel_btn:// 取消语音发送
			// Cancel stops playback, deletes the recording and leaves the listen page. Send at 470
			// does the same but calls sendSound before leaving.
			if (isPlay) {
				stopListen();
			}
			deleteFile();
			isJumpListenPage(false);
			setEnabled(true);
			break;
		case R.id.addExpression:
			createExpressionDialog();
			break;
		case R.id.play_btn:
			listenEvent();
			break;
		case R.id.send_btn:
			if (isPlay) {
				stopListen();
			}
			sendSound();// 发送语音
			isJumpListenPage(false);
			setEnabled(true);
			break;
		case R.id.chat_more_btn:
			showMoreLayout();
			break;
		case R.id.chat_send:
			sendMsg();
			break;
		case R.id.add_sound_btn:
			isShowSountBtn();
			break;
		case R.id.chat_editmessage:
			hiddenExpressLayout();
			hiddenMoreLayout();
			hiddenSoundLayout();
			break;
		case R.id.press_sound_btn:
			isSoundLayout();
			break;
		case R.id.mx_topleft:
			// close() runs before finish so the draft and last message are saved.
			close();
			finish();
			break;
		case R.id.mx_topright:
			if (type == 0) {
				Method.sendUserIntent(otherID, this);
			} else {
				Method.sendGroupInfoIntent(this, otherID);
			}
			break;
		}
	}

	private void isSoundLayout() {
		if (soundLayout.getVisibility() == View.GONE) {
			showSoundLayout();
		} else {
			hiddenSoundLayout();
		}
	}

	/**
	 * Toggles the more panel. Opening it closes the keyboard and the emoji panel, and
	 * hiddenSoundBtn brings the input box back if voice mode was on.
	 */
	private void showMoreLayout() {
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			chatMoreBtn.setBackgroundResource(R.drawable.chat_more_bg);
		} else {
			Method.closeKey(this);
			hiddenExpressLayout();
			hiddenSoundBtn();
			moreLayout.setVisibility(View.VISIBLE);
			chatMoreBtn.setBackgroundResource(R.drawable.chat_more_close_bg);
		}
	}

	private void createExpressionDialog() {
		// Opens the panel only if it was hidden, so a second tap just closes it. The handler
		// message closes the keyboard and the more panel before showing the emoji panel.
		if (hiddenExpressLayout()) {
			hiddenSoundBtn();
			handler.sendEmptyMessage(SHOW_EXPRESSION);
		}
	}

	/**
	 * These what-codes are produced in this class; the other values handled below are only
	 * consumed here.
	 */
	private static final int ADD_ONE_MESSAGE = 0;
	private static final int MODIFY_MESSAGE_STATE = -1;
	private static final int SHOW_EXPRESSION = 2;

	@Override
	protected void handleMessahe(Message msg) {
		switch (msg.what) {
		case ADD_ONE_MESSAGE:
			addOneMsg((ChatMessage) msg.obj);
			break;
		case MODIFY_MESSAGE_STATE:
			// arg1 carries the new send state. A null obj still triggers a refresh of the list.
			int sendState = msg.arg1;
			ChatMessage chatMessage = (ChatMessage) msg.obj;
			if (chatMessage != null) {
				chatMessage.setSendState(sendState);
			}
			adapter.notifyDataSetChanged();
			break;
		case SHOW_EXPRESSION:
			Method.closeKey(this);
			hiddenMoreLayout();
			expressionLayout.setVisibility(View.VISIBLE);
			break;
		case 115:
			ChatMessage cMessage = (ChatMessage) msg.obj;
			// This local type shadows the chat-type field. A toast is shown only when the updated
			// state is 1 and arg1 is not 1.
			int type = msg.arg1;
			modifyMsgState(cMessage);
			if (cMessage.getSendState() == 1 && type != 1) {
				Method.showToast(R.string.chat_net_error, this);
			}
			break;
		case -16:
			// The nickname is wrapped in single quotes before being formatted into the prompt
			// string.
			Method.showToast(
					String.format(getString(R.string.shield_msg_prompt), "'"
							+ nickName + "'"), this);
			break;
		case -19:
			Method.showToast(R.string.not_add_group, this);
			break;
		case -14:
			// obj must be a String; it is appended to the gag_explain text.
			String str = (String) msg.obj;
			String content = getString(R.string.gag_explain) + str;
			Method.showToast(content, this);
			break;
		default:
			break;
		}
	}

	private void sendMsg() {
		String sendText = chatEdit.getText().toString();
		// Whitespace-only input is rejected, but non-blank text is sent as typed, including
		// leading and trailing spaces. Clearing the box also flips the send and voice buttons
		// through the watcher.
		if (sendText != null && !sendText.trim().equals("")) {
			chatEdit.getText().clear();
			ChatMessage chatMessage = addOneChatMsg(sendText, null, null,
					type == 0 ? 2 : 22);
			switch (chatMessage.getType()) {
			case 2:
				params.sendMsg(handler, this, chatMessage,
						HttpLink.HOST+":5818/nunu/v1/j46");
				break;
			case 22:
				params.sendMsg(handler, this, chatMessage,
						HttpLink.HOST+":5818/nunu/v1/j19");
				break;
			}
		}
	}

	protected void addOneMsg(ChatMessage chatMessage) {
		if (chatMessage != null) {
			// Marks that this session appended a message, which tells close() to update the
			// last-message record.
			if (!isAddInfo) {
				isAddInfo = true;
			}
			adapter.getChatMessages().add(chatMessage);
			adapter.showTime();
			adapter.notifyDataSetChanged();
			// Jumps to the end for the user's own messages or when the list is already at the
			// bottom. For example, with first = 10, visible = 8 and total = 25, the sum 18 is
			// below 25, so the message is counted as unread instead.
			if (chatMessage.isChatFlag()
					|| firstItemIndex + visibleItem >= totalItem) {
				chatListView.setSelection(adapter.getCount() - 1);
			} else {
				notRedChatIDList.add(chatMessage.getSendID());
				isShowPrompt();
			}
		}
	}

	/**
	 * Shows the unread count when there is any and hides the prompt at zero; visibility is changed
	 * only when it differs from the target.
	 */
	private void isShowPrompt() {// 显示未读提示
		if (notRedChatIDList.size() > 0) {
			if (promptTextview.getVisibility() == View.GONE) {
				promptTextview.setVisibility(View.VISIBLE);
			}
			promptTextview.setText(String.valueOf(notRedChatIDList.size()));
		} else {
			if (promptTextview.getVisibility() == View.VISIBLE) {
				promptTextview.setVisibility(View.GONE);
			}
		}
	}

	protected void modifyMsgState(ChatMessage chatMsg) {
		// Updates for other chats and messages without a sendID are ignored. Only the first list
		// item with the same sendID is changed, and that change goes through the handler.
		if (chatMsg.getOtherID().equals(otherID)) {
			if (chatMsg.getSendID() != null) {
				List<ChatMessage> mList = adapter.getChatMessages();
				for (ChatMessage cMessage : mList) {
					if (chatMsg.getSendID().equals(cMessage.getSendID())) {
						modifyStateRefresh(chatMsg.getSendState(), cMessage);
						break;
					}
				}
			}
		}
	}

	/**
	 * Does not change the state directly; the MODIFY_MESSAGE_STATE handler sets it and refreshes
	 * the list.
	 */
	public void modifyStateRefresh(int state, ChatMessage chatMessage) {
		if (chatMessage != null) {
			Message message = handler.obtainMessage();
			message.what = MODIFY_MESSAGE_STATE;
			message.arg1 = state;
			message.obj = chatMessage;
			handler.sendMessage(message);
		}
	}

	/**
	 * Builds an outgoing message for the current chat and fills in type-specific fields: text goes
	 * to chatContent, images to original and thumbnail, files to name, path and size, voice to
	 * name, path and the recorded time, and video to name, thumbnail, path and size.
	 */
	private ChatMessage addOneChatMsg(String fileName, String filePath,
			Long fileSize, int type) {
		ChatMessage chatMsg = new ChatMessage();
		chatMsg.setMineID(mineID);
		chatMsg.setOtherID(otherID);
		chatMsg.setSendState(2);// 发送状态为正在发送
		chatMsg.setSendTime(MyDate.getDateEN());// 获取当前时间
		chatMsg.setChatFlag(true);// 为自己聊天
		chatMsg.setType(type);// 消息类型
		// sendID is otherID followed by the current time in milliseconds. Progress, state updates
		// and unread tracking all match messages by this value.
		chatMsg.setSendID(otherID + System.currentTimeMillis());
		chatMsg.setOtherNickName(nickName);
		ChatUser user = new ChatUser();
		user.setUserID(params.getID(this));
		user.setNickName(params.getNickName(this));
		user.setHeadImgName(mineHeadImgUrl);
		chatMsg.setUser(user);
		switch (type) {
		case 2:
		case 22:
			chatMsg.setChatContent(fileName);
			break;
		case 4:
		case 19:
			chatMsg.setOriginalFile(fileName);
			chatMsg.setThumbnailFile(Method.getThImageFile(NuoNuoChat.this,
					fileName));
			break;
		case 8:
			chatMsg.setFileName(fileName);
			chatMsg.setOriginalFile(filePath);
			chatMsg.setFileSize(fileSize);
			break;
		case 14:
		case 20:
			chatMsg.setFileName(fileName);
			chatMsg.setOriginalFile(filePath);
			chatMsg.setSoundTime(time);
			break;
		case 15:
		case 21:
			chatMsg.setFileName(fileName);
			chatMsg.setThumbnailFile(Method.getThImageFile(NuoNuoChat.this,
					fileName));
			chatMsg.setOriginalFile(filePath);
			chatMsg.setFileSize(fileSize);
			break;
		}
		// The list append is posted to the handler, while the database save runs at once in this
		// call.
		addChat(chatMsg);
		dbSqlMessage.saveChatMessage(chatMsg);
		return chatMsg;
	}

	private void addChat(ChatMessage chatMsg) {
		Message msg = handler.obtainMessage();
		msg.what = ADD_ONE_MESSAGE;
		msg.obj = chatMsg;
		handler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press while enabled closes the screen only when no panel is open. Because &&
		// short-circuits, one press hides only the first open panel, in the order emoji, more,
		// voice. Returning false skips super, so the activity stays; back is likewise ignored
		// while disabled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isEnabled) {
				if (hiddenExpressLayout() && hiddenMoreLayout()
						&& hiddenSoundLayout()) {
					close();
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean hiddenExpressLayout() {
		boolean isHidden = true;
		// Here a null emoji layout counts as already hidden.
		if (expressionLayout != null) {
			if (expressionLayout.getVisibility() == View.VISIBLE) {
				expressionLayout.setVisibility(View.GONE);
				isHidden = false;
			}
		}
		return isHidden;
	}

	private boolean hiddenMoreLayout() {
		boolean isHidden = true;
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			chatMoreBtn.setBackgroundResource(R.drawable.chat_more_bg);
			isHidden = false;
		}
		return isHidden;
	}

	private boolean hiddenSoundLayout() {
		boolean isHidden = true;
		if (soundLayout.getVisibility() == View.VISIBLE) {
			soundLayout.setVisibility(View.GONE);
			pressSoundBtn.setImageResource(R.drawable.up_sound_bg);
			isHidden = false;
		}
		return isHidden;
	}

	private void showSoundLayout() {
		hiddenExpressLayout();
		hiddenMoreLayout();
		// Showing the voice panel closes the emoji and more panels and leaves the listen page.
		soundLayout.setVisibility(View.VISIBLE);
		pressSoundBtn.setVisibility(View.VISIBLE);
		pressSoundBtn.setImageResource(R.drawable.down_sound_bg);
		isJumpListenPage(false);
	}

	private void close() {
		// Rewrites the last-message record only if messages were appended this session and the
		// list has items; otherwise the last-message listener is only asked to refresh.
		if (isAddInfo && adapter.getCount() > 0) {
			updateLastMessage();
		} else {
			if (interMethod.lastMsgLister != null) {
				interMethod.lastMsgLister.updateMsg();
			}
		}
		if (interMethod.mainLister != null) {
			// Reports the full CachMsg total to the main screen's listener when one is set.
			interMethod.mainLister.sendMainNum(cachMsg.fullCount());
		}
		interMethod.chatLister = null;
		saveDraft();
	}

	private void updateLastMessage() {
		if (adapter.getChatMessages() != null
				&& adapter.getChatMessages().size() > 0) {
			// Uses the newest list item, filling in a missing nickname and the current avatar URL
			// before saving it as the chat's last message.
			ChatMessage chatMessage = adapter.getChatMessages().get(
					adapter.getCount() - 1);
			if (chatMessage.getOtherNickName() == null) {
				chatMessage.setOtherNickName(nickName);
			}
			chatMessage.setOtherHeadImgUrl(otherHeadImgUrl);
			LastMessage lastMessage = dbSqlMessage.saveOneLastMessage(this,
					chatMessage);
			sendLastMessageLister(lastMessage);
		}
	}

	private void sendLastMessageLister(LastMessage lastMessage) {
		if (interMethod.lastMsgLister != null) {
			interMethod.lastMsgLister.sendFriendInfo(
					CachMsg.getInstance().getCount(otherID), lastMessage);
		}
	}

	private void saveDraft() {
		// Whitespace is trimmed, so a blank box is treated as no draft. A changed draft stores its
		// text and time and creates a placeholder last message when none exists; an unchanged
		// draft only refreshes the time, and only when the chat has no messages.
		String draftText = chatEdit.getText().toString().trim();
		SharedPreferences.Editor editor = params.getAccountSp(this).edit();
		if (checkDraft(draftText)) {
			if (!isEqualDraft(draftText)) {
				editor.putString(otherID, draftText);
				editor.putLong(otherID + "_time", System.currentTimeMillis());
				int count = dbSqlMessage.isHaveOneLastMessage(mineID, otherID);
				if (count == 0) {
					addLastMessage(draftText);
				}
			} else {
				if (adapter.getCount() == 0) {
					editor.putLong(otherID + "_time", System.currentTimeMillis());
				}
			}
		} else {
			editor.remove(otherID);
			if (adapter.getCount() == 0) {
				// Clearing the draft in an empty chat deletes the last-message record only if its
				// type is -10000, the value addLastMessage writes for draft-only entries.
				int type = dbSqlMessage.selectTypeFromLastMessage(mineID,
						otherID);
				if (type == -10000) {
					if (interMethod.lastMsgLister != null) {
						interMethod.lastMsgLister.delete(mineID, otherID);
					}
				}
			}
		}
		// Every branch reaches commit, so draft removals and timestamps are written synchronously.
		editor.commit();
	}

	private void addLastMessage(String draftText) {
		LastMessage lastMessage = new LastMessage();
		lastMessage.setMineID(mineID);
		lastMessage.setOtherID(otherID);
		lastMessage.setLastTime(System.currentTimeMillis());
		// This type marks the entry as created from a draft; saveDraft looks for it before
		// deleting the record.
		lastMessage.setType(-10000);
		lastMessage.setOtherHeadImgUrl(otherHeadImgUrl);
		lastMessage.setOtherNickName(nickName);
		lastMessage.setLastMessageText(draftText);
		dbSqlMessage.insertLastMessage(lastMessage);
		sendLastMessageLister(lastMessage);
	}

	private String getDraft() {
		return params.getAccountSp(this).getString(otherID, "");
	}

	private boolean checkDraft(String draftText) {
		// Returns false for null or "" only; callers trim or rely on the "" default.
		return draftText != null && !draftText.equals("") ? true : false;
	}

	private boolean isEqualDraft(String draftText) {
		return draftText.equals(getDraft()) ? true : false;
	}

	@Override
	public void onFocusChange(View view, boolean isFocus) {
		// Focusing the input box closes the emoji, more and voice panels.
		if (isFocus) {
			hiddenExpressLayout();
			hiddenMoreLayout();
			hiddenSoundLayout();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MoreFunction function = (MoreFunction) parent
				.getItemAtPosition(position);
		// Switches on the MoreFunction's own position, not the grid index. Request codes: 1 via
		// photoMethod, 4 for the album, 9 for both recorder and video chooser, and 5 for files.
		switch (function.getPosition()) {
		case 0:
			photoMethod(1);
			break;
		case 1:
			Intent photoAlbumIntent = new Intent().setClass(this,
					PhotoAlbumActivity.class).putExtra("type", 4);
			startActivityForResult(photoAlbumIntent, 4);
			break;
		case 2:
			Intent recorderIntent = new Intent().setClass(this,
					RecorderActivity.class);
			startActivityForResult(recorderIntent, 9);
			break;
		case 3:
			Intent chooseVideoIntent = new Intent().setClass(this,
					ChooseVideoActivity.class);
			startActivityForResult(chooseVideoIntent, 9);
			break;
		case 4:
			Intent fileActivityIntent = new Intent().setClass(this,
					FileActivity.class);
			startActivityForResult(fileActivityIntent, 5);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Cases 4, 5 and 9 also need non-null data.
		if (resultCode == Activity.RESULT_OK) {
			String fileName = null;
			String filePath = null;
			Long fileSize = 0L;
			ChatMessage chatMessage = null;
			switch (requestCode) {
			case 1:
				// Request 1 sends nothing itself; it passes the saved image path on to
				// Method.sendIntent with code 4.
				String fileNamePath = Method.getIdSaveImgPath(this)
						+ params.getImgName(this);
				Method.sendIntent(this, fileNamePath, 4);
				break;
			case 4:
				if (data != null) {
					fileName = data.getStringExtra("fileName");
					chatMessage = addOneChatMsg(fileName, null, null,
							type == 0 ? 4 : 19);
					uploadFile(chatMessage);
				}
				break;
			case 5:
				if (data != null) {
					fileName = data.getStringExtra("fileName");
					filePath = data.getStringExtra("filePath");
					fileSize = data.getLongExtra("fileSize", 0);
					chatMessage = addOneChatMsg(fileName, filePath, fileSize, 8);
					uploadFile(chatMessage);
				}
				break;
			case 9:
				if (data != null) {
					fileName = data.getStringExtra("fileName");
					String videoPath = data.getStringExtra("filePath");
					fileSize = data.getLongExtra("fileSize", 0);
					// Recorder and chooser share request 9, so both are sent as video (15, or 21
					// in groups).
					chatMessage = addOneChatMsg(fileName, videoPath, fileSize,
							type == 0 ? 15 : 21);
					uploadFile(chatMessage);
				}
				break;
			}
		}
	}

	private void uploadFile(ChatMessage chatMessage) {
		// The time entry is added only for voice types 14 and 20. id is always the current chat's
		// otherID.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("filePath", chatMessage.getOriginalFile());
		switch (chatMessage.getType()) {
		case 14:
		case 20:
			paramsMap.put("time", chatMessage.getSoundTime());
			break;
		}
		paramsMap.put("type", chatMessage.getType());
		paramsMap.put("auth", params.getAuth(this));
		paramsMap.put("id", otherID);
		new FileUploadAsyncTask(this, chatMessage, nickName)
				.execute(paramsMap);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(chatEdit);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(chatEdit, emojicon);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Pressing starts recording, lifting ends it unless isTimeOver is set, and moves pass raw
		// screen coordinates. Returning true consumes every event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startVoice(event);
			break;
		case MotionEvent.ACTION_UP:
			if (!isTimeOver) {
				upEvent();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveEvent((int) event.getRawX(), (int) event.getRawY());
			break;
		}
		return true;
	}

	private void isShowSountBtn() {
		// Toggles between voice and text input; leaving voice mode focuses the box and opens the
		// keyboard.
		if (pressSoundBtn.getVisibility() == View.GONE) {
			showSoundBtn();
		} else {
			hiddenSoundBtn();
			chatEdit.requestFocus();
			Method.openKey(this, chatEdit);
		}
	}

	private void showSoundBtn() {
		Method.closeKey(this);
		chatEdit.setVisibility(View.GONE);
		showSoundLayout();
		sendSoundBtn.setBackgroundResource(R.drawable.chat_key_bg);
	}

	private void hiddenSoundBtn() {
		hiddenSoundLayout();
		chatEdit.setVisibility(View.VISIBLE);
		pressSoundBtn.setVisibility(View.GONE);
		sendSoundBtn.setBackgroundResource(R.drawable.chat_sound_bg);
	}

	@Override
	protected void sendSound() {
		// The voice message uses the recorded file's name and path with no size; the duration
		// comes from time inside addOneChatMsg.
		String fileName = amrFile.getName();
		String filePath = amrFile.getAbsolutePath();
		ChatMessage chatMessage = addOneChatMsg(fileName, filePath, null,
				type == 0 ? 14 : 20);
		uploadFile(chatMessage);
	}

	@Override
	protected void setEnabled(boolean isEnabled) {
		// Locking disables playback in the adapter and the header, emoji, more and voice buttons,
		// and shows bgView as a cover until re-enabled.
		this.isEnabled = isEnabled;
		adapter.setEnabled(isEnabled);
		adapter.notifyDataSetChanged();
		backBtn.setEnabled(isEnabled);
		expressionBtn.setEnabled(isEnabled);
		chatMoreBtn.setEnabled(isEnabled);
		sendSoundBtn.setEnabled(isEnabled);
		pressSoundBtn.setEnabled(isEnabled);
		bgView.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the adapter's playback and its running sound animation, then stops and releases
		// lyAmr and clears it so it is not used again.
		closeSoundAndAnimation();
		if (lyAmr != null) {
			lyAmr.stop();
			lyAmr.release();
			lyAmr = null;
		}
	}

	private void closeSoundAndAnimation() {
		if (adapter.getMediaPlayer() != null) {
			adapter.getMediaPlayer().stop();
		}
		if (adapter.getSoundDrawable() != null) {
			if (adapter.getSoundDrawable().isRunning()) {
				adapter.getSoundDrawable().stop();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		promptNotReadMsg();
	}

	/**
	 * Clears unread IDs as messages scroll into view. firstItemIndex + visibleItem is the index
	 * after the last visible row; when it equals the total, the list is at the bottom and all are
	 * cleared. Otherwise only the last visible row's ID is removed; for example, with first = 5
	 * and visible = 10, item 14 is checked.
	 */
	private void promptNotReadMsg() {// 清楚正在查看的未读信息
		if (adapter != null && notRedChatIDList.size() > 0) {
			List<ChatMessage> chatList = adapter.getChatMessages();
			int firstIndex = firstItemIndex + visibleItem;
			if (chatList.size() > 0 && chatList.size() >= firstIndex) {
				if (firstIndex == totalItem) {
					notRedChatIDList.clear();
					isShowPrompt();
				} else {
					String sendID = chatList.get(firstIndex - 1).getSendID();
					if (notRedChatIDList.contains(sendID)) {
						notRedChatIDList.remove(sendID);
						isShowPrompt();
					}
				}
			}
		}
	}
}
