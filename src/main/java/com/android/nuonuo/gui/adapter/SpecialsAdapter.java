/*
 * Lists special topics, each row showing a background image, a title, a content text and a care
 * count. The list and the handler come from the caller. getView binds a new or recycled
 * found_special_item row and, on every bind, starts loading the background from its URL through
 * the shared AsyncBitmapLoader.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Special;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

public class SpecialsAdapter extends BaseAdapter {

	private List<Special> specials;
	private Context context;
	private ImageParams imageParams;

	public SpecialsAdapter(Context context, Handler handler,
			List<Special> specials) {
		this.context = context;
		this.specials = specials;
		// The caller's handler goes to the loader together with 150 and the F0F0F0 colour
		// resource.
		this.imageParams = new ImageParams(150, R.color.F0F0F0, handler);
	}

	public int getCount() {
		// The list must be non-null before the view asks for its count, since this method does no
		// null check.
		return specials.size();
	}

	@Override
	public Object getItem(int position) {
		return specials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.found_special_item, null);
			holder.special_imageview = (ImageView) convertView
					.findViewById(R.id.special_imageview);
			holder.title_textview = (TextView) convertView
					.findViewById(R.id.title_textview);
			holder.content_textview = (TextView) convertView
					.findViewById(R.id.content_textview);
			holder.num_textview = (TextView) convertView
					.findViewById(R.id.num_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Special special = specials.get(position);
		// Calls loadBitmap on each bind. SpecialsMainAdapter's getView instead calls setBitmap and
		// leaves loadBitmap to its showImage.
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams,
				special.getBgUrl(), holder.special_imageview);
		holder.title_textview.setText(special.getTitle());
		holder.content_textview.setText(special.getContent());
		holder.num_textview.setText(special.getCareNum());
		return convertView;
	}

	class ViewHolder {
		ImageView special_imageview;
		TextView title_textview;
		TextView content_textview;
		TextView num_textview;

	}

	public List<Special> getSpecials() {
		return specials;
	}

	public void setSpecials(List<Special> specials) {
		// Replaces the list reference; the caller must notify the view afterwards for the new list
		// to show.
		this.specials = specials;
	}

}
