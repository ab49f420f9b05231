/*
 * Shows a list of dynamics inside one hosted DynamicFragment, titled from the launching Intent's
 * "type" and "key" extras, which are also passed on as the fragment's arguments. On recreation the
 * fragment restored by the FragmentManager is reused. While resumed, a listener on the shared
 * interMethod forwards dynamic changes to the fragment, and a double click calls the fragment's
 * setSelection.
 */
package com.android.nuonuo.gui.main.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.main.common.CommonDoubleClickActivity;
import com.android.nuonuo.gui.main.fmt.DynamicFragment;

/**
 * 动态页面
 */
public class DynamicActivity extends CommonDoubleClickActivity implements DoubleClickListener,View.OnClickListener{
	/**
	 * Tag under which the fragment is added and later looked up after recreation.
	 */
	private static final String SKILL_RING = "dynamic_fragment";
	private DynamicFragment fragment;
	private Bundle bundle;
	private String type;	//如果 type = 5 为收藏，6为个人动态
	private String key;		//标题
	private InterMethod.UpdateDynamicLister dynamicLister;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_layout);
		// Kept so initFrament can tell a first start (null) from a recreation.
		this.bundle = savedInstanceState;
		setDoubleClickListener(this);
		initIntent();
		initView();
		initFrament();
	}
	
	private void initIntent() {
		Intent intent = getIntent();
		if( intent != null ) {
			type = intent.getStringExtra("type");
			key = intent.getStringExtra("key");
		}
	}

	@Override
	protected void initView() {
		super.initView();
		setLayout();
	}
	
	/**
	 * 页面布局
	 */
	private void setLayout() {
		leftBtn.setBackgroundResource(R.drawable.back_btn);
		leftBtn.setOnClickListener(this);
		//如果 type = 5 为收藏，6为个人动态
		if( type != null && type.equals("5")) {
			titleView.setText(getString(R.string.mine_collect));
		} else if( type != null && type.equals("6")) {
			titleView.setText(getString(R.string.preson_dynamic));
		} else {
			titleView.setText(key);
		}
	}
	
	/**
	 * 初始加载
	 */
	private void initFrament() {
    	FragmentManager fm = getSupportFragmentManager();
    	FragmentTransaction ft = fm.beginTransaction();
    	// On recreation the FragmentManager has already restored the fragment, so adding another
    	// would stack a second copy; if none is found under the tag, fragment stays null and every
    	// later use is guarded.
    	if( bundle != null ) {
    		fragment = (DynamicFragment)fm.findFragmentByTag(SKILL_RING);
    	} else {
    		fragment = new DynamicFragment();
    		ft.add(R.id.dynamic_layout,fragment,SKILL_RING);
    		// Arguments are set before commit so they are in place before the fragment attaches.
    		sendBundle();
    		ft.commitAllowingStateLoss();
    	}
	}
	
	/**
	 * 传递参数
	 */
	private void sendBundle() {
		if( fragment != null ) {
			Bundle it = new Bundle();
        	it.putString("type", type);
        	it.putString("key", key);
        	fragment.setArguments(it);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initDynamicInterface();
	}
	
	/**
	 * 通知更新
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
		interMethod.dynamicLister = dynamicLister;
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it is still this activity's listener, so one installed later by
		// another screen is left in place.
		if( interMethod != null && interMethod.dynamicLister == dynamicLister ) {
			interMethod.dynamicLister = null;
		}
		super.onDestroy();
	}

	@Override
	public void click() {
		if( fragment != null ) {
			fragment.setSelection();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mx_topleft:
				finish();
				break;
	
			default:
				break;
		}
	}
}
