/*
 * Shows the "me" tab: the signed-in user's avatar, name and signature, two prompt icons, and a
 * column of rows that each open another screen or a helper. onCreate sets up the activity, context
 * and avatar load settings. onCreateView inflates mine_main, caches SystemParams, finds the views
 * and hides the header buttons. onResume re-reads the user from SystemParams and repaints the
 * header and prompts. onClick routes each row by view id.
 */
package com.android.nuonuo.gui.main.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.ActionActivity;
import com.android.nuonuo.gui.main.BookListActivity;
import com.android.nuonuo.gui.main.InviteActivity;
import com.android.nuonuo.gui.main.MineUserActivity;
import com.android.nuonuo.gui.main.SettingAboutActivity;
import com.android.nuonuo.gui.main.SettingActivity;
import com.android.nuonuo.gui.main.bind.ChooseBindActivity;
import com.android.nuonuo.gui.main.chat.NuoNuoChat;
import com.android.nuonuo.gui.main.dynamic.DynamicMain;
import com.android.nuonuo.gui.main.publish.PublishActivity;
import com.android.nuonuo.gui.widget.CustomHinkDialog;
import com.android.nuonuo.gui.widget.CustomShareDialog;
import com.android.nuonuo.http.AsyncBitmapLoader;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	private Button btn_back,btn_op;
	private TextView top_title ;
	
	
	private LinearLayout public_btn, book_btn, activity_btn, skillRing_btn,
			set_btn, binding_btn, suggestion_btn, user_btn, clear_cache_btn,
			share_btn, about_btn,tellFriend_btn,collect_btn;
	private ImageView user_face=null;
	private TextView user_name,user_sig;
	private ImageView skillPrompt, bindingPrompt;
	
	private SystemParams params;
	
	private UserBean user = null;
	
	private CustomHinkDialog customHinkDialog;
	private CustomShareDialog shareDialog;
	
	
	
	/**
	 * Handed to the image loader through imageParams in onCreate; handleMessage only reads
	 * msg.what.
	 */
	private Handler mHandler=new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};
	
	private ImageParams imageParams;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both are set before super.onCreate; mContext is the application context used later for
		// SystemParams lookups such as getUserInfo and getID.
		mActivity=this.getActivity();
		mContext=mActivity.getApplicationContext();
		MyApplication.getInstance().addActivity(mActivity);
		// Built once here and reused by setHeadImgView for every avatar load.
		imageParams=new ImageParams(80, true, R.drawable.user_terry, mHandler);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContextView = mInflater.inflate(R.layout.mine_main, container, false);
		// Cached here because reLoadData, run from onResume after onCreateView, reads it.
		params=SystemParams.getParams();

		// initView must run first, since loadData uses top_title, btn_op and btn_back, which
		// initView looks up.
		initView();
		loadData();
		return mContextView;
	}

	/**
	 * Every clickable row gets this fragment as its listener, and onClick tells them apart by id.
	 * Some field names differ from their ids (activity_btn is activities_btn, skillRing_btn is
	 * dynamic_btn), so onClick cases must use the id names.
	 */
	private void initView() {
		 
		btn_back=(Button) mContextView.findViewById(R.id.mx_topleft);
		
		top_title=(TextView) mContextView.findViewById(R.id.tv_title);
	
		btn_op=(Button) mContextView.findViewById(R.id.mx_topright);
		

		user_name = (TextView) mContextView.findViewById(R.id.user_name);
		user_sig=(TextView) mContextView.findViewById(R.id.user_signature);
		user_face=(ImageView) mContextView.findViewById(R.id.face);
		
		user_btn = (LinearLayout) mContextView.findViewById(R.id.user_btn);
		activity_btn = (LinearLayout) mContextView
				.findViewById(R.id.activities_btn);
		activity_btn.setOnClickListener(this);
		book_btn = (LinearLayout) mContextView.findViewById(R.id.book_btn);
		public_btn = (LinearLayout) mContextView.findViewById(R.id.public_btn);
		skillRing_btn = (LinearLayout) mContextView
				.findViewById(R.id.dynamic_btn);
		set_btn = (LinearLayout) mContextView.findViewById(R.id.set_btn);
		binding_btn = (LinearLayout) mContextView
				.findViewById(R.id.binding_btn);
		suggestion_btn = (LinearLayout) mContextView
				.findViewById(R.id.suggestion_btn);
		clear_cache_btn = (LinearLayout) mContextView
				.findViewById(R.id.clear_cache_btn);
		share_btn = (LinearLayout) mContextView.findViewById(R.id.share_btn);
		about_btn = (LinearLayout) mContextView.findViewById(R.id.about_btn);
		skillPrompt=(ImageView) mContextView.findViewById(R.id.skill_prompt);
		bindingPrompt=(ImageView) mContextView.findViewById(R.id.binding_prompt);
		tellFriend_btn=(LinearLayout) mContextView.findViewById(R.id.tell_friend_btn);
		collect_btn=(LinearLayout) mContextView.findViewById(R.id.collect_btn);
		user_btn.setOnClickListener(this);
		book_btn.setOnClickListener(this);
		skillRing_btn.setOnClickListener(this);
		set_btn.setOnClickListener(this);
		binding_btn.setOnClickListener(this);
		suggestion_btn.setOnClickListener(this);
		clear_cache_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		about_btn.setOnClickListener(this);
		tellFriend_btn.setOnClickListener(this);
		public_btn.setOnClickListener(this);
		collect_btn.setOnClickListener(this);

	}

	private void loadData() {
		// The header keeps its title, but both top buttons are hidden on this screen.
		top_title.setText(getResources().getString(R.string.me));
		btn_op.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so user data stored in SystemParams while another screen was in
		// front shows up on return.
		reLoadData();
	}
	private void refreshUser(){
		// Needs a non-null user; the only call is in reLoadData, after its null check.
		setHeadImgView(user.heardImgUrl);
		user_name.setText(user.name);
		user_sig.setText(user.signature);
	}
	
	private void setHeadImgView(String heardImgUrl){
		// Loads the bitmap asynchronously into user_face with the shared imageParams settings.
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams,heardImgUrl,user_face);
	}

	private void reLoadData() {
		// If getUserInfo returns null, the header and prompt icons keep whatever they showed
		// before.
		user= params.getUserInfo(mContext);
		if(user!=null){
			refreshUser();
			isPrompt();
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent it;
		String user_id;
		switch (v.getId()) {
		case R.id.binding_btn:
			startActivity(new Intent(mActivity, ChooseBindActivity.class));
			break;
		// Opens DynamicMain with an empty user_id, isMine false and "is" set to "2".
		// SkillRingFragment's pages use "1", or no "is" extra.
		case R.id.collect_btn://收藏
			
			it = new Intent(mActivity, DynamicMain.class);
			it.putExtra("user_id", "");
			it.putExtra("isMine", false);
			it.putExtra("is", "2");
			startActivity(it);
			
			break;
		case R.id.share_btn:
			share(getString(R.string.share_friend_msg));
			break;
		case R.id.user_btn:
			// 登陆用户信息
			it = new Intent(mActivity, MineUserActivity.class);
			mActivity.startActivity(it);
			break;
		 // Opens DynamicMain for the signed-in user's own id with isMine true and no "is" extra.
		 case R.id.dynamic_btn:
			 it = new Intent(mActivity, DynamicMain.class);
			 it.putExtra("user_id", params.getID(mContext));
			 it.putExtra("isMine", true);
			 startActivity(it);
		 break;
		 case R.id.public_btn:
			 startActivity(new Intent().setClass(mActivity, PublishActivity.class));
			 break;
		 case R.id.book_btn:
			 startActivity(new Intent(mActivity,BookListActivity.class));
			 break;
		 case R.id.activities_btn:
			 startActivity(new Intent(mActivity, ActionActivity.class));
			 break;
		 case R.id.set_btn://设置
				it= new Intent(mActivity, SettingActivity.class);
				startActivity(it);
			 break;
			 
		 	
		 case R.id.suggestion_btn:
			 //聊天参数
				it=new Intent(mActivity,NuoNuoChat.class);
				// The same fixed id goes into both the "user" and "id" extras. The name and head
				// image are fixed too, so this row always opens the same chat.
				user_id="20000";
				it.putExtra("user", user_id);
				it.putExtra("name", getString(R.string.nuonuo_customer_service));
				it.putExtra("id", user_id);
				it.putExtra("heardImgUrl",Method.replaceUriHead("/files/141126/120340157.png"));
				startActivity(it);
			 break;
		 case R.id.clear_cache_btn:
			 clearCache();
			 break; 
		 case R.id.tell_friend_btn:
			 startActivity(new Intent(mActivity,InviteActivity.class));
			 break;
		 case R.id.about_btn:
			it = new Intent(mActivity, SettingAboutActivity.class);
			startActivity(it);
			 break;
		 default:
			break;
		}
	}

	/**
	 * 清空缓存
	 */
	private void clearCache(){
		// Builds a confirm dialog with the prompt title and the is_clear_cache message. Nothing is
		// deleted until the Hink callback's prompt() runs.
		customHinkDialog=new CustomHinkDialog(getActivity(),getString(R.string.prompt),getString(R.string.is_clear_cache));
		customHinkDialog.setHink(new CustomHinkDialog.Hink() {
			@Override
			public void prompt() {
				//清空缓冲文件
				new Thread(){
					public void run() {
						Method.deleteFilesByDirectory(Method.createImgDir());
					}
				}.start();
			}
		});
	}
	
	
	private void share(String msg){
		// The share dialog gets the image URL from Method.replaceUriHead, the message passed in,
		// and the download URL string resource.
		shareDialog = new CustomShareDialog(getActivity(), Method
				.replaceUriHead("/files/141126/120340157.png"), msg, getString(R.string.down_load_url));
	}
	
	/**
	 * 是否显示提示框
	 */
	private void isPrompt() {
		// The skill prompt shows when services is null or empty and hides otherwise. For example,
		// a list with 2 entries hides it.
		if (user.services != null && user.services.size() > 0) {
			skillPrompt.setVisibility(View.GONE);
		} else {
			skillPrompt.setVisibility(View.VISIBLE);
		}
		// The binding prompt hides if either cell or email is non-null and non-empty. It shows
		// only when both are missing; for example, an empty cell and a null email show it.
		if ((user.cell != null && (!user.cell.equals("")))
				|| (user.email != null && (!user.email.equals("")))) {
			bindingPrompt.setVisibility(View.GONE);
		} else {
			bindingPrompt.setVisibility(View.VISIBLE);
		}
	}
}
