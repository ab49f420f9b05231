/*
 * Fills a grid of member avatars for a group header. Positions 0 to 4 hold image URIs, which are
 * rewritten by Method.replaceUriHead and loaded through the shared AsyncBitmapLoader. Later
 * positions hold drawable resource ids written as decimal strings, and these are set directly.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

public class GroupHeaderAdapter extends BaseAdapter {
	
	private List<String> headers = null;
	private Context context = null;
	private LayoutInflater myInflater = null;
	private ImageParams imageParams;
	private AsyncBitmapLoader bitmapLoader;
	
	/**
	 * The caller's Handler goes into the ImageParams used for every load, together with size 120
	 * and the user_terry drawable.
	 */
	public GroupHeaderAdapter(Context context,List<String> headers,Handler handler){
		this.context = context;
		this.headers  = headers;
		imageParams = new ImageParams(120,R.drawable.user_terry,handler);
		bitmapLoader = AsyncBitmapLoader.getBitmapLoader();
	}
	@Override
	public int getCount() {
		return headers.size();
	}

	@Override
	public Object getItem(int pos) {
		return headers.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(R.layout.nuonuo_group_header_item, null);
			holder = new ViewHolder();
			holder.group_avaster = (CircleImageView) convertView.findViewById(R.id.group_pic);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every entry at position 5 and above must parse as an integer, or Integer.parseInt throws
		// NumberFormatException; entries at positions 0 to 4 are never parsed.
		if(position > 4){
			holder.group_avaster.setImageResource(Integer.parseInt(headers.get(position)));
		}else{
			String uri = headers.get(position);
			// The rewritten URI, not the raw entry, is what the loader fetches.
			String headImg = Method.replaceUriHead(uri);
			bitmapLoader.loadBitmap(imageParams, headImg, holder.group_avaster);
		}
		return convertView;
	}
	
	public List<String> getHeaders() {
		return headers;
	}
	public void setHeaders(List<String> headers) {
		this.headers = headers;
	}
	class ViewHolder{
		
		CircleImageView group_avaster;
	}
	
	
}
