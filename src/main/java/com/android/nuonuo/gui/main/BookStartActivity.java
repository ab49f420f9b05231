/*
 * Lets the user book a service. The intent supplies the service and the booker, a reusable
 * DatePicker dialog supplies the date, and TimePickerDialogs supply the start and end times.
 * Picked values live in the date, timeFromString and timeToString fields, which checkIsValid reads
 * before the book button sends BOOK_MSGNO to mHandler. mHandler then calls initData, whose HTTP
 * callback reports back with message 13 (success, closes the screen) or 14 (failure). initView
 * must run before initIntentData, because the latter writes into service_description.
 */
package com.android.nuonuo.gui.main;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;
import com.android.nuonuo.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class BookStartActivity extends Activity implements View.OnClickListener {
	private Button btn_book = null;
	/**
	 * Message code that makes mHandler start the booking request; it is kept distinct from the 13
	 * and 14 result codes.
	 */
	private static final int BOOK_MSGNO = 16385;
	private String user_name = null;
	private String user_id = null;
	private TextView start_time = null;
	private TextView end_time = null;
	private TextView book_date = null;
	private TextView service_description = null;
	private EditText book_description = null;
	private DatePicker datePicker;
	private LayoutInflater inflater = null;
	private Dialog dialog;
	private View dateView = null;
	private Service service;
	private CustomLoadDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化页面
		setContentView(R.layout.appointment_details);
		//加入管理
		MyApplication.getInstance().addActivity(this);
		//初始化标题栏
		initTitleView();
		//初始化页面显示
		initView();
		/*初始化页面传来的数据*/
		initIntentData();
	}
	
	/**
	 * 初始化加载过来的数据
	 */
	private void initIntentData() {
		// Builds a Service from the extras; a missing service_id becomes 0, and missing strings
		// stay null, which print as "null" in the summary text.
		Intent intent = getIntent(); 
		if(intent != null){
			service = new Service();
			service.setId(intent.getLongExtra("service_id", 0));
			String service_content = intent.getStringExtra("service_content");
			service.setContent(service_content);
			service.setDescription(intent.getStringExtra("service_description"));
			service.setLocations(intent.getStringExtra("service_place"));
			user_name = intent.getStringExtra("user_name");
			user_id = intent.getStringExtra("user_id");
			//初始化要预约的服务信息
			service_description.setText("预约人 : "+user_name +"\n" +
					                "预约项目 : "+ service_content +"\n" +
					                "预约地点："+ service.getLocations());
			
		}
	}

	/**
	 * 初始化标题栏的信息
	 */
	private void initTitleView(){
		Button leftBtn = (Button)findViewById(R.id.mx_topleft);
		TextView top_title = (TextView)findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.initiate_book));
		leftBtn.setOnClickListener(this);
	}
	
	/**
	 * 初始化相关控件
	 */
	private void initView(){
		inflater = LayoutInflater.from(this);
		// The date dialog is built once here and reused; its DatePicker is re-initialised each
		// time book_date is tapped.
		dateView = inflater.inflate(R.layout.dialog, null);
		datePicker = (DatePicker) dateView.findViewById(R.id.datepicker);
		dialog = new AlertDialog.Builder(this).setView(dateView).setNeutralButton(getString(R.string.set), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface perDialog, int which) {
				// DatePicker months are 0-based, so a picker month of 2 is written as 3; the
				// result is an unpadded year-month-day string stored in the date field that
				// checkIsValid and the request read.
				int monthOfYear = datePicker.getMonth()+1;
				String date = datePicker.getYear()+"-"+monthOfYear+"-"+datePicker.getDayOfMonth();
				BookStartActivity.this.date = date;
				book_date.setText(date);
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create();
		btn_book =(Button)findViewById(R.id.btn_book);
		btn_book.setOnClickListener(this);
		start_time = (TextView)findViewById(R.id.start_time);
		end_time   = (TextView)findViewById(R.id.end_time);
		book_date = (TextView)findViewById(R.id.book_date);
		start_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		book_date.setOnClickListener(this);
		book_description = (EditText)findViewById(R.id.book_description);
		service_description = (TextView)findViewById(R.id.service_description);
	}
	
	/**
	 * 异步任务的处理
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// mHandler is created with the activity, so its messages are handled on the main
			// thread; the HTTP callback only posts result codes here.
			switch (msg.what) {
			case 13:
				Method.showToast(R.string.book_success, BookStartActivity.this);
				Method.stopProgressDialog(progressDialog);
				BookStartActivity.this.finish();
				break;
			case 14:
				Method.showToast(R.string.book_fail, BookStartActivity.this);
				Method.stopProgressDialog(progressDialog);
				break;
			case BOOK_MSGNO:
				// BOOK_MSGNO starts the request and then falls into default, which does nothing.
				initData();
			default:
				break;
			}
		}
	};
	
	/**
	 * 初始化http请求等操作
	 */
	private void initData() {
		// A new load dialog is made for each request; the 13 and 14 cases stop it.
		progressDialog = new CustomLoadDialog(this, getString((R.string.now_load)));
		if(service != null){
			// 请求参数
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id",service.getId());
			params.put("auth",SystemParams.getParams().getAuth(this));
			params.put("note",book_description.getText());
			// checkIsValid has already ensured that from, to and date are non-empty before this
			// runs, so trim is never called on null here.
			params.put("from",timeFromString.trim());
			params.put("to",timeToString.trim());
			params.put("date",date);
			// 请求地址
			String url = HttpLink.HOST_10+":5818/nunu/im?j33";
			HttpPostCallBack.call(url, params, new IWSCallBackJson() {
				@Override
				public void callback(String jsonResult) {
					try {
						if (jsonResult != null) {
							JSONObject jsonObject = new JSONObject(jsonResult);
							// getInt throws if result is missing or not numeric, and the catch
							// turns that into failure message 14; a null response also maps to 14.
							int result = jsonObject.getInt("result");
							// 结果为1表示成功
							if (result == 1) {
								mHandler.sendEmptyMessage(13);
							} else {
								mHandler.sendEmptyMessage(14);
							}
						} else {
							mHandler.sendEmptyMessage(14);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(14);
						e.printStackTrace();
					}
				}
			});	
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.mx_topleft:
			this.finish();
			break;
		case R.id.btn_book:
			// Both a service from the intent and a passing checkIsValid are required; the request
			// itself is started through the handler rather than called directly.
			if(service != null){
				if(checkIsValid()){
					mHandler.sendEmptyMessage(BOOK_MSGNO);
				}
			}
			break;
		case R.id.start_time: {
			// The time picker opens at the current hour and minute in 24-hour mode; timeListener
			// decides which field receives the choice.
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			Date datew = new Date();
			cal.setTime(datew);
			int hou = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			TimePickerDialog timer = new TimePickerDialog(this, new timeListener(start_time), hou, min, true);
			timer.show();
			break;
		}
		case R.id.end_time: {
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			Date date = new Date();
			cal.setTime(date);
			int hor = cal.get(Calendar.HOUR_OF_DAY);
			int minu = cal.get(Calendar.MINUTE);
			TimePickerDialog timepicker = new TimePickerDialog(this, new timeListener(end_time), hor, minu, true);
			timepicker.show();
			break;
		}
		case R.id.book_date: {
			// Each tap re-inits the shared DatePicker to today and attaches a listener that snaps
			// it back to today whenever isDateAfter reports that the chosen day is not after now,
			// so earlier days cannot be kept.
			final Calendar cal = Calendar.getInstance(Locale.CHINA);
			Date datet = new Date();
			cal.setTime(datet);
			//获得当前日期的年月日
			final int current_year = cal.get(Calendar.YEAR);
			final int current_day  = cal.get(Calendar.DAY_OF_MONTH);
			final int current_month= cal.get(Calendar.MONTH);
			datePicker.init(current_year, current_month, current_day,new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker tempView, int year,int monthOfYear, int dayOfMonth) {
						if(isDateAfter(tempView,cal)){
						tempView.init(current_year, current_month, current_day, this);
						}
					}
				});
			dialog.show();
			break;
		}
		default:
			break;
		}		
	}
	
	/**
	 * 检查日期是否合理
	 */
	private boolean isDateAfter(DatePicker tempView, Calendar cal) {
		// c takes the picked year, month and day with the current time of day, while cal holds the
		// moment of the tap; the result is true when c is not after cal, as it is for any earlier
		// day.
		Calendar c =Calendar.getInstance();
		c.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth());
		return ! c.after(cal);
	}
	/**
	 * 完善信息是否合理
	 */
	private boolean checkIsValid() {
		// Checks run in order: start time, end time, date, then whether date plus start time (e.g.
		// the date string followed by " 9:5") is after now according to DateUtil. Only the first
		// failure is toasted, and true is returned only when all the checks pass.
		boolean result = false;
		if(StringUtils.isEmpty(timeFromString)){
			start_time.requestFocus();
			Method.showToast(R.string.please_set_book_start_time, this);
		}else if(StringUtils.isEmpty(timeToString)){
			end_time.requestFocus();
			Method.showToast(R.string.please_set_book_end_time, this);
		}else if(StringUtils.isEmpty(date)){
			book_date.requestFocus();
			Method.showToast(R.string.please_set_book_date, this);
		}else if(!DateUtil.isAfterNowTime(date+" "+timeFromString)){
			Method.showToast(R.string.start_time_later_than_current_time, this);
		}else{
			result = true;
		}
		return result;
	}

	/**
	 * Mirrors the date dialog's set button, writing the unpadded date with its 1-based month into
	 * the date field and into book_date.
	 */
	public class dateListener implements DatePickerDialog.OnDateSetListener{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			int month = monthOfYear+1;
			String date = year + "-" + month + "-" + dayOfMonth;
			BookStartActivity.this.date = date;
			book_date.setText(date);
		}
	}
	/**
	 * Picked date; it stays null until a date is set, and is read by checkIsValid and sent as the
	 * date parameter.
	 */
	String date;
	/**
	 * One listener instance is made per tapped field; tv tells whether the picked time belongs to
	 * start_time or end_time.
	 */
	public class timeListener implements TimePickerDialog.OnTimeSetListener{
		TextView tv = null;
		public timeListener(TextView textView) {
			this.tv = textView;
		}
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Unpadded 24-hour text, so 9 hours and 5 minutes gives "9:5"; DateUtil.compareTime
			// receives strings in this form.
			String time = hourOfDay + ":" + minute;
			if(tv.equals(start_time)){
				//如果设置的结束时间,那么endTime要>startTime
				if(StringUtils.isNotEmpty(timeToString) && DateUtil.compareTime(time,timeToString)){
					Method.showToast(R.string.start_time_before_end_time, BookStartActivity.this);
					time = "";
				}
				timeFromString = time;
				start_time.setText(time);
			}else if(tv.equals(end_time)){
				// The same rule applied from the other side: an end time that compareTime flags
				// against the current start is cleared.
				if(StringUtils.isNotEmpty(timeFromString) && DateUtil.compareTime(timeFromString,time)){
					Method.showToast(R.string.end_time_later_than_start_time, BookStartActivity.this);
					time = "";
				}
				timeToString = time;
				end_time.setText(time);
			}
		}
	}
	/**
	 * Chosen start and end times; they are null until set and "" after a rejected pick, and
	 * checkIsValid treats both as empty.
	 */
	String timeFromString,timeToString;
}
