/*
 * Shows a paged list of live entries that the user can pull to refresh, scroll to extend, and tap
 * to open. Every request goes through search(), which passes the handler to params.getLives.
 * Replies come back as messages on that handler: showData fills the adapter, and isError switches
 * between the list and a network error panel. GET_DATA_TYPE records which kind of load is in
 * flight: 114 for the initial load, 111 for a pull refresh and 112 for load-more. It must be set
 * before search() because the reply code branches on it. pageNo and loadFlag together keep paging
 * in step.
 */
package com.android.nuonuo.gui.main.live;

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
import com.android.nuonuo.gui.adapter.LiveMainAdapter;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.main.chat.NuoNuoChat;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveMainActivity extends CommonScrollActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ScrollListener, DoubleClickListener {
	private TextView titleView;
	private Button rightBtn;
	private PullToRefreshListView mPullRefreshListView;
	private LiveMainAdapter adapter;
	private ListView mListView;
	/**
	 * Gate for load-more. It is cleared while a next-page request is pending or after a short
	 * page, and set again when a full page arrives or a load-more fails.
	 */
	private boolean loadFlag = true;
	private int GET_DATA_TYPE;
	private int pageNo = 0;
	private SystemParams params;
	private Button backBtn;
	public View moreLoadLayout;
	/**
	 * Message 116 carries the list of entries in obj. Messages 117 and 100 are both treated as
	 * failures, and only 117 shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 116:
				showData(msg);
				isError(false);
				break;
			case 117:
				refreshType();
				Method.showToast(R.string.load_data_fail,
						LiveMainActivity.this);
				isError(true);
				break;
			case 100:
				refreshType();
				isError(true);
				break;

			default:
				break;
			}
		}
	};

	private Button netErrorBtn;
	private RelativeLayout netErrorLayout;
	/**
	 * Holds the pending pull-refresh timeout so that a newer refresh can cancel the older one.
	 */
	private Runnable refreshTimeout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_main_layout);
		params = SystemParams.getParams();
		this.setScrollListener(this);
		this.setDoubleClickListener(this);
		initUI();
		initData();
	}

	private void initUI() {
		initTopBtn();
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.live_hall));
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.finish_btn);
		rightBtn.setText(getString(R.string.apply));
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_down_view);
		mListView = mPullRefreshListView.refreshableView;
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		mListView.addFooterView(moreLoadLayout);
		adapter = new LiveMainAdapter(this, mListView, handler);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		netErrorLayout = (RelativeLayout) findViewById(R.id.net_error);
		netErrorBtn = (Button) findViewById(R.id.net_error_btn);
		netErrorBtn.setOnClickListener(this);
		pullLoadLister();
	}

	private void pullLoadLister() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A pull refresh restarts from page 0 and is marked 111, so the reply
						// replaces the list and closes the pull indicator.
						pageNo = 0;
						GET_DATA_TYPE = 111;
						search();
						// Stop the refresh indicator if no response arrived in time
						if (refreshTimeout != null) {
							handler.removeCallbacks(refreshTimeout);
						}
						refreshTimeout = new Runnable() {
							public void run() {
								if (mPullRefreshListView.isRefreshing()) {
									mPullRefreshListView.onRefreshComplete();
								}
							}
						};
						// If no reply arrives within 15 seconds, the pull indicator is closed.
						// Pulling again before then replaces the earlier timeout.
						handler.postDelayed(refreshTimeout, 15000L);
					}
				});
	}

	protected void search() {
		Map<String, Object> sendPars = new HashMap<String, Object>();
		sendPars.put("auth", params.getAuth(this));
		sendPars.put("page", pageNo);
		// The reply arrives later on handler, so GET_DATA_TYPE and pageNo must already describe
		// this request.
		params.getLives(sendPars, handler);
	}

	/**
	 * init data methods
	 */
	private void initData() {
		pageNo = 0;
		GET_DATA_TYPE = 114;
		search();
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
	public void click() {
		setSelection();
	}

	@Override
	protected void loadMore() {
		// Fires only when the last visible row is the last item and no load-more is pending. For
		// example, with 20 items, a first index of 15 and 5 visible rows, the next page is
		// requested.
		if (totalItem == firstItemIndex + visibleItem && loadFlag) {
			loadFlag = false;
			pageNo++;
			GET_DATA_TYPE = 112;
			search();
		}
	}

	protected void setSelection() {
		mListView.setSelection(0);
		isFirstEnter = true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.net_error_btn:
			initData();
			break;
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.finish_btn:
			Intent it = new Intent(this, NuoNuoChat.class);
			it.putExtra("name", getString(R.string.small_well));
			it.putExtra("id", "30000");
			it.putExtra("heardImgUrl", Method.replaceUriHead("/files/141126/120340157.png"));
			this.startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Dynamic dynamic = (Dynamic) parent.getItemAtPosition(position);
		Method.sendLiveDetails(this, dynamic);
	}

	private void isError(boolean flag) {
		if (flag) {
			// A failed load-more undoes the page increment and reopens the gate, so the next
			// scroll retries the same page.
			if (GET_DATA_TYPE == 112) {
				loadFlag = true;
				pageNo--;
			}
			// The error panel replaces the list unless this was a load-more while rows were
			// already showing. In that case the existing rows stay visible.
			if (adapter.getCount() == 0
					|| GET_DATA_TYPE != 112) {
				setNetShow(true);
			}
		} else {
			setNetShow(false);
		}
	}

	private void setNetShow(boolean falg) {
		netErrorLayout.setVisibility(falg ? View.VISIBLE : View.GONE);
		mListView.setVisibility(falg ? View.GONE: View.VISIBLE);
	}

	protected void showData(Message msg) {
		// Initial and refresh loads replace the list contents, while load-more appends to them.
		if (GET_DATA_TYPE != 112) {
			adapter.getLives().clear();
		}
		@SuppressWarnings("unchecked")
		List<Dynamic> temp = (List<Dynamic>) msg.obj;
		if (temp != null) {
			int tempSize = temp.size();
			isFirstEnter = true;
			adapter.getLives().addAll(temp);
			adapter.notifyDataSetChanged();
			refreshType();
			// A reply with fewer than 20 items is taken as the last page. For example, 15 items
			// closes the load-more gate and removes the footer, while 20 items keeps the gate open
			// and restores the footer if it was removed.
			if (tempSize < 20) {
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
	 * After a reply, a refresh (111) closes the pull indicator, the initial load (114) scrolls to
	 * the top, and load-more needs nothing here.
	 */
	protected void refreshType() {
		switch (GET_DATA_TYPE) {
		case 111:
			mPullRefreshListView.onRefreshComplete();
			break;
		case 114:
			mListView.setSelection(0);
			break;
		default:
			break;
		}
	}

}
