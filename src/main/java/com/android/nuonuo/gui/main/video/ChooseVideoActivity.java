/*
 * Lists the device's MP4 videos in a grid and returns the one the user confirms to this activity's
 * caller. onCreate lays out the grid and then queries the media store once, building a VideoInfo
 * list that the adapter takes over. Scroll callbacks decide whether the adapter loads thumbnails
 * or the bitmap loader's thread pool is stopped. A tapped item opens VideoPreviewActivity under
 * request code 9. An OK result for that code is passed through unchanged as this activity's own
 * result before it finishes.
 */
package com.android.nuonuo.gui.main.video;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.gui.adapter.VideoAdappter;
import com.android.nuonuo.gui.bean.VideoInfo;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.http.BitmapLoader;
import com.android.nuonuo.util.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseVideoActivity extends CommonScrollActivity implements View.OnClickListener, ScrollListener, AdapterView.OnItemClickListener {

	private GridView videoGridview;
	private VideoAdappter adapter;
	private Button backBtn;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_gridview);
		// Registers this activity for the show and fling callbacks used below, before the grid
		// exists.
		setScrollListener(ChooseVideoActivity.this);
		initUI();
		initData();
	}

	private void initUI() {
		videoGridview = (GridView) findViewById(R.id.video_gridview);
		videoGridview.setOnScrollListener(this);
		videoGridview.setOnItemClickListener(this);
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.video));
	}

	/**
	 * Column order matters: initData reads the cursor by index, so 0 is the id, 1 the name, 2 the
	 * path, 3 the size and 4 the duration.
	 */
	private static final String[] STORE_VIDEO = {
			MediaStore.Video.VideoColumns._ID,
			MediaStore.Video.VideoColumns.DISPLAY_NAME,
			MediaStore.Video.VideoColumns.DATA,
			MediaStore.Video.VideoColumns.SIZE,
			MediaStore.Video.VideoColumns.DURATION };

	private void initData() {
		List<VideoInfo> videos = new ArrayList<VideoInfo>();
		// A null cursor skips the loop, and the adapter is still set with an empty list.
		Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, STORE_VIDEO);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(2);
				// Only paths accepted by FileHelper.matchMP4 become grid items, so other video
				// files are left out.
				if (FileHelper.matchMP4(path)) {// 文件是符合格式的文件
					VideoInfo videoInfo = new VideoInfo();
					videoInfo.setId(cursor.getInt(0));
					videoInfo.setVideoName(cursor.getString(1));
					videoInfo.setPath(path);
					videoInfo.setSize(cursor.getLong(3));
					videoInfo.setTime(cursor.getInt(4));
					videos.add(videoInfo);
				}
			}
			cursor.close();
		}
		adapter = new VideoAdappter(ChooseVideoActivity.this, videos, videoGridview);
		videoGridview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		}
	}

	@Override
	public void show() {
		// Adapter is null until initData runs; firstItemIndex and visibleItem come from the parent
		// scroll activity.
		if (adapter != null)
			adapter.showImage(firstItemIndex, visibleItem);
	}

	@Override
	public void fling() {
		BitmapLoader.getBitmapLoader(ChooseVideoActivity.this).shutDownThreadPool();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoInfo videoInfo = (VideoInfo) parent.getItemAtPosition(position);
		if (videoInfo != null) {
			// Request code 9 must match the case in onActivityResult, or the preview's result is
			// ignored.
			startActivityForResult(new Intent().setClass(ChooseVideoActivity.this, VideoPreviewActivity.class).putExtra(
					"video", videoInfo), 9);// 包装数据给视频名字，路径，大小
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				// Forwards the preview's Intent as is, so the caller gets whatever extras
				// VideoPreviewActivity put in it.
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}
}
