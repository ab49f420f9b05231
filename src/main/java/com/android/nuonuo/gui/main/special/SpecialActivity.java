/*
 * Lists specials page by page from the server, with pull-to-refresh, load-more on scroll and a
 * double tap that jumps to the top. Each request sends the current page and the user's auth
 * through search, and GET_DATA_TYPE records why it was sent: 114 for the first load, 111 for a
 * pull refresh and 112 for loading more. The handler receives the reply. showData replaces the
 * list for 111 and 114 and appends to it for 112. A page shorter than 20 ends paging by clearing
 * loadFlag and removing the footer spinner, and restoreLoadMore rolls back a load-more whose
 * request failed.
 */
package com.android.nuonuo.gui.main.special;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.SpecialsMainAdapter;
import com.android.nuonuo.gui.bean.Special;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialActivity extends CommonScrollActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ScrollListener, DoubleClickListener{
	
	private View moreLoadLayout;
	private TextView titleView;
	private Button backBtn;
	private int pageNo;//加载的页数
	private SpecialsMainAdapter adapter;
	private ListView special_lv;
	private boolean loadFlag;//加载更多标记
	/**
	 * Holds 111, 112 or 114, set just before each search and read when its reply arrives.
	 */
	private int GET_DATA_TYPE;
	private SystemParams params;
	private PullToRefreshListView mPullRefreshListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_layout);
		
		params = SystemParams.getParams();
		this.setDoubleClickListener(this);
		this.setScrollListener(this);
		initUI();
		initData();
	}
	
	/**
	 * 构造界面
	 */
	private void initUI(){
		initTopBtn();
		titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.special));
		
		backBtn = (Button)findViewById(R.id.mx_topleft);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.special_lv);
		
		special_lv = mPullRefreshListView.refreshableView;
		
		special_lv.setOnItemClickListener(this);
		special_lv.setOnScrollListener(this);
		adapter = new SpecialsMainAdapter(this, handler,special_lv);
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		special_lv.addFooterView(moreLoadLayout);//增加进度条
		special_lv.setAdapter(adapter);
		pullLoadLister();
	}
	
	//下拉刷新
	private void pullLoadLister(){
		//下拉刷新
		mPullRefreshListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A refresh starts again from page 0 and replaces the list.
				pageNo = 0;
				GET_DATA_TYPE = 111;
				search();
				
				// If no reply arrives, the spinner is closed after 15 seconds; refreshType closes
				// it sooner on success.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						if (mPullRefreshListView.isRefreshing()) {
							mPullRefreshListView
									.onRefreshComplete();
						}
						
					}
				}, 15*1000);
				
			}
		});
	}
	
	/**
	 * 加载画面数据
	 */
	private void initData(){
		pageNo = 0;
		GET_DATA_TYPE = 114;
		search();
	}
	
	/**
	 * 请求后台数据
	 */
	private void search(){
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("page", pageNo);
		map.put("auth", params.getAuth(this));
		params.searchSpecial(map, handler);
	}
	
	protected void showData(Message msg) {
		// Only load-more (112) keeps the rows already shown.
		if(GET_DATA_TYPE != 112){
			adapter.getSpecials().clear();
		}
		@SuppressWarnings("unchecked")
		List<Special> specials = (List<Special>)msg.obj;
		// A null list changes nothing apart from the clear above, which may already have emptied
		// the list for 111 or 114.
		if(specials != null){
			int currentSize = specials.size();
			isFirstEnter = true;
			adapter.getSpecials().addAll(specials);
			adapter.notifyDataSetChanged();
			refreshType();
			// A full page of 20 means more may follow, so loadFlag is set and the footer is
			// restored; 7 rows means this was the last page.
			if(currentSize < 20){
				loadFlag = false;
				if(special_lv.getFooterViewsCount()>0){
					special_lv.removeFooterView(moreLoadLayout);//移除进度条
				}
			}else{
				loadFlag = true;
				if(special_lv.getFooterViewsCount()==0){//没有进度条，增加进度条
					special_lv.addFooterView(moreLoadLayout);
				}
			}
		}
	}
	
	protected void refreshType(){
		switch(GET_DATA_TYPE){
		case 111:
			mPullRefreshListView.onRefreshComplete();
			break;
		case 114:
			// A first load scrolls back to the top row.
			special_lv.setSelection(0);
			break;
		}
	}

	@Override
	public void click() {
		special_lv.setSelection(0);
		isFirstEnter = true;
	}

	@Override
	protected void loadMore() {
		// Fires only when the last visible row is the last item, footer included, so the user has
		// scrolled to the end.
		if((totalItem==(firstItemIndex+visibleItem)) && loadFlag){
			// Cleared before the request so repeated scroll events cannot ask for the same page
			// twice. Only a later full page, or a failed request for this page, sets it again.
			loadFlag = false;
			pageNo++;
			GET_DATA_TYPE = 112;
			search();
		}
	}

	@Override
	public void show() {
		// Loads images just for the rows now on screen.
		adapter.showImage(firstItemIndex, visibleItem);
	}

	@Override
	public void fling() {
		// During a fling, pending image loads are dropped by closing the loader's thread pool.
		AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mx_topleft:
			finish();
			break;
		}
	}
	
	/**
	 * ListView点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Special special = (Special) adapterView.getItemAtPosition(position);
		Method.sendSpecialDynamic(special, SpecialActivity.this);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0://获取数据成功
					showData(msg);
					break;
				case 1:
					restoreLoadMore();
					Method.showToast(R.string.get_data_fail, SpecialActivity.this);
					break;
				case 100:
					restoreLoadMore();
					Method.showToast(R.string.error_net, SpecialActivity.this);
					break;
			}
		}
	};
	
	private void restoreLoadMore(){
		// This undoes only a failed load-more. For example, pageNo 3 goes back to 2 and loadFlag
		// returns to true, so the next scroll to the end asks for page 3 again.
		if(GET_DATA_TYPE == 112 && !loadFlag){
			pageNo--;
			loadFlag = true;
		}
	}
}
