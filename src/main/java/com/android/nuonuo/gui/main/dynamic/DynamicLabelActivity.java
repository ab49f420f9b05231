/*
 * Shows the skill-ring dynamics for one label inside a hosted DynamicLabelFragment, with other
 * layouts for a network error and for having no followed labels. onCreate reads the "type" and
 * "key" extras, builds the views and adds or reuses the fragment. When handler message 9 arrives,
 * loadData retitles the page from the first followed label in params and refreshes the fragment,
 * or switches to the recommendation layout. While resumed, a listener on the shared interMethod
 * forwards dynamic changes to the fragment, and analytics page timing brackets onResume and
 * onPause.
 */
package com.android.nuonuo.gui.main.dynamic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.Label;
import com.android.nuonuo.gui.main.common.CommonDoubleClickActivity;
import com.android.nuonuo.gui.main.fmt.DynamicLabelFragment;
import com.android.nuonuo.gui.main.label.CareLabelActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 技能圈
 */
@SuppressLint("NewApi")
public class DynamicLabelActivity extends CommonDoubleClickActivity implements View.OnClickListener, DoubleClickListener {
	private RelativeLayout dynamicLayout,notCareLabelLayout, netErrorLayout;
	private Button recommendSkillBtn, netErrorBtn;
	private TextView topTitle, narrateText;
	private String label, type;
	private DynamicLabelFragment fragment;
	/**
	 * Fragment tag used both to add the fragment and to find it again on recreation or retry.
	 */
	private static final String SKILL_RING = "1001";
	public ImageView progressImageView;
	private Bundle bundle;
	private InterMethod.UpdateDynamicLister dynamicLister;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.bundle = bundle;
		setDoubleClickListener(this);
		setContentView(R.layout.dynamic_label_layout);
		initIntent();
		initView();
		initData();
	}
	
	/**
	 * 初始化Intent
	 */
	private void initIntent() {
		Intent intent = getIntent();
		if( intent != null ) {
			type = intent.getStringExtra("type");
			label = intent.getStringExtra("key");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		leftBtn.setOnClickListener(this);
		rightBtn.setVisibility(View.GONE);
		topTitle = (TextView) findViewById(R.id.title_textview);
		dynamicLayout = (RelativeLayout) findViewById(R.id.dynamic_layout);
		notCareLabelLayout = (RelativeLayout) findViewById(R.id.not_care_label_layout);
		recommendSkillBtn = (Button) findViewById(R.id.recommend_skill_btn);
		recommendSkillBtn.setOnClickListener(this);
		narrateText = (TextView) findViewById(R.id.narrate_textview);
		netErrorLayout = (RelativeLayout) findViewById(R.id.net_error);
		netErrorBtn = (Button) findViewById(R.id.net_error_btn);
		netErrorBtn.setOnClickListener(this);
		progressImageView = (ImageView) findViewById(R.id.progress_imageview);
		setLayout();
	}

	private void setLayout() {
		leftBtn.setBackgroundResource(R.drawable.back_btn);
		// An empty or missing label leaves topTitle unchanged.
		if( label != null && !label.equals("") ) {
			topTitle.setText(label);
		}
	}

	private void initData() {
		setFrament();
	}

	/**
	 * 初始加载
	 */
	private void loadData() {
		// The error layout is hidden first; the branches below then choose between the dynamics
		// layout and the recommendation layout, since both helpers set dynamicLayout and the last
		// call wins.
		isShowNetError(false);
		// Only the first followed label is used; e.g. with followed labels [A, B] the title and
		// the fragment switch to A.
		if (params.getCareLabels() != null && params.getCareLabels().size() > 0 ) {
			setLabelText(true, (Label) params.getCareLabels().get(0));
			// With no fragment yet, one is created with the new label as its argument; otherwise
			// the existing one is told to switch label.
			if( fragment == null ) {
				setFrament();
			} else {
				fragment.updateLabel(label);
			}
		} else {
			isHide(true);		//没有关注任何标签
		}
	}

	/**
	 * 设置相关标签
	 */
	private void setLabelText(boolean isHave, Label labelObj) {
		if (isHave) {
			isHide(false);
			label = labelObj.getLabelName();
			topTitle.setText(label);
		} else {
			isHide(true);
		}
	}

	private void isHide(boolean isHide) {
		isShowRecommend(isHide);
		narrateText.setVisibility(View.GONE);
		// With no followed label the base title shows and the label title and back button are
		// hidden; the shown state is the reverse.
		titleView.setVisibility(isHide ? View.VISIBLE : View.GONE);
		topTitle.setVisibility(isHide ? View.GONE : View.VISIBLE);
		leftBtn.setVisibility(isHide ? View.GONE : View.VISIBLE);
		setTitleAlpha(1.0f);
	}

	private void setFrament() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (bundle != null || fm.findFragmentByTag(SKILL_RING) != null) {
			// On recreation or retry the existing fragment is found by tag "1001" and refreshed
			// with the current label. If none is found, a new one is added.
			fragment = (DynamicLabelFragment) fm.findFragmentByTag(SKILL_RING);
			if (fragment != null) {
				fragment.updateLabel(label);
				fragment.setSelection();
			} else {
				initFrament(ft);
			}
		} else {
			initFrament(ft);
		}
		// Runs after either branch so a reused fragment also gets a reference to this activity.
		if( fragment != null ) {
			fragment.setTopLayout(this);
		}
	}

	private void initFrament(FragmentTransaction ft) {
		fragment = new DynamicLabelFragment();
		ft.add(R.id.dynamic_layout, fragment, SKILL_RING);
		// Arguments go on the new fragment before commit; label is the Intent's key, or the
		// followed label if loadData replaced it first.
		sendBundle();
		ft.commitAllowingStateLoss();
	}

	/**
	 * 传递参数
	 */
	private void sendBundle() {
		if (fragment != null) {
			Bundle it = new Bundle();
			it.putString("type", type);
			it.putString("key", label);
			fragment.setArguments(it);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.net_error_btn:
				// Retry hides the error layout and re-runs the fragment setup, which finds the
				// existing fragment by tag and refreshes it with the current label.
				isShowNetError(false);
				initData();
				break;
			case R.id.recommend_skill_btn:
				startActivity(new Intent().setClass(this, CareLabelActivity.class));
				break;
			case R.id.mx_topleft:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initDynamicInterface();
		MobclickAgent.onPageStart(getString(R.string.skill_ring));
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getString(R.string.skill_ring));
		MobclickAgent.onPause(this);
	}

	/**
	 * 更新动态刷新页面
	 */
	private void initDynamicInterface() {
		dynamicLister = new InterMethod.UpdateDynamicLister() {
			@Override
			public void isUpdate(boolean isModify,boolean isDelete,Dynamic d) {
				if( fragment != null ) {
					fragment.updateDynamic(isModify,isDelete,d);
				}
			}
		};
		// Each resume overwrites the shared listener field, so the most recently resumed screen
		// receives updates.
		interMethod.dynamicLister = dynamicLister;
	}

	@Override
	protected void onDestroy() {
		// Cleared only if still this activity's listener, leaving one that another screen
		// installed afterward.
		if( interMethod != null && interMethod.dynamicLister == dynamicLister ) {
			interMethod.dynamicLister = null;
		}
		super.onDestroy();
	}
	
	private void isShowNetError(boolean isShow) {
		netErrorLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		dynamicLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}
	
	private void isShowRecommend(boolean isShow) {
		notCareLabelLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		dynamicLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}



	@Override
	public void click() {
		if( fragment != null ) {
			fragment.setSelection();
		}
	}
	
	public void isShowNarrateText(boolean isShow,String text) {
		if( isShow ) {
			// Text is only replaced when showing; hiding keeps the last text.
			narrateText.setText(text);
		}
		narrateText.setVisibility(
		isShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Created as a field during construction on the main thread, so the visibility changes and
	 * loadData it triggers run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				isShowNetError(true);
				break;
			case 9:
				loadData();
				break;
			case 10:
				Method.showToast(R.string.get_care_label_fail, DynamicLabelActivity.this);
				break;
			default:
				break;
			}
		}
	};
	
	@SuppressLint("NewApi")
	public void setTitleAlpha(float alpha){
		// View.setAlpha exists from API 11; the test is strictly greater, so API 11 itself also
		// takes the animation path.
		if(Method.getAndroidSDKVersion() > 11){
			bgLayout.setAlpha(alpha);
		}else{
			Animation alphaAnimation=new AlphaAnimation(alpha, alpha);
			// A zero-length animation from alpha to alpha with fill-after keeps the view at that
			// transparency after it ends.
			alphaAnimation.setFillAfter(true);
			bgLayout.startAnimation(alphaAnimation);
		}
	}
}
