/*
 * Shows the details of one booking or activity passed in the intent and sends a request to cancel
 * or stop it. onCreate binds the views first, sets the title and then fills the description from
 * the extras, because initData writes into those views and replaces the title. The "from" extra
 * sets type, which selects one of two server URLs in onClick; the reply arrives in mHandler, which
 * shows a toast and closes the screen on success.
 */
package com.android.nuonuo.gui.main;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;

public class RefuseActivity extends Activity implements View.OnClickListener {
	private TextView top_title;
	private SystemParams params;
	private TextView btn_cancel = null;
	private TextView book_description = null;
	/**
	 * The "book_id" extra sent with the request; 0 when the extra is missing.
	 */
	private long id = 0;
	private static final int BOOK = 0;
	private static final int ACTIVITYS = 1;
	private int from = 0;
	/**
	 * Stays 6 if there is no intent; initData sets it to BOOK or ACTIVITYS, and any value other
	 * than BOOK selects the second URL.
	 */
	private int type = 6;
	private String book_user;
	private String book_name;
	private String book_date;
	private String book_time;
	private String book_place;
	private String book_note;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cancel_activity);
		params = SystemParams.getParams();
		MyApplication.getInstance().addActivity(this);
		initView();
		// Must run before initData, which overwrites the title text set here.
		initTitleView();
		initData();
	}
	
	private void initTitleView() {
		Button btn_back = (Button) findViewById(R.id.mx_topleft);
		btn_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.cancellation));
	}
	
	private void initData(){
		Intent intent = this.getIntent();
		if(intent != null){
			id = intent.getLongExtra("book_id", 0);
			// Any "from" value other than BOOK, including one not declared here, is treated as
			// ACTIVITYS.
			from = intent.getIntExtra("from", BOOK);
			book_user = intent.getStringExtra("book_user");
			book_name = intent.getStringExtra("book_name");
			book_date = intent.getStringExtra("book_date");
			book_time = intent.getStringExtra("book_time");
			book_place = intent.getStringExtra("book_place");
			book_note = intent.getStringExtra("book_note");
			
			// Only name, date and time get a placeholder; user, place and note are put into the
			// text as given.
			if(book_name == null)book_name = getString(R.string.not);
			if(book_date == null)book_date = getString(R.string.not);
			if(book_time == null)book_time = getString(R.string.not);
			// The booking view has six labelled lines including the note; the activity view has
			// five and leaves the note out.
			if(from == BOOK){
				top_title.setText(getString(R.string.send_book));
				btn_cancel.setText("取消预约");
				book_description.setText("预约对象："+book_user+"\n"
										+"预约科目："+book_name+"\n"
										+"预约地点："+book_place+"\n"
										+"预约日期："+book_date+"\n"
										+"预约时间："+book_time+"\n"
										+"预约备注："+book_note+"\n");
				type = BOOK;
			}else{
				top_title.setText(getString(R.string.current_activity));
				btn_cancel.setText("中止预约");
				book_description.setText("预约人："+book_user+"\n"
										+"预约项目："+book_name+"\n"
										+"预约地点："+book_place+"\n"
										+"预约日期："+book_date+"\n"
										+"预约时间："+book_time+"\n");
				type = ACTIVITYS;
			}
		}
	}

	private void initView() {
		btn_cancel = (TextView) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		book_description = (TextView) findViewById(R.id.book_description);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			String url;
			if(type == BOOK){
				// The two URLs differ only in their query value, chosen by type.
				url = HttpLink.HOST+":5818/nunu/im?j36";
			}else{
				url = HttpLink.HOST+":5818/nunu/im?j39";
			}
			SystemParams.getParams().bookOrActivityState(params.getAuth(this),
					url, id, mHandler);
			break;
		}
	}
	
	/**
	 * Code 13 means the request succeeded and closes the screen; 14 and 100 only show a toast, so
	 * the user can tap again.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 13:
				Method.showToast(R.string.operation_success, RefuseActivity.this);
				finish();
				break;

			case 14:
				Method.showToast(R.string.operation_fail, RefuseActivity.this);
				break;
			case 100:
				Method.showToast(R.string.error_net, RefuseActivity.this);
				break;
			}
		}
	};
}
