/*
 * Screen listing Book records in two tabs, chosen through the type field, where a tap opens a
 * detail screen for the chosen Book. Every load is requested by posting BOOKLIST_MSGNO to
 * mHandler, whose handling calls initData. initData picks one of two URLs from type, and the reply
 * returns to the same handler, where what 13 installs a new BookAdapter over the received list.
 * onResume and both tab buttons post that message, so the list is fetched again each time the
 * screen comes forward or a tab is chosen.
 */
package com.android.nuonuo.gui.main;

import com.android.nuonuo.comm.HttpLink;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.BookAdapter;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.Book;

import java.util.List;

public class BookListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final int GET_BOOK = 1;
	private static final int SEND_BOOK = 0;
	private static final int BOOKLIST_MSGNO = 0x4001;
	private SystemParams params;
	private List<Book> mBooks = null;
	private BookAdapter mBookAdapter = null;
	private ListView listview = null;
	private TextView book_title = null;
	private TextView sendBookBtn;
	private TextView getBookBtn;
	private View send_view, get_view;
	/**
	 * Starts on SEND_BOOK; onClick changes it before posting the load message, so initData reads
	 * the tab just chosen.
	 */
	private int type = SEND_BOOK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_layout);
		initView();
		params = SystemParams.getParams();
		MyApplication.getInstance().addActivity(this);
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.book_list_view);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		book_title = (TextView) findViewById(R.id.tv_title);
		book_title.setText(getResources().getString(R.string.book));
		// 返回
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setOnClickListener(this);
		sendBookBtn = (TextView) findViewById(R.id.send_book_btn);
		sendBookBtn.setOnClickListener(this);
		getBookBtn = (TextView) findViewById(R.id.get_book_btn);
		getBookBtn.setOnClickListener(this);
		send_view = findViewById(R.id.send_view);
		get_view = findViewById(R.id.get_view);
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				if (msg.obj != null) {
					// mBooks is the same list the adapter shows, and onItemClick later indexes it
					// by position.
					mBooks = (List<Book>) msg.obj;
					mBookAdapter = new BookAdapter(BookListActivity.this,
							mBooks, R.layout.nuonuo_book);
					listview.setAdapter(mBookAdapter);
					mBookAdapter.notifyDataSetChanged();
				}
				break;
			case 14:
				Method.showToast(R.string.load_data_fail, BookListActivity.this);
				break;
			case 100:
				Method.showToast(R.string.error_net, BookListActivity.this);
				break;
			case BOOKLIST_MSGNO:
				initData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 发送空消息加载预约列表
		mHandler.sendEmptyMessage(BOOKLIST_MSGNO);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mBooks is null when no list reply ever arrived, hence the check.
		if (mBooks != null) {
			mBooks.clear();
		}
	}

	protected void initData() {
		String url = "";
		if (type == SEND_BOOK) { // 自己预约的其他人
			url = HttpLink.HOST+":5818/nunu/im?j12";
		} else { // 其他人预约自己
			url = HttpLink.HOST+":5818/nunu/im?j13";
		}
		params.bookOrActivity(params.getAuth(this), url, mHandler);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.send_book_btn:
			type = SEND_BOOK;
			// 0 and 4 are View.VISIBLE and View.INVISIBLE, so only the chosen tab's underline
			// shows.
			setBtn(0, 4);
			setBtnColor(R.color.light_bule, R.color.gray);
			mHandler.sendEmptyMessage(BOOKLIST_MSGNO);
			break;
		case R.id.get_book_btn:
			type = GET_BOOK;
			setBtn(4, 0);
			setBtnColor(R.color.gray, R.color.light_bule);
			mHandler.sendEmptyMessage(BOOKLIST_MSGNO);
			break;
		case R.id.mx_topleft:
			finish();
			break;
		}
	}

	/**
	 * 设置下划线布局显示
	 */
	private void setBtn(int sIsShow, int gIsShow) {
		send_view.setVisibility(sIsShow);
		get_view.setVisibility(gIsShow);
	}

	/**
	 * 设置显示文字颜色
	 */
	private void setBtnColor(int sColor, int gColor) {
		sendBookBtn.setTextColor(getResources().getColor(sColor));
		getBookBtn.setTextColor(getResources().getColor(gColor));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Returns false, leaving the long press unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Indexes mBooks directly, so it relies on the handler having stored the list the adapter
		// shows.
		Book book = mBooks.get(position);
		if (type == SEND_BOOK) {
			Intent intent = new Intent(this, RefuseActivity.class);
			// SEND_BOOK is 0 here, while ActionActivity and BookActOnClick pass 1 under the same
			// from key.
			intent.putExtra("from", SEND_BOOK);
			Method.setBookIntent(intent, book);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, BookDetailActivity.class);
			Method.setBookIntent(intent, book);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
