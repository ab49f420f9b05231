/*
 * A GridView that measures to the full height of its items, for use inside another scrolling
 * container.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不滚动的GridView，放在可滚动的布局或列表行里时展开全部内容
 */
public class FollowGridView extends GridView {

	public FollowGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度取最大值，让子项全部显示
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		// MeasureSpec holds only 30 bits of size, so MAX_VALUE >> 2 fits. AT_MOST takes just the
		// needed height.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
