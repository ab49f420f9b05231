/*
 * Screen listing Book records in two tabs, current and history, selected through the type field.
 * Every load goes through initData, which picks one of two URLs from type and passes mHandler to
 * SystemParams.bookOrActivity. The handler then builds a fresh adapter of the kind that matches
 * the tab. Loading happens in onResume and on each tab click, so the list is fetched again
 * whenever the screen returns to the front. An item click opens a detail screen for the tapped
 * Book, and a long click in the history tab prepares a confirmation dialog that sends a state
 * request for that Book's id.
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
import com.android.nuonuo.gui.adapter.CurrentBookAdapter;
import com.android.nuonuo.gui.adapter.HistoryBookAdapter;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.Book;
import com.android.nuonuo.gui.widget.CustomHintDialog;

import java.util.List;

public class ActionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private final static int CURRENT_ACTS = 0;
	private final static int HISTORY_ACTS = 1;

	private SystemParams params;
	private List<Book> activitys;
	private HistoryBookAdapter mhisBookAdapter = null;
	private CurrentBookAdapter mcurBookAdapter = null;
	private ListView hActivitysList;
	private TextView cActBtn;
	private TextView hActBtn;
	private View send_view, get_view;
	/**
	 * Shared tab state: initData, the handler and both item listeners read it, so the URL, the
	 * adapter type and the detail screen all follow the last tab clicked.
	 */
	private int type = 0;
	private TextView activity_title = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frament_action);
		params = SystemParams.getParams();
		MyApplication.getInstance().addActivity(this);
		initView();
		initTitleView();
	}

	private void initView() {
		hActivitysList = (ListView) findViewById(R.id.activity_list_view);
		hActivitysList.setOnItemClickListener(this);
		hActivitysList.setOnItemLongClickListener(this);
		activity_title = (TextView) findViewById(R.id.tv_title);
		activity_title.setText(getResources().getString(R.string.book));
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setOnClickListener(this);
		cActBtn = (TextView) findViewById(R.id.current_activity_btn);
		cActBtn.setOnClickListener(this);
		hActBtn = (TextView) findViewById(R.id.history_activity_btn);
		hActBtn.setOnClickListener(this);
		send_view = findViewById(R.id.send_view);
		get_view = findViewById(R.id.get_view);
	}

	private void initTitleView() {
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setOnClickListener(this);
		Button sMessage = (Button) findViewById(R.id.mx_topright);
		sMessage.setVisibility(View.GONE);
		TextView top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.activity));
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:
				// A null obj leaves the previous adapter and list in place.
				if (msg.obj != null) {
					activitys = (List<Book>) msg.obj;
					// type is read when the response arrives, not when it was requested, so a
					// reply that lands after a tab switch is shown with the adapter of the newly
					// chosen tab.
					if (type == CURRENT_ACTS) {
						mcurBookAdapter = new CurrentBookAdapter(
								ActionActivity.this, activitys,
								R.layout.nuonuo_book);
						hActivitysList.setAdapter(mcurBookAdapter);
						mcurBookAdapter.notifyDataSetChanged();
					} else {
						mhisBookAdapter = new HistoryBookAdapter(
								ActionActivity.this, activitys,
								R.layout.nuonuo_book);
						hActivitysList.setAdapter(mhisBookAdapter);
						mhisBookAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 14:
				Method.showToast(R.string.load_data_fail, ActionActivity.this);
				break;
			case 100:
				Method.showToast(R.string.error_net, ActionActivity.this);
				break;
			case 1:
				Method.showToast(R.string.delete_fail, ActionActivity.this);
				break;
			// what 19 triggers the same reload as onResume, for whichever tab is selected.
			case 19:
				loadData();
				break;
			default:
				break;
			}
			return;
		};
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	private void loadData() {
		initData();
	}

	private void initData() {
		String url = "";
		if (type == CURRENT_ACTS) {
			url = HttpLink.HOST+":5818/nunu/im?j14";
		} else {
			url = HttpLink.HOST+":5818/nunu/im?j15";
		}
		params.bookOrActivity(params.getAuth(this), url, mHandler);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.current_activity_btn:
			type = CURRENT_ACTS;
			// 0 and 4 are View.VISIBLE and View.INVISIBLE, so only the underline below the chosen
			// tab shows, while the other keeps its space.
			setBtn(0, 4);
			setBtnColor(R.color.light_bule, R.color.gray);
			initData();
			break;
		case R.id.history_activity_btn:
			type = HISTORY_ACTS;
			setBtn(4, 0);
			setBtnColor(R.color.gray, R.color.light_bule);
			initData();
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
		cActBtn.setTextColor(getResources().getColor(sColor));
		hActBtn.setTextColor(getResources().getColor(gColor));
	}

	private void showDialog(final long id) {
		CustomHintDialog hinkDialog = new CustomHintDialog(ActionActivity.this,
				null, getResources().getString(R.string.is_delete));
		hinkDialog.setHink(new CustomHintDialog.Hink() {
			@Override
			public void prompt() {
				// Runs only from the dialog's confirm callback; the reply comes back to mHandler,
				// where what 1 shows the delete-failed toast.
				params.bookOrActivityState(params.getAuth(ActionActivity.this),
						HttpLink.HOST+":5818/nunu/im?j16", id, mHandler);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long arg3) {
		// getItemAtPosition reads from whichever adapter the handler last installed, so the Book
		// matches the rows on screen.
		Book book = (Book) adapterView.getItemAtPosition(position);
		if (type == CURRENT_ACTS) {
			Intent intent = new Intent(this, RefuseActivity.class);
			intent.putExtra("from", 1);
			Method.setActIntent(intent, book);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, HistoryDetailsActivity.class);
			Method.setActIntent(intent, book);
			startActivity(intent);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View arg1,
			int position, long arg3) {
		if (type == HISTORY_ACTS) {
			Book book = (Book) adapterView.getItemAtPosition(position);
			if (book != null) {
				long bookId = Long.valueOf(book.getId().longValue());
				showDialog(bookId);
			}
		}
		// Always returns true, which consumes the long press in both tabs, even when the current
		// tab does nothing with it.
		return true;
	}
}
