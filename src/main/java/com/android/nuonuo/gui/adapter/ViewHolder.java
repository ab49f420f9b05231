/*
 * Caches the views of one row for a list adapter. get either inflates a new row, whose tag becomes
 * the holder, or returns the holder stored in a recycled row. getView looks each id up once with
 * findViewById and afterwards serves it from a SparseArray.
 */
package com.android.nuonuo.gui.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter的行视图缓存，按id保存查找过的控件
 */
public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId) {
		this.mViews = new SparseArray<View>();
		mConvertView = inflater.inflate(layoutId, parent, false);
		// get relies on this tag to recover the holder from a recycled row.
		mConvertView.setTag(this);
	}

	/**
	 * 复用的行取其tag，否则新建
	 */
	public static ViewHolder get(LayoutInflater inflater, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(inflater, parent, layoutId);
		}
		// convertView must have been inflated by this class. A row whose tag is anything else
		// makes the cast fail.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// If findViewById returns null, null is stored, so an id missing from the row is searched
		// again on each call.
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked: asking for the wrong view type fails with ClassCastException
		// where the result is used, not here.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		// Returns this so that calls can be chained.
		return this;
	}
}
