/*
 * Shows the user's skills in two grids: skills with mode 1 go to the "teach" grid and every other
 * mode goes to the "learn" grid, and a grid is swapped for a placeholder layout when it is empty.
 * The data is the service list from the user info returned by SystemParams.getUserInfo. It always
 * reaches the screen as a GETSERVICE_SUCCESS message on mHandler, so splitting the list, updating
 * the adapters and changing visibility all happen in one place. The activity registers a
 * ModifySkill callback on the shared InterMethod singleton so other code can trigger a reload, and
 * clears that callback in onDestroy.
 */
package com.android.nuonuo.gui.main.publish;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.ServiceAdapter;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.widget.FollowGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布技能
 */
public class PublishActivity extends Activity implements
		android.view.View.OnClickListener {

	private List<Service> mServices = null;// 数据源
	/**
	 * The teach and learn lists are the same instances handed to the adapters, so they are cleared
	 * and refilled in place rather than replaced, and the adapters pick up changes after
	 * notifyDataSetChanged.
	 */
	private List<Service> teach_services = new ArrayList<Service>();// 教的技能数据源
	private List<Service> learn_services = new ArrayList<Service>();// 学的技能数据源
	private ServiceAdapter teachAdapter = null;// 想教的技能适配器
	private ServiceAdapter learnAdapter = null;// 想学的技能适配器
	private FollowGridView my_teach = null;// 想教的技能gridview
	private FollowGridView my_learn = null;// 想学的技能gridview
	private UserBean userBean;
	private Button addTeachSkillBtn;
	private Button addNeedSkillBtn;
	private static final int GETSERVICE_MSGNO = 20480 + 2;
	private LinearLayout teach_layout;// 显示想教的技能布局
	private LinearLayout need_layout;// 显示想学的技能布局
	private InterMethod interMethod;
	private SystemParams params;
	private InterMethod.ModifySkill modifySkill;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_main);
		interMethod = InterMethod.getInstance();
		params = SystemParams.getParams();

		// initView must create the adapters and views before any GETSERVICE_SUCCESS message is
		// handled, because the handler touches both.
		initInter();
		initView();
		loadData();
	}

	/**
	 * 接口实例化
	 */
	private void initInter() {
		modifySkill = new InterMethod.ModifySkill() {

			@Override
			public void modify() {
				reLoadData();
			}
		};
		// The singleton holds a single callback, so registering here replaces whatever callback
		// another screen set before.
		interMethod.modifySkill = modifySkill;
	}

	@Override
	protected void onDestroy() {
		// The callback is cleared only if it is still this instance's own, so a callback
		// registered later by a newer screen survives this one being destroyed.
		if (interMethod != null && interMethod.modifySkill == modifySkill) {
			interMethod.modifySkill = null;
		}
		super.onDestroy();
	}

	/**
	 * 界面控件初始化
	 */
	private void initView() {
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		TextView top_title = (TextView) this.findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.publish_skill));
		my_teach = (FollowGridView) findViewById(R.id.teach_gridview);
		my_learn = (FollowGridView) findViewById(R.id.need_gridview);
		addTeachSkillBtn = (Button) findViewById(R.id.add_teach_skill_btn);
		addNeedSkillBtn = (Button) findViewById(R.id.add_need_skill_btn);

		addTeachSkillBtn.setOnClickListener(this);
		addNeedSkillBtn.setOnClickListener(this);

		teachAdapter = new ServiceAdapter(this, teach_services, 3, null);
		learnAdapter = new ServiceAdapter(this, learn_services, 3, null);

		my_teach.setAdapter(teachAdapter);
		my_learn.setAdapter(learnAdapter);

		teach_layout = (LinearLayout) findViewById(R.id.teach_layout);
		need_layout = (LinearLayout) findViewById(R.id.need_layout);

	}

	private static final int GETSERVICE_FAIL = 12;
	private static final int GETSERVICE_SUCCESS = 11;

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				mHandler.sendEmptyMessage(GETSERVICE_FAIL);
				Method.showToast(R.string.error_net, PublishActivity.this);
				break;
			case GETSERVICE_SUCCESS:
				if (msg.obj != null) {
					// obj is the user's service list put there by sendMsg.
					mServices = (List<Service>) msg.obj;
					if (mServices != null) {
						// Clearing also removes the "add" tiles that an earlier isShowView pass
						// appended.
						teach_services.clear();
						learn_services.clear();
						for (Service item : mServices) {
							// For example, modes [1, 0, 1] produce two teach entries and one learn
							// entry.
							if (item.getMode() == 1) {
								teach_services.add(item);
							} else {
								learn_services.add(item);
							}
						}
						// The counts are stored before isShowView appends the add tiles, so they
						// count only real skills.
						params.setTeachSkillNum(teach_services.size());
						params.setLearnSkillNum(learn_services.size());
						teachAdapter.notifyDataSetChanged();
						learnAdapter.notifyDataSetChanged();
					}
				}
				// This runs even when obj is null, so visibility is refreshed from whatever the
				// lists already hold.
				isShowView();
				break;
			case GETSERVICE_MSGNO:
				reLoadData();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 加载数据
	 */
	private void loadData() {
		// Loading goes through the handler, so the first reload runs after onCreate has returned.
		mHandler.sendEmptyMessage(GETSERVICE_MSGNO);
	}

	protected void isShowView() {
		if (teach_services.size() > 0) {
			setAddTeachBtn();
			isShowGridView(my_teach, View.VISIBLE);
			isShowLayout(teach_layout, View.GONE);
		} else {
			isShowLayout(teach_layout, View.VISIBLE);
			isShowGridView(my_teach, View.GONE);
		}

		if (learn_services.size() > 0) {
			setAddLearnBtn();
			isShowGridView(my_learn, View.VISIBLE);
			isShowLayout(need_layout, View.GONE);
		} else {
			isShowGridView(my_learn, View.GONE);
			isShowLayout(need_layout, View.VISIBLE);
		}
	}

	protected void setAddTeachBtn() {
		// The add tile is appended only below 8 entries. For example, 3 skills give 4 tiles, while
		// 8 skills give 8 tiles and no add tile.
		if (teach_services.size() < 8) {
			Service service = new Service();
			service.setAddBtn(true);
			service.setContent(this.getString(R.string.add));
			// The tile carries the same mode as its list, 1 for teach and 0 for learn.
			service.setMode(1);
			teach_services.add(service);
		}
	}

	protected void setAddLearnBtn() {
		if (learn_services.size() < 8) {
			Service service = new Service();
			service.setAddBtn(true);
			service.setContent(this.getString(R.string.add));
			service.setMode(0);
			learn_services.add(service);
		}
	}

	private void isShowLayout(LinearLayout layout, int isShow) {
		layout.setVisibility(isShow);
	}

	private void isShowGridView(GridView gridView, int isShow) {
		gridView.setVisibility(isShow);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_teach_skill_btn:// 添加教的技能
			// The argument passed to sendIntent is the same mode value used to split the lists: 1
			// for teach, 0 for learn.
			Method.sendIntent(1, this);
			break;
		case R.id.add_need_skill_btn:// 添加学的技能
			Method.sendIntent(0, this);
			break;
		case R.id.mx_topleft:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 重新获取数据
	 */
	private void reLoadData() {
		userBean = params.getUserInfo(this);
		// If the user or the service list is null, no message is sent and the grids and
		// placeholder layouts keep their current visibility.
		if (userBean != null) {
			List<Service> services = userBean.services;
			if (services != null) {
				sendMsg(userBean.services);
			}
		}
	}

	/**
	 * Sending through mHandler rather than calling it directly keeps the list edits and adapter
	 * notifications on the handler's thread.
	 */
	private void sendMsg(List<Service> services) {
		Message msg = new Message();
		msg.what = GETSERVICE_SUCCESS;
		msg.obj = services;
		mHandler.sendMessage(msg);
	}
}
