/*
 * Fills a grid of locally picked media for an editing screen, decoding each file from its path at
 * a fixed square size of 100dp converted to pixels. An item whose file path equals the marker
 * "ADD_DYNALIC" is drawn as an add button instead of a photo. A null path or a failed decode shows
 * the failure image.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.util.ImageTools;

import java.util.List;

public class EditDinamicPhotoAdapter extends BaseAdapter {
	
	private List<Media> mMedias = null;
	private Context context = null;
	private LayoutInflater myInflater = null;
	private int photoSize;
	
	public EditDinamicPhotoAdapter(Context context,List<Media> medias){
		this.context = context;
		this.mMedias = medias;
		// Converted once here, so every getView call decodes to the same pixel size.
		photoSize = Method.dipChangePx(100, context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, though getItem and getView still index the list directly.
		return mMedias == null?0:mMedias.size();
	}

	@Override
	public Object getItem(int pos) {
		return mMedias.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHoder = null;
		if (convertView == null) {
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(R.layout.dynamic_public_image, null);
			viewHoder = new ViewHoder();
			viewHoder.photo = (ImageView) convertView.findViewById(R.id.image);
			viewHoder.gifImageView = (ImageView) convertView.findViewById(R.id.gif_icon);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}
		Media media  = mMedias.get(position);
		String path = media.getFileUrl();
		if(path != null){
			if(!path.equals("ADD_DYNALIC")){//不是添加图像
				//压缩到SD卡可显示的大小，防止oom
				Bitmap newBmp = ImageTools.narrowBitmap(media.getFileUrl(), context, photoSize,
						photoSize);
				// A bitmap that is null or already recycled falls through to the failure image.
				// The gif badge is hidden in every non-photo branch because the cell may be
				// recycled from one that showed it.
				if (newBmp != null && !newBmp.isRecycled()) {
					viewHoder.photo.setImageBitmap(newBmp);
					// Case-sensitive suffix test on the file path, so "x.GIF" gets no badge.
					if (media.getFileUrl() != null && media.getFileUrl().endsWith(".gif"))
						viewHoder.gifImageView.setVisibility(View.VISIBLE);
					else
						viewHoder.gifImageView.setVisibility(View.GONE);
				} else {
					viewHoder.gifImageView.setVisibility(View.GONE);
					viewHoder.photo.setImageResource(R.drawable.url_image_failed);
				}
			}else{
				viewHoder.gifImageView.setVisibility(View.GONE);
				viewHoder.photo.setImageResource(R.drawable.add_dynamic_photo_btn_bg);
			}
		}else{
			viewHoder.gifImageView.setVisibility(View.GONE);
			viewHoder.photo.setImageResource(R.drawable.url_image_failed);
		}
		return convertView;
	}

	class ViewHoder {

		ImageView photo;
		ImageView gifImageView;
	}

}
