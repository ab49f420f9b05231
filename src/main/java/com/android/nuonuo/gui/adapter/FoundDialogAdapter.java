/*
 * Adapter for recommended users. Each row shows an avatar loaded through AsyncBitmapLoader, the
 * user's nickname and occupation, and a check mark that follows UserBean.isFlag. The list starts
 * empty and is filled by the caller through getUserBeans. Tapping a row passes the user's id to
 * the listener, which is left to change isFlag and refresh the list.
 */
package com.android.nuonuo.gui.adapter;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐关注的人：头像、昵称、职业和是否选中(UserBean.isFlag)，点一行把该用户id交给监听
 */
public class FoundDialogAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Created here and never replaced, so callers fill and clear this same instance through
	 * getUserBeans.
	 */
	private List<UserBean> userBeans = new ArrayList<UserBean>();
	private ImageParams imageParams;
	private OnUserClickListener userClickListener;

	public FoundDialogAdapter(Activity activity, Handler handler) {
		this.activity = activity;
		// Built once and shared by every row: the placeholder drawable and the constructor's
		// handler are passed to the loader for each avatar.
		this.imageParams = new ImageParams(120, R.drawable.user_terry, handler);
	}

	@Override
	public int getCount() {
		return userBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return userBeans.get(position);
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.found_dialog_item, parent, false);
			holder.head_imageview = (ImageView) convertView.findViewById(R.id.head_imageview);
			holder.nick_textview = (TextView) convertView.findViewById(R.id.nick_textview);
			holder.vocation_textview = (TextView) convertView.findViewById(R.id.vocation_textview);
			holder.iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserBean userBean = userBeans.get(position);
		// Called on each bind with the row's own ImageView, so a recycled row asks for the current
		// user's avatar again.
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, userBean.heardImgUrl, holder.head_imageview);
		holder.nick_textview.setText(userBean.name);
		holder.vocation_textview.setText(userBean.vocation);
		// Both images are set explicitly, so a recycled row never keeps the previous user's check
		// state.
		holder.iv_checked.setImageResource(userBean.isFlag ? R.drawable.personok_img_s : R.drawable.personok_img);
		// A new listener is set on each bind and captures this row's final userBean; taps with no
		// listener registered do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userClickListener != null) {
					userClickListener.click(userBean.id);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView head_imageview;
		TextView nick_textview;
		TextView vocation_textview;
		ImageView iv_checked;
	}

	/**
	 * Returns the adapter's own list, so the caller fills it here and then calls
	 * notifyDataSetChanged.
	 */
	public List<UserBean> getUserBeans() {
		return userBeans;
	}

	public void setUserClickListener(OnUserClickListener userClickListener) {
		this.userClickListener = userClickListener;
	}

	public interface OnUserClickListener {
		void click(String id);
	}
}
