/*
 * Edits a do-not-disturb setting kept in the SharedPreferences file NuoNUo_notification: an on/off
 * flag plus start and end times stored as hour:minute strings. The toggle writes the flag at once
 * and shows or hides the time row. Tapping either time opens a 24-hour picker whose listener
 * checks the pick against the other stored time before saving it. onDestroy writes default times
 * for any bound whose label still equals its placeholder text.
 */
package com.android.nuonuo.gui.main.set;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingDisturbanceActivity extends Activity implements OnClickListener{
	private View setting_disturbance;
	private ToggleButton switch_disturbance;
	/**
	 * Assigned in initView; the callbacks still reopen it when null.
	 */
	private SharedPreferences sp;
	private TextView start_time = null,end_time = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.setting_disturbance);
	   initView();
	   initTitleView();
	}
	
	private void initTitleView() {
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		TextView top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.do_not_disturb));
		
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(sp == null){
			sp = getSharedPreferences("NuoNUo_notification",Context.MODE_PRIVATE);
		}
		Editor editor = sp.edit();
		String endtext = end_time.getText().toString().trim();
		// Each bound is written separately, and only when its label equals its fixed placeholder
		// string; otherwise the stored time is kept.
		if(start_time.getText().toString().trim().equals("开始")){
			editor.putString("start_time", "00:00");
			editor.commit();
		}
		if(endtext.equals("结束")){
			editor.putString("end_time", "23:59");
			editor.commit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
			this.finish();
			return true;
		}
		return false;
	}
	
	private void initView(){
		sp = getSharedPreferences("NuoNUo_notification",Context.MODE_PRIVATE);
		Boolean disturbance_mode = sp.getBoolean("disturbance_mode", false);
		
		setting_disturbance = (View)findViewById(R.id.setting_disturbance);
		TextView title2 = (TextView) setting_disturbance.findViewById(R.id.entry_title);
		title2.setText("是否开启");
		switch_disturbance = (ToggleButton) setting_disturbance.findViewById(R.id.switchtest);
		// The listener is attached before setChecked below, so restoring the saved state can fire
		// it and re-commit the same value.
		switch_disturbance.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(sp == null){
					sp = getSharedPreferences("NuoNUo_notification",Context.MODE_PRIVATE);
				}
				Editor edit = sp.edit();
				edit.putBoolean("disturbance_mode", isChecked);
				edit.commit();
				LinearLayout time = (LinearLayout) findViewById(R.id.time);
				time.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
			}
		});
		switch_disturbance.setChecked(disturbance_mode);
		LinearLayout time = (LinearLayout) findViewById(R.id.time);
		// Visibility is also set directly, because setChecked fires the listener only when the
		// state actually changes.
		time.setVisibility(disturbance_mode?View.VISIBLE:View.INVISIBLE);
		
		// Missing times default to 00:00 and 23:59, the same defaults that the picker checks and
		// onDestroy use.
		String st = sp.getString("start_time", "00:00");
		String et = sp.getString("end_time", "23:59");
		
		start_time = (TextView) findViewById(R.id.start_time);
		start_time.setText(st);
		end_time = (TextView) findViewById(R.id.end_time);
		end_time.setText(et);
		
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.start_time:
			// The picker opens at the current time in 24-hour view, not at the stored value.
			Calendar cal= Calendar.getInstance(Locale.CHINA);   
			Date date = new Date();   
			cal.setTime(date);
			int hou = cal.get(Calendar.HOUR_OF_DAY);  
			int min = cal.get(Calendar.MINUTE); 
			TimePickerDialog timepicker = new TimePickerDialog(this, new timeListener(start_time), hou, min, true);
			timepicker.show();
			break;
		case R.id.end_time:
			Calendar cal1= Calendar.getInstance(Locale.CHINA);   
			Date date1 = new Date();   
			cal1.setTime(date1);
			int hou1 = cal1.get(Calendar.HOUR_OF_DAY);  
			int min1 = cal1.get(Calendar.MINUTE); 
			TimePickerDialog timepicker1 = new TimePickerDialog(this, new timeListener(end_time), hou1, min1, true);
			timepicker1.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * A new listener is made for each picker; tv records which bound is being edited and is
	 * compared with the start_time and end_time views.
	 */
	public class timeListener implements TimePickerDialog.OnTimeSetListener{
		TextView tv ;
		public timeListener(TextView tv) {
			this.tv = tv;
		}
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			 if(sp == null){
					sp = getSharedPreferences("NuoNUo_notification",Context.MODE_PRIVATE);
			 }
			Editor editor = sp.edit();
			
			// For a new start, if compareTime(new start, stored end) returns true, the pick is
			// rejected with a toast and nothing is saved. Times are built without zero padding, so
			// 9 h 5 min becomes 9:5.
			if(tv.equals(start_time)){
				String et = sp.getString("end_time", "23:59");
				if(DateUtil.compareTime(hourOfDay+":"+minute,et)){
					Method.showToast(R.string.finish_greater_than_start, SettingDisturbanceActivity.this);
				}else{
					start_time.setText(hourOfDay+":"+minute);
					editor.putString("start_time", hourOfDay+":"+minute);
					editor.commit();
				}
			}else if(tv.equals(end_time)){
				String st = sp.getString("start_time", "00:00");
				// The end check passes the stored start first and the new end second; it reads
				// only the other bound's stored value, not its label.
				if(DateUtil.compareTime(st,hourOfDay+":"+minute)){
					Method.showToast(R.string.finish_greater_than_start, SettingDisturbanceActivity.this);
				}else{
					end_time.setText(hourOfDay+":"+minute);
					editor.putString("end_time", hourOfDay+":"+minute);
					editor.commit();
				}
			}
		}   
	}

}
