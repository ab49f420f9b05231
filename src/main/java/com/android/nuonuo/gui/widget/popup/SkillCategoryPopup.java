/*
 * Shows the top-level skill categories held in SystemParams as a grid inside a full-screen
 * transparent popup, and opens SkillActivity for the category the user taps. The constructor
 * connects the grid to a SkillAdapter, fills it once through initData, then sets up the window.
 * Tapping the surrounding popup_main_layout dismisses the popup. Tapping a grid item passes the
 * chosen Category to SkillActivity under the mycategory extra.
 */
package com.android.nuonuo.gui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.SkillAdapter;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.main.skill.SkillActivity;

import java.util.List;

public class SkillCategoryPopup extends PopupWindow implements
		OnClickListener, OnItemClickListener {
	private LinearLayout mainLayout = null;
	private GridView mGridView = null;
	private SkillAdapter mSkillAdapter = null;
	private Context context;
	private SystemParams params;

	public SkillCategoryPopup(View root, Activity context) {
		super(root);
		this.context = context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.skill_category_layout,
				null);

		mainLayout = (LinearLayout) view.findViewById(R.id.popup_main_layout);
		mainLayout.setOnClickListener(this);

		mGridView = (GridView) view.findViewById(R.id.skill_root);
		// A transparent selector means tapped cells show no highlight.
		mGridView.setSelector(new ColorDrawable(0));

		mSkillAdapter = new SkillAdapter(context);
		mGridView.setAdapter(mSkillAdapter);
		mGridView.setOnItemClickListener(this);

		params = SystemParams.getParams();
		initData();

		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);

		ColorDrawable mDrawable = new ColorDrawable(0);
		this.setBackgroundDrawable(mDrawable);
		this.setContentView(view);
	}

	/**
	 * Copies categories into the adapter only while their parentId is "0", and stops at the first
	 * other entry, so only the leading run of top-level entries is shown. For example, parent ids
	 * "0","0","5","0" add just the first two. A null or empty list leaves the grid empty.
	 */
	private void initData() {
		if (params.getCategories() == null || params.getCategories().size() <= 0) {
			return;
		}
		List<Category> categories = params.getCategories();
		for (Category item : categories) {
			if ("0".equals(item.getParentId())) {
				mSkillAdapter.add(item);
			} else {
				break;
			}
		}
		mSkillAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popup_main_layout:
			if (this.isShowing()) {
				dismiss();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null item is skipped, so no activity starts.
		Category c = mSkillAdapter.getItem(position);
		if (c != null) {
			sendIntent(c);
		}
	}
	
	private void sendIntent(Category c){
		Intent intent = new Intent(context,SkillActivity.class);
		intent.putExtra("mycategory", c);
		context.startActivity(intent);
	}

}
