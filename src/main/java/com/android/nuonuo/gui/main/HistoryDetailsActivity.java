/*
 * Shows a read-only summary of a past booking, built from intent extras, including why the booking
 * became history. initView must run before initTitleView, because the latter uses the views the
 * former finds. The text is rebuilt in onResume each time the activity returns to the foreground.
 */
package com.android.nuonuo.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.app.MyApplication;

/**
 * 历史活动详情的显示
 */
public class HistoryDetailsActivity extends Activity {

	private TextView top_title, book_description = null;
	private Button btn_back = null;
	private String book_user = null, book_name = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化页面样式
		setContentView(R.layout.history_details);
		//将该Activity加入管理
		MyApplication.getInstance().addActivity(this);
		//初始化View
		initView();
		//初始化标题
		initTitleView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		if (intent != null) {
			//获得相关的数据
			book_user = intent.getStringExtra("book_user");
			book_name = intent.getStringExtra("book_name");
			String book_place = intent.getStringExtra("book_place");
			String book_date = intent.getStringExtra("book_date");
			String book_time = intent.getStringExtra("book_time");
			String book_note = intent.getStringExtra("book_note");
			// Place and note fall back to the not string; any other missing extra prints as
			// "null".
			if (book_place == null) {
				book_place = getString(R.string.not);
			}
			if (book_note == null) {
				book_note = getString(R.string.not);
			}
			String book_status = null;
			// A missing extra yields 10, which matches no case and so shows unknown_state; 0 and
			// 100 through 104 each select their own string.
			int status = intent.getIntExtra("book_status", 10);
			if (status == 0) {
				book_status = getString(R.string.negotiation);
			} else if (status == 100) {
				book_status = getString(R.string.success);
			} else if (status == 101) {
				book_status = getString(R.string.refuse);
			} else if (status == 102) {
				book_status = getString(R.string.stop);
			} else if (status == 103) {
				book_status = getString(R.string.be_overdue);
			} else if (status == 104) {
				book_status = getString(R.string.undo);
			} else {
				// 其它状态数值为未知状态
				book_status = getString(R.string.unknown_state);
			}
			//初始化描述
			book_description.setText("预约人：" + book_user + "\n预约项目："
					+ book_name + "\n预约地点: " + book_place + "\n预约日期："
					+ book_date + "\n预约时间：" + book_time + "\n活动备注： "
					+ book_note + "\n进入历史活动的原因: " + book_status + "\n");
		}
	}

	/**
	 * 初始化标题栏的信息
	 */
	private void initTitleView() {
		/* 左上角按钮，标题 */
		top_title.setText(getString(R.string.historical_activity));
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryDetailsActivity.this.finish();
			}
		});
	}

	/**
	 * 初始化View控件
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.mx_topleft);
		top_title = (TextView) findViewById(R.id.tv_title);
		book_description = (TextView) findViewById(R.id.book_description);
	}
}
