/*
 * Shows one live post passed in as the "dynamic" intent extra: its first media image sits at the
 * top and its comments fill a paged pull-to-refresh list, with an input bar for text, emoji,
 * voice, photo and video comments and replies. Each server call takes a parameter map and this
 * activity's Handler, and results come back as messages whose arg1 repeats the data_type that
 * search sent. The comment list holds no duplicate ids, because an id set filters every batch, and
 * it is re-sorted newest-first after each merge. onCreate must run support, initIntent and initUI
 * before loadData, because search reads params, dynamic and the list views. A 10-second poll keeps
 * page 0 current until onDestroy removes it.
 */
package com.android.nuonuo.gui.main.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.ChatMoreAdapter;
import com.android.nuonuo.gui.adapter.LiveDetailsAdapter;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.DynamicComment;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.MoreFunction;
import com.android.nuonuo.gui.main.chat.FileActivity;
import com.android.nuonuo.gui.main.common.CommonSoundActivity;
import com.android.nuonuo.gui.main.photo.PhotoAlbumActivity;
import com.android.nuonuo.gui.main.video.ChooseVideoActivity;
import com.android.nuonuo.gui.main.video.RecorderActivity;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomToolDialog;
import com.android.nuonuo.gui.widget.KeyRelativeLayout;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sound recorder, listen page, scroll tracking and the isEnabled, bgView, soundLayout, time
 * and amrFile members come from CommonSoundActivity; this class wires them to the comment bar and
 * the list.
 */
public class LiveDetailsActivity extends CommonSoundActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ScrollListener, DoubleClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		View.OnFocusChangeListener, AdapterView.OnItemLongClickListener {
	
	/**
	 * Sent to the handler to clear the reply hint and reply target, but only while the input is
	 * empty.
	 */
	private static final int CLEAR_HINK = 3;

	/**
	 * Handler code for opening the emoji panel after the keyboard and tool panel are closed.
	 */
	private static final int SHOW_EXPRESSION = 2;
	
	/**
	 * A data_type value, not a handler code: it tags the page-0 reload that follows a sent
	 * comment.
	 */
	private static final int COMMENT_SUCCESS = 4;
	
	/**
	 * A data_type value that tags the periodic page-0 poll, so isPageEnd leaves paging alone for
	 * it.
	 */
	private static final int REPEAT_GET_DATA = 5;
	
	/**
	 * 顶部菜单按钮
	 */
	private Button backBtn;
	private Button btn_right;

	private KeyRelativeLayout rl_main;
	/**
	 * 上部图片view
	 */
	private ImageView iv_top_img;
	
	/**
	 * 功能区
	 */
	private Button btn_sound;
	private Button btn_expression;
	private Button btn_chat_more;
	private EmojiconEditText et_comment;
	
	/**
	 * 发送弹幕
	 */
	private Button btn_send_comment;

	/**
	 * 刷新控件
	 */
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * 列表
	 */
	private ListView mListView;
	
	/**
	 * 表情区与工具区
	 */
	private FrameLayout fl_expression;
	private RelativeLayout rl_tool;

	/**
	 * 拍摄Gridview与它的Adapter
	 */
	private GridView moreGridView;

	/**
	 * 按住说话布局
	 */
	private ImageView iv_press_sound;
	/**
	 * 是否可以加载下一页
	 */
	private boolean loadFlag = true;
	/**
	 * 参数类
	 */
	private SystemParams params;
	/**
	 * 等待动画
	 */
	private CustomLoadDialog progressDialog;
	/**
	 * 当前页码
	 */
	private int pageNo = 0;
	/**
	 * 上拉加载layout
	 * */
	public View moreLoadLayout;
	/**
	 * 适配器
	 */
	private LiveDetailsAdapter adapter;
	/**
	 * 图片配置类
	 */
	private ImageParams imageParams;
	
	private ClipboardManager cmb;
	/**
	 * 回复关系：被回复的用户ID与评论ID
	 */
	private String user_id;
	/**
	 * Set together with user_id in onItemClick and cleared together in CLEAR_HINK and
	 * commentSuccess; while non-null, sendComment adds it as "toid" so the comment becomes a
	 * reply.
	 */
	private Integer comment_id;

	/**
	 * Switches on MoreFunction.getPosition(), not on the grid position. The recorder and the video
	 * chooser share request code 9, so both results reach the same branch in onActivityResult and
	 * are sent as type 18.
	 */
	private GridView.OnItemClickListener itemClickListener = new GridView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MoreFunction moreFunction = (MoreFunction) parent.getItemAtPosition(position);
			switch (moreFunction.getPosition()) {
			case 0:
				// 打开相机
				photoMethod(1);
				break;
			case 1:
				// 选择文件
				startActivityForResult(new Intent().setClass(LiveDetailsActivity.this,
						PhotoAlbumActivity.class).putExtra("type", 4), 4);
				break;
			case 2:
				// 摄像
				startActivityForResult(new Intent().setClass(LiveDetailsActivity.this,
						RecorderActivity.class), 9);
				break;
			case 3:
				// 视频选择
				startActivityForResult(new Intent().setClass(LiveDetailsActivity.this,
						ChooseVideoActivity.class), 9);
				break;
			case 4:
				// 本地文件
				startActivityForResult(new Intent().setClass(LiveDetailsActivity.this,
						FileActivity.class), 5);
				break;
			default:
				break;
			}

		}
	};
		
	/**
	 * 动态对象
	 */
	private Dynamic dynamic ;
	/**
	 * 输入框输入记录变化监听
	 */
	TextWatcher watcher = new TextWatcher() {

		// A non-empty input shows the send button in place of the sound button. INVISIBLE rather
		// than GONE keeps the bar layout from shifting.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
            btn_sound.setVisibility(s.length() > 0 ? View.INVISIBLE : View.VISIBLE);
            btn_send_comment.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Decides whether a state -2 from the keyboard layout posts CLEAR_HINK; closeKey(false) sets
	 * it false so that opening a panel keeps a pending reply.
	 */
	private boolean isClearHink = true;
	/**
	 * Ids already in the adapter list. It spans pages and polls and is emptied only on a pull
	 * refresh (111).
	 */
	private Set<Integer> set = new HashSet<Integer>();
	/**
	 * Reused for each file comment; it is cleared and refilled with the single path every time.
	 */
	private List<String> pathList = new ArrayList<String>();
	private CustomToolDialog toolDialog;
	private CustomHintDialog hinkDialog;
	/**
	 * Self-reposting poll task; kept in a field so onDestroy can remove it.
	 */
	Runnable cycleRunnable;
	/**
	 * Stops a refresh spinner that gets no answer within 15 seconds; onRefresh replaces it so only
	 * one is pending.
	 */
	private Runnable refreshTimeout;
	/**
	 * 消息总线
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 118:
				showData(msg);
				break;
			case 7:
				commentSuccess();
				break;
			// Resets the spinner. For load-more (112) it also re-enables paging and steps the page
			// back, so a later scroll to the end asks for the failed page again.
			case 119:
				refreshType();
				isMore(msg.arg1);
				break;
			// A hint set by onItemClick stays while the user types; it and the reply target go
			// only once Method.checkStr rejects the input text.
			case CLEAR_HINK:
				String str = et_comment.getText().toString();
				if(!Method.checkStr(str)){
					et_comment.setHint("");
					//清空回复关系
					user_id = null;
					comment_id = null;
				}
				break;
			case 8:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.comment_fail, LiveDetailsActivity.this);
				break;
			// Code 100 ends any upload or delete wait with a network error toast.
			case 100:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, LiveDetailsActivity.this);
				break;
			case -15:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.repeat_dynamic_prompt, LiveDetailsActivity.this);
				break;
			case SHOW_EXPRESSION:
				// 显示表情布局
				closeKey(false);
				hiddenMoreLayout();
				fl_expression.setVisibility(View.VISIBLE);
				break;
			// msg.obj holds text that is appended to the gag_explain string before being shown.
			case -14:
				Method.stopProgressDialog(progressDialog);
				String data = (String)msg.obj;
				String gag = getString(R.string.gag_explain) + data;
				Method.showToast(gag, LiveDetailsActivity.this);
				break;
			// Copy requests reach the clipboard through the handler; a null clipboard or null
			// content does nothing.
			case 127:
				//评论复制成功
				String content = (String) msg.obj;
				if(cmb != null && content != null)
					cmb.setText(content);
				break;
			// Removes only the first comment whose id matches msg.obj. The break is needed, since
			// continuing a for-each after remove() would throw ConcurrentModificationException.
			// The id stays in set, so a later poll that still returns it will not add it back.
			case 128:
				Method.stopProgressDialog(progressDialog);
				if(msg.obj != null){
					int targetID = (Integer) msg.obj;
					for (DynamicComment live : adapter.getLives()) {
						if(targetID == live.getId()){
							adapter.getLives().remove(live);
							adapter.notifyDataSetChanged();
							break;
						}
						
					}
				}
				break;
			case 129:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.delete_comment_fail, LiveDetailsActivity.this);
				break;
			default:
				break;
			}
		}
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// support runs first because it creates params and imageParams, which initUI and loadData
		// use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_details_layout);
		support();
		initIntent();
		initUI();
		loadData();
		cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		// Puts the emoji grid into the R.id.emojicons frame; the frame stays hidden until
		// SHOW_EXPRESSION.
		setEmojiconFragment(false);
	}
	
	private void support() {
		// imageParams gets the same handler, so image loads report to the same dispatcher as
		// network results.
		params = SystemParams.getParams();
		imageParams = new ImageParams(R.color.e2e2e0, handler);
		this.setDoubleClickListener(this);
		this.setScrollListener(this);
	}

	/**
	 * 启动页面界面传递信息处理
	 */
	private void initIntent() {
		Intent intent = this.getIntent();
		// Without the extra, dynamic stays null and loadData sends no request and starts no poll.
		if(intent != null){
			//得到消息对象
			dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
		}
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		initTopBtn();
		rl_main = (KeyRelativeLayout) findViewById(R.id.rl_main);
		backBtn = (Button) findViewById(R.id.btn_left);
		backBtn.setOnClickListener(LiveDetailsActivity.this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(LiveDetailsActivity.this);
		btn_right.setVisibility(View.GONE);
		iv_top_img = (ImageView) findViewById(R.id.iv_top_img);
		btn_expression = (Button) findViewById(R.id.btn_expression);
		btn_expression.setOnClickListener(LiveDetailsActivity.this);
		
		/**底部开始*/
		btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
		btn_send_comment.setOnClickListener(LiveDetailsActivity.this);
		et_comment = (EmojiconEditText) findViewById(R.id.et_comment);
		et_comment.setOnFocusChangeListener(LiveDetailsActivity.this);
		et_comment.setOnClickListener(LiveDetailsActivity.this);
		et_comment.addTextChangedListener(watcher);
		/**底部结尾*/
		
		/** 刷新控件 */
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_down_view);
		mListView = mPullRefreshListView.refreshableView;
		/** 上拉addFooterView */
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		mListView.addFooterView(moreLoadLayout);
		adapter = new LiveDetailsAdapter(this);
		mListView.setAdapter(adapter);
		// Tapping a row starts a reply and a long press opens the copy and delete dialog.
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setOnScrollListener(this);
		
		fl_expression = (FrameLayout) findViewById(R.id.emojicons);
		btn_chat_more = (Button) findViewById(R.id.btn_chat_more);
		btn_chat_more.setOnClickListener(LiveDetailsActivity.this);
		btn_sound = (Button) findViewById(R.id.btn_sound);
		btn_sound.setOnClickListener(LiveDetailsActivity.this);
		
		iv_press_sound = (ImageView) findViewById(R.id.iv_press_sound);
		iv_press_sound.setOnClickListener(LiveDetailsActivity.this);
		// 给拍摄的GridView添加东西
		moreGridView = (GridView) findViewById(R.id.more_gridView);
		moreGridView.setOnItemClickListener(itemClickListener);
		ChatMoreAdapter moreAdapter = new ChatMoreAdapter(this);
		moreGridView.setAdapter(moreAdapter);
		rl_tool = (RelativeLayout) findViewById(R.id.rl_tool);
		
		pullLoadLister();
		initSoundView();
		keyLister();
	}
	
	/**
	 * 键盘监听
	 */
	private void keyLister() {
		// Only state -2 is handled; the other states are ignored.
		rl_main.setOnkbdStateListener(new KeyRelativeLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -2:
					// 清空回复提示
					if (isClearHink) {
						handler.sendEmptyMessage(CLEAR_HINK);
					}
					break;
				default:
					break;
				}

			}
		});
	}

	/**
	 * 下拉刷新
	 */
	private void pullLoadLister() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh always restarts at page 0 with data_type 111, which showData
						// uses to wipe the list and the id set before merging.
						pageNo = 0;
						search(pageNo, 111);
						if (refreshTimeout != null) {
							handler.removeCallbacks(refreshTimeout);
						}
						refreshTimeout = new Runnable() {
							@Override
							public void run() {
								if (mPullRefreshListView.isRefreshing()) {
									mPullRefreshListView.onRefreshComplete();
								}
							}
						};
						handler.postDelayed(refreshTimeout, 15000);
					}
				});
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// Only the first media item is loaded into the header image; an empty media list leaves it
		// unset.
		if(dynamic != null){
			if(dynamic.getMedias() != null && dynamic.getMedias().size() > 0){
				Media media = (Media) dynamic.getMedias().get(0);
				AsyncBitmapLoader.getBitmapLoader().loadBitmap(
						imageParams, media.getUrl(), iv_top_img);
			}
			initData();
			cycleData();
		}
	}

	/**
	 * 10秒刷新
	 */
	private void cycleData() {
		// Each run sends one page-0 request and then reposts itself, so polling repeats every
		// 10000 ms, starting 10 seconds after the first load, until onDestroy.
		cycleRunnable = new Runnable() {
			@Override
			public void run() {
				search(0, REPEAT_GET_DATA);
				handler.postDelayed(this, 10000);
			}
		};
		handler.postDelayed(cycleRunnable, 10000);
	}

	/**
	 * 初始化这一页数据
	 */
	private void initData() {
		pageNo = 0;
		// The first load uses data_type 114, the only one for which search adds "is".
		search(pageNo, 114);
	}
	

	/**
	 * dynamic must be non-null, since its id is sent as "pid". showData and isMore read data_type
	 * back from msg.arg1: 114 is the first load (adds "is"=1), 111 a refresh, 112 the next page,
	 * COMMENT_SUCCESS the reload after commenting, and REPEAT_GET_DATA the poll.
	 */
	protected void search(int page, int data_type) {
		//初始化hashMap
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("auth", params.getAuth(this));
		map.put("pid", dynamic.getId());
		map.put("page", page);
		map.put("data_type", data_type);
		if(data_type == 114){
			map.put("is", 1);
		}
		
		//获取直播评论
		params.showLiveComment(map, handler);
	}
	
	private void setEmojiconFragment(boolean useSystemDefault) {
		// replace() swaps out any earlier emoji fragment in the container instead of stacking a
		// second one.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.emojicons,
						EmojiconsFragment.newInstance(useSystemDefault))
				.commit();
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(et_comment);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(et_comment, emojicon);
	}
	
	/**
	 * 只显示当前可见范围的图片
	 */
	@Override
	public void show() {
		// firstItemIndex and visibleItem come from the base scroll tracking, so only rows now on
		// screen load images.
		adapter.showImage(firstItemIndex, visibleItem);
	}
	
	/**
	 * 当屏幕快速滑动时，取消线程池的工作
	 */
	@Override
	public void fling() {
		// During a fast fling the pending image work is dropped, and show() loads the visible rows
		// once scrolling settles.
		AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
	}
	
	@Override
	protected void loadMore() {
		// Fires only when the last visible row is the last item and no page request is pending:
		// with totalItem 40, firstItemIndex 34 and visibleItem 6, page pageNo+1 is asked for once
		// and loadFlag blocks repeats until a reply or failure resets it.
		if (totalItem == (firstItemIndex + visibleItem) && loadFlag) {
			loadFlag = false;
			pageNo++;
			search(pageNo, 112);
		}
	}
	
	/**
	 * 按钮触发事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// cancel_btn, play_btn and send_btn belong to the recording listen page from the base
		// class; leaving that page re-enables the controls that setEnabled(false) locked.
		case R.id.cancel_btn:
			if (isPlay) {
				stopListen();
			}
			deleteFile();
			isJumpListenPage(false);
			setEnabled(true);
			break;
		case R.id.play_btn:
			listenEvent();
			break;
		case R.id.send_btn:
			if (isPlay) {
				stopListen();
			}
			sendSound();
			isJumpListenPage(false);
			setEnabled(true);
			break;
		case R.id.btn_expression:
			createExpressionDialog();
			break;
		case R.id.btn_chat_more:
			showMoreLayout();
			break;
		case R.id.btn_send_comment:
			sendComment(8, null);
			break;
		case R.id.btn_sound:
			isShowSountBtn();
			break;
		case R.id.et_comment:
			hideAll(false);
			break;
		case R.id.iv_press_sound:
			isSoundLayout();
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * With true, the bar returns to text mode and the keyboard opens, which onItemClick needs to
	 * start a reply. With false, only the sound layout closes and the keyboard is left as it is.
	 */
	private void hideAll(boolean is) {
		isClearHink = true;
		hiddenExpressLayout();
		hiddenMoreLayout();
		if (is) {
			hiddenSoundBtn();
			et_comment.requestFocus();
			openKey();
		} else {
			hiddenSoundLayout();
		}
	}
	
	/**
	 * Touch监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startVoice(event);
			break;
		case MotionEvent.ACTION_MOVE:
			moveEvent((int) event.getRawX(), (int) event.getRawY());
			break;
		case MotionEvent.ACTION_UP:
			// 录音时间准备完了
			if (!isTimeOver) {
				upEvent();
			}
			break;
		}
		// Returns true for every action, so the press-to-talk view receives the full gesture.
		return true;
	}
	
	/**
	 * 发送语音评论
	 */
	@Override
	protected void sendSound() {
		// Type 28 marks a voice comment; sendComment also adds the recorded time for it.
		sendComment(28,amrFile.getAbsolutePath());
	}
	
	/**
	 * 发送评论
	 * @param  type
	 * @param  fileName
	 */
	private void sendComment(int type, String fileName) {
		// Type 8 sends the input text, which must pass Method.checkStr after trimming; the
		// untrimmed text is sent. Types 9 (image), 18 (video) and 28 (voice) send one file path
		// and ignore the text. The wait dialog made here is closed by handler codes 7, 8, 100, -15
		// or -14.
		if(dynamic != null){
			String comment = et_comment.getText().toString();
			//文字信息是否合法
			
			if(type == 8){
				if(!Method.checkStr(comment.trim())){
					return;
				}
			}
			// 打开上传等待缓冲动画
			progressDialog = new CustomLoadDialog(this, getString(R.string.now_load));
			
			Map<String, Object> map = new HashMap<String, Object>();
			//给用户填写的信息赋值
			switch (type) {
			case 8:
				//发送评论
				map.put("content", comment);
				break;
			default:
				//发送文件评论
				map.put("type", type);
				pathList.clear();
				pathList.add(fileName);
				map.put("pathList", pathList);
				if(type == 28){
					map.put("time", time);
				}
				break;
			}
			map.put("auth", params.getAuth(this));
			map.put("pid", dynamic.getId());
			//标志用户评论流程
			map.put("flag", "1");
			//判断是否有回复关系
			if(user_id != null){
				map.put("touid", user_id);
			}
			if(comment_id != null){
				map.put("toid", comment_id);
			}
			//上传评论
			params.uploadDynamic(map, handler);
		}
	}

	/**
	 * 判断是否显示语音布局
	 */
	private void isShowSountBtn() {
		// Works as a toggle: it shows the press-to-talk view when hidden, otherwise it returns to
		// text input with the keyboard open.
		if (iv_press_sound.getVisibility() == View.GONE) {
			showSoundBtn();
		} else {
			hiddenSoundBtn();
			et_comment.requestFocus();
			openKey();
		}
	}

	private void openKey() {
		// Opening the keyboard re-arms hint clearing, so a later hide can drop an unused reply
		// target again.
		isClearHink = true;
		Method.openKey(this, et_comment);
	}

	/**
	 * The argument also becomes the field, so closeKey(false) keeps the reply when the keyboard
	 * closes for a panel.
	 */
	private void closeKey(boolean isClearHink) {
		this.isClearHink = isClearHink;
		if (isClearHink) {
			handler.sendEmptyMessage(CLEAR_HINK);
		}
		Method.closeKey(this);
	}

	/**
	 * 显示语音按钮与语音布局 并恢复初始状态
	 */
	private void showSoundBtn() {
		closeKey(false);
		et_comment.setVisibility(View.GONE);
		showSoundLayout();
		btn_sound.setBackgroundResource(R.drawable.chat_key_bg);
	}

	private void isSoundLayout() {
		if (soundLayout.getVisibility() == View.GONE) {
			showSoundLayout();
		} else {
			hiddenSoundLayout();
		}
	}

	/**
	 * 显示更多聊天按钮与聊天布局并恢复初始状态
	 */
	private void showMoreLayout() {
		// Second press closes the tool grid; opening it first closes the keyboard, the emoji panel
		// and voice mode so only one panel shows.
		if (rl_tool.getVisibility() == View.VISIBLE) {
			rl_tool.setVisibility(View.GONE);
			btn_chat_more.setBackgroundResource(R.drawable.chat_more_bg);
		} else {
			closeKey(false);
			hiddenExpressLayout();
			hiddenSoundBtn();
			rl_tool.setVisibility(View.VISIBLE);
			btn_chat_more.setBackgroundResource(R.drawable.chat_more_close_bg);
		}
	}

	/**
	 * 隐藏语音按钮与语音布局并恢复初始状态
	 */
	private void hiddenSoundBtn() {
		hiddenSoundLayout();
		et_comment.setVisibility(View.VISIBLE);
		iv_press_sound.setVisibility(View.GONE);
		btn_sound.setBackgroundResource(R.drawable.chat_sound_bg);
	}

	/**
	 * 隐藏更多布局
	 */
	private boolean hiddenMoreLayout() {
		boolean isHidden = true;
		if (rl_tool.getVisibility() == View.VISIBLE) {
			rl_tool.setVisibility(View.GONE);
			btn_chat_more.setBackgroundResource(R.drawable.chat_more_bg);
			isHidden = false;
		}
		return isHidden;
	}

	/**
	 * 隐藏语音布局
	 */
	private boolean hiddenSoundLayout() {
		boolean isHidden = true;
		if (soundLayout.getVisibility() == View.VISIBLE) {
			soundLayout.setVisibility(View.GONE);
			iv_press_sound.setImageResource(R.drawable.up_sound_bg);
			isHidden = false;
		}
		return isHidden;
	}

	/**
	 * 隐藏语音按钮，显示语音布局
	 */
	private void showSoundLayout() {
		// Other panels close first so the sound layout is the only one shown, and the listen page
		// is reset.
		hiddenExpressLayout();
		hiddenMoreLayout();
		soundLayout.setVisibility(View.VISIBLE);
		iv_press_sound.setVisibility(View.VISIBLE);
		iv_press_sound.setImageResource(R.drawable.down_sound_bg);
		isJumpListenPage(false);
	}

	/**
	 * 创建表情分享对话框
	 */
	private void createExpressionDialog() {
		// 控制显示隐藏
		if (hiddenExpressLayout()) {
			hiddenSoundBtn();
			handler.sendEmptyMessage(SHOW_EXPRESSION);
		}
	}

	/**
	 * 隐藏表情布局
	 * 
	 * @return
	 */
	private boolean hiddenExpressLayout() {
		boolean isHidden = true;
		if (fl_expression.getVisibility() == View.VISIBLE) {
			fl_expression.setVisibility(View.GONE);
			isHidden = false;
		}
		return isHidden;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Focusing the input closes the open panels and voice layout but keeps voice mode's
			// button state.
			hideAll(false);
		}
	}

	/**
	 * 改变控件状态
	 * 
	 * @param isEnabled
	 */
	@Override
	protected void setEnabled(boolean isEnabled) {
		// false locks the bar and list while the listen page is open, and bgView covers the
		// screen; the adapter is redrawn so its rows follow the same state.
		this.isEnabled = isEnabled;
		adapter.setEnabled(isEnabled);
		adapter.notifyDataSetChanged();
		backBtn.setEnabled(isEnabled);
		btn_expression.setEnabled(isEnabled);
		btn_chat_more.setEnabled(isEnabled);
		btn_sound.setEnabled(isEnabled);
		iv_press_sound.setEnabled(isEnabled);
		mListView.setEnabled(isEnabled);
		bgView.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * 列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer was added without data, so a tap on it gives null and is ignored. Clearing
		// the text before setting the hint makes the "reply" hint visible.
		DynamicComment comment = (DynamicComment) parent.getItemAtPosition(position);
		if(comment != null){
			this.hideAll(true);
			//标识回复的关系
			user_id = comment.getUserId();
			comment_id = comment.getId();
			et_comment.getText().clear();
			et_comment.setHint(getString(R.string.reply) + comment.getUserName());
		}
	}

	
	/**
	 * 长按复制
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int postion, long id) {
		// Delete is offered only when the comment's user id equals the current user's id.
		// Returning true consumes the press so onItemClick does not also start a reply.
		final DynamicComment comment = (DynamicComment) adapterView.getItemAtPosition(postion);
		if(comment != null){
			//判断是否可以删除自己的评论
			toolDialog = new CustomToolDialog(this, comment.getUserId().equals(params.getID(this)), true);
			toolDialog.setCopyLister(new CustomToolDialog.CopyLister() {
				
				@Override
				public void copy() {
					//复制评论内容
					Message message = handler.obtainMessage(127, comment.getContent());
					handler.sendMessage(message);
				}
			});
			toolDialog.setDeleteLister(new CustomToolDialog.DeleteLister() {
				
				@Override
				public void delete() {
					showDeleteDialog(comment.getId());
				}
			});
		}
		
		return true;
	}
	
	/**
	 * 删除评论
	 * @param  id
	 */
	protected void showDeleteDialog(final int id) {
		// On confirm the request is posted to the handler; success comes back as 128 with the id
		// and failure as 129.
		hinkDialog = new CustomHintDialog(this, getString(R.string.hint), getString(R.string.is_delete_dynamic));
		hinkDialog.setHink(new CustomHintDialog.Hink() {
			
			@Override
			public void prompt() {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						progressDialog = new CustomLoadDialog(LiveDetailsActivity.this, getString(R.string.now_delete));
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("auth", params.getAuth(LiveDetailsActivity.this));
						map.put("id", id);
						params.deleteComment(map, handler);
					}
				});
				
			}
		});
		
	}

	/**
	 * 拍摄与图库回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled; canceled pickers change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// 拍摄
				String imgPath = Method.getIdSaveImgPath(this)
						+ params.getImgName(this);
				Method.sendIntent(this, imgPath, 4);
				break;

			case 4:
				// 图片
				if (intent != null) {
					String filePath = intent.getStringExtra("fileName");
					sendComment(9, filePath);
				}
				break;

			case 9:
				// 小视频
				if (intent != null) {
					String videoPath = intent.getStringExtra("filePath");
					sendComment(18, videoPath);
				}
				break;
			default:
				break;
			}
		}
	}
	

	/**
	 * 评论成功
	 */
	protected void commentSuccess() {
		// Reloads page 0 as COMMENT_SUCCESS so the new comment shows at the top, and clears the reply
		// target so the next comment is not a reply.
		hiddenExpressLayout();
		search(0,COMMENT_SUCCESS);
		et_comment.getText().clear();
		et_comment.setHint("");
		// 清空回复关系
		user_id = null;
		comment_id = null;
		Method.stopProgressDialog(progressDialog);
		Method.showToast(R.string.comment_success, LiveDetailsActivity.this);
	}
	
	

	/**
	 * 判断是否需要显示刷新view
	 */
	protected void isMore(int data_type) {
		// Only a failed load-more undoes its page step: after asking for page 3 and failing,
		// pageNo returns to 2 and loadFlag reopens, so the next scroll to the end asks for page 3
		// again. pageNo never goes below 0.
		if (data_type == 112) {
			loadFlag = true;
			if (pageNo > 0) {
				pageNo--;
			}
		}
	}

	/**
	 * 显示数据
	 * @param msg 
	 */
	protected void showData(Message msg) {
		// A null list adds nothing and leaves the spinner and footer as they are; the refresh
		// timeout still stops the spinner.
		int data_type = msg.arg1;
		
		if(data_type == 111){
			set.clear();
			adapter.getLives().clear();
		}
		
		List<DynamicComment> lives = (List<DynamicComment>) msg.obj;
		if(lives != null){
			// isFirstEnter is a base-class flag that is set once any list has arrived.
			isFirstEnter = true;
			
			adapter.getLives().addAll(removeRepeat(lives));
			
			sortList();
			
			adapter.notifyDataSetChanged();
			
			// After a successful comment (COMMENT_SUCCESS) the list jumps to the top, where the highest ids
			// sort.
			if(data_type == COMMENT_SUCCESS){
				mListView.setSelection(0);
			}

			refreshType();
			
			isPageEnd(lives, data_type);
		}
	}
	
	/**
	 * 去除重复评论
	 */
	private List<DynamicComment> removeRepeat(List<DynamicComment> lives){
		// The shared set also drops duplicates inside one batch: a batch with ids 5, 5, 6 adds
		// only one comment with id 5.
		List<DynamicComment> copyList = new ArrayList<DynamicComment>();
		for (DynamicComment live : lives) {
			if(!set.contains(live.getId())){
				set.add(live.getId());
				copyList.add(live);
			}
		}
		return copyList;
	}

	/**
	 * 托底
	 * @param lives
	 * @param data_type
	 */
	private void isPageEnd(List<DynamicComment> lives, int data_type) {
		// COMMENT_SUCCESS and REPEAT_GET_DATA always fetch page 0, so they must not touch the footer or
		// loadFlag. A page with fewer than 20 items counts as the last one: 13 items removes the
		// footer and stops loadMore, while 20 items keeps paging enabled.
		if (data_type != COMMENT_SUCCESS && data_type != REPEAT_GET_DATA) {
			if (lives.size() < 20) {
				loadFlag = false;
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(moreLoadLayout);
				}
			} else {
				loadFlag = true;
				if (mListView.getFooterViewsCount() == 0) {
					mListView.addFooterView(moreLoadLayout);
				}
			}
		}
	}
	
	/**
	 * 列表排序
	 **/
	private void sortList(){
		// Sorts the whole adapter list by descending id, so new comments from any page or poll end
		// up at the top: ids 42 and 57 compare as 57 - 42 = 15, placing 57 first.
		Collections.sort(adapter.getLives(), new Comparator<DynamicComment>() {
			@Override
			public int compare(DynamicComment lhs, DynamicComment rhs) {
				return rhs.getId() - lhs.getId();
			}
		});
	}
	
	/**
	 * 刷新组件复位
	 */
	protected void refreshType() {
		// Shared by successful loads and handler code 119, so the pull spinner stops either way.
		if (mPullRefreshListView.isRefreshing()) {
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键处理
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isEnabled) {
				if (hiddenExpressLayout()) {
					if (hiddenMoreLayout()) {
						if (!hiddenSoundLayout()) {
							return false;
						}
					} else {
						handler.sendEmptyMessage(CLEAR_HINK);
						return false;
					}
				} else {
					handler.sendEmptyMessage(CLEAR_HINK);
					return false;
				}
			} else {
				return false;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the 10-second poll so it does not keep requesting after the activity is gone.
		handler.removeCallbacks(cycleRunnable);
		closeSound();
	}
	
	/**
	 * 播放音频关闭
	 */
	private void closeSound() {
		// The media player belongs to the adapter; stopping it here ends comment audio still
		// playing when the page closes.
		if (adapter.getMediaPlayer() != null) {
			adapter.getMediaPlayer().stop();
		}
	}
	

	public ListView getmListView() {
		return mListView;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}

	/**
	 * The adapter and other callers can post to the same dispatcher that server results use.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Dynamic getDynamic() {
		return dynamic;
	}

	public void setDynamic(Dynamic dynamic) {
		this.dynamic = dynamic;
	}

	/**
	 * A double-click scrolls to row 0, where sortList puts the highest id.
	 */
	@Override
	public void click() {
		mListView.setSelection(0);
		
	}
	
	
}
