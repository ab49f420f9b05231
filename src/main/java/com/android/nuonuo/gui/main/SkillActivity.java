/*
 * Shows a paged list of users from a nearby search, narrowed by three filter popups for skill
 * category, teach or study mode, and area. onCreate reads the passed category and the cached
 * categories, builds the filter lists, then calls search(), which builds a request map and hands
 * it to SystemParams.searchNearly together with mHandler. Replies come back as handler messages
 * whose what code chooses between error handling and showData. GET_DATA_TYPE records which kind of
 * request is pending (114 fresh load, 111 pull refresh, 112 next page) and must be set before
 * search(), because showData and refreshType read it when the reply arrives. Paging is driven by
 * the scroll listener through pageNo and loadFlag, and a city listener registered on InterMethod
 * reloads the list when the location changes.
 */
package com.android.nuonuo.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.SearchResultAdapter;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.location.AllCityActivity;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.CustomProgressDialog;
import com.android.nuonuo.gui.widget.popup.CategoryPopupWindow;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.PositionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 技能推荐界面
 */
public class SkillActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener{
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private Button cityBtn;//分类、当前城市
	private SearchResultAdapter adapter=null;
	
	private Map<String, Object> map;
	/**
	 * Kind of the request in flight: 114 comes from loadData, 111 from pull refresh and 112 from
	 * scroll paging. showData, refreshType and search all branch on it.
	 */
	private int GET_DATA_TYPE;
	/**
	 * Zero-based page sent as "page". Every filter change and every refresh resets it to 0; only
	 * scroll paging increments it.
	 */
	private int pageNo = 0;
	/**
	 * Threshold for the last page: a reply holding fewer users than this turns off further paging.
	 */
	private int pageSize = 19;
	private SystemParams params;
	private CustomProgressDialog progressDialog;
	private List<Category> skillCategorys=new ArrayList<Category>();//所有第二级技能类型分类
	/**
	 * Sent as "id", or as "key" by name when its id is "-99". searchCategory replaces it.
	 */
	private Category fcategory = null;//我的推荐进来的数据
	private int firstItemIndex;
	private int totalItem;
	private int visibleItem;
	private String mCity;
	private String fmode="";//全部技能为""；教学为4，服务为5
	/**
	 * True while another page may exist and no paging request is pending. It is cleared when a
	 * page request starts and set again by showData.
	 */
	private boolean loadFlag=true;
	private Thread mThread;
	/**
	 * Kept so that onDestroy clears the shared InterMethod slot only while it still holds this
	 * activity's listener.
	 */
	private InterMethod.LocationCityLister cityLister;
	//数据+加载更多FooterView
	private View moreLoadLayout;
	//筛选布局
	private LinearLayout filterBar;
	private TextView nunu_teach, nunu_language, nunu_area;
	private View language_view, teach_view, area_view;
	private CategoryPopupWindow categoryPopupWindow;
	//没有相关搜索
	private TextView notSearchText;
	private LinearLayout categoryLayout;
	/**搜索城市数据*/
	private List<Category> zoneCategroyList = new ArrayList<Category>();
	/**第二级技能分类*/
	List<Category> categoryLevelTwo = new ArrayList<Category>();
	/**第三级技能分类*/
	private Map<String, List<Category>> categoryLevelThree = new HashMap<String, List<Category>>();
	/**教学分类*/
	List<Category> teachCategoryList = new ArrayList<Category>();
	/**数据显示后首次滚动时加载图片*/
	private boolean isFirstEnter=true;

	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_skill_filter_layout);
	
		params = SystemParams.getParams();
		MyApplication.getInstance().addActivity(this);

		// Order matters here. Title and body views read mCity and fcategory. initData writes
		// nunu_area and may hide categoryLayout, so the views must exist first. search reads the
		// nunu_area text, so loadData must come after initData.
		initIntentData();

		initTitleView();

		initBodyView();
		
		initData();
		
		loadData();
		
		pullLoadLister();
	}
	
	@Override
	protected void onDestroy() {
		if(InterMethod.getInstance().cityLister == cityLister)
			InterMethod.getInstance().cityLister = null;
		super.onDestroy();
	}
	
	private void initIntentData(){
		Intent intent = getIntent();
		if(intent != null){
			// The city comes from SystemParams, not from the intent. The intent only supplies the
			// "mycategory" extra.
			mCity = params.getCity(this);
			fcategory = (Category) intent.getSerializableExtra("mycategory");
			if(params.getCategories()!=null){
				skillCategorys.addAll(params.getCategories());
			}
		}
	}
	
	private void initTitleView(){
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setOnClickListener(this);
		Button rightBtn = (Button)findViewById(R.id.mx_topright);
		rightBtn.setVisibility(View.GONE);
		
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		
		cityBtn = (Button) findViewById(R.id.city_btn);
		cityBtn.setOnClickListener(this);
		cityBtn.setVisibility(View.GONE);
		if(mCity != null && !mCity.equals(""))
			cityBtn.setText(mCity);
			
		if (fcategory != null && fcategory.getName() != null){
			titleView.setText(fcategory.getName());
		}else{
			titleView.setText(getString(R.string.skill));
		}
		
		
	}
	
	private void initBodyView(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_down_view);// 下啦刷新
		mListView = mPullRefreshListView.refreshableView;
		adapter = new SearchResultAdapter(this, mListView);
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		moreLoadLayout.setVisibility(View.GONE);
		mListView.addFooterView(moreLoadLayout);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setDivider(null);
		
		nunu_teach = (TextView) findViewById(R.id.nunu_teach);//教学
		nunu_language = (TextView) findViewById(R.id.nunu_language);//技能分类
		if (fcategory != null)
			nunu_language.setText(fcategory.getName());
		nunu_area = (TextView) findViewById(R.id.nunu_area);//城市
		filterBar = (LinearLayout) findViewById(R.id.filter_bar);
		
		teach_view = (View) findViewById(R.id.teach_view);
		language_view = (View) findViewById(R.id.language_view);
		area_view = (View) findViewById(R.id.area_view);
		
		nunu_teach.setOnClickListener(this);
		nunu_language.setOnClickListener(this);
		nunu_area.setOnClickListener(this);
		
		//没有相关搜索
		notSearchText = (TextView) findViewById(R.id.no_search_layout);
		categoryLayout = (LinearLayout) findViewById(R.id.language_layout);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		initSkillCategory();
		
		initCityCategory();
		
		initTeachCategory();
		
	}
	
	private void initSkillCategory(){
		if (fcategory !=null){
			// A category with id "-99" is a keyword search. It has no sub-levels, so the category
			// filter is hidden and search sends its name as "key".
			if(fcategory.getId()!=null && !fcategory.getId().equals("-99")){
				if(skillCategorys != null && skillCategorys.size() > 0){
					for(Category twoCategory : skillCategorys){
						if(fcategory.getId().equals(twoCategory.getParentId())){						
							categoryLevelTwo.add(twoCategory);
							// Each second-level list starts with a copy of its parent, so that
							// entry can be picked. For example, parent "A" with id 7 maps 7 to
							// [copy of A, every category whose parentId is 7].
							List<Category> threeCategoryList = new ArrayList<Category>();
							Category c = new Category();
							c.setName(twoCategory.getName());
							c.setId(twoCategory.getId());
							threeCategoryList.add(0, c);
							for(Category threeCategory : skillCategorys){
								if(twoCategory.getId().equals(threeCategory.getParentId())){
									threeCategoryList.add(threeCategory);
								}
							}
							categoryLevelThree.put(twoCategory.getId(), threeCategoryList);
						}
					}
				}
			}else{
				categoryLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private void initCityCategory(){
		//初始化城市筛选数据
		nunu_area.setText(getString(R.string.countrywide));
		Category category = new Category();
		category.setName(getString(R.string.countrywide));
		// Countrywide is always entry 0, then the current city if known. Cities from the
		// getLocation reply arrive as message 22 and are appended after these.
		zoneCategroyList.add(0, category);
		if(mCity != null && !mCity.equals("")){
			Category category1 = new Category();
			category1.setName(mCity);
			zoneCategroyList.add(category1);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("area", mCity);
			map.put("auth", params.getAuth(this));
			params.getLocation(map, mHandler);
		}
	}
	
	private void initTeachCategory(){
		//初始化教学筛选数据
		Category allCategory = new Category();
		allCategory.setName(getString(R.string.all));
		Category teachCategory= new Category();
		teachCategory.setName(getString(R.string.teach));
		Category studyCategory= new Category();
		studyCategory.setName(getString(R.string.study));
		teachCategoryList.add(allCategory);
		teachCategoryList.add(teachCategory);
		teachCategoryList.add(studyCategory);
	}
	
	private void loadData(){
		// 114 makes search open a progress dialog and makes showData replace the rows and restore
		// the item divider.
		this.GET_DATA_TYPE = 114;
		search();
	}
	
	private void pullLoadLister(){
		// 下拉刷新监听事件
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				PositionUtil.getInstans(SkillActivity.this).getPosition(true);
				// A refresh restarts at page 0 with type 111, so refreshType ends the pull
				// animation when any reply arrives.
				pageNo = 0;
				GET_DATA_TYPE = 111;
				search();
			}
		});	
		
		InterMethod.getInstance().cityLister = cityLister = new InterMethod.LocationCityLister(){
			@Override
			public void location(String city) {
				if(city != null && !city.equals("")){
					mCity = city;
					cityBtn.setText(city);
					// The zone list is cleared first because initCityCategory appends its entries
					// again for the new city. Without the clear, countrywide and the old cities
					// would be duplicated.
					zoneCategroyList.clear();
					pageNo = 0;
					mListView.setSelection(0);
					initCityCategory();
					loadData();
					
					// Removes key 3, the same top value that createPopupWindow uses for the area
					// popup.
					if(categoryPopupWindow != null)
						categoryPopupWindow.getMap().remove(3);
					
				}
			}
		};
	}
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 100 and 113 differ only in their toast. Both close the dialog, drop the footer
			// and end a pending pull refresh.
			case 100:
				Method.stopProgressDialog(progressDialog);
				removeFootView();
				refreshType();
				Method.showToast(R.string.error_net,SkillActivity.this);
				break;
			// Code 110 carries the user list in msg.obj.
			case 110:
				Method.stopProgressDialog(progressDialog);
				refreshType();
				showData(msg);
				break;
			case 113:
				Method.stopProgressDialog(progressDialog);
				removeFootView();
				refreshType();
				Method.showToast(R.string.load_data_fail,SkillActivity.this);
				break;
			case 1:
				adapter.notifyDataSetChanged();
				break;
			// Code 22 appends the city list from getLocation to the area filter choices. A null
			// obj leaves the list unchanged.
			case 22:
				if(msg.obj != null){
					List<Category> cityCategory = (List<Category>)msg.obj;
					zoneCategroyList.addAll(cityCategory);
				}
				break ;
			}
		}
	};
	
	private void removeFootView() {
		// 移除上拉加载更多布局
		if(mListView.getFooterViewsCount()>0){
			mListView.removeFooterView(moreLoadLayout);
		}
	}

	@SuppressWarnings("unchecked")
	protected void showData(Message msg) {
		List<UserBean> mUsers = (List<UserBean>) msg.obj;
		if(mUsers != null){
			//非底部请求移除所有旧数据
			if(GET_DATA_TYPE != 112)
				adapter.clearMsg();
			if(GET_DATA_TYPE == 114)
				mListView.setDivider(getResources().getDrawable(R.drawable.item_line));
			// Re-armed so that the next onScroll with visible rows asks the adapter to load images
			// for the new data.
			isFirstEnter=true;
			adapter.addAll(mUsers);
			adapter.notifyDataSetChanged();
			// With pageSize 19, a reply of 19 users keeps paging on and shows the footer. A reply
			// of 12 users marks the last page and removes the footer.
			if(mUsers.size() < pageSize){
				loadFlag = false;
				removeFootView();
			}else{
				loadFlag=true;
				addFootView();
			}
			// An empty result hides the list and shows the no-result text instead.
			if(adapter.getCount() > 0){
				mListView.setVisibility(View.VISIBLE);
				notSearchText.setVisibility(View.GONE);
			}else {
				mListView.setVisibility(View.GONE);
				notSearchText.setVisibility(View.VISIBLE);
			}
				
		}
	}

	/**
	 * 添加并显示上拉加载更多布局
	 */
	private void addFootView() {
		// The footer is removed on the last page, so it is re-added only when absent. This avoids
		// adding a second footer.
		if(mListView.getFooterViewsCount() == 0){
			mListView.addFooterView(moreLoadLayout);
		}
		if(moreLoadLayout.getVisibility() == View.GONE)
			moreLoadLayout.setVisibility(View.VISIBLE);
	}
	
	protected void refreshType() {//下拉刷新完成的处理
		// Only a pull refresh (111) has an animation that must be completed. The other types need
		// nothing here.
		switch (GET_DATA_TYPE) {
		case 111:
			mPullRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The footer row has no data item, so tapping it yields null and opens nothing.
		UserBean user = (UserBean) parent.getItemAtPosition(position);
		if(user!=null)
			Method.sendUserIntent(user.id, this);
	}
	
	private void search() {
		// Only a fresh load (114) shows the progress dialog. Refresh and paging rely on their own
		// indicators.
		if(GET_DATA_TYPE==114)
			progressDialog=new CustomProgressDialog(this,getString(R.string.now_load));
		// A new map is built on every call from the current location, page, auth and mode, so a
		// filter change only needs its state fields updated before calling search.
		map = new HashMap<String, Object>();
		map.put("lon", params.getLongitude(this));
		map.put("lat", params.getLatitude(this));
		map.put("page", pageNo);
		map.put("auth", params.getAuth(this));
		map.put("type", fmode);
		
		// Without a category, neither "id" nor "key" is sent.
		if (fcategory != null){
			if(fcategory.getId() != null && !fcategory.getId().equals("-99")){
				map.put("id", fcategory.getId());
			}else {
				map.put("key", fcategory.getName());
			}
		}
		String area = nunu_area.getText().toString();
		if(!area.equals(getString(R.string.countrywide)))
			map.put("area", area);
		
		params.searchNearly(map, params.getID(this), mHandler);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The popup's trigger label gets the up arrow while it is open. The dismiss listener puts
		// the down arrow back.
		Drawable drawable = getResources().getDrawable(R.drawable.pop_arrow_up);
		List<Category> twoCategories;
		Map<String, List<Category>> threeCategories;
		switch (id) {
		case R.id.mx_topleft:
			this.finish();
			break;
		case R.id.nunu_language: //分类
			setBtn(v.getId(),View.VISIBLE,drawable);
			twoCategories = categoryLevelTwo;
			threeCategories = categoryLevelThree;
			// The top value (1 category, 2 teach, 3 area) is captured by the click listener, which
			// dispatches on it.
			createPopupWindow(v,1,twoCategories,threeCategories);
			break;
		case R.id.nunu_teach:
			setBtn(v.getId(),View.VISIBLE,drawable);
			twoCategories = teachCategoryList;
			threeCategories = null;
			createPopupWindow(v,2,twoCategories,threeCategories);
			break;
		case R.id.nunu_area:
			setBtn(v.getId(),View.VISIBLE,drawable);
			twoCategories = zoneCategroyList;
			threeCategories = null;
			createPopupWindow(v,3,twoCategories,threeCategories);
			break;
		case R.id.city_btn:
			Intent intent = new Intent().setClass(this, AllCityActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows or hides the indicator view under the given filter label and sets its arrow icon.
	 * Other ids are ignored.
	 */
	private void setBtn(int resId, int isShow, Drawable drawable){
		switch (resId) {
		case R.id.nunu_language:
			language_view.setVisibility(isShow);
			Method.setPopIcon(drawable, nunu_language);
			break;
		case R.id.nunu_teach:
			teach_view.setVisibility(isShow);
			Method.setPopIcon(drawable, nunu_teach);
			break;
		case R.id.nunu_area:
			area_view.setVisibility(isShow);
			Method.setPopIcon(drawable, nunu_area);
			break;
		}
	}
	/**
	 * 分类弹出框
	 * @param v
	 * @param top 第一级菜单第一二级的值
	 * @param twoCategories 二级列表值
	 * @param threeCategories 三级Map列表值
	 */
	public void createPopupWindow(final View v, final int top, List<Category> twoCategories, final Map<String, List<Category>> threeCategories) {
		// One popup is reused for all three filters. Its data and both listeners are replaced on
		// each open, so they always match the current top value.
		if(categoryPopupWindow == null)
			categoryPopupWindow = new CategoryPopupWindow(filterBar);
		categoryPopupWindow.loadData(top, twoCategories, threeCategories);
		categoryPopupWindow.setOnPopupWindowClickListener(new CategoryPopupWindow.OnPopupWindowClickListener(){
			@Override
			public void onPopupWindowItemClick(int position, Category category, int listNumber) {
				switch (top) {
				case 1:
					// For the category popup, only picks from list 1 change the filter. Picks from
					// list 0 run no search.
					if(listNumber == 1){
						nunu_language.setText(category.getName());
						searchCategory(category);
					}
					break;
				case 2:
					nunu_teach.setText(category.getName());
					// The mode comes from the displayed name, so the teach and study strings must
					// match those used in initTeachCategory.
					searchTeach(category.getName());
					break;
				case 3:
					nunu_area.setText(category.getName());
					searchArea();
					break;
				}
			}
		});
		categoryPopupWindow.window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() { //流程处理，进行图标状态处理
				Drawable drawable = getResources().getDrawable(R.drawable.pop_arrow_down);
				setBtn(v.getId(),View.INVISIBLE,drawable);
			}
		});
		categoryPopupWindow.show();
		
		
	}
	/**
	 * 筛选分类
	 */
	public void searchCategory(Category category) {
		// Changing fcategory switches which "id" or "key" search sends. The list then restarts at
		// page 0 as a fresh load.
		fcategory = category;
		
		pageNo = 0;
		mListView.setSelection(0);

		loadData();
	}	
	
	/**
	 * 筛选教师
	 */
	public void searchTeach(String teach) {
		pageNo = 0;
		mListView.setSelection(0);
		// The mode is chosen by comparing the picked name with the teach and study strings. Any
		// other choice, including all, clears it.
		if (teach.equals(getString(R.string.teach))) {
			fmode = "4";
		} else if (teach.equals(getString(R.string.study))) {
			fmode = "5";
		} else {
			fmode = "";
		}
		loadData();
	}
	
	/**
	 * 筛选区域
	 */
	public void searchArea() {
		pageNo = 0;
		mListView.setSelection(0);
		loadData();
	}
	/**
	 * listview滚动监听事件方法
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored so that onScrollStateChanged can tell, once scrolling stops, whether the bottom
		// was reached.
		this.firstItemIndex = firstVisibleItem;
		this.visibleItem = visibleItemCount;
		this.totalItem = totalItemCount;
		// After new data arrives, images are requested once for the first rows shown, without
		// waiting for the user to scroll.
		if(isFirstEnter && visibleItemCount > 0){
			isFirstEnter = false;
			adapter.showImage(firstVisibleItem, visibleItemCount);
		}
		
	}
	/**
	 * listview滚动状态改变监听事件方法
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
			// The bottom is reached when the last visible position equals the total. For example,
			// with 19 rows plus the footer (total 20), first 14 and visible 6 gives 20.
			if(totalItem == firstItemIndex + visibleItem){
				// A new page is requested only if no paging thread is running and more pages may
				// exist. Clearing loadFlag blocks a second request until showData runs.
				if((mThread == null || mThread.isAlive() == false) && loadFlag){
					loadFlag = false;
					pageNo++;
					GET_DATA_TYPE = 112;
					// Paging calls search on a new thread. The reply still reaches the UI thread
					// through mHandler.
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
			}
			// When scrolling stops, the adapter loads images for the rows now visible.
			if(adapter != null)
				adapter.showImage(firstItemIndex, visibleItem);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 惯性滑动时
			// closeThreadPool is called during a fling. Images for the rows left on screen are
			// requested again when the list goes idle.
			AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
			break;
		}
	}

}
