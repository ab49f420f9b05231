/*
 * Shows a list of labels, each row with the label's name, two counts, a care button hidden once
 * the label is cared for, and a prompt image shown when the label has an update. The list starts
 * empty and is swapped whole by setLabels, which does not refresh the view itself. A click on a
 * row's care button passes that row's Label to the registered CareLister, if one is set.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Label;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签列表适配器
 */
public class DrawerLabelAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Starts empty, so getCount returns 0 until setLabels is called.
	 */
	private List<Label> labels = new ArrayList<Label>();

	public DrawerLabelAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int pos) {
		return labels.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.drawer_label_item, null);
			holder.label_text = (TextView) convertView.findViewById(R.id.label_text);
			holder.peo_total_text = (TextView) convertView.findViewById(R.id.peo_total_text);
			holder.care_total_text = (TextView) convertView.findViewById(R.id.care_total_text);
			holder.label_care_btn = (Button) convertView.findViewById(R.id.label_care_btn);
			holder.prompt_imageview = (ImageView) convertView.findViewById(R.id.prompt_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Label label = labels.get(position);
		holder.label_text.setText(label.getLabelName());
		holder.peo_total_text.setText(label.getCareCount());
		holder.care_total_text.setText(label.getTotal());
		// Both branches set visibility because a recycled row may still carry the state of the
		// label it showed before.
		if (label.isCare()) {
			holder.label_care_btn.setVisibility(View.GONE);
		} else {
			holder.label_care_btn.setVisibility(View.VISIBLE);
		}
		if (label.isUpdate()) {
			holder.prompt_imageview.setVisibility(View.VISIBLE);
		} else {
			holder.prompt_imageview.setVisibility(View.GONE);
		}
		// A new listener is attached on each bind and captures the final label, so a recycled
		// button reports the row's current label; with no CareLister set the click does nothing.
		holder.label_care_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (careLister != null) {
					careLister.care(label);
				}

			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView label_text;
		TextView peo_total_text;
		TextView care_total_text;
		Button label_care_btn;
		ImageView prompt_imageview;
	}

	public List<Label> getLabels() {
		return labels;
	}

	public void setLabels(List<Label> labels) {
		// The list is kept by reference, so changes made through getLabels change what the adapter
		// shows.
		this.labels = labels;
	}

	public interface CareLister {
		public void care(Label label);
	}

	private CareLister careLister;

	public CareLister getCareLister() {
		return careLister;
	}

	/**
	 * The click handler reads this field when the click happens, so a listener set after rows are
	 * bound still receives clicks.
	 */
	public void setCareLister(CareLister careLister) {
		this.careLister = careLister;
	}
}
