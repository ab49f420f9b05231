/*
 * Shows one group's detail page and lets the user join, open its chat, leave, invite others,
 * change message prompting or manage members. The group is looked up by an id taken from a link
 * URI's query parameter or from an "id" extra. Users who are not logged in are sent to
 * StartActivity instead. Every server call goes through SystemParams with the single handler, and
 * replies arrive as message codes. Code 0 repaints the page through showData, and code 130 reloads
 * the group info. The group field holds the latest loaded Group and stays null until the first
 * successful reply, so several actions check it first.
 */
package com.android.nuonuo.gui.main.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.StartActivity;
import com.android.nuonuo.gui.adapter.GroupHeaderAdapter;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.bean.Share;
import com.android.nuonuo.gui.main.user.UserListActivity;
import com.android.nuonuo.gui.widget.CustomApplyDialog;
import com.android.nuonuo.gui.widget.CustomCheckDialog;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomShareDialog;
import com.android.nuonuo.gui.widget.CustomShieldDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener {

	private TextView titleTextview;

	private Button backBtn;

	private TextView groupPeoSizeTextview;

	private TextView groupInviteTextview;
	
	private TextView groupManageTextview;

	private GridView groupHeaderGridview;

	private TextView groupExplainTextview;

	private TextView groupLabelTextview;

	private TextView groupNameTextview;

	private Button addGroupBtn;

	private Button enterGroupBtn;
	
	private Button backGroupBtn;
	
	private LinearLayout disturbLayout;
	
	private TextView shieldTextView;

	private GroupHeaderAdapter headerAdapter;

	private Group group;

	private CustomLoadDialog customLoadDialog;

	private SystemParams params;
	
	/**
	 * Set in showData by comparing the logged-in user's id with the owner id and the manager list;
	 * together they decide whether the manage link is shown.
	 */
	private boolean isOwner,isManager;
	
	private String id;
	
	private CustomHintDialog hintDialog;
	
	private CustomShieldDialog shieldDialog;

	private CustomCheckDialog checkDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_group_info);
		params = SystemParams.getParams();
		// The login check runs before any setup; when it fails, initUI never runs and finish()
		// removes this screen.
		if (!params.isLogin(this)) {
			startActivity(new Intent().setClass(this, StartActivity.class));
			finish();
		} else {
			initIntent();
			initUI();
			initData();
		}
	}
	
	private void initIntent(){
		Intent intent = getIntent();
		if (intent != null) {
			// A link URI takes precedence over the "id" extra; if both are absent, id stays null
			// and is passed to the request as is.
			Uri uri = intent.getData();
			if (uri != null) {
				id = uri.getQueryParameter("id");
			} else {
				id = intent.getStringExtra("id");
			}
		}
	}

	private void initUI() {
		titleTextview = (TextView) findViewById(R.id.tv_title);
		
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);

		groupPeoSizeTextview = (TextView) findViewById(R.id.group_peo_size_textview);

		groupInviteTextview = (TextView) findViewById(R.id.group_invite_textview);
		groupInviteTextview.setOnClickListener(this);
		
		groupManageTextview = (TextView) findViewById(R.id.group_manage_textview);
		groupManageTextview.setOnClickListener(this);
		

		groupHeaderGridview = (GridView) findViewById(R.id.group_header_gridview);
		groupHeaderGridview.setOnItemClickListener(this);

		groupExplainTextview = (TextView) findViewById(R.id.group_explain_textview);

		groupLabelTextview = (TextView) findViewById(R.id.group_label_textview);

		groupNameTextview = (TextView) findViewById(R.id.group_name_textview);

		addGroupBtn = (Button) findViewById(R.id.add_group_btn);
		addGroupBtn.setOnClickListener(this);

		enterGroupBtn = (Button) findViewById(R.id.enter_group_btn);
		enterGroupBtn.setOnClickListener(this);

		backGroupBtn = (Button) findViewById(R.id.back_group_btn);
		backGroupBtn.setOnClickListener(this);

		disturbLayout = (LinearLayout) findViewById(R.id.disturb_layout);
		disturbLayout.setOnClickListener(this);

		shieldTextView = (TextView) findViewById(R.id.shield_textview);

	}

	private void initData() {
		// The loading dialog is created before the request; every reply code except 130 stops it,
		// and 130 starts another request whose reply stops it.
		customLoadDialog = new CustomLoadDialog(this, getString(R.string.now_load));
		params.searchGroupInfo(this, handler, id);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.add_group_btn:
			checkDialog = new CustomCheckDialog(GroupInfoActivity.this);
			// The dialog collects a join reason; the callback posts to the handler so the new
			// loading dialog and the addGroup call run on the handler's thread.
			checkDialog.setHint(new CustomCheckDialog.Hint() {
			@Override
			public void prompt(String reason) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						customLoadDialog = new CustomLoadDialog(GroupInfoActivity.this, getString(R.string.now_operation));
					    params.addGroup(GroupInfoActivity.this,handler, id, reason);
					}
				});
				}
			});
			break;
		case R.id.enter_group_btn:
			// Before group info arrives, group is null and the tap is ignored.
			if (group != null) {
				Method.sendChatIntent(group, 1, this);
			}
			break;
		case R.id.back_group_btn:
			// Leaving requires confirmation; the backGroup call then runs on the handler's thread
			// with its own loading dialog.
			hintDialog = new CustomHintDialog(this, null,  getResources().getString(R.string.is_back_group));
			hintDialog.setHink(new CustomHintDialog.Hink() {
				@Override
				public void prompt() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							customLoadDialog = new CustomLoadDialog(GroupInfoActivity.this, getString(R.string.now_operation));
							params.backGroup(GroupInfoActivity.this,handler, id);
						}
					});
				}
			});
			break;
		case R.id.disturb_layout:
			showShiledDialog();
			break;
		case R.id.group_invite_textview:
			share();
			break;
		case R.id.group_manage_textview:
			startActivity(new Intent().setClass(this, UserListActivity.class).putExtra("groupID", id)
					.putExtra("type", "9").putExtra("ownerId", group.getGroupUserID())
					.putExtra("managers", group.getAdms()).putExtra("isRemove", true));
			break;
		default:
			break;
		}
	}
	
	private void showShiledDialog(){
		if (group != null) {
			// The dialog receives the current shield state. The chosen prompt type is stored
			// locally, and setGroupPrompt then refreshes the label and the shield flag.
			shieldDialog = new CustomShieldDialog(this, group.getGroupID(), group.isShiled());
			shieldDialog.setPromptWay(new CustomShieldDialog.PromptWay() {
				@Override
				public void set(final int type) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							params.setGroupPrompt(GroupInfoActivity.this, group.getGroupID(), type);
							setGroupPrompt();
						}
					});
				}
			});
		}
	}

	private void share() {
		if (group != null) {
			// The invite text is the user's nickname followed by group_invite_text formatted with
			// the group name in single quotes, e.g. 'Chess'. The link is group_url formatted with
			// the group id.
			Share share = new Share(
					group.getGroupImg(),
					new StringBuilder(String.valueOf(params.getNickName(this))).append(
							String.format(
									getString(R.string.group_invite_text),
									"'" + group.getGroupName() + "'")).toString(),
					String.format(getString(R.string.group_url),group.getGroupID()), group.getGroupID(), true);
			new CustomShareDialog(this, share);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 0 carries the Group in obj; 100, 1, 131, -21 and -20 show a toast; 142 opens the
			// apply dialog; 130 re-queries group info while the loading dialog stays open.
			switch (msg.what) {
			case 0:
				Method.stopProgressDialog(customLoadDialog);
				showData(msg);
				break;
			case 100:
				Method.showToast(R.string.error_net, GroupInfoActivity.this);
				Method.stopProgressDialog(customLoadDialog);
				break;
			case 1:
				Method.showToast(R.string.get_group_info_fail, GroupInfoActivity.this);
				Method.stopProgressDialog(customLoadDialog);
				break;
			case 142:
				Method.stopProgressDialog(customLoadDialog);
				new CustomApplyDialog(GroupInfoActivity.this);  
				break;
			case -21:
				Method.showToast(R.string.member_full, GroupInfoActivity.this);
				Method.stopProgressDialog(customLoadDialog);
				break;
			case -20:
				Method.showToast(R.string.refuse_add, GroupInfoActivity.this);
				Method.stopProgressDialog(customLoadDialog);
				break;
			case 131:
				Method.showToast(R.string.operation_fail, GroupInfoActivity.this);
				Method.stopProgressDialog(customLoadDialog);
				break;
			case 130:
				params.searchGroupInfo(GroupInfoActivity.this, handler, id);
				break;
			}
		}

	};

	protected void showData(Message msg) {
		group = (Group) msg.obj;
		if (group != null) {
			titleTextview.setText(group.getGroupName());

			// Shows the count as current/max, e.g. "12/50".
			groupPeoSizeTextview.setText(String.valueOf(group.getGroupPeoSize()) + "/" + group.getMaxPeo());

			groupExplainTextview.setText(group.getGroupExplain());

			groupLabelTextview.setText(group.getGroupLabel());

			groupNameTextview.setText(group.getGroupName());

			// A group shielded on the server forces the local prompt setting to 3, so
			// setGroupPrompt below shows the shielded label.
			if (group.isShiled()) {
				params.setGroupPrompt(GroupInfoActivity.this, group.getGroupID(), 3);
			}

			String groupOwner = group.getGroupUserID();
			String managers = group.getAdms();
			
			if (!TextUtils.isEmpty(groupOwner)&& groupOwner.equals(params.getID(this))) {
				isOwner = true;
			}

			// Both sides are wrapped in commas so only whole entries match. For managers "12,345",
			// id "34" does not match because ",12,345," lacks ",34,", but id "345" does.
			if (!TextUtils.isEmpty(managers) && ("," + managers + ",").contains("," + params.getID(this) + ",")) {
				isManager = true;
			}
			
			// Must run before isShowManage, which hides the leave button that this call has just
			// shown for owners and managers.
			isShowAddBtn(group.isAdd(),group.getProven());
			
			isShowManage();

			setGroupHeaderImgs();
			
			setGroupPrompt();
		}

	}

	private void setGroupPrompt(){
		// Reads the locally stored prompt type; 1, 2 and 3 pick a label, and any other value
		// leaves the label unchanged. The shield flag becomes true only for 3.
		int type = params.getGroupPrompt(this, group.getGroupID());
		switch (type) {
		case 1:
			shieldTextView.setText(getString(R.string.receive_and_prompt));
			break;
		case 2:
			shieldTextView.setText( getString(R.string.receive_not_prompt));
			break;
		case 3:
			shieldTextView.setText(getString(R.string.shield_group_message));
			break;
		}
		group.setShiled(type == 3);
	}

	private void setGroupHeaderImgs() {
		if (group.getGroupHeaderImgs() != null) {
			String[] headers = group.getGroupHeaderImgs().split(",");
			if (headers != null) {
				List<String> headerList = new ArrayList<String>();
				for (String header : headers) {
					headerList.add(header);
				}
				// Appends a drawable resource id, as a string, as an extra "more" cell when the
				// member count is above 5, e.g. a count of 8 adds one cell after the header
				// images.
				if (Integer.parseInt(group.getGroupPeoSize()) > 5) {
					headerList.add(String.valueOf(R.drawable.group_header_more_btn_bg));
				}
				// The adapter is created once; later reloads, such as after code 130, replace its
				// list in place and redraw.
				if (headerAdapter == null) {
					headerAdapter = new GroupHeaderAdapter(this, headerList,handler);
					groupHeaderGridview.setAdapter(headerAdapter);
				} else {
					headerAdapter.getHeaders().clear();
					headerAdapter.getHeaders().addAll(headerList);
					headerAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	private void isShowAddBtn(boolean isAdd,int proven){
		// Members see enter, leave, prompt and invite; non-members see only join. For a non-member
		// with proven equal to 1, join is disabled and relabelled.
		addGroupBtn.setVisibility(!isAdd ? View.VISIBLE: View.GONE);
		enterGroupBtn.setVisibility(isAdd ? View.VISIBLE : View.GONE);
		backGroupBtn.setVisibility(isAdd ? View.VISIBLE : View.GONE);
		disturbLayout.setVisibility(isAdd ? View.VISIBLE : View.GONE);
		groupInviteTextview.setVisibility(isAdd ? View.VISIBLE : View.GONE);
		if (!isAdd && proven == 1) {
			addGroupBtn.setEnabled(false);
			addGroupBtn.setText(getString(R.string.refuse_add));
		} 
	}

	private void isShowManage() {
		if (isOwner ||  isManager) {
			isShowManageBtn(true);
		} else {
			isShowManageBtn(false);
		}
	}
	
	private void isShowManageBtn(boolean isShow){
		// Showing the manage link also hides the leave button; otherwise only the manage link is
		// hidden, and the leave button keeps the visibility isShowAddBtn gave it.
		if (isShow) {
			backGroupBtn.setVisibility(View.GONE);
			groupManageTextview.setVisibility(View.VISIBLE);
		} else {
			groupManageTextview.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
		// Any header cell, including the "more" cell, opens the member list with the same extras
		// as the manage link.
		startActivity(new Intent().setClass(this, UserListActivity.class).putExtra("groupID", id)
				.putExtra("type", "9").putExtra("ownerId", group.getGroupUserID())
				.putExtra("managers", group.getAdms()).putExtra("isRemove", true));
	}

}
