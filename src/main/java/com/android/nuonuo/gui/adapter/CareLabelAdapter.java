/*
 * Grid adapter for interest labels, recycling rows through a ViewHolder. In selection mode each
 * row shows a button whose background follows Label.isSelect(), and a tap is passed to the
 * registered listener together with the label. The adapter never changes the selection itself, so
 * the button only redraws when getView runs again.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Label;

import java.util.List;

/**
 * 关注标签网格：标签名和选择按钮，按钮显示Label.isSelect()，点按钮交给监听去切换；只显示时不带按钮
 */
public class CareLabelAdapter extends BaseAdapter {
	private Context context;
	private List<Label> labels;
	/**
	 * Fixed at construction; it decides for every row whether the choose button is shown.
	 */
	private boolean isOnlyShow;
	private OnLabelClickListener labelClickListener;

	public CareLabelAdapter(Context context, List<Label> labels, boolean isOnlyShow) {
		this.context = context;
		this.labels = labels;
		this.isOnlyShow = isOnlyShow;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.nuonuo_label_item_two, parent, false);
			holder.label_text = (TextView) convertView.findViewById(R.id.label_text);
			holder.label_choose_btn = (Button) convertView.findViewById(R.id.label_choose_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Label label = labels.get(position);
		holder.label_text.setText(label.getLabelName());
		if (isOnlyShow) {
			holder.label_choose_btn.setVisibility(View.GONE);
			// The listener is cleared so a hidden button holds no reference to an earlier label.
			holder.label_choose_btn.setOnClickListener(null);
		} else {
			holder.label_choose_btn.setVisibility(View.VISIBLE);
			holder.label_choose_btn.setBackgroundResource(label.isSelect() ? R.drawable.care_label_press : R.drawable.care_label_normal);
			// A new listener is made on each bind and captures this position's final label, so a
			// recycled row reports the label it currently shows; with no listener registered, the
			// tap does nothing.
			holder.label_choose_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (labelClickListener != null) {
						labelClickListener.click(label);
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView label_text;
		Button label_choose_btn;
	}

	/**
	 * Returns the adapter's own list, so edits made through it show up on the next redraw.
	 */
	public List<Label> getLabels() {
		return labels;
	}

	public void setLabelClickListener(OnLabelClickListener labelClickListener) {
		this.labelClickListener = labelClickListener;
	}

	public interface OnLabelClickListener {
		void click(Label label);
	}
}
