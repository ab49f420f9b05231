/*
 * Supplies round avatar cells for a GridView from a list of strings: image URLs at positions up to
 * 5, numeric strings after that. getView loads URL entries with loadBitmap or setBitmap depending
 * on the isLoad flag fixed at construction. showImage walks the list again and calls loadBitmap
 * for each http entry, finding its target view by tag inside the grid given at construction.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

/**
 * 动态列表头像适配器，位置 5 之后的项为资源 ID
 */
public class DynamicHeaderAdapter extends BaseAdapter {
	private List<String> headers = null;
	private Context context = null;
	private LayoutInflater myInflater = null;
	private ImageParams imageParams;
	private AsyncBitmapLoader bitmapLoader;
	private GridView gridView;
	/**
	 * True makes getView load images at once with loadBitmap; false uses setBitmap. DynamicAdapter
	 * passes false.
	 */
	private boolean isLoad;
	public DynamicHeaderAdapter(Context ctx, List<String> list,
			ImageParams imageParams,GridView gridView,boolean isLoad) {
		context = ctx;
		headers = list;
		this.imageParams = imageParams;
		this.gridView = gridView;
		this.isLoad=isLoad;
		bitmapLoader = AsyncBitmapLoader.getBitmapLoader();
	}

	public int getCount() {
		return headers.size();
	}

	public Object getItem(int pos) {
		return headers.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		CircleImageView group_avaster;
	}

	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(R.layout.dynamic_header_layout,
					null);
			holder = new ViewHolder();
			holder.group_avaster = (CircleImageView) convertView
					.findViewById(R.id.group_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Entries here must be decimal resource ids; any other string makes Integer.parseInt throw
		// NumberFormatException.
		if (position > 5) {
			holder.group_avaster.setImageResource(Integer.parseInt(headers
					.get(position)));
		} else {
			String headerImg=headers.get(position);
			if(isLoad)
				bitmapLoader.loadBitmap(imageParams,
						headerImg, holder.group_avaster);
			else
				bitmapLoader.setBitmap(imageParams,
						headerImg, holder.group_avaster);
		}
		return convertView;
	}
	
	/**
	 * 显示图片接口
	 */
	public void showImage() {
		if (headers==null||headers.size()<=0) {
			return;
		}
		for (String url : headers) {
			// Only entries starting with "http" are loaded, so null entries and the numeric
			// resource entry are skipped.
			if(url!=null&&url.startsWith("http")){
				ImageView imageView = (ImageView) gridView
						.findViewWithTag(url);
				bitmapLoader.loadBitmap(imageParams, url, imageView);
			}
		}
	}
	
	/**
	 * 头像url
	 * 
	 * @return
	 */
	public List<String> getHeaders() {
		return headers;
	}

	public void setHeaders(List<String> headers) {
		this.headers = headers;
	}
}
