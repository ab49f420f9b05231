/*
 * Shows a discovery screen built from one server request: a picture carousel with indicator dots,
 * pages of users, a group list and a grid of specials. onCreateView finds the views, shows a
 * loading layout and calls SystemParams.found with the fragment's handler. It then reacts to the
 * messages that reach that handler. Message 0 carries a map whose lists are split out by showData
 * into the four show methods, and other codes show a network error layout. The same handler also
 * runs the five-second carousel auto-advance and the 15-second pull-to-refresh timeout. Clicks
 * open other screens and log MobclickAgent events.
 */
package com.android.nuonuo.gui.main.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.GridViewPagerAdapter;
import com.android.nuonuo.gui.adapter.GroupAdapter;
import com.android.nuonuo.gui.adapter.MasterAdapter;
import com.android.nuonuo.gui.adapter.SpecialsAdapter;
import com.android.nuonuo.gui.adapter.ViewPagerAdapter;
import com.android.nuonuo.gui.bean.ActivityBean;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.bean.Special;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.label.CareLabelActivity;
import com.android.nuonuo.gui.main.live.LiveMainActivity;
import com.android.nuonuo.gui.main.module.ContactActivity;
import com.android.nuonuo.gui.main.special.SpecialActivity;
import com.android.nuonuo.gui.main.user.NearlyActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: FoundFragment
 * @Description: 发现
 */
public class FoundFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Container for the carousel indicator dots, emptied and refilled by showActivity through
	 * addGuideImageViews.
	 */
	private LinearLayout activityGroup;// 图片点
	/**
	 * One dot per carousel item; PageChange colours them by the selected position modulo this
	 * array's length.
	 */
	private ImageView[] activityImageViews;
	private ViewPager activityPager; // 最上面的轮播图片
	private ViewPager masterPager;
	private PullToRefreshScrollView mPullRefreshScrollView;

	private GridViewPagerAdapter masterPagerAdapter; // 专家
	private ViewPagerAdapter viewPagerAdapter;
	private SystemParams params;
	/**
	 * Pending task that ends a pull-to-refresh after 15 seconds; it is kept in a field so a new
	 * pull can cancel the earlier one.
	 */
	private Runnable refreshTimeout;

	private Button netErrorBtn;
	private ImageView loadImageView;

	private ListView groupListview;
	private GroupAdapter groupAdapter;

	private GridView mGridView;
	private SpecialsAdapter specialsAdapter;

	private RelativeLayout moreLoadLayout;// 加载中布局
	private RelativeLayout netErrorLayout;// 网络加载失败

	private TextView moreMasterBtn;// 达人榜
	private TextView moreGroupBtn;// 话题
	private TextView moreSpecialsBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContextView = mInflater.inflate(R.layout.found_layout, container,
				false);
		// The order matters: initUI calls isShowLoadLayout, which needs mPullRefreshScrollView
		// from initScroll, and initData comes last because its results update the views found
		// here.
		params = SystemParams.getParams();
		initScroll();
		initUI();
		initData();
		return mContextView;
	}

	private void initScroll() {
		mPullRefreshScrollView = (PullToRefreshScrollView) mContextView.findViewById(R.id.found_scrollview);
		// Only pulling down from the top of the scroll view starts a refresh.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void initData() {
		getData();
	}

	private void getData() {
		 // The handler is passed along, and the results are read from the messages it receives.
		 params.found(mContext, handler); // 发现
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the thread that builds the
	 * fragment. It is also handed to three adapters and schedules the carousel and refresh-timeout
	 * runnables.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success code: hides the error layout and shows the scroll view. A null map leaves
			// the earlier content and the loading layout as they were.
			case 0:
				setNetShow(false);
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if (map != null) {
					FoundFragment.this.showData(map);
				}
				break;
			// Codes 100 and 1 are handled alike: the error layout shows and the scroll view is
			// hidden. A refresh still running is left for refreshTimeout to end.
			case 100:
				setNetShow(true);
				break;
		
			case 1:
				setNetShow(true);
				break;
			default:
				break;
			}
		}
	};

	private void initUI() {

		netErrorLayout = (RelativeLayout) mContextView
				.findViewById(R.id.net_error);
		netErrorBtn = (Button) mContextView.findViewById(R.id.net_error_btn);

		netErrorBtn.setOnClickListener(this);

		loadImageView = (ImageView) mContextView.findViewById(R.id.imageView);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.retateleft);
		// The spinner in the loading layout starts once here and is never restarted.
		loadImageView.startAnimation(animation);

		moreLoadLayout = (RelativeLayout) mContextView
				.findViewById(R.id.load_layout);
		
		mContextView.findViewById(R.id.tv_skill_nearby).setOnClickListener(this);
		mContextView.findViewById(R.id.tv_skill_hot).setOnClickListener(this);
		mContextView.findViewById(R.id.tv_new_report).setOnClickListener(this);
		mContextView.findViewById(R.id.tv_help).setOnClickListener(this);
		mContextView.findViewById(R.id.tv_live_hall).setOnClickListener(this);
		
		// Content stays hidden behind the loading layout until showData hides that layout.
		isShowLoadLayout(true);
		addHeader();
		pullLoadLister();
	}

	private void pullLoadLister() {
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						getData();
						// If the user pulls twice within 15 seconds, the first timeout is removed,
						// so only one fires, 15 seconds after the second pull.
						if (refreshTimeout != null) {
							handler.removeCallbacks(refreshTimeout);
						}
						refreshTimeout = new Runnable() {
							@Override
							public void run() {// 重新设置刷新的
								// The check is needed because showData may already have completed
								// the refresh when the data arrived.
								if (mPullRefreshScrollView.isRefreshing()) {
									mPullRefreshScrollView.onRefreshComplete();
								}
							}
						};
						handler.postDelayed(refreshTimeout, 15000);
					}
				});
	}

	public void setSelection() {
	}

	private void addHeader() {
		addActivity();// 活动
		addGroup();// 群组
		addSpecial();// 特别关注
	}

	private void addActivity() {
		activityPager = (ViewPager) mContextView
				.findViewById(R.id.activity_viewpager);
		// Keeps the dots in step with swipes and with the auto-advance.
		activityPager.setOnPageChangeListener(new PageChange());
		activityGroup = (LinearLayout) mContextView
				.findViewById(R.id.activity_viewGroup);

		masterPager = (ViewPager) mContextView
				.findViewById(R.id.master_viewpager);
		moreMasterBtn = (TextView) mContextView.findViewById(R.id.more_master_btn);
		moreMasterBtn.setOnClickListener(this);
		moreGroupBtn = (TextView) mContextView.findViewById(R.id.more_group_btn);
		moreGroupBtn.setOnClickListener(this);
	}

	private void addGroup() {
		groupListview = (ListView) mContextView
				.findViewById(R.id.group_listview);
		groupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int pos, long arg3) {
				// The null check means a position with no Group behind it does nothing.
				Group group = (Group) adapterView.getItemAtPosition(pos);
				if (group != null) {
					Method.sendGroupInfoIntent(mActivity, group.getGroupID()); // 话题详情

					Map<String, String> map = new HashMap<String, String>();
					map.put("type", group.getGroupName());
					// Logs the analytics event with the group's name as its "type" value.
					MobclickAgent.onEvent(mActivity, "Find_skillGroup", map);
				}
			}
		});
	}

	private void addSpecial() {
		mGridView = (GridView) mContextView.findViewById(R.id.specials_gridview);
		mGridView.setOnItemClickListener(this);
		moreSpecialsBtn = (TextView) mContextView.findViewById(R.id.more_specials_btn);
		moreSpecialsBtn.setOnClickListener(this);
	}

	private void setNetShow(boolean isShow) {
		netErrorLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		// The scroll view becomes INVISIBLE rather than GONE, so it keeps its place in the layout.
		mPullRefreshScrollView.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
	}

	protected void showData(Map<String, Object> map) {
		// Ends any pull-to-refresh first. Each list is then read by key with an unchecked cast. A
		// missing key yields null, which every show method ignores, so that section keeps its
		// earlier content.
		if (mPullRefreshScrollView.isRefreshing()) {
			mPullRefreshScrollView.onRefreshComplete();
		}

		isShowLoadLayout(false);
		List<ActivityBean> activityBeans = (List<ActivityBean>) map.get("activity");
		showActivity(activityBeans);

		List<UserBean> userBeans = (List<UserBean>) map.get("master");
		showMaster(userBeans);

		List<Group> groups = (List<Group>) map.get("groups");
		showGroups(groups);

		List<Special> specials = (List<Special>) map.get("specials");
		showSpecials(specials);
	}

	private void isShowLoadLayout(boolean isShow) {
		moreLoadLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mPullRefreshScrollView.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
	}

	private void showGroups(List<Group> groups) {
		// A null or empty list is ignored, so earlier rows stay. The first call builds the adapter
		// over the given list; later calls replace the adapter's own list contents in place and
		// notify it.
		if (null != groups && groups.size() > 0) {
			if (null == groupAdapter) {
				groupAdapter = new GroupAdapter(mActivity, groups);
				groupListview.setAdapter(groupAdapter);
			} else {
				if (null != groupAdapter.getGroups()) {
					if (groupAdapter.getCount() > 0) {
						groupAdapter.getGroups().clear();
					}
					groupAdapter.getGroups().addAll(groups);
					groupAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void showMaster(List<UserBean> userBeans) {
		// Splits the users into pages of three, with at most five pages. For example, 8 users give
		// pages of 3, 3 and 2, and 20 users give five pages of 3 with 5 users left out. The
		// caller's list is emptied as pages are taken. removeAll drops every element equal to one
		// on the page, so equal entries further along are removed too.
		if (null != userBeans && userBeans.size() > 0) {
			List<MasterAdapter> adapters = new ArrayList<MasterAdapter>();
			boolean flag = true;
			while (flag && adapters.size() < 5) {
				List<UserBean> beans = new ArrayList<UserBean>();
				if (userBeans.size() >= 3) {
					beans.addAll(userBeans.subList(0, 3));
				} else {
					if (userBeans.size() > 0) {
						beans.addAll(userBeans);
					}
					flag = false;
				}
				if (beans.size() > 0) {
					userBeans.removeAll(beans);
					MasterAdapter adapter = new MasterAdapter(mContext, handler, beans);
					adapters.add(adapter);
				}
			}
			if (null == masterPagerAdapter) {
				masterPagerAdapter = new GridViewPagerAdapter(mActivity, adapters);
				masterPager.setAdapter(masterPagerAdapter);
				// Starts at a multiple of the page count: with 3 pages the item is 30000, and
				// 30000 % 3 is 0.
				masterPager.setCurrentItem(adapters.size() * 10000);
			} else {
				// On later loads the page list is swapped in place, and the current item is left
				// as it is.
				if (masterPagerAdapter.getCount() > 0) {
					masterPagerAdapter.getAdapters().clear();
				}
				masterPagerAdapter.getAdapters().addAll(adapters);
				masterPagerAdapter.notifyDataSetChanged();
			}
		}
	}

	private void showSpecials(List<Special> specials) {
		if (null != specials && specials.size() > 0) {
			if (null == specialsAdapter) {
				specialsAdapter = new SpecialsAdapter(mContext, handler, specials);
				mGridView.setAdapter(specialsAdapter);
			} else {
				if (null != specialsAdapter.getSpecials()) {
					if (specialsAdapter.getCount() > 0) {
						specialsAdapter.getSpecials().clear();
					}
					specialsAdapter.getSpecials().addAll(specials);
					specialsAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	protected void showActivity(List<ActivityBean> pageViews) {
		// A null or empty list leaves the carousel untouched and does not restart the timer.
		if (null != pageViews && pageViews.size() > 0) {
			if (null == viewPagerAdapter) {
				viewPagerAdapter = new ViewPagerAdapter(mActivity, handler, pageViews);
				activityPager.setAdapter(viewPagerAdapter);
				// With 4 items the pager starts at 40000, and 40000 % 4 is 0, so the first dot is
				// marked.
				activityPager.setCurrentItem(pageViews.size() * 10000);
				addGuideImageViews(pageViews.size(), activityPager.getCurrentItem() % pageViews.size());
			} else {
				// The old dots are removed before new ones are added, so they never pile up. The
				// marked dot uses the current item modulo the new size.
				activityGroup.removeAllViews();
				addGuideImageViews(pageViews.size(), activityPager.getCurrentItem() % pageViews.size());
				if (null != viewPagerAdapter.getPageViews()) {
					if (viewPagerAdapter.getCount() > 0) {
						viewPagerAdapter.getPageViews().clear();
					}
					viewPagerAdapter.getPageViews().addAll(pageViews);
					viewPagerAdapter.notifyDataSetChanged();
				}
			}
			// Stopping before starting leaves at most one auto-advance task queued from here, and
			// restarts the five-second wait.
			stopChangeThread();
			startChangeThread();
		}
	}

	// 动态添加导航圆点
	private void addGuideImageViews(int size, int choose) {
		// The array is replaced, so PageChange works from the new length. Each dot is 20 px high.
		activityImageViews = new ImageView[size];
		for (int i = 0; i < activityImageViews.length; i++) {
			ImageView imageView = new ImageView(mContext);
			activityImageViews[i] = imageView;
			if (i == choose) {
				activityImageViews[i]
						.setImageResource(R.drawable.ic_steppoint_blue);
			} else {
				activityImageViews[i]
						.setImageResource(R.drawable.ic_steppoint_white);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 20);
			imageView.setLayoutParams(params);
			// The margins are set after setLayoutParams, but the same params object is passed to
			// addView, so they still apply.
			params.setMargins(10, 0, 10, 0);
			activityGroup.addView(imageView, params);
		}
	}

	public void isStartChange() {
		// The auto-advance only starts once the carousel has an adapter; before the first data
		// nothing happens.
		if (null != activityPager && null != viewPagerAdapter) {
			startChangeThread();
		}
	}

	public void startChangeThread() {
		// This posts the task once; the task then re-posts itself.
		handler.postDelayed(autoChangeImgThread, CHANGE_TIME);
	}

	public void stopChangeThread() {
		handler.removeCallbacks(autoChangeImgThread);
	}

	Runnable autoChangeImgThread = new Runnable() {

		@Override
		public void run() {
			// Moves one item forward and wraps to 0 past the adapter's last index. For example,
			// with a count of 5, item 4 becomes 5, which is greater than 4, so it wraps to 0.
			int current = activityPager.getCurrentItem();
			current++;
			if (current > viewPagerAdapter.getCount() - 1) {
				current = 0;
			}
			activityPager.setCurrentItem(current);
			handler.postDelayed(this, CHANGE_TIME);
		}
	};

	/**
	 * The carousel auto-advance interval, in milliseconds.
	 */
	private static final long CHANGE_TIME = 5000;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_master_btn:
			// 专家更多
			Intent it = new Intent(mContext, NearlyActivity.class);
			// Opens NearlyActivity with the extra "type" set to "8", then logs the event with the
			// "more" string as its type.
			it.putExtra("type", "8");
			startActivity(it);

			Map<String, String> map = new HashMap<String, String>();
			map.put("type", getString(R.string.more));
			MobclickAgent.onEvent(getActivity(), "Find_experts", map);
			break;
		case R.id.more_group_btn:
			Method.sendGroupIntent(mActivity, false); // 话题
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("type", getString(R.string.more));
			MobclickAgent.onEvent(mActivity, "Find_skillGroup", map2);
			break;

		case R.id.tv_new_report:
			Method.sendIntent(getString(R.string.new_report), mActivity);
			break;
		case R.id.tv_help:
			Method.sendIntent(getString(R.string.help), mActivity);
			break;
		case R.id.tv_live_hall:
			startActivity(new Intent().setClass(mActivity, LiveMainActivity.class));
			MobclickAgent.onEvent(mContext, "Find_Live");
			break;
		case R.id.tv_skill_nearby:
			startActivity(new Intent().setClass(mActivity, ContactActivity.class));
			MobclickAgent.onEvent(mContext, "Find_near");
			break;
		case R.id.tv_skill_hot:
			startActivity(new Intent().setClass(mActivity, CareLabelActivity.class).putExtra("show", true));
			break;
		case R.id.more_specials_btn: // 特别关注
			startActivity(new Intent().setClass(mActivity, SpecialActivity.class));
			break;
		case R.id.net_error_btn: // 重新加载
			// The retry sends the request again only; the error layout stays until a message
			// arrives.
			initData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
		// Opens the special shown at the tapped grid position.
		Special special = (Special) adapterView.getItemAtPosition(pos);
		Method.sendSpecialDynamic(special, mActivity);
	}

	// 轮播图切换监听
	class PageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Before the first data arrives there are no dots, so this does nothing. Otherwise the
			// position modulo the dot count picks the marked dot: with 4 dots, position 40001
			// marks dot 1.
			if (null != activityImageViews) {
				for (int i = 0; i < activityImageViews.length; i++) {
					if (position % activityImageViews.length == i) {
						activityImageViews[i]
								.setImageResource(R.drawable.ic_steppoint_blue);
					} else {
						activityImageViews[i]
								.setImageResource(R.drawable.ic_steppoint_white);
					}
				}
			}
		}
	}

}
