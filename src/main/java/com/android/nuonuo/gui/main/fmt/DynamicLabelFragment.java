/*
 * Shows a pull-to-refresh list of posts for one label, with a banner header holding the label
 * image, the care button and its counts. It also keeps two copies of the hot/new filter bar: one
 * scrolls inside the list, the other is fixed and appears once the banner scrolls away.
 * onCreateView reads the arguments, builds the views, loads data and then picks a random fallback
 * banner image. Results come back through the inherited handler callbacks showLabel, modifyLabel
 * and isTop. These fill the banner, adjust the care count and move pinned posts out of the main
 * list into an extra header list. The hosting activity supplies the progress image and the
 * title-fade target through setTopLayout; until then those updates are skipped by null checks.
 */
package com.android.nuonuo.gui.main.fmt;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.adapter.DynamicAdapter;
import com.android.nuonuo.gui.adapter.DynamicTopAdapter;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Label;
import com.android.nuonuo.gui.main.common.CommonDynamicFragment;
import com.android.nuonuo.gui.main.dynamic.DynamicLabelActivity;
import com.android.nuonuo.gui.util.DataUtil;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.ScaleButton;
import com.android.nuonuo.gui.widget.pull.PullToRefreshImageListView;
import com.android.nuonuo.gui.widget.pull.PullToRefreshImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 话题动态fragment
 * 
 */
public class DynamicLabelFragment extends CommonDynamicFragment {

	/**
	 * Host activity set by setTopLayout; it may stay null, so every use is guarded.
	 */
	private DynamicLabelActivity labelActivity;
	/**
	 * The same object as dynamicListview, cast here only to reach the refresh API.
	 */
	private PullToRefreshImageListView refreshImageListView;
	/** 标签对象 */
	private Label labelObj;
	private Random random;
	/**
	 * Drawable id chosen once from DataUtil.random_image(), shown whenever the label has no top
	 * image.
	 */
	private int defaultImg;

	private ScaleButton careBtn;// 关注按钮
	private TextView peoTotalText;// 关注人数文本
	private TextView careTotalText;// 关注标签总数文本
	private ImageView ivProgress;// 加载框

	private View filterBar;// 过滤条布局
	private Button hotBtn;
	private Button newBtn;
	private ImageView cursor;
	private Button mainHotBtn;
	private Button mainNewBtn;
	private ImageView mainCursor;
	private ImageParams imageParams;
	/**
	 * Half the screen width, set by initCursor; it is the distance each cursor slides between the
	 * hot and new buttons.
	 */
	private int offset = 0;
	/**
	 * 0 means the hot (left) tab is selected and 1 means the new (right) tab.
	 */
	private int currIndex = 0;
	private AnimationDrawable drawable;

	private PullToRefreshImageView barImageView;
	private RelativeLayout barLayout;
	private ListView mlvDynamicTop;// 置顶listview
	/**
	 * The banner and the scrolling filter bar, which addHeader always adds.
	 */
	private static final int FIXED_HEADER_COUNT = 2;
	private DynamicTopAdapter mTopAdapter;
	/**
	 * URL of the banner image last requested, so isEquels can skip reloading the same image.
	 */
	private String topImage;
	/**
	 * Pending refresh timeout; each new refresh replaces it.
	 */
	private Runnable refreshTimeout;

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(mInflater, container, savedInstanceState);
		mContextView = mInflater.inflate(R.layout.dynamic_label_fragment,
				container, false);
		imageParams = new ImageParams(R.drawable.default_image, handler);
		// Arguments are read first, so label and type are already set when initUI and initData
		// run.
		initIntent();
		initUI();
		initData();
		initRandomImg();
		return mContextView;
	}

	private void initRandomImg() {
		random = new Random();
		// nextInt(length) returns 0 to length-1, so the index always falls inside the array.
		defaultImg = DataUtil.random_image()[random.nextInt(DataUtil
				.random_image().length)];
	}

	private void initIntent() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// With no arguments bundle, label and type keep their inherited values.
			label = bundle.getString("key");
			type = bundle.getString("type");
		}
	}

	@Override
	protected void initUI() {
		super.initUI();
		dynamicListview = (PullToRefreshImageListView) mContextView
				.findViewById(R.id.dynamic_listview);
		adapter = new DynamicAdapter(mActivity, dynamicListview, handler);
		// Headers and the footer are attached before setAdapter, which ListView requires on older
		// platform versions.
		addHeader();
		dynamicListview.addFooterView(moreLoadLayout, null, false);
		dynamicListview.setAdapter(adapter);
		dynamicListview.setOnScrollListener(this);
		dynamicListview.setOnItemClickListener(this);
		dynamicListview.setOnItemLongClickListener(this);
		publicBtn.setVisibility(View.VISIBLE);
		// Pinned list is inflated once and reused; isTop attaches it as a third header only when
		// the page holds pinned posts.
		mlvDynamicTop = (ListView) LayoutInflater.from(mContext).inflate(
				R.layout.dynamic_top_listview, null);
		mlvDynamicTop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dynamic dynamic = (Dynamic) parent.getItemAtPosition(position);
				send(dynamic);
			}
		});
		// Needs barImageView, so it must run after addHeader has created the banner.
		pullLoadLister();
	}

	@Override
	public void initData() {
		super.initData();
		// After the base reload, old posts and the pinned header are dropped so the next result
		// starts from an empty list.
		clear();
	}

	private void clear() {
		if (adapter.getDynamics().size() > 0) {
			adapter.getDynamics().clear();
			adapter.notifyDataSetChanged();
		}
		// The two fixed headers are the banner and the sliding filter bar, so a third header can
		// only be the pinned list and is taken off before the list is refilled.
		if (dynamicListview.getHeaderViewsCount() >= FIXED_HEADER_COUNT + 1) {
			dynamicListview.removeHeaderView(mlvDynamicTop);
		}
		// If the footer is absent it is added back, so the list again has its load-more row.
		if (dynamicListview.getFooterViewsCount() == 0) {
			dynamicListview.addFooterView(moreLoadLayout, null, false);
		}
	}

	/**
	 * 更新标签
	 * 
	 * @param label
	 */
	public void updateLabel(String label) {
		// Care widgets and narrate text stay hidden until showLabel delivers data for the new
		// label, then the list reloads.
		this.label = label;
		initBarLayout();
		initData();
	}

	private void initBarLayout() {
		if (barLayout != null) {// 初始化关注按钮
			isShowCareLayout(false);
			if (labelActivity != null) {
				labelActivity.isShowNarrateText(false, null);
			}
		}
	}

	/** 是否显示关注按钮,人数,标签总数 */
	private void isShowCareLayout(boolean isShow) {
		// INVISIBLE rather than GONE keeps the space reserved, so the banner layout does not shift
		// when data arrives.
		careBtn.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		peoTotalText.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
		careTotalText.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	private void pullLoadLister() {
		refreshImageListView = (PullToRefreshImageListView) dynamicListview;
		refreshImageListView.setImageView(barImageView, this);
		refreshImageListView
				.setOnRefreshListener(new PullToRefreshImageListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						startAnimation();
						// A pull refresh always restarts from the first page.
						page = 0;
						GET_DATA_TYPE = 111;
						search();
						// Any earlier timeout is cancelled so that only one is pending; after 15
						// seconds a refresh that is still running is ended by finishRefresh.
						if (refreshTimeout != null) {
							handler.removeCallbacks(refreshTimeout);
						}
						refreshTimeout = new Runnable() {
							@Override
							public void run() {
								if (refreshImageListView.isRefreshing()) {
									finishRefresh();
								}
							}
						};
						handler.postDelayed(refreshTimeout, 15 * 1000);
					}
				});
		refreshImageListView
				.setOnAllowRefreshListener(new PullToRefreshImageListView.OnAllowRefreshListener() {
					@Override
					public void allow(final boolean isAllow) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The progress image follows isAllow, and nothing happens before
								// setTopLayout has supplied it.
								if (ivProgress != null) {
									isShowProgress(isAllow);
								}
							}
						});
					}
				});
	}

	protected void startAnimation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ivProgress != null) {
					// Fetched once and cached; the cast requires the image's drawable to be an
					// AnimationDrawable.
					if (drawable == null) {
						drawable = (AnimationDrawable) ivProgress
								.getDrawable();
					}
					drawable.start();
					isShowProgress(true);
				}
			}
		});
	}

	protected void stopAnimation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ivProgress != null) {
					if (drawable != null && drawable.isRunning()) {
						drawable.stop();
					}
					isShowProgress(false);
				}
			}
		});
	}

	/**
	 * Visibility is written only when it actually changes.
	 */
	private void isShowProgress(boolean isShow) {
		if (isShow) {
			if (ivProgress.getVisibility() != View.VISIBLE) {
				ivProgress.setVisibility(View.VISIBLE);
			}
		} else {
			if (ivProgress.getVisibility() != View.GONE) {
				ivProgress.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void finishRefresh() {
		stopAnimation();
		refreshImageListView.onRefreshComplete();
	}

	public void setTopLayout(DynamicLabelActivity labelActivity) {
		this.labelActivity = labelActivity;
		this.ivProgress = labelActivity.progressImageView;
	}

	/**
	 * The banner is added as the first header and the scrolling filter bar as the second, giving
	 * FIXED_HEADER_COUNT. addTopBtn only finds the fixed bar in the fragment layout and adds no
	 * header.
	 */
	private void addHeader() {
		barLayout = (RelativeLayout) inflater.inflate(
				R.layout.activity_imageview, null);
		barImageView = (PullToRefreshImageView) barLayout
				.findViewById(R.id.bar_imageview);
		careBtn = (ScaleButton) barLayout.findViewById(R.id.care_btn);
		careBtn.setOnClickListener(this);
		peoTotalText = (TextView) barLayout.findViewById(R.id.peo_total_text);
		careTotalText = (TextView) barLayout.findViewById(R.id.care_total_text);

		dynamicListview.addHeaderView(barLayout, null, false);

		addTopBtn(false);
		addFloatBtn();
	}

	/**
	 * 添加的最上面的按钮
	 * 
	 * @param isTop
	 */
	private void addTopBtn(boolean isTop) {
		filterBar = (LinearLayout) mContextView.findViewById(R.id.main_filter_bar);
		mainHotBtn = (Button) mContextView.findViewById(R.id.left_btn);
		mainHotBtn.setOnClickListener(this);
		mainNewBtn = (Button) mContextView.findViewById(R.id.right_btn);
		mainNewBtn.setOnClickListener(this);
		mainCursor = (ImageView) mContextView.findViewById(R.id.cursor);
		// Both cursors get the same size, so a single slide animation fits either one.
		mainCursor.setLayoutParams(initCursor());
	}

	/**
	 * 添加的滑动按钮
	 */
	private void addFloatBtn() {
		View view = inflater.inflate(R.layout.filter_bar, null);
		hotBtn = (Button) view.findViewById(R.id.left_btn);
		newBtn = (Button) view.findViewById(R.id.right_btn);
		cursor = (ImageView) view.findViewById(R.id.cursor);


		hotBtn.setOnClickListener(this);
		newBtn.setOnClickListener(this);

		dynamicListview.addHeaderView(view);
		cursor.setLayoutParams(initCursor());
	}

	private LinearLayout.LayoutParams initCursor() {
		int screenW = params.getWidth(mActivity);
		// Example: on a 1080 px wide screen, offset is 540 and the cursor is 540 px wide and 2 dp
		// high.
		offset = screenW / 2;
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(screenW / 2,
				Method.dipChangePx(2.0F, mContext));
		return mParams;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.care_btn:
			isCare();
			break;
		case R.id.left_btn:
			// Both filter bars use the same ids, so one case serves both. Hot means type "" and a
			// null type ignores the click.
			if (type != null && !type.equals("")) {
				pageChange(0);
				clickNewOrHot("");
			}
			break;
		case R.id.right_btn:
			// New means type "4"; the click is ignored when that filter is already active or when
			// type is null.
			if (type != null && !type.equals("4")) {
				pageChange(1);
				clickNewOrHot("4");
			}
			break;

		default:
			break;
		}
	}

	private void isCare() {
		if (careBtn.getText().toString().equals(getString(R.string.care))) {
			try {
				// Length is counted in GBK bytes, so the 20-byte limit allows 10 Chinese
				// characters at 2 bytes each, or 20 ASCII letters.
				if (label.getBytes("gbk").length <=20) {
					care(true);
				} else {
					Method.showToast(R.string.label_length_prompt, mContext);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Any other button text means the label is already cared for, so the user is asked
			// before cancelling.
			showHinkDialog();
		}
	}

	/** 取消关注提示框 */
	private void showHinkDialog() {
		hinkDialog = new CustomHintDialog(mActivity,
				getString(R.string.prompt),
				getString(R.string.is_cancel_care_label));
		hinkDialog.setHink(new CustomHintDialog.Hink() {
			@Override
			public void prompt() {
				care(false);
			}
		});
	}

	/**
	 * 关注、取消关注标签
	 * 
	 * @param isCare
	 */
	protected void care(boolean isCare) {
		// Does nothing until showLabel has stored labelObj; the button is disabled so repeated
		// taps cannot stack requests.
		if (labelObj != null) {
			setBtnEnabled(false);
			params.isCareLabel(mContext, handler, labelObj, isCare);
		}
	}

	/**
	 * Animates only when the tab actually changes. Fill-after keeps the cursor at its end point,
	 * and the one Animation drives both cursors so they stay aligned. Example: with offset 540,
	 * moving from hot to new slides the cursor from 0 to 540 px over 300 ms.
	 */
	private void pageChange(int position) {
		int cursorOffset = offset;
		Animation animation = null;
		switch (position) {
		case 0:
			setColor(true);
			if (currIndex == 1) {
				animation = new TranslateAnimation(cursorOffset, 0, 0, 0);
			}
			break;
		case 1:
			setColor(false);
			if (currIndex == 0) {
				animation = new TranslateAnimation(0, cursorOffset, 0, 0);
			}
			break;
		default:
			break;
		}
		currIndex = position;
		if (animation != null) {
			animation.setFillAfter(true);
			animation.setDuration(300);
			if (cursor != null)
				cursor.startAnimation(animation);
			if (mainCursor != null)
				mainCursor.startAnimation(animation);
		}
	}

	private void setColor(boolean isHot) {
		int lightBlue = getResources().getColor(R.color.light_blue);
		int gray = getResources().getColor(R.color.gray);
		mainHotBtn.setTextColor(isHot ? lightBlue : gray);
		hotBtn.setTextColor(isHot ? lightBlue : gray);
		mainNewBtn.setTextColor(isHot ? gray : lightBlue);
		newBtn.setTextColor(isHot ? gray : lightBlue);
	}

	private void clickNewOrHot(String type) {
		this.type = type;
		initData();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		setScrollPosition();
	}

	int distance;

	/**
	 * firstItemIndex and visibleItem are inherited fields, read after super.onScroll has run.
	 */
	private void setScrollPosition() {
		if (dynamicListview.getHeaderViewsCount() > 0) {
			if (firstItemIndex == 0 && visibleItem > 0) {
				if (distance == 0) {
					// Computed once and cached: the banner height minus 48 dp, the point at which
					// the fixed filter bar takes over.
					distance = getHeaderHeight()
							- Method.dipChangePx(48.0F, mContext);
				}
				// Example: a 600 px banner at 3x density gives distance 600 - 144 = 456. A banner
				// top of -228 gives title alpha 0.5, and a top of -456 or lower shows the fixed
				// bar.
				float scale =1.0f/ distance;
				int scrollOffset = getScrollY();
				if (scrollOffset <= -distance) {
					isShowMainFilterBar(true);
				} else {
					isShowMainFilterBar(false);
				}
				if (labelActivity != null) {
					labelActivity.setTitleAlpha(-scrollOffset * scale);
				}
			} else {
				// Once the banner is no longer the first row, the title is fully opaque and the
				// fixed bar stays shown.
				if (labelActivity != null) {
					labelActivity.setTitleAlpha(1f);
				}
				isShowMainFilterBar(true);
			}
		}
	}

	public int getHeaderHeight() {
		// Child 0 is the first visible row, which is the banner only while firstItemIndex is 0.
		View firstChild = dynamicListview.getChildAt(0);
		return firstChild != null ? firstChild.getHeight() : 0;
	}

	public int getScrollY() {
		View firstChild = dynamicListview.getChildAt(0);
		// Returns the top edge of the first visible row: 0 at rest and negative as the banner
		// scrolls up.
		return firstChild != null ? firstChild.getTop() : 0;
	}

	private void isShowMainFilterBar(boolean isShow) {
		if (filterBar != null) {
			if (isShow) {
				if (filterBar.getVisibility() == View.GONE) {
					filterBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (filterBar.getVisibility() == View.VISIBLE) {
					filterBar.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void showLabel(Message msg) {
		labelObj = (Label) msg.obj;
		if (labelObj != null && barLayout != null) {
			// The name comes from the fragment's current label, so synchLabel can match cached
			// labels by it.
			labelObj.setLabelName(label);
			careTotalText.setText(labelObj.getTotal());
			peoTotalText.setText(labelObj.getCareCount());

			// The image is loaded only when the URL differs from the last one; with no image, the
			// stored URL is reset and the random default is shown.
			if (checkStr(labelObj.getTopImg())) {
				if (!isEquels(labelObj.getTopImg())) {
					AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams,
							labelObj.getTopImg(), barImageView);
				}
			} else {
				topImage = null;
				barImageView.setImageResource(defaultImg);
			}
			if (checkStr(labelObj.getTell()) && labelActivity != null) {
				labelActivity.isShowNarrateText(true, labelObj.getTell());
			}
			isShowCareLayout(true);
			setCareBtn(labelObj.isCare());
			synchLabel();
		}
	}

	/**
	 * Side effect: a different URL is stored as the new topImage, so the next identical call
	 * reports it as the same.
	 */
	private boolean isEquels(String topImg) {
		boolean same = false;
		if (topImage != null && topImage.equals(topImg)) {
			same = true;
		} else {
			topImage = topImg;
		}
		return same;
	}

	/**
	 * Copies the care count, total and top image into the matching entry of the care list and of
	 * the full label list. Only the first match in each list is updated.
	 */
	private void synchLabel() {
		if (labelObj != null) {
			cycleLabels(params.getCareLabels());
			cycleLabels(params.getLabels());
		}
	}

	private void cycleLabels(List<Label> labels) {
		if (labels != null) {
			for (Label label : labels) {
				if (label.getLabelName().equals(labelObj.getLabelName())) {
					label.setCareCount(labelObj.getCareCount());
					label.setTotal(labelObj.getTotal());
					label.setTopImg(labelObj.getTopImg());
					break;
				}
			}
		}
	}

	private void setCareBtn(boolean isCare) {
		careBtn.setBackgroundResource(isCare ? R.drawable.label_care_bg_b_w
				: R.drawable.label_care_bg_b);
		careBtn.setText(isCare ? getString(R.string.already_attention)
				: getString(R.string.care));
		careBtn.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void setBtnEnabled(final boolean enabled) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				careBtn.setEnabled(enabled);
			}
		});
	}

	@Override
	protected void modifyLabel(Message msg) {
		// msg.obj must be a Boolean; it is unboxed here.
		boolean isCare = (Boolean) msg.obj;
		modifyLabelNum(isCare);
		setCareBtn(isCare);
		if (interMethod.careLister != null) {
			interMethod.careLister.init(false);
		}
	}

	/**
	 * 修改key的关注人数
	 * 
	 * @param isCare
	 */
	protected void modifyLabelNum(boolean isCare) {
		// The count is kept as a String, so it is parsed, adjusted and written back. Example: "12"
		// becomes "13" on care and "11" on cancel; a non-numeric count throws
		// NumberFormatException.
		int num = Integer.valueOf(labelObj.getCareCount());
		if (isCare) {
			num++;
		} else {
			num--;
		}
		labelObj.setCareCount(String.valueOf(num));
		peoTotalText.setText(labelObj.getCareCount());
		synchLabel();
	}

	/**
	 * 将置顶的动态添加至listview的head
	 * 
	 * @param dynamics
	 */
	@Override
	protected void isTop(List<Dynamic> dynamics) {
		// Pinned posts are split out only for the first page and only when Method.checkStr rejects
		// type.
		if (page == 0 && !Method.checkStr(type)) {
		// More headers than the fixed ones means the pinned list from the last load is still
		// attached, so it is removed before it may be added again.
		if (dynamicListview.getHeaderViewsCount() >= FIXED_HEADER_COUNT + 1) {
			dynamicListview.removeHeaderView(mlvDynamicTop);
		}
		// The loop walks a copy so posts can be removed from dynamics during it. Pinned posts
		// leave the caller's list and appear only in the header; for example, 10 posts with 2
		// pinned leave 8 in dynamics and 2 in topList.
		List<Dynamic> copyList = new ArrayList<Dynamic>(dynamics);
			List<Dynamic> topList = new ArrayList<Dynamic>();// 置顶
			for (Dynamic dynamic : copyList) {
				if (dynamic.isTop()) {
					topList.add(dynamic);
					dynamics.remove(dynamic);
				}
			}
			copyList.clear();
			if (topList.size() > 0) {
				// The adapter is created on the first pinned result; later results refill its list
				// in place.
				if (mTopAdapter == null) {
					mTopAdapter = new DynamicTopAdapter(mContext, topList);
					mlvDynamicTop.setAdapter(mTopAdapter);
				} else {
					mTopAdapter.getDynamics().clear();
					mTopAdapter.getDynamics().addAll(topList);
					mTopAdapter.notifyDataSetChanged();
				}
				// Added only when pinned posts exist; otherwise the list keeps just the two fixed
				// headers.
				dynamicListview.addHeaderView(mlvDynamicTop);
			}
		}
	}
}
