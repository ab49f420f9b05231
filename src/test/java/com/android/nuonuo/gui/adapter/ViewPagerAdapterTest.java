/*
 * Tests that ViewPagerAdapter maps large page positions back onto its two ActivityBean items and
 * opens a screen on click. A bean of type 16 opens DynamicLabelActivity with its path as the "key"
 * extra. The type 17 bean opens WebActivity with its path as the "http" extra. The bean helper
 * builds each item with an empty image URL.
 */
package com.android.nuonuo.gui.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.nuonuo.gui.bean.ActivityBean;
import com.android.nuonuo.gui.main.activity.WebActivity;
import com.android.nuonuo.gui.main.dynamic.DynamicLabelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 发现页轮播图：页面循环，点击类型16的活动进标签页，其他活动打开链接。 */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerAdapterTest {

	@Test
	public void pagesLoopAndClicksOpenLabelOrLink() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<ActivityBean> beans = new ArrayList<ActivityBean>();
		beans.add(bean(16, "吉他"));
		beans.add(bean(17, "http://127.0.0.1/act.html"));
		ViewPagerAdapter adapter = new ViewPagerAdapter(activity, new Handler(), beans);
		ViewPager pager = new ViewPager(activity);

		// 第 2*10000+1 页是第二个活动：打开链接
		((View) adapter.instantiateItem(pager, 20001)).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1/act.html", intent.getStringExtra("http"));

		// 第 2*10000 页是第一个活动：进标签页
		((View) adapter.instantiateItem(pager, 20000)).performClick();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DynamicLabelActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("吉他", intent.getStringExtra("key"));
	}

	private ActivityBean bean(int type, String path) {
		ActivityBean bean = new ActivityBean();
		bean.setType(type);
		bean.setActivityPath(path);
		bean.setImageUrl("");
		return bean;
	}
}
