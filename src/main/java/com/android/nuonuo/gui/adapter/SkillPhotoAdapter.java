/*
 * Shows skill photos, each from a local file when the media has one and from a network URL
 * otherwise. getView inflates the constructor's layout id and binds its photo view. Local files
 * are decoded on the spot through ImageTools.narrowBitmap, and URLs go to the shared
 * AsyncBitmapLoader with one ImageParams. Any missing image falls back to skill_default_img.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.util.ImageTools;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

public class SkillPhotoAdapter extends BaseAdapter {
	private List<Media> mMedias = null;
	private int resource = -1;
	private Context context = null;
	private LayoutInflater myInflater = null;
	private Handler handler = new Handler();
	private ImageParams imageParams;

	public SkillPhotoAdapter(Context context, List<Media> medias, int resourceId) {
		this.context = context;
		// Keeps the caller's list rather than a copy, so the caller's edits show once the view is
		// notified; a null list means no rows.
		this.mMedias = medias;
		this.resource = resourceId;
		imageParams = new ImageParams(100, R.drawable.skill_default_img, handler);

	}

	@Override
	public int getCount() {
		return mMedias == null ? 0 : mMedias.size();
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
			viewHoder = new ViewHoder();
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(resource, null);
			viewHoder.photo = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHoder) convertView.getTag();
		}

		Media media = mMedias.get(position);
		String url = media.getUrl();
		String file = media.getFileUrl();
		// A non-null file path wins even when a URL is also set. It is decoded synchronously on
		// this thread, passing 120 and 120 to narrowBitmap.
		if (file != null) {
			Bitmap bitmap = ImageTools.narrowBitmap(media.getFileUrl(),
					context, 120, 120);
			// A failed decode shows the default image instead of leaving the recycled row's old
			// bitmap.
			if (bitmap != null) {
				viewHoder.photo.setImageBitmap(bitmap);
			} else {
				viewHoder.photo.setImageResource(R.drawable.skill_default_img);
			}

		} else {
			setImgView(url, viewHoder.photo);
		}

		return convertView;
	}

	private void setImgView(String url, ImageView headImgView) {
		// With neither a file path nor a URL, the row shows the default image.
		if (url != null) {
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, url,
					headImgView);
		} else {
			headImgView.setImageResource(R.drawable.skill_default_img);
		}
	}

	class ViewHoder {
		ImageView photo;
	}
}
