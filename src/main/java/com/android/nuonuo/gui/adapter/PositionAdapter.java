/*
 * Lists Position entries as rows of the position layout, each with a title and an optional snippet
 * line, reusing child views through a ViewHolder kept as the view tag. The list starts empty and
 * is replaced through setPositions.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Position;

import java.util.ArrayList;
import java.util.List;

public class PositionAdapter extends BaseAdapter {
	private Context context;
	private List<Position> positions;
	private LayoutInflater myInflater = null;

	public PositionAdapter(Context context) {
		super();
		this.context = context;
		positions = new ArrayList<Position>();
	}

	@Override
	public int getCount() {
		return positions.size();
	}

	@Override
	public Object getItem(int position) {
		return positions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(R.layout.position,null);
			viewHolder.titleTextview = (TextView) convertView.findViewById(R.id.title_textview);
			viewHolder.snippetTextview = (TextView) convertView.findViewById(R.id.snippet_textview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		Position position = positions.get(pos);
		viewHolder.titleTextview.setText(position.getTitle());
		// A null snippet hides the line with GONE, so the row shrinks. Setting VISIBLE in the
		// other branch undoes that on a recycled row.
		if (position.getSnippet() != null) {
			viewHolder.snippetTextview.setText(position.getSnippet());
			viewHolder.snippetTextview.setVisibility(View.VISIBLE);
		} else {
			viewHolder.snippetTextview.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns the field itself, so callers fill the adapter in place.
	 */
	public List<Position> getPositions() {
		return positions;
	}

	/**
	 * Replaces the list by reference without notifying the view.
	 */
	public void setPositions(List<Position> positions) {
		this.positions = positions;
	}

	class ViewHolder {
		TextView titleTextview;
		TextView snippetTextview;
	}

}
