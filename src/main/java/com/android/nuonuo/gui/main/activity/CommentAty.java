/*
 * Shows one post (Dynamic) with its paged comment list, and lets the user comment, reply, like,
 * collect, copy and delete. onCreate sends users who are not logged in to StartActivity. Otherwise
 * the post comes from intent extras or, when only an id is known, is first fetched through
 * SystemParams before its comments load. Every network call reports back to the single handler,
 * whose message codes drive the UI and share the paging state (page, GET_DATA_TYPE, loadFlag,
 * loadingMore) and the reply target. On stop the modify and delete flags go to InterMethod's
 * dynamicLister, and the back paths return the new-comment count as the activity result.
 */
package com.android.nuonuo.gui.main.activity;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.StartActivity;
import com.android.nuonuo.gui.adapter.DynamicCommentAdapter;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.DynamicComment;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomToolDialog;
import com.android.nuonuo.gui.widget.GoldWindow;
import com.android.nuonuo.gui.widget.KeyRelativeLayout;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能说明          查看评论界面
 */
public class CommentAty extends CommonScrollActivity implements View.OnClickListener, 
														View.OnFocusChangeListener, AdapterView.OnItemClickListener, 
														AdapterView.OnItemLongClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
														EmojiconsFragment.OnEmojiconBackspaceClickedListener{
	private Context mContext = this;
	private Button expressionBtn;						// 表情按钮
	private FrameLayout expressionLayout;				// 社交表情布局
	private EmojiconEditText commentEditmessage;		// 发布评论编辑框
	private Button commentSendBtn;						// 发布评论按钮
	private KeyRelativeLayout mainLayout;
	private Dynamic dynamic;							// 当前动态
	private DynamicCommentAdapter commentAdapter;		// 评论适配器
	/**
	 * Chooses how showData merges a returned page: 112 appends to the current list, any other
	 * value replaces it, and 111 also scrolls to row 1 after replacing.
	 */
	private int GET_DATA_TYPE;
	/**
	 * Page index sent as "page". It starts at 0, loadMore increments it, loadMoreFailed rolls it
	 * back and commentSuccess resets it to 0.
	 */
	private int page;
	/**
	 * Set only when the last page held 20 or more comments, so that loadMore may request the next
	 * page. It is cleared while that request is pending.
	 */
	public  boolean loadFlag;
	private boolean loadingMore;						// 加载更多请求等待返回中
	private List<DynamicComment> comments;
	private InterMethod interMethod;
	/**
	 * Set after a comment is posted, a comment is deleted or a like succeeds, and reported to
	 * dynamicLister in onStop.
	 */
	private boolean isModify;							// 是否修改状态
	private boolean isPress;							//是否可以点击赞
	/**
	 * Incremented once per successful post and returned as the "newComment" extra by setResult().
	 */
	private int newComment;									//新评论的数量
		
    private CustomToolDialog customToolDialog;			// ListView Item 长按弹出框
	private Button backBtn;
	private TextView titleText;
	private ListView commentListview;		    // 评论内容
	/**
	 * Together with comment_id this is the reply target: onItemClick sets both, and when both are
	 * null the post is a top-level comment.
	 */
	private String user_id;							//需要评论该用户
	private Integer comment_id;						//需要回复的评论id
	private CustomLoadDialog progressDialog;
	private SystemParams params;
	private CustomHintDialog hinkDialog;
	protected static final int CLEAR_HINK = 3;
	protected static final int SET_SELECTION = 4;
	private ClipboardManager cmb;
	private boolean isDelete;
	private String id;
	private boolean isComment;// 是否进入评论状态
	private boolean isCollect;						//是否是收藏进入
	private String mineUserId;
	private boolean isMine;
	/**
	 * Stays false while the emoji panel is open, so a CLEAR_HINK message does not wipe a reply
	 * hint or target while emoji are being typed.
	 */
	private boolean isClearHink=true;
	/**
	 * List position to scroll to when SET_SELECTION runs; -1 means nothing is pending.
	 */
	private int selection = -1;
	private GoldWindow goldWindow;
	private boolean isFirst=true;
	private static final int SHOW_EXPRESSION = 2;
	/**
	 * Footer spinner that is shown while more comments can be loaded. It is added and removed as
	 * paging allows.
	 */
	public View moreLoadLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_details);
		params = SystemParams.getParams();
		cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		interMethod = InterMethod.getInstance();
		mineUserId = params.getID(this);
		// A logged-out user is redirected, and finish() skips all UI setup.
		if (!params.isLogin(this)) {
			startActivity(new Intent().setClass(this,StartActivity.class));
			finish();
		} else {
			initIntent();
			initUI();
			// A post id alone, from the URI or the "user_id" extra, is not enough to list
			// comments: the post is fetched first, and initData then runs from message 116.
			if (dynamic == null) {
				searchDynamic();
			} else {
				initData();
			}
			setEmojiconFragment(false);
		}
	}
	
	@Override
	protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(mContext);
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(mContext);
    }
	/**
	 * Puts the emoji keyboard fragment into the emojicons frame; onCreate passes false for the
	 * system-default flag.
	 */
	private void setEmojiconFragment(boolean useSystemDefault) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
				.commit();
  }

	/**
	 * A data URI wins: its "id" query parameter is used and no extras are read. Without a URI, the
	 * "user_id" extra becomes the id passed to searchDynamic.
	 */
	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if(uri != null){
				id = uri.getQueryParameter("id");
			}else{
				dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
				isComment = intent.getBooleanExtra("isComment", false);
				isCollect = intent.getBooleanExtra("isCollect", false);
				isMine = intent.getBooleanExtra("isMine", false);
				id = intent.getStringExtra("user_id");
			}
		}
	}
	
	private void initUI() {
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.comment_details));
		commentListview = (ListView) findViewById(R.id.comment_listview);
		commentListview.setPadding(0, 20, 0, 0);
		commentAdapter = new DynamicCommentAdapter(this);
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		moreLoadLayout.setVisibility(View.VISIBLE);
		// The footer is added before setAdapter and is not selectable. It starts visible as a
		// spinner while the first page loads.
		commentListview.addFooterView(moreLoadLayout,null,false);
		commentListview.setAdapter(commentAdapter);
		commentListview.setDivider(null);
		// The activity itself, through its base class, receives scroll events, and that base class
		// defines loadMore.
		commentListview.setOnScrollListener(this);
		commentListview.setOnItemClickListener(this);
		commentListview.setOnItemLongClickListener(this);
		commentSendBtn = (Button) findViewById(R.id.comment_send);
		commentSendBtn.setOnClickListener(this);
		expressionBtn = (Button) findViewById(R.id.addExpression);
		expressionBtn.setOnClickListener(this);
		commentEditmessage = (EmojiconEditText) findViewById(R.id.comment_editmessage);
		commentEditmessage.setOnClickListener(this);
		commentEditmessage.setOnFocusChangeListener(this);
		expressionLayout = (FrameLayout) findViewById(R.id.emojicons);
		mainLayout = (KeyRelativeLayout) findViewById(R.id.main_layout);
		goldWindow = new GoldWindow();
		goldWindow.initGold(this, true);
		listenKey();
	}
	
	private void listenKey() {
		// Keyboard state -3 posts SET_SELECTION. On the first such event, if the screen opened in
		// comment mode and comments exist, it first sets the target to row 1. State -2 posts
		// CLEAR_HINK.
		mainLayout.setOnkbdStateListener(new KeyRelativeLayout.onKybdsChangeListener() {
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -3:
					if (isFirst && isComment && commentAdapter.getComments().size()>0) {
						isFirst = false;
						selection = 1;
					}
					handler.sendEmptyMessage(SET_SELECTION);
					break;
				case -2:
					handler.sendEmptyMessage(CLEAR_HINK);
					break;
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop, not only when finishing, so the listener may be told more than once.
		updateDynamic();
	}
	
	private void searchDynamic() {
		// Creating the dialog shows the spinner; messages 116 and 117 close it.
		progressDialog = new CustomLoadDialog(this,getString(R.string.now_load));
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", id);
		map.put("lon", params.getLongitude(this));
		map.put("lat", params.getLatitude(this));
		map.put("auth", params.getAuth(this));
		params.getOneDynamic(map, handler);
	}
	
	private void initData() {
		if (dynamic != null) {
			initDynamicComment();
			isPopInput();
		}
	}

	private void initDynamicComment() {
		// 114 is neither 112 nor 111, so the first page replaces the list without scrolling.
		GET_DATA_TYPE = 114;
		searchComment();
	}

	private void isPopInput() {
		// Opening from a comment action brings the keyboard up after an 800 ms delay (see
		// popInput).
		if (isComment) {
			popInput(true);
		}
	}
	
	/**
	 * Sends the current page and the post id. Callers must set page and GET_DATA_TYPE first,
	 * because showData reads GET_DATA_TYPE when message 118 or 119 arrives.
	 */
	private void searchComment() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", params.getAuth(this));
		map.put("pid", dynamic.getId());
		map.put("page", page);
		params.showDynamicComment(map, handler);
	}
	
	private void deleteComment(int id) {
		for (DynamicComment comment : commentAdapter.getComments()) {
			if (comment.getId() == id) {
				// The break right after remove() is required: continuing the for-each over the
				// modified list would throw ConcurrentModificationException.
				commentAdapter.getComments().remove(comment);
				commentAdapter.notifyDataSetChanged(); 
				break;
			}
		}
	}

	/**
	 * Created on the main thread, so every network callback and posted Runnable below runs on the
	 * UI thread and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) { 
				case 100:	// 网络错误
					// A network error can follow a send, so the disabled send button is re-enabled
					// here.
					if (!commentSendBtn.isEnabled()) {
						commentSendBtn.setEnabled(true);
					}
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.error_net, CommentAty.this);
					isPress = false;
					// This only has an effect if an append request was pending.
					loadMoreFailed();
					break;
				case 118:	// 获取评论成功
					Method.stopProgressDialog(progressDialog);
					showData(msg);
					break;
				case 119:	// 获取评论失败
					Method.stopProgressDialog(progressDialog);
					loadMoreFailed();
					Method.showToast(R.string.get_dynamic_comment_fail, CommentAty.this);
					break;
				case 7:		// 发表评论成功
					commentSendBtn.setEnabled(true);
					isModify = true;
					commentSuccess();
					break;	
				case 8:		// 发表评论失败
					commentSendBtn.setEnabled(true);
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.comment_fail, CommentAty.this);
					break;	
				case 122:	// 删除动态成功
					Method.stopProgressDialog(progressDialog);
					// Set before finish() so that the onStop report carries the deletion.
					isDelete = true;
					finish();
					break;
				case 123:	// 删除动态失败
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.delete_dynamic_fail, CommentAty.this);
					break;
				case 128:	// 删除评论成功
					Method.stopProgressDialog(progressDialog);
					if (msg.obj != null) {
						isModify = true;
						// msg.obj must be the Integer id of the deleted comment.
						deleteComment((Integer)msg.obj);
					}
					break;
				case 129:	// 删除评论失败
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.delete_comment_fail, CommentAty.this);
					break;
				case 124:	// 收藏操作成功
					// When opened from the collection list, success removes the post from it, so
					// the screen returns RESULT_OK with no extras and closes.
					if (isCollect) {
						Method.showToast(R.string.cancel_collect_success, CommentAty.this);
						setResult(Activity.RESULT_OK);
						finish();
					}else {
						Method.showToast(R.string.collect_success, CommentAty.this);
					}	
					break;
				case 116:	// 获取动态成功
					Method.stopProgressDialog(progressDialog);
					dynamic = (Dynamic) msg.obj;
					initData();
					break;	
				case 117:	// 获取动态失败
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.get_dynamic_fail, CommentAty.this);
					break;
				case 125:	// 收藏操作失败
					if(isCollect){
						 Method.showToast(R.string.cancel_collect_fail, CommentAty.this);
					}else{
						Method.showToast(R.string.collect_fail, CommentAty.this);
					}
				    break;
				case 1:		// 点赞失败
					Method.showToast(R.string.praise_fail, CommentAty.this);
					isPress = false;
					break;
				case 0:		// 点赞成功
					isPress = false;
					isModify = true;	
					break;
			    case -14:	// 禁言
			    	if (!commentSendBtn.isEnabled()) {
			    		commentSendBtn.setEnabled(true);
					}
			    	Method.stopProgressDialog(progressDialog);
			    	String data = (String) msg.obj;
			    	// Prefixes the server text in msg.obj with the gag explanation string.
			    	data = getString(R.string.gag_explain) + data;
			    	Method.showToast(data, CommentAty.this);
			    	break;
				case CLEAR_HINK:
					String text = commentEditmessage.getText().toString();
					// The hint and reply target are cleared only when the box is empty and the
					// emoji panel is not open.
					if (text != null && text.equals("") && isClearHink) {
						commentEditmessage.setHint("");
						user_id=null;
		            	comment_id=null;
					}
					break;	
                case SET_SELECTION:
					if (selection != -1) {
						// Consumes the pending position once, then resets it so a later keyboard
						// event does not scroll again.
						commentListview.setSelection(selection);
						selection = -1;
					}
					break;
				case 127:	// 复制内容到剪贴板
					String content = (String) msg.obj;
					if (cmb != null && content != null) {
						cmb.setText(content);
					}
					break;
				case SHOW_EXPRESSION:
					hiddenInput();
					expressionLayout.setVisibility(View.VISIBLE);
					break;
				case 144:	// 显示金币动画
					// The gold animation is centred on the screen, at half its width and half its
					// height.
					goldWindow.showGold(params.getWidth(CommentAty.this) / 2, params
							.getHeight(CommentAty.this) / 2, 0, R.anim.gold_two_gif,
							CommentAty.this,handler);
					break;
			}	
		};
	};

	protected void showData(Message msg) {
		// A null list leaves everything unchanged apart from loadingMore. For example, a first
		// page of 20 fills the list, sets loadFlag and shows the footer, while a later page of 7
		// is appended, clears loadFlag and removes the footer.
		comments = (List<DynamicComment>) msg.obj;
		loadingMore = false;
		if (comments != null) {
			if (GET_DATA_TYPE != 112) {
				commentAdapter.getComments().clear();
			}
			commentAdapter.getComments().addAll(comments);
			commentAdapter.notifyDataSetChanged();
			if (GET_DATA_TYPE == 111) {
				commentListview.setSelection(1);
			}
			if (comments.size() < 20) { 
				loadFlag = false;
				removeFootView();
			} else {			
				loadFlag = true;
				addFootView();
			}
			// The divider was nulled in initUI and is set once here, after the first data arrives.
			if (commentListview.getDivider() == null) {
				commentListview.setDivider(getResources().getDrawable(R.drawable.item_line));
			}
		}
	}
	
	private void addFootView() {
		// The footer is re-added only if removeFootView took it out, and is made visible again if
		// it is hidden.
		if (commentListview.getFooterViewsCount() == 0) {
			commentListview.addFooterView(moreLoadLayout);
		}
		if (moreLoadLayout.getVisibility() == View.GONE) {
			moreLoadLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void removeFootView() {
		if(commentListview.getFooterViewsCount()>0){
			commentListview.removeFooterView(moreLoadLayout);
		}
	}
	
	/**
	 * Reloads from page 0 with type 111, so the list is replaced and scrolled to row 1. It also
	 * resets the input box and reply target.
	 */
	protected void commentSuccess() {
		hiddenInput();
		hiddenExpressLayout(true);
		page = 0;	
    	GET_DATA_TYPE = 111;
    	searchComment();		
    	commentEditmessage.getText().clear();
    	commentEditmessage.setHint("");
    	user_id=null;
    	comment_id=null;
    	Method.stopProgressDialog(progressDialog);
    	Method.showToast(R.string.comment_success, CommentAty.this);
    	newComment++;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.praise_btn:
				if (dynamic != null) {
					if (dynamic.isPraise()) {
						Method.showToast(R.string.already_praise, this);
					}else if(!isPress){
                       isPress=true;
						params.setPraise(dynamic.getId(), handler, this);	
					}
				}
				break;	
			case R.id.comment_send:
				sendComment();
				break;
			case R.id.comment_editmessage:
				hiddenExpressLayout(false);
				break;
			case R.id.comment_btn:
				handler.sendEmptyMessage(CLEAR_HINK);
				hiddenExpressLayout(false);
				popInput(false);
				break;
			case R.id.addExpression:
				createExpressionDialog();
				break;
			case R.id.delete_btn:
				hinkDialog = new CustomHintDialog(this,getString(R.string.hint),getString(R.string.is_delete_dynamic));
				hinkDialog.setHink(new CustomHintDialog.Hink() {
					public void prompt() {
						// Runs through the handler, so the request starts on the UI thread after
						// the dialog callback returns. A result of 122 finishes the screen.
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog = new CustomLoadDialog(CommentAty.this,
										getString(R.string.now_delete));
								Map<String,Object> map = new HashMap<String,Object>();
								map.put("auth", params.getAuth(CommentAty.this));
								map.put("id", dynamic.getId());
								params.deleteDynamic(map, handler);
							}
						});
					}
				});
				break;
			case R.id.mx_topleft:
				// The result is set before finish() so the caller receives newComment.
				setResult();
				finish();
				break;
			case R.id.copy_btn:
				// Copying goes through handler message 127, which writes to the clipboard.
				copyMethod(dynamic.getContent());
				break;
			case R.id.collect_btn:
				collect();
				break;
			case R.id.head_img:
				if (!isMine) {
					Method.sendUserIntent(dynamic.getUserId(), this);
				}
				break;
			default:
				break;
		}	
	}

	/**
	 * Opened from the collection list, this posts to the j48 endpoint. Otherwise it posts to j49
	 * unless the post is already collected, which only shows a toast. Both reply with 124 or 125.
	 */
	private void collect() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", params.getAuth(this));
		map.put("id", dynamic.getId());
		if (isCollect) {
			params.collectDynamic(HttpLink.HOST+":5818/nunu/v1/j48", map,
					handler);
		} else {
			if(dynamic.isCollect()){
				Method.showToast(R.string.already_collect_dynamic, this);
			}else{
			params.collectDynamic(HttpLink.HOST+":5818/nunu/v1/j49", map,
					handler);
			}
		}
	}

	/**
	 * The main layout gives up focus so the edit box can take it. isInit delays the keyboard by
	 * 800 ms, while other calls open it immediately.
	 */
	private void popInput(boolean isInit) {
		mainLayout.setFocusable(false);
		mainLayout.setFocusableInTouchMode(false);
		commentEditmessage.setFocusable(true);
		commentEditmessage.setFocusableInTouchMode(true);
		if (isInit) {
			handler.postDelayed(new Runnable() {
				public void run() {
					showInput();
				}
			}, 800);	
		} else {
			showInput();
		}
	}
	
	private void showInput() { 
		Method.openKey(this, commentEditmessage);
	}
	
	private void hiddenInput() {
		Method.closeKey(this);
	}
	
	private void createExpressionDialog() {
		// hiddenExpressLayout returns true only when the panel was hidden, so a press opens it,
		// and a press while it is open just closes it and posts CLEAR_HINK.
		if(hiddenExpressLayout(true)){
			isClearHink=false;
			handler.sendEmptyMessage(SHOW_EXPRESSION);
		}
	}

	private void sendComment() {
		String comment = commentEditmessage.getText().toString();
		// Only an exactly empty string is skipped, so text made only of spaces is still sent. The
		// button stays disabled until message 7, 8, 100 or -14.
		if (comment != null && !comment.equals("") && dynamic != null) {
			commentSendBtn.setEnabled(false);
			progressDialog = new CustomLoadDialog(CommentAty.this, getString(R.string.now_load));
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("auth", params.getAuth(this));
			map.put("pid", dynamic.getId());	
			// touid and toid are sent only in reply mode, when a list row was tapped.
			if(user_id != null){
				map.put("touid", user_id);
			}
			if(comment_id != null){
				map.put("toid", comment_id);
			}
			map.put("content", comment);
			params.uploadDynamic(map, handler);
		}
	}
	
	@Override
	protected void loadMore() {
		// Uses scroll fields inherited from the base class. For example, totalItem 21,
		// firstItemIndex 10 and visibleItem 11 means the last row is showing, so the next page is
		// requested as an append (112).
		if (totalItem == firstItemIndex + visibleItem) {
			if (loadFlag) {
				loadFlag = false;
				loadingMore = true;
				page++;
				GET_DATA_TYPE = 112;
				 searchComment();
			}
		}
	}
	
	private void loadMoreFailed() {
		// Undoes loadMore's page++ and re-enables paging, so the next scroll retries the same
		// page.
		if (loadingMore && GET_DATA_TYPE == 112) {
			loadingMore = false;
			page--;
			loadFlag = true;
		}
	}
	
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long rowId) {
		final DynamicComment comment = (DynamicComment) adapterView.getItemAtPosition(position);
		if (comment != null && comment.getUserId() != null) {
			// Tapping one's own comment does nothing, while any other comment becomes the reply
			// target and its list position is queued for scrolling.
			if (!isMySelf(comment.getUserId())) {
				selection = position;
				hiddenExpressLayout(false);
				popInput(false);
				 user_id=comment.getUserId();
	            comment_id=comment.getId();
				commentEditmessage.getText().clear();
				commentEditmessage.setHint(getString(R.string.reply)+comment.getUserName());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// With the emoji panel open, Back only hides it and returns false without calling
			// super, so the activity stays open.
			if (!hiddenExpressLayout(true)) {
				return false;
			}
			setResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setResult() {
		Intent intent = new Intent();
		intent.putExtra("newComment", newComment);
		setResult(Activity.RESULT_OK, intent);
	}
	
	/**
	 * Returns false when it hid a visible panel and true when none was showing. flag decides
	 * whether CLEAR_HINK is posted as well.
	 */
	private boolean hiddenExpressLayout(boolean flag) {
		if (expressionLayout != null && expressionLayout.getVisibility() == View.VISIBLE) {
			expressionLayout.setVisibility(View.GONE);
			isClearHink=true;
			if(flag){
				handler.sendEmptyMessage(CLEAR_HINK);
			}
			return false;
		}
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus closes the emoji panel without clearing the hint and opens the keyboard at
		// once.
		if (hasFocus) {
			hiddenExpressLayout(false);
			popInput(false);
		}		
	}
	
	private void updateDynamic() {
		// Reports only if a listener is registered on InterMethod. dynamic may still be null if
		// fetching the post failed.
		if (interMethod.dynamicLister != null) {
			interMethod.dynamicLister.isUpdate(isModify, isDelete, dynamic);
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(commentEditmessage);
		
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentEditmessage, emojicon);
	}
	
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long rowId) {
		// Always returns true, which consumes the long press so onItemClick does not also fire.
		// The tool dialog is told whether the comment belongs to the current user.
		final DynamicComment comment = (DynamicComment) adapterView
				.getItemAtPosition(position);
		if (comment != null && comment.getUserId() != null) {
			customToolDialog = new CustomToolDialog(this,
					isMySelf(comment.getUserId()), true);
			customToolDialog.setCopyLister(new CustomToolDialog.CopyLister() {
				public void copy() {
					copyMethod(comment.getContent());
				}
			});
			customToolDialog.setDeleteLister(new CustomToolDialog.DeleteLister() {
				public void delete() {
					showDeleteDialog(comment.getId());
				}
			});
		}
		return true;
	}
	
	protected void copyMethod(String content) {
		Message message = handler.obtainMessage(127, content);
		handler.sendMessage(message);
	}

	private boolean isMySelf(String userId) {
		// mineUserId is read once in onCreate, and a null userId never matches.
		return userId != null && userId.equals(mineUserId);
	}
	
	protected void showDeleteDialog(final int id) {
		// On confirmation the request runs through the handler, and messages 128 and 129 carry the
		// result.
		hinkDialog = new CustomHintDialog(this, getString(R.string.hint), getString(R.string.is_delete_comment));
		hinkDialog.setHink(new CustomHintDialog.Hink() {
			public void prompt() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog = new CustomLoadDialog(CommentAty.this,
								getString(R.string.now_delete));
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("auth", params.getAuth(CommentAty.this));
						map.put("id", id);
						params.deleteComment(map, handler);
					}
				});
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the gold animation resources and removes its view when the activity is
		// destroyed.
		if (goldWindow != null) {
			goldWindow.release();
		    goldWindow.removeView();
		}
	}
}
