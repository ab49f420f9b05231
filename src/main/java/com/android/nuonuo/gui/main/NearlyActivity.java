/*
 * Shows a paged list of users that SystemParams.searchNearly returns for the current location,
 * filtered by the "type" extra, with pull-to-refresh and load-more when the list is scrolled to
 * its end. Every request goes through search, and each reply comes back to mHandler, which either
 * fills the adapter through showData or rolls back state on failure. GET_DATA_TYPE records which
 * kind of load is pending (114 first load or retry, 111 pull refresh, 112 next page) and steers
 * refreshType and showData. pageNo and loadFlag together decide whether another page may be
 * requested.
 */
package com.android.nuonuo.gui.main;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.SearchResultAdapter;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.PositionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearlyActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	private SearchResultAdapter adapter = null;
	private SystemParams params;
	private int pageNo = 0;
	/**
	 * A reply with fewer rows than this is taken as the last page, e.g. 12 rows ends paging while
	 * 19 keeps the footer and allows another load.
	 */
	private int pageSize = 19;
	/**
	 * Sent as the "type" request parameter and used to pick the empty-list text: "" or "1" to "3".
	 */
	private String mValue = "";
	/**
	 * Cleared when a page load starts and set again by showData or a failed page load, so a scroll
	 * cannot queue a second load while one is pending.
	 */
	public boolean loadFlag = true;
	
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	public View moreLoadLayout;
	private Thread mThread;

	private int firstItemIndex;
	private int visibleItem;
	private int totalItem;
	/**
	 * True until onScroll has asked the adapter to show images for the first visible rows;
	 * showData sets it again so fresh rows get their images.
	 */
	private boolean isFirstEnter = true;
	/**
	 * Kind of the pending load: 111, 112 or 114.
	 */
	private int GET_DATA_TYPE;
	
	private RelativeLayout netErrorLayout;
	private Button netErrorBtn;
	private RelativeLayout notContentLayout;
	private ImageView imageView;
	private TextView textView;
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			case 100:
				// Codes 100 and 113 both undo a failed next-page load: pageNo steps back so the
				// same page is asked for again, and loadFlag lets a scroll retry.
				refreshType();
				if (GET_DATA_TYPE == 112) {
					pageNo--;
					loadFlag = true;
				}
				// A network failure hides the list and shows the error layout, whose button calls
				// loadData.
				isNetError(View.VISIBLE, View.GONE);
				break;
			case 110:
				showData(msg);
				// Even a null reply reaches this line, so a reply always brings the list back into
				// view.
				isNetError(View.GONE, View.VISIBLE);
				break;
            case 113:
            	refreshType();
				if (GET_DATA_TYPE == 112) {
					pageNo--;
					loadFlag = true;
				}
				Method.showToast(R.string.load_data_fail,NearlyActivity.this);
				// Unlike code 100, this keeps the list on screen and only shows a toast.
				isNetError(View.GONE, View.VISIBLE);
                break;
			}
		}
	};
	private Button refreshBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_followlist);

		mValue = this.getIntent().getStringExtra("type");

		MyApplication.getInstance().addActivity(this);
		params = SystemParams.getParams();
		initView();
		loadData();
	}

	private void initView(){
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_down_view);
		mListView = mPullRefreshListView.refreshableView;
		adapter = new SearchResultAdapter(this, mListView);
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		// The footer is added before setAdapter; showData later removes or re-adds it depending on
		// page size.
		mListView.addFooterView(moreLoadLayout);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// A transparent selector hides the default highlight when a row is pressed.
		mListView.setSelector(new ColorDrawable(0));

		netErrorLayout = (RelativeLayout)findViewById(R.id.net_error);
		netErrorBtn = (Button)findViewById(R.id.net_error_btn);
		netErrorBtn.setOnClickListener(this);
		notContentLayout = (RelativeLayout)findViewById(R.id.not_content);
		imageView = (ImageView)findViewById(R.id.not_content_img);
		imageView.setImageResource(R.drawable.not_friend_bg);
		textView = (TextView)findViewById(R.id.not_content_text);
		if(mValue.equals("")){
			textView.setText(getString(R.string.not_nearly));
		}else if(mValue.equals("1")){
			textView.setText(getString(R.string.not_friend));
		}else if(mValue.equals("2")){
			textView.setText(getString(R.string.not_fans));
		}else if(mValue.equals("3")){
			textView.setText(getString(R.string.not_care));
		}
		refreshBtn = (Button)findViewById(R.id.refresh_btn);
		refreshBtn.setOnClickListener(this);
		pullLoadLister();
	}
	
	private void pullLoadLister(){
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(){
				// The position is refreshed before the request, and search then reads longitude
				// and latitude from SystemParams.
				PositionUtil.getInstans(NearlyActivity.this).getPosition(true);
				// Locks on the activity, the same lock the load-more thread holds, so resetting
				// pageNo and the request cannot interleave with a page request.
				synchronized (NearlyActivity.this) {
					pageNo = 0;
					GET_DATA_TYPE = 111;
					search(mValue);
				}
			}
		});
	}
	
	private  void loadData(){
		pageNo = 0;
		// Used by onCreate and both buttons: it always restarts from page 0, and on success
		// refreshType scrolls back to the top.
		GET_DATA_TYPE = 114;
		search(mValue);
	}
	
	/**
	 * Finishes the UI part of a load for its type: it closes the pull-refresh header for 111 and
	 * jumps to the first row for 114; 112 needs nothing.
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
	
	@SuppressWarnings("unchecked")
	protected void showData(Message msg) {
		// Only a next-page load adds to the current rows; any other load replaces them. The clear
		// happens before the null check, so a null reply still empties the list.
		if(GET_DATA_TYPE != 112){
			adapter.clearMsg();
		}

		List<UserBean> mUsers = (List<UserBean>) msg.obj;
		if(mUsers == null){
			return;
		}

		isFirstEnter = true;
		adapter.addAll(mUsers);
		adapter.notifyDataSetChanged();
		refreshType();

		// Uses the size of this reply alone, not the adapter total, to decide whether more pages
		// exist.
		if (mUsers.size() < pageSize) {
			loadFlag = false;
			if(mListView.getFooterViewsCount() > 0){
				mListView.removeFooterView(moreLoadLayout);	
			}
		} else {
			loadFlag = true;
			if(mListView.getFooterViewsCount() == 0){
				mListView.addFooterView(moreLoadLayout);
			}
		}
		
		isShow();
	}
	
	/**
	 * Toggles between the list and the empty-content layout by the adapter count, which includes
	 * rows from earlier pages.
	 */
	private void isShow(){
		if(adapter.getCount() > 0){
			showList();
		}else{
			hideList();
		}
	}
	
	private void showList(){
		if(mListView.getVisibility() == View.GONE){
			mListView.setVisibility(View.VISIBLE);
		}
		if(notContentLayout.getVisibility() == View.VISIBLE){
			notContentLayout.setVisibility(View.GONE);
		}
	}
	
	private void hideList(){
		if(mListView.getVisibility() == View.VISIBLE){
			mListView.setVisibility(View.GONE);
		}
		if(notContentLayout.getVisibility() == View.GONE){
			notContentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sets the visibility of the error layout and the list as a pair, e.g. (GONE, VISIBLE) after a
	 * reply.
	 */
	private void isNetError(int nShow,int mShow){
		netErrorLayout.setVisibility(nShow);
		mListView.setVisibility(mShow);
	}

	/**
	 * Builds the request from the stored location, the current pageNo, the auth value and the
	 * type. The reply is posted to mHandler, which resolves it with code 110, 100 or 113.
	 */
	private void search(String value) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("lon", params.getLongitude(this));
		map.put("lat", params.getLatitude(this));
		map.put("page", pageNo);
		map.put("auth", params.getAuth(this));
		map.put("type", value);
		params.searchNearly(map, params.getID(this), mHandler);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		UserBean user = (UserBean) adapterView.getItemAtPosition(position);
		if (user != null) {
			// A row with a null id or the id "10000" opens a chat with that user; any other id
			// opens the user's page.
			if(user.id != null && !user.id.equals("10000")){
				Method.sendUserIntent(user.id, this);
			}else{
				Method.sendChatIntent(user,this);
			}
		}
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.net_error_btn:
			loadData();
			break;
		case R.id.refresh_btn:
			loadData();
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores the visible range so onScrollStateChanged can test for the end of the list and
		// load images once scrolling stops.
		firstItemIndex = firstVisibleItem;
		visibleItem = visibleItemCount;
		totalItem = totalItemCount;

		if (isFirstEnter && visibleItemCount > 0) {
			isFirstEnter = false;
			adapter.showImage(firstVisibleItem, visibleItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// load the next page once the list has been scrolled to its end
			if (totalItem == (firstItemIndex + visibleItem)
					&& (mThread == null || !mThread.isAlive()) && loadFlag) {
				// Cleared before the thread starts so a second idle event cannot queue another
				// page; showData or a failure code sets it back.
				loadFlag = false;
				pageNo++;
				GET_DATA_TYPE = 112;
				mThread = new Thread() {
					@Override
					public void run() {
						// The lock is the activity, so this request is ordered against a pull
						// refresh on the UI thread.
						synchronized (NearlyActivity.this) {
							search(mValue);
						}
					}
				};
				mThread.start();
			}
			// Runs on every idle, loading or not, so images for rows that stayed visible are
			// requested once scrolling stops.
			adapter.showImage(firstItemIndex, visibleItem);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// While the list is flinging, pending image loads are dropped; the next idle requests
			// the visible ones again.
			AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
			break;
		}
	}
}
