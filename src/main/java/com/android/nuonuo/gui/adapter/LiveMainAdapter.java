/*
 * Lists live events as cards showing the host's avatar, a cover image, the title, the text, a join
 * count and a state badge worked out from the start and end times against the device clock. Rows
 * are recycled through a ViewHolder tag. Images are bound in getView and can be requested again
 * for just the visible range through showImage. Every entry needs at least one media item, since
 * the cover comes from the first one.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.MyDate;

import java.util.ArrayList;
import java.util.List;

public class LiveMainAdapter extends BaseAdapter {

	private Context context;
	private ListView listView;
	private List<Dynamic> lives;

	private ImageParams headerParams, imageParams;

	public LiveMainAdapter(Context context, ListView listView, Handler handler) {
		this.context = context;
		this.listView = listView;
		lives = new ArrayList<Dynamic>();
		// Avatar params use the user placeholder drawable, and cover params use a colour resource
		// through ImageParams' other constructor.
		headerParams = new ImageParams(120, R.drawable.user_terry, handler);
		imageParams = new ImageParams(R.color.F0F0F0, handler);
	}

	@Override
	public int getCount() {
		return lives.size();
	}

	@Override
	public Object getItem(int position) {
		return lives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.live_item, null);
			holder = new ViewHolder();
			holder.iv_header = (CircleImageView) v.findViewById(R.id.iv_header);
			holder.tv_live_state = (TextView) v.findViewById(R.id.tv_live_state);
			holder.tv_live_title = (TextView) v.findViewById(R.id.tv_live_title);
			holder.tv_live_num = (TextView) v.findViewById(R.id.tv_live_num);
			holder.tv_live_content = (TextView) v.findViewById(R.id.tv_live_content);
			holder.iv_img = (ImageView) v.findViewById(R.id.iv_img);
			holder.tv_live_name = (TextView) v.findViewById(R.id.tv_live_name);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		Dynamic live = lives.get(position);
		AsyncBitmapLoader.getBitmapLoader().setBitmap(headerParams, live.getHeadImgUrl(), holder.iv_header);
		// get(0) throws if an entry has no media.
		String mediaUrl = ((Media) live.getMedias().get(0)).getUrl();
		AsyncBitmapLoader.getBitmapLoader().setBitmap(imageParams, mediaUrl, holder.iv_img);
		holder.tv_live_content.setText(live.getContent());
		// The count passes through Method.setNum, and then the person_join text is appended.
		holder.tv_live_num.setText(Method.setNum(live.getPv()) + context.getString(R.string.person_join));
		holder.tv_live_title.setText(live.getTitle());
		// The host string and the user name are joined with no separator.
		holder.tv_live_name.setText(context.getString(R.string.host) + live.getUserName());
		setLiveTime(holder, live);
		return v;
	}

	/**
	 * Times are millisecond strings compared with System.currentTimeMillis. With start 1000 and
	 * end 5000, a now of 3000 shows live, 6000 shows ended, and 500 shows the countdown from
	 * MyDate.getLiveTime. If either time is missing the event counts as ended, and text that is
	 * not a number makes Long.valueOf throw NumberFormatException.
	 */
	private void setLiveTime(ViewHolder holder, Dynamic live) {
		long nowTime = System.currentTimeMillis();
		if (Method.checkStr(live.getStartTime()) && Method.checkStr(live.getEndTime())) {
			// The end is checked first, so an event whose end has passed shows ended even if its
			// start lies in the future.
			if (Long.valueOf(live.getEndTime()) <= nowTime) {
				setLiveState(holder.tv_live_state,R.drawable.live_end_icon,context.getString(R.string.already_end));
			} else {
				if(Long.valueOf(live.getStartTime()) > nowTime){
					setLiveState(holder.tv_live_state, R.drawable.live_begin_icon,
							MyDate.getLiveTime(Long.valueOf(live.getStartTime()),  nowTime,context));
				}else{
					setLiveState(holder.tv_live_state, R.drawable.live_now_icon, context.getString(R.string.now_live));
				}
			}
		} else {
			setLiveState(holder.tv_live_state,R.drawable.live_end_icon,context.getString(R.string.already_end));
		}
	}

	/**
	 * Sets both the text and the badge background, so a recycled row keeps nothing of its previous
	 * state.
	 */
	private void setLiveState(TextView tv_live_state, int resId, String text) {
 		tv_live_state.setText(text);
		tv_live_state.setBackgroundResource(resId);
	}
	
	/**
	 * Range is clamped to the list size as in getView's data. For each visible entry, the avatar
	 * and cover views are found by URL tags and the loader is asked for both; a lookup that finds
	 * no view yields null.
	 */
	public void showImage(int firstVisibleItem, int visibleItemCount) {
		int itemSize = (firstVisibleItem + visibleItemCount) < lives.size() ? (firstVisibleItem + visibleItemCount)
				: lives.size();
		Dynamic group = null;
		ImageView mImageView = null;
		for (int i = firstVisibleItem; i < itemSize; i++) {
			group = lives.get(i);
			if (group != null) {
				mImageView = (ImageView) listView.findViewWithTag(group.getHeadImgUrl());
				AsyncBitmapLoader.getBitmapLoader().loadBitmap(headerParams, group.getHeadImgUrl(), mImageView);
				String mediaUrl = ((Media) group.getMedias().get(0)).getUrl();
				mImageView = (ImageView) listView.findViewWithTag(mediaUrl);
				AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, mediaUrl, mImageView);
			}
		}

	}

	/**
	 * Returns the list itself, so edits made through it show after the next notify.
	 */
	public List<Dynamic> getLives() {
		return lives;
	}

	/**
	 * Swaps the reference only; the caller must notify the adapter.
	 */
	public void setLives(List<Dynamic> lives) {
		this.lives = lives;
	}

	class ViewHolder {
		public TextView tv_live_num, tv_live_content, tv_live_title, tv_live_state,tv_live_name;
		public CircleImageView iv_header;
		public ImageView iv_img;

	}
}
