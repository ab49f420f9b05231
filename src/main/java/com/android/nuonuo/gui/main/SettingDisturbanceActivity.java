/*
 * Edits the do-not-disturb settings kept in the private preferences file NuoNUo_notification under
 * the keys disturbance_mode, start_time and end_time. initView loads all three, the toggle writes
 * the mode at once and shows or hides the time row, and tapping a time opens a 24-hour
 * TimePickerDialog whose timeListener checks the new value against the other stored bound before
 * saving it. onDestroy writes the default bounds if a label still reads its placeholder word.
 */
package com.android.nuonuo.gui.main;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SettingDisturbanceActivity extends Activity implements View.OnClickListener {
	private TextView start_time=null;
	private TextView end_time=null;
	private View setting_disturbance;
	private ToggleButton switch_disturbance;
	/**
	 * Preferences handle, set in initView; every writer reopens it if it is still null.
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.setting_disturbance);
		
		MyApplication.getInstance().addActivity(this);
		initView();
		initTitleView();
	}
	  
	private void initTitleView(){
		 Button leftBtn = (Button )findViewById(R.id.mx_topleft);
		 TextView top_title=(TextView) findViewById(R.id.tv_title);		
		 top_title.setText(getString(R.string.do_not_disturb));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		  super.onDestroy();  
		  
		  // Picked times are committed as soon as they are chosen, so this writes 00:00 or 23:59
		  // only when a label's trimmed text is exactly 开始 or 结束; any other text leaves the stored
		  // value alone.
		  if(sp==null)
		     sp= getSharedPreferences("NuoNUo_notification", Context.MODE_PRIVATE);
		  
		    SharedPreferences.Editor editor=sp.edit();
	       String endtext=	end_time.getText().toString().trim();
	       
	       
	      String starttext= start_time.getText().toString().trim();
	       if(starttext.equals("开始")){
	    	   
	    	   editor.putString("start_time", "00:00");
	    	   editor.commit();
	    	   
	       }
	       if(endtext.equals("结束")){
	    	   editor.putString("end_time", "23:59");
	    	   editor.commit();
	       }
	     
	}

	 @Override
		public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		 boolean flag = false;
			switch (keyCode) {
			/* 返回快捷键 **/
			case KeyEvent.KEYCODE_BACK:
				finish();
				flag = true;
				break;
			
			}

			return flag;
		}	
	private   void initView(){
		
		
		 sp= getSharedPreferences("NuoNUo_notification", Context.MODE_PRIVATE);
		   Boolean disturbance_mode= sp.getBoolean("disturbance_mode", false);
		
		    setting_disturbance= findViewById(R.id.setting_disturbance);
		          TextView  title2= (TextView) setting_disturbance.findViewById(R.id.entry_title);
		          title2.setText("是否开启");
		          
		 
	          
		  
			switch_disturbance=(ToggleButton) setting_disturbance.findViewById(R.id.switchtest);
			// setChecked fires this listener only when it actually changes the state, which is why
			// the time row's visibility is also set directly after restoring the stored mode.
			switch_disturbance.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){

				@Override 
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(sp==null)
						 sp= getSharedPreferences("NuoNUo_notification", Context.MODE_PRIVATE);
				    SharedPreferences.Editor edit=sp.edit();
					edit.putBoolean("disturbance_mode", isChecked);
					edit.commit();
				
					LinearLayout time= (LinearLayout) findViewById(R.id.time);
					// INVISIBLE hides the time row but keeps its space in the layout.
					time.setVisibility(isChecked? View.VISIBLE:View.INVISIBLE);
						
					
				}
				
			});
		  switch_disturbance.setChecked(disturbance_mode);
		  LinearLayout time= (LinearLayout)  findViewById(R.id.time);
		  time.setVisibility(disturbance_mode?View.VISIBLE:View.INVISIBLE);
		  
		  
		    String st=sp.getString("start_time", "00:00");
		    String et=sp.getString("end_time", "23:59");

			start_time=(TextView) findViewById(R.id.start_time);
			start_time.setText(st);
			end_time=(TextView) findViewById(R.id.end_time);
			end_time.setText(et);
			start_time.setOnClickListener(this);
			end_time.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
	 
		int id = v.getId();
		switch (id) {
		case R.id.start_time:			
			// The picker starts at the current wall-clock time, not at the stored start value.
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			Date date = new Date();
			cal.setTime(date);
			int hou = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			TimePickerDialog timepicker = new TimePickerDialog(this, new timeListener(start_time), hou, min, true);
			timepicker.show();
			break;
		case R.id.end_time:
			Calendar cal1 = Calendar.getInstance(Locale.CHINA);
			Date date1 = new Date();
			cal1.setTime(date1);
			int hou1 = cal1.get(Calendar.HOUR_OF_DAY);
			int min1 = cal1.get(Calendar.MINUTE);
			TimePickerDialog timepicker2 = new TimePickerDialog(this, new timeListener(end_time), hou1, min1, true);
			timepicker2.show();	
			break;
		}
	}

	 /**
	  * Each listener is bound to the label it edits; onTimeSet compares that label with start_time
	  * and end_time to learn which bound is changing.
	  */
	 public class timeListener implements  TimePickerDialog.OnTimeSetListener{
TextView tv;

      public timeListener(TextView tv){
    	  this.tv=tv;
      }
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			if(sp==null)
			sp= getSharedPreferences("NuoNUo_notification", Context.MODE_PRIVATE);
		    SharedPreferences.Editor editor=sp.edit();
			if(tv.equals(start_time)){

				
				String et=sp.getString("end_time", "23:59");
				
				
				// The new start is checked against the stored end, not the label text; a true
				// result from compareTime rejects it with a toast and nothing is saved.
				if(DateUtil.compareTime(""+hourOfDay+":"+minute, et)){
					Method.showToast(R.string.finish_greater_than_start, SettingDisturbanceActivity.this);
				}else{
					// Times are built without zero padding, so 7 h 5 min is shown and stored as
					// "7:5", unlike the defaults such as 00:00.
					start_time.setText(""+hourOfDay+":"+minute);
					editor.putString("start_time", ""+hourOfDay+":"+minute);
					editor.commit();
				}
				
			}
			else if(tv.equals(end_time)){

				String st=sp.getString("start_time", "00:00");
				// Mirror of the start case: the stored start is the first argument and the new end
				// the second, with the same reject-or-save outcome.
				if(DateUtil.compareTime(st,""+hourOfDay+":"+minute)){
					Method.showToast(R.string.finish_greater_than_start, SettingDisturbanceActivity.this);
				}else{
					end_time.setText(""+hourOfDay+":"+minute);
					editor.putString("end_time", ""+hourOfDay+":"+minute);
					editor.commit();}
			}
		}
		
	}
}
