/*
 * Shows one skill listing fetched by id, and lets the viewer book it or share it. onCreate wires
 * the views first, then loadData reads the intent extras, and initData starts the search with
 * mHandler as its callback. The handler receives the Service on what 103, stores it, and
 * refreshService fills the screen from it. Booking and sharing both read the stored service, so
 * they do nothing until that result has arrived. The mode extra (1 offered, -1 required) changes
 * both the photo section and the share wording.
 */
package com.android.nuonuo.gui.main;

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
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.widget.CustomProgressDialog;
import com.android.nuonuo.gui.widget.CustomShareDialog;
import com.android.nuonuo.gui.widget.FollowGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SkillDetailActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btn_back, btn_book = null, btn_share = null;
	private String user_name = null;
	private String user_id = null;
	// 1: skill offered, -1: skill required
	private int mode = 1;
	private TextView top_title, service_content = null, service_description = null,
			service_time = null, service_place = null,service_price=null;
	private FollowGridView mGridView = null;
	private ArrayList<Media> mMedias = new ArrayList<Media>();
	private SkillPhotoAdapter mSkillPhotoAdapter = null;
	private LinearLayout photo_layout = null;
	private CustomProgressDialog progressDialog;
	private long service_id;
	private Service service;
	private boolean isMySelf = false;

	/**
	 * Receives results posted by the search and booking calls, keyed by msg.what: 103 carries the
	 * loaded Service in obj, 104 and 100 report search or network failures, 13 and 14 report
	 * booking success and failure. Every search outcome stops the progress dialog, and a
	 * successful booking closes the screen.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 13:
				Method.showToast(R.string.book_success, SkillDetailActivity.this);
				finish();
				break;
			case 14:
				Method.showToast(R.string.book_fail, SkillDetailActivity.this);
				Method.showToast(R.string.error_net, SkillDetailActivity.this);
				break;
			case 103:
				service = (Service) msg.obj;
				// A null payload leaves the fields empty but still dismisses the dialog below.
				if (service != null) {
					refreshService();
				}
				Method.stopProgressDialog(progressDialog);
				break;
			case 104:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.search_user_skill_fail, SkillDetailActivity.this);
				break;
			case 100:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, SkillDetailActivity.this);
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_details);
		MyApplication.getInstance().addActivity(this);
		// initView must run before loadData, because loadData may hide btn_book and refreshService
		// writes into these views.
		initView();
		initTitleView();
		loadData();

	}

	private void initView() {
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
		service_price=(TextView)findViewById(R.id.service_price);
		photo_layout = (LinearLayout) findViewById(R.id.photo_layout);
		mGridView = (FollowGridView) findViewById(R.id.skill_photo);
		mGridView.setOnItemClickListener(this);
	}

	private void initTitleView() {
		btn_back.setOnClickListener(this);
	}

	private void refreshService() {
		// The result is stamped with the id this screen requested, and the booking intent later
		// sends that id on.
		service.setId(service_id);
		service_time.setText(service.getNote());
		service_place.setText(service.getLocations());
		service_content.setText(service.getContent());
		service_description.setText(service.getDescription());
		top_title.setText(user_name);
		service_price.setText(""+service.getReward());
		// Required skills hide the photo block and its divider, although the adapter below is
		// still set.
		if (mode == -1) {
			photo_layout.setVisibility(View.GONE);
			findViewById(R.id.photo_layout_line).setVisibility(View.GONE);

		}
		// Photos are appended to the field list, which is also handed to the image pager when a
		// photo is clicked.
		mMedias.addAll(service.getMedia());
		mSkillPhotoAdapter = new SkillPhotoAdapter(this, mMedias,
				R.layout.skill_photo_item);
		mGridView.setAdapter(mSkillPhotoAdapter);
	}

	private void loadData() {
		Intent intent = getIntent();
		if (intent != null) {
			isMySelf = intent.getBooleanExtra("isMySelf", false);
			if (isMySelf)
				btn_book.setVisibility(View.GONE);
			user_name = intent.getStringExtra("user_name");
			// Missing extras fall back to id 0 and mode 1, an offered skill.
			service_id = intent.getLongExtra("service_id", 0);
			user_id = intent.getStringExtra("user_id");
			mode = intent.getIntExtra("mode", 1);
			initData();
		}
	}

	private void initData() {
		progressDialog = new CustomProgressDialog(SkillDetailActivity.this,
				getString(R.string.now_load));
		SystemParams.getParams().searchUserSkill(service_id, mHandler, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.service_time:
			Calendar cal = Calendar.getInstance(Locale.CHINA);
			Date date = new Date(); // 填入需要设置的时间
			cal.setTime(date);
			int hou = cal.get(Calendar.HOUR_OF_DAY);
			int min = cal.get(Calendar.MINUTE);
			// Opens a 24-hour picker preset to the current hour and minute, and timeListener
			// writes the chosen time back.
			TimePickerDialog timepicker = new TimePickerDialog(
					SkillDetailActivity.this, new timeListener(), hou, min,
					true);
			timepicker.show();
			break;
		case R.id.btn_book:
			if (service != null) {
				Intent intent = new Intent(SkillDetailActivity.this,
						BookStartActivity.class);
				intent.putExtra("service_id", service.getId());
				intent.putExtra("service_content", service.getContent());
				intent.putExtra("service_description",
						service.getDescription());
				intent.putExtra("service_place", service.getLocations());
				// Appending "" turns a null id or name into the text "null" rather than a null
				// extra.
				intent.putExtra("user_id", user_id + "");
				intent.putExtra("user_name", user_name + "");
				startActivity(intent);
				finish();
			}
			break;
		case R.id.btn_share:
			if (service != null) {
				StringBuffer sb = new StringBuffer();
				sb.append("亲,我发现");
				sb.append(user_name);
				// Mode 1 uses the "has" wording; any other mode uses the "needs" wording around
				// the user name and skill content.
				if (mode == 1) {
					sb.append(" 拥有  ");
				} else {
					sb.append(" 需要  ");
				}
				sb.append(service.getContent());
				sb.append(" 技能。\n");
				sb.append("快点来围观吧!点击链接：[http://share.example/app] 下载喏喏。");
				share(sb.toString());
			}
			break;
		default:
			break;
		}

	}

	private void share(String shareContent) {
		// Builds the share dialog from a fixed image path resolved through Method.replaceUriHead,
		// the composed text, and the download URL string.
		new CustomShareDialog(
				SkillDetailActivity.this,
				Method.replaceUriHead("/files/141126/120340157.png"),
				shareContent, getString(R.string.down_load_url));
	}

	public class timeListener implements TimePickerDialog.OnTimeSetListener {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Minutes are not zero-padded, so hour 9 and minute 5 show as 9:5.
			service_time.setText(hourOfDay + ":" + minute);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Only an item with a URL opens the pager, which gets that URL together with the full
		// photo list to page through.
		Media media = (Media) adapterView.getItemAtPosition(position);
		if (media != null)
			if (media.getUrl() != null)
				Method.startImagePagerActivity(media.getUrl(), mMedias,
						SkillDetailActivity.this);
	}

}
