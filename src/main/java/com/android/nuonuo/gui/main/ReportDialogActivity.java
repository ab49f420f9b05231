/*
 * Shows a fixed list of four report reasons in a slightly see-through window and returns the
 * tapped one to the caller. The labels come from string resources, are placed in menus, and are
 * shown through a small adapter. A tap sends the label back as the "reason" extra with RESULT_OK
 * and closes the screen.
 */
package com.android.nuonuo.gui.main;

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
	private String[] menus;
	private int[] menusid;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.report_dialog);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		// Sets the window's alpha to 0.9 so what lies behind it shows through slightly.
		lp.alpha = 0.9f;
		getWindow().setAttributes(lp);
		
		initView();
		initListener();
	}
	
	private void initView() {
		list = (ListView)findViewById(R.id.zl_customlist);
		// The cache hint matches a light grey background so scrolled rows are drawn without a dark
		// flash.
		list.setCacheColorHint(Color.rgb(245, 245, 245));
		list.setDivider(getResources().getDrawable(R.drawable.listdivline));
		
		// The ids and the resolved labels share the same order, so a tapped index picks the
		// matching label.
		menusid = new int[]{R.string.menu_0,R.string.menu_1,R.string.menu_2,R.string.menu_3};
		menus = new String[]{getResources().getString(menusid[0]),
        		getResources().getString(menusid[1]),
        		getResources().getString(menusid[2]),
        		getResources().getString(menusid[3])};
        list.setAdapter(new MainMenuAdapter(this, menus));
    }
	
	private void initListener() {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int index, long id) {
				Intent intent = new Intent();
				// The list has no header, so the tapped index is the position in menus.
				intent.putExtra("reason", menus[index]);
				ReportDialogActivity.this.setResult(Activity.RESULT_OK, intent);
    	    	ReportDialogActivity.this.finish();
			}
		});
    }
	
	/**
	 * Array-backed adapter where each row is a report_item layout showing one label; the id of an
	 * item is its position.
	 */
	private class MainMenuAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private String[] items;
        public MainMenuAdapter(Context context, String[] relist) {
        	mInflater = LayoutInflater.from(context);
            items = relist;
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
            // Reuses a recycled row when one is given and inflates a new one otherwise; either way
            // the text is set for this position.
            if (convertView == null) {
              view = mInflater.inflate(R.layout.report_item, null);
            } else {
              view = convertView;
            }
            TextView v = (TextView)view.findViewById(R.id.zl_settingitem); 
            v.setText(items[position]);
            return view;
        }
    }
}
