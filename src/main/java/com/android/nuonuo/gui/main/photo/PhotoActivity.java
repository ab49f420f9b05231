/*
 * Shows the images of one album, passed in the intent, as a grid drawn by PhotoAdappter. The
 * album's picking state lives outside the activity in the shared SystemParams choose-photo map.
 * When InterMethod's photoNumLister is called, a message goes to the handler, which refreshes the
 * count on the finish button. Tapping an image passes its path and type to Method.sendIntent. The
 * finish button returns every selected PhotoItem as the "list" extra. A RESULT_OK coming back
 * under request code 4, 6, 7 or 8 is passed straight up to this activity's caller.
 */
package com.android.nuonuo.gui.main.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.PhotoAdappter;
import com.android.nuonuo.gui.bean.PhotoAibum;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.gui.main.common.CommonScrollActivity;
import com.android.nuonuo.http.BitmapLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 	相册图片列表
 * 
 */
public class PhotoActivity extends CommonScrollActivity implements AdapterView.OnItemClickListener, View.OnClickListener, ScrollListener{
	/**
	 * Message code the handler treats as "refresh the selection count".
	 */
	protected static final int SET_PHOTO_NUM = 0;
	private Button finishBtn;
	private int type;
	/**
	 * Selection cap shown in the finish label: 9 for type 6, 20 for type 7, otherwise it stays 0
	 * and the finish button is hidden.
	 */
	private int num;
	private GridView gv;
	private PhotoAibum aibum;
	private PhotoAdappter adapter;
	private SystemParams params;
	private InterMethod interMethod;
	/**
	 * Count refreshes go through this main-thread queue, so setImageNum only touches views on the
	 * UI thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SET_PHOTO_NUM:
				setImageNum();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initIntent sets type and num, which initUI reads; initData needs gv,
		// which initUI creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoalbum_gridview);
		params = SystemParams.getParams();
		interMethod = InterMethod.getInstance();
		setScrollListener(this);
		initIntent();
		initUI();
		initData();
		initInter();
	}
	
	/**
	 * 	初始化
	 */
	private void initIntent(){
		Intent temp = getIntent();
		if(temp !=null){
			type = temp.getIntExtra("type", 4);
			// The album arrives as an extra and is cast back to PhotoAibum.
			aibum = (PhotoAibum)temp.getExtras().get("aibum");
			if(type == 6){
				num = 9;
			}else if(type == 7){
				num = 20;
			}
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
			finishBtn = (Button)findViewById(R.id.finish_btn);
			// Only types 6 and 7 pick several images, so only they show the finish button with its
			// count.
			if(type == 6 || type == 7){
				finishBtn.setVisibility(View.VISIBLE);
				finishBtn.setOnClickListener(this);
				setImageNum();
			}else{
				finishBtn.setVisibility(View.GONE);
			}
		gv = (GridView)findViewById(R.id.photo_gridview);
		gv.setOnItemClickListener(this);
		gv.setOnScrollListener(this);
	}
	
	/**
	 * 	初始化数据
	 */
	private void initData() {	
		adapter = new PhotoAdappter(PhotoActivity.this, aibum, gv, type);
		gv.setAdapter(adapter);
	}
	
	/**
	 * 	初始化接口方法
	 */
	private void initInter(){
		interMethod.photoNumLister = new InterMethod.PhotoNumLister() {
			public void setNum() {
				handler.sendEmptyMessage(SET_PHOTO_NUM);
			}
		};
	}
	
	/**
	 * 	判断选择个数
	 */
	private void setImageNum(){
		int index = params.getChoosePhotoMap().size();
		if(index>0){
			// Example: 3 selected, num 9 and 2 already chosen gives the label text followed by
			// "(3/7)".
			finishBtn.setText(getString(R.string.finish) + "(" + index + "/" + (num-params.getAlreadyChooseNum())+")");
			finishBtn.setEnabled(true);
		}else{
			finishBtn.setEnabled(false);
			finishBtn.setText(R.string.finish);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Assumes a grid position indexes the album's bitList directly.
		PhotoItem item = (PhotoItem)aibum.getBitList().get(position);
		Method.sendIntent(PhotoActivity.this,item.getPath(),type);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.finish_btn:
			// Gathers the selected items in the map's key-set iteration order.
			List<PhotoItem> list = new ArrayList<PhotoItem>();
			Map<Integer,PhotoItem> map = params.getChoosePhotoMap();
			Set<Integer> set = map.keySet();
			Iterator<Integer> iterator = set.iterator();
			while(iterator.hasNext()){
				list.add(map.get(iterator.next()));
			}
			Intent data = new Intent();
			// The cast lets the ArrayList travel as a Serializable extra, so its PhotoItem
			// elements must be serializable too.
			data.putExtra("list", (Serializable)list);
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards a successful child result unchanged and closes, so the picked data reaches the
		// original caller.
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
	public void show() {
		if(adapter != null){
			// Loads images only for the visible range tracked by the base class.
			adapter.showImage(firstItemIndex, visibleItem);
		}
	}

	@Override
	public void fling() {
		// Stops the loader's thread pool while the grid is flinging.
		BitmapLoader.getBitmapLoader(this).shutDownThreadPool();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the listener so the InterMethod singleton stops calling into this destroyed
		// activity.
		interMethod.photoNumLister = null;
	}
}
