package com.android.nuonuo.gui.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.alarm.data.CachMsg;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.MainLister;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.SignBean;
import com.android.nuonuo.gui.main.label.CareLabelActivity;
import com.android.nuonuo.gui.main.model.FoundActivity;
import com.android.nuonuo.gui.main.model.MessageActivity;
import com.android.nuonuo.gui.main.model.MineActivity;
import com.android.nuonuo.gui.main.model.SkillLib;
import com.android.nuonuo.gui.main.model.SkillRingActivity;
import com.android.nuonuo.gui.widget.CustomFenDialog;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomTFenDialog;
import com.android.nuonuo.service.NuoNuoService;
import com.android.nuonuo.util.GPositionUtil;
import com.android.nuonuo.util.MyDate;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/***
 * 主activity管理类.TabHost切换管理
 * */
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener,
		View.OnClickListener {
	private static final String SKILL_RING_MODULE = "0";
	private static final String CARE_MODULE = "1";
	private static final String CONTACT_MODULE = "2";
	private static final String MESSAGE_MODULE = "3";
	private static final String USER_MODULE = "4";
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	protected static final int COMPULSORY_EXIT = 0x01;
	/* 显示接收到的消息 */
	protected static final int SHOW_RECEIVE_MSG_NUM = 0x00;
	private TabHost mTabHost = null;
	private View tabviewOne = null;
	private View tabviewTwo = null;
	private View tabviewThree = null;
	private View tabviewFour = null;
	private View tabviewFive = null;
	/* 未读消息数显示 view */
	private TextView chatMessageIconText;
	private InterMethod interMethod;
	private CachMsg cachMsg;
	private CustomFenDialog fenDialog;
	private CustomTFenDialog tfenDialog;
	private SystemParams params;
	private CustomHintDialog hinkDialog;
	private IWXAPI iwxapi;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_RECEIVE_MSG_NUM:
				int num = msg.arg1;
				if (num != 0) {
					chatMessageIconText.setText(num + "");
					if (chatMessageIconText.getVisibility() == View.GONE) {
						chatMessageIconText.setVisibility(View.VISIBLE);
					}
				} else {
					if (chatMessageIconText.getVisibility() != View.GONE) {
						chatMessageIconText.setVisibility(View.GONE);
					}
				}
				break;
			case 10:
				Method.showToast(R.string.get_label_fail, MainActivity.this);
				break;
			case 132:
				Method.showToast(R.string.max_care_label_num, MainActivity.this);
				break;
			case 131:
				Method.showToast(R.string.operation_fail, MainActivity.this);
				break;
			case 100:
				Method.showToast(R.string.error_net, MainActivity.this);
				break;
			case 143:
				SignBean sign = (SignBean) msg.obj;
				sign(sign);
				break;
			case COMPULSORY_EXIT:
				forceQuit();
				Method.stopAllService(MainActivity.this);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		MyApplication.getInstance().addActivity(this);
		params = SystemParams.getParams();
		interMethod = InterMethod.getInstance();
		cachMsg = CachMsg.getInstance();
		initView();
		initData();
	}

	private void initView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		mTabHost.setup();
		// 创建首页五个按钮
		tabviewOne = createTabButton(R.layout.tab_one_layout, tabWidget);
		tabviewTwo = createTabButton(R.layout.tab_two_layout, tabWidget);
		tabviewThree = createTabButton(R.layout.tab_three_layout, tabWidget);
		tabviewFour = createTabButton(R.layout.tab_four_layout, tabWidget);
		tabviewFive = createTabButton(R.layout.tab_five_layout, tabWidget);
		chatMessageIconText = (TextView) tabviewFour.findViewById(R.id.newmsg);
		// 将五个模块加载到主框架中
		TabHost.TabSpec tabOne = mTabHost.newTabSpec(SKILL_RING_MODULE);
		tabOne.setIndicator(tabviewOne);
		Intent intent = new Intent(this, SkillRingActivity.class);
		tabOne.setContent(intent);
		mTabHost.addTab(tabOne);
		TabHost.TabSpec tabTwo = mTabHost.newTabSpec(CARE_MODULE);
		tabTwo.setIndicator(tabviewTwo);
		tabTwo.setContent(new Intent(this, SkillLib.class));
		mTabHost.addTab(tabTwo);
		TabHost.TabSpec tabThree = mTabHost.newTabSpec(CONTACT_MODULE);
		tabThree.setIndicator(tabviewThree);
		tabThree.setContent(new Intent(this, FoundActivity.class));
		mTabHost.addTab(tabThree);
		TabHost.TabSpec tabFour = mTabHost.newTabSpec(MESSAGE_MODULE);
		tabFour.setIndicator(tabviewFour);
		tabFour.setContent(new Intent(this, MessageActivity.class));
		mTabHost.addTab(tabFour);
		TabHost.TabSpec tabFive = mTabHost.newTabSpec(USER_MODULE);
		tabFive.setIndicator(tabviewFive);
		tabFive.setContent(new Intent(this, MineActivity.class));
		mTabHost.addTab(tabFive);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!params.isCompulsoryExit()) {
			Method.getManager(this).cancel(2);
			startService();
		}
		isSign();
	}

	private void isSign() {
		String sTime = params.getSignTime(this);
		if (!Method.checkStr(sTime) || !sTime.equals(MyDate.getYMD())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("auth", params.getAuth(this));
			params.searchSign(map, handler);
		}
	}

	// 初始化各种接口
	private void initData() {
		initInter();
		initPosition();
		if (params.getCategories() == null
				|| params.getCategories().size() == 0) {
			params.getAllSkill(handler, this);
		}
		getUnreadRecordNum();
		regToWx();
		setDefaultOpenSoundAndVibration();
	}

	private void regToWx() {
		iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		iwxapi.registerApp(WX_APP_ID);
	}

	private void getUnreadRecordNum() {
		if (cachMsg.fullCount() != 0) {
			chatMessageIconText.setText(cachMsg.fullCount() + "");
			chatMessageIconText.setVisibility(View.VISIBLE);
		} else {
			chatMessageIconText.setVisibility(View.GONE);
		}
	}

	private void initInter() {
		interMethod.mainLister = new MainLister() {

			@Override
			public void sendMainNum(int retNum) {
				Message message = handler.obtainMessage();
				message.arg1 = retNum;
				message.what = SHOW_RECEIVE_MSG_NUM;
				handler.sendMessage(message);
			}

			/**
			 * 通知页面应该退出页面账号返回
			 */
			@Override
			public void compulsoryExit() {
				handler.sendEmptyMessage(COMPULSORY_EXIT);
			}

		};
	}

	/**
	 * 初始化定位服务
	 */
	private void initPosition() {
		GPositionUtil.getInstans().getPosition(this, true);
	}

	/***
	 * 未修改过设置时，默认开启声音和震动
	 * */
	private void setDefaultOpenSoundAndVibration() {
		if (!params.isModifySound(this)) {
			params.setSound(this, true);
		}
		if (!params.isModifyVibration(this)) {
			params.setVibration(this, true);
		}
	}

	protected void sign(SignBean sign) {
		if (sign != null) {
			params.setSignTime(this, MyDate.getYMD());
			if (!Method.checkStr(sign.getSigns())
					|| !sign.getSigns().equals("0")) {
				if (Integer.valueOf(sign.getSignNum()) > 7) {
					Method.closeDialog(tfenDialog);
					tfenDialog = new CustomTFenDialog(this, sign);
				} else {
					Method.closeDialog(fenDialog);
					fenDialog = new CustomFenDialog(this, sign);
				}
			}
		}
	}

	protected void forceQuit() {
		hinkDialog = new CustomHintDialog(this,
				getString(R.string.notice_exit),
				getString(R.string.compulsory_exit));
		hinkDialog.setHink(new CustomHintDialog.Hink() {

			@Override
			public void prompt() {
				Method.backAccount(MainActivity.this);
			}
		});
		hinkDialog.setCancel(new CustomHintDialog.Cancel() {

			@Override
			public void prompt() {
				MyApplication.getInstance().exit();
			}
		});
	}

	/**
	 * 开启连接服务
	 */
	private void startService() {
		startService(new Intent().setClass(this, NuoNuoService.class));
	}

	/**
	 * 创建模块的标签按钮
	 */
	private View createTabButton(int resId, TabWidget tabWidget) {
		return LayoutInflater.from(this).inflate(resId, tabWidget, false);
	}

	@Override
	public void onTabChanged(String tabId) {
		mTabHost.setCurrentTabByTag(tabId);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() != KeyEvent.ACTION_UP) {
			Method.backSystem(this);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.label_more_btn:
			startActivity(new Intent().setClass(this, CareLabelActivity.class));
			break;
		default:
			break;
		}
	}

}
