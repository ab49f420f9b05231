/*
 * Supplies one page of users to a grid: each cell shows a user's head image, name and vocation.
 * The head image is fetched through the shared AsyncBitmapLoader with a single ImageParams built
 * in the constructor from 150, a default drawable and the given Handler. GridViewPagerAdapter
 * binds instances of this class to its pages and reads the UserBean back through getItem when a
 * cell is tapped.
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
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

/**
 * 发现页达人榜的一页：头像、昵称、职业
 */
public class MasterAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the grid shows whatever this list holds at bind time.
	 */
	private List<UserBean> userBeans;
	private ImageParams imageParams;

	public MasterAdapter(Context context, Handler handler, List<UserBean> userBeans) {
		this.context = context;
		this.userBeans = userBeans;
		this.imageParams = new ImageParams(150, R.drawable.user_terry, handler);
	}

	@Override
	public int getCount() {
		return userBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the UserBean itself. The pager's click handler casts the item to UserBean, so
		// returning any other type would make that cast fail.
		return userBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The first inflation finds the three views once and stores them in the tag. Recycled
		// cells reuse them without searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.found_master_item, parent, false);
			holder.head_imageview = (ImageView) convertView.findViewById(R.id.head_imageview);
			holder.nick_textview = (TextView) convertView.findViewById(R.id.nick_textview);
			holder.vocation_textview = (TextView) convertView.findViewById(R.id.vocation_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBean userBean = userBeans.get(position);
		// Every bind requests the image again, so a recycled cell is pointed at the current user's
		// picture instead of the previous user's.
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, userBean.heardImgUrl, holder.head_imageview);
		holder.nick_textview.setText(userBean.name);
		holder.vocation_textview.setText(userBean.vocation);
		return convertView;
	}

	class ViewHolder {
		ImageView head_imageview;
		TextView nick_textview;
		TextView vocation_textview;
	}
}
