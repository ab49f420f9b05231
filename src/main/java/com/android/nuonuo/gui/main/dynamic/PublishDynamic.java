/*
 * Runs the screen for writing and publishing a post that has a title, emoji-capable text and
 * either photos or one video, plus a location, an optional label and a public/private choice.
 * Photos come back from picker results and are decoded on PhotoThread workers, which post to the
 * shared handler; the handler splices them into mMedias just before the trailing "ADD_DYNALIC" add
 * tile. publish() builds a parameter map for params.uploadDynamic, and the same handler later
 * receives the outcome codes. Leaving with unsaved input offers to store a Gson draft in the
 * account SharedPreferences, which addDraft restores on the next launch.
 */
package com.android.nuonuo.gui.main.dynamic;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.EditDinamicPhotoAdapter;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.gui.bean.SaveDynamic;
import com.android.nuonuo.gui.bean.VideoInfo;
import com.android.nuonuo.gui.main.label.ChooseLabelActivity;
import com.android.nuonuo.gui.main.map.MapLabel;
import com.android.nuonuo.gui.widget.CustomFunctionDialog;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomPublicDialog;
import com.android.nuonuo.gui.widget.KeyRelativeLayout;
import com.android.nuonuo.util.PhotoThread;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PublishDynamic extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	private TextView titleTextView;
	private TextView videoSizeText;
	private TextView publicText;
	private Button backBtn, publishBtn, expressionBtn, 
				   locationBtn, labelBtn,publicBtn;
	private KeyRelativeLayout mainLayout;
	private FrameLayout expressionLayout,videoPrwLayout;
	private ImageView videoPreImageView;

	private EmojiconEditText editText;
	private EditText mEtTitle;
	private GridView gridView;
	/**
	 * Backs the photo grid; whenever it has room, its last entry is the "ADD_DYNALIC" add tile, so
	 * real photos are always inserted at size()-1.
	 */
	private List<Media> mMedias = new ArrayList<Media>();
	private EditDinamicPhotoAdapter adapter;

	private CustomLoadDialog progressDialog;
	private CustomPublicDialog customPublicDialog;
	private CustomHintDialog hinkDialog;
	private CustomFunctionDialog functionDialog;

	private SystemParams params;
	private InterMethod interMethod;
	/**
	 * Handler message code that shows the emoji panel; handler cases 4 and 6 are PhotoThread
	 * codes, and CHOOSE_LABEL is an activity request code, not a message code.
	 */
	private static final int SHOW_EXPRESSION = 2;
	private static final int RESULT_PLACE_CODE = 3;
	private static final int CHOOSE_LABEL = 4;
	
	private String label;
	/**
	 * Defaults to public; the "is" field is sent only when this is false.
	 */
	private boolean isPublic = true;
	/**
	 * Filled with city plus district on start, and replaced by the map screen's address.
	 */
	private String location; // 位置
	/**
	 * Number of album photos still expected from the PhotoThreads of one batch; handler case 6
	 * compares pMedias against it.
	 */
	private int photoSize;
	private Uri uri;
	private VideoInfo video;
	private Bitmap videoPreBitmap;
	
	/**
	 * Staging list that gathers album results, which can arrive out of order, until the whole
	 * batch of photoSize has been decoded.
	 */
	private List<Media> pMedias = new ArrayList<Media>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.publish_dynamic);
		// 获得单例对象
		params = SystemParams.getParams();
		interMethod = InterMethod.getInstance();
		//获取Intent传过来的标签
		initIntent();
		// 初始化UI控件
		initUI();
		// 初始化数据
		initData();
		// 关联表情fragment
		setEmojiconFragment(false);
	}

	// 表情fragment
	private void setEmojiconFragment(boolean useSystemDefault) {
		getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault)).commit();
	}
	//接收Intent传回的参数
	private void initIntent(){
		if(getIntent() != null){
			label = getIntent().getStringExtra("label");
		}
	}
	// 初始化UI控件
	private void initUI() {
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);

		titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(getString(R.string.publish));

		gridView = (GridView) findViewById(R.id.add_dynamic_photo_gridview);
		gridView.setOnItemClickListener(this);

		publishBtn = (Button) findViewById(R.id.mx_topright);
		publishBtn.setBackgroundResource(R.drawable.publish_dynamic_button_bg);
		publishBtn.setOnClickListener(this);

		editText = (EmojiconEditText) findViewById(R.id.content_editText);
		editText.setOnClickListener(this);
		// 表情输入框焦点事件
		editText.setOnFocusChangeListener(this);
		// 监听键盘
		mainLayout = (KeyRelativeLayout) findViewById(R.id.main_layout);
		// 获得表情布局
		expressionLayout = (FrameLayout) findViewById(R.id.emojicons);

		expressionBtn = (Button) findViewById(R.id.addExpression);
		expressionBtn.setOnClickListener(this);

		locationBtn = (Button) findViewById(R.id.location_btn);
		locationBtn.setOnClickListener(this);

		labelBtn = (Button) findViewById(R.id.chat_label_btn);
		labelBtn.setOnClickListener(this);
		
		videoPreImageView = (ImageView) findViewById(R.id.video_pre_imageview);
		videoPreImageView.setOnClickListener(this);
		
		videoPrwLayout = (FrameLayout) findViewById(R.id.video_pre_layout);
		videoSizeText = (TextView) findViewById(R.id.video_size_text);
		
		publicBtn = (Button) findViewById(R.id.public_btn);
		publicBtn.setOnClickListener(this);
		publicText = (TextView) findViewById(R.id.public_text);
		
		//动态标题
		mEtTitle=(EditText)findViewById(R.id.et_title);
		
	}

	// 初始化数据
	private void initData() {
		// Seeds the add tile before the adapter is built, so an empty post still shows one
		// tappable cell.
		addMedia();
		adapter = new EditDinamicPhotoAdapter(PublishDynamic.this, mMedias);
		gridView.setAdapter(adapter);
		//添加草稿
		addDraft();
		//把标签加到输入框里
		if(label != null && !label.equals("")){
			String content = editText.getText().toString();
			if(content != null && !content.equals("")){
				editText.setText(label + content);
			}else{
				editText.setText(label);
			}
		}
		if(editText.getText() != null && !editText.getText().equals(""))
			editText.setSelection(editText.getText().length());
		location = params.getCity(this) + params.getDistrict(this);
		locationBtn.setText(location);
	}

	// 添加一个默认的“添加”项
	private void addMedia() {
		Media media = new Media();
		media.setFileUrl("ADD_DYNALIC");
		mMedias.add(media);
		
		mainLayout.setOnkbdStateListener(new KeyRelativeLayout.onKybdsChangeListener() {
			@Override
			public void onKeyBoardStateChange(int state) {
				// 软键盘状态变化不做处理
			}
		});
	}
	
	private void addDraft(){
		SharedPreferences sp = params.getAccountSp(this);
		// The boolean flag, not the JSON string, decides whether a draft exists; cancelDraft
		// clears both together.
		if(sp.getBoolean("is_save_dynamic_draft", false)){
			Gson gson = new Gson();
			SaveDynamic saveDynamic = gson.fromJson(sp.getString("save_dynamic_draft", ""), SaveDynamic.class);
			// At least two entries means at least one real photo besides the add tile; a smaller
			// list leaves the default tile in place.
			if(saveDynamic.getMedias() != null && saveDynamic.getMedias().size() >= 2){
				mMedias.clear();
				mMedias.addAll(saveDynamic.getMedias());
				adapter.notifyDataSetChanged();
			}
			if(Method.checkStr(saveDynamic.getTitle())){
				mEtTitle.setText(saveDynamic.getTitle());
			}
			if(Method.checkStr(saveDynamic.getContent())){
				editText.setText(saveDynamic.getContent());
			}
			if(saveDynamic.getVideo()!=null){
				video=saveDynamic.getVideo();
				// A saved video swaps the grid for the video preview.
				addVideo();
			}
		}
	}
	

	// 按钮点击事件
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_btn: // 公开or私密
			customPublicDialog = new CustomPublicDialog(PublishDynamic.this,isPublic);
			// The dialog reports the user's choice through this callback, which stores it and
			// updates the visible label.
			customPublicDialog.setIsPublic(new CustomPublicDialog.IsPublic() {
				public void set(boolean isPc) {
					isPublic = isPc;
					if(isPc)
						publicText.setText(getString(R.string.dynamic_public));
					else
						publicText.setText(getString(R.string.dynamic_private));
				}
			});
			break;
		case R.id.addExpression:
			// 弹出表情dialog
			createExpressionDialog();
			break;
		case R.id.content_editText: // 编辑框
			hiddenExpressLayout();
			break;
		case R.id.video_pre_imageview:
			//删除视频
			hinkDialog = new CustomHintDialog(PublishDynamic.this, null, getResources().getString(R.string.is_delete_video));
			hinkDialog.setHink(new CustomHintDialog.Hink() {
				// Runs only after the user confirms; it returns the screen to photo mode and drops
				// the video so publish() falls back to the photo paths.
				public void prompt() {
					videoPrwLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					videoPreImageView.setImageResource(R.color.F0F0F0);
					if(Method.checkBitmap(videoPreBitmap)){
						videoPreBitmap.recycle();
					}
					video=null;
				}
			});
			break;
		case R.id.chat_label_btn: // 标签聊天事件
			startActivityForResult(new Intent().setClass(this,ChooseLabelActivity.class), CHOOSE_LABEL);
			break;
		case R.id.location_btn: // 当前位置
			startActivityForResult(new Intent(this,MapLabel.class), RESULT_PLACE_CODE);
			break;
		case R.id.mx_topleft: // 返回事件/是否保存草稿
			// isSaveDraft returns true when it has shown a save dialog; that dialog's buttons then
			// finish the activity themselves.
			if(!isSaveDraft()){
				this.finish();
			}
			break;
		case R.id.mx_topright: // 发送事件	
			publish();			
			break;
		default:
			break;
		}
	}
	/**
	 * Checks the text, disables the publish button, shows a loading dialog and hands the request
	 * to uploadDynamic; the button is re-enabled only by a handler result code.
	 */
	private void publish() {
		String content = editText.getText().toString().trim();
		// A post whose text is only the label counts as empty; with label "#a\n", the content "#a"
		// is rejected.
		if(TextUtils.isEmpty(label)){
			if(TextUtils.isEmpty(content)){
				Method.showToast(R.string.say_more_little, this);
				return;
			}
		}else{
			if(TextUtils.isEmpty(content) || content.equals(label.replace("\n", ""))){
				Method.showToast(R.string.say_more_little, this);
				return;
			}
		}
		content = content.trim();
		if (content.equals("")) {
			Method.showToast(R.string.say_more_little, this);
		} else {
			publishBtn.setEnabled(false);
			// 正在发表
			progressDialog = new CustomLoadDialog(this,getString(R.string.now_publish));
			Map<String,Object> map = new HashMap<String,Object>();
			List<String> pathList = new ArrayList<String>();
			// A video takes priority, so photos in the grid are ignored and only the one video
			// path is sent, with type 18.
			if(video!=null){
				pathList.add(video.getPath());
				map.put("type", 18);
			}else{
				for(Media media:mMedias){
					String url = media.getFileUrl();
					// Skips the add tile so only real file paths are uploaded.
					if(url!=null && !url.equals("ADD_DYNALIC")){
						pathList.add(url);
					}
				}
			}
			map.put("auth", params.getAuth(this));
			map.put("content", content);
			map.put("lat", params.getLatitude(this));
			map.put("lon", params.getLongitude(this));
			map.put("loc",location);
			map.put("title", mEtTitle.getText().toString());
			map.put("pathList", pathList);
			if(!isPublic){
				map.put("is", "0");//0是私密
			}
			
			params.uploadDynamic(map, handler);
		}
	}

	/**
	 * 创建表情dialog
	 */
	private void createExpressionDialog() {
		// hiddenExpressLayout returns true when the panel was hidden, so the first tap opens
		// emojis and the next tap switches back to the keyboard.
		if (hiddenExpressLayout()) { // 显示表情布局
			expressionBtn.setBackgroundResource(R.drawable.chat_key_bg);
			// Showing the panel goes through the handler, where the keyboard is closed before the
			// panel appears.
			handler.sendEmptyMessage(SHOW_EXPRESSION);
		} else { // 显示软键盘
			expressionBtn.setBackgroundResource(R.drawable.chat_expression_bg);
			Method.openKey(PublishDynamic.this,editText);
		}
	}

	
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Media media = (Media) parent.getItemAtPosition(position);
		// Stores the tapped position so other screens can read it back through params.
		params.setPhotoPosition(this,position); 
		if (media.getFileUrl() != null) {
			if (!media.getFileUrl().equals("ADD_DYNALIC")) {// 删除照片
				addDynamicPhoto(position);
			} else {// 添加照片或视频
				// Before the picker opens, the current list and the count of real photos (size
				// minus the add tile) are handed to params.
				params.saveSkillMedias(mMedias, this);
				params.setAlreadyChooseNum(mMedias.size()-1);
				functionDialog = new CustomFunctionDialog(PublishDynamic.this,
						R.layout.custom_dialog_function,6);
			}
		}
	}

	// 确认后删除照片
	private void addDynamicPhoto(final int position) {
		hinkDialog = new CustomHintDialog(
				PublishDynamic.this, null,
				getResources().getString(R.string.is_delete_photo));
		hinkDialog.setHink(new CustomHintDialog.Hink() {
			public void prompt() {
				mMedias.remove(position);
				boolean flag = false;
				for(Media media:mMedias){
					String url = media.getFileUrl();
					if(url.equals("ADD_DYNALIC")){
						flag = true;
						break;
					}
				}
				// When the grid was full (nine photos, no add tile), a deletion must bring the add
				// tile back at the end.
				if(!flag)
					addMedia();
				adapter.notifyDataSetChanged();
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The keyboard is closed first, then the emoji panel is shown.
			case SHOW_EXPRESSION: // 显示表情
				Method.closeKey(PublishDynamic.this);
				expressionLayout.setVisibility(View.VISIBLE);
				break;
			// Single photo from the camera; if the list is empty, it is reloaded from what
			// onItemClick saved, then the photo goes in before the add tile.
			case 4: // 选择照片或拍照
				Method.stopProgressDialog(progressDialog);
				if (mMedias.size() == 0) {
					mMedias = params.getSkillMedias(PublishDynamic.this);
				}
				mMedias.add(mMedias.size() - 1, addMedia(msg));
				params.saveSkillMedias(mMedias,PublishDynamic.this);
				updateGridView();
				break;
			case 6: // 选择相册
				// Each album result arrives separately, and nothing is inserted until all
				// photoSize photos are in.
				pMedias.add(addMedia(msg));
				if(pMedias.size() == photoSize){
					Method.stopProgressDialog(progressDialog);
					// Restores the album's selection order, using the position each PhotoThread
					// returned in arg1.
					Collections.sort(pMedias, new Comparator<Media>() {
						public int compare(Media lhs,Media rhs) {
							return lhs.getPosition() - rhs.getPosition();
						}
					});
					mMedias.addAll(mMedias.size()-1, pMedias);
					updateGridView();
				}
				break;
			// On success the stored draft is discarded, so the next launch starts empty.
			case 7: // 发布内容（成功）
				publishBtn.setEnabled(true);
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.publish_success,PublishDynamic.this);
				cancelDraft();
				finish();
				break;
			case 8: // 发布内容（失败）
				publishBtn.setEnabled(true);
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.publish_fail, PublishDynamic.this);
				break;
			case -15: // 不允许重复发布
				Method.stopProgressDialog(progressDialog);
				publishBtn.setEnabled(true);
				Method.showToast(R.string.repeat_dynamic_prompt, PublishDynamic.this);
				break;
			// The server's text in msg.obj is appended to the ban explanation.
			case -14: // 该用户被禁言N天
				publishBtn.setEnabled(true);
				Method.stopProgressDialog(progressDialog);
				String info = (String) msg.obj;
				info = getString(R.string.gag_explain) + info;
				Method.showToast(info,PublishDynamic.this);
				break;
			case 100: // 网络异常
				publishBtn.setEnabled(true);
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net,PublishDynamic.this);
				break;
			case 144: //金币提示
				toastGold();
				break;
			}
		}
	};

	
	/**
	 * Waits one second on a Timer thread, cancels the timer so it runs only once, then triggers
	 * the gold animation centred on the screen if a listener is set.
	 */
	protected void toastGold() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				if (interMethod.goldLister != null)
					interMethod.goldLister.position(params.getWidth(PublishDynamic.this)/2, params.getHeight(PublishDynamic.this)/2, 0, R.anim.gold_five_gif);
			}
		}, 1000);
	}

	// 接收照片
	protected Media addMedia(Message msg) {
		Media media = new Media();
		media.setFileUrl((String) msg.obj);
		media.setPosition(msg.arg1);
		return media;
	}

	// 更新GridView数据
	private void updateGridView() {
		// Caps the grid at nine entries; reaching ten means nine photos plus the add tile, so the
		// tile at the end is dropped.
		if(mMedias.size() > 9){
			mMedias.remove(mMedias.size()-1);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
			// 先收起表情布局，再判断是否保存草稿
			if (hiddenExpressLayout() && !isSaveDraft()) {
				return super.onKeyDown(keyCode, event);
			}
			// Skips super so the activity stays open while the panel closes or the save dialog is
			// showing.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true if a save-or-discard dialog was shown, and false after silently clearing any
	 * old draft when there is nothing worth keeping.
	 */
	private boolean isSaveDraft(){
		boolean flag = false;
		if(isSave()){
			hinkDialog = new CustomHintDialog(PublishDynamic.this, null,
					getResources().getString(R.string.is_save_draft));
			hinkDialog.setHink(new CustomHintDialog.Hink() {
				public void prompt() {
					saveDraft();
				}
			});
			hinkDialog.setCancel(new CustomHintDialog.Cancel() {
				// Declining removes any earlier draft as well as closing the screen.
				public void prompt() {
					cancelDraft();
					finish();
				}
			});
			flag = true;
		}else{
			cancelDraft();
			flag = false;
		}
		return flag;
	}

	/**
	 * Returns false only when the title is blank and the rest holds nothing new: blank text with
	 * no video and no photo besides the add tile, or text exactly equal to the label. A non-blank
	 * title always makes it worth saving.
	 */
	private boolean isSave() {
		boolean flag = true;
		String title = mEtTitle.getText().toString();
		if(title == null || title.trim().equals("")){
			String content = editText.getText().toString();
			if(content == null || content.trim().equals("")){
				if(video == null && (mMedias == null || mMedias.size() < 2)){
					flag = false;
				}
			}else{
				if(label == null || label.trim().equals("")){
				}else if(content.equals(label)){
					flag = false;
				}
			}
		}
		return flag;
	}
	protected void saveDraft() {
		SharedPreferences.Editor editor=params.getAccountSp(this).edit();
		SaveDynamic saveDynamic=new SaveDynamic();
		// Media are stored only when a real photo exists, which matches the size check addDraft
		// applies when restoring.
		if(mMedias!=null && mMedias.size() >= 2){
			saveDynamic.setMedias(mMedias);
		}
		String title = mEtTitle.getText().toString();
		if(Method.checkStr(title)){
			saveDynamic.setTitle(title);
		}
		String content = editText.getText().toString();
		if(Method.checkStr(content)){
			saveDynamic.setContent(content);
		}
		if(video!=null){
			saveDynamic.setVideo(video);
		}
		Gson gson=new Gson();
		String json=gson.toJson(saveDynamic);
		editor.putString("save_dynamic_draft", json);
		editor.putBoolean("is_save_dynamic_draft", true);
		// commit() writes synchronously, so the draft is stored before finish() closes the screen.
		editor.commit();
		finish();
	}
	protected void cancelDraft() {
		// Only writes when a draft flag is set, which avoids an empty edit on every exit.
		boolean isSaveDraft = params.getAccountSp(this).getBoolean("is_save_dynamic_draft", false);
		if(isSaveDraft){
			SharedPreferences.Editor editor=params.getAccountSp(this).edit();
			editor.putBoolean("is_save_dynamic_draft", false);
			editor.remove("save_dynamic_draft");
			editor.commit();
		}
	}

	// 隐藏表情布局；表情布局原本未显示时返回true
	private boolean hiddenExpressLayout() {
		boolean flag = false;
		// A visibility of 0 is View.VISIBLE; hiding the panel also resets the button to the emoji
		// icon.
		if (expressionLayout != null && expressionLayout.getVisibility() == 0) {
			flag = false;
			expressionLayout.setVisibility(View.GONE);
			expressionBtn.setBackgroundResource(R.drawable.chat_expression_bg);
		} 
		else {
			flag = true;
		}
		return flag;
	}

	
	// 输入框焦点改变
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Focusing the text box always closes the emoji panel so it doesn't overlap the
			// keyboard.
			hiddenExpressLayout();
		} 
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: // 照片
				// A camera shot is read back from the app's image folder using the name kept in
				// params, then decoded on a PhotoThread that answers with code 4.
				uri = Uri.fromFile(new File(Method.getIdSaveImgPath(this),params.getImgName(this)));
				openDialog();
				PhotoItem photoItem = new PhotoItem();
				photoItem.setPath(uri.getPath());
				Thread thread = new PhotoThread(photoItem,4,PublishDynamic.this, handler);
				thread.start();
				break;
			case RESULT_PLACE_CODE: //选择位置信息
				if (resultCode == RESULT_OK && result != null) {
					String place_name = result.getStringExtra("address");
					if (place_name != null) {
						location = place_name;
						locationBtn.setText(location);
					} else {
						// A result with no address clears the location, so the button falls back
						// to its default text.
						location = null;
						locationBtn.setText(getString(R.string.location));
					}
				}
				break;
			case CHOOSE_LABEL: //选择标签
				if(result!=null){
					// Appends rather than replaces, so typed text is kept.
					editText.append(result.getStringExtra("label"));
				}
				break;
			case 6:
				List<PhotoItem> list = (List<PhotoItem>) result.getSerializableExtra("list");
				if(list!=null && list.size()>0){
					// Records how many results to expect and resets the staging list before
					// starting one decoding thread per photo.
					photoSize = list.size();
					pMedias.clear();
					openDialog();
					for(PhotoItem photo:list){
						Thread thread6 = new PhotoThread(photo, 6, this, handler);
						thread6.start();
					}
				}
				break;
			case 9://录制视频回调
				if(result!=null){
					String videoName = result.getStringExtra("fileName");
					String videoPath = result.getStringExtra("filePath");
					long size = result.getLongExtra("fileSize", 0);
					// Builds the video from the recorder's file name, path and size; the name is
					// later used to find its thumbnail.
					video = new VideoInfo();
					video.setPath(videoPath);
					video.setSize(size);
					video.setVideoName(videoName);
					addVideo();
				}
				break;
			}
		}
	}

	/**
	 * Switches to video mode by hiding the grid, then shows the thumbnail if it decodes and the
	 * formatted file size.
	 */
	private void addVideo() {
		if(video!=null){
			gridView.setVisibility(View.GONE);
			videoPrwLayout.setVisibility(View.VISIBLE);
			videoPreBitmap = BitmapFactory.decodeFile(Method.getThImageFile(this, video.getVideoName()));
			if(Method.checkBitmap(videoPreBitmap)){
				videoPreImageView.setImageBitmap(videoPreBitmap);
			}
			videoSizeText.setText(Method.setFileSize(video.getSize()));
		}
		
	}

	/**
	 * Shared loading dialog for photo decoding; handler cases 4 and 6 stop it.
	 */
	private void openDialog() {
		progressDialog = new CustomLoadDialog(PublishDynamic.this,getString(R.string.now_load));
		progressDialog.setCancel();
	}
	//输入框删除按钮
	public void onEmojiconBackspaceClicked(View v) {
		// Deletes from the emoji text box, handling multi-character emoji as one unit through the
		// library helper.
		EmojiconsFragment.backspace(editText);
	}
	//点击表情
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(editText, emojicon);
		
	}
	

}
