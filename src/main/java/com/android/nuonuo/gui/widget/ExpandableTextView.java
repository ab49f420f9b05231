/*
 * A TextView limited to maxCollapsedLines lines (8 unless the attribute sets it). Each click
 * switches between that limit and no limit, and new text goes back to the collapsed state.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.nuonuo.R;

/**
 * 可展开/收起的描述文字
 * 收起时最多显示 maxCollapsedLines 行，点击文字在展开和收起之间切换。
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

	private static final int MAX_COLLAPSED_LINES = 8;
	private int maxCollapsedLines;
	private boolean isCollapsed = true;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, MAX_COLLAPSED_LINES);
		typedArray.recycle();
		setMaxLines(maxCollapsedLines);
		setOnClickListener(this);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// 新的文字从收起状态开始
		isCollapsed = true;
		// TextView's own constructor calls setText before this constructor reads the attribute,
		// while maxCollapsedLines is still 0. This check skips setMaxLines(0) at that point.
		if (maxCollapsedLines > 0) {
			setMaxLines(maxCollapsedLines);
		}
		super.setText(text, type);
	}

	@Override
	public void onClick(View v) {
		isCollapsed = !isCollapsed;
		// Integer.MAX_VALUE removes the line limit.
		setMaxLines(isCollapsed ? maxCollapsedLines : Integer.MAX_VALUE);
	}
}
