/*
 * Feeds a ViewPager of activity banners that wraps around. Each page is an ImageView created in
 * code and center-cropped, filled through AsyncBitmapLoader from the ActivityBean at position
 * modulo the list size. A tap calls Method.sendIntent with the bean's activity path when the type
 * is ACTIVITY_JUMP_LABEL. Otherwise it opens WebActivity with that path under the extra key
 * "http". The list is held by reference and exposed through getPageViews.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.NNType;
import com.android.nuonuo.gui.bean.ActivityBean;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.main.activity.WebActivity;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

/**
 * 发现页顶部活动轮播图，页面循环；点击时按活动类型跳转到标签或打开链接
 */
public class ViewPagerAdapter extends PagerAdapter {
	private FragmentActivity activity;
	private List<ActivityBean> pageViews;
	private ImageParams imageParams;

	public ViewPagerAdapter(FragmentActivity activity, Handler handler, List<ActivityBean> pageViews) {
		this.activity = activity;
		this.pageViews = pageViews;
		this.imageParams = new ImageParams(600, R.color.F0F0F0, handler);
	}

	/**
	 * 有数据时页数不限，第position页显示第position % size个活动
	 */
	@Override
	public int getCount() {
		// Zero when the list is empty, so instantiateItem never computes position % 0.
		return pageViews.size() > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: with 4 banners, page 9 shows pageViews.get(9 % 4), which is get(1). The bean is
		// final so that the click listener can capture it.
		final ActivityBean activityBean = pageViews.get(position % pageViews.size());
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, activityBean.getImageUrl(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every type other than ACTIVITY_JUMP_LABEL takes the web branch.
				if (activityBean.getType() == NNType.ACTIVITY_JUMP_LABEL) {
					Method.sendIntent(activityBean.getActivityPath(), activity);
				} else {
					Intent intent = new Intent();
					intent.setClass(activity, WebActivity.class);
					// The path travels under the extra key "http", and the receiving activity must
					// read it with that same key.
					intent.putExtra("http", activityBean.getActivityPath());
					activity.startActivity(intent);
				}
			}
		});
		((ViewPager) container).addView(imageView);
		// Returning the ImageView lets isViewFromObject compare by identity and lets destroyItem
		// remove that same view.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * 刷新数据后重建所有页面
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Returns the live list. After changing it, the adapter still has to be notified before
	 * getItemPosition's POSITION_NONE causes the pages to be rebuilt.
	 */
	public List<ActivityBean> getPageViews() {
		return pageViews;
	}
}
