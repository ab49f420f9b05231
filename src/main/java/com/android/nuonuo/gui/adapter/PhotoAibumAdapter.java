/*
 * Lists photo albums. Each row shows the album's name with its count in brackets, plus a cover
 * taken from the album's first PhotoItem. The cover goes through BitmapLoader in two steps: first
 * a cache lookup keyed by the photo id, then getPhotoThumbnail, which is handed this adapter's
 * Handler. An album with no photos shows a plain colour instead. The constructor casts the Context
 * to Activity to get the loader, so it must be given an Activity.
 */
package com.android.nuonuo.gui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.PhotoAibum;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.http.BitmapLoader;

import java.util.List;

/**
 * 相册列表：封面(相册第一张图片的缩略图)和“相册名(张数)”
 */
public class PhotoAibumAdapter extends BaseAdapter {
	private List<PhotoAibum> aibumList;
	private Context context;
	private BitmapLoader bitmapThumbnail;
	/**
	 * Created on the thread that builds the adapter and bound to that thread's Looper. Building
	 * the adapter on a thread without a Looper throws.
	 */
	private Handler handler = new Handler();

	public PhotoAibumAdapter(List<PhotoAibum> aibumList, Context context) {
		this.aibumList = aibumList;
		this.context = context;
		// Throws ClassCastException for any Context that is not an Activity, such as an
		// application context.
		bitmapThumbnail = BitmapLoader.getBitmapLoader((Activity) context);
	}

	@Override
	public int getCount() {
		return aibumList.size();
	}

	@Override
	public Object getItem(int position) {
		return aibumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_item, parent, false);
			holder.iv = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
			holder.tv = (TextView) convertView.findViewById(R.id.photoalbum_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoAibum aibum = aibumList.get(position);
		// Example: an album named Camera with count 12 shows "Camera(12)".
		holder.tv.setText(aibum.getName() + "(" + aibum.getCount() + ")");
		// Guards get(0): an album with an empty photo list takes the else branch instead of
		// throwing.
		if (aibum.getBitList().size() > 0) {
			PhotoItem cover = (PhotoItem) aibum.getBitList().get(0);
			// 先按图片id从缓存取（同时记下tag），没有再后台生成缩略图
			bitmapThumbnail.getBitmapFromCache(holder.iv, String.valueOf(cover.getId()), R.color.C282828);
			bitmapThumbnail.getPhotoThumbnail(context, cover, holder.iv, handler);
		} else {
			// The image is set explicitly so a recycled row does not keep the previous album's
			// cover.
			holder.iv.setImageResource(R.color.C282828);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}
}
