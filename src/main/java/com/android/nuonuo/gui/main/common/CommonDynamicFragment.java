/*
 * Base fragment for scrolling, paged lists of dynamics. Subclasses bind views through initUI and
 * supply adapter and dynamicListview. initData resets to page 0, and search sends the query with
 * this fragment's handler, which receives the replies as numbered messages. A list reply goes to
 * showData, which either replaces the rows or, for a next-page load, appends them, drops ids
 * already shown and decides from the page size whether more pages exist. loadMore and
 * loadMoreFailed share page, loadFlag, loadingMore and GET_DATA_TYPE so that only one next-page
 * request runs at a time and a failed one is rolled back.
 */
package com.android.nuonuo.gui.main.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.DynamicAdapter;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.main.dynamic.DynamicDetails;
import com.android.nuonuo.gui.main.dynamic.PublishDynamic;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomToolDialog;
import com.android.nuonuo.gui.widget.GoldWindow;
import com.android.nuonuo.gui.widget.ScaleButton;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonDynamicFragment extends CommonScrollFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ScrollListener {
	protected SystemParams params;
	protected InterMethod interMethod;
	protected Button netErrorBtn;
	protected RelativeLayout netErrorLayout;
	protected ScaleButton publicBtn;
	protected boolean isCollect;

	protected View moreLoadLayout;
	protected DynamicAdapter adapter;
	protected ListView dynamicListview;

	protected LayoutInflater inflater;
	protected ClipboardManager cmb;

	protected String label, type;
	/**
	 * True when another page may be requested; showData sets it from the page size, and loadMore
	 * clears it while a request is out.
	 */
	protected boolean loadFlag = true;
	protected boolean isLongClick = true;
	/**
	 * page is the zero-based page sent with each query. GET_DATA_TYPE records what started the
	 * current request: 114 from initData and 112 from loadMore; refreshType also reacts to 111.
	 */
	protected int page, GET_DATA_TYPE;
	// true while a next-page request is waiting for its reply
	private boolean loadingMore;

	protected CustomToolDialog customToolDialog;
	protected GoldWindow goldWindow;
	protected CustomHintDialog hinkDialog;
	protected CustomLoadDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
		params = SystemParams.getParams();
		interMethod = InterMethod.getInstance();
		inflater = LayoutInflater.from(mContext);
		cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Registers this fragment as its own ScrollListener, so its show and fling methods receive
		// the scroll callbacks.
		setScrollListener(this);
		return mContextView;
	}

	/**
	 * Needs mContextView already inflated with the net error views and the publish button. It also
	 * creates goldWindow, which onResume, onPause and onDestroy use, so it has to run before the
	 * fragment resumes.
	 */
	protected void initUI() {
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(mContext);
		netErrorLayout = (RelativeLayout) mContextView.findViewById(R.id.net_error);
		netErrorBtn = (Button) mContextView.findViewById(R.id.net_error_btn);
		netErrorBtn.setOnClickListener(this);
		publicBtn = (ScaleButton) mContextView.findViewById(R.id.label_public_btn);
		publicBtn.setOnClickListener(this);

		goldWindow = new GoldWindow();
		goldWindow.initGold(mActivity, false);
	}

	// ids of the dynamics already shown, used to drop duplicates between pages
	private Set<Integer> set = new HashSet<Integer>();

	/**
	 * Starts over from the first page: 114 makes showData replace the rows and makes refreshType
	 * call initSuccess. The retry button also lands here.
	 */
	public void initData() {
		page = 0;
		GET_DATA_TYPE = 114;
		search();
	}

	public void setSelection() {
		dynamicListview.setSelection(0);
		isFirstEnter = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.label_public_btn:
			Intent intent = new Intent();
			// The label is wrapped in # marks with a trailing newline, so a label "food" is sent
			// as "#food#\n".
			if (Method.checkStr(label)) {
				intent.putExtra("label", "#" + label + "#" + "\n");
			}
			intent.setClass(mContext, PublishDynamic.class);
			startActivity(intent);
			break;
		case R.id.net_error_btn:
			initData();
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long arg3) {
		if (isLongClick) {
			final Dynamic dynamic = (Dynamic) adapterView.getItemAtPosition(position);
			// Rows without a user id get no tool dialog, but the long click is still consumed by
			// returning true.
			if (dynamic.getUserId() != null) {
				customToolDialog = new CustomToolDialog(mActivity, isMySelf(dynamic.getUserId()), true);
				customToolDialog.setCopyLister(new CustomToolDialog.CopyLister() {
					@Override
					public void copy() {
						// Copying goes through message 127, whose handler case writes the content
						// to the clipboard only when both the clipboard and the content are
						// non-null.
						Message message = handler.obtainMessage(127, dynamic.getContent());
						handler.sendMessage(message);
					}
				});
				customToolDialog.setDeleteLister(new CustomToolDialog.DeleteLister() {
					@Override
					public void delete() {
						showDeleteDialog(dynamic.getId());
					}
				});
			}
		}
		return true;
	}

	protected void showDeleteDialog(final int id) {
		hinkDialog = new CustomHintDialog(mActivity, getString(R.string.hint), getString(R.string.is_delete_dynamic));
		hinkDialog.setHink(new CustomHintDialog.Hink() {
			@Override
			public void prompt() {
				// Posted so that the progress dialog and the request start on the handler's
				// thread. The handler treats 122 as success carrying the deleted id, and 123 as
				// failure.
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog = new CustomLoadDialog(mActivity, getString(R.string.now_delete));
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("auth", params.getAuth(mContext));
						map.put("id", id);
						params.deleteDynamic(map, handler);
					}
				});
			}
		});
	}

	private boolean isMySelf(String userId) {
		return userId != null && userId.equals(params.getID(mContext));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
		Dynamic dynamic = (Dynamic) adapterView.getItemAtPosition(position);
		send(dynamic);
	}

	protected void send(Dynamic dynamic) {
		if (dynamic != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, DynamicDetails.class);
			intent.putExtra("dynamic", dynamic);
			intent.putExtra("isComment", false);
			intent.putExtra("isCollect", isCollect);
			String userId = SystemParams.getParams().getID(mContext);
			if (dynamic.getUserId() != null && dynamic.getUserId().equals(userId)) {
				intent.putExtra("isMine", true);
			}
			startActivity(intent);
		}
	}

	@SuppressWarnings("unchecked")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the fragment is detached are dropped, so they touch no
			// views or resources.
			if (isAdded()) {
				switch (msg.what) {
				case 116:
					List<Dynamic> list = (List<Dynamic>) msg.obj;
					// A null list counts as a failure: loadMoreFailed rolls back a pending next
					// page.
					if (list != null) {
						showData(list);
						isError(false);
					} else {
						loadMoreFailed();
					}
					break;
				case 130:
					setBtnEnabled(true);
					modifyLabel(msg);
					break;
				case 131:
					setBtnEnabled(true);
					Method.showToast(R.string.operation_fail, mContext);
					break;
				case 136:
					showLabel(msg);
					break;
				case 132:
					setBtnEnabled(true);
					Method.showToast(R.string.max_care_label_num, mContext);
					break;
				case 122:
					Method.stopProgressDialog(progressDialog);
					if (msg.obj != null) {
						int id = (Integer) msg.obj;
						deleteDynamic(id);
					}
					break;
				case 123:
					Method.stopProgressDialog(progressDialog);
					Method.showToast(R.string.delete_dynamic_fail, mContext);
					break;
				// Both 100 and 117 end a first load or refresh, roll back a pending next page and
				// call isError(true). 100 also re-enables the buttons and closes the progress
				// dialog.
				case 100:
					setBtnEnabled(true);
					refreshType();
					loadMoreFailed();
					Method.stopProgressDialog(progressDialog);
					isError(true);
					break;
				case 117:
					refreshType();
					loadMoreFailed();
					isError(true);
					break;
				case 127:
					String content = (String) msg.obj;
					if (cmb != null && content != null) {
						cmb.setText(content);
					}
					break;
				case 65:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		}
	};

	protected void setBtnEnabled(boolean b) {

	}

	/**
	 * size is taken before duplicates are removed, so the more-pages test uses the received page
	 * size. For example, a page of 20 with 3 repeats adds 17 rows but still counts as full.
	 */
	protected void showData(List<Dynamic> list) {
		int size = list.size();
		loadingMore = false;
		isTop(list);
		// Any load other than a next page (112) replaces the rows and forgets the seen ids.
		if (GET_DATA_TYPE != 112) {
			adapter.getDynamics().clear();
			set.clear();
		}
		// Iterates over a copy so that removing duplicates from list doesn't break the loop. The
		// removals also change the list object that came in msg.obj.
		List<Dynamic> dynamics = new ArrayList<Dynamic>(list);
		for (Dynamic dynamic : dynamics) {
			if (set.contains(dynamic.getId())) {
				list.remove(dynamic);
			} else {
				set.add(dynamic.getId());
			}
		}
		isFirstEnter = true;
		adapter.getDynamics().addAll(list);
		adapter.notifyDataSetChanged();
		refreshType();
		// Fewer than 20 items marks the last page: paging stops and the loading footer is removed.
		// A full page re-enables paging and makes sure the footer is attached and visible.
		if (size < 20) {
			loadFlag = false;
			if (dynamicListview.getFooterViewsCount() > 0) {
				dynamicListview.removeFooterView(moreLoadLayout);
			}
		} else {
			loadFlag = true;
			if (dynamicListview.getFooterViewsCount() == 0) {
				// The false argument keeps the footer from being selectable as a list item.
				dynamicListview.addFooterView(moreLoadLayout, null, false);
			}
			if (moreLoadLayout.getVisibility() == View.GONE) {
				moreLoadLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void isTop(List<Dynamic> list) {

	}

	protected void modifyLabel(Message msg) {

	}

	protected void showLabel(Message msg) {

	}
	
	protected void isError(boolean b){
		
	}

	protected void setNetShow(boolean isShow) {
		netErrorLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		dynamicListview.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	protected void refreshType() {
		switch (GET_DATA_TYPE) {
		case 111:
			finishRefresh();
			break;
		case 114:
			initSuccess();
			break;
		}
	}

	protected void initSuccess() {

	}

	protected void finishRefresh() {

	}

	public void updateDynamic(boolean isModify, boolean isDelete, Dynamic dynamic) {
		if (adapter != null) {
			if (isDelete) {
				deleteDynamic(dynamic.getId());
			} else if (isModify) {
				modifyDynamic(dynamic);
			}
		}
	}

	/**
	 * Copies only the praise count, praise flag, icons and comment count onto the row with the
	 * same id, then redraws through message 65.
	 */
	private void modifyDynamic(Dynamic dynamic) {
		for(Dynamic d : adapter.getDynamics()){
			if(d.getId() == dynamic.getId()){
				d.setPraiseNum(dynamic.getPraiseNum());
				d.setPraise(dynamic.isPraise());
				d.setIcos(dynamic.getIcos());
				d.setCommentNum(dynamic.getCommentNum());
				handler.sendEmptyMessage(65);
				break;
			}
		}
	}

	/**
	 * Stops right after the remove, because continuing the for-each over a changed list would
	 * throw ConcurrentModificationException.
	 */
	private void deleteDynamic(int id) {
		for (Dynamic dynamic : adapter.getDynamics()) {
			if (dynamic.getId() == id) {
				adapter.getDynamics().remove(dynamic);
				handler.sendEmptyMessage(65);
				break;
			}
		}
	}

	@Override
	public void show() {
		showImage();
	}

	/**
	 * Shifts firstItemIndex by the header count so it matches adapter positions. With one header
	 * and firstItemIndex 3, images load from item 2; while the header itself is on screen, start
	 * stays 0.
	 */
	private void showImage() {
		int headerViewsCount = dynamicListview.getHeaderViewsCount();
		if (headerViewsCount > 0) {
			int start = 0;
			if (firstItemIndex >= headerViewsCount) {
				start = firstItemIndex - headerViewsCount;
			}
			adapter.showImage(start, visibleItem);
		} else {
			adapter.showImage(firstItemIndex, visibleItem);
		}
	}

	@Override
	protected void loadMore() {
		// Loads only when the last item is visible and the last page was full. loadFlag stays
		// false until a reply arrives, so a second request can't start meanwhile.
		if (totalItem == (firstItemIndex + visibleItem) && loadFlag) {
			loadFlag = false;
			loadingMore = true;
			// page is advanced before search so the request carries the next page; loadMoreFailed
			// undoes this if the request fails.
			page++;
			GET_DATA_TYPE = 112;
			search();
		}
	}

	/**
	 * Only undoes a next-page request that is still pending. Errors from a first load or refresh
	 * leave page unchanged, and once loadFlag is back to true, the next scroll to the end retries
	 * the load.
	 */
	private void loadMoreFailed() {
		if (loadingMore && GET_DATA_TYPE == 112) {
			loadingMore = false;
			page--;
			loadFlag = true;
		}
	}

	protected void search() {
		Map<String, Object> map = new HashMap<String, Object>();
		// key and type are sent only when non-empty; location, auth and page are always sent.
		if (checkStr(label)) {
			map.put("key", label);
		}
		if (checkStr(type)) {
			map.put("type", type);
		}
		map.put("lon", params.getLongitude(mContext));
		map.put("lat", params.getLatitude(mContext));
		map.put("auth", params.getAuth(mContext));
		map.put("page", page);
		params.getDynamic(map, handler);
	}

	protected boolean checkStr(String str) {
		return str != null && !str.equals("");
	}

	@Override
	public void fling() {
		// Closes the shared bitmap loader's thread pool during a fling; show later asks the
		// adapter for the visible rows' images.
		AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
	}

	@Override
	public void onResume() {
		super.onResume();
		goldWindow.addView();
		// The listener posts to the handler, so showGold runs on the handler's thread whichever
		// thread reports the position. onPause sets the listener back to null and removes the
		// window.
		interMethod.goldLister = new InterMethod.GoldLister() {
			@Override
			public void position(final int x, final int y, final int width, final int resId) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						goldWindow.showGold(x, y, width, resId, mContext, handler);
					}
				});
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		interMethod.goldLister = null;
		goldWindow.removeView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		goldWindow.release();
	}
}
