/*
 * Shows a paged list of users fetched through SystemParams.searchNearly and, depending on the
 * intent extras, lets the group owner manage members or lets the user invite selected people to a
 * group. onCreate reads the extras, builds the views and requests page 0. Every server reply
 * arrives on mHandler, which either passes the list to showData (replace or append, with
 * duplicates dropped) or switches to the error layout. GET_DATA_TYPE records which kind of request
 * is in flight, and pageNo and loadFlag together drive paging. Member actions store their row and
 * type in fields, and the handler reads those fields back when the result arrives.
 */
package com.android.nuonuo.gui.main.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Constant;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.UserListAdapter;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.GPositionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserListActivity extends CommonScrollActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,ScrollListener, DoubleClickListener, TextView.OnEditorActionListener {

	/**
	 * Kind of list request in flight: 114 is the first load, 111 a pull-to-refresh and 112 a
	 * load-more page. showData, refreshType and isError all branch on it.
	 */
	private int GET_DATA_TYPE;
	private RelativeLayout netErrorLayout;
	private UserListAdapter adapter = null;
	private Context mContext = this;
	private TextView titleView;
	private ListView mListView;
	private Button netErrorBtn,backBtn;

	private int pageNo = 0;
	private String mValue = "";

	private SystemParams params;

	/**
	 * Gate for loadMore. It is cleared while a page request is pending or once the last page has
	 * arrived, so scrolling cannot fire duplicate requests.
	 */
	public boolean loadFlag = true;

	private PullToRefreshListView mPullRefreshListView;
	private CustomHintDialog hinkDialog;
	private CustomLoadDialog loadDialog;
	private String groupID;
	private EditText searchFriendEdittext;
	private Button mBtn_setting;
	private PopupWindow mPPW_setting;

	/** 群管理 */
	private boolean isRemove;
	public View moreLoadLayout;
	/**
	 * Row and action type of the pending member operation, saved in memberAction so that
	 * mHandler's result cases know which row to update.
	 */
	private int mPos_memberAction;
	private Constant.MemberActionType mMemberActionType;

	/**
	 * Ids already placed in the adapter, used by showData to drop duplicates across appended
	 * pages.
	 */
	private Set<String> set = new HashSet<String>();
	private String ownerId,managers;
	private boolean isSearch;
	private String key; 
	private Runnable refreshTimeout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_userlist);
		params = SystemParams.getParams();
		setScrollListener(this);
		// initIntent must run before initUI because the adapter is built with isRemove, ownerId
		// and managers. params must be set first because isShowInviteBtn reads the current user id
		// from it.
		initIntent();
		initUI();
		setUI();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 获取传递过来的数据
	 * */
	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mValue = intent.getStringExtra("type");
			groupID = intent.getStringExtra("groupID");
			ownerId = intent.getStringExtra("ownerId");
			managers = intent.getStringExtra("managers");
			isRemove = intent.getBooleanExtra("isRemove", false);
			isSearch = intent.getBooleanExtra("isSearch", false);
			key = intent.getStringExtra("key");
		}
	}

	/**
	 * 初始化UI
	 * */
	private void initUI() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_down_view);
		mListView = mPullRefreshListView.refreshableView;
		adapter = new UserListAdapter(this, mListView, isRemove,ownerId,managers);

		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		mListView.addFooterView(moreLoadLayout);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		netErrorLayout = (RelativeLayout) findViewById(R.id.net_error);

		netErrorBtn = (Button) findViewById(R.id.net_error_btn);
		netErrorBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		searchFriendEdittext = (EditText) findViewById(R.id.search_friend_edittext);
		searchFriendEdittext.setOnEditorActionListener(this);
		isShowInviteBtn();
		isShowSearchBar();
		pullLoadLister();
		if (isRemove) {
			initLister();
		}
	}

	private void isShowInviteBtn() {
		mBtn_setting = (Button) findViewById(R.id.finish_btn);
		mBtn_setting.setVisibility(View.VISIBLE);
		mBtn_setting.setOnClickListener(this);
		// In member-management mode the button appears only when ownerId matches the current
		// user's id, and it then opens the settings popup. Otherwise it sends invitations (see
		// onClick).
		if (isRemove) {
			// 是否为群主
			if (!TextUtils.isEmpty(ownerId) && ownerId.equals(params.getID(this))) {
				mBtn_setting.setText(getString(R.string.set));
			} else {
				mBtn_setting.setVisibility(View.GONE);
			}
		} else {
			mBtn_setting.setText(getString(R.string.invite));
		}
	}

	/**
	 * 是否显示搜索框
	 * */
	private void isShowSearchBar() {
		searchFriendEdittext.setVisibility(isSearch ? View.VISIBLE : View.GONE);
	}

	/** 管理操作 */
	private void initLister() {
		adapter.setMemberActionLister(new UserListAdapter.MemberActionLister() {
			@Override
			public void memberAction(final Constant.MemberActionType type, int position, final String id) {
				mPos_memberAction = position;
				mMemberActionType = type;
				switch (type) {
				case REMOVE:
					hinkDialog = new CustomHintDialog(UserListActivity.this, null, getResources().getString(R.string.is_remove_member));
					break;
				case AUTH:
					hinkDialog = new CustomHintDialog(UserListActivity.this, null, getString(R.string.is_appointment_administrator));
					break;
				case CANCEL_AUTH:
					hinkDialog = new CustomHintDialog(UserListActivity.this, null, getString(R.string.is_cancel_administrator));
					break;

				default:
					break;
				}
				hinkDialog.setHink(new CustomHintDialog.Hink() {
					@Override
					public void prompt() {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("gid", groupID);
						map.put("uid", id);
						map.put("auth", params.getAuth(UserListActivity.this));
						switch (type) {
						case REMOVE:
							params.removeGroupMember(map, mHandler);
							loadDialog = new CustomLoadDialog(UserListActivity.this, getString(R.string.now_delete));
							break;
						case AUTH:
							loadDialog = new CustomLoadDialog(UserListActivity.this, getString(R.string.now_appointment));
							params.apponitingGroupManager(map, mHandler);
							break;
						case CANCEL_AUTH:
							loadDialog = new CustomLoadDialog(UserListActivity.this, getString(R.string.now_cancel));
							params.cancelGroupManager(map, mHandler);
							break;
						default:
							break;
						}
					}
				});
			}
		});
	}

	private void setUI() {
		// Search mode takes precedence over the mValue titles. Any key extra then overrides both,
		// because it is applied last.
		if (isSearch) {
			titleView.setText(getString(R.string.invite));
		} else if (mValue != null) {
			if (mValue.equals("")) {
				titleView.setText(getString(R.string.nearly));
			}
			else if (mValue.equals("1")) {
				titleView.setText(getString(R.string.friend));
			} 
			else if (mValue.equals("2")) {
				titleView.setText(getString(R.string.fans));
			}
			else if (mValue.equals("3")) {
				titleView.setText(getString(R.string.care));
			} 
			else if (mValue.equals("6")) {
				titleView.setText(getString(R.string.hot));
			}
			else if (mValue.equals("7")) {
				titleView.setText(getString(R.string.shield_name_list));
			} 
			else if(mValue.equals("8")){
				titleView.setText(getString(R.string.recommend));
			} else if(mValue.equals("9")){
				titleView.setText(getString(R.string.group_member));
			}
		}
		if(key!=null){
			titleView.setText(key);
		}
		initTopBtn();
		setDoubleClickListener(this);
	}

	protected void setSelection() {
		mListView.setSelection(0);
		// isFirstEnter is inherited from CommonScrollActivity; it is set here after jumping to the
		// top, which happens when the title bar is double-clicked (see click).
		isFirstEnter = true;
	}

	private void pullLoadLister() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				GPositionUtil.getInstans().getPosition(UserListActivity.this, true);
				// A refresh restarts from page 0 and is tagged 111, so showData replaces the list
				// instead of appending to it.
				pageNo = 0;
				GET_DATA_TYPE = 111;
				search(mValue);
				// Only the latest timeout stays queued. After 15000 ms it stops the refresh
				// animation if no reply has ended it by then.
				if (refreshTimeout != null) {
					mHandler.removeCallbacks(refreshTimeout);
				}
				refreshTimeout = new Runnable() {

					@Override
					public void run() {
						if (mPullRefreshListView.isRefreshing()) {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				};
				mHandler.postDelayed(refreshTimeout, 15000);
			}
		});

	}

	/**
	 * 第一次加载数据
	 * */
	private void loadData() {
		pageNo = 0;
		GET_DATA_TYPE = 114;
		search(mValue);
	}

	/**
	 * 刷新后还原ListView状态
	 * */
	protected void refreshType() {
		switch (GET_DATA_TYPE) {
		case 111:
			mPullRefreshListView.onRefreshComplete();
			break;
		case 114:
			// A first load scrolls to the top. The missing break only falls into the empty default
			// case.
			mListView.setSelection(0);
		default:
			break;
		}
	}

	/**
	 * 展示用户列表数据
	 * */
	protected void showData(Message msg) {
		// A first load or refresh clears the adapter and the duplicate set, so the new page
		// replaces the list. Only a load-more (112) appends.
		if (GET_DATA_TYPE != 112) {
			adapter.clearMsg();
			set.clear();
		}
		List<UserBean> mUsers = (List<UserBean>) msg.obj;
		if (mUsers != null) {
			// The page size is taken before any filtering, so removed rows do not end paging. For
			// example, a page of 20 with 2 duplicates shows 18 rows yet keeps loadFlag true.
			int currentSize = mUsers.size();
			// The loop walks a copy because mUsers is modified inside it; removing from the list
			// being iterated would throw ConcurrentModificationException.
			List<UserBean> copyList = new ArrayList<UserBean>(mUsers);
			for(UserBean ub:copyList){
				// Ids "30000" and "10000" are always left out of the list, while every other id is
				// kept only the first time it is seen.
				if(ub.id.equals("30000")||ub.id.equals("10000")){
					mUsers.remove(ub);
				}else{
				if (set.contains(ub.id)) {
					mUsers.remove(ub);
				} else {
					set.add(ub.id);
				}
				}
			}
			isFirstEnter = true;
			adapter.addAll(mUsers);
			adapter.notifyDataSetChanged();
			refreshType();
			// A page with fewer than 20 entries is treated as the last one: loading stops and the
			// progress footer is removed. A full page re-adds the footer if it is missing.
			if (currentSize < 20) {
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
	 * 控制是否显示网络错误UI
	 * */
	private void isError(boolean isError) {
		if (isError) {
			// A failed load-more rolls back the page increment and reopens the gate, so the next
			// scroll to the bottom retries the same page.
			if (GET_DATA_TYPE == 112) {
				loadFlag = true;
				pageNo = pageNo - 1;
			}
			// The error layout replaces the list only when nothing is shown yet or when a full
			// reload failed. A failed load-more keeps the existing rows visible.
			if (adapter.getCount() == 0 || GET_DATA_TYPE != 112) {
				setNetShow(true);
			}
		} else {
			setNetShow(false);
		}
	}

	private void setNetShow(boolean isShow) {
		netErrorLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mListView.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * 处理请求结果
	 * */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65:
				adapter.notifyDataSetChanged();
				break;
			// 113 and 100 both end the refresh state and show the error handling; only 113 also
			// shows a failure toast.
			case 113:
				refreshType();
				Method.showToast(R.string.load_data_fail, UserListActivity.this);
				isError(true);
				break;
			case 100:
				refreshType();
				isError(true);
				break;
			case 110:
				showData(msg);
				isError(false);
				break;
			/**
			 * 操作群用户成功失败
			 * */
			case 1:
				Method.stopProgressDialog(loadDialog);
				switch (mMemberActionType) {
				case REMOVE:
					Method.showToast(getString(R.string.move_user_fail), mContext);
					break;
				case AUTH:
					Method.showToast(getString(R.string.auth_fail), mContext);
					break;
				case CANCEL_AUTH:
					Method.showToast(getString(R.string.cancel_auth_fail), mContext);
					break;
				}
				break;
			// Success of a member action. Nothing changes unless msg.obj carries an id; otherwise
			// the row saved in mPos_memberAction is removed or has its isManager flag set or
			// cleared.
			case 0:
				Method.stopProgressDialog(loadDialog);
				UserBean user;
				String removeID = (String) msg.obj;
				if (removeID != null) {
					switch (mMemberActionType) {
					case REMOVE:
						Method.showToast(getString(R.string.move_user_success), mContext);
						adapter.getmUsers().remove(mPos_memberAction);
						break;
					case AUTH:
						Method.showToast(getString(R.string.auth_success), mContext);
						user = adapter.getmUsers().get(mPos_memberAction);
						user.isManager = true;
						break;
					case CANCEL_AUTH:
						Method.showToast(getString(R.string.cancel_auth_success), mContext);
						user = adapter.getmUsers().get(mPos_memberAction);
						user.isManager = false;
						break;
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case -22:
				Method.stopProgressDialog(loadDialog);
				Method.showToast(getString(R.string.full_auth_fail), mContext);
				break;
			// A successful invitation closes this screen; a failure (131) keeps it open so the
			// selection can be resent.
			case 130:
				Method.stopProgressDialog(loadDialog);
				Method.showToast(R.string.invite_success, UserListActivity.this);
				finish();
				break;
			case 131:
				Method.stopProgressDialog(loadDialog);
				Method.showToast(R.string.invite_fail, UserListActivity.this);
				break;
			default:
				break;
			}
		}
	};

	private void search(String value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lon", params.getLongitude(this));
		map.put("lat", params.getLatitude(this));
		map.put("page", pageNo);
		map.put("auth", params.getAuth(this));
		map.put("type", value);
		// The key extra is sent as the "key" parameter when Method.checkStr accepts it; otherwise
		// groupID is sent in that slot.
		if(Method.checkStr(key)){
			map.put("key", key);
		}else{
			map.put("key", groupID);
		}
		params.searchNearly(map, mHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		UserBean user = (UserBean) adapterView.getItemAtPosition(position);
		if (user != null && user.id != null) {
			// Id "10000" opens through sendNotifyIntent with the whole bean; any other id opens
			// through sendUserIntent.
			if(!user.id.equals("10000")){
				Method.sendUserIntent(user.id, this);
			} else {
				Method.sendNotifyIntent(user, this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_error_btn:
			loadData();
			break;
		case R.id.tv_authorization:
			// 管理操作
			adapter.notifyDataSetChanged(true);
			mPPW_setting.dismiss();
			break;
		case R.id.tv_remove:
			adapter.notifyDataSetChanged(false);
			mPPW_setting.dismiss();
			break;
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.finish_btn:
			if (isRemove) {
				displayPPW_setting();
			} else {
				invite();
			}
			break;

		default:
			break;
		}

	}

	// 弹出管理选择弹窗
	@SuppressLint("InflateParams")
	private void displayPPW_setting() {
		// The popup is inflated once and reused, so the listeners on its two entries are attached
		// only the first time.
		if (mPPW_setting == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.ppw_settin_group, null);
			TextView tv_remove, tv_manager;
			tv_remove = (TextView) view.findViewById(R.id.tv_remove);
			tv_manager = (TextView) view.findViewById(R.id.tv_authorization);
			tv_manager.setOnClickListener(this);
			tv_remove.setOnClickListener(this);
			mPPW_setting = new PopupWindow(mContext);
			mPPW_setting.setContentView(view);
			mPPW_setting.setFocusable(true);
			mPPW_setting.setBackgroundDrawable(new BitmapDrawable());
			mPPW_setting.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPPW_setting.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		mPPW_setting.showAsDropDown(mBtn_setting);
	}

	/** 邀请 */
	private void invite() {
		// Selected ids are joined with commas into one "uid" value, so a selection of "a" and "b"
		// is sent as "a,b". An empty selection only shows a prompt.
		if (adapter.getsMap().size() > 0) {
			loadDialog = new CustomLoadDialog(this, getString(R.string.now_invite));
			Iterator<String> iterator = adapter.getsMap().iterator();
			StringBuffer sb = new StringBuffer();
			while (iterator.hasNext()) {
				sb.append(iterator.next());
				if (iterator.hasNext()) {
					sb.append(",");
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("auth", params.getAuth(this));
			map.put("gid", groupID);
			map.put("uid", sb.toString());
			params.inviteMember(map, mHandler);
		} else {
			Method.showToast(R.string.please_choose_invite_friend, this);
		}
	}

	@Override
	protected void loadMore() {
		// A page is requested only when the last row is visible and loadFlag allows it. The page
		// number is incremented before the request, and isError undoes that increment if the
		// request fails.
		if (totalItem == firstItemIndex + visibleItem && loadFlag) {
			loadFlag = false;
			pageNo = pageNo + 1;
			GET_DATA_TYPE = 112;
			search(mValue);
		}
	}

	@Override
	public void show() {
		adapter.showImage(firstItemIndex, visibleItem);
	}

	@Override
	public void fling() {
		// During a fling the bitmap loader's thread pool is closed; show() later loads images only
		// for the rows left visible.
		AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
	}

	@Override
	public void click() {
		setSelection();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Key events other than ACTION_DOWN are consumed without action, so a single Enter press
		// starts only one search.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		String searchkey = searchFriendEdittext.getText().toString().trim();
		if (TextUtils.isEmpty(searchkey)) {
			return true;
		}
		// The search opens a new instance of this screen with a key extra. That instance uses the
		// key as its title and sends it as the search key, and it hides the search bar because
		// isSearch is absent from the intent.
		startActivity(new Intent().setClass(UserListActivity.this, UserListActivity.class)
				.putExtra("key", searchkey).putExtra("groupID", groupID));
		return true;
	}

}
