/*
 * Shows a paged, pull-to-refresh list of Dynamic items, shaped by intent extras into a user's own
 * list, a collection list, a label-filtered list or a single item. Every load goes through
 * search(), which builds a request map and hands it with the handler to SystemParams; replies come
 * back as handler messages, and showData merges them into the adapter according to GET_DATA_TYPE,
 * which records whether the load was initial, a pull refresh or a scroll-to-end page. Paging sends
 * the id of the last shown item as the page value, and a page shorter than pageSize stops further
 * loading and drops the footer. While resumed, the activity registers callbacks on the shared
 * InterMethod so edits or deletions made elsewhere update this list; onDestroy clears them.
 */
package com.android.nuonuo.gui.main.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.DynamicAdapter;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.CustomHinkDialog;
import com.android.nuonuo.gui.widget.CustomProgressDialog;
import com.android.nuonuo.gui.widget.CustomToolDialog;
import com.android.nuonuo.gui.widget.popup.CustomLabelPopup;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**动态主界面
 */
public class DynamicMain extends Activity implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private ListView dynamicListview;
	private RelativeLayout topLayout,netErrorLayout,notContentLayout;
	/**
	 * Footer progress view added in initUI; showData removes it when a page comes back short and
	 * re-adds it when a full page arrives.
	 */
	public View moreLoadLayout;
	/**
	 * Gates scroll-end loading: cleared when a scroll load starts or a short page arrives, set
	 * again by a full page or by refreshType after a scroll load.
	 */
	public boolean loadFlag = true;
	
	private ImageView promptImageView;
	private TextView promptTextView,titleText;
	
	private PullToRefreshListView mPullRefreshListView;

	private Button refreshBtn,publishBtn,backBtn,functionBtn,netErrorBtn;

	private SystemParams params;
	private DynamicAdapter adapter;
	private CustomProgressDialog progressDialog;
	private CustomHinkDialog hinkDialog;
	
	private CustomToolDialog customToolDialog;
	private Thread mThread;
	/**
	 * Null on first-page loads; otherwise the id of the last item in the adapter, set in
	 * onScrollStateChanged and sent as the "page" parameter.
	 */
	private Integer page;
	/**
	 * Kind of load in flight: 114 from initData, 111 from a pull or refresh(), 112 from scrolling
	 * to the end; refreshType and showData branch on it.
	 */
	private int GET_DATA_TYPE;
	private int pageSize = 20;
	
	/**
	 * Lets onScroll run one adapter.showImage pass after new data arrives; showData sets it back
	 * to true.
	 */
	private boolean isFirstEnter = true;
	private List<Dynamic> dynamics;	
	private String label,id,is;
	private boolean isMine,isHideTop,isFormDynamicId,isCollect;
	
	/**
	 * Last values reported by onScroll, read when scrolling goes idle to detect the list end and
	 * the rows needing images.
	 */
	private int firstItemIndex,visibleItem,totalItem;
	
	private ClipboardManager cb;
	private CustomLabelPopup labelPopup;
	
	private InterMethod interMethod;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_main);
		params = SystemParams.getParams();
		interMethod = InterMethod.getInstance();
		cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Extras must be read before initUI, since setLayout picks title, buttons and empty prompt
		// from them, and before initData, whose search sends them as request parameters.
		initIntent();
		initUI();
		initData();
	}

	/**
	 * 初始化意图参数
	 */
	private void initIntent() {
		Intent intent = getIntent();
		if(intent != null){
			isFormDynamicId = intent.getBooleanExtra("isFormDynamicId", false);
			id = intent.getStringExtra("user_id");
			is = intent.getStringExtra("is");
			label = intent.getStringExtra("label");
			isMine = intent.getBooleanExtra("isMine", false);
			isHideTop = intent.getBooleanExtra("isHideTop", false);
			// An "is" of "2" selects collection mode; the same value is still sent as the "is"
			// parameter.
			if(is != null && is.equals("2")){
				isCollect = true;
			}
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initUI(){
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.dynamic_listview);
		// Adapter, footer and listeners go on the inner ListView; the wrapper only drives the pull
		// gesture.
		dynamicListview = mPullRefreshListView.refreshableView;
		adapter = new DynamicAdapter(this,dynamicListview);
		
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		// Added before setAdapter, as older platform versions require; null data and false keep
		// the footer from being selected.
		dynamicListview.addFooterView(moreLoadLayout,null,false);
		dynamicListview.setAdapter(adapter);
		dynamicListview.setOnScrollListener(this);
		dynamicListview.setOnItemClickListener(this);
		dynamicListview.setOnItemLongClickListener(this);
		dynamicListview.setDivider(null);
		
		publishBtn = (Button) findViewById(R.id.mx_topright);
		publishBtn.setBackgroundResource(R.drawable.publish_btn_bg);
		publishBtn.setOnClickListener(this);
		
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.tv_title);
		
        netErrorLayout = (RelativeLayout) findViewById(R.id.net_error);
        netErrorBtn = (Button) findViewById(R.id.net_error_btn);
        netErrorBtn.setOnClickListener(this);
        
        notContentLayout = (RelativeLayout) findViewById(R.id.not_content);
        promptImageView = (ImageView) findViewById(R.id.not_content_img);
        promptTextView = (TextView) findViewById(R.id.not_content_text);
        refreshBtn = (Button) findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);
        
        pullLoadLister();
        setLayout();
	}
	
	/**
	 * 下拉刷新监听器
	 */
	private void pullLoadLister(){
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull restarts from the first page and marks the load as 111, so refreshType
				// ends the pull animation when the reply arrives.
				page = null;
				GET_DATA_TYPE = 111;
				search();
			}
		});
	}
	
	/**
	 * 设置界面布局
	 */
	private void setLayout(){
		// With the top bar hidden the footer is visible from the start; these are also the screens
		// that register skill-ring callbacks in onResume.
		if(!isHideTop){
			moreLoadLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.VISIBLE);
		}else{
			moreLoadLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
		}
		if(isMine){
			titleText.setText(getString(R.string.my_dynamic));
			publishBtn.setVisibility(View.VISIBLE);
		}else{
		    titleText.setText(getString(R.string.dynamic));
			publishBtn.setVisibility(View.GONE);
		}
		// Collection mode takes precedence over a label; only a non-empty label reveals the
		// function button that opens the label popup.
		if(isCollect){
			adapter.setCollect(isCollect);
			titleText.setText(getString(R.string.collect));
			setPromptLayout(getString(R.string.not_collect), R.drawable.not_friend_bg);
		}else if(label != null && !label.equals("")){
			functionBtn = (Button) findViewById(R.id.function_btn);
			functionBtn.setOnClickListener(this);
			functionBtn.setVisibility(View.VISIBLE);
			titleText.setText(label);
			setPromptLayout(getString(R.string.not_label_dynamic), R.drawable.not_friend_bg);
		}else{
			setPromptLayout(getString(R.string.not_dynamic), R.drawable.not_dynamic_bg);
		}
	}
	
	/**
	 * 设置没有数据时的布局
	 * @param promptText
	 * @param drawableID
	 */
	private void setPromptLayout(String promptText,int drawableID){
		promptTextView.setText(promptText);
		promptImageView.setImageResource(drawableID);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Type 114 makes search show a progress dialog (when the top bar is shown) and makes
		// showData set the item divider and scroll to the top.
		page = null;
		GET_DATA_TYPE = 114;
		search();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens on every resume, so the matching InterMethod slot points at this
		// activity whenever it is in front.
		if(!isHideTop){
			initDynamicInterface();
		}else{
			if(is != null && !is.equals("")){
				initHotSkillRingInterface();
			}else{
				initSkillRingInterface();
			}
		}
	}

	//动态界面监听
	private void initDynamicInterface(){
		interMethod.dynamicLister = new InterMethod.UpdateDynamicLister() {
			@Override
			public void isUpdate(boolean isModify, boolean isDelete, Dynamic dynamic) {
				updateDynamic(isModify,isDelete,dynamic);
			}
		};
	}
	
	//技能圈界面监听
	private void initSkillRingInterface(){
		interMethod.skillRingLister = new InterMethod.UpdateSkillRingLister() {
			@Override
			public void isUpdate(boolean isModify, boolean isDelete, Dynamic dynamic) {
				updateDynamic(isModify,isDelete,dynamic);
			}
		};
		interMethod.initSkillRingLister = new InterMethod.InitSkillRingLister() {
			@Override
			public void init() {
				refresh();
			}
		};
	}
	
	//热门交流主题界面监听
	private void initHotSkillRingInterface(){
		interMethod.hotSkillRingLister = new InterMethod.UpdateHotSkillRingLister() {
			@Override
			public void isUpdate(boolean isModify, boolean isDelete, Dynamic dynamic) {
				updateDynamic(isModify,isDelete,dynamic);
			}
		};
	}
	
	/**
	 * Delete takes precedence over modify; nothing happens if the adapter does not exist yet.
	 */
	protected void updateDynamic(boolean isModify, boolean isDelete, Dynamic dynamic) {
		if(adapter != null){
			if(isDelete){
				deleteDynamic(dynamic.getId());
			}else if(isModify){
				modifyDynamic(dynamic);
			}
		}
	}
	
	private void deleteDynamic(int id){
		// Stops at the first matching id; isShow swaps to the empty prompt if that was the last
		// item, and message 1 makes the handler redraw the list.
		for(Dynamic d:adapter.getDynamics()){
			if(d.getId() == id){
				adapter.getDynamics().remove(d);
				isShow();
				handler.sendEmptyMessage(1);
				break;
			}
		}
	}
	
	private void modifyDynamic(Dynamic dynamic){
		// Only praise count, praise state and comment count are copied into the matching item; its
		// other fields stay as loaded.
		for(Dynamic d:adapter.getDynamics()){
			if(d.getId() == dynamic.getId()){
				d.setPraiseNum(dynamic.getPraiseNum());
				d.setPraise(dynamic.isPraise());
				d.setCommentNum(dynamic.getCommentNum());
				handler.sendEmptyMessage(1);
				break;
			}
		}
	}
	
	private void search(){
		// Only the initial load with a visible top bar gets a dialog; pull and scroll loads show
		// their own indicators.
		if(GET_DATA_TYPE == 114 && !isHideTop){
			progressDialog = new CustomProgressDialog(this, getString(R.string.now_load));
		}
		Map<String, Object> map = new HashMap<String, Object>();
        // Null or empty id, is and label are left out of the request rather than sent empty.
        if(id != null && !id.equals("")){
    		map.put("id", id);
        }
        if(is != null && !is.equals("")){
        	map.put("is", is);
        }
        if(label != null && !label.equals("")){
        	map.put("key", label);
        }
		map.put("lon", params.getLongitude(this));
        map.put("lat", params.getLatitude(this));
        map.put("auth", params.getAuth(this));
        // Single-item mode sends no page and uses getOneDynamic; list mode sends page, null on
        // first-page loads and the last item's id when scrolling.
        if(!isFormDynamicId){
        	map.put("page", page);
            params.getDynamic(map,handler);
        }else{
            params.getOneDynamic(map,handler);
        }
	}
	
	/**
	 * 根据不同的加载方式初始化布局
	 */
	protected void refreshType() {
		// Also called on failure replies, so a failed pull still ends its animation and a failed
		// scroll load re-enables loadFlag for another try.
		switch (GET_DATA_TYPE) {
		case 114: 
			dynamicListview.setSelection(0);
			break;
		case 111:
			mPullRefreshListView.onRefreshComplete();
			break;
		case 112:
			loadFlag = true;
			break;
		}
	}
	
	/**
	 * 如果网络有问题显示提示布局
	 */
	private void isNetError(int nShow,int mShow){
		netErrorLayout.setVisibility(nShow);
		dynamicListview.setVisibility(mShow);
	}
	
	protected void showData(Message msg) {
		Method.stopProgressDialog(progressDialog);
		dynamics = (List<Dynamic>) msg.obj;
		// A null list leaves adapter, footer and flags unchanged.
		if (dynamics != null) {
			// Initial and pull loads replace the list; scroll loads (112) append to it.
			if(GET_DATA_TYPE != 112){
				adapter.getDynamics().clear();
			}
			if(GET_DATA_TYPE == 114){
				dynamicListview.setDivider(getResources().getDrawable(R.drawable.item_line));
			}
			isFirstEnter = true;
			adapter.getDynamics().addAll(dynamics);
			adapter.notifyDataSetChanged();
			refreshType();
			// With pageSize 20, a reply of 20 items keeps paging on and the footer shown, while 7
			// items means no further pages, so loading stops and the footer is removed; the footer
			// count checks avoid adding or removing it twice.
			if(dynamics.size() < pageSize){
            	loadFlag = false;
            	if(dynamicListview.getFooterViewsCount() > 0){
            		dynamicListview.removeFooterView(moreLoadLayout);
            	}
            }else{
            	loadFlag = true;
            	if(dynamicListview.getFooterViewsCount() == 0){
            		dynamicListview.addFooterView(moreLoadLayout,null,false);
            	}
            	if(moreLoadLayout.getVisibility() == View.GONE){
            		moreLoadLayout.setVisibility(View.VISIBLE);
            	}
            }
			isShow();
		}
	}
	
	/**
	 * Decides from the adapter count, so it also serves after a delete empties the list.
	 */
	private void isShow() {
		if(adapter.getCount() > 0){
			showList();
		}else{
			hideList();
		}
	}
	
	/**
	 * 显示动态列表
	 */
	private void showList(){
		if(dynamicListview.getVisibility() == View.GONE){
			dynamicListview.setVisibility(View.VISIBLE);
		}
		if(notContentLayout.getVisibility() == View.VISIBLE){
			notContentLayout.setVisibility(View.GONE);
		}
	}
			
	/**
	 * 隐藏动态列表
	 */
	private void hideList(){
		if(dynamicListview.getVisibility() == View.VISIBLE){
			dynamicListview.setVisibility(View.GONE);
		}
		if(notContentLayout.getVisibility() == View.GONE){
			notContentLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching between newest and hot sets "is" to empty or "1" and reloads from the first
		// page; an empty value is left out of the request.
		case R.id.all_btn:
			closePopup();
			dynamicListview.setSelection(0);
			functionBtn.setText(getString(R.string.now_new));
			is = "";
			initData();
			break;
		case R.id.hot_btn:
			closePopup();
			functionBtn.setText(getString(R.string.hot));
			dynamicListview.setSelection(0);
			is = "1";
			initData();
			break;
		case R.id.net_error_btn:
			initData();
			break;
		case R.id.refresh_btn:
			initData();
			break;
		case R.id.mx_topleft:
			this.finish();
			break;
		case R.id.mx_topright:
			// Request code 0 matches the check in onActivityResult, which reloads after a
			// successful publish.
			startActivityForResult(new Intent().setClass(this, PublishDynamic.class),0);
			break;
		case R.id.function_btn:
			showPopup(v);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 显示菜单
	 */
	private void showPopup(View v){
		labelPopup = new CustomLabelPopup(v, this);
		labelPopup.showAsDropDown(v);
	}
	
	private void closePopup(){
		if(labelPopup != null &&  labelPopup.isShowing()){
			labelPopup.dismiss();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && requestCode == 0){
			refresh();
		}
	}
	
	/**
	 * Scrolls to the top and reloads as a pull-type load (111); used after publishing and by the
	 * initSkillRingLister callback.
	 */
	private void refresh(){
		dynamicListview.setSelection(0);
		page = null;
		GET_DATA_TYPE = 111;
		search();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		visibleItem = visibleItemCount;
		totalItem = totalItemCount;
		// After each data load, the first callback with visible rows loads images for them once.
		if(isFirstEnter && visibleItemCount > 0){
			isFirstEnter = false;
			adapter.showImage(firstVisibleItem, visibleItemCount);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Loads the next page only when the last row is visible, no earlier load thread is
			// alive and loadFlag is set; for example totalItem 21 (20 items plus footer),
			// firstItemIndex 15 and visibleItem 6 gives 21 == 15 + 6, so a load starts.
			if(totalItem == firstItemIndex + visibleItem
					&& ((mThread == null) || (!mThread.isAlive())) && loadFlag){
				// Cleared before the thread starts so later idle events cannot start a second
				// load; showData or refreshType sets it again.
				loadFlag = false;
				if(adapter.getCount()>0){
					// The last item's id becomes the page value; with an empty adapter page keeps
					// whatever it held.
					Dynamic dynamic = adapter.getDynamics().get(adapter.getCount()-1);
					page = dynamic.getId();
				}
				GET_DATA_TYPE = 112;
				// Scroll loads call search on a worker thread; replies still reach the handler
				// bound to the main thread.
				mThread = new Thread(){
					@Override
					public void run() {
						synchronized (this) {
							search();
						}
					}
				};
				mThread.start();
			}
			// Visible rows get their images whenever scrolling stops; a fling calls
			// closeThreadPool on the bitmap loader instead.
			adapter.showImage(firstItemIndex, visibleItem);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		Dynamic dynamic = (Dynamic) adapterView.getItemAtPosition(position);
		Method.sendIntent(dynamic,false,isCollect,this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the InterMethod callbacks so they stop calling into a destroyed activity;
		// skill-ring slots are cleared only on hidden-top screens, matching where onResume set
		// them.
		if(interMethod.dynamicLister != null){
		    interMethod.dynamicLister = null;
		}
		if(isHideTop){
			interMethod.skillRingLister = null;
			interMethod.initSkillRingLister = null;
			interMethod.hotSkillRingLister = null;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position,
			long l) {
		final Dynamic dynamic = (Dynamic) adapterView.getItemAtPosition(position);
		// The tool dialog appears only for items with a user id; isMySelf tells it whether that id
		// equals the stored user id, and returning true consumes the long press so no item click
		// follows.
		if(dynamic.getUserId() != null){
			customToolDialog = new CustomToolDialog(this, isMySelf(dynamic.getUserId()), true);
			customToolDialog.setCopyLister(new CustomToolDialog.CopyLister() {
				@Override
				public void copy() {
					// Copying goes through message 127 so the clipboard is written on the
					// handler's thread.
					Message message = handler.obtainMessage(127,dynamic.getContent());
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
		return true;
	}
	
	private boolean isMySelf(String userId){
		// A null id or one different from params.getID gives false.
		return userId!=null?(userId.equals(params.getID(this))?true:false):false;
	}

	protected void showDeleteDialog(final int id) {
		hinkDialog = new CustomHinkDialog(this, getString(R.string.hink), getString(R.string.is_delete_dynamic));
		hinkDialog.setHink(new CustomHinkDialog.Hink() {
			@Override
			public void prompt() {
				// After confirmation the request runs on the handler's thread; reply 122 carries
				// the id to remove and 123 shows a failure toast.
				handler.post(new Runnable() {
					@Override
					public void run() {
						progressDialog = new CustomProgressDialog(DynamicMain.this, getString(R.string.now_delete));
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("auth", params.getAuth(DynamicMain.this));
						map.put("id", id);
			            params.deleteDynamic(map,handler);
					}
				});
			}
		});
	}
	
	/**
	 * Dispatches replies by what: 116 merges a list, 100 shows the network error layout, 117 keeps
	 * the list with a failure toast, -12 shows the removed prompt, 122 and 123 report deletes, 1
	 * redraws and 127 fills the clipboard.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 100:
				refreshType();
				Method.showToast(R.string.error_net, DynamicMain.this);
				Method.stopProgressDialog(progressDialog);
				// The error layout replaces the list; its button reloads via initData, and a later
				// 116 reply swaps the list back.
				isNetError(View.VISIBLE,View.GONE);
				break;
			case 116:
				showData(msg);
				isNetError(View.GONE,View.VISIBLE);
				break;
			case -12:
				Method.stopProgressDialog(progressDialog);
				promptImageView.setImageResource(R.drawable.dynamic_remove_bg);
				promptTextView.setText(getString(R.string.remove_dynamic));
				// Hiding the refresh button leaves no reload from the prompt once the item is
				// reported removed.
				refreshBtn.setVisibility(View.GONE);
				hideList();
				break;
			case 117:
				refreshType();
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.get_dynamic_fail, DynamicMain.this);
				isNetError(View.GONE,View.VISIBLE);
				break;
			case 1:
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				break;
			case 122:
				Method.stopProgressDialog(progressDialog);
				if(msg.obj != null){
					// msg.obj carries the deleted item's id; when it is null nothing is removed.
					int id = (Integer) msg.obj;
					deleteDynamic(id);
				}
				break;
			case 123:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.delete_dynamic_fail, DynamicMain.this);
				break;
			case 127:
				String copyContent = (String) msg.obj;
				if(cb != null && copyContent != null){
					cb.setText(copyContent);
				}
				break;
			}
		};
	};
}
