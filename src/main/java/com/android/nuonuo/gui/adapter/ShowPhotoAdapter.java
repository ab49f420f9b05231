/*
 * Shows photos from network URLs, inflating the layout id given to the constructor and binding its
 * photo view. The adapter owns its list, and setData copies the given media into it. Each getView
 * hands the URL to the shared AsyncBitmapLoader, using one ImageParams built at construction.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class ShowPhotoAdapter extends BaseAdapter {
	private List<Media> mMedias = new ArrayList<Media>();
	private int resource = -1;
	private Context context = null;
	private LayoutInflater myInflater = null;
	/**
	 * Created with the constructing thread's looper, so the adapter must be built on a thread that
	 * has one, normally the UI thread.
	 */
	private Handler handler = new Handler();
	private ImageParams imageParams;

	public ShowPhotoAdapter(Context context, int resourceId) {
		this.context = context;
		this.resource = resourceId;
		// Passes 150, the add_photo drawable and this handler to the loader on every bind.
		imageParams = new ImageParams(150, R.drawable.add_photo, handler);

	}

	@Override
	public int getCount() {
		return mMedias.size();
	}

	public void setData(List<Media> medias) {
		// Clearing and then adding copies the entries, so later changes to the caller's list are
		// not seen. The caller still has to notify the view, and a null list throws from addAll.
		mMedias.clear();
		mMedias.addAll(medias);
	}

	@Override
	public Object getItem(int pos) {
		return mMedias.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder = null;
		if (convertView == null) {
			myInflater = LayoutInflater.from(context);
			// The layout must contain an ImageView with id photo.
			convertView = myInflater.inflate(resource, null);
			viewHoder = new ViewHoder();
			viewHoder.photo = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}

		Media media = mMedias.get(position);
		String url = media.getUrl();

		setHeadImgView(url, viewHoder.photo);
		return convertView;
	}

	private void setHeadImgView(String url, ImageView headImgView) {
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, url,
				headImgView);
	}

	class ViewHoder {
		ImageView photo;
	}
}
