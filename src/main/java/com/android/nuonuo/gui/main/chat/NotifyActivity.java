/*
 * Shows the notification messages exchanged with one contact, newest first, 20 per page, and opens
 * the related dynamic page when an item is tapped. The contact comes from the launch intent, and
 * again from onNewIntent when the activity is reused. New messages arrive through the ChatLister
 * set on the shared InterMethod and reach the list through the handler. Paging is driven by
 * loadMore, and showData adds and removes the footer. close() runs before this screen leaves or
 * switches contact: it reports the newest message or asks for a refresh, sends the unread total
 * and detaches the listener.
 */
package com.android.nuonuo.gui.main.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.alarm.data.CachMsg;
import com.android.nuonuo.comm.ChatLister;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.adapter.NotifyAdapter;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.bean.SysMsg;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.main.dynamic.DynamicDetails;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.util.AnalyDataUtil;

import java.util.List;

/**通知详情**/
public class NotifyActivity extends CommonScrollActivity implements View.OnClickListener,
AdapterView.OnItemClickListener{

	/***添加一条可被通知的消息**/
	protected static final int ADD_ONE_MSG = 0;

	/***刷新listview**/
	protected static final int REFRESH = 1;

	/***添加更多消息**/
	protected static final int ADD_MORE_MSG = 2;
	
	/*** 显示第一条信息*/
	protected static final int SHOW_FRIST_MSG = 3;

	/***可以被通知到的信息***/
	private NotifyAdapter adapter;

	/***标题***/
	private TextView titleText;

	/***对方名称**/
	private String nickName;

	/***对方id***/
	private String otherID;

	/**对方头像**/
	private String otherHeadImgUrl;
	
	/**通知listview**/
	private ListView notifyListView;

	/***加载条目的起始位置**/
	private int from = 0;

	/**每次加载条目个数**/
	private int count = 20;

	/***是否可以加载更多***/
	private boolean loadFlag = true;
	
	/**持有数据库操作对象**/
	private DbSqlMessage dbSqlMessage;
	
	/**存储系统参数**/
	private SystemParams params;
	
	/**自己ID**/
	private String mineID;
	
	/**是否添加一条以上的信息**/
	private boolean isAddInfo;
	
	/**缓存通知消息**/
	private CachMsg cachMsg;

	/***接口管理器***/
	private InterMethod interMethod;
	
	/**加载更多页面**/
	private View moreLoadLayout;
	
	/**返回**/
	private Button backBtn;
	
	/**处理消息**/
	private Handler handler = new Handler(){
		
		// The handler is created with the activity on the main thread, so every list change below
		// runs there, whichever thread posted the message.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){

			case ADD_ONE_MSG:
				ChatMessage chatMessage = (ChatMessage) msg.obj;
				addOneMsg(chatMessage);
				break;
			case REFRESH:
				adapter.notifyDataSetChanged();
				break;
			case ADD_MORE_MSG:
				List<ChatMessage> chatMessages = (List<ChatMessage>) msg.obj;
				showData(chatMessages);
				break;
			case SHOW_FRIST_MSG:
				notifyListView.setSelection(0);
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_main);
		// These shared objects must exist before initIntentData, which uses interMethod, cachMsg
		// and dbSqlMessage.
		params = SystemParams.getParams();
		mineID = params.getID(this);
		interMethod = InterMethod.getInstance();
		cachMsg = CachMsg.getInstance();
		dbSqlMessage = DbSqlMessage.getDbMessageSql(this);
		//初始ui
		initUI();
		//初始intent数据
		initIntentData(getIntent());

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs before the contact fields are replaced, so the last message is saved for the
		// previous contact and not the new one.
		close();
		// Cleared so arrivals from the previous contact do not make close() save a last message
		// for the new one.
		isAddInfo = false;
		initIntentData(intent);
	}
	
	/**初始intent数据**/
	private void initIntentData(Intent intent){
		if (intent!=null) {

			// Extra keys must match the sender exactly, including the "heardImgUrl" spelling.
			otherHeadImgUrl = intent.getStringExtra("heardImgUrl");
			nickName = intent.getStringExtra("name");
			otherID = intent.getStringExtra("id");
			
			interMethod.setChatId(otherID);

			// Requires initUI to have run first, because titleText is only set there.
			titleText.setText(nickName);
			//初始化数据
			initData();
			//初始化接口
			initInterface();
		}
	}

	/**初始化数据**/
	private void initData(){

		//删除通知信息
		cachMsg.remove(otherID);
		// A new adapter each time, so messages from a previous contact never mix into this list.
		adapter = new NotifyAdapter(this);
		notifyListView.setAdapter(adapter);
		from = 0;
		//显示数据
		showData(getChatRecord(from, count));
	}

	/**获取聊天记录**/
	private List<ChatMessage> getChatRecord(int from,int count){
		List<ChatMessage> chatMessages = dbSqlMessage.selectChatMessage(mineID,otherID,from,count,false);
		return chatMessages;
	}

	/**初始化接口**/
	private void initInterface(){
		//接受新消息接口
		interMethod.chatLister = new ChatLister() {

			@Override
			public void update(String id, int progress, String sendID) {

			}

			@Override
			public void sendChat(ChatMessage chatMessage) {
				addChat(chatMessage);
			}

			@Override
			public void modify(ChatMessage chatMessage) {
				
			}

			@Override
			public void sendRepeatMsg(ChatMessage chatMessage) {

			}
		};
	}

	/**添加一条信息**/
	protected void addChat(ChatMessage chatMessage) {
		handler.sendMessage(handler.obtainMessage(ADD_ONE_MSG, chatMessage));
	}

	/**初始化ui**/
	private void initUI(){
		
		titleText = (TextView) findViewById(R.id.tv_title);
		
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		
		notifyListView = (ListView) findViewById(R.id.notify_listview);
		notifyListView.setOnItemClickListener(this);
		notifyListView.setOnScrollListener(this);
		
		
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		notifyListView.addFooterView(moreLoadLayout);
		
	}

	/**按钮点击事件**/
	@Override
	public void onClick(View v) {
		switch(v.getId()){

		//返回按钮
		case R.id.mx_topleft:
			close();
			finish();
			break;
		}
	}

	/**列表点击事件，跳到详情页面**/
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {
		
		ChatMessage chatMessage = (ChatMessage) adapterView.getItemAtPosition(position);
		
		if (chatMessage!=null) {
			
			int type = chatMessage.getType();
			
			String msg  = chatMessage.getChatContent();
			
			switch(type){
			case 11:
			case 12:
				SysMsg dynamicSysMsg = AnalyDataUtil.getAnalyDataUtil().getDynamicNotifyJson(this, msg, type);
				// Type 12 with a user id opens that user's dynamics; otherwise, including all of
				// type 11, the dynamic's id opens DynamicDetails, passed as the "user_id" extra.
				if (type==12 && dynamicSysMsg.getUserId()!=null) {
					Method.sendUserDynamic(dynamicSysMsg.getUserId(), this);
				}else{
					if (dynamicSysMsg.getId()!=null) {
						startActivity(new Intent().setClass(this, DynamicDetails.class).putExtra("user_id", dynamicSysMsg.getId()));
					}
				}
				break;
			}
			
			// Marked read both in memory, for the redraw, and in the database by sender id.
			chatMessage.setRead(true);
			
			dbSqlMessage.updateMessageRead(true, chatMessage.getSendID());
			
			handler.sendEmptyMessage(REFRESH);
		}
	}

	/**
	 * 滚动到listview底部加载更多**/
	@Override
	protected void loadMore() {

		// Fires only when the last visible row is the last row and no page is pending.
		if (totalItem==firstItemIndex+visibleItem && loadFlag==true) {

			/***禁止继加载更多***/
			loadFlag = false;
			// The next page starts after what is already shown: with 20 rows loaded, rows 20 to 39
			// are asked for.
			from = adapter.getChatMessages().size();
			List<ChatMessage> chatMessages = getChatRecord(from, count);
			handler.sendMessage(handler.obtainMessage(ADD_MORE_MSG,chatMessages));
		}
	}

	/**
	 * 添加一个可以被通知的信息
	 * @param chatMessage 新的信息
	 * */
	protected void addOneMsg(ChatMessage chatMessage) {
		if (chatMessage!= null) {
			if (!isAddInfo) {
				isAddInfo = true;
			}
			// Inserted at index 0 because the list is newest first; updateLastMessage relies on
			// this.
			adapter.getChatMessages().add(0, chatMessage);
			handler.sendEmptyMessage(REFRESH);
			// Queued after REFRESH, so the list has redrawn before jumping to the top.
			handler.sendEmptyMessage(SHOW_FRIST_MSG);
		}
	}

	/***
	 * 显示从数据库取出的通知记录
	 * @param chatMessages 取出的记录
	 */
	protected void showData(List<ChatMessage> chatMessages) {

		if (chatMessages!=null) {

			int currentSize =  chatMessages.size();
			
			adapter.getChatMessages().addAll(chatMessages);
			
			handler.sendEmptyMessage(REFRESH);
			
			// A short page means the history is used up: 7 rows against a page size of 20 stops
			// paging and removes the footer, while a full 20 keeps both.
			if(currentSize<count){
				
				loadFlag = false;
				
				if (notifyListView.getFooterViewsCount()>0) {
					notifyListView.removeFooterView(moreLoadLayout);
				}
				
			}else{
				
				loadFlag = true;
				
				if (notifyListView.getFooterViewsCount()==0) {
					notifyListView.addFooterView(moreLoadLayout);
				}
				
			}
		}
	}

	/**手机硬件keycode事件**/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
			// 按下的如果是BACK，同时没有重复  
			close();
		}      
		// The BACK key is not consumed, so default handling still closes the screen after close()
		// runs.
		return super.onKeyDown(keyCode, event);  
	}

	/**关闭页面时更新消息**/
	private void close(){
		
		//有新添加的信息时更新最后一条信息
		if(isAddInfo && adapter.getCount()>0){
			updateLastMessage();
		}else{
			//刷新消息
			if (interMethod.lastMsgLister!=null) {
				interMethod.lastMsgLister.updateMsg();
			}
		}

		//更新消息数量
		if (interMethod.mainLister!=null) {
			interMethod.mainLister.sendMainNum(cachMsg.fullCount());
		}

		//去掉引用
		interMethod.chatLister = null;

	}

	/**更新最后一条信息**/
	private void updateLastMessage(){
		
		if (adapter.getChatMessages()!=null && adapter.getChatMessages().size()>0) {
			
			// Index 0 is the newest message, because of the ordering used by addOneMsg.
			ChatMessage chatMessage = adapter.getChatMessages().get(0);
			
			if (chatMessage.getOtherNickName()==null) {
				chatMessage.setOtherNickName(nickName);
			}
			
			// The head image URL is always overwritten with the one from the intent, while the
			// nickname is filled only when it is missing.
			chatMessage.setOtherHeadImgUrl(otherHeadImgUrl);
			//保存信息
			LastMessage lastMessage = dbSqlMessage.saveOneLastMessage(this, chatMessage);
			//更新消息
			sendLastMessageLister(lastMessage);
		}
	}


	/***更新消息
	 * @param lastMessage 
	 */
	private void sendLastMessageLister(LastMessage lastMessage){

		if (interMethod.lastMsgLister!=null) {
			interMethod.lastMsgLister.sendFriendInfo(CachMsg.getInstance().getCount(otherID), lastMessage);
		}
	}


}
