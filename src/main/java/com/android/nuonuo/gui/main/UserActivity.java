/*
 * Shows another user's profile. onCreate reads the user id from the launching intent, wires the
 * views and two service lists, then posts GETUSER_MSGNO to mHandler, which shows a progress dialog
 * and starts the profile request. The request is given mHandler, and the handler's cases fill the
 * photo grid, text fields, follow state and the teach/learn service lists. Follow and report
 * actions are HTTP posts whose JSON "result" field picks the success or failure code sent back to
 * the same handler. The field flag drives both the follow label and which of the follow/unfollow
 * layouts is visible.
 */
package com.android.nuonuo.gui.main;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.ServiceAdapter;
import com.android.nuonuo.gui.adapter.UserPhotoAdapter;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.dynamic.DynamicMain;
import com.android.nuonuo.gui.widget.CustomProgressDialog;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 查看用户
 */
public class UserActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private Button btn_back;
	private TextView top_title;
	private Button btn_op;
	private TextView follow;
	private ListView my_teach, my_learn;
	private ImageView user_face;
	private TextView user_name, user_age, user_sig, user_id,
	nunu_school, nunu_vocation, user_dynamic;
	private ImageParams imageParams;
	private LinearLayout layout_unfollow, layout_start_chat, layout_follow,layout_forbid;
	private LinearLayout bottom_bar;
	private RelativeLayout main_layout_follow;
	
	/**
	 * 个人主页scrollView
	 */
	private ScrollView my_scroll;
	
	/**
	 * 默认关注
	 */
	private int follow_value=1;
	
	/**
	 * 技能Adapter
	 */
	private ServiceAdapter mServiceAdapter;
	
	/**
	 * 学习Adapter
	 */
	private ServiceAdapter mLearnServiceAdapter;
	
	/**
	 * 技能集合
	 */
	private List<Service> mServices;
	
	/**
	 * 提供服务集合
	 */
	private List<Service> teach_services=new ArrayList<Service>();
	
	/**
	 * 所需服务集合
	 */
	private List<Service> learn_services=new ArrayList<Service>();
	
	/**
	 * 获取用户MESSGE
	 */
	private static final int GETUSER_MSGNO = 0X5001;
	
	/**
	 * 关注用户
	 */
	private static final int FOLLOW_MSGNO = 0X5003;
	
	/**
	 *  举报界面
	 */
	private static final int FORBID_REQUESTCODE = 0X5004;
	
	/**
	 * Posted by onActivityResult once the report screen returns a reason; the handler then shows
	 * progress and calls reportUser.
	 */
	private static final int FORBID_MSGNO = 0X5005;
	
	/**
	 * 进度对话框
	 */
	private CustomProgressDialog progressDialog;
	
	/**
	 * Supplies the auth value for every request and performs the profile lookup in getUserInfo.
	 */
	private SystemParams params;
	
	private LinearLayout dynamicBtn;
	
	/**
	 * 0 没关注，1为互相关注，2为被关注，3为关注
	 */
	private int flag=0;
	
	/**
	 * 用户对象
	 */
	private UserBean user;
	
	/**
	 * 用户图片Adapter
	 */
	private UserPhotoAdapter mUserPhotoAdapter; 
	
	/**
	 * 用户图片GridView
	 * */
	private GridView user_photo;
	
	/**
	 * 用户ID和名称
	 */
	private String id, name;
	
	/**
	 * 举报理由
	 */
	private String reason;
	
	/**
	 * 用户图片
	 */
	private ArrayList<Media> mMedias = new ArrayList<Media>();
	
	/**
	 * Order matters here: initView must run before initData because initData sets adapters on the
	 * list views it finds, and the GETUSER message goes out last so the request starts only after
	 * the views and adapters exist. name starts as the anonymous string until refreshUser replaces
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.android.nuonuo.R.layout.user_details);  
		MyApplication.getInstance().addActivity(this);
		params = SystemParams.getParams();
		Intent intent=getIntent();
		name = this.getString(R.string.anonymous);
		if (intent != null){
			// id stays null when the extra is missing; initData then skips its visibility checks.
			id=intent.getStringExtra("user_id");
		}
		// 头像加载参数
		imageParams = new ImageParams(80, true, R.drawable.user_terry, mHandler);
		initView();
		initTitleView();
		initData();
		mHandler.sendEmptyMessage(GETUSER_MSGNO);
	}


	/**
	 * 初始化View
	 */
	private void initView() {
		btn_back=(Button)findViewById(R.id.mx_topleft);
		top_title=(TextView)findViewById(R.id.tv_title);
		btn_op = (Button)findViewById(R.id.mx_topright);
		my_scroll=(ScrollView)findViewById(R.id.my_scroll);
		user_name=(TextView)findViewById(R.id.user_name);
		user_sig=(TextView)findViewById(R.id.user_signature);
		user_face=(ImageView)findViewById(R.id.face);
		user_id=(TextView)findViewById(R.id.nunu_id);
		nunu_vocation=(TextView)findViewById(R.id.nunu_vocation);
		nunu_school=(TextView)findViewById(R.id.nunu_school);
		user_age = (TextView)findViewById(R.id.user_age);
		//动态数量
		user_dynamic=(TextView)findViewById(R.id.user_dynamic);
		//关注状态
		follow=(TextView)findViewById(R.id.follow);
		my_teach=(ListView)findViewById(R.id.my_teach);
		my_learn=(ListView)findViewById(R.id.my_learn);
		//用户图片
		user_photo = (GridView)findViewById(R.id.user_photo);
		mUserPhotoAdapter = new UserPhotoAdapter(this, R.layout.skill_photo_item);
		user_photo.setAdapter(mUserPhotoAdapter);
		user_photo.setOnItemClickListener(this);
		user_face.setOnClickListener(this);
		
		layout_start_chat=(LinearLayout)findViewById(R.id.layout_start_chat);
		layout_unfollow=(LinearLayout)findViewById(R.id.layout_unfollow);
		layout_follow=(LinearLayout)findViewById(R.id.layout_follow);
		layout_forbid=(LinearLayout)findViewById(R.id.layout_forbid);
		layout_start_chat.setOnClickListener(this);
		layout_unfollow.setOnClickListener(this);
		layout_follow.setOnClickListener(this);
		layout_forbid.setOnClickListener(this);
		
		bottom_bar=(LinearLayout)findViewById(R.id.bottom_bar);
		main_layout_follow=(RelativeLayout)findViewById(R.id.main_layout_follow);
		
		//动态数量按钮
		dynamicBtn=(LinearLayout)findViewById(R.id.dynamic_btn);
		dynamicBtn.setOnClickListener(this);
	
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitleView()
	{
		btn_back.setOnClickListener(this);
		btn_op.setVisibility(View.GONE);
	}


	private void initData() {
		// Both adapters receive this same map object, and its "type" entry is overwritten between
		// the two constructions.
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("id", id);
		map.put("name", name);
		map.put("isMyself", false);
		map.put("type", 1);
		//提供的服务对应的Adapter
		mServiceAdapter=new ServiceAdapter(UserActivity.this, teach_services,1,map);
		//学习 
		map.put("type", 0);
		mLearnServiceAdapter=new ServiceAdapter(UserActivity.this, learn_services,1,map);
		my_teach.setAdapter(mServiceAdapter);
		my_learn.setAdapter(mLearnServiceAdapter);
		// With a null id neither check runs and the bar and follow/report views keep their layout
		// defaults.
		if (id != null) {
			if(id.equals("10000")){
				//该用户不显示底部操作栏
				bottom_bar.setVisibility(View.GONE);
			}else{
				bottom_bar.setVisibility(View.VISIBLE);
			}
			if(id.equals("20000")){
				//如果是MiniRobat那么关注和举报都不可见
				main_layout_follow.setVisibility(View.GONE);
				layout_forbid.setVisibility(View.GONE);
			}
		}
	}
	
	private void refreshFollowTxt()
	{
		// Maps flag to a label and toggles the two action layouts: 3 and 1 hide follow and show
		// unfollow, 2 and 0 show follow and hide unfollow; any other value leaves label and
		// layouts unchanged.
		if(flag==3)
		{
			follow.setText(getString(R.string.already_attention));
			setFollowVisible(View.GONE,View.VISIBLE);
			
		}
		else if(flag==2)
		{
			follow.setText(getString(R.string.my_fans));
			setFollowVisible(View.VISIBLE,View.GONE);

		}
		else if(flag==1)
		{
			follow.setText(R.string.my_friends);
			setFollowVisible(View.GONE,View.VISIBLE);
		}
		else if(flag==0)
		{
			follow.setText(getString(R.string.stranger));
			setFollowVisible(View.VISIBLE,View.GONE);
		}

	}
	
	
	protected void hideProgressBar() {
		// Stops only the dialog most recently created by showProgressBar, since each show call
		// overwrites progressDialog.
		Method.stopProgressDialog(progressDialog);

	}

	protected void showProgressBar() {
		progressDialog = new CustomProgressDialog(this, getString(R.string.now_load));
	}

	protected void updateFollow() {
		// Calls the listener registered on the InterMethod singleton, and does nothing when none
		// is registered.
		if(InterMethod.getInstance().updateFollow!=null){
			InterMethod.getInstance().updateFollow.update();
		}
	}

	private void setFollowVisible(int isFollowVis, int isUnFollowVis)
	{
		layout_follow.setVisibility(isFollowVis);
		layout_unfollow.setVisibility(isUnFollowVis);
	}

	public boolean onKeyDown(int key, KeyEvent event) {
		// Back closes the screen; every other key returns false without calling super, so it is
		// reported as unhandled.
		switch (key) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return false;
		}
	}

	/**
	 * 刷新用户
	 */
	private void refreshUser() {
		// Does nothing until a UserBean has arrived in handler case 2.
		if(user!=null)
		{
			// An empty or null media list hides the grid and shows the placeholder text; otherwise
			// mMedias is replaced so onItemClick pages through the same list the grid shows.
			if((user.media == null) || (user.media.size() < 1)) {
				user_photo.setVisibility(View.GONE);
				findViewById(R.id.userphoto_no_text).setVisibility(View.VISIBLE);
			} else {
				mMedias = user.media;
				mUserPhotoAdapter.setData(mMedias);
				mUserPhotoAdapter.notifyDataSetChanged();
			}
			setHeadImgView(user.heardImgUrl);
			//用户名
			if (user.name != null) {
				user_name.setText(user.name);
				name = user.name;
				//标题
				top_title.setText(name);
				mServiceAdapter.setName(name);
				mLearnServiceAdapter.setName(name);
			}
			//签名
			user_sig.setText(user.signature);
			//NUNU ID
			user_id.setText(user.id);
			//职业
			nunu_vocation.setText(user.vocation);
			//学校
			String school = user.school;
			// Blank school text leaves the view's previous content; otherwise it is rendered as
			// HTML.
			if (StringUtils.isNotBlank(school)) {
				nunu_school.setText(Html.fromHtml(school));
			}
			//年龄和性别
			try {
				// Parsing and printing normalises the age, e.g. "025" becomes "25"; null, empty or
				// non-numeric text throws NumberFormatException and clears the field.
				int age=Integer.parseInt(user.age);
				user_age.setText(age+"");
			} catch (NumberFormatException e) {
				user_age.setText("");
			}
			Method.setSexIcon(user.sex,user_age,this);
			//用户关注方式
			String flag2=user.flag;
			// flag changes only for non-empty text other than "null"; otherwise it keeps its
			// previous value, 0 at first. Non-numeric text makes Integer.valueOf throw, and
			// nothing here catches it.
			if(flag2!=null && !flag2.equals("") && !flag2.equals("null"))
			{
				flag=Integer.valueOf(flag2);
			}
			user_dynamic.setText(user.userDynamic);
			refreshFollowTxt();
		}
	}
	
	private void setHeadImgView(String heardImgUrl)
	{
		// Loads the avatar with the imageParams built in onCreate.
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, heardImgUrl, user_face);
	}
	

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Passes mHandler so the outcome of the lookup is delivered through handleMessage.
		params.searchUser(id, params.getAuth(this), mHandler, HttpLink.HOST_10+":5818/nunu/im?j32");
	}
	/**
	 * Built during activity construction with the no-argument Handler constructor, so it is bound
	 * to that thread's looper and handleMessage runs there.
	 */
	Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			// 34 and 35 are the codes reportUser's callback sends for success and failure.
			case 34:
				hideProgressBar();
				Method.showToast(R.string.report_success, UserActivity.this);
				break;
			case 35:
				hideProgressBar();
				Method.showToast(R.string.report_fail, UserActivity.this);
				break;
			case FORBID_MSGNO:
				showProgressBar();
				reportUser();
				break;
			case GETUSER_MSGNO:
				showProgressBar();
				getUserInfo();
				break;
			// Codes 1, 3 and 12 are all treated as a failed profile fetch.
			case 1:
			case 3:
			case 12:
				hideProgressBar();
				Method.showToast(R.string.get_user_fail, UserActivity.this);
				break;
			case 2:
				// Case 2 carries the UserBean in obj; a null obj is ignored and the screen stays
				// as it was.
				if(msg.obj!=null){
					user=(UserBean)msg.obj;
					refreshUser();
				}
				break;
			// Sent by followUser's callback for a non-1 result, a null body or a parse error.
			case 5:
				hideProgressBar();
				Method.showToast(R.string.attention_fail, UserActivity.this);
				break;
			case 4:
				// After a successful follow change the profile is fetched again so flag and the
				// label come back from the server.
				updateFollow();
				hideProgressBar();
				Method.showToast(R.string.operation_success, UserActivity.this);
				getUserInfo();
				break;
			case FOLLOW_MSGNO:
				showProgressBar();
				followUser();
				break;
			case 100:
				hideProgressBar();
				Method.showToast(R.string.error_net, UserActivity.this);
				break;
			// Case 11 carries the service list. Items with mode 1 go to teach_services and all
			// others to learn_services; both lists are cleared first so a repeated delivery, such
			// as after the reload in case 4, does not duplicate entries.
			case 11:
				hideProgressBar();
				if (msg.obj != null) {
					mServices = (List<Service>) msg.obj;
					if ((mServices != null) && (mServices.size() > 0)) {
						my_teach.setVisibility(View.VISIBLE);
						teach_services.clear();
						learn_services.clear();
						for(Service item:mServices){
							if(item.getMode()==1){
								teach_services.add(item);
							}else{
								learn_services.add(item);
							}
						}
						mServiceAdapter.notifyDataSetChanged();
						// The "more" button is shown only if the adapter still reports showMore
						// after being set to true.
						mServiceAdapter.setShowMore(true);
						if(mServiceAdapter.isShowMore()){
							showTeachMoreBtn();
						}
						
						mLearnServiceAdapter.notifyDataSetChanged();
						mLearnServiceAdapter.setShowMore(true);
						if(mLearnServiceAdapter.isShowMore()){
							showLearnMoreBtn();
						}
						my_scroll.invalidate();
						// Heights are recomputed after the data changes because the lists sit
						// inside a ScrollView.
						setListViewHeightBasedOnChildren(my_teach);
						setListViewHeightBasedOnChildren(my_learn);
					}
					// These checks run even when the delivered list was empty, so an empty result
					// shows both placeholders and hides both lists.
					if (mServiceAdapter.getCount() == 0) {
						findViewById(R.id.myown_no_text).setVisibility(View.VISIBLE);
						my_teach.setVisibility(View.GONE);
					}
					if (mLearnServiceAdapter.getCount() == 0) {
						findViewById(R.id.mylearn_no_text).setVisibility(View.VISIBLE);
						my_learn.setVisibility(View.GONE);
					}
				}

				break;
			default:
				break;
			}
		}
		
	};

	
	private void followUser() {
		String url;
		// follow_value 1 posts to the j30 endpoint; any other value posts to j31.
		if (follow_value == 1){
			url = HttpLink.HOST_10+":5818/nunu/im?j30";
		} else {
			url = HttpLink.HOST_10+":5818/nunu/im?j31";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", params.getAuth(this));
		map.put("id", id);
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			public void callback(String jsonResult) {
				try {
					if (jsonResult != null) {
						JSONObject json = new JSONObject(jsonResult);
						// A missing "result" key makes getInt throw, which the catch turns into
						// message 5, as does any value other than 1.
						int result = json.getInt("result");
						if (result == 1) {
							mHandler.sendEmptyMessage(4);
							return;
						} 
						mHandler.sendEmptyMessage(5);
						return;
					}
					mHandler.sendEmptyMessage(5);
				} catch (Exception localException) {
					mHandler.sendEmptyMessage(5);
					localException.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 举报用户
	 */
	private void reportUser()
	{
		// Same request pattern as followUser, with the reason sent as "msg" and 34/35 as the
		// outcome codes.
		String url = HttpLink.HOST_10+":5818/nunu/im?j35";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", params.getAuth(this));
		map.put("id", id);
		map.put("msg", reason);
		HttpPostCallBack.call(url, map, new IWSCallBackJson() {
			public void callback(String jsonResult) {
				try {
					if (jsonResult != null) {
						JSONObject json = new JSONObject(jsonResult);
						int result = json.getInt("result");
						if (result == 1) {
							mHandler.sendEmptyMessage(34);
							return;
						} 
						mHandler.sendEmptyMessage(35);
						return;
					}
					mHandler.sendEmptyMessage(35);
				} catch (Exception localException) {
					mHandler.sendEmptyMessage(35);
					localException.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 显示更多按钮
	 */
	private void showTeachMoreBtn(){
		// Clicking hides the button, turns showMore off and re-measures the teach list; each call
		// installs a fresh listener in place of the previous one.
		final TextView service_own_more=(TextView)findViewById(R.id.service_own_more);
		service_own_more.setVisibility(View.VISIBLE);
		service_own_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				service_own_more.setVisibility(View.GONE);
				mServiceAdapter.setShowMore(false);
				my_scroll.invalidate();
				setListViewHeightBasedOnChildren(my_teach);
			}
		});
	}
	
	
	/**
	 * 显示学习更多按钮
	 */
	private void showLearnMoreBtn(){
		// Mirrors showTeachMoreBtn for the learn list.
		final TextView service_learn_more=(TextView)findViewById(R.id.service_learn_more);
		service_learn_more.setVisibility(View.VISIBLE);
		service_learn_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				service_learn_more.setVisibility(View.GONE);
				mLearnServiceAdapter.setShowMore(false);
				my_scroll.invalidate();
				setListViewHeightBasedOnChildren(my_learn);
			}
		});
	}

	public void onClick(View v) {
		int ids=v.getId();
		switch (ids) {
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.face:
			// The avatar viewer opens only once a user with an avatar URL has loaded, paging over
			// a one-item list.
			if ((user == null) || (user.heardImgUrl == null)) {
				return;
			}
			List<Media> medias = new ArrayList<Media>();
			Media media = new Media();
			
			media.setUrl(user.heardImgUrl);
			medias.add(media);
			Method.startImagePagerActivity(user.heardImgUrl, medias,this);
			break;
		case R.id.dynamic_btn:
			if (user == null) {
				return;
			} else {
				Intent it = new Intent(UserActivity.this, DynamicMain.class);
				// Uses the id from the loaded bean rather than the intent id.
				it.putExtra("user_id", user.id);
				it.putExtra("isMine", false);
				startActivity(it);
				return;
			}
		case R.id.layout_start_chat:
			if (user == null) {
				return;
			} else {
				Method.sendChatIntent(user, this);
				break;
			}
		case R.id.layout_unfollow:
			// follow_value becomes 2 only when flag is 1 or 3; with flag 0 or 2 it keeps its
			// previous value, which selects the endpoint in followUser.
			if (flag == 1 || flag == 3) {
				follow_value = 2;
			}
			mHandler.sendEmptyMessage(FOLLOW_MSGNO);
			break;
		case R.id.layout_follow:
			// follow_value becomes 1 only when flag is 2 or 0; otherwise it is left as it was.
			if (flag == 2 || flag == 0) {
				follow_value = 1;
			}
			mHandler.sendEmptyMessage(FOLLOW_MSGNO);
			break;
		case R.id.layout_forbid:
			// The reason comes back through onActivityResult under FORBID_REQUESTCODE.
			Intent intent = new Intent(this, ReportDialogActivity.class);
			startActivityForResult(intent, FORBID_REQUESTCODE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置ListView高度，防止在ScrollView高度显示不全的问题出现
	 */
	public  void setListViewHeightBasedOnChildren(ListView listView) {
        //获取ListView对应的Adapter
       ListAdapter listAdapter = listView.getAdapter();
       // Without an adapter the list height is left untouched.
       if (listAdapter == null) {
           return;
       }

       int totalHeight = 0;
       for (int i = 0, len = listAdapter.getCount(); i < len; i++) { //listAdapter.getCount()返回数据项的数目
           View listItem = listAdapter.getView(i, null, listView);
           // measure(0, 0) passes an UNSPECIFIED spec, so each row is measured at its natural
           // size.
           listItem.measure(0, 0); //计算子项View 的宽高
           totalHeight += listItem.getMeasuredHeight(); //统计所有子项的总高度
       }

       ViewGroup.LayoutParams params = listView.getLayoutParams();
       // Rows plus the dividers between them: three 60px rows with a 2px divider give 180 + 2*2 =
       // 184. With zero rows the result is minus one divider height.
       params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
       //listView.getDividerHeight()获取子项间分隔符占用的高度
       //params.height最后得到整个ListView完整显示需要的高度
       listView.setLayoutParams(params);
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the report request is handled; the reason comes from the
		// "reason" extra.
		if (resultCode == RESULT_OK) {
			if(requestCode==FORBID_REQUESTCODE){
				reason=data.getStringExtra("reason");
				// The report is posted only when both the user id and a reason are present.
				if(id!=null && reason!=null){
					mHandler.sendEmptyMessage(FORBID_MSGNO);
				}
			}	
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped item comes from the grid adapter, and the pager receives the whole mMedias
		// list along with that item's URL.
		Media media = (Media) parent.getItemAtPosition(position);
		if ((media == null) || (media.getUrl() == null)) {
			return;
		} 
		Method.startImagePagerActivity(media.getUrl(), mMedias, this);
	}

}
