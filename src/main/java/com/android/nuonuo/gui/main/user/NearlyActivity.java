/*
 * Shows a paged list of users fetched by a server query built from location, auth, the "type" list
 * kind and the "id" key, with pull-to-refresh and paging when the user scrolls to the end. Every
 * request goes through search() and answers arrive on mHandler. GET_DATA_TYPE records which
 * request is in flight (114 first load, 111 pull refresh, 112 next page), so showData, refreshType
 * and isError know whether to replace or append rows and how to recover. pageNo, loadFlag and the
 * set of seen ids persist across requests and must move together.
 */
package com.android.nuonuo.gui.main.user;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.NearlyAdapter;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.GPositionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NearlyActivity extends CommonScrollActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, ScrollListener,
		DoubleClickListener {

	/**
	 * Kind of the pending request, set just before each search() call and read when its reply
	 * arrives; only 111, 112 and 114 are ever assigned.
	 */
	private int GET_DATA_TYPE;

	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Progress footer shown while more pages may exist; showData removes or re-adds it depending
	 * on the last page size.
	 */
	public View moreLoadLayout;
	private RelativeLayout netErrorLayout;
	private Button netErrorBtn;
	private RelativeLayout topLayout;
	private Button backBtn;
	private TextView titleView;
	private InterMethod interMethod;

	private NearlyAdapter adapter = null;
	private int pageNo = 0;
	private SystemParams params;
	/**
	 * List kind taken from the "type" intent extra; it chooses the title, is sent as "type" in
	 * every query and selects which top-scroll callback is registered.
	 */
	private String mValue = "";
	private boolean isHideTop;
	private String id;
	private String ownerId;
	private Runnable refreshTimeout;

	/**
	 * Gate for paging: loadMore clears it before asking for the next page, and only a full page in
	 * showData or a failed page in isError sets it again, so one scroll cannot fire duplicate page
	 * requests.
	 */
	public boolean loadFlag = true;
	/**
	 * Ids already in the adapter, used to drop repeated users when pages overlap; cleared whenever
	 * the list is replaced rather than appended.
	 */
	private Set<String> set = new HashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_followlist);
		params = SystemParams.getParams();
		interMethod = InterMethod.getInstance();

		setScrollListener(this);

		initIntent();
		initUI();
		setUI();

		// Initial load runs after the UI exists because replies touch the adapter and list views.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			mValue = intent.getStringExtra("type");
			isHideTop = intent.getBooleanExtra("isHideTop", false);
			id = intent.getStringExtra("id");
			ownerId = intent.getStringExtra("ownerId");
		}
	}

	private void initUI() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_down_view);
		// The footer must be added before setAdapter so the list wraps the adapter with footer
		// support.
		mListView = mPullRefreshListView.refreshableView;
		adapter = new NearlyAdapter(this, mListView, ownerId);
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		mListView.addFooterView(moreLoadLayout);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setSelector(new ColorDrawable(0));

		netErrorLayout = (RelativeLayout) findViewById(R.id.net_error);
		netErrorBtn = (Button) findViewById(R.id.net_error_btn);
		netErrorBtn.setOnClickListener(this);

		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		titleView = (TextView) findViewById(R.id.tv_title);
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		pullLoadLister();
	}

	private void setUI() {
		if (mValue.equals("")) {
			titleView.setText(getString(R.string.nearly));
		} else if (mValue.equals("1")) {
			titleView.setText(getString(R.string.friend));
		} else if (mValue.equals("2")) {
			titleView.setText(getString(R.string.fans));
		} else if (mValue.equals("3")) {
			titleView.setText(getString(R.string.care));
		} else if (mValue.equals("6")) {
			titleView.setText(getString(R.string.hot));
		} else if (mValue.equals("7")) {
			titleView.setText(getString(R.string.shield_name_list));
		}  else if (mValue.equals("8")) {
			titleView.setText(getString(R.string.recommend));
		}  else if (mValue.equals("9")) { //群成员
			titleView.setText(getString(R.string.group_member));
		}  else if (mValue.equals("10")) { //赞
			titleView.setText(getString(R.string.praise_member));
		}
		// With the top bar hidden, this list sits inside another screen, so scroll-to-top is
		// triggered through shared callbacks instead of double clicks on the bar.
		if (isHideTop) {
			topLayout.setVisibility(View.GONE);
			setLister();
		} else {
			initTopBtn();
			setDoubleClickListener(this);
			topLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Registers on the shared InterMethod instance so outside code calling top() scrolls this list
	 * back to its first row; only kinds "6" and "" register.
	 */
	private void setLister() {
		if (mValue.equals("6")) {
			interMethod.topRecommendLister = new InterMethod.TopRecommendLister() {
				@Override
				public void top() {
					setSelection();
				}
			};
		} else if (mValue.equals("")) {
			interMethod.topNearlyLister = new InterMethod.TopNearlyLister() {
				@Override
				public void top() {
					setSelection();
				}
			};
		}

	}

	protected void setSelection() {
		mListView.setSelection(0);
		isFirstEnter = true;
	}

	/**
	 * Pull refresh restarts at page 0 and arms a 15000 ms fallback that stops the spinner if no
	 * reply has ended it; the previous fallback is removed first so only one is ever pending.
	 */
	private void pullLoadLister() {
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				GPositionUtil.getInstans().getPosition(NearlyActivity.this, true);
				pageNo = 0;
				GET_DATA_TYPE = 111;
				search(mValue);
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

	private void loadData() {
		pageNo = 0;
		GET_DATA_TYPE = 114;
		search(mValue);
	}

	/**
	 * Ends the UI state of the finished request: a pull refresh closes its spinner, a first load
	 * jumps to the top, and a page load (112) does neither.
	 */
	protected void refreshType() {
		switch (GET_DATA_TYPE) {
		case 111:
			mPullRefreshListView.onRefreshComplete();
			break;
		case 114:
			mListView.setSelection(0);
		}
	}

	/**
	 * Reply dispatcher: 110 carries the user list in msg.obj, 113 and 100 both end the request as
	 * a failure (only 113 also shows a toast), and 65 just redraws the rows.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 113:
				refreshType();
				Method.showToast(R.string.load_data_fail, NearlyActivity.this);
				isError(true);
				break;
			case 110:
				showData(msg);
				isError(false);
				break;
			case 100:
				refreshType();
				isError(true);
				break;
			case 65:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Replaces the rows for any request except a page load, then filters out users whose id was
	 * already seen. currentSize is taken before filtering, so the last-page test uses the server's
	 * count: 20 returned with 3 duplicates adds 17 rows but keeps paging on.
	 */
	protected void showData(Message msg) {
		if (GET_DATA_TYPE != 112) {
			adapter.clearMsg();
			set.clear();
		}
		@SuppressWarnings("unchecked")
		List<UserBean> mUsers = (List<UserBean>) msg.obj;
		if (null != mUsers) {
			int currentSize = mUsers.size();
			List<UserBean> copyList = new ArrayList<UserBean>(mUsers);
			for (UserBean userBean : copyList) {
				if (set.contains(userBean.id)) {
					mUsers.remove(userBean);
					continue;
				}
				set.add(userBean.id);
			}
			isFirstEnter = true;
			adapter.addAll(mUsers);
			adapter.notifyDataSetChanged();
			refreshType();
			// Fewer than 20 users means no further page, so paging stops and the footer is
			// dropped; a full page re-enables both.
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
	 * A failed page load undoes loadMore: loadFlag is restored and pageNo steps back, e.g. from 2
	 * to 1, so the next scroll asks for page 2 again.
	 */
	private void isError(boolean isError) {
		if (isError) {
			if (GET_DATA_TYPE == 112) {
				loadFlag = true;
				pageNo--;
			}
			// The error screen replaces the list on any failed first load or refresh, but a failed
			// page load shows it only if no rows are on screen.
			if (adapter.getCount() == 0 | GET_DATA_TYPE != 112) {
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
	 * Every query sends the current pageNo, so callers must set pageNo and GET_DATA_TYPE before
	 * calling this.
	 */
	private void search(String value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lon", params.getLongitude(this));
		map.put("lat", params.getLatitude(this));
		map.put("page", pageNo);
		map.put("auth", params.getAuth(this));
		map.put("type", value);
		map.put("key", id);
		params.searchNearly(map, mHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		UserBean user =(UserBean) adapterView.getItemAtPosition(position);
		if (user != null && user.id != null)
			if (!user.id.equals("10000")) {
				Method.sendUserIntent(user.id, this);
			} else {
				Method.sendNotifyIntent(user, this);
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_error_btn:
			loadData();
			break;
		case R.id.mx_topleft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadMore() {
		// Fires only when the last visible row is the last item (totalItem equals firstItemIndex
		// plus visibleItem) and no page request is outstanding.
		if (totalItem == (firstItemIndex + visibleItem) && loadFlag) {

			loadFlag = false;
			pageNo++;
			GET_DATA_TYPE = 112;
			search(mValue);
		}
	}

	@Override
	public void show() {
		// Loads images only for the rows now on screen.
		adapter.showImage(firstItemIndex, visibleItem);
	}

	@Override
	public void fling() {
		AsyncBitmapLoader.getBitmapLoader().closeThreadPool();

	}

	@Override
	public void click() {
		setSelection();
	}

}
