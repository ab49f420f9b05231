/*
 * Hosts a DynamicLabelFragment for one label in one of two modes chosen by the isSkillRing intent
 * extra. In skill-ring mode it makes sure the label lists in params are loaded, asking for them
 * with the handler as callback. It then shows the first cared label, or a layout recommending
 * labels when there is none. It also registers interMethod listeners so other code can report care
 * changes, jump to a label, toggle a prompt icon and open or lock the drawer. Otherwise it shows
 * the fragment for the intent's label with a back button, and reuses a fragment restored under tag
 * "1001".
 */
package com.android.nuonuo.gui.main.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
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
import com.android.nuonuo.gui.widget.popup.GuideAnimPopup;

/**
 * 动态标签页面
 * 
 * 
 */
@SuppressLint("NewApi")
public class DynamicLabelActivity extends CommonDoubleClickActivity  implements
 View.OnClickListener,DoubleClickListener {
	private TextView topTitle,narrateText;
	private RelativeLayout dynamicLayout,notCareLabelLayout,netErrorLayout;
	//标签碎片
	private DynamicLabelFragment fragment;
	public ImageView progressImageView;
	private ImageView promptImageView;
	private GuideAnimPopup guidePopup;//向导对象
	/**
	 * is and label come from the intent and go to a new fragment as arguments; label then tracks
	 * the label shown in the title.
	 */
	private String is,label;
	private Button recommendSkillBtn,netErrorBtn;
	private Bundle bundle;

	private static final String SKILL_RING = "1001";

	/**
	 * Read once from the intent and used by layout, data loading, clicks and lifecycle.
	 */
	private boolean isSkillRing;

	/**
	 * 处理获取标签的结果
	 * */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9:
				loadData();
				break;
			case 10:
				Method.showToast(R.string.get_care_label_fail, DynamicLabelActivity.this);
				break;
			case 100:
				isShowNetError(true);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Saved state is kept so setFrament can reuse a restored fragment instead of adding a
		// second one.
		this.bundle=bundle;
		setDoubleClickListener(this);
		setContentView(R.layout.dynamic_label_layout);
		// Extras are read before mPageName and the views use label.
		initIntent();
		mPageName = label;
		initView();
		initData();
	}

	/**
	 * 初始化Intent
	 * */
	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			isSkillRing = intent.getBooleanExtra("isSkillRing", false);
			is = intent.getStringExtra("is");
			label = intent.getStringExtra("label");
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
		netErrorLayout=(RelativeLayout) findViewById(R.id.net_error);
		netErrorBtn=(Button) findViewById(R.id.net_error_btn);
		netErrorBtn.setOnClickListener(this);
		promptImageView = (ImageView) findViewById(R.id.prompt_imageview);
		progressImageView = (ImageView) findViewById(R.id.progress_imageview);
		setLayout();
	}

	private void setLayout() {
		if (isSkillRing) {
			/** 将技友圈数据以展现 **/
			titleView.setText(getString(R.string.skill_ring));
			// The title text is set but hidden until isHide(true) shows it when no cared labels
			// remain.
			titleView.setVisibility(View.GONE);
			leftBtn.setBackgroundResource(R.drawable.sideslip_btn);
		} else {
			leftBtn.setBackgroundResource(R.drawable.back_btn);
		}
		if (label != null && !label.equals("")) {
			topTitle.setText(label);
		}
	}

	private void initData() {
		if (isSkillRing) {
			initInter();
			// Labels already in params are used directly; otherwise the reply comes through the
			// handler, whose message 9 calls loadData.
			if (params.getLabels() != null) {
				loadData();
			} else {
				params.getShowLabel(this, handler);
			}
		} else {
			// Outside skill-ring mode the intent's label is shown with no label lookup.
			setFrament();
		}
	}

	private void initInter() {
		// 初始化关注
		interMethod.careLister = new InterMethod.CareLister() {
			@Override
			public void init(boolean isInit) {
				// true fetches labels again; otherwise an empty cared list shows the recommend
				// layout, and a non-empty one reloads only while the recommend layout is visible.
				if (isInit) {
					params.getShowLabel(DynamicLabelActivity.this, handler);
				} else if (params.getCareLabels() != null) {
					// 判断是否关注完所有的标签
					if (params.getCareLabels().size() == 0) {
						isHide(true);
					} else if (notCareLabelLayout.getVisibility() == View.VISIBLE) {
						loadData();
					}

				}
			}
		};
		interMethod.jumpLabelLister = new InterMethod.JumpLabelLister() {
			@Override
			public void jump(String lab) {
				// Skipped when there is no current label or it is already shown.
				if (label == null || label.equals(lab)) {
					return;
				}
				// The loop variable shadows the field, but setLabelText still writes the field, so
				// title and label follow the matching Label.
				for (Label label : params.getCareLabels()) {
					if (lab.equals(label.getLabelName())) {
						setLabelText(true, label);
						break;
					}
				}
				// The fragment is updated with lab even if no cared label matched.
				if (fragment != null) {
					fragment.updateLabel(lab);
				}
			}
		};
		interMethod.labelPromptLister = new InterMethod.LabelPromptLister() {
			@Override
			public void prompt(final boolean isPrompt) {
				// Posted through the handler, which is created with the activity, so the view
				// change runs on that thread whatever thread calls prompt.
				handler.post(new Runnable() {
					@Override
					public void run() {
						promptImageView
								.setVisibility(isPrompt ? View.VISIBLE : View.GONE);
					}
				});
			}
		};
	}

	/**
	 * 加载数据
	 * */
	private void loadData() {
		// Hides the error layout first, as the retry and reply paths both end here.
		isShowNetError(false);
		if (params.getCareLabels() != null
				&& params.getCareLabels().size() > 0) {
			// Always opens on the first cared label, replacing any label from the intent.
			setLabelText(true, params.getCareLabels().get(0));
			if (fragment == null) {
				setFrament();
			} else {
				fragment.updateLabel(label);
			}
		} else {
			isHide(true);
		}
	}

	/**
	 * 设置标签名
	 * */
	private void setLabelText(boolean isHave, Label labelObj) {
		if (isHave) {
			isHide(false);
			label = labelObj.getLabelName();
			topTitle.setText(label);
		} else {
			isHide(true);
		}
	}

	/**
	 * 设置布局是否隐藏
	 * */
	private void isHide(boolean isHide) {
		// true shows the recommend layout with the generic title and no left button; false shows
		// the feed under the label title; both reset the title background to full opacity.
		isShowRecommend(isHide);
		narrateText.setVisibility(View.GONE);
		titleView.setVisibility(isHide ? View.VISIBLE : View.GONE);
		topTitle.setVisibility(isHide ? View.GONE : View.VISIBLE);
		leftBtn.setVisibility(isHide ? View.GONE : View.VISIBLE);
		setTitleAlpha(1);
	}

	/**
	 * 设置frament
	 * */
	private void setFrament() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// With saved state the fragment may already be restored under tag "1001"; reusing it
		// avoids stacking a duplicate.
		if (bundle != null) {
			//从保存的实例中找标签
			fragment = (DynamicLabelFragment) fm.findFragmentByTag("1001");
			if (fragment != null) {//动态标签碎片
				fragment.updateLabel(label);
				fragment.setSelection();
			} else {
				initFrament(ft);
			}
		} else {
			initFrament(ft);
		}
		if (fragment != null) {
			// The activity is handed to the fragment on both the restored and the new path.
			fragment.setTopLayout(this);
		}

	}

	/**
	 *新建一个标签碎片
	*/
	private void initFrament(FragmentTransaction ft) {
		fragment = new DynamicLabelFragment();
		ft.add(R.id.dynamic_layout, fragment, "1001");// 加入界面中
		// Arguments are set before the commit attaches the fragment, as setArguments requires.
		sendBundle();
		// Allowing state loss lets this commit run even if it comes from a handler reply after
		// state was saved.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Window focus gives the title bar its height for the popup offset; the first-add-label
		// flag limits the guide to one showing, in skill-ring mode with a fragment present.
		if (hasFocus && isSkillRing && fragment != null) {
			if (params.isFirstAddLabel(this)) {
				params.setFirstAddLabel(this);
				guidePopup = new GuideAnimPopup(mainLayout, R.layout.guide_add_label);
				guidePopup.showAsDropDown(findViewById(R.id.title_bar), 0,
						-findViewById(R.id.title_bar).getHeight());
			}
		}

	}

	/**
	 * 发送参数进去
	 * */
	private void sendBundle() {
		if (fragment != null) {
			Bundle args = new Bundle();
			args.putString("is", is);
			args.putString("label", label);
			fragment.setArguments(args);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_error_btn:
			initData();
			break;
		case R.id.recommend_skill_btn:
			startActivity(new Intent().setClass(DynamicLabelActivity.this,
					CareLabelActivity.class));
			break;
		case R.id.mx_topleft:
			// In skill-ring mode the left button opens the drawer through interMethod instead of
			// closing the screen.
			if (isSkillRing) {// 技友圈中的左侧点击
				isOpenDrawer(true);
			} else {
				finish();
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered again on every resume so this activity's fragment gets dynamic changes after
		// returning here.
		initDynamicInterface();
		if (isSkillRing) {
			isTouchDrawer(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isSkillRing) {
			// On pause the drawer is closed and locked; onResume unlocks it.
			isOpenDrawer(false);
			isTouchDrawer(false);
		}
	}

	/**
	 * 打开或关闭Drawer
	 * */
	private void isOpenDrawer(boolean isOpen) {
		if (interMethod.drawerOpenLister != null) {
			interMethod.drawerOpenLister.isOpen(isOpen);
		}
	}

	/**
	 * 是否能触摸Drawer
	 * */
	private void isTouchDrawer(boolean isTouch) {
		if (interMethod.drawerTouchLister != null) {
			interMethod.drawerTouchLister.isTouch(isTouch);
		}
	}

	/**
	 * 初始化动态接口
	 * */
	private void initDynamicInterface() {
		interMethod.dynamicLister = new InterMethod.UpdateDynamicLister() {
			@Override
			public void isUpdate(boolean isModify, boolean isDelete,
					Dynamic d) {
				if (fragment != null) {
					fragment.updateDynamic(isModify, isDelete, d);
				}
			}
		};
	}

	/** 设置网络错误布局是否显示 **/
	private void isShowNetError(boolean isShow) {
		netErrorLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		// The error and feed layouts are kept mutually exclusive.
		dynamicLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}
	/**
	 * 设置布局
	 */
	private void isShowRecommend(boolean isShow) {
		notCareLabelLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		dynamicLayout.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	@Override
	public void click() {
		if (fragment != null) {
			fragment.setSelection();
		}
	}
	/**
	 * Hiding leaves the previous text in place.
	 */
	public void isShowNarrateText(boolean isShow,String text){
		if(isShow){
			narrateText.setText(text);
		}
		narrateText.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置标题的Alpha
	 */
	@SuppressLint("NewApi")
	public void setTitleAlpha(float alpha) {
		// On API 11 and below an AlphaAnimation from alpha to alpha with fillAfter holds the
		// value; the check is > 11, so API 11 also takes this path.
		if (Method.getAndroidSDKVersion() > 11) {
			bgLayout.setAlpha(alpha);
		} else {
			AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
			alphaAnimation.setFillAfter(true);
			bgLayout.startAnimation(alphaAnimation);
		}
	}
}
