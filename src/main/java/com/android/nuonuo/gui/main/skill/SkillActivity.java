/*
 * Shows a list of users filtered by skill category, teach/learn mode and area, with
 * pull-to-refresh and load-more paging. onCreate reads the intent and cached parameters, builds
 * the list and filter bar, fills the three filter lists, then starts the first search. Every
 * search builds a parameter map and passes mHandler, and results come back as handler messages.
 * GET_DATA_TYPE records which kind of request is in flight: 114 first load, 111 pull refresh, 112
 * load more. The handler uses it to decide whether to clear the list, end the pull animation or
 * roll back the page number on error. Picking from a filter popup changes fcategory, fmode or the
 * area label, then restarts from page 0.
 */
package com.android.nuonuo.gui.main.skill;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.NearlyAdapter;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.popup.CategoryPopupWindow;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.GPositionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 技能筛选
 */
public class SkillActivity extends CommonScrollActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,ScrollListener,DoubleClickListener{
	private View moreLoadLayout;														//加载更多布局
	private PullToRefreshListView mPullRefreshListView;									//加入PullRefresh ListView
	private ListView mListView;
	private NearlyAdapter adapter = null;										//fragment_nearly listview的adapter
	private int pageNo = 0;																//加载页码
	/**
	 * A page with fewer rows than this is treated as the last one, and showData then stops
	 * load-more.
	 */
	private int pageSize = 19;															//每页显示数
	private List<Category> skillCategorys = new ArrayList<Category>();								//技能分类
	private Category fcategory = null;												//技能/服务选中分类
	private String fmode = "";														// "" 全部 "4" 教 "5" 学
	private CustomLoadDialog progressDialog;											//加载Dialog
	/**
	 * Also keeps loadMore from asking for another page before the current one answers. It is
	 * cleared before a load-more request and set again by showData or by the error path.
	 */
	private boolean loadFlag = true;													//true加载更多，false不需要
	private int GET_DATA_TYPE;															//获取数据类型：114首次加载，111下拉刷新，112加载更多
	/**
	 * Direct children of the starting category among skillCategorys, filled once by
	 * initSkillCategory.
	 */
	List<Category> categoryLevelTwo = new ArrayList<Category>();
	/**
	 * Keyed by second-level id. Each list starts with a copy of that second-level item, followed
	 * by its children.
	 */
	private Map<String, List<Category>> categoryLevelThree = new HashMap<String, List<Category>>();
	private TextView nunu_language, nunu_teach, nunu_area, notSearchText;			//顶部语种，教学，区域
	private View language_view, teach_view, area_view;								//语种、教学、区域
	/**
	 * Holds "countrywide" at index 0, then the cached city, then any list delivered by handler
	 * message 22.
	 */
	private  List<Category> zoneCategroyList= new ArrayList<Category>();											//区域列表
	List<Category> teachCategoryList = new ArrayList<Category>();					//教/学列表
	private LinearLayout filterBar;//筛选条
	private CategoryPopupWindow categoryPopupWindow;//自定义筛选框
	private String mCity;		//缓存中存储城市
	private RelativeLayout netErrorLayout;//网络异常
	private Button netErrorBtn;//重新加载
	private LinearLayout categoryLayout;
	private Map<String,Object> map;
	/**
	 * Background thread used by loadMore; while it is alive, no further page is requested.
	 */
	private Thread mThread;
	private SystemParams params;														//应用程序参数存储
	
	/**
	 * Message 110 carries a List<UserBean> in obj; 100 and 113 are failures; 22 carries an area
	 * list; 65 only redraws the list. Cases 110, 100 and 113 all close the dialog and the pull
	 * animation first.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 110:// 数据返回
				Method.stopProgressDialog(progressDialog);
				// 关闭PullToRefresh
				refreshType();
				showData(msg);
				// 判断是否网络异常 true是异常 false不是异常
				isError(false);
				break;
			case 100:// 网络异常
				Method.stopProgressDialog(progressDialog);
				// 关闭PullToRefresh
				refreshType();
				isError(true);
				break;
			case 113:// 数据加载失败
				Method.stopProgressDialog(progressDialog);
				// 关闭PullToRefresh
				refreshType();
				Method.showToast(R.string.load_data_fail, SkillActivity.this);
				isError(true);
				break;
			case 22:// 区域数据
				if ((List<Category>) msg.obj != null) {
					zoneCategroyList.addAll((List<Category>) msg.obj);
				}
				break;
			case 65:// 刷新列表
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};


	/**
	 * The call order matters. params must be set before initIntentData reads it, and initView must
	 * run before initData, which writes nunu_area and may hide categoryLayout. loadData comes last
	 * because search reads the area label.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_skill_filter_layout);
		params=SystemParams.getParams();
		setDoubleClickListener(this);
		setScrollListener(this);
		initIntentData();
		initView();
		initData();
		loadData();
		pullLoadLister();
	}
	/**
	 * 接收上一个页面传递的值
	 */
	private void initIntentData() {
		Intent intent = SkillActivity.this.getIntent();
		if (intent != null) {
			mCity = params.getCity(SkillActivity.this);
			// May be null. The title then falls back to the generic skill text, and search sends
			// neither id nor key.
			fcategory = (Category) intent.getSerializableExtra("mycategory");
			if(params.getCategories()!=null){
				skillCategorys.addAll(params.getCategories());
			}
		}
	}
	private void initView() {
		Button leftBtn = (Button)findViewById(R.id.mx_topleft);
		leftBtn.setOnClickListener(this);
		
		Button rightBtn = (Button)findViewById(R.id.mx_topright);
		rightBtn.setVisibility(View.GONE);
		
		TextView titleView = (TextView)findViewById(R.id.tv_title);
		if(fcategory != null && fcategory.getName() != null){
			titleView.setText(fcategory.getName());
		}else{
			titleView.setText(getString(R.string.skill));
		}
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_down_view);
		mListView = mPullRefreshListView.refreshableView;
		adapter = new NearlyAdapter(SkillActivity.this,mListView,params.getID(this));
		// 加载更多布局
		moreLoadLayout = AddWigetUtil.getWigetUtil().addProgressBar(this);
		moreLoadLayout.setVisibility(View.GONE);
		// set Adapter
		mListView.addFooterView(moreLoadLayout);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setSelector(new ColorDrawable(0));
		// The list has no divider until the first result arrives; showData then sets item_line for
		// type 114.
		mListView.setDivider(null);
		nunu_teach = (TextView) findViewById(R.id.nunu_teach);
		nunu_language = (TextView) findViewById(R.id.nunu_language);
		if (fcategory != null) {
			nunu_language.setText(fcategory.getName());
		}
		nunu_area = (TextView) findViewById(R.id.nunu_area);
		
		filterBar = (LinearLayout) findViewById(R.id.filter_bar);
		teach_view = findViewById(R.id.teach_view);
		language_view = findViewById(R.id.language_view);
		area_view = findViewById(R.id.area_view);
		nunu_teach.setOnClickListener(this);
		nunu_language.setOnClickListener(this);
		nunu_area.setOnClickListener(this);
		notSearchText = (TextView) findViewById(R.id.no_search_layout);
		categoryLayout = (LinearLayout)findViewById(R.id.language_layout);
		netErrorLayout = (RelativeLayout) findViewById(R.id.net_error);
		netErrorBtn = (Button) findViewById(R.id.net_error_btn);
		netErrorBtn.setOnClickListener(this);
		initTopBtn();
	}

	private void initData() {
		initSkillCategory();
		initCityCategory();
		initTeachCategory();
	}

	private void initSkillCategory() {
		if (fcategory != null) {
			// 无分类id或id为-99时隐藏分类筛选
			if(fcategory.getId()==null||fcategory.getId().equals("-99")){
				categoryLayout.setVisibility(View.GONE);
			}
			else if (skillCategorys != null && skillCategorys.size() > 0) {
				// Two nested passes over the same list. Example: start id "1", A (id "2", parent
				// "1"), B (id "3", parent "2") gives categoryLevelTwo [A] and categoryLevelThree
				// {"2": [copy of A, B]}.
				for (Category twoCategory : skillCategorys) {
					if (fcategory.getId().equals(twoCategory.getParentId())) {
						categoryLevelTwo.add(twoCategory);
						List<Category> threeCategoryList = new ArrayList<Category>();
						// The copy lets the third-level list offer the second-level item itself as
						// its first choice.
						Category c = new Category();
						c.setName(twoCategory.getName());
						c.setId(twoCategory.getId());
						threeCategoryList.add(0, c);
						for (Category threeCategory : skillCategorys) {
							if (twoCategory.getId().equals(
									threeCategory.getParentId())) {
								threeCategoryList.add(threeCategory);
							}
						}
						categoryLevelThree.put(twoCategory.getId(),
								threeCategoryList);
					}
				}
			} 
		}
	}

	private void initCityCategory() {
		// The area filter is read back from this label text. search sends "area" only when the
		// text differs from the countrywide string.
		nunu_area.setText(getString(R.string.countrywide));
		Category category = new Category();
		category.setName(getString(R.string.countrywide));
		zoneCategroyList.add(0, category);

		if (mCity != null && !mCity.equals("")) {
			Category category1 = new Category();
			category1.setName(mCity);
			zoneCategroyList.add(category1);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("area", mCity);
			map.put("auth", params.getAuth(SkillActivity.this));
			// The request reports to mHandler, and case 22 appends any returned list after the
			// city entry.
			params.getLocation(map, mHandler);
		}
	}

	/**
	 * searchTeach matches these entries by name, not by position, so the order only affects
	 * display.
	 */
	private void initTeachCategory() {
		Category allCategory = new Category();
		allCategory.setName(this.getString(R.string.all));

		Category teachCategory = new Category();
		teachCategory.setName(this.getString(R.string.teach));

		Category studyCategory = new Category();
		studyCategory.setName(this.getString(R.string.study));

		teachCategoryList.add(allCategory);
		teachCategoryList.add(teachCategory);
		teachCategoryList.add(studyCategory);
	}

	/**
	 * Filter changes and the retry button also come here, so each shows the progress dialog and
	 * replaces the list.
	 */
	private void loadData() {
		pageNo = 0;
		GET_DATA_TYPE = 114;
		search();
	}

	/**
	 * 下拉更新
	 */
	private void pullLoadLister() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Type 111 makes refreshType close the pull animation when the answer
						// arrives.
						GPositionUtil.getInstans().getPosition(SkillActivity.this, true);
						pageNo = 0;
						GET_DATA_TYPE = 111;
						search();
					}
				});
	}

	/**
	 * 判断网络异常的类型，如果是加载更多且已有数据，不显示异常布局
	 * @param isError true是异常 false不是异常
	 */
	private void isError(boolean isError) {
		// Example: load-more for page 2 fails, so pageNo returns to 1 and loadFlag is set again,
		// and the next scroll asks for page 2 again. The error layout then appears only if the
		// list is empty, whereas failures of types 114 and 111 always show it.
		if (isError) {
			if (GET_DATA_TYPE == 112) {
				loadFlag = true;
				pageNo--;
			}
			if (adapter.getCount() == 0||GET_DATA_TYPE != 112) {
				setNetShow(true);
			}
		}else{
			setNetShow(false);
		}
	}
	/**
	 * 显示隐藏网络异常布局
	 */
	private void setNetShow(boolean isShow){
		// The list and the error layout swap visibility, so exactly one of them shows.
		netErrorLayout.setVisibility(isShow?View.VISIBLE:View.GONE);
		mListView.setVisibility(isShow?View.GONE:View.VISIBLE);
	}
	/**
	 * 移除加载更多布局
	 */
	private void removeFootView(){
		// Skips the removal when no footer is attached, since the footer may already have been
		// removed.
		if(mListView.getFooterViewsCount()>0){
			mListView.removeFooterView(moreLoadLayout);
		}
	}
	/**
	 * 网络请求完成，显示数据
	 * @param msg
	 */
	@SuppressWarnings("unchecked")
	protected void showData(Message msg) {
		// If obj is null, the list is left unchanged, although the handler has already hidden the
		// error layout.
		List<UserBean> mUsers = (List<UserBean>) msg.obj;
		if (mUsers != null) {
			// Only load-more appends; first load and refresh replace the rows.
			if (GET_DATA_TYPE != 112) {
				adapter.clearMsg();
			}
			if(GET_DATA_TYPE == 114){
				mListView.setDivider(getResources().getDrawable(R.drawable.item_line));
			}
			isFirstEnter = true;
			adapter.addAll(mUsers);
			adapter.notifyDataSetChanged();
			// Example: 19 rows returned keeps the footer and allows more; 7 rows removes the
			// footer and blocks load-more until a later full page.
			if (mUsers.size() < pageSize) {
				loadFlag = false;
				removeFootView();
			} else {
				loadFlag = true;
				addFootView();
			}
			// An empty result hides the list and shows the no-results text.
			if (adapter.getCount() > 0) {
				mListView.setVisibility(View.VISIBLE);
				notSearchText.setVisibility(View.GONE);
			} else {
				mListView.setVisibility(View.GONE);
				notSearchText.setVisibility(View.VISIBLE);
			}
		}
	}
	private void addFootView(){
		// The count check stops the same footer from being added twice after an earlier removal.
		if(mListView.getFooterViewsCount()==0){
			mListView.addFooterView(moreLoadLayout);
		}
		if (moreLoadLayout.getVisibility() == View.GONE) {
			moreLoadLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 刷新状态
	 */
	protected void refreshType() {
		// Only a pull refresh started the pull animation, so only type 111 needs it closed.
		switch (GET_DATA_TYPE) {
		case 111:
			mPullRefreshListView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
	
	/*
	 *  (non-Javadoc)点击事件监听器
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)	 * 
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the footer yields no user object, which the null check handles.
		UserBean user = (UserBean) parent.getItemAtPosition(position);
		if (user != null) {
			if(user.id==null){
				return;
			}
			// The id "10000" goes to the notify screen; every other id opens the user screen.
			if(!user.id.equals("10000")){
				Method.sendUserIntent(user.id, SkillActivity.this);
			}
			else{
				Method.sendNotifyIntent(user, SkillActivity.this);
			}
		} 
	}
	/**
	 * 获取数据
	 */
	private void search() {
		// Only type 114 creates a dialog, and the handler closes it when any answer arrives.
		if (GET_DATA_TYPE == 114) {
			progressDialog = new CustomLoadDialog(this,
					getString(R.string.now_load));
		}

		map = new HashMap<String, Object>();
		map.put("lon", params.getLongitude(this));
		map.put("lat", params.getLatitude(this));
		map.put("page", pageNo);
		map.put("auth", params.getAuth(this));
		map.put("type", fmode);
		if (fcategory != null) {
			// The same rule as initSkillCategory: with no id or "-99", the name is sent as a
			// keyword.
			if(fcategory.getId()==null||fcategory.getId().equals("-99")){
				map.put("key", fcategory.getName());
			}
			else{
				map.put("id", fcategory.getId());
			}
		}
		String area = nunu_area.getText().toString();
		if (!area.equals(getString(R.string.countrywide))) {
			map.put("area", area);
		}
		// Results arrive asynchronously as messages 110, 100 or 113.
		params.searchNearly(map,mHandler);
	}
	// 点击事件
	@Override
	public void onClick(View v) {
		// 获取执行点击事件view的id
		int id = v.getId();
		// The up arrow marks an open popup; the dismiss listener swaps it back to the down arrow.
		Drawable drawable = getResources().getDrawable(
				R.drawable.pop_arrow_up);
		switch (id) {
		case R.id.net_error_btn://网络异常
			loadData();
			break;
		case R.id.nunu_language:// 语种
			setBtn(v.getId(), View.VISIBLE, drawable);
			createPopupWindow(v,1, categoryLevelTwo, categoryLevelThree);
			break;
		case R.id.nunu_teach:// 教或学
			setBtn(v.getId(), View.VISIBLE, drawable);
			createPopupWindow(v,2, teachCategoryList, null);
			break;
		case R.id.nunu_area:// 地区
			setBtn(v.getId(), View.VISIBLE, drawable);
			createPopupWindow(v,3, zoneCategroyList, null);
			break;
		case R.id.mx_topleft:
			finish();
			break;
		default:
			break;
		}
	}

	private void setBtn(int resId, int isShow, Drawable drawable) {
		switch (resId) {
		case R.id.nunu_language:
			language_view.setVisibility(isShow);
			Method.setPopIcon(drawable,nunu_language);
			break;
		case R.id.nunu_teach:
			teach_view.setVisibility(isShow);
			Method.setPopIcon(drawable,nunu_teach);
			break;
		case R.id.nunu_area:
			area_view.setVisibility(isShow);
			Method.setPopIcon(drawable,nunu_area);
			break;
		default:
			break;
		}
	}
	
	/**
	 * One popup is created and reused. Its data and listeners are replaced on each opening, so the
	 * callbacks use this call's top and v.
	 */
	public void createPopupWindow(final View v,final int top,
			final List<Category> twoCategories,final Map<String, List<Category>> threeCategories) {
		if(categoryPopupWindow==null){
			categoryPopupWindow = new CategoryPopupWindow(
					filterBar);
		}
		categoryPopupWindow.loadData(top,twoCategories, threeCategories);
		categoryPopupWindow
				.setOnPopupWindowClickListener(new CategoryPopupWindow.OnPopupWindowClickListener() {
					@Override
					public void onPopupWindowItemClick(int position,
							Category category, int listNumber) {
						switch (top) {
						case 1:
							// Only selections reported with listNumber 1 change the language
							// filter; other selections are ignored here.
							if(listNumber==1){
								nunu_language.setText(category.getName());
								searchCategory(category);
							}
							break;
						case 2:
							nunu_teach.setText(category.getName());
							searchTeach(category.getName());
							break;
						case 3:
							// The label is set before searchArea because search reads the area
							// from it.
							nunu_area.setText(category.getName());
							searchArea();
							break;
						default:
							break;
						}
					}
				});
		categoryPopupWindow.window
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						Drawable drawable = getResources().getDrawable(
								R.drawable.pop_arrow_down);
						// INVISIBLE hides the marker but keeps its layout space.
						setBtn(v.getId(), View.INVISIBLE, drawable);
					}
				});
		categoryPopupWindow.show();
	}
	// 语言
	public void searchCategory(Category category) {
		pageNo = 0;
		mListView.setSelection(0);
		// The new category only changes the query. The language lists built at startup stay as
		// they are.
		fcategory = category;
		loadData();
	}

	// 教支持或学支持
	public void searchTeach(String teach) {
		pageNo = 0;
		mListView.setSelection(0);
		// The mode is matched by comparing with the localized strings; anything else means all
		// modes.
		if (teach.equals(this.getString(R.string.teach))) {
			fmode = "4";
		} else if (teach.equals(this.getString(R.string.study))) {
			fmode = "5";
		} else {
			fmode = "";
		}
		loadData();
	}

	// 区域
	public void searchArea() {
		pageNo = 0;
		mListView.setSelection(0);

		loadData();
	}
	@Override
	public void show() {
		if(adapter!=null){
			// Images load only for the rows currently visible, using the scroll position tracked
			// by the base activity.
			adapter.showImage(firstItemIndex,visibleItem);
		}
	}
	@Override
	public void fling() {
		// Image loading is stopped during a fling.
		AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
	}
	/*
	 * 滑到最底部加载更多
	 */
	@Override
	protected void loadMore() {
		// Example: 19 rows plus the footer make totalItem 20, so first 12 plus visible 8 reaches
		// 20 and triggers the next page.
		if (totalItem == (firstItemIndex + visibleItem) && (mThread == null || !mThread.isAlive()) && loadFlag) {
			loadFlag = false;
			pageNo++;
			GET_DATA_TYPE = 112;
			// The request is started off the main thread, and its results still come back through
			// mHandler.
			mThread = new Thread(){
				public void run() {
					synchronized (this) {
						search();
					}
				};
			};
			mThread.start();
		} 
	}
	@Override
	public void click() {
		// A double click jumps back to the top of the list.
		mListView.setSelection(0);
		isFirstEnter = true;
	}

}
