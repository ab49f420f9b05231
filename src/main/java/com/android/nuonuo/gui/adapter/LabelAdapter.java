/*
 * Binds a list of Label entries to grid cells, each showing the label's name and an icon loaded
 * asynchronously from its image URL through the shared AsyncBitmapLoader. The constructor builds
 * one ImageParams from 120, a placeholder drawable and the caller's Handler, and every cell's load
 * reuses it. The list passed in is kept by reference and returned by getLabels, so changes made to
 * it show up here.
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
import com.android.nuonuo.gui.bean.Label;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

/**
 * 标签网格：标签图标和标签名
 */
public class LabelAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied. A null list makes getCount throw.
	 */
	private List<Label> labels;
	private ImageParams imageParams;

	public LabelAdapter(Context context, Handler handler, List<Label> labels) {
		this.context = context;
		this.labels = labels;
		this.imageParams = new ImageParams(120, R.drawable.label_icon, handler);
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.label_item, parent, false);
			holder.iv_lable = (ImageView) convertView.findViewById(R.id.iv_lable);
			holder.label_text = (TextView) convertView.findViewById(R.id.label_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Label label = labels.get(position);
		// A load is requested on every bind, recycled cells included, so each cell asks for the
		// icon of the label now at its position.
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, label.getImageUrl(), holder.iv_lable);
		holder.label_text.setText(label.getLabelName());
		return convertView;
	}

	/**
	 * Holds the two child views, found once per inflated cell and kept in that cell's tag.
	 */
	class ViewHolder {
		ImageView iv_lable;
		TextView label_text;
	}

	public List<Label> getLabels() {
		return labels;
	}
}
