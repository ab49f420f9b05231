/*
 * Hosts the skill-topic fragment below a title bar whose right button opens search and whose back
 * button is hidden. The double-click callback from CommonScrollActivity is forwarded to the
 * fragment's setSelection. onResume and onPause bracket the page for analytics.
 */
package com.android.nuonuo.gui.main.model;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.DoubleClickListener;
import com.android.nuonuo.gui.main.activity.SearchAty;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.gui.main.fmt.FM_skillTopic;
import com.umeng.analytics.MobclickAgent;

public class SkillLib extends CommonScrollActivity implements View.OnClickListener,
		DoubleClickListener {

	private FM_skillTopic mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fm_skilllib);
		// click() dereferences mFragment, which initView assigns right after this registration.
		setDoubleClickListener(this);
		initView();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		initTopBtn();
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.skill_base));
		Button imgBtn_rightTitle = (Button) findViewById(R.id.mx_topright);
		imgBtn_rightTitle.setBackgroundResource(R.drawable.search_button_bg);
		imgBtn_rightTitle.setOnClickListener(this);

		// 隐藏返回按钮
		Button back = (Button) findViewById(R.id.mx_topleft);
		back.setVisibility(View.GONE);

		mFragment = new FM_skillTopic();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.fm_content, mFragment);
		// replace rather than add, so the container holds just this fragment.
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topright: // 搜索
			// The search screen receives an int "type" extra of 2.
			startActivity(new Intent().setClass(this, SearchAty.class)
					.putExtra("type", 2));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getString(R.string.skill_base));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getString(R.string.skill_base));
		MobclickAgent.onPause(this);
	}

	@Override
	public void click() {
		// A double click asks the fragment to reset its selection.
		mFragment.setSelection();
	}
}
