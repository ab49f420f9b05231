/*
 * Shows one Book passed in as intent extras and lets the user send one of two state requests for
 * it. initData turns the extras into a single block of text. onClick sends the book id to one of
 * two URLs through SystemParams.bookOrActivityState, and mHandler reports the outcome, closing the
 * screen on success.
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
import android.widget.EditText;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;

/**
 * 发送预约详情
 */
public class BookDetailActivity extends Activity implements View.OnClickListener {

	private TextView service_description;
	private EditText book_description;
	private Button btn_refuse = null;
	private Button btn_commit = null;
	/**
	 * Stays 0 when the book_id extra is missing, and that 0 is what the buttons then send.
	 */
	private long id = 0;
	private String desc = "";
	private SystemParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_commit_activity);
		// 0 is Activity.RESULT_CANCELED, so a caller waiting for a result sees a cancel; nothing
		// later in this class changes it.
		setResult(0);
		params = SystemParams.getParams();
		MyApplication.getInstance().addActivity(this);
		// initView must run before initData, because initData writes into service_description.
		initView();
		// 标题
		initTitleView();
		// 判断是否有数据传递过来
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
		TextView top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.get_book));
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			id = intent.getLongExtra("book_id", 0);
			String book_user = intent.getStringExtra("book_user");
			String book_name = intent.getStringExtra("book_name");
			String book_date = intent.getStringExtra("book_date");
			String book_time = intent.getStringExtra("book_time");
			String book_place = intent.getStringExtra("book_place");
			String book_note = intent.getStringExtra("book_note");
			// Missing fields show the R.string.not text; book_user gets no such fallback, so a
			// missing user is concatenated as the word null.
			if (book_name == null)
				book_name = getString(R.string.not);
			if (book_date == null)
				book_date = getString(R.string.not);
			if (book_time == null)
				book_time = getString(R.string.not);
			if (book_place == null)
				book_place = getString(R.string.not);
			if (book_note == null)
				book_note = getString(R.string.not);
			service_description.setText("预约对象：" + book_user + "\n" + "预约科目："
					+ book_name + "\n" + "预约地点：" + book_place + "\n" + "预约日期："
					+ book_date + "\n" + "预约时间：" + book_time + "\n" + "预约备注："
					+ book_note + "\n");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		service_description = (TextView) findViewById(R.id.service_description);
		book_description = (EditText) findViewById(R.id.book_description);
		btn_refuse = (Button) findViewById(R.id.btn_refuse);
		btn_refuse.setOnClickListener(this);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		desc = book_description.getText().toString();
		switch (v.getId()) { // 拒绝
		case R.id.btn_refuse:
			// The two buttons differ only in the URL; both send the same id and share mHandler.
			params.bookOrActivityState(params.getAuth(this),
					HttpLink.HOST+":5818/nunu/im?j37", id, mHandler);
			break;
		// 接受
		case R.id.btn_commit:
			params.bookOrActivityState(params.getAuth(this),
					HttpLink.HOST+":5818/nunu/im?j38", id, mHandler);
			break;
		default:
			break;
		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On 13 the screen closes; on 14 or 100 it stays open, so the user can press again.
			case 13:
				Method.showToast(R.string.operation_success,
						BookDetailActivity.this);
				finish();
				break;
			case 14:
				Method.showToast(R.string.operation_fail, BookDetailActivity.this);
				break;
			case 100:
				Method.showToast(R.string.error_net, BookDetailActivity.this);
				break;
			default:
				break;
			}

		};
	};
}
