/*
 * Shows the signed-in user's profile page (avatar, name, signature and counts) and acts as a menu
 * of tiles that open other screens. Each onResume re-reads the cached UserBean from SystemParams
 * and redraws. Pull-to-refresh is the only path that asks the server, and its answer comes back
 * through mHandler, which saves the new user and redraws by the same path. onCreate must run
 * initScroll and initView before loadData, because loadData uses the views they look up. Every
 * tile click goes through onClick, and most of them also log an analytics event via umEvent.
 */
package com.android.nuonuo.gui.main.model;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Share;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.activity.GoldWebActivity;
import com.android.nuonuo.gui.main.bind.ChooseBindActivity;
import com.android.nuonuo.gui.main.chat.NuoNuoChat;
import com.android.nuonuo.gui.main.dynamic.DynamicActivity;
import com.android.nuonuo.gui.main.photo.UserPhotoActivity;
import com.android.nuonuo.gui.main.publish.PublishActivity;
import com.android.nuonuo.gui.main.set.InviteAty;
import com.android.nuonuo.gui.main.set.SettingActivity;
import com.android.nuonuo.gui.main.user.NearlyActivity;
import com.android.nuonuo.gui.main.user.UserEditActivity;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.gui.widget.CustomShareDialog;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MineActivity extends Activity implements View.OnClickListener {
	private PullToRefreshScrollView mPullRefreshScrollView;
	private TextView top_title;
	private TextView user_name;
	private TextView user_sig;
	private TextView dynamic_text;
	private TextView care_text;
	private TextView fans_text;
	private TextView group_text;
	private CircleImageView user_face = null;
	private SystemParams params;
	/**
	 * Null until onResume finds cached info or the server returns a user; refreshUser and isPrompt
	 * are only reached while it is non-null.
	 */
	private UserBean user = null;
	private Button btn_op;
	private Button backBtn;

	private LinearLayout user_btn;
	private LinearLayout public_btn;
	private LinearLayout skillRing_btn;
	private LinearLayout set_btn;
	private LinearLayout binding_btn;
	private LinearLayout suggestion_btn;
	private LinearLayout share_btn;
	private LinearLayout tellFriend_btn;
	private LinearLayout collect_btn;
	private LinearLayout photo_btn;
	private LinearLayout care_btn;
	private LinearLayout group_btn;
	private LinearLayout fans_btn;
	private LinearLayout gold_btn;// 我的金币
	/**
	 * Built once in onCreate and passed to every avatar load; it carries the size value 120, the
	 * fallback drawable and mHandler.
	 */
	private ImageParams imageParams;
	private ImageView skillPrompt;
	private ImageView bindingPrompt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_main);
		params = SystemParams.getParams();
		// mHandler is a field initializer, so it already exists when this line passes it in.
		imageParams = new ImageParams(120, R.drawable.user_terry, mHandler);
		initScroll();
		initView();
		loadData();
	}

	private void initScroll() {
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only a pull down from the top of the scroll view fires the refresh listener.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.mx_topleft);
		top_title = (TextView) findViewById(R.id.tv_title);
		btn_op = (Button) findViewById(R.id.mx_topright);

		user_name = (TextView) findViewById(R.id.user_name);
		user_sig = (TextView) findViewById(R.id.user_signature);
		user_face = (CircleImageView) findViewById(R.id.face);

		user_btn = (LinearLayout) findViewById(R.id.user_btn);
		public_btn = (LinearLayout) findViewById(R.id.public_btn);
		skillRing_btn = (LinearLayout) findViewById(R.id.dynamic_btn);
		set_btn = (LinearLayout) findViewById(R.id.set_btn);
		binding_btn = (LinearLayout) findViewById(R.id.binding_btn);
		suggestion_btn = (LinearLayout) findViewById(R.id.suggestion_btn);
		share_btn = (LinearLayout) findViewById(R.id.share_btn);

		skillPrompt = (ImageView) findViewById(R.id.skill_prompt);
		bindingPrompt = (ImageView) findViewById(R.id.binding_prompt);

		tellFriend_btn = (LinearLayout) findViewById(R.id.tell_friend_btn);
		collect_btn = (LinearLayout) findViewById(R.id.collect_btn);
		photo_btn = (LinearLayout) findViewById(R.id.photo_btn);

		care_btn = (LinearLayout) findViewById(R.id.care_btn);
		fans_btn = (LinearLayout) findViewById(R.id.fans_btn);
		group_btn = (LinearLayout) findViewById(R.id.group_btn);

		dynamic_text = (TextView) findViewById(R.id.dynamic_text);
		care_text = (TextView) findViewById(R.id.care_text);
		fans_text = (TextView) findViewById(R.id.fans_text);
		group_text = (TextView) findViewById(R.id.group_text);

		gold_btn = (LinearLayout) findViewById(R.id.gold_btn);

		gold_btn.setOnClickListener(this);
		user_btn.setOnClickListener(this);
		skillRing_btn.setOnClickListener(this);
		set_btn.setOnClickListener(this);
		binding_btn.setOnClickListener(this);
		suggestion_btn.setOnClickListener(this);
		share_btn.setOnClickListener(this);
		tellFriend_btn.setOnClickListener(this);
		public_btn.setOnClickListener(this);
		collect_btn.setOnClickListener(this);
		photo_btn.setOnClickListener(this);
		care_btn.setOnClickListener(this);
		fans_btn.setOnClickListener(this);
		group_btn.setOnClickListener(this);
	}

	/**
	 * Sets the fixed header and registers the refresh listener only; the user data itself is first
	 * drawn by onResume.
	 */
	private void loadData() {
		top_title.setText(getResources().getString(R.string.me));
		btn_op.setVisibility(View.GONE);
		backBtn.setVisibility(View.GONE);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The refresh asks the server for the user and hands over mHandler so the
						// outcome can return as a message; handleMessage ends the refresh
						// animation for codes 2, 3 and 100.
						params.searchUser(null, params.getAuth(MineActivity.this),
								mHandler,
								HttpLink.HOST+":5818/nunu/v1/j22");

					}

				});

	}

	// 每次从其它页面返回时刷新页面
	@Override
	public void onResume() {
		super.onResume();
		// Reads the local copy every time the page returns to the front, so edits saved by other
		// screens show without a network call.
		reLoadData();
		MobclickAgent.onPageStart(getString(R.string.mine));
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getString(R.string.mine));
		MobclickAgent.onPause(this);
	}

	private void reLoadData() {
		// A null result means nothing is cached; the views then keep whatever they already showed.
		user = params.getUserInfo(this);
		if (user != null) {
			refreshUser();
			isPrompt();
		} 
	}

	private void refreshUser() {
		setHeadImgView(user.heardImgUrl);
		user_name.setText(user.name);
		user_sig.setText(user.signature);
		fans_text.setText(user.followed);
		care_text.setText(user.following);
		dynamic_text.setText(user.dynamicNum);
		// Only the group count is guarded, so when it is missing the previous text stays.
		if (user.groupNum != null)
			group_text.setText(user.groupNum);
	}

	private void setHeadImgView(String heardImgUrl) {
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, heardImgUrl,
				user_face);
	}

	/**
	 * Code 2 carries a UserBean in obj, while codes 3 and 100 only show a failure toast; any other
	 * code is ignored and leaves the refresh spinner running.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				mPullRefreshScrollView.onRefreshComplete();
				// A success message with no user only stops the spinner and keeps the old data.
				if (msg.obj != null) {
					user = (UserBean) msg.obj;
					params.saveUserInfo(user, MineActivity.this);
					// Redraws by reading the saved copy back through getUserInfo, so the screen
					// shows what was stored and not msg.obj directly.
					reLoadData();
				}
				break;
			case 3:
				mPullRefreshScrollView.onRefreshComplete();
				Method.showToast(R.string.get_user_fail, MineActivity.this);
				break;
			case 100:
				mPullRefreshScrollView.onRefreshComplete();
				Method.showToast(R.string.error_net, MineActivity.this);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.care_btn: // 我的关注
			it = new Intent(this, NearlyActivity.class);
			// Care and fans open the same NearlyActivity; only the "type" extra differs ("3" here,
			// "2" for fans).
			it.putExtra("type", "3");
			startActivity(it);
			umEvent(getString(R.string.care));
			break;
		case R.id.binding_btn:// 账号绑定
			startActivity(new Intent(this, ChooseBindActivity.class));
			umEvent(getString(R.string.binding));
			break;
		case R.id.photo_btn: // 个人相册
			it = new Intent(this, UserPhotoActivity.class);
			it.putExtra("isMine", true);
			// The album screen gets the current user's own id together with the isMine flag.
			it.putExtra("user_id", params.getID(this));
			startActivity(it);
			umEvent(getString(R.string.mine_photo));
			break;
		case R.id.public_btn: // 发布菜单
			startActivity(new Intent().setClass(this, PublishActivity.class));
			umEvent(getString(R.string.publish_skill));
			break;
		case R.id.collect_btn: // 我的收藏
			it = new Intent(this, DynamicActivity.class);
			it.putExtra("type", "5");
			startActivity(it);
			umEvent(getString(R.string.mine_collect));
			break;
		case R.id.share_btn: // 分享
			share(getString(R.string.share_friend_msg));
			umEvent(getString(R.string.share));
			break;
		case R.id.user_btn: // 个人资料
			startActivity(new Intent(this, UserEditActivity.class));
			umEvent(getString(R.string.personal_center));
			break;
		case R.id.dynamic_btn: // 随想记录
			// Opening the user's dynamics is left to the Method helper, which gets the user's own
			// id.
			Method.sendUserDynamic(params.getID(this), this);
			umEvent(getString(R.string.dynamic));
			break;
		case R.id.fans_btn: // 我的粉丝
			it = new Intent(this, NearlyActivity.class);
			it.putExtra("type", "2");
			startActivity(it);
			umEvent(getString(R.string.fans));
			break;
		case R.id.group_btn: // 我的群组
			Method.sendGroupIntent(this, true);
			umEvent(getString(R.string.group_name));
			break;
		case R.id.gold_btn: // 我的金币
			// The gold page is a web page on the same host; this case logs no analytics event.
			startActivity(new Intent()
					.setClass(this, GoldWebActivity.class)
					.putExtra("http", HttpLink.HOST+":5818/nunu/gold.html"));
			break;
		case R.id.set_btn:// 设置
			it = new Intent(this, SettingActivity.class);
			startActivity(it);
			umEvent(getString(R.string.set));
			break;
		case R.id.suggestion_btn: // 意见反馈
			it = new Intent(this, NuoNuoChat.class);
			// Feedback opens a chat with a fixed contact, using a fixed id, a name from resources
			// and an avatar path rewritten by Method.replaceUriHead.
			String user_id = "30000";
			it.putExtra("name", getString(R.string.small_well));
			it.putExtra("id", user_id);
			it.putExtra("heardImgUrl",
					Method.replaceUriHead("/files/141126/120340157.png"));
			startActivity(it);
			umEvent(getString(R.string.suggestion));
			break;
		case R.id.tell_friend_btn: // 邀请好友
			startActivity(new Intent(this, InviteAty.class));
			umEvent(getString(R.string.invite_friend));
			break;
		default:

		}
	}

	/**
	 * Logs one event id, "Myself_button", with a single "type" entry; for example, tapping
	 * settings logs type equal to the R.string.set text.
	 */
	private void umEvent(String type) {
		// 友盟统计 参数（type）
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		MobclickAgent.onEvent(this, "Myself_button", map);
	}

	private void share(String text) {
		Share share = new Share(
				Method.replaceUriHead("/files/141126/120340157.png"), text,
				getString(R.string.down_load_url));
		// The dialog is created and not kept; nothing else is called on it here.
		new CustomShareDialog(this, share);
	}

	/**
	 * The skill prompt shows when services is null or empty. The binding prompt shows only when
	 * both cell and email are null or empty; for example, an empty cell with a non-empty email
	 * hides it.
	 */
	private void isPrompt() {
		if (user.services != null && user.services.size() > 0) {
			skillPrompt.setVisibility(View.GONE);
		} else {
			skillPrompt.setVisibility(View.VISIBLE);
		}
		if ((user.cell != null && !user.cell.equals(""))
				|| (user.email != null && !user.email.equals(""))) {
			bindingPrompt.setVisibility(View.GONE);
		} else {
			bindingPrompt.setVisibility(View.VISIBLE);
		}
	}
}
