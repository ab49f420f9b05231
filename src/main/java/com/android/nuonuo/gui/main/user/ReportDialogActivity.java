/*
 * Shows a semi-transparent list of four report reasons read from string resources. Tapping a row
 * returns that reason's text under "reason" with RESULT_OK and closes the screen. A small inner
 * adapter renders the same array that the click handler indexes.
 */
package com.android.nuonuo.gui.main.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;

public class ReportDialogActivity extends Activity {
	private ListView list;
	private int[] menusid;
	private String[] menus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_dialog);

		WindowManager.LayoutParams lp =getWindow().getAttributes();
        // Window alpha 0.9 lets the calling screen show faintly through this dialog-style
        // activity.
        lp.alpha = 0.9f;
        getWindow().setAttributes(lp);
        
		initView();
		initListener();
	}

	private void initView() {
		list = (ListView) findViewById(R.id.zl_customlist);
		list.setCacheColorHint(Color.rgb(245, 245, 245));
		list.setDivider(getResources().getDrawable(R.drawable.listdivline));
		// The resource ids and the resolved texts keep the same order, so a row's position maps
		// straight to its reason.
		menusid = new int[] { R.string.menu_0, R.string.menu_1,
				R.string.menu_2, R.string.menu_3 };
		menus = new String[] { getResources().getString(menusid[0]),
				getResources().getString(menusid[1]),
				getResources().getString(menusid[2]),
				getResources().getString(menusid[3]) };
		list.setAdapter(new MainMenuAdapter(ReportDialogActivity.this, menus));
	}

	private void initListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				Intent intent = new Intent();
				// The adapter shows the menus array itself, so the tapped position always indexes
				// a valid entry.
				intent.putExtra("reason", menus[position]);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**********************************************************
	 * ListAdapter
	 **********************************************************/
	private class MainMenuAdapter extends BaseAdapter {

		/**
		 * Reason texts in display order; its length sets the row count.
		 */
		private String[] items;

		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context, String[] relist) {
			this.mInflater = LayoutInflater.from(context);
			this.items = relist;
		}

		public int getCount() {
			return items.length;
		}

		public Object getItem(int position) {
			return items[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Reuses a recycled row when the list offers one and inflates a new one only
			// otherwise; the text is set every time because a reused row still holds its old
			// reason.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.report_item, null);
			} else {
				view = convertView;
			}
			TextView v = (TextView) view.findViewById(R.id.zl_settingitem);
			v.setText(items[position]);
			return view;
		}
	}
}
