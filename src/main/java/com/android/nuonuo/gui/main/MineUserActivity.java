/*
 * Shows the signed-in user's profile read from SystemParams: text fields, an avatar loaded
 * asynchronously, and a grid of the user's photos. onCreate calls initView before refreshUser,
 * because refreshUser writes into the views and the photo adapter that initView creates. Tapping a
 * photo or the avatar opens the image pager. The top-right button opens UserEditActivity with
 * request code 105, and onActivityResult calls refreshUser again when the editor returns isUpdate
 * true.
 */
package com.android.nuonuo.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.UserPhotoAdapter;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.user.UserEditActivity;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MineUserActivity extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private TextView user_name = null;
	private TextView user_id = null;
	private TextView nunu_time = null;
	private TextView nunu_vocation = null;
	private TextView nunu_school = null;
	private TextView user_age = null;
	private TextView user_sig = null;
	private ImageView user_face = null;

	private UserBean user = null;
	
	private ImageParams imageParams;

	private GridView user_photo = null;

	private TextView user_fans;
	private TextView user_follow;

	private UserPhotoAdapter mUserPhotoAdapter = null;
	private ArrayList<Media> mMedias = new ArrayList<Media>();

	private TextView top_title;
	private Button btn_back;
	private Button btn_op;

	private Handler mHandler = new Handler();

	private boolean isUpdate;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user_details);
		MyApplication.getInstance().addActivity(this);
		imageParams = new ImageParams(true, 80, R.drawable.user_terry, mHandler);
		initView();
		refreshUser();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.mx_topleft);
		btn_back.setOnClickListener(this);

		top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getResources().getString(R.string.people_center));

		btn_op = (Button) findViewById(R.id.mx_topright);
		btn_op.setBackgroundResource(R.drawable.personedit_btn);
		btn_op.setVisibility(View.VISIBLE);
		btn_op.setOnClickListener(this);

		user_name = (TextView) findViewById(R.id.user_name);
		user_sig = (TextView) findViewById(R.id.user_signature);

		user_face = (ImageView) findViewById(R.id.face);
		user_id = (TextView) findViewById(R.id.nunu_id);
		nunu_time = (TextView) findViewById(R.id.nunu_time);

		nunu_vocation = (TextView) findViewById(R.id.nunu_vocation);
		nunu_school = (TextView) findViewById(R.id.nunu_school);
		user_age = (TextView) findViewById(R.id.user_age);

		user_fans = (TextView) findViewById(R.id.user_fans);
		user_follow = (TextView) findViewById(R.id.user_follow);

		user_photo = (GridView) findViewById(R.id.user_photo);
		mUserPhotoAdapter = new UserPhotoAdapter(this, user_photo, false);
		user_photo.setAdapter(mUserPhotoAdapter);
		user_photo.setOnItemClickListener(this);

		user_face.setOnClickListener(this);
	}

	private void refreshUser() {
		user = SystemParams.getParams().getUserInfo(this);
		if (user != null) {
			// With no media the grid is hidden and the no-photo text is shown; mMedias keeps its
			// previous value then, but the hidden grid cannot deliver clicks to onItemClick.
			if (user.media != null && user.media.size() >= 1) {
				user_photo.setVisibility(View.VISIBLE);
				findViewById(R.id.userphoto_no_text).setVisibility(View.GONE);
				mMedias = user.media;
				mUserPhotoAdapter.setMedias(mMedias);
				mUserPhotoAdapter.notifyDataSetChanged();
			}else{
				user_photo.setVisibility(View.GONE);
				findViewById(R.id.userphoto_no_text).setVisibility(View.VISIBLE);
			}

			setHeadImgView(user.heardImgUrl);
			
			user_name.setText(user.name);
			user_sig.setText(user.signature);
			user_id.setText(user.id);

			nunu_vocation.setText(user.vocation);
			String school = user.school;
			// A blank school leaves whatever text the view already had; a non-blank one is
			// rendered as HTML.
			if (StringUtils.isNotBlank(school)) {
				nunu_school.setText(Html.fromHtml(school));
			}

			// A null or non-numeric user.age shows an empty age.
			try {
				// Parsing normalises the text, so "07" is shown as "7".
				int age = Integer.parseInt(user.age);
				user_age.setText(age + "");
			} catch (NumberFormatException e) {
				user_age.setText("");
			}
			// The sex icon is applied to the age view after its text is set.
			Method.setSexIcon(user.sex, user_age, this);

			nunu_time.setText(user.registerTime);

			user_follow.setText(user.following);
			user_fans.setText(user.followed);
		}
	}

	private void setHeadImgView(String heardImgUrl) {
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, heardImgUrl, user_face);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on media with no URL are ignored; the whole mMedias list is passed so the pager can
		// page through every photo, starting at the tapped URL.
		Media media = (Media) parent.getItemAtPosition(position);
		if (media != null && media.getUrl() != null) {
			Method.startImagePagerActivity(media.getUrl(), mMedias, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.face:
			// The avatar is wrapped in a one-item list so it can use the same pager as the photos.
			if (user != null && user.heardImgUrl != null) {
				List<Media> medias = new ArrayList<Media>();
				Media media = new Media();
				media.setUrl(user.heardImgUrl);
				medias.add(media);
				Method.startImagePagerActivity(user.heardImgUrl, medias, this);
			}
			break;
		case R.id.mx_topleft:
			finish();
			break;

		case R.id.mx_topright:
			Intent i = new Intent(this, UserEditActivity.class);
			// The request code 105 must match the case in onActivityResult, or edits will not
			// trigger a refresh.
			startActivityForResult(i, 105);
			break;
		default:
			break;
		}
	}

	// 从UserEditActivity返回时
	// 用户如果编辑了信息，会需要刷新信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 105:
				// The profile is re-read only when the editor reports a change; a missing extra
				// counts as false.
				isUpdate = data.getBooleanExtra("isUpdate", false);
				if (isUpdate) {
					refreshUser();
				}
				break;
			}
		}
	}

}
