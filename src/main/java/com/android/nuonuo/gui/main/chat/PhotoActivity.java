/*
 * Shows the pictures of one album in a grid and either forwards a tapped picture to the next
 * screen or, in type 6 mode, lets the user pick several and return them. The album arrives as the
 * "aibum" extra. The picks live in the shared SystemParams choose-photo map, and an InterMethod
 * callback posts SET_PHOTO_NUM to the handler so the finish button's count is refreshed on the
 * main thread. Thumbnails are requested for the visible range when scrolling stops, and the
 * loader's thread pool is shut down while the grid moves. OK results from request codes 4 and 6
 * are handed back unchanged.
 */
package com.android.nuonuo.gui.main.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.PhotoAdappter;
import com.android.nuonuo.gui.bean.PhotoAibum;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.http.BitmapLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotoActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
	// 相册
	private PhotoAibum aibum;
	// 图片显示区
	private GridView gv;
	/**
	 * Mode from the caller, default 4; 6 turns on multi-selection with the finish button, and the
	 * value is also given to the adapter and to Method.sendIntent.
	 */
	private int type;
	// 适配器
	private PhotoAdappter adapter;
	private SystemParams params;
	private Button finishBtn;
	protected static final int SET_PHOTO_NUM = 0;
	private InterMethod interMethod;
	/**
	 * Last visible window reported by onScroll, reused when the scroll state becomes idle.
	 */
	private int firstItemIndex, visibleItem;
	/**
	 * Latch so that the first onScroll with visible items loads the first screenful without
	 * waiting for a scroll to finish.
	 */
	private boolean isFirstEnter = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoalbum_gridview);
		params = SystemParams.getParams();
		interMethod = InterMethod.getInstance();
		// initIntent must run before initUI, which reads type to set up the finish button and
		// passes it to the adapter.
		initIntent();
		initUI();
		initInter();
	}

	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 4);
		}
	}

	// 初始化显示内容
	private void initUI() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.photo));

		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		Button rightBtn = (Button) findViewById(R.id.mx_topright);
		rightBtn.setVisibility(View.GONE);

		finishBtn = (Button) findViewById(R.id.finish_btn);
		if (type == 6) {
			finishBtn.setVisibility(View.VISIBLE);
			finishBtn.setOnClickListener(this);
			setImageNum();
		} else {
			finishBtn.setVisibility(View.GONE);
		}

		// The caller must supply the album as the "aibum" extra.
		aibum = (PhotoAibum) getIntent().getExtras().get("aibum");

		gv = (GridView) findViewById(R.id.photo_gridview);
		adapter = new PhotoAdappter(this, aibum, gv, type);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		gv.setOnScrollListener(this);
	}

	private void initInter() {
		// Replaces whatever listener the shared InterMethod instance held; the count update goes
		// through the handler so the button is changed on the main thread, and onDestroy clears it
		// again.
		interMethod.photoNumLister = new InterMethod.PhotoNumLister() {

			@Override
			public void setNum() {
				handler.sendEmptyMessage(SET_PHOTO_NUM);
			}
		};
	}

	private void setImageNum() {
		// Example: 2 picked here and 3 picked earlier gives the label with "(2/6)", the second
		// number being the limit of 9 minus earlier picks.
		int num = params.getChoosePhotoMap().size();
		if (num > 0) {
			finishBtn.setText(new StringBuilder(getString(R.string.finish)).append("(").append(num).append("/").append(9
					- params.getAlreadyChooseNum()).append(")").toString());
			finishBtn.setEnabled(true);
		} else {
			// With nothing picked the button is disabled and shows the plain label.
			finishBtn.setEnabled(false);
			finishBtn.setText(R.string.finish);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Position indexes the album's item list directly, so the adapter must show the items in
		// that same order.
		PhotoItem item = aibum.getBitList().get(position);
		Method.sendIntent(item.getPath(), this, type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			this.finish();
			break;
		case R.id.finish_btn:
			// Copies the picked items into a list returned under "list"; the cast relies on
			// ArrayList being Serializable.
			List<PhotoItem> list = new ArrayList<PhotoItem>();
			Map<Integer, PhotoItem> map = params.getChoosePhotoMap();
			Set<Integer> keys = map.keySet();
			for (Iterator<Integer> iterator = keys.iterator(); iterator
					.hasNext();) {
				list.add(map.get(iterator.next()));
			}

			Intent intent = new Intent();
			intent.putExtra("list", (Serializable) list);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_PHOTO_NUM:
				setImageNum();
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with request code 4 or 6 is forwarded unchanged and closes this screen
		// too, so the result travels back up the chain of screens.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 4:
			case 6:
				this.setResult(Activity.RESULT_OK, data);
				this.finish();
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
		visibleItem = visibleItemCount;
		if (isFirstEnter && visibleItemCount > 0) {
			isFirstEnter = false;
			adapter.showImage(firstVisibleItem, visibleItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 滑动状态停止时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			if (adapter != null)
				adapter.showImage(firstItemIndex, visibleItem);
			break;
		default:
			// Every non-idle state, touch scrolling or flinging, stops pending loads on the shared
			// loader.
			BitmapLoader.getBitmapLoader(this).shutDownThreadPool();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared loader and drops the listener so the singleton no longer calls into
		// this destroyed activity.
		BitmapLoader.getBitmapLoader(this).clear();
		interMethod.photoNumLister = null;
	}
}
