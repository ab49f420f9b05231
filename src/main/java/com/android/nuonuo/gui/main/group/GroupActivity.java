/*
 * Shows a paged list of groups in a pull-to-refresh list. The first load, a pull-down refresh and
 * scrolling to the bottom all call search(), which sends auth, page and type to
 * SystemParams.searchGroup along with the handler. GET_DATA_TYPE records which kind of request is
 * outstanding. When the reply reaches the handler, that value decides whether rows are replaced or
 * appended, how the refresh UI is closed, and whether the page number is rolled back. A short page
 * clears loadFlag and removes the footer, which stops further paging.
 */
package com.android.nuonuo.gui.main.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.GroupMoreAdapter;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.main.activity.SearchAty;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupActivity extends CommonScrollActivity implements View.OnClickListener, ScrollListener,AdapterView.OnItemClickListener, DoubleClickListener {

	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;
	
	private Button backBtn;
	
	private TextView titleView;
	
	private GroupMoreAdapter adapter;
	
	public  View moreLoadLayout;
	
	/**
	 * Gates loadMore so only one page request runs at a time; cleared when a page request starts
	 * or a short page arrives, and set again when a full page arrives or a page request fails.
	 */
	private boolean loadFlag = true;
	
	/**
	 * Zero-based page sent to the server: reset to 0 on first load and refresh, incremented before
	 * a load-more, and stepped back if that load-more fails.
	 */
	private int pageNo = 0;
	
	private SystemParams params;
	
	/**
	 * 114 for first load or retry, 111 for pull refresh, 112 for load-more; showData, isError and
	 * refreshType read it when the reply arrives.
	 */
	private int GET_DATA_TYPE;
	
	private Button netErrorBtn;
	
	private RelativeLayout netErrorLayout;
	
	private int type;
	
	private Runnable refreshTimeout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_main);
		params = SystemParams.getParams();
		setScrollListener(this);
		initIntent();
		initUI();
		initData();
	}
	
	private void initIntent(){
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves type at 0; the value is passed through unchanged to every
			// search.
			type = intent.getIntExtra("type", 0);
		}
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI(){
		
		Button btn_search = (Button) findViewById(R.id.mx_topright);
		btn_search.setBackgroundResource(R.drawable.search_button_bg);
		btn_search.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.group_name));
		
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_down_view);
		mListView = mPullRefreshListView.refreshableView;
		
		adapter = new GroupMoreAdapter(this, mListView);

		// The footer is added before setAdapter because older platform ListViews reject footers
		// added after an adapter is set.
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		mListView.addFooterView(moreLoadLayout);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		
		netErrorLayout = (RelativeLayout) findViewById(R.id.net_error);
		netErrorBtn = (Button) findViewById(R.id.net_error_btn);
		netErrorBtn.setOnClickListener(this);
		
		pullLoadLister();
		initTopBtn();
		setDoubleClickListener(this);
	}
	
	/**
	 * Used both on create and by the network-error retry button, so a retry restarts from page 0
	 * and scrolls to the top on success.
	 */
	private void initData(){
		pageNo = 0;
		GET_DATA_TYPE = 114;
		search();
	}
	
	private void pullLoadLister() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNo = 0;
				GET_DATA_TYPE = 111;
				search();
				// Cancels the previous timeout so only the latest refresh's timer can fire.
				if (refreshTimeout != null) {
					handler.removeCallbacks(refreshTimeout);
				}
				refreshTimeout = new Runnable() {

					@Override
					public void run() {
						// After 15000 ms this closes the refresh header if no reply has done so;
						// if a reply already closed it, isRefreshing is false and nothing happens.
						if (mPullRefreshListView.isRefreshing()) {
							mPullRefreshListView.onRefreshComplete();
						}
					}
				};
				handler.postDelayed(refreshTimeout, 15000);
			}
		});
	}
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// 110 delivers the result list in obj; 100 and 113 are failures, and 113 also shows a
			// toast; 65 only redraws the rows.
			switch (msg.what) {
			case 110:
				showData(msg);
				isError(false);
				break;
			case 100:
				refreshType();
				isError(true);
				break;
			case 113:
				refreshType();
				Method.showToast(R.string.load_data_fail, GroupActivity.this);
				isError(true);
				break;
			case 65:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	protected void showData(Message msg) {
		// Only load-more (112) appends; first load and refresh replace the rows already shown.
		if (GET_DATA_TYPE != 112) {
			adapter.getGroups().clear();
		}
		
		List<Group> groups = (List<Group>) msg.obj;
		if (groups != null) {
			int currentSize = groups.size();
			isFirstEnter = true;
			adapter.getGroups().addAll(groups);
			adapter.notifyDataSetChanged();
			refreshType();
			
			// A page shorter than 20 is taken as the last one: 20 rows keep paging open, while 7
			// rows stop it and remove the footer. A later full page adds the footer back.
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
	
	private void isError(boolean isError){
		if (isError) {
			// A failed load-more reopens paging and steps the page back, e.g. a failed page 3
			// leaves pageNo at 2, so the next scroll asks for 3 again.
			if (GET_DATA_TYPE == 112) {
				loadFlag = true;
				--pageNo;
			}
			// A failed first load or refresh replaces the list with the error screen; a failed
			// load-more does so only when no rows are shown, keeping loaded rows visible.
			if (adapter.getCount() == 0 || GET_DATA_TYPE != 112) {
				setNetShow(true);
			}
		} else {
			setNetShow(false);
		}
	}
	
	private void setNetShow(boolean isShow){
		netErrorLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mListView.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * 111 closes the pull header and 114 scrolls to the top; a load-more reply needs neither.
	 */
	protected void refreshType() {
		switch (GET_DATA_TYPE) {
		case 111:
			mPullRefreshListView.onRefreshComplete();
			break;
		case 114:
			mListView.setSelection(0);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.net_error_btn:
			initData();
			break;
		case R.id.mx_topright:
			startActivity(new Intent().setClass(this, SearchAty.class).putExtra("type", 0));
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadMore() {
		// Fires only when the visible window reaches the end of the list and no page request is
		// pending.
		if (totalItem == firstItemIndex + visibleItem && loadFlag) {
			loadFlag = false;
			++pageNo;
			GET_DATA_TYPE = 112;
			search();
		}
	}
	
	protected void search() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", params.getAuth(this));
		map.put("page", pageNo);
		map.put("type", type);
		params.searchGroup(handler, map);
	}

	@Override
	public void show() {
		adapter.showImage(firstItemIndex, visibleItem);
	}

	@Override
	public void fling() {
		AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
		// The footer row has no data item, so the null check skips taps on it.
		Group group = (Group) adapterView.getItemAtPosition(position);
		if (group != null) {
			Method.sendGroupInfoIntent(this, group.getGroupID());
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", group.getGroupName());
			MobclickAgent.onEvent(this, "Find_skillGroup",map);
		}
	}

	@Override
	public void click() {
		// A double click jumps back to the top of the list.
		setSelection();
	}
	
	protected void setSelection() {
		mListView.setSelection(0);
		isFirstEnter = true;
	}

}
