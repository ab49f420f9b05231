/*
 * Shows the signed-in user's cached profile from SystemParams and lets the user edit each field,
 * the head image and a photo wall. Name, signature, school and vocation are edited in
 * UpdateActivity (request 105), while sex and birthday come from dialogs. Every text edit goes
 * through setUserInfo and updateUser, which post one field. On success the field is merged into
 * userBean and saved, then message 25 makes the handler reload the screen. Image picks return as
 * request 1 or 2, get cropped, and upload on request 4; the handler applies upload and delete
 * outcomes to userBean, mMedias and the last clicked media. close hands isUpdate back to the
 * caller.
 */
package com.android.nuonuo.gui.main;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.UserPhotoAdapter;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.widget.CustomDateDialog;
import com.android.nuonuo.gui.widget.CustomHinkDialog;
import com.android.nuonuo.gui.widget.CustomPhotoDialog;
import com.android.nuonuo.gui.widget.CustomProgressDialog;
import com.android.nuonuo.gui.widget.CustomSexDialog;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class UserEditActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener
{

	/**
	 * Shared SystemParams object that supplies the auth token, the cached user, the image file
	 * name, the image type and the saved grid position. It also runs the image upload and delete
	 * requests, reporting back through handler.
	 */
	private SystemParams params;
	private TextView top_title, user_name = null, nunu_vocation = null,
	nunu_school = null, user_age = null, user_sig = null, user_sex = null;
	private ImageView user_face = null;
	private Button btn_back, btn_op;
	/**
	 * Cached profile; when getUserInfo returns null it stays null, the screen stays empty and the
	 * null-guarded buttons do nothing.
	 */
	private UserBean userBean = null;
	private LinearLayout head_btn, name_btn, sign_btn, sex_btn, age_btn,
	vocation_btn, school_btn;
	private GridView user_photo = null;
	private UserPhotoAdapter mUserPhotoAdapter = null;
	/**
	 * Backs the photo grid: the user's media plus empty Media objects padding it to three slots;
	 * showPhoto writes into it by saved position.
	 */
	private ArrayList<Media> mMedias = new ArrayList<Media>();
	private CustomPhotoDialog photoDialog;
	private Uri uri;
	private CustomProgressDialog progressDialog;
	/**
	 * Built in onCreate and handed to the bitmap loader for the head image, with
	 * R.drawable.user_terry as its default image.
	 */
	private ImageParams imageParams;
	private CustomDateDialog customDateDialog;
	/**
	 * Last field map built by setUserInfo for updateUser.
	 */
	private Map<String, Object> map;
	/**
	 * Grid item last clicked; replacePhoto matches the deleted entry by this item's id, so it must
	 * still hold that item when message 30 arrives.
	 */
	private Media media;
	private CustomHinkDialog hinkDialog;
	/**
	 * 个人资料修改标识
	 */
	private boolean isUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_details);

		MyApplication.getInstance().addActivity(this);

		this.params = SystemParams.getParams();

		// Must exist before refreshUser, whose setHeadImgView passes it to the loader.
		imageParams = new ImageParams(80, true, R.drawable.user_terry, handler);
		initView();
		// Runs after initView because it writes into the views and the adapter found there.
		refreshUser();
	}

	private void initView()
	{
		btn_back = (Button) findViewById(R.id.mx_topleft);
		btn_back.setOnClickListener(this);
		top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getResources().getString(R.string.people_edit));

		btn_op = (Button) findViewById(R.id.mx_topright);
		btn_op.setVisibility(View.GONE);

		user_name = (TextView) findViewById(R.id.user_name);
		user_sig = (TextView) findViewById(R.id.user_signature);
		user_face = (ImageView) findViewById(R.id.face);
		nunu_vocation = (TextView) findViewById(R.id.nunu_vocation);
		nunu_school = (TextView) findViewById(R.id.nunu_school);
		user_age = (TextView) findViewById(R.id.user_age);
		user_photo = (GridView) findViewById(R.id.user_photo);
		user_sex = (TextView) findViewById(R.id.user_sex);

		mUserPhotoAdapter = new UserPhotoAdapter(this, R.layout.skill_photo_item);
		user_photo.setAdapter(mUserPhotoAdapter);
		user_photo.setOnItemClickListener(this);

		head_btn = (LinearLayout) findViewById(R.id.head_btn);
		head_btn.setOnClickListener(this);
		name_btn = (LinearLayout) findViewById(R.id.name_btn);
		name_btn.setOnClickListener(this);
		sign_btn = (LinearLayout) findViewById(R.id.sign_btn);
		sign_btn.setOnClickListener(this);
		sex_btn = (LinearLayout) findViewById(R.id.sex_btn);
		sex_btn.setOnClickListener(this);
		age_btn = (LinearLayout) findViewById(R.id.age_btn);
		age_btn.setOnClickListener(this);
		vocation_btn = (LinearLayout) findViewById(R.id.vocation_btn);
		vocation_btn.setOnClickListener(this);
		school_btn = (LinearLayout) findViewById(R.id.school_btn);
		school_btn.setOnClickListener(this);

	}

	private void refreshUser()
	{
		userBean = params.getUserInfo(this);
		if (userBean != null)
		{

			mMedias.clear();
			// The list is new, so padding entries are added only to the grid, not to
			// userBean.media, though the Media objects themselves are shared.
			mMedias.addAll(userBean.media);

			// pad the photo grid to at least three slots
			if (mMedias == null || mMedias.size() < 1)
			{
				for (int i = 0; i < 3; i++)
				{
					mMedias.add(new Media());
				}
			} else
			{
				// Example: one photo gives size 1 and c = 2, so two empty slots are added and the
				// grid shows three; five photos get no padding.
				int size = mMedias.size();
				if (size < 3)
				{
					int c = 3 - size;
					for (int i = 0; i < c; i++)
					{
						mMedias.add(new Media());
					}
				}
			}
			mUserPhotoAdapter.setData(mMedias);
			mUserPhotoAdapter.notifyDataSetChanged();

			setHeadImgView(userBean.heardImgUrl);
			user_name.setText(userBean.name);
			user_sig.setText(userBean.signature);
			nunu_vocation.setText(userBean.vocation);
			String school = userBean.school;
			// Blank school leaves the text view unchanged; otherwise the value is rendered as
			// HTML.
			if (StringUtils.isNotBlank(school))
				nunu_school.setText(Html.fromHtml(school));
			user_age.setText(userBean.birthday);
			// Any value other than "F" shows the man label; sex must be non-null here, since
			// equals is called on it.
			if (userBean.sex.equals("F"))
			{
				user_sex.setText(getResources().getString(R.string.woman));
			} else
			{
				user_sex.setText(getResources().getString(R.string.man));
			}
		}
	}

	private void setHeadImgView(String heardImgUrl)
	{
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, heardImgUrl,
		        user_face);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.head_btn:
			// Mode 0 is used for the head image; an empty photo-wall slot opens the same dialog
			// with mode 1.
			photoDialog = new CustomPhotoDialog(this, R.style.customDialog, this, 0);
			break;
		case R.id.vocation_btn:
			// The title string passed here comes back with the result and decides which map key
			// setUserInfo uses.
			if (userBean != null)
				sendIntent(userBean.vocation, getResources().getString(
						R.string.vocation));
			break;
		case R.id.school_btn:
			if (userBean != null)
				sendIntent(userBean.school, getResources().getString(R.string.school));
			break;
		case R.id.name_btn:
			if (userBean != null)
				sendIntent(userBean.name, getResources().getString(R.string.name));
			break;
		case R.id.sign_btn:
			if (userBean != null)
				sendIntent(userBean.signature, getResources().getString(
						R.string.user_signature));
			break;
		case R.id.sex_btn:
			if (userBean == null)
				break;
			// The dialog starts from the current sex, and its choice is posted under the sex
			// title.
			CustomSexDialog sexDialog = new CustomSexDialog(this,
			        R.style.customDialog, userBean.sex);
			sexDialog.setSetSex(new CustomSexDialog.SetSex()
			{
				@Override
				public void set(String sex)
				{
					setUserInfo(getResources().getString(R.string.sex), sex);
				}
			});
			break;
		case R.id.age_btn:
			updateBirthday();
			break;
		case R.id.mx_topleft:
			close();
			break;
		default:
			break;
		}

	}

	private void updateBirthday()
	{
		// The chosen date string is posted through setUserInfo and ends up under the "brth" key.
		customDateDialog = new CustomDateDialog(this, R.style.customDialog);
		customDateDialog.setModifyDate(new CustomDateDialog.ModifyDate()
		{
			@Override
			public void set(String date)
			{
				setUserInfo(getResources().getString(R.string.brithday), date);
			}
		});
	}

	private void sendIntent(String str, String title)
	{
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// UpdateActivity receives content and title inside an "editUser" bundle, but the result is
		// read back as plain "title" and "content" extras.
		bundle.putString("content", str);
		bundle.putString("title", title);
		intent.putExtra("editUser", bundle);
		intent.setClass(this, UpdateActivity.class);
		startActivityForResult(intent, 105);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id)
	{
		media = (Media) parent.getItemAtPosition(position);
		// Saved before branching so showPhoto can find this slot again after an upload finishes.
		params.setPhotoPosition(this, position);
		if (media != null)
		{
			// A slot with a URL holds an existing photo and offers deletion; a padding slot has no
			// URL and opens the picker.
			if (media.getUrl() != null)
			{
				hinkDialog = new CustomHinkDialog(this, null,
						getResources().getString(R.string.is_delete_photo));
				hinkDialog.setHink(new CustomHinkDialog.Hink()
				{
					@Override
					public void prompt()
					{
						deletePhoto(media);
					}
				});
			} else
			{
				photoDialog = new CustomPhotoDialog(this, R.style.customDialog,
						this, 1);
			}
		}
	}

	protected void deletePhoto(Media media)
	{
		progressDialog = new CustomProgressDialog(this,
				getString(R.string.now_load));
		Map<String, Object> map = new HashMap<String, Object>();
		// The server is told which photo to delete by its id; the outcome comes back to handler as
		// 30 or 31.
		map.put("id", media.getId());
		map.put("auth", params.getAuth(this));
		params.deleteImg(map, HttpLink.HOST_10+":5818/nunu/im?j43", handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed camera, gallery, crop and edit results are all ignored.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 1:// 照相后剪切图片
				// Rebuilds the camera file path from the saved image name; updateImg later reads
				// the same path.
				uri = Uri.fromFile(new File(Method.getIdSaveImgPath(this), params
						.getImgName(this)));
				cropImg(uri);
				break;
			case 2:// 选择后剪切图片
				// Gallery results carry the picked image's Uri in the returned intent.
				uri = data.getData();
				cropImg(uri);
				break;
			case 105:// 更新个人资料

				String title = data.getStringExtra("title");
				String content = data.getStringExtra("content");
				setUserInfo(title, content);
				break;
			case 4:// 上传图片
				updateImg();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Image type 0 crops at 200, any other type at 400.
	 */
	private void cropImg(Uri uri)
	{
		int imgType = params.getImgType(this);
		if (imgType == 0)
		{
			Method.cropImage(uri, 200, this, this);
		} else
		{
			Method.cropImage(uri, 400, this, this);
		}
	}

	private void updateImg()
	{
		// Uploads the file at the same path the camera case uses; it does nothing if the file is
		// missing.
		File file = new File(Method.getIdSaveImgPath(this), params
				.getImgName(this));
		if (file != null && file.exists())
		{
			int imgType = params.getImgType(this);
			String url = "";
			// Only types 0 and 1 choose an upload URL.
			if (imgType == 0)
			{
				url = HttpLink.HOST_10+":5818/nunu/im?j41";
			} else if (imgType == 1)
			{
				url = HttpLink.HOST_10+":5818/nunu/im?j42";
			}
			progressDialog = new CustomProgressDialog(this,
					getString(R.string.now_load));
			params.updateImg(file, params.getAuth(this), url, handler);
		}

	}

	private void setUserInfo(String title, String content)
	{
		// Shown here and closed by the handler when outcome 24, 25 or 100 arrives.
		progressDialog = new CustomProgressDialog(this,
				getString(R.string.now_load));
		map = new HashMap<String, Object>();
		map.put("auth", params.getAuth(this));

		// The key is picked by comparing the title with localized strings, e.g. the school title
		// maps to "schl"; a title that matches none sends only auth.
		if (title.equals(getResources().getString(R.string.name)))
			map.put("name", content);
		else if (title.equals(getResources()
				.getString(R.string.user_signature)))
			map.put("sig", content);
		else if (title.equals(getResources().getString(R.string.school)))
			map.put("schl", content);
		else if (title.equals(getResources().getString(R.string.vocation)))
			map.put("vocn", content);
		else if (title.equals(getResources().getString(R.string.sex)))
			map.put("sex", content);
		else if (title.equals(getResources().getString(R.string.brithday)))
			map.put("brth", content);
		updateUser(map);
	}

	/**
	 * 更新个人资料
	 */
	private void updateUser(final Map<String, Object> map)
	{

		// A null result sends 100; a JSON "result" of 1 merges the field and sends 25; any other
		// value or any parse error sends 24.
		HttpPostCallBack.call(HttpLink.HOST_10+":5818/nunu/im?j08", map, new IWSCallBackJson()
		{
			@Override
			public void callback(String result)
			{
				try
				{
					if (result != null)
					{
						JSONObject jsonObject = new JSONObject(result);
						int state = jsonObject.getInt("result");
						if (state == 1)
						{
							// Saved before 25 is sent, so the refreshUser it triggers reloads the
							// new values from params.
							addUser(map);
							handler.sendEmptyMessage(25);
						} else
						{
							handler.sendEmptyMessage(24);
						}
					} else
					{
						handler.sendEmptyMessage(100);
					}
				} catch (Exception e)
				{
					handler.sendEmptyMessage(24);
					e.printStackTrace();
				}
			}
		});
	}

	protected void addUser(Map<String, Object> map)
	{
		// Copies only keys that are present; since setUserInfo adds at most one field, at most one
		// profile value changes per call.
		if (map.get("name") != null)
			userBean.name = (String) map.get("name");

		if (map.get("sig") != null)
			userBean.signature = (String) map.get("sig");

		if (map.get("schl") != null)
			userBean.school = (String) map.get("schl");

		if (map.get("vocn") != null)
			userBean.vocation = (String) map.get("vocn");

		if (map.get("sex") != null)
			userBean.sex = (String) map.get("sex");

		if (map.get("brth") != null)
			userBean.birthday = (String) map.get("brth");

		params.saveUserInfo(userBean, this);
	}

	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Each outcome closes the progress dialog; 7 and 30 reach it indirectly, because
			// showPhoto and replacePhoto send 25.
			switch (msg.what)
			{
			case 7:// image uploaded
				JSONObject obj = (JSONObject) msg.obj;
				if (obj != null)
				{
					showPhoto(obj);
				}
				break;
			case 8:// image upload failed
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.upload_img_fail, UserEditActivity.this);
				break;
			case 25:// user info updated
				Method.stopProgressDialog(progressDialog);
				// Success also reloads the whole screen from the saved profile.
				isUpdate = true;
				Method.showToast(R.string.modify_user_success,
						UserEditActivity.this);
				refreshUser();

				break;
			case 24:// user info update failed
				Method.stopProgressDialog(progressDialog);
				isUpdate = false;
				Method
				.showToast(R.string.modify_user_fail, UserEditActivity.this);
				break;
			case 100:// network error
				Method.stopProgressDialog(progressDialog);
				isUpdate = false;
				Method.showToast(R.string.error_net, UserEditActivity.this);
				break;
			case 31:// image delete failed
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.del_img_fail, UserEditActivity.this);
				break;
			case 30:// image deleted
				replacePhoto();
				break;
			default:
				break;
			}
		}

	};

	protected void showPhoto(JSONObject obj)
	{
		try
		{
			// The upload reply supplies the file path, a time and an id; an empty id becomes 0.
			String imgUriPath = Method
					.replaceUriHead(obj.getString("mFile"));
			String time = obj.getString("mTime");
			long mId = Long.parseLong(obj.getString("mId").equals("") ? "0"
					: obj.getString("mId"));
			Method.replaceUriHead(obj.getString("mIco"));

			// Appending the time keeps each upload's URL distinct, e.g. "a.jpg" becomes
			// "a.jpg?123".
			imgUriPath += "?" + time;

			int imgType = params.getImgType(this);
			switch (imgType)
			{
			case 0:// head image
				userBean.heardImgUrl = imgUriPath;
				break;
			case 1:// photo wall
				// The padding slot at the saved position is filled in place and the same object is
				// appended to userBean.media.
				int position = params.getPhotoPosition(this);
				Media media = mMedias.get(position);
				media.setUrl(imgUriPath);
				media.setId(mId);
				userBean.media.add(media);
				break;
			default:
				break;
			}
			params.saveUserInfo(userBean, this);
			handler.sendEmptyMessage(25);
		} catch (Exception e)
		{
			// Errors here are only printed; no message is sent, so the progress dialog is not
			// closed.
			e.printStackTrace();
		}
	}

	protected void replacePhoto()
	{
		List<Media> medias = new ArrayList<Media>();
		medias.addAll(userBean.media);
		// Walks a copy that has the same order as userBean.media, so index i removes the first
		// entry whose id matches the deleted item.
		for (int i = 0; i < medias.size(); i++)
		{
			Media m = medias.get(i);
			if (m.getId() == media.getId())
			{
				userBean.media.remove(i);
				break;
			}
		}
		params.saveUserInfo(userBean, this);
		// Reuses the success path, which rebuilds the grid with its padding.
		handler.sendEmptyMessage(25);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first, non-repeated back press sets the result and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void close()
	{
		setResult(RESULT_OK, new Intent().putExtra("isUpdate", isUpdate));
		UserEditActivity.this.finish();
	}

}
