/*
 * Shows one user's skill, offered or wanted, fetched by id from the server, and lets the viewer
 * book it, share it or open its photos. onCreate binds the views, then reads the id, name and mode
 * from the launching intent and starts the search. The result comes back to mHandler as a message,
 * and only a successful reply fills service and the views. Booking and sharing both read service,
 * so they do nothing until that reply has arrived.
 */
package com.android.nuonuo.gui.main.skill;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.SkillPhotoAdapter;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.Share;
import com.android.nuonuo.gui.main.BookStartActivity;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomShareDialog;
import com.android.nuonuo.gui.widget.FollowGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SkillDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Stays null until a what-103 reply carries a Service; booking and sharing check it before
	 * use.
	 */
	private Service service;
	
	private Button btn_back, btn_book = null, btn_share = null;
	private TextView top_title;
	
	private String user_name = null,  user_id = null;  //user_name : 用户名称     user_id ： 用户ID
	/**
	 * Is 0 when the intent has no id; refreshService also copies it onto the loaded service.
	 */
	private long service_id;          //service_id ：服务ID
	private int mode = 1;     // mode ： 1 为拥有技能，其他为需要技能
	private TextView service_content = null, service_description = null, service_time = null, service_place = null, service_price = null;
	private CustomLoadDialog progressDialog;
	
	private FollowGridView mGridView = null;
	private LinearLayout photo_layout = null;
	private ArrayList<Media> mMedias = new ArrayList<Media>();
	private SkillPhotoAdapter mSkillPhotoAdapter = null;
	private boolean isMySelf = false;     // 是否为自己的技能，是则隐藏预约按钮
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_details);
		// Views are bound first because loadData may hide btn_book and the search result writes
		// into these TextViews.
		initView();
		initTitleView();
		loadData();
	}

	private void initView(){
		btn_back = (Button) findViewById(R.id.mx_topleft);
		top_title = (TextView) findViewById(R.id.tv_title);
		btn_book = (Button) findViewById(R.id.btn_book);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_book.setOnClickListener(this);
		btn_share.setOnClickListener(this);

		service_content = (TextView) findViewById(R.id.service_content);
		service_description = (TextView) findViewById(R.id.service_description);
		service_time = (TextView) findViewById(R.id.service_time);
		service_place = (TextView) findViewById(R.id.service_place);
		service_price = (TextView) findViewById(R.id.service_price);
		photo_layout = (LinearLayout) findViewById(R.id.photo_layout);
		mGridView = (FollowGridView) findViewById(R.id.skill_photo);
		mGridView.setOnItemClickListener(this);
	}
	
	private void initTitleView(){
		btn_back.setOnClickListener(this);
	}
	
	//配置Service
	private void refreshService(){
		// The id from the intent is written onto the result, so booking passes on the same id the
		// page was opened with.
		service.setId(service_id);
		service_time.setText(service.getNote());
		service_place.setText(service.getLocations());
		service_content.setText(service.getContent());
		service_description.setText(service.getDescription());
		top_title.setText(user_name);
		// Appending an empty string hands setText text rather than a bare number.
		service_price.setText(service.getReward()+"");
		// Only mode -1 hides the photo section; any other value that is not 1 still shows photos.
		if(mode == -1){
			photo_layout.setVisibility(View.GONE);
			findViewById(R.id.photo_layout_line).setVisibility(View.GONE);
		}
		// Photos are appended to mMedias, the same list the grid shows and onItemClick passes to
		// the image pager.
		mMedias.addAll(service.getMedia());
		mSkillPhotoAdapter  = new SkillPhotoAdapter(SkillDetailActivity.this, mMedias, R.layout.skill_photo_item);
		mGridView.setAdapter(mSkillPhotoAdapter);
	}
	
	private void loadData(){
		Intent intent = getIntent();
		// With no intent, no search is started and the page stays empty.
		if (intent != null) {
			isMySelf = intent.getBooleanExtra("isMySelf", false);
			if(isMySelf){
				btn_book.setVisibility(View.GONE);
			}
			user_name = intent.getStringExtra("user_name");
			service_id = intent.getLongExtra("service_id", 0l);
			user_id = intent.getStringExtra("user_id");
			mode = intent.getIntExtra("mode", 1);
			initData();
		}
	}
	
	private void share(String description) {
		Share share = new Share(Method.replaceUriHead("/files/141126/120340157.png"), description, getString(R.string.down_load_url));
		new CustomShareDialog(SkillDetailActivity.this, share);
	}
	
	private void initData(){
		progressDialog = new CustomLoadDialog(SkillDetailActivity.this, getString(R.string.now_load));
		// Replies arrive on mHandler as what 100 (network error), 103 (the Service in obj) or 104
		// (lookup failed); each of these closes this dialog.
		SystemParams.getParams().searchUserSkill(service_id,mHandler,SkillDetailActivity.this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.btn_book:
			if (service != null) {
				Intent intent = new Intent(SkillDetailActivity.this, BookStartActivity.class);
				intent.putExtra("service_id", service.getId());
				intent.putExtra("service_content", service.getContent());
				intent.putExtra("service_description", service.getDescription());
				intent.putExtra("service_place", service.getLocations());
				// Concatenating with an empty string always sends a String extra, so a null field
				// arrives as the text "null".
				intent.putExtra("user_id", user_id + "");
				intent.putExtra("user_name", user_name + "");
				startActivity(intent);
				// The detail page closes, so going back from the booking page skips it.
				finish();
			}
			break;
		case R.id.btn_share:
			// 数据尚未加载完成时不分享
			if(service == null){
				break;
			}
			StringBuffer description = new StringBuffer();
			description.append("亲,我发现");
			description.append(user_name);
			// For user A with mode 1 and content X, the text begins "亲,我发现A 拥有  X 技能。"; any other
			// mode puts 需要 in place of 拥有.
			if(mode == 1){
				description.append(" 拥有  ");
			}else{
				description.append(" 需要  ");
			}
			description.append(service.getContent());
			description.append(" 技能。\n");
			description.append("快点来围观吧!点击链接：[http://app.example/download] 下载喏喏。");
			share(description.toString());
			break;
		case R.id.service_time:
			 // The picker opens at the current hour and minute, in 24-hour form.
			 Calendar cal=Calendar.getInstance(Locale.CHINA);     
	         Date date=new Date ();     
	         cal.setTime(date);     
	         int hou=cal.get(Calendar.HOUR_OF_DAY);  //小时
	         int min=cal.get(Calendar.MINUTE);        //分
	         TimePickerDialog timepicker;
	         timepicker=new TimePickerDialog(SkillDetailActivity.this, new timeListener(), hou,min,true);

	         timepicker.show();
			break;
		default:
			break;
		}

	}
	
	public class timeListener implements TimePickerDialog.OnTimeSetListener {

	        @Override
	        public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
	        {
	        	// Minutes are not zero-padded, so 9 hours and 5 minutes shows as 9:5.
	        	service_time.setText(hourOfDay + ":" + minute);
	        }

	    }
	
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, SkillDetailActivity.this);
				break;
			case 103:
				service = (Service) msg.obj;
				// A null result leaves the fields blank but still closes the loading dialog.
				if(service != null){
					refreshService();
				}
				Method.stopProgressDialog(progressDialog);
				break;
			case 104:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.search_user_skill_fail, SkillDetailActivity.this);
				break;
			default:
				break;
			}
		}
	
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The clicked photo's URL and the whole mMedias list go to the pager, which can then page
		// through every photo.
		Media media = (Media) adapterView.getItemAtPosition(position);
		if(media != null){
			if(media.getUrl() != null){
				Method.startImagePagerActivity(media.getUrl(),mMedias,SkillDetailActivity.this);
			}
		}
	}
}
