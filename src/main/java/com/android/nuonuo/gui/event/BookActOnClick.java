/*
 * Click listener that takes a book id, asks SystemParams for that single Book on each click, and
 * opens a detail screen chosen by the Book's state. The request reports back through mHandler: on
 * what 13 the Book in msg.obj goes to showDetails, and the other handled codes only show a toast.
 */
package com.android.nuonuo.gui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.Book;
import com.android.nuonuo.gui.main.BookDetailActivity;
import com.android.nuonuo.gui.main.HistoryDetailsActivity;
import com.android.nuonuo.gui.main.RefuseActivity;

/**
 * 预约详单
 */
public class BookActOnClick implements View.OnClickListener {
	private Context context; // 上下文
	private String bookId; // 预约id
	private Intent mIntent; // 意图

	public BookActOnClick(String bookId, Context context) {
		super();
		this.bookId = bookId;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		SystemParams.getParams().searchSingleBookActivity(context, bookId,
				mHandler);
	}

	/**
	 * Created when the listener is constructed, so it binds to that thread's Looper; the listener
	 * must be built on a thread that has one, normally the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:// 有数据
				Book tempBook = (Book) msg.obj;
				showDetails(tempBook);
				break;
			case -13:
				Method.showToast(R.string.book_activity_null, context);
				break;
			case 14:
				Method.showToast(R.string.load_data_fail, context);
				break;
			case 100:
				Method.showToast(R.string.error_net, context);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 显示预约详情窗口
	 */
	protected void showDetails(Book tempBook) {
		switch (tempBook.getState()) {
		case 0:
			mIntent = new Intent(context, BookDetailActivity.class);
			Method.setBookIntent(mIntent, tempBook);
			break;
		case 100:
			mIntent = new Intent(context, RefuseActivity.class);
			mIntent.putExtra("from", 1);
			Method.setActIntent(mIntent, tempBook);
			break;
		// 历史预约
		case 101:
		case 102:
		case 103:
		case 104:
			mIntent = new Intent(context, HistoryDetailsActivity.class);
			Method.setActIntent(mIntent, tempBook);
			break;

		// Any other state returns before startActivity, so the click opens nothing.
		default:
			return;
		}
		context.startActivity(mIntent);
	}
}
