/*
 * Shows the skill-circle tab: two DynamicMain activities embedded as ViewPager pages through a
 * LocalActivityManager. A cursor under the "hot" and "new" labels slides between them.
 * onCreateView starts the manager, then sizes the cursor, wires the header and labels, and starts
 * both embedded activities as pages. Label clicks switch pages. Page changes recolor the labels
 * and animate the cursor. onDestroyView destroys the embedded activities.
 */
package com.android.nuonuo.gui.main.fmt;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.main.dynamic.DynamicMain;
import com.android.nuonuo.gui.main.dynamic.PublishDynamic;
import com.android.nuonuo.gui.main.label.ShowLabelActivity;
import com.android.nuonuo.gui.adapter.ActivityPagerAdapter;

import java.util.ArrayList;

/**
 * 技能圈碎片类
 * 
 */
public class SkillRingFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Created in each onCreateView and destroyed in onDestroyView, so the embedded activities live
	 * as long as the view.
	 */
	private LocalActivityManager manager = null;

	private ViewPager pager = null;
	private ImageView cursor;//底部
	private Button labelBtn,publishBtn;
	
	private TextView hotBtn,newBtn;
	
	/**
	 * Drives both the cursor width and its slide distance, and matches the two views added in
	 * initPagerViewer.
	 */
	private static final int pageNum = 2;// 初始化多少个子界面

	/**
	 * Screen width divided by pageNum; for example, a 1080 px screen gives 540 px for both the
	 * cursor width and its slide.
	 */
	private int offset = 0;// 动画图片偏移量
	
	/**
	 * Last selected page, used to pick the direction of the cursor animation.
	 */
	private int currIndex = 0;// 当前页卡编号

	Handler mHandler=new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		// singleMode is true, and create and resume are dispatched before getView calls
		// manager.startActivity, so the embedded activities start in the resumed state.
		manager = new LocalActivityManager(mActivity, true);
		manager.dispatchCreate(savedInstanceState);
		manager.dispatchResume();
		mContextView = mInflater.inflate(R.layout.dynamic_fragment, container, false);
		

		// Must precede initPagerViewer: MyOnPageChangeListener copies offset into its field when
		// built, so a later offset would leave the cursor with 0 to move.
		initImageView();
		initView();
		initPagerViewer();
		
		return mContextView;
	}

	@Override
	public void onDestroyView() {
		if (manager != null) {
			// Passing true finishes the embedded activities rather than only destroying their
			// windows.
			manager.dispatchDestroy(true);
		}
		super.onDestroyView();
	}


	private void initView() {
		Button back_btn=(Button) mContextView.findViewById(R.id.mx_topleft);
		back_btn.setVisibility(View.GONE);
	
		TextView top_title = (TextView) mContextView.findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.skill_ring));

		publishBtn= (Button) mContextView.findViewById(R.id.mx_topright);
		publishBtn.setBackgroundResource(R.drawable.publish_btn_bg);
		publishBtn.setOnClickListener(this);
		
		labelBtn= (Button) mContextView.findViewById(R.id.mx_topleft_btn);
		labelBtn.setOnClickListener(this);
		labelBtn.setVisibility(View.VISIBLE);
		
		newBtn=(TextView) mContextView.findViewById(R.id.new_btn);
		newBtn.setOnClickListener(this);
		
		hotBtn=(TextView) mContextView.findViewById(R.id.hot_btn);
		hotBtn.setOnClickListener(this);
		// Page 0 is "hot", so its label starts highlighted.
		setColor(hotBtn, newBtn);
		
	}

	/**
	 * 初始化图片
	 */
	private void initImageView() {
		
		cursor = (ImageView) mContextView.findViewById(R.id.cursor);
		DisplayMetrics dm = SystemParams.getParams().getDm(mActivity);// 获取分辨率
		offset = dm.widthPixels / pageNum;
		// The cursor height is 2.0 dip, converted to pixels by Method.dipChangePx.
		LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(dm.widthPixels/pageNum, Method.dipChangePx(2.0F, mContext));
		cursor.setLayoutParams(mParams);
		
	}


	private void initPagerViewer() {
		pager=(ViewPager) mContextView.findViewById(R.id.view_page);
		ArrayList<View> list = new ArrayList<View>();
		// The first page gets "is" set to "1" and the second gets no "is" extra. The ids "A" and
		// "B" keep the two embedded activities apart in the manager.
		list.add(addView("A", "1"));
		list.add(addView("B", ""));
		pager.setAdapter(new ActivityPagerAdapter(list));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	


	private View addView(String sign, String type) {
		Intent it = new Intent(mContext, DynamicMain.class);
		it.putExtra("user_id", "");
		it.putExtra("isMine", false);
		it.putExtra("isHideTop", true);
		// Only the exact string "1" adds the extra; anything else, including "", leaves it out.
		if(type.equals("1")){
			it.putExtra("is", "1");
		}
		return getView(sign, it);
	}

	private View getView(String id, Intent intent) {
		// The embedded activity's window decor view becomes the page view.
		return manager.startActivity(id, intent).getDecorView();

	}
	
	private void setColor(TextView mTV1,TextView mTV2){
		// The first label gets the highlight color and the second gets gray.
		mTV1.setTextColor(getResources().getColor(R.color.light_bule));
		mTV2.setTextColor(getResources().getColor(R.color.gray));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hot_btn:
			// Only moves the pager; the page-change listener then recolors the labels and animates
			// the cursor.
			pager.setCurrentItem(0);
			 
			break;
		case R.id.new_btn:
			pager.setCurrentItem(1);
			 
			break;
		case R.id.mx_topleft_btn:// 标签
			startActivity(new Intent().setClass(mContext, ShowLabelActivity.class));
			 
			break;
		case R.id.mx_topright:// 发布
			 startActivity(new Intent().setClass(mContext, PublishDynamic.class).putExtra("isSkillRing", true));
			 break;
		default:
			break;
		}
	}

	/**
	 * 界面事件
	 *
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
 
		
		/**
		 * Copied once at construction, so later changes to offset do not reach it.
		 */
		int one = offset;
		
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			Animation animation = null;
			switch (index) {
			case 0:
				setColor(hotBtn, newBtn);
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				}

				break;
			case 1:
				setColor(newBtn, hotBtn);
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				}

				break;
			}
			// Stored before the animation so the next selection knows which direction to slide.
			currIndex = index;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

}
