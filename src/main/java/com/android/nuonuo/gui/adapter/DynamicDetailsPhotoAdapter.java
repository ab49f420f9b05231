/*
 * Feeds a grid of media thumbnails for a dynamic, inflating dynamic_image cells and caching their
 * two views in a ViewHolder. Each bind asks the shared AsyncBitmapLoader to load the thumbnail
 * with loadBitmap. The GIF badge is decided from the full media URL, not the thumbnail.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.widget.SquareImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

/**
 * 动态图片适配器，GIF 图片显示标记
 * 
 * 
 */
public class DynamicDetailsPhotoAdapter extends BaseAdapter {
	private Context context;
	private List<Media> dynamicsPhotos;
	private ImageParams imageParams;

	public DynamicDetailsPhotoAdapter(Context context,
			List<Media> dynamicsPhotos, ImageParams imageParams) {
		this.context = context;
		this.imageParams = imageParams;
		// Keeps the caller's list reference, so getCount and getView read whatever the caller's
		// list holds at each refresh.
		this.dynamicsPhotos = dynamicsPhotos;
	}

	@Override
	public int getCount() {
		return dynamicsPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamicsPhotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup viewGroup) {
		ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.dynamic_image,
					null);
			holder = new ViewHolder();
			holder.setImageView((SquareImageView) v.findViewById(R.id.image));
			holder.setGifImageView((ImageView) v.findViewById(R.id.gif_icon));
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Media dynamicPhoto = dynamicsPhotos.get(position);
		// The thumbnail is requested on every bind, including rebinds of recycled cells.
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams,
				dynamicPhoto.getThumbnailUrl(), holder.getImageView());
		// A null URL or any ending other than ".gif" hides the badge, so recycled cells don't keep
		// it.
		if (dynamicPhoto.getUrl() != null
				&& dynamicPhoto.getUrl().endsWith(".gif")) {
			holder.getGifImageView().setVisibility(View.VISIBLE);
		} else
			holder.getGifImageView().setVisibility(View.GONE);
		return v;
	}

	class ViewHolder {
		private SquareImageView imageView;
		private ImageView gifImageView;

		public SquareImageView getImageView() {
			return imageView;
		}

		public void setImageView(SquareImageView imageView) {
			this.imageView = imageView;
		}

		public ImageView getGifImageView() {
			return gifImageView;
		}

		public void setGifImageView(ImageView gifImageView) {
			this.gifImageView = gifImageView;
		}
	}
}
