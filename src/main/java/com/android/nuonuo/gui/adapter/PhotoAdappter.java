/*
 * Binds the PhotoItems of a PhotoAibum to grid cells of photoalbum_gridview_item, drawing each
 * thumbnail from BitmapLoader's cache keyed by the photo id as a string. When type is 6 or 7, each
 * cell also shows a choose button handled by ChoosePhotoClick. Its selected state is read on every
 * bind from the choose-photo map in the SystemParams singleton. showImage loads thumbnails for a
 * visible range through the same loader.
 */
package com.android.nuonuo.gui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.PhotoAibum;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.gui.event.ChoosePhotoClick;
import com.android.nuonuo.http.BitmapLoader;

public class PhotoAdappter extends BaseAdapter {
	
	private Context context;
	private PhotoAibum aibum;
	/**
	 * Holder of the cell most recently bound; getView overwrites it on each call.
	 */
	private ViewHolder holder;
	private Handler handler;
	private BitmapLoader bitmapThumbnail;
	private int type;
	private GridView gridView;
	private SystemParams params;
	
	public PhotoAdappter (Activity context,PhotoAibum aibum,GridView gridView,int type){
		handler = new Handler();
		this.context = context;
		this.aibum = aibum;
		this.type = type;
		bitmapThumbnail = BitmapLoader.getBitmapLoader(context);
		this.gridView = gridView;
		this.params = SystemParams.getParams();
	}
	
	@Override
	public int getCount() {
		return aibum.getBitList().size();
	}
	@Override
	public Object getItem(int position) {
		return aibum.getBitList().get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_gridview_item, null);
			holder = new ViewHolder();
			holder.iv = (ImageView)convertView.findViewById(R.id.photo_img_view);
			holder.chooseBtn = (Button)convertView.findViewById(R.id.photo_choose_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		PhotoItem photoItem = (PhotoItem) aibum.getBitList().get(position); 
		bitmapThumbnail.getBitmapFromCache(holder.iv,String.valueOf(photoItem.getId()),R.color.C282828);
		
		if (type == 6 || type == 7) {
			//show and implement event
			holder.chooseBtn.setVisibility(View.VISIBLE);
			holder.chooseBtn.setOnClickListener(new ChoosePhotoClick(photoItem, this, type));
			// The map in SystemParams, not the PhotoItem, decides selection. The item's flag is
			// rewritten from the map on each bind, so a photo whose id is in the map shows the
			// selected icon.
			if (this.params.getChoosePhotoMap().get(photoItem.getId()) != null) {
				photoItem.setSelect(true);
			} else {
				photoItem.setSelect(false);
			}
			
			if (photoItem.isSelect()) {
				holder.chooseBtn.setBackgroundResource(R.drawable.photo_selected_icon);
			} else {
				holder.chooseBtn.setBackgroundResource(R.drawable.photo_normal_icon);
			}
		} else {
			// Clearing the listener stops a recycled cell from still acting on the photo it showed
			// before.
			holder.chooseBtn.setVisibility(View.GONE);
			holder.chooseBtn.setOnClickListener(null);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView iv;
		Button chooseBtn;
	}

	/**
	 * count is not clamped to the list size, so firstVisibleItem + visibleItemCount must not
	 * exceed it, or get throws IndexOutOfBoundsException. Image views are found by a tag equal to
	 * the photo id string.
	 */
	public void showImage(int firstVisibleItem, int visibleItemCount){
		int count = firstVisibleItem + visibleItemCount;
		for(int i = firstVisibleItem;i < count;i++){
			PhotoItem photoItem = (PhotoItem)aibum.getBitList().get(i);
			if(photoItem != null){
				ImageView imageView = (ImageView) gridView.findViewWithTag(String.valueOf(photoItem.getId()));
				bitmapThumbnail.getPhotoThumbnail(context, photoItem, imageView, handler);
			}
		}
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
}
