/*
 * Contact screen with two pager pages, each the window of a NearlyActivity started through the
 * inherited activity manager, one with type "6" and one with an empty type. The title buttons
 * switch pages, the top-right button opens a search popup that launches SkillActivity with the
 * key, and a double click asks the current page's registered listener to scroll to the top. A
 * search guide popup is shown only while the first-search flag is set.
 */
package com.android.nuonuo.gui.main.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.gui.adapter.ActivityPagerAdapter;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.main.common.CommonPagerActivity;
import com.android.nuonuo.gui.main.skill.SkillActivity;
import com.android.nuonuo.gui.main.user.NearlyActivity;
import com.android.nuonuo.gui.widget.popup.CustomSearchSkillPopup;
import com.android.nuonuo.gui.widget.popup.GuidePopup;

import java.util.ArrayList;

/**
 * 联系人页面
 * 
 * 
 */
public class ContactActivity extends CommonPagerActivity implements
		View.OnClickListener, DoubleClickListener {
	private ActivityPagerAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPageName = getString(R.string.contact_people);
		super.onCreate(savedInstanceState);
		setDoubleClickListener(this);
		// Both steps use inherited views such as rightBtn, title_bar and pager, so they run after
		// super.onCreate.
		initView();
		initPagerViewer();
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		// 设置搜索按键监听
		rightBtn.setOnClickListener(this);
		rightBtn.setBackgroundResource(R.drawable.search_button_bg);
		comLeftBtn.setText(getString(R.string.hot));
		comLeftBtn.setOnClickListener(this);
		comRightBtn.setOnClickListener(this);
		comRightBtn.setText(getString(R.string.nearly));
		popGuide();
	}

	/**
	 * 显示搜索向导
	 * */
	private void popGuide() {
		// A pre-draw listener is used because title_bar.getHeight() is only known after layout;
		// offsetting by minus that height lays the popup over the title bar.
		ViewTreeObserver vto = title_bar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// The listener stays registered and runs before every draw, so the null check plus
				// the first-search flag, cleared at once, keep the guide to a single showing.
				if (guidePopup == null && params.isFirstSearch(ContactActivity.this)) {
					params.setFirstSearch(ContactActivity.this);
					guidePopup = new GuidePopup(title_bar,
							R.layout.guide_search_public);
					guidePopup.showAsDropDown(title_bar, 0,
							-title_bar.getHeight());
				}
				// Returning true lets the frame draw.
				return true;
			}
		});

	}

	/**
	 * 初始化分页器对象
	 */
	private void initPagerViewer() {
		ArrayList<View> list = new ArrayList<View>();
		// Index 0 is page A with type "6" and index 1 is page B with an empty type; onClick and
		// click depend on this order.
		list.add(addView("A", "6"));
		list.add(addView("B", ""));
		adapter = new ActivityPagerAdapter(list);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
	}

	/**
	 * 开启一个view
	 *
	 * @param sign
	 * @param type
	 * @return
	 */
	private View addView(String sign, String type) {
		Intent intent = new Intent(this, NearlyActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("isHideTop", true);
		return getView(sign, intent);
	}

	/**
	 * 获取页面视图
	 *
	 * @param id
	 * @param intent
	 * @return
	 */
	private View getView(String id, Intent intent) {
		// Embeds the started activity's window content as a pager page, named by id within the
		// manager.
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			pager.setCurrentItem(0);
			break;
		case R.id.right_btn:
			pager.setCurrentItem(1);
			break;
			// 显示搜索页面
		case R.id.mx_topright:
			showSearchPopup(v);
			break;
		}
	}

	/**
	 * 显示搜索窗口
	 * */
	private void showSearchPopup(View v) {
		CustomSearchSkillPopup searchSkillPopup = new CustomSearchSkillPopup(v,
				this);
		searchSkillPopup.showAsDropDown(title_bar, 0, -title_bar.getHeight());
		searchSkillPopup.setSearchSkill(new CustomSearchSkillPopup.SearchSkill() {
			@Override
			public void search(String searchKey) {
				// A null or empty key launches nothing.
				if (searchKey != null && !searchKey.equals("")) {
					Category category = new Category();
					category.setName(searchKey);
					// The search key travels as the name of a Category with the fixed id -99.
					category.setId("-99");
					Intent intent = new Intent(ContactActivity.this,
							SkillActivity.class);
					intent.putExtra("mycategory", category);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void click() {
		// currIndex comes from the parent pager activity; page 0 calls the recommend listener, any
		// other page the nearly listener, and each call is skipped if that listener is unset.
		if (currIndex == 0) {//推荐
			if (interMethod.topRecommendLister != null) {
				interMethod.topRecommendLister.top();
			}
		} else {
			if (interMethod.topNearlyLister != null) {
				interMethod.topNearlyLister.top();
			}
		}
	}

}
