/*
 * Lists the device's image albums. It queries MediaStore for all external images, newest first, on
 * a background thread. It then groups the rows by bucket ID into PhotoAibum objects and shows them
 * in a list. Tapping an album opens PhotoActivity for a result with request code 4 and passes the
 * type through. A RESULT_OK is forwarded to this activity's caller. Destroying the activity clears
 * the shared selection map, which ends the picking session.
 */
package com.android.nuonuo.gui.main.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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
import java.util.Set;

/**
 * 
 * 相册
 * 
 */
@SuppressLint("InlinedApi")
public class PhotoAlbumActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private QueryHandler queryHandler;
	private ListView aibumGV;
	private int type;
	private List<PhotoAibum> aibumList;
	/**
	 * Column order here fixes the cursor indices 0 to 4 read in getPhotoAlbum, so reordering these
	 * entries breaks the parsing.
	 */
	private static final String[] STORE_IMAGES = {
		    MediaStore.Images.Media._ID ,
		    MediaStore.Images.Media.BUCKET_ID,
		    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		    MediaStore.Images.Media.DATA,
		    MediaStore.Images.Media.ORIENTATION
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		initIntent();
		initUI();
		initData();
	}
	
	/**
	 * 	初始化参数
	 */
	private void initIntent(){
		Intent temp = getIntent();
		if(temp != null){
			// Type defaults to 4 and is passed through unchanged to PhotoActivity.
			type = temp.getIntExtra("type", 4);
		}
	}
	
	/**
	 * 	初始化界面
	 */
	private void initUI(){
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(getString(R.string.photo));
		Button leftTop = (Button)findViewById(R.id.mx_topleft);
		leftTop.setVisibility(View.VISIBLE);
		leftTop.setOnClickListener(this);
		Button rightTop = (Button)findViewById(R.id.mx_topright);
		rightTop.setVisibility(View.GONE);
		aibumGV = (ListView)findViewById(R.id.album_gridview);
	}
	
	/**
	 * 	初始化数据
	 */
	@SuppressWarnings("deprecation")
	private void initData(){
		// AsyncQueryHandler runs the query on a worker thread and calls onQueryComplete back on
		// this thread. Because of the "datetaken desc" sort, each album's first row is its newest
		// image.
		queryHandler = new QueryHandler(this.getContentResolver());
		//列举所有图片
		queryHandler.startQuery(0, null, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, "datetaken desc");
	}
	
	/**
	 * 	获得相册集合数据
	 * @param cursor
	 * @return
	 */
	private List<PhotoAibum> getPhotoAlbum(Cursor cursor){
		List<PhotoAibum> photoList = new ArrayList<PhotoAibum>();
		PhotoAibum aibum;
		if(cursor != null){
			Map<String,PhotoAibum> countMap = new HashMap<String,PhotoAibum>();
			// Example: rows A (bucket 1), B (bucket 2) and C (bucket 1) give bucket 1 a count of
			// "2" with items [A, C] and cover A, and bucket 2 a count of "1" with [B].
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String dir_id = cursor.getString(1);
				String dir = cursor.getString(2);
				String data = cursor.getString(3);
				int direction = cursor.getInt(4);
				if(!countMap.containsKey(dir_id)){
					aibum = new PhotoAibum();
					aibum.setName(dir);
					// The cover is the ID of the first row seen for the bucket, which after the
					// date sort is the newest image.
					aibum.setBitmap(Integer.parseInt(id));
					aibum.setCount("1");
					aibum.setDirection(direction);
					PhotoItem item = new PhotoItem();
					item.setId(Integer.valueOf(id));
					item.setDirection(direction);
					item.setPath(data);
					aibum.getBitList().add(item);
					countMap.put(dir_id, aibum);
				}else{
					aibum = countMap.get(dir_id);
					// The count is kept as a string, so it is parsed, incremented and stored back.
					aibum.setCount(String.valueOf((Integer.parseInt(aibum.getCount()) + 1)));
					PhotoItem item = new PhotoItem();
					item.setId(Integer.valueOf(id));
					item.setDirection(direction);
					item.setPath(data);
					aibum.getBitList().add(item);
				}
			}
			// The cursor is closed once every row has been read, before the map is turned into a
			// list.
			cursor.close();
			// Albums come out in HashMap iteration order, which is not tied to the date sort.
			Set<String> set = countMap.keySet();
			Iterator<String> iterator = set.iterator();
			while(iterator.hasNext()){
				photoList.add(countMap.get(iterator.next()));
			}
		}
		// A null cursor yields an empty list.
		return photoList;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mx_topleft:
			finish();
			break;
		}
	}
	
	private class QueryHandler extends AsyncQueryHandler{
		public QueryHandler(ContentResolver cr){
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// The adapter and click listener are attached only after aibumList is filled, so
			// onItemClick never indexes a missing list.
			aibumList = getPhotoAlbum(cursor);
			aibumGV.setAdapter(new PhotoAibumAdapter(aibumList, PhotoAlbumActivity.this));
			aibumGV.setOnItemClickListener(PhotoAlbumActivity.this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//查看相册详细图片
		Intent intent = new Intent(PhotoAlbumActivity.this,PhotoActivity.class);
		// The album object travels as an extra and PhotoActivity casts it back from getExtras().
		intent.putExtra("aibum", aibumList.get(position));
		intent.putExtra("type", type);
		// Request code 4 is one of the codes that onActivityResult forwards.
		startActivityForResult(intent,4);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 4:
			case 6:
			case 7:
			case 8:
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the selection map that PhotoActivity fills and reads, so the next session starts
		// with nothing chosen.
		SystemParams.getParams().getChoosePhotoMap().clear();
	}
	
}
