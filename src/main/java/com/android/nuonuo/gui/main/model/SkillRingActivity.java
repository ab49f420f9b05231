/*
 * Shows three tabs through a radio group and slides a cursor image under the checked tab. Each
 * tab's fragment is created lazily on first use and added once; later switches hide the previous
 * fragment and show the target. Switching runs setFragment, then changeCursor, then
 * changeFragment, with mType, mTo and mFrom shared between these steps. The first tab is only set
 * up after layout, once the tab width is known.
 */
package com.android.nuonuo.gui.main.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.main.fmt.DynamicFragment;
import com.android.nuonuo.gui.main.fmt.FM_label;
import com.android.nuonuo.gui.widget.CustomFoundDialog;

@SuppressWarnings("deprecation")
public class SkillRingActivity extends FragmentActivity {
	private ImageView mIV_cursor;// 游标
	private RadioGroup mRG_searchType;
	private RadioButton mRB_item;
	/**
	 * Width of one tab, measured from rb_item0 after layout; the cursor offset is this value
	 * multiplied by mType.
	 */
	private int mItemWidth;
	private DynamicFragment mFM_care;
	private FM_label mFM_label;
	private DynamicFragment mFM_new;
	private Fragment mFrom,mTo;
	private FragmentManager mFManager;
	private int mType;// 0:关注 ,1:标签，2：最新
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_skill_main);
		mFManager = getSupportFragmentManager();
		initView();
	}

	private void initView() {
		mRG_searchType = (RadioGroup) findViewById(R.id.rg_searchType);
		mRG_searchType.setOnCheckedChangeListener(new RGCheckedChangedListener());
		mRB_item = (RadioButton) findViewById(R.id.rb_item0);
		mIV_cursor = (ImageView)findViewById(R.id.iv_cursor);
		initCursor();
	}
	
	private class RGCheckedChangedListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// An unknown id leaves mType unchanged, so setFragment just re-applies the current
			// tab.
			switch (checkedId) {
			case R.id.rb_item0:
				mType = 0;
				break;
			case R.id.rb_item1:
				mType = 1;
				break;
			case R.id.rb_item2:
				mType = 2;
				break;
			}
			setFragment();
		}
	}
	
	/**
	 * 初始化游标
	 */
	private void initCursor() {
		// Posting defers the work until the view is laid out; before layout getWidth would return
		// 0 and the cursor would get no width.
		mIV_cursor.post(new Runnable() {
			@Override
			public void run() {
				mItemWidth = mRB_item.getWidth();
				ViewGroup.LayoutParams lp = mIV_cursor.getLayoutParams();
				lp.width = mItemWidth;
				// rb_item0 is checked in the layout, so check() does not notify the change
				// listener; the care tab is added once, here.
				mRG_searchType.check(R.id.rb_item0);
				mType = 0;
				setFragment();
			}
		});
	}
	
	public void setFragment(){
		switch (mType) {
		case 0:
			if(mFM_care==null){
				mFM_care = getDynamicFragment("3");
				// Only the care fragment gets the IsNull callback, which opens the found dialog.
				mFM_care.setIsNull(new DynamicFragment.IsNull() {
					@Override
					public void pop() {
						popDialog();
					}
				});
			}
			mTo = mFM_care;
			break;
		case 1:
			if(mFM_label==null){
				mFM_label = getLabelFragment();
			}
			mTo = mFM_label;
			break;
		case 2:
			if(mFM_new==null){
				// The latest tab uses the same fragment class as care, with an empty "type"
				// argument instead of "3".
				mFM_new = getDynamicFragment("");
			}
			mTo = mFM_new;
			break;
		default:
			break;
		}
		changeCursor();
	}
	
	protected void popDialog() {
		CustomFoundDialog foundDialog = new CustomFoundDialog(SkillRingActivity.this);
		foundDialog.setQuickCare(new CustomFoundDialog.QuickCare() {
			@Override
			public void care() {
				// After a quick care the care list reloads, provided that fragment has been
				// created.
				if(mFM_care!=null)
					mFM_care.initData();
			}
		});
	}

	private FM_label getLabelFragment(){
		return new FM_label();
	}
	public DynamicFragment getDynamicFragment(String type) {
		DynamicFragment fragment = new DynamicFragment();
		Bundle it = new Bundle();
		it.putString("type", type);
		fragment.setArguments(it);
		return fragment;
	}
	
	private void changeCursor(){
		// For example, with tabs 240 px wide, tab 2 gives a left margin of 480.
		int offest = mType * mItemWidth;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIV_cursor.getLayoutParams();
		lp.leftMargin = offest;
		mIV_cursor.setLayoutParams(lp);
		changeFragment();
	}
	
	private void changeFragment(){
		if (mTo == null && mFrom == null)
			return;
		FragmentTransaction t = mFManager.beginTransaction();
		t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// A fragment already added is just shown. On the very first switch mFrom is null, so the
		// target is only added; after that, the previous fragment is hidden and the new one is
		// added.
		if (mTo.isAdded()) {
			// commitAllowingStateLoss lets a switch go through even after the state has been
			// saved, at the cost that the change may be lost on restore.
			t.hide(mFrom).show(mTo).commitAllowingStateLoss();
		} else {
			if (mFrom == null) {
				t.add(R.id.layout_content, mTo).commitAllowingStateLoss();
			} else {
				t.hide(mFrom).add(R.id.layout_content, mTo).commitAllowingStateLoss();
			}
		}
		// Remembers the shown fragment so the next switch knows which one to hide.
		mFrom = mTo;
	}
	
}
