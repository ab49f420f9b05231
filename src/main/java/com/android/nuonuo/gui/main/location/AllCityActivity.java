/*
 * Shows a city picker: cities from FileUtils are sorted by pinyin and listed under letter headers,
 * with an extra row at position 0 that the LocationClient fills in with the current city. A side
 * letter bar jumps the list to the first city of the touched letter and briefly shows that letter
 * in a floating overlay. onCreate must call initView before initData, because createListView
 * builds listAdapter, which initData then fills. The overlay is added to the WindowManager through
 * a posted runnable and removed in onDestroy. Tapping a city hands its name to InterMethod's
 * cityLister and closes the screen.
 */
package com.android.nuonuo.gui.main.location;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.widget.MyLetterListView;
import com.android.nuonuo.util.CimUtils;
import com.android.nuonuo.util.FileUtils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择当前城市控制类
 */
public class AllCityActivity extends Activity implements
		MyLetterListView.OnTouchingLetterChangedListener, View.OnClickListener {
	private ListView listView=null;
	private MyLetterListView letterListView;
	private TextView mDialogText; // 显示选择树在list上面
	private WindowManager mWindowManager; // 调用系统服务WINDOW_SERVICE
	/**
	 * One shared instance, so that removeCallbacks can cancel a hide that is still pending before
	 * a new one is scheduled.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow(); // 显示组建运行一段时间的时候调用RemoveWindow()隐藏起来
	private Handler mHandler = new Handler();
	/**
	 * Maps a header letter to the list position of the row that shows that header; filled in
	 * initData and read in onTouchingLetterChanged.
	 */
	private HashMap<String, Integer> alphaIndexer; // 分组
	/**
	 * The activity's working list; after initData, index 0 is always the location row and the
	 * cities follow in sorted order.
	 */
	private List<Category> zones = new ArrayList<Category>(); // 选择树包含项

	private ContactsAdapter listAdapter = null; // 数据适配器
	/**
	 * Kept as a reference so that initLocate can rename the location row in place without
	 * searching the list.
	 */
	private Category zone; // 定位城市项
	/**
	 * The letter of the previous city while initData scans the list; a change of letter marks a
	 * new group.
	 */
	private String title;
	private TextView topTile; // 头部的文件显示

	private LocationClient mLocClient;
	private String locCity;
	private FileUtils fileUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_city);
		MyApplication.getInstance().addActivity(this);
		
		fileUtils=FileUtils.getFileUtils();
		// initView creates listAdapter, which initData uses at its end.
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);

		listView = (ListView) findViewById(R.id.cityListview);

		createListView(listView);

		topTile = (TextView) findViewById(R.id.tv_title); // 表头
		topTile.setText(getString(R.string.change_city)); // 表头内容
		Button top_topLeft=(Button) findViewById(R.id.mx_topleft);
		top_topLeft.setVisibility(View.VISIBLE);
		top_topLeft.setOnClickListener(this);
		
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);

		// 增加View
		mHandler.post(new Runnable() {
			public void run() {
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(this);

	}

	private void initData() {
		alphaIndexer = new HashMap<String, Integer>();
		zones.addAll(fileUtils.getCityList());
		// Sorting happens before the placeholder is inserted, so the placeholder stays at index 0.
		CimUtils.sortCityByPinYin(zones);
		zone = new Category();
		zone.setName(getString(R.string.locating));
		zone.setPositioning(true);
		zones.add(0, zone);

		// Index 0 is the placeholder and is skipped. For the sorted list [placeholder, Anqing,
		// Anshan, Beijing], Anqing gets a header and A→1, Anshan shares the letter and gets none,
		// and Beijing gets a header and B→3.
		for (int i = 0; i < zones.size(); i++) {
			if (i == 0) {
				continue;
			}

			Category temp = zones.get(i);
			if (null != temp) {
				String stringP = temp.getFristPinYin();
				String str = CimUtils.getAlpha(stringP);
				if (title != null) {
					if (!title.equals(str)) {
						title = str;
						temp.setShow(true);
						alphaIndexer.put(title, i);
					}
				} else {
					title = str;
					temp.setShow(true);
					alphaIndexer.put(title, i);
				}
			}


		}

		// The adapter keeps its own list, so the cities are copied into it rather than shared.
		listAdapter.getZones().addAll(zones);
		listAdapter.notifyDataSetChanged();
		// 开始定位
		startLocationClient();
	}

	/**
	 * 开始定位
	 */
	public void startLocationClient() {
		// A new client is created on each call; the list click handler calls this again to retry
		// after a failure.
		mLocClient = new LocationClient(this);
		LocationClientOption localLocationClientOption = new LocationClientOption(); // 设置GPS有效
		localLocationClientOption.setOpenGps(true);
		localLocationClientOption.setCoorType("bd09ll");
		localLocationClientOption.setPriority(2); // 网络优先
		localLocationClientOption.setAddrType("all"); // 地址类型：all within1
														// within2
		localLocationClientOption.setScanSpan(5000); // 5秒钟刷新一次
		mLocClient.setLocOption(localLocationClientOption);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// getCity may still return null here; initLocate then shows the failure text.
				if (location != null && mLocClient != null) {
					locCity = location.getCity();
					mLocClient.stop(); // 停止定位
					initLocate();
				}
			}

			@Override
			public void onReceivePoi(BDLocation bdLocation) {
			}

		});
		mLocClient.start(); // 开始定位
		mLocClient.requestLocation(); // 发送请求
	}

	/**
	 * 定位成功与定位失败的处理
	 */
	protected void initLocate() {
		if (locCity != null) {
			zone.setName(locCity);
		} else {
			zone.setName(getString(R.string.position_fail));
		}
		// The location row is the same object as zone, so redrawing is enough to show the new
		// name.
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 创建城市列表
	 * 
	 * @param listView
	 */
	public void createListView(ListView listView) {
		listAdapter = new ContactsAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(0);
		// Returning false leaves all touch handling to the list itself.
		listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }
        });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category obj = (Category) parent.getItemAtPosition(position);
				if (null != obj) {
					// The state of row 0 is read from its text. While it shows "locating", a tap
					// is ignored. If it shows "failed", the tap resets the row and restarts
					// location. Once it shows a city, the tap falls through and picks that city
					// like any other row.
					if (position == 0 && obj.getName() != null) {
						if (obj.getName().equals(getString(R.string.locating))) {//定位中,返回。
							return;
						} else if (obj.getName().equals(getString(R.string.position_fail))) {//定位失败,点击开始定位。
							obj.setName(getString(R.string.locating));
							listAdapter.notifyDataSetChanged();
							startLocationClient();
							return;
						}
					}
					// The screen closes even when no cityLister is registered.
					if (obj.getName() != null) {
						if (InterMethod.getInstance().cityLister != null) {
							InterMethod.getInstance().cityLister.location(obj
									.getName());
						}
						finish();
					}
				}
			}
		});


	}

	
	@Override
	public void onTouchingLetterChanged(String s) {
		if (null == s) {
			return;
		}
		// "#" scrolls to the top, where the location row sits. Any other letter shows the overlay
		// and pushes its hide back to 2000 ms after the latest touch.
		if (s.equals("#")) {
			listView.setSelection(0);
		} else {
			// 该字母首次出现的位置
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText(s);
			mHandler.removeCallbacks(mRemoveWindow);
			mHandler.postDelayed(mRemoveWindow, 2000);

			// A letter with no cities leaves the list where it is.
			if (null != alphaIndexer.get(s)) {
				int position = alphaIndexer.get(s);
				listView.setSelection(position);
			}
		}
	}

	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}

	private void removeWindow() {
		mDialogText.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addView posted in initView.
		mWindowManager.removeView(mDialogText);
		if (null != mLocClient) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft: // 返回按钮
			finish();
			break;
		default:
			break;
		}
	}


	/**
	 * 数据的适配器
	 **/
	public class ContactsAdapter extends BaseAdapter {
		/**
		 * Starts empty and is filled by initData through getZones.
		 */
		private List<Category> zones = new ArrayList<Category>();
		private Context context = null;

		public ContactsAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return zones.size();
		}

		@Override
		public Object getItem(int position) {
			return zones.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			TreeViewHolder holder = null;

			if (view == null) {
				view = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.city_item, null);
				holder = new TreeViewHolder();
				holder.alphaText = (TextView) view.findViewById(R.id.alpha);
				holder.titleText = (TextView) view.findViewById(R.id.title);
				view.setPadding(0, 0, 0, 0);
				view.setTag(holder);
			} else {
				holder = (TreeViewHolder) view.getTag();
			}

			Category temp = zones.get(position);

			// There are three kinds of row: the location row with a fixed header text, the first
			// city of a letter with that letter as header, and other cities with the header
			// hidden.
			if (temp.isPositioning()) {
				holder.titleText.setText(temp.getName());
				holder.titleText.setText(temp.getName());
				holder.alphaText.setVisibility(View.VISIBLE);
				holder.alphaText.setText(context.getString(R.string.location_city));
			} else if (temp.isShow()) {
				String titleStr = CimUtils.getAlpha(temp.getFristPinYin());
				holder.alphaText.setText(titleStr);
				holder.alphaText.setVisibility(View.VISIBLE);
				holder.titleText.setText(temp.getName());
			} else {
				holder.alphaText.setVisibility(View.GONE);
				holder.titleText.setText(temp.getName());
			}

			return view;
		}

		public List<Category> getZones() {
			return zones;
		}

		public void setZones(List<Category> zones) {
			this.zones = zones;
		}

		public final class TreeViewHolder {
			private TextView alphaText; // 首字符
			private TextView titleText; // 内容
		}
	}

	

}
