/*
 * Full-screen popup that searches nearby users by keyword and pages through the results. A search
 * from the button or the keyboard action resets to page 0 and calls SystemParams.searchNearly with
 * mHandler. On success the handler clears the adapter unless the request was a next-page load,
 * then appends the users and shows either the list or a no-data text. Scrolling to the bottom and
 * stopping requests the next page on a background thread, guarded by loadFlag and by whether the
 * previous thread is still alive. pageNo and GET_DATA_TYPE are shared by these paths, so each path
 * sets both before calling searchKey.
 */
package com.android.nuonuo.gui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.SearchResultAdapter;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.CustomProgressDialog;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomSearchFriendPopup extends PopupWindow implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener,AbsListView.OnScrollListener{
	
	private Activity activity;
	private SystemParams params = SystemParams.getParams();

	private LinearLayout popMainLayout;
	private EditText editText;
	private ImageButton searchBtn;
	private Button clearBtn;
	private ListView listView;
	private SearchResultAdapter adapter;
	private TextView notDataText;

	/**
	 * Zero-based page index sent as "page"; each new search sets it back to 0 and each load-more
	 * adds one.
	 */
	private int pageNo = 0;
	/**
	 * A page with fewer users than this is taken as the last one, and the footer spinner is
	 * removed.
	 */
	private final int pageSize = 19;
	/**
	 * Cleared when a next-page request starts and set again only by a success message (110); a
	 * network error or a failure leaves it false, so scrolling does not start another page.
	 */
	public boolean loadFlag = true;								//加载更多是否完成
	public View moreLoadLayout;

	/**
	 * 114 marks a new search and 112 a next page. The success handler keeps the old rows only for
	 * 112, and showData jumps back to the top only for 114.
	 */
	private int GET_DATA_TYPE;									//获取数据类型（加载更多或是刷新）
	/**
	 * Message code that makes mHandler scroll the list to row 0. It is sent as a message, so the
	 * scroll runs in a later pass of the message loop, after notifyDataSetChanged.
	 */
	private final static int JUMP_TO_FIRST = 0x0;

	private String searchKey;									//搜索关键字
	/**
	 * showData sets this, so the next onScroll with visible rows asks the adapter once for the
	 * on-screen images without waiting for the user to scroll.
	 */
	private boolean isFirstEnter = true;
	/**
	 * Last load-more thread; a new one starts only when this is null or no longer alive.
	 */
	private Thread mThread;
	
	/**
	 * These three values are cached in onScroll so that onScrollStateChanged can tell, when
	 * scrolling stops, whether the last row is on screen. The total counts the footer as a row.
	 */
	private int totalItem;  									//总的item的个数
	private int visibleItem;									//可见的item的个数
	private int firstItemIndex;									//第一个可见的item的下标
	private CustomProgressDialog progressDialog;
	
	
	

	/**
	 * desc 搜索附近人弹出框
	 * 
	 * @param aView
	 */
	public CustomSearchFriendPopup(View aView, Activity activity) {
		super(aView);

		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) aView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.search_pop, null);
		searchBtn = (ImageButton) v.findViewById(R.id.search_btn);
		editText = (EditText) v.findViewById(R.id.search_bar);
		editText.setOnEditorActionListener(this);								//给EditText设置完成监听事件
		editText.addTextChangedListener(watcher);
		editText.setHint(R.string.search_friend);
		clearBtn = (Button) v.findViewById(R.id.clear_btn);
		searchBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		
		listView = (ListView) v.findViewById(R.id.search_listview);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setSelector(new ColorDrawable(0));
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(activity);
		adapter = new SearchResultAdapter(activity, listView);
		// The footer is added before setAdapter, which older ListView versions require. showData
		// later removes it or adds it back depending on the page size.
		listView.addFooterView(moreLoadLayout);
		listView.setAdapter(adapter);
		notDataText = (TextView)v.findViewById(R.id.not_data_text);
		popMainLayout = (LinearLayout)v.findViewById(R.id.pop_main_layout);	
		// A click on the root layout dismisses the popup through onClick.
		popMainLayout.setOnClickListener(this);
		
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.MATCH_PARENT);								//设置全屏
		setOutsideTouchable(true);
		setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable mDrawable = new ColorDrawable(0);
		setBackgroundDrawable(mDrawable);
		setContentView(v);
		// The soft keyboard opens on the search field as soon as the popup is built.
		showKeyboard();
	}
	

	
	private void showKeyboard(){
		Method.openKey(activity, editText);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// For the footer spinner row getItemAtPosition returns null, so tapping it opens nothing.
		UserBean user = (UserBean)parent.getItemAtPosition(position);
		if(user != null){
			Method.sendUserIntent(user.id, activity);
		}
	}

	/**
	 * desc 点击事件处理
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.pop_main_layout:
			if(isShowing()){
				this.dismiss();
			}
			break;
		case R.id.search_btn:
			search();
			break;
		case R.id.clear_btn:
			// Clearing the text also calls watcher.onTextChanged with length 0, which hides the
			// button as well.
			editText.getText().clear();
			clearBtn.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * desc 判断输入框内容是否为空，并搜索关键字
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Any editor action, such as the search, done or enter key, runs the search. Returning
		// true consumes the event so the default action does not run.
		search();
		return true;
	}
	
	/**
	 * desc 关键字搜索，并关闭软件盘
	 */
	private void search(){
		searchKey = editText.getText().toString().trim();
		// Whitespace-only input such as "   " trims to "" and is rejected with a toast.
		if(searchKey == null || searchKey.equals("")){
			Method.showToast(R.string.search_not_null,activity);
		}else{
			// A new search starts again at page 0 and is tagged 114, so the success handler clears
			// the old rows and showData jumps to the top.
			pageNo = 0;
			// The handler stops this dialog on success, on failure or on a network error.
			progressDialog = new CustomProgressDialog(activity, activity.getString(R.string.now_load));
			Method.closeKey(activity);
			GET_DATA_TYPE = 114;										//新的搜索
			searchKey();
		}
	}
	
	
	/**
	 * desc 搜索具体请求
	 */
	private void searchKey() {
		// The request carries the position from SystemParams, the current page, the auth value, an
		// empty type and the trimmed keyword. The reply arrives as messages on mHandler.
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("lon", params.getLongitude(activity));
		map.put("lat", params.getLatitude(activity));
		map.put("page", pageNo);
		map.put("auth", params.getAuth(activity));
		map.put("type", "");
		map.put("key", searchKey);
		params.searchNearly(map,params.getID(activity), mHandler);
	}


	/**
	 * desc 显示数据
	 * 
	 * @param obj
	 */
	@SuppressWarnings("unchecked")
	protected void showData(Object obj) {
		// obj must be a List of UserBean; any other type throws ClassCastException here.
		List<UserBean> mUsers = (List<UserBean>) obj;
		isFirstEnter = true;
		// Rows are appended. For anything but a next-page load the handler has already cleared the
		// adapter, so the new rows replace the old ones.
		adapter.addAll(mUsers);
		adapter.notifyDataSetChanged();
		if(GET_DATA_TYPE == 114){
			mHandler.sendEmptyMessage(JUMP_TO_FIRST);
		}
		// A short page means there are no more pages. For example, 12 results remove the footer,
		// while a full page of 19 adds it back if an earlier short page had removed it.
		if(mUsers.size() < pageSize){
			if(listView.getFooterViewsCount() > 0){
				listView.removeFooterView(moreLoadLayout);
			}
		}else{
			if(listView.getFooterViewsCount() == 0){
				listView.addFooterView(moreLoadLayout);
			}
		}
		// adapter.getCount is the adapter's own count and does not include the footer, so an empty
		// result shows the no-data text.
		if(adapter.getCount() > 0){
			showListview();
		}else{
			hiddenListview();
		}
	}
	
	/**
	 * desc 显示listView，隐藏提示无数据
	 */
	private void showListview(){
		if(listView.getVisibility() == View.GONE){
			listView.setVisibility(View.VISIBLE);
		}
		if(notDataText.getVisibility() == View.VISIBLE){
			notDataText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * desc 隐藏ListView,并显示提示
	 */
	private void hiddenListview(){
		if(listView.getVisibility() == View.VISIBLE){
			listView.setVisibility(View.GONE);
		}
		if(notDataText.getVisibility() == View.GONE){
			notDataText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * desc 线程返回数据
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler was created without a looper argument, so it runs on the thread that
			// built the popup, and replies to the background request are applied there.
			switch (msg.what) {
			case JUMP_TO_FIRST:
				listView.setSelection(0);
				break;
			case 100:											//网络错误
				// A network error hides the list but does not show the no-data text, and loadFlag
				// keeps its value.
				if(listView.getVisibility() == View.VISIBLE){
					listView.setVisibility(View.GONE);
				}
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, activity);
				break;
			case 110:											//加载成功
				Method.stopProgressDialog(progressDialog);
				// Only a next-page load (112) keeps the existing rows. A new search (114), or the
				// initial value 0, clears them first.
				if (GET_DATA_TYPE != 112) {
					adapter.clearMsg();
				}
				loadFlag = true;
				// A null obj leaves the list as it is, though loadFlag has already been reset.
				if (msg.obj != null) {
					showData(msg.obj);
				}
				break;
			case 113:											//加载失败
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.load_data_fail, activity);
				break;
			case 1:												//刷新列表
				// Code 1 redraws the rows without changing the data.
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	/**
	 * 
	 * desc 滚动监听
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
	 *      int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		visibleItem = visibleItemCount;		
		totalItem = totalItemCount;
		
		// Loads the on-screen images once after new data arrives; after that, images load when
		// scrolling stops.
		if(isFirstEnter && visibleItemCount > 0){
			isFirstEnter = false;
			adapter.showImage(firstVisibleItem, visibleItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState){
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// The last row is visible when first + visible equals total. For example, rows 10 to
			// 19 on screen give 10 + 10 == 20 items, footer included.
			if(totalItem == firstItemIndex + visibleItem){
				// A next page starts only when no earlier load thread is still running and the
				// last success has reset loadFlag.
				if((mThread == null || !mThread.isAlive()) && loadFlag){
					loadFlag = false;
					// pageNo and the 112 tag are set on this thread before the new thread calls
					// searchKey, which reads them.
					pageNo = pageNo + 1;
					GET_DATA_TYPE = 112;					//加载更多
					mThread = new Thread(){
						@Override
						public void run() {
							synchronized (this) {
								searchKey();
							}
						}
					};
					mThread.start();
				}
			}
			if(adapter != null){
				// When scrolling stops, the adapter is asked for images for the rows now on
				// screen.
				adapter.showImage(firstItemIndex, visibleItem);
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// During a fling the shared AsyncBitmapLoader's pool is closed. Images are requested
			// again when the list goes idle.
			AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
			break;
		}
	}
	
	/**
	 * 添加文本变化监听事件
	 */
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear button is shown only while the field has text.
			if(s.length() > 0){
				if(clearBtn.getVisibility() == View.GONE){
					clearBtn.setVisibility(View.VISIBLE);
				}
			}else{
				if(clearBtn.getVisibility() == View.VISIBLE){
					clearBtn.setVisibility(View.GONE);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

}
