/*
 * Shows one post with its media, praise avatars, location and a paged comment list, and lets the
 * user praise it, comment or reply, collect it, copy text and delete the post or a comment. The
 * post arrives either as a serialized Dynamic in the launch intent or, when only an id is known,
 * from params.getOneDynamic; either way initData fills the header view and then requests the first
 * page of comments. Every network result comes back as a message to the single handler field, and
 * its what codes drive UI updates and the shared flags isPress, loadFlag, loadingMore, isModify
 * and isDelete. The reply target lives in user_id and comment_id until it is sent or cleared, and
 * onStop reports isModify, isDelete and the current Dynamic to interMethod.dynamicLister.
 */
package com.android.nuonuo.gui.main.dynamic;

import com.android.nuonuo.comm.HttpLink;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.StartActivity;
import com.android.nuonuo.gui.adapter.DynamicCommentAdapter;
import com.android.nuonuo.gui.adapter.DynamicDetailsPhotoAdapter;
import com.android.nuonuo.gui.adapter.DynamicHeaderAdapter;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.DynamicComment;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.event.DynamicImgOnClick;
import com.android.nuonuo.gui.event.DynamicImgOnItemClick;
import com.android.nuonuo.gui.event.ShareDynamicOnclick;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.util.LabelParser;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomToolDialog;
import com.android.nuonuo.gui.widget.FollowGridView;
import com.android.nuonuo.gui.widget.GoldWindow;
import com.android.nuonuo.gui.widget.KeyRelativeLayout;
import com.android.nuonuo.gui.widget.popup.CustomDynamicPopup;
import com.android.nuonuo.http.AsyncBitmapLoader;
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
 * 动态详情界面
 * 
 */
public class DynamicDetails extends CommonScrollActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	/**
	 * Local message codes handled by the same handler as the numeric result codes (0, 1, 7, 8,
	 * 100, 116 and so on), so any new constant must not reuse one of those values.
	 */
	private static final int			SHOW_EXPRESSION	= 2, CLEAR_HINK = 3, SET_SELECTION = 4;
	/**
	 * When false, a CLEAR_HINK message leaves the hint and reply target alone;
	 * createExpressionDialog sets it false before opening the emoji panel, and hiddenExpressLayout
	 * sets it back to true when the panel closes.
	 */
	private boolean						isClearHink		= true;
	/**
	 * Last page returned by showData; the adapter keeps its own accumulated list, and this only
	 * holds the most recent batch.
	 */
	private List<DynamicComment>		comments;
	private Button						backBtn;
	private Dynamic						dynamic;
	private TextView						contentTextView, dateTextView, locationTextview;
	private ListView					commentListview;
	private Button						commentSendBtn, expressionBtn, moreBtn;
	private SystemParams				params;
	private DynamicCommentAdapter	commentAdapter;
	private View						dynamicView;
	public View							moreLoadLayout;
	/**
	 * True only while the last loaded page was full (20 items), so loadMore may ask for the next
	 * page; it is cleared before each request so the same scroll cannot fire twice.
	 */
	public boolean						loadFlag;
	private boolean					loadingMore;	// 加载更多请求等待返回中
	/**
	 * Zero-based comment page index sent as "page"; loadMore increments it, commentSuccess resets
	 * it to 0, and loadMoreFailed rolls it back.
	 */
	private int							page;
	private FollowGridView				gridView;
	private CircleImageView			headImageView;
	private EmojiconEditText			commentEditmessage;
	private CustomLoadDialog		progressDialog;
	private ImageParams				imageParams, simImageParams, mImageParams;
	private String						mineUserId;
	private RelativeLayout				positionRelative;
	private DynamicDetailsPhotoAdapter			photoAdapter;
	private String						id, user_id;
	/**
	 * Id of the comment being replied to, sent as "toid"; null means a plain comment on the post.
	 */
	private Integer					comment_id;
	private CustomHintDialog		hinkDialog;
	private FrameLayout				expressionLayout;
	/**
	 * Lets the keyboard callback jump to the first comment only once, on the first matching
	 * keyboard event after opening with isComment.
	 */
	private boolean					isFirst	= true;
	private KeyRelativeLayout		mainLayout;
	private ClipboardManager			cmb;
	/**
	 * List position to scroll to on the next SET_SELECTION message; -1 means none, and the handler
	 * resets it to -1 after use.
	 */
	private int						selection	= -1;
	private Button						commentBtn, shareBtn, praiseBtn;
	/**
	 * isComment, isCollect and isMine come from the launch intent; isDelete is set only after the
	 * server confirms the post was deleted and is reported in onStop.
	 */
	private boolean					isComment, isCollect, isDelete, isMine;
	private InterMethod				interMethod;
	private CustomDynamicPopup	dynamicPopup;
	private ImageView					gifImageView, videoImageView;
	/**
	 * Set when the praise count or comments changed, so updateDynamic can tell the listener to
	 * refresh.
	 */
	private boolean					isModify;
	/**
	 * Selects how showData merges a page: 112 appends to the current list, any other value
	 * replaces it, and 111 also scrolls to the first comment after the header.
	 */
	private int							GET_DATA_TYPE;
	private ImageView					essenceImageView, topImageView, masterIconIv;
	private CustomToolDialog		customToolDialog;
	private GoldWindow					goldWindow;
	/**
	 * Guards against sending a second praise request while one is pending; it is cleared when the
	 * handler receives 0, 1 or 100.
	 */
	private boolean					isPress;
	private ImageView					ivSimple;
	private GridView					mGvHeader;//显示点赞的用户
	private DynamicHeaderAdapter		headerAdapter;//头像的适配器
	private TextView				titleText;
	private TextView				mTvName;
	private TextView               mTvDynamicTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fields that do not depend on login are set before the login check, so mineUserId and the
		// image params exist even when the activity is about to finish.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_details);
		params = SystemParams.getParams();
		imageParams = new ImageParams(Method.dipChangePx(40, this), R.drawable.user_terry, handler);
		simImageParams = new ImageParams(Method.isScale(this), Method.dipChangePx(150, this), R.drawable.simple_load_img, handler);
		mImageParams=new ImageParams( Method.dipChangePx(60, this), R.color.F0F0F0, handler);
		cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		interMethod = InterMethod.getInstance();
		mineUserId = params.getID(this);
		// Users who are not logged in are sent to StartActivity and this screen closes without
		// building any UI.
		if (!params.isLogin(this)) {
			startActivity(new Intent().setClass(this, StartActivity.class));
			finish();
		} else {
			initIntent();
			initUI();
			// A post passed in the intent is shown at once; a deep link only supplies an id, so
			// the post is fetched and initData runs later from handler case 116.
			if (dynamic == null) {
				searchDynamic();
			} else {
				initData();
			}
			setEmojiconFragment(false);
		}
	}

	/**
	 * 加载表情选择
	 * 
	 * @param useSystemDefault
	 */
	private void setEmojiconFragment(boolean useSystemDefault) {
		// Fills the emojicons container with the emoji picker, whose clicks arrive through
		// onEmojiconClicked and onEmojiconBackspaceClicked.
		getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault)).commit();
	}

	/**
	 * 获取getIntent
	 */
	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// A data Uri carries only the "id" query parameter and leaves dynamic null; otherwise
			// the Dynamic and the flags come from extras, and the "user_id" extra becomes the id
			// used by searchDynamic.
			Uri uri = intent.getData();
			if (uri != null) {
				id = uri.getQueryParameter("id");
			} else {
				dynamic = (Dynamic) intent.getSerializableExtra("dynamic");
				isComment = intent.getBooleanExtra("isComment", false);
				isCollect = intent.getBooleanExtra("isCollect", false);
				isMine = intent.getBooleanExtra("isMine", false);
				id = intent.getStringExtra("user_id");
			}
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// The post's own view is inflated separately and added as a non-selectable list header, so
		// comment rows start at list position 1 and getItemAtPosition(0) returns null.
		dynamicView = LayoutInflater.from(this).inflate(R.layout.include_dynamic_item, null);
		backBtn = (Button) this.findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.dynamic_details));
		headImageView = (CircleImageView) dynamicView.findViewById(R.id.head_img);
		headImageView.setOnClickListener(this);
		
		mTvName=(TextView) dynamicView.findViewById(R.id.tv_name);
		
		contentTextView = (TextView) dynamicView.findViewById(R.id.tv_content);
		// LinkMovementMethod makes link spans produced by LabelParser.replace clickable inside the
		// content text.
		contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
		dateTextView = (TextView) dynamicView.findViewById(R.id.time_textview);
		commentBtn = (Button) dynamicView.findViewById(R.id.comment_btn);
		commentBtn.setOnClickListener(this);
		praiseBtn = (Button) dynamicView.findViewById(R.id.praise_btn);
		praiseBtn.setOnClickListener(this);
		gridView = (FollowGridView) dynamicView.findViewById(R.id.grid_view);
		commentListview = (ListView) this.findViewById(R.id.comment_listview);
		commentAdapter = new DynamicCommentAdapter(this);
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		// The footer starts visible, and it is not selectable because of the false flag; showData
		// later removes it or keeps it depending on page size.
		moreLoadLayout.setVisibility(View.VISIBLE);
		commentListview.addHeaderView(dynamicView, null, false);
		commentListview.addFooterView(moreLoadLayout, null, false);
		commentListview.setAdapter(commentAdapter);
		// No divider until the first comment page arrives; showData then installs
		// R.drawable.item_line.
		commentListview.setDivider(null);
		commentListview.setOnScrollListener(this);
		commentListview.setOnItemClickListener(this);
		commentListview.setOnItemLongClickListener(this);
		commentSendBtn = (Button) this.findViewById(R.id.comment_send);
		commentSendBtn.setOnClickListener(this);
		expressionBtn = (Button) this.findViewById(R.id.addExpression);
		expressionBtn.setOnClickListener(this);
		commentEditmessage = (EmojiconEditText) this.findViewById(R.id.comment_editmessage);
		commentEditmessage.setOnClickListener(this);
		commentEditmessage.setOnFocusChangeListener(this);
		expressionLayout = (FrameLayout) this.findViewById(R.id.emojicons);
		mainLayout = (KeyRelativeLayout) this.findViewById(R.id.main_layout);
		locationTextview = (TextView) this.findViewById(R.id.tv_location);
		positionRelative = (RelativeLayout) this.findViewById(R.id.rl_position);
		ivSimple = (ImageView) findViewById(R.id.simple_photo);
		shareBtn = (Button) findViewById(R.id.share_btn);
		// dynamic is still null here for deep links, so handler case 116 attaches a new
		// ShareDynamicOnclick once the post is loaded.
		shareBtn.setOnClickListener(new ShareDynamicOnclick(this, dynamic));
		gifImageView = (ImageView) findViewById(R.id.gif_icon);
		videoImageView = (ImageView) findViewById(R.id.video_icon);
		essenceImageView = (ImageView) findViewById(R.id.essence_img);
		topImageView = (ImageView) findViewById(R.id.top_img);
		masterIconIv = (ImageView) findViewById(R.id.master_icon_iv);
		moreBtn = (Button) findViewById(R.id.mx_topright);
		moreBtn.setOnClickListener(this);
		moreBtn.setBackgroundResource(R.drawable.dynamic_more_btn);
		moreBtn.setVisibility(View.VISIBLE);
		mGvHeader = (GridView) findViewById(R.id.dynamic_header_gv);
		goldWindow = new GoldWindow();
		goldWindow.initGold(this, true);
		mTvDynamicTitle=(TextView) findViewById(R.id.tv_dynamic_title);
		listenKey();
	}

	/**
	 * Reacts to KeyRelativeLayout state changes: state -3 applies any pending list selection, and
	 * state -2 asks the handler to clear an empty reply hint.
	 */
	private void listenKey() {
		mainLayout.setOnkbdStateListener(new KeyRelativeLayout.onKybdsChangeListener() {
			public void onKeyBoardStateChange(int state) {
				switch (state) {
					case -3:
						// On the first such event after opening to comment, and when comments
						// exist, it scrolls to position 1, the first comment below the header.
						if (isFirst && isComment && commentAdapter.getComments().size() > 0) {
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

	/**
	 * 查询要显示的动态
	 */
	private void searchDynamic() {
		// Keeps the load dialog in progressDialog so handler case 116 or 117 can stop it when the
		// fetch returns.
		progressDialog = new CustomLoadDialog(this, getString(R.string.now_load));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("lon", params.getLongitude(this));
		map.put("lat", params.getLatitude(this));
		map.put("auth", params.getAuth(this));
		params.getOneDynamic(map, handler);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Each step below reads dynamic, so nothing runs until a post is available;
		// initDynamicComment also starts the first comment request.
		if (dynamic != null) {
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, dynamic.getHeadImgUrl(), headImageView);
			
			mTvName.setText(dynamic.getUserName());
			contentTextView.setText(LabelParser.replace(this, dynamic.getContent()));
			dateTextView.setText(MyDate.getDynamicTime(MyDate.changeDate(dynamic.getTime()), this));
			commentBtn.setText(String.valueOf(dynamic.getCommentNum()));
			essenceImageView.setVisibility(dynamic.isEssence() ? View.VISIBLE : View.GONE);
			topImageView.setVisibility(dynamic.isTop() ? View.VISIBLE : View.GONE);
			// The master badge shows only when the job string passes Method.checkStr.
			masterIconIv.setVisibility(Method.checkStr(dynamic.getJob()) ? View.VISIBLE : View.GONE);
			
			if(Method.checkStr(dynamic.getTitle())){
				mTvDynamicTitle.setVisibility(View.VISIBLE);
				mTvDynamicTitle.setText(dynamic.getTitle());
			}else{
				mTvDynamicTitle.setVisibility(View.GONE);
			}
			initPhoto();
			initDynamicComment();
			initPraise();
			isPopInput();
			setPosition();
			showHeader();
		}
	}

	private void showHeader() {
		// Builds the praise avatar strip from dynamic.getIcos(); a null array hides the grid
		// entirely.
		String[] icons = dynamic.getIcos();
		if (icons != null) {
			mGvHeader.setVisibility(View.VISIBLE);
			List<String> headerList = new ArrayList<String>();
			// Takes at most six icons (indices 0 to 5); for example 10 icons yield six avatars,
			// and 4 icons yield four.
			for (int i = 0; i < icons.length && i <= 5; i++) {
				headerList.add(icons[i]);
			}
			// With six avatars collected, which happens whenever the post has six or more icons, a
			// seventh entry holding the resource id as text is added for the "more" cell.
			if (headerList.size() >= 6)
				headerList.add(String.valueOf(R.drawable.group_header_more_btn_bg));
			// The adapter and click listener are created once; later calls, such as after a
			// praise, only swap the list contents and notify.
			if (headerAdapter == null) {
				headerAdapter = new DynamicHeaderAdapter(this, headerList, imageParams, mGvHeader, true);
				mGvHeader.setAdapter(headerAdapter);
				mGvHeader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Any cell, avatar or "more", opens the praise list for this post.
						Method.sendPraiseIntent(DynamicDetails.this, dynamic.getId());
					}
				});
			} else {
				headerAdapter.getHeaders().clear();
				headerAdapter.getHeaders().addAll(headerList);
				headerAdapter.notifyDataSetChanged();
			}
		} else {
			mGvHeader.setVisibility(View.GONE);
		}
	}

	private void initPhoto() {
		// One media item is shown large in ivSimple; two or more go to the grid adapter; none
		// hides both views.
		if (dynamic.getMedias() != null && dynamic.getMedias().size() > 0) {
			if (dynamic.getMedias().size() == 1) {
				gridView.setVisibility(View.GONE);
				ivSimple.setVisibility(View.VISIBLE);
				final Media media = dynamic.getMedias().get(0);
				AsyncBitmapLoader.getBitmapLoader().loadBitmap(simImageParams, media.getThumbnailUrl(), ivSimple);
				// 类型 18 为视频动态
				if (dynamic.getType() == 18)
					ivSimple.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Method.sendVideoPlayIntent(DynamicDetails.this, media.getUrl(), false);
						}
					});
				else
					ivSimple.setOnClickListener(new DynamicImgOnClick(this, media));

				// Only one badge is shown, decided by the URL's suffix; URLs ending in neither
				// ".gif" nor ".mp4" show no badge.
				if (media.getUrl().endsWith(".gif")) {
					gifImageView.setVisibility(View.VISIBLE);
				} else if (media.getUrl().endsWith(".mp4")) {
					videoImageView.setVisibility(View.VISIBLE);
				}
			} else {
				photoAdapter = new DynamicDetailsPhotoAdapter(this, dynamic.getMedias(), mImageParams);
				gridView.setAdapter(photoAdapter);
				gridView.setVisibility(View.VISIBLE);
				ivSimple.setVisibility(View.GONE);
				gridView.setOnItemClickListener(new DynamicImgOnItemClick(this, dynamic.getMedias()));
			}
		} else {
			gridView.setVisibility(View.GONE);
			ivSimple.setVisibility(View.GONE);
			gridView.setOnItemClickListener(null);
		}
	}

	/**
	 * 初始化评论
	 */
	private void initDynamicComment() {
		// Any value other than 112 makes showData replace the adapter list instead of appending.
		GET_DATA_TYPE = 114;
		searchComment();
	}

	/**
	 * 初始化点赞
	 */
	private void initPraise() {
		Drawable drawable;
		if (dynamic.isPraise()) {
			drawable = getResources().getDrawable(R.drawable.praise_already_icon);
		} else {
			drawable = getResources().getDrawable(R.drawable.praise_icon);
		}
		// setCompoundDrawables draws using the drawable's bounds, so the bounds must be set to its
		// minimum size first or the icon would have no size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		praiseBtn.setCompoundDrawables(drawable, null, null, null);
		praiseBtn.setText(String.valueOf(dynamic.getPraiseNum()));
	}

	/**
	 * 判断状态，如果是评论则弹出输入框
	 */
	private void isPopInput() {
		// Only when opened with isComment does the keyboard open right away, after the delay in
		// popInput.
		if (isComment)
			popInput(true);
	}

	/**
	 * 设置坐标信息
	 */
	private void setPosition() {
		String sLocation = dynamic.getLocation();
		// Builds text such as "Park   1.2km" when both parts exist; with no location name the
		// distance alone is used, and if that is also null the row is hidden.
		String sDistance = Method.setDistance(params.getLongitude(this), params.getLatitude(this), dynamic.getLon(), dynamic.getLat());
		if (sLocation != null)
			sLocation = sLocation + "   " + sDistance;
		else
			sLocation = sDistance;
		if (sLocation != null) {
			locationTextview.setText(sLocation);
			positionRelative.setVisibility(View.VISIBLE);
		} else {
			positionRelative.setVisibility(View.GONE);
		}
	}

	/**
	 * 查看评论
	 */
	private void searchComment() {
		// Requests the comment page given by page for this post; the reply comes back as handler
		// case 118 or 119.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", params.getAuth(this));
		map.put("pid", dynamic.getId());
		map.put("page", page);
		params.showDynamicComment(map, handler);
	}

	/**
	 * 删除一条评论
	 * 
	 * @param id
	 */
	private void deleteComment(int id) {
		// Removes the first comment whose id matches; the break right after removal stops
		// iteration before the iterator advances again over the changed list.
		for (DynamicComment comment : commentAdapter.getComments()) {
			if (comment.getId() == id) {
				commentAdapter.getComments().remove(comment);
				commentAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 加载列表
	 * 
	 * @param msg
	 */
	protected void showData(Message msg) {
		// Called for handler case 118; a null list changes nothing, and loadingMore is cleared
		// either way.
		comments = (List<DynamicComment>) msg.obj;
		loadingMore = false;
		if (comments != null) {
			if (GET_DATA_TYPE != 112)
				commentAdapter.getComments().clear();
			commentAdapter.getComments().addAll(comments);
			commentAdapter.notifyDataSetChanged();
			if (GET_DATA_TYPE == 111)
				commentListview.setSelection(1);
			// A page with fewer than 20 comments is treated as the last: for example 7 results
			// remove the footer and stop paging, while 20 keep the footer and allow another
			// loadMore.
			if (comments.size() < 20) {
				loadFlag = false;
				removeFootView();
			} else {
				loadFlag = true;
				addFootView();
			}
			// The divider is installed once, on the first page that arrives.
			if (commentListview.getDivider() == null)
				commentListview.setDivider(getResources().getDrawable(R.drawable.item_line));
		}
	}

	private void addFootView() {
		// The footer may have been removed by an earlier short page, so it is added back before
		// being shown.
		if (commentListview.getFooterViewsCount() == 0)
			commentListview.addFooterView(moreLoadLayout);
		if (moreLoadLayout.getVisibility() == View.GONE)
			moreLoadLayout.setVisibility(View.VISIBLE);
	}

	private void removeFootView() {
		if (commentListview.getFooterViewsCount() > 0)
			commentListview.removeFooterView(moreLoadLayout);
	}

	/**
	 * 发表评论成功
	 */
	protected void commentSuccess() {
		// After a successful post the keyboard and emoji panel close, and page 0 is fetched again
		// with type 111, which replaces the list and scrolls to the first comment.
		hiddenInput();
		hiddenExpressLayout(true);
		page = 0;
		GET_DATA_TYPE = 111;
		searchComment();
		commentEditmessage.getText().clear();
		commentEditmessage.setHint("");
		// Dropping the reply target makes the next comment a plain comment unless another row is
		// tapped.
		user_id = null;
		comment_id = null;
		Method.stopProgressDialog(progressDialog);
		Method.showToast(R.string.comment_success, this);
		modifyCommentNum(1);
	}

	/**
	 * 修改界面上的评论数
	 * 
	 * @param num
	 */
	private void modifyCommentNum(int num) {
		int commentNum = dynamic.getCommentNum();
		// The compound assignment updates the local first, so the Dynamic and the button both get
		// the new count: 5 with num 1 becomes 6, and with -1 it becomes 4.
		dynamic.setCommentNum(commentNum += num);
		commentBtn.setText(String.valueOf(commentNum));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// copy_btn, delete_btn, collect_btn and cancel_btn come from the CustomDynamicPopup shown
		// by the top-right button, which receives this activity as its click listener.
		case R.id.copy_btn:
			closePopup();
			if (dynamic != null)
				copyMethod(dynamic.getContent());
			break;
		case R.id.delete_btn:
			closePopup();
			deleteDynamic();
			break;
		case R.id.collect_btn:
			collect();
			break;
		case R.id.cancel_btn:
			closePopup();
			break;
		case R.id.addExpression:
			createExpressionDialog();
			break;
		case R.id.comment_send:
			sendComment();
			break;
		case R.id.comment_editmessage:
			hiddenExpressLayout(false);
			break;
		case R.id.head_img:
			// Tapping the avatar opens the author's profile, except when the screen was opened
			// with isMine.
			if (!isMine && dynamic != null)
				Method.sendUserIntent(dynamic.getUserId(), this);
			break;
		case R.id.praise_btn: // 喜欢
			if (dynamic != null)
				if (dynamic.isPraise()) {
					Method.showToast(R.string.already_praise, this);
				} else {
					// isPress blocks repeated taps until the handler reports success (0), failure
					// (1) or a network error (100).
					if (isPress == false) {
						isPress = true;
						params.setPraise(dynamic.getId(), handler, this);
					}
				}
			break;
		case R.id.comment_btn: // 评论
			// Tapping the comment button first clears any empty reply hint so the input goes back
			// to commenting on the post itself.
			handler.sendEmptyMessage(CLEAR_HINK);
			hiddenExpressLayout(false);
			popInput(false);
			break;
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.mx_topright:
			showPopup(v);
			break;
		}
	}

	private void deleteDynamic() {
		// The delete request is sent only when the hint dialog confirms, and it runs through
		// handler.post; handler case 122 then marks isDelete and finishes.
		hinkDialog = new CustomHintDialog(this, getString(R.string.hint), getString(R.string.is_delete_dynamic));
		hinkDialog.setHink(new CustomHintDialog.Hink() {
			@Override
			public void prompt() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog = new CustomLoadDialog(DynamicDetails.this, getString(R.string.now_delete));
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("auth", params.getAuth(DynamicDetails.this));
						map.put("id", dynamic.getId());
						params.deleteDynamic(map, handler);
					}
				});
			}
		});
	}

	/**
	 * 弹出菜单
	 * 
	 * @param v
	 */
	private void showPopup(View v) {
		hiddenInput();
		String text;
		// The menu label depends on isCollect from the intent: when set, the menu offers to cancel
		// the collection.
		if (isCollect) {
			text = getString(R.string.cancel_collect);
		} else {
			text = getString(R.string.collect);
		}
		dynamicPopup = new CustomDynamicPopup(v, this, text, isMine);
		dynamicPopup.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void collect() {
		closePopup();
		if (dynamic == null)
			return;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", params.getAuth(this));
		map.put("id", dynamic.getId());
		// With isCollect set, the request goes to the first path; otherwise a post already marked
		// collected only shows a toast, and anything else goes to the second path. Both results
		// arrive as handler case 124 or 125.
		if (isCollect) {
			params.collectDynamic(HttpLink.HOST+":5818/nunu/v1/j48", map, handler);
		} else if (dynamic.isCollect()) {
			Method.showToast(R.string.already_collect_dynamic, this);
		} else {
			params.collectDynamic(HttpLink.HOST+":5818/nunu/v1/j49", map, handler);
		}
	}

	/**
	 * 关闭弹出菜单
	 */
	private void closePopup() {
		if (dynamicPopup != null && dynamicPopup.isShowing()) {
			dynamicPopup.dismiss();
		}
	}

	/**
	 * 弹出键盘
	 * 
	 * @param isInit
	 */
	private void popInput(boolean isInit) {
		// Focus moves from the root layout to the edit box so the keyboard can target it.
		mainLayout.setFocusable(false);
		mainLayout.setFocusableInTouchMode(false);
		commentEditmessage.setFocusable(true);
		commentEditmessage.setFocusableInTouchMode(true);
		// During data setup the keyboard opening is deferred by 800 ms through the handler;
		// user-triggered calls open it immediately.
		if (isInit)
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showInput();
				}
			}, 800);
		else
			showInput();
	}

	/**
	 * 显示键盘
	 */
	private void showInput() {
		Method.openKey(this, commentEditmessage);
	}

	/**
	 * 隐藏键盘
	 */
	private void hiddenInput() {
		Method.closeKey(this);
	}

	/**
	 * 发出显示表情选择框的消息
	 */
	private void createExpressionDialog() {
		// Works as a toggle: if the panel was open it is closed and nothing else happens; if it
		// was closed, the hint is protected and SHOW_EXPRESSION opens it after hiding the
		// keyboard.
		if (hiddenExpressLayout(true)) {
			isClearHink = false;
			handler.sendEmptyMessage(SHOW_EXPRESSION);
		}
	}

	/**
	 * 添加评论
	 */
	private void sendComment() {
		String comment = commentEditmessage.getText().toString();
		// Empty text or a missing post sends nothing; otherwise the send button stays disabled
		// until the handler gets 7, 8, 100, -14 or -15.
		if (comment != null && !comment.equals("") && dynamic != null) {
			commentSendBtn.setEnabled(false);
			progressDialog = new CustomLoadDialog(this, getString(R.string.now_load));
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("auth", params.getAuth(this));
			map.put("pid", dynamic.getId());
			// touid and toid are added only when replying to a comment chosen in onItemClick.
			if (user_id != null) {
				map.put("touid", user_id);
			}
			if (comment_id != null)
				map.put("toid", comment_id);
			map.put("content", comment);
			params.uploadDynamic(map, handler);
		}
	}

	@Override
	protected void loadMore() {
		// totalItem, firstItemIndex and visibleItem come from CommonScrollActivity; the check
		// passes when the visible window reaches the end of the list.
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
		// Undoes loadMore's page increment only for a failed append request, so a later scroll
		// retries the same page.
		if (loadingMore && GET_DATA_TYPE == 112) {
			loadingMore = false;
			page--;
			loadFlag = true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		final DynamicComment comment = (DynamicComment) adapterView.getItemAtPosition(position);
		// The header row yields null, and tapping one's own comment does nothing; other rows set
		// the reply target, clear the input and show the reply hint.
		if (comment != null)
			if (comment.getUserId() != null && !isMySelf(comment.getUserId())) {
				// Remembered so the next keyboard event scrolls the tapped comment back into view.
				selection = position;
				hiddenExpressLayout(false);
				popInput(false);
				user_id = comment.getUserId();
				comment_id = comment.getId();
				commentEditmessage.getText().clear();
				commentEditmessage.setHint(getString(R.string.reply) + comment.getUserName());
			}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// If the emoji panel was open, Back only closes it, and returning without calling
			// super keeps the activity open.
			if (!hiddenExpressLayout(true)) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 隐藏展开的表情的输入框
	 * 
	 * @param isHint
	 *            是否清空hink
	 * @return 表情框原本未显示时返回true
	 */
	private boolean hiddenExpressLayout(boolean isHint) {
		// Also resets isClearHink; with isHint true a CLEAR_HINK message follows, which clears the
		// hint only if the input is empty.
		if (expressionLayout.getVisibility() == View.VISIBLE) {
			expressionLayout.setVisibility(View.GONE);
			isClearHink = true;
			if (isHint)
				handler.sendEmptyMessage(CLEAR_HINK);
			return false;
		}
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus closes the emoji panel without clearing the hint and opens the keyboard.
		if (hasFocus) {
			hiddenExpressLayout(false);
			popInput(false);
		}
	}

	private Handler	handler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
										case 0:
											// Praise success bumps the count locally rather than
											// reloading the post.
											modifyPraiseNum();
											isPress = false;
											isModify = true;
											break;
										case 1:
											Method.showToast(R.string.praise_fail, DynamicDetails.this);
											isPress = false;
											break;
										case SHOW_EXPRESSION: // 显示表情界面
											hiddenInput();
											expressionLayout.setVisibility(View.VISIBLE);
											break;
										case 7: // 发表评论成功，刷新评论列表
											commentSendBtn.setEnabled(true);
											isModify = true;
											// Re-enables sending, then commentSuccess stops the
											// progress dialog, reloads the comments and adds 1 to
											// the count.
											commentSuccess();
											break;
										case 8:
											commentSendBtn.setEnabled(true);
											Method.stopProgressDialog(progressDialog);
											Method.showToast(R.string.comment_fail, DynamicDetails.this);
											break;
										case 100: // 网络异常
											if (!commentSendBtn.isEnabled())
												commentSendBtn.setEnabled(true);
											Method.stopProgressDialog(progressDialog);
											Method.showToast(R.string.error_net, DynamicDetails.this);
											isPress = false;
											// A network error can belong to any pending request,
											// so it resets the send button, the praise guard and a
											// pending page load together.
											loadMoreFailed();
											break;
										case 116:
											Method.stopProgressDialog(progressDialog);
											// Result of searchDynamic: the loaded post replaces
											// the null field, the share button is rebound to it,
											// and the screen is filled.
											dynamic = (Dynamic) msg.obj;
											shareBtn.setOnClickListener(new ShareDynamicOnclick(DynamicDetails.this, dynamic));
											initData();
											break;
										case 117:
											Method.stopProgressDialog(progressDialog);
											Method.showToast(R.string.get_dynamic_fail, DynamicDetails.this);
											break;
										case 118:
											Method.stopProgressDialog(progressDialog);
											showData(msg);
											break;
										case 119:
											Method.stopProgressDialog(progressDialog);
											loadMoreFailed();
											Method.showToast(R.string.get_dynamic_comment_fail, DynamicDetails.this);
											break;
										case 122:
											Method.stopProgressDialog(progressDialog);
											// Flags the deletion before finishing so onStop
											// reports it through updateDynamic.
											isDelete = true;
											finish();
											break;
										case 123:
											Method.stopProgressDialog(progressDialog);
											Method.showToast(R.string.delete_dynamic_fail, DynamicDetails.this);
											break;
										case 128:
											Method.stopProgressDialog(progressDialog);
											// msg.obj carries the deleted comment's id; with it
											// the count drops by 1 and the row is removed locally
											// without a reload.
											if (msg.obj != null) {
												isModify = true;
												int commentId = (Integer) msg.obj;
												modifyCommentNum(-1);
												deleteComment(commentId);
											}
											break;
										case 129:
											Method.stopProgressDialog(progressDialog);
											Method.showToast(R.string.delete_comment_fail, DynamicDetails.this);
											break;
										case CLEAR_HINK:
											String message = commentEditmessage.getText().toString();
											// Only an empty input clears the hint and reply
											// target, and only while isClearHink is true, so typed
											// text or an open emoji panel keeps the reply in
											// place.
											if (message != null && message.equals("")) {
												if (isClearHink) {
													commentEditmessage.setHint("");
													user_id = null;
													comment_id = null;
												}
											}
											break;
										case SET_SELECTION:
											if (selection != -1) {
												commentListview.setSelection(selection);
												selection = -1;
											}
											break;
										case 124: // 收藏成功
											// Cancelling a collection returns result code -1, the
											// value of RESULT_OK, and closes the screen; a new
											// collection only shows a toast.
											if (isCollect) {
												Method.showToast(R.string.cancel_collect_success, DynamicDetails.this);
												setResult(-1);
												finish();
											} else {
												Method.showToast(R.string.collect_success, DynamicDetails.this);
											}
											break;
										case 125:// 收藏失败
											if (isCollect) {
												Method.showToast(R.string.cancel_collect_fail, DynamicDetails.this);
											} else {
												Method.showToast(R.string.collect_fail, DynamicDetails.this);
											}
											break;
										case 127:
											String title = (String) msg.obj;
											// Clipboard text is set only when both the manager and
											// the text are non-null.
											if (cmb != null && title != null)
												cmb.setText(title);
											break;
										case 144:
											int gold = (Integer) msg.obj;
											// msg.obj is cast to Integer and unboxed, so this case
											// relies on it carrying a non-null Integer.
											isShowGold(gold);
											break;
										case -14:
											if (!commentSendBtn.isEnabled())
												commentSendBtn.setEnabled(true);
											Method.stopProgressDialog(progressDialog);
											String data = (String) msg.obj;
											// The server text in msg.obj is appended to the
											// R.string.gag_explain prefix for the toast.
											String gag = getString(R.string.gag_explain) + data;
											Method.showToast(gag, DynamicDetails.this);
											break;
										case -15:
											Method.stopProgressDialog(progressDialog);
											commentSendBtn.setEnabled(true);
											Method.showToast(R.string.repeat_dynamic_prompt, DynamicDetails.this);
											break;

										}
									}
								};

	/**
	 * 判断显示哪种赠送
	 * 
	 * @param gold
	 */
	protected void isShowGold(int gold) {
		// Value 1 starts the animation at the praise button's screen position and width; value 2
		// centres it on the screen with zero width; any other value shows nothing.
		switch (gold) {
		case 1:
			int[] location = new int[2];
			praiseBtn.getLocationOnScreen(location);
			goldWindow.showGold(location[0], location[1], praiseBtn.getWidth(), R.anim.gold_one_gif, this, handler);
			break;
		case 2:
			goldWindow.showGold(params.getWidth(this) / 2, params.getHeight(this) / 2, 0, R.anim.gold_two_gif, this, handler);
			break;
		}
	}

	/**
	 * 修改点赞数
	 */
	private void modifyPraiseNum() {
		int praiseNum = dynamic.getPraiseNum();
		// Count, praise flag and icon list are all updated on the Dynamic before the button and
		// avatar strip are redrawn from it.
		dynamic.setPraiseNum(++praiseNum);
		dynamic.setPraise(true);
		dynamic.setIcos(Method.returnIcons(this, dynamic.getIcos()));
		initPraise();
		showHeader();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reporting in onStop means the listener sees the changes whenever this screen stops,
		// including after finish().
		updateDynamic();
	}

	/**
	 * 把是否修改发回去
	 */
	private void updateDynamic() {
		// Nothing is reported when no listener is registered on InterMethod.
		if (interMethod.dynamicLister != null)
			interMethod.dynamicLister.isUpdate(isModify, isDelete, dynamic);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(commentEditmessage);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentEditmessage, emojicon);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
		final DynamicComment comment = (DynamicComment) adapterView.getItemAtPosition(position);
		if (comment != null)
			if (comment.getUserId() != null) {
				// The dialog gets whether the comment belongs to the logged-in user; copy and
				// delete actions are forwarded to copyMethod and showDeleteDialog.
				customToolDialog = new CustomToolDialog(this, isMySelf(comment.getUserId()), true);
				customToolDialog.setCopyLister(new CustomToolDialog.CopyLister() {
					@Override
					public void copy() {
						copyMethod(comment.getContent());
					}
				});
				customToolDialog.setDeleteLister(new CustomToolDialog.DeleteLister() {
					@Override
					public void delete() {
						showDeleteDialog(comment.getId());
					}
				});
			}
		// Always returns true, consuming the long press so the row's normal click does not also
		// fire.
		return true;
	}

	protected void copyMethod(String content) {
		// Copying goes through handler case 127, which performs the clipboard write.
		Message message = handler.obtainMessage(127, content);
		handler.sendMessage(message);
	}

	/**
	 * 判断是否是当前登录的用户
	 * 
	 * @param userId
	 * @return
	 */
	private boolean isMySelf(String userId) {
		// A null id is never treated as the current user.
		return userId != null && userId.equals(mineUserId);
	}

	protected void showDeleteDialog(final int id) {
		// The comment id is sent only after confirmation; the handler then gets 128 with the id,
		// or 129 on failure.
		hinkDialog = new CustomHintDialog(this, getString(R.string.hint), getString(R.string.is_delete_comment));
		hinkDialog.setHink(new CustomHintDialog.Hink() {
			@Override
			public void prompt() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog = new CustomLoadDialog(DynamicDetails.this, getString(R.string.now_delete));
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("auth", params.getAuth(DynamicDetails.this));
						map.put("id", id);
						params.deleteComment(map, handler);
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts analytics page tracking for this screen; onPause ends it with the same page name.
		MobclickAgent.onPageStart(getString(R.string.dynamic_details));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getString(R.string.dynamic_details));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The gold window is created in initUI, which does not run when the user is not logged in,
		// so it may be null here.
		if (goldWindow != null) {
			goldWindow.release();
			goldWindow.removeView();
		}
	}

}
