/*
 * A dialog that picks one of three group message modes and reports the choice through PromptWay.
 * The current mark comes from isShield, or otherwise from the stored group prompt value. A choice
 * that changes the shield state sends a request through SystemParams.isShiledGroup with this
 * dialog's handler, and the callback runs only when the success message arrives. Choices that keep
 * the shield state call back at once.
 */
package com.android.nuonuo.gui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.HttpLink;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;

/**
 * 群消息提示方式：1 接收并提示，2 接收不提示，3 屏蔽群消息
 * 屏蔽或取消屏蔽要先通知服务器，成功后才回调；1、2 之间切换只在本地保存。
 */
public class CustomShieldDialog extends Dialog implements View.OnClickListener {

	private static final int PROMPT = 1;
	private static final int NOT_PROMPT = 2;
	private static final int SHIELD = 3;

	private Context context;
	private View view;
	private ImageView promptChoose, notPromptChoose, shieldChoose;
	private String groupId;
	/**
	 * The shield state given at construction; choose compares against it to decide whether a
	 * request is needed.
	 */
	private boolean isShield;
	private PromptWay promptWay;
	private SystemParams params;

	public CustomShieldDialog(Context context, String groupId, boolean isShield) {
		super(context, R.style.customDialog);
		this.context = context;
		this.groupId = groupId;
		this.isShield = isShield;
		params = SystemParams.getParams();
		view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_shield, null);
		Button promptBtn = (Button) view.findViewById(R.id.prompt_btn);
		promptBtn.setOnClickListener(this);
		Button notPromptBtn = (Button) view.findViewById(R.id.not_prompt_btn);
		notPromptBtn.setOnClickListener(this);
		Button shieldBtn = (Button) view.findViewById(R.id.shield_btn);
		shieldBtn.setOnClickListener(this);
		promptChoose = (ImageView) view.findViewById(R.id.prompt_choose);
		notPromptChoose = (ImageView) view.findViewById(R.id.not_prompt_choose);
		shieldChoose = (ImageView) view.findViewById(R.id.shield_choose);
		// An existing shield takes priority over the stored prompt mode, so a shielded group opens
		// with the third mark set.
		showChoose(isShield ? SHIELD : params.getGroupPrompt(context, groupId));
		setContentView(view);
		show();
	}

	/**
	 * Exactly one mark shows for 1, 2 or 3; any other value hides all three.
	 */
	private void showChoose(int type) {
		promptChoose.setVisibility(type == PROMPT ? View.VISIBLE : View.GONE);
		notPromptChoose.setVisibility(type == NOT_PROMPT ? View.VISIBLE : View.GONE);
		shieldChoose.setVisibility(type == SHIELD ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prompt_btn:
			choose(PROMPT);
			break;
		case R.id.not_prompt_btn:
			choose(NOT_PROMPT);
			break;
		case R.id.shield_btn:
			choose(SHIELD);
			break;
		}
	}

	private void choose(int type) {
		// The dialog closes before any request, so a result arrives only through the callback or a
		// toast.
		dismiss();
		// Not shielded with SHIELD picked sends SHIELD_GROUP. Shielded with PROMPT picked sends
		// CANCEL_SHIELD_GROUP with type 1. Not shielded with NOT_PROMPT picked calls back with 2
		// straight away.
		if (type == SHIELD && !isShield) {
			params.isShiledGroup(context, handler, HttpLink.SHIELD_GROUP, groupId, type);
		} else if (type != SHIELD && isShield) {
			params.isShiledGroup(context, handler, HttpLink.CANCEL_SHIELD_GROUP, groupId, type);
		} else {
			notifyPromptWay(type);
		}
	}

	private void notifyPromptWay(int type) {
		if (promptWay != null) {
			promptWay.set(type);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 138:
				notifyPromptWay((Integer) msg.obj);
				break;
			case 139:
				Method.showToast(R.string.operation_fail, context);
				break;
			}
		}
	};

	public void setPromptWay(PromptWay promptWay) {
		this.promptWay = promptWay;
	}

	public interface PromptWay {
		public void set(int type);
	}
}
