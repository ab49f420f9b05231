/*
 * Lists the device's image albums by querying MediaStore for external images, newest first, and
 * grouping the rows by bucket into PhotoAibum objects that hold a count and their PhotoItem list.
 * Tapping an album opens PhotoActivity with that album and the same type under request code 4, and
 * an OK result from it is passed straight back to this screen's caller. Leaving the screen clears
 * the shared choose-photo map in SystemParams, so picks made in the grid do not outlive the album
 * picker.
 */
package com.android.nuonuo.gui.main.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.PhotoAibumAdapter;
import com.android.nuonuo.gui.bean.PhotoAibum;
import com.android.nuonuo.gui.bean.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("InlinedApi")
public class PhotoAlbumActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Column order matters: getPhotoAlbum reads by index, 3 to 9 being id, bucket id, bucket name,
	 * path, orientation, width and height; indexes 0 to 2 are queried but not read.
	 */
	private static final String[] STORE_IMAGES = { Media.DISPLAY_NAME,
			Media.LATITUDE, Media.LONGITUDE, Media._ID, Media.BUCKET_ID,
			Media.BUCKET_DISPLAY_NAME, Media.DATA, Media.ORIENTATION,
			Media.WIDTH, Media.HEIGHT, }; // 查询图片需要的数据列

	// 相册显示区
	private ListView aibumGV;
	private List<PhotoAibum> aibumList;
	/**
	 * Mode from the caller, default 4, passed on unchanged to PhotoActivity.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		// initUI must run before initData, which sets the adapter on the list view found in
		// initUI.
		initIntent();
		initUI();
		initData();
	}

	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			type = intent.getIntExtra("type", 4);
		}
	}

	private void initUI() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getString(R.string.photo));

		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		Button rightBtn = (Button) findViewById(R.id.mx_topright);
		rightBtn.setVisibility(View.GONE);

		aibumGV = (ListView) findViewById(R.id.album_gridview);
	}

	// 加载布局数据
	private void initData() {
		aibumList = getPhotoAlbum();
		aibumGV.setAdapter(new PhotoAibumAdapter(aibumList, this));
		aibumGV.setOnItemClickListener(this);
	}

	// 获取相册
	private List<PhotoAibum> getPhotoAlbum() {
		List<PhotoAibum> aibumList = new ArrayList<PhotoAibum>();
		Cursor cur = Media.query(getContentResolver(),
				Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, "datetaken desc"); // 按拍摄时间降序排列
		Map<String, PhotoAibum> countMap = new HashMap<String, PhotoAibum>();
		while (cur.moveToNext()) {
			String id = cur.getString(3);
			String dir_id = cur.getString(4);
			String dir = cur.getString(5);
			String path = cur.getString(6);
			int direction = cur.getInt(7);
			int width = cur.getInt(8);
			int height = cur.getInt(9);
			// The first row of a bucket creates its album with count "1"; later rows add 1 to the
			// count, which is kept as a string, and append their item. Example: three images in
			// one bucket give count "3" and three items in query order.
			if (!countMap.containsKey(dir_id)) {
				PhotoAibum aibum = new PhotoAibum();
				aibum.setName(dir);// 存放相册名
				aibum.setBitmap(Integer.parseInt(id));// 各个相册第一张图片
				aibum.setCount("1");// 各个相册张数
				aibum.setDirection(direction);
				PhotoItem photoItem = new PhotoItem();
				photoItem.setPhotoID(Integer.valueOf(id));
				photoItem.setDirection(direction);
				photoItem.setPath(path);
				photoItem.setWidth(width);
				photoItem.setHeight(height);
				aibum.getBitList().add(photoItem);
				countMap.put(dir_id, aibum);
			} else {
				PhotoAibum aibum = countMap.get(dir_id);
				aibum.setCount(String.valueOf(Integer.parseInt(aibum.getCount()) + 1));

				PhotoItem photoItem = new PhotoItem();
				photoItem.setPhotoID(Integer.valueOf(id));
				photoItem.setDirection(direction);
				photoItem.setPath(path);
				photoItem.setWidth(width);
				photoItem.setHeight(height);
				aibum.getBitList().add(photoItem);
			}

		}
		// The cursor is closed only after every row has been read into the map.
		cur.close();

		// Albums are copied out of a HashMap, so the list order is not the query order and can
		// differ from run to run.
		for (Iterator<String> iterator = countMap.keySet().iterator(); iterator
				.hasNext();) {
			aibumList.add(countMap.get(iterator.next()));
		}
		return aibumList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			this.finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		Intent intent = new Intent(this, PhotoActivity.class);
		// The album travels as an Intent extra, so PhotoAibum and its items must be storable in
		// one.
		intent.putExtra("aibum", aibumList.get(position));
		intent.putExtra("type", type);
		startActivityForResult(intent, 4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with request code 4 or 6 is forwarded unchanged before this screen
		// closes.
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
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared pick map so the next picker session starts with no selection.
		SystemParams.getParams().getChoosePhotoMap().clear();
	}
}
