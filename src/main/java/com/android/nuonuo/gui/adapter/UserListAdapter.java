/*
 * Lists group members with name, distance, sex and age, skill and need, and avatar, plus one
 * action button per row that depends on the viewer's role. The constructor sets isOwner and
 * isManager by comparing the current user's id with ownerId and with the managers string. getView
 * fills each row, then shows either fixed role labels or the result of btnEvent. The fixed labels
 * appear only while isFirst is true, for a viewer who is not a manager, in remove mode. btnEvent
 * either wires the remove button to MemberActionLister or, outside remove mode, toggles the
 * member's id in the sMap selection set. notifyDataSetChanged(boolean) clears isFirst and sets
 * authorize mode.
 */
package com.android.nuonuo.gui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Constant;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserListAdapter extends BaseAdapter {
	private List<UserBean> mUsers = null;
	private Context context = null;
	private LayoutInflater myInflater = null;
	/**
	 * Stays true until notifyDataSetChanged(boolean) is first called.
	 */
	private boolean isFirst = true;
	private Handler handler = new Handler();
	/**
	 * True shows the remove or role button, and false shows the invite checkbox that edits sMap.
	 */
	private boolean isRemove;
	/**
	 * Set only through notifyDataSetChanged(boolean). When true, the owner's button grants or
	 * cancels manager rights instead of removing.
	 */
	private boolean isAuth;
	private ListView listView;
	private String ownerId;
	private ImageParams imageParams;
	private AsyncBitmapLoader bitmapLoader;
	/**
	 * Ids of members ticked in invite mode, shared with callers through getsMap and setsMap.
	 */
	private Set<String> sMap;
	private boolean isManager;
	private boolean isOwner;
	private MemberActionLister memberActionLister;
	// 管理员的ids
	private List<String> mList_managerIds;

	/**
	 * isOwner is set when ownerId equals the current user's id. isManager is set when that id is
	 * one of the comma-separated entries of the managers string.
	 */
	public UserListAdapter(Context context, ListView listView, boolean isRemove, String ownerId,
			String managers) {
		this.context = context;
		this.isRemove = isRemove;
		this.listView = listView;
		this.ownerId = ownerId;
		this.mUsers = new ArrayList<UserBean>();
		// One ImageParams with the user_terry drawable is shared by the avatar loads in getView
		// and showImage.
		imageParams = new ImageParams(120, R.drawable.user_terry, handler);
		bitmapLoader = AsyncBitmapLoader.getBitmapLoader();

		sMap = new HashSet<String>();
		mList_managerIds = new ArrayList<String>();
		if (!TextUtils.isEmpty(ownerId) && ownerId.equals(SystemParams.getParams().getID(context))) {
			this.isOwner = true;
		}

		// Wrapping both strings in commas matches whole entries only. With managers "12,345", the
		// id "34" does not match because ",12,345," lacks ",34,", while the id "345" does match.
		if (!TextUtils.isEmpty(managers) && ("," + managers + ",").contains("," + SystemParams.getParams().getID(context) + ",")) {
			this.isManager = true;
		}
	}

	/**
	 * Later getView calls take the btnEvent path for every row, because isFirst is now false.
	 */
	public void notifyDataSetChanged(boolean isAuth) {
		isFirst = false;
		this.isAuth = isAuth;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mUsers.size();
	}

	public UserBean getItem(int pos) {
		return mUsers.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * addAll and clearMsg change the list without notifying, so the caller calls
	 * notifyDataSetChanged afterwards.
	 */
	public void addAll(List<UserBean> temp) {
		mUsers.addAll(temp);
	}

	public void clearMsg() {
		mUsers.clear();
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(R.layout.nuonuo_group_member_item, null);

			holder = new ViewHolder();
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.user_sex = (TextView) convertView.findViewById(R.id.user_sex);

			holder.user_diatance = (TextView) convertView.findViewById(R.id.user_distance);
			holder.user_skill = (TextView) convertView.findViewById(R.id.user_skill);
			holder.user_need = (TextView) convertView.findViewById(R.id.user_need);

			holder.user_avaster = (CircleImageView) convertView.findViewById(R.id.user_pic);
			holder.member_remove_btn = (Button) convertView.findViewById(R.id.member_remove_btn);
			holder.member_invite_btn = (Button) convertView.findViewById(R.id.member_invite_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserBean userBean = mUsers.get(position);
		if (userBean.name != null) {
			holder.user_name.setText(userBean.name);
		}

		holder.user_diatance.setText(Method.setDiatance(context, userBean.distance));
		holder.user_diatance.setTextColor(context.getResources().getColorStateList(
				R.color.user_diatance_font_color_off));
		setSex(holder.user_sex, userBean);
		setSkill(userBean, holder);
		if (userBean.isOnline) {
			holder.user_name.setTextColor(context.getResources().getColorStateList(
					R.color.user_name_font_color_on));
		} else {
			holder.user_name.setTextColor(context.getResources().getColorStateList(
					R.color.user_name_font_color));
		}
		bitmapLoader.setBitmap(imageParams, userBean.heardImgUrl, holder.user_avaster);

		String userId = userBean.id;
		// 如果该成员是管理员，收集他的id
		if (userBean.isManager && !mList_managerIds.contains(userId)) {
			mList_managerIds.add(userBean.id);
		}

		// Manager viewers and viewers outside remove mode always go through btnEvent. Other
		// viewers see fixed labels until isFirst is cleared.
		if (!isManager && isRemove) {
			if (isFirst) {
				holder.member_remove_btn.setVisibility(View.VISIBLE);
				// Background 0 removes the drawable, and setClickable(false) turns the button into
				// a plain label.
				holder.member_remove_btn.setBackgroundResource(0);
				holder.member_remove_btn.setTextColor(Color.GRAY);
				holder.member_remove_btn.setClickable(false);
				if (!TextUtils.isEmpty(ownerId) && ownerId.equals(userBean.id)) {
					holder.member_remove_btn.setText("群主");
				} else {
					if (userBean.isManager) {
						holder.member_remove_btn.setText("管理员");
					} else {
						holder.member_remove_btn.setVisibility(View.GONE);
					}
				}
			} else {
				btnEvent(holder, userBean, position);
			}
		} else {
			btnEvent(holder, userBean, position);
		}
		return convertView;
	}

	/**
	 * 按钮的点击事件
	 * 
	 * @param holder
	 * @param userBean
	 * @param position
	 */
	private void btnEvent(final ViewHolder holder, final UserBean userBean, final int position) {
		// The listener is attached again on each bind so it captures this row's userBean and
		// position.
		if (isRemove) {
			isShowBtn(holder, true);
			holder.member_remove_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (memberActionLister != null) {
						// REMOVE is the default. In authorize mode the type depends on whether the
						// member is already a manager, and nothing is sent when no listener is
						// set.
						Constant.MemberActionType type = Constant.MemberActionType.REMOVE;
						if (isAuth) {
							if (userBean.isManager) {
								type = Constant.MemberActionType.CANCEL_AUTH;
							} else {
								type = Constant.MemberActionType.AUTH;
							}
						}
						memberActionLister.memberAction(type, position, userBean.id);
					}
				}
			});

			/** 授权则显示--授权 */
			if (isOwner) {
				if (isAuth) {
					setBtn(holder, context.getString(userBean.isManager ? R.string.cancel_auth : R.string.auth),
							R.drawable.group_member_remove_btn_bg, Color.RED, true);
				} else {
					setBtn(holder, context.getString(R.string.remove), R.drawable.group_member_remove_btn_bg,
							Color.RED, true);
				}
			} else if (isManager) {
				if (userBean.isManager) {
					setBtn(holder, context.getString(R.string.group_manager), 0, Color.GRAY, false);
				} else {
					setBtn(holder, context.getString(R.string.remove), R.drawable.group_member_remove_btn_bg,
							Color.RED, true);
				}
			} else if (userBean.isManager) {
				setBtn(holder, context.getString(R.string.group_manager), 0, Color.GRAY, false);
			} else {
				holder.member_remove_btn.setVisibility(View.GONE);
			}
			// Applied last so the owner's own row always reads as group owner, overriding the
			// branches above. Visibility is restored in case the last else branch hid the button.
			if (ownerId.equals(userBean.id)) {
				holder.member_remove_btn.setVisibility(View.VISIBLE);
				setBtn(holder, context.getString(R.string.the_main_group), 0, Color.GRAY, false);
			}
		} else {
			isShowBtn(holder, false);
			if (sMap.contains(userBean.id)) {
				holder.member_invite_btn.setBackgroundResource(R.drawable.c_choose_icon);
			} else {
				holder.member_invite_btn.setBackgroundResource(R.drawable.c_default_icon);
			}
			holder.member_invite_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the id and redraws, so the choose or default background set above
					// shows the new state.
					if (sMap.contains(userBean.id)) {
						sMap.remove(userBean.id);
					} else {
						sMap.add(userBean.id);
					}
					notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * 设置按钮状态
	 * 
	 * @param holder
	 * @param text
	 * @param bkgId
	 * @param textColor
	 * @param isClick
	 */
	private void setBtn(ViewHolder holder, String text, int bkgId, int textColor, boolean isClick) {
		holder.member_remove_btn.setText(text);
		holder.member_remove_btn.setBackgroundResource(bkgId);
		holder.member_remove_btn.setTextColor(textColor);
		holder.member_remove_btn.setClickable(isClick);
		// Only buttons with a background get 10dp horizontal and 3dp vertical padding, and plain
		// labels get none.
		if (bkgId != 0) {
			holder.member_remove_btn.setPadding(Method.dipChangePx(10, context),
					Method.dipChangePx(3, context), Method.dipChangePx(10, context),
					Method.dipChangePx(3, context));
		} else {
			holder.member_remove_btn.setPadding(0, 0, 0, 0);
		}
	}

	/**
	 * 是否显示按钮
	 * 
	 * @param holder
	 * @param isShow
	 */
	private void isShowBtn(ViewHolder holder, boolean isShow) {
		holder.member_remove_btn.setVisibility(isShow ? View.VISIBLE : View.GONE);
		holder.member_invite_btn.setVisibility(isShow ? View.GONE : View.VISIBLE);
	}

	/**
	 * 设置技能和需求
	 * 
	 * @param userBean
	 * @param holder
	 */
	private void setSkill(final UserBean userBean, ViewHolder holder) {
		// 技能
		String provider = userBean.provider;
		// 需求
		String consumer = userBean.consumer;

		// With both values present both lines are shown. With only one present, it goes in the
		// user_skill line with its own label and user_need is hidden. With neither, both lines are
		// hidden, and INVISIBLE keeps their space.
		if (provider != null && !provider.equals("") && consumer != null && !consumer.equals("")) {
			holder.user_skill.setVisibility(View.VISIBLE);
			holder.user_need.setVisibility(View.VISIBLE);

			holder.user_skill.setText(context.getText(R.string.appiontment_skill) + provider);
			holder.user_need.setText(context.getText(R.string.appiontment_need) + consumer);
		} else if (provider != null && !provider.equals("")) {
			holder.user_skill.setVisibility(View.VISIBLE);
			holder.user_need.setVisibility(View.INVISIBLE);
			holder.user_skill.setText(context.getText(R.string.appiontment_skill) + provider);
		} else if (consumer != null && !consumer.equals("")) {
			holder.user_skill.setVisibility(View.VISIBLE);
			holder.user_need.setVisibility(View.INVISIBLE);
			holder.user_skill.setText(context.getText(R.string.appiontment_need) + consumer);
		} else {
			holder.user_skill.setVisibility(View.INVISIBLE);
			holder.user_need.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置性别和年龄，id为30000或10000时不显示
	 * 
	 * @param user_sex
	 * @param userBean
	 */
	private void setSex(TextView user_sex, UserBean userBean) {
		Method.setSexIcon(userBean.sex, user_sex, context);
		// The sex icon is set for every member, but the view is hidden for the ids "30000" and
		// "10000".
		if (!userBean.id.equals("30000") && !userBean.id.equals("10000")) {
			user_sex.setVisibility(View.VISIBLE);
			// Age is capped for display, so "120" shows as 99 while "0" or a null age shows empty
			// text.
			if (userBean.age != null && !userBean.age.equals("0")) {
				if (Integer.parseInt(userBean.age) > 99) {
					user_sex.setText("99");
				} else {
					user_sex.setText(userBean.age);
				}
			} else {
				user_sex.setText("");
			}
		} else {
			user_sex.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载可见条目的头像
	 * 
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 */
	public void showImage(int firstVisibleItem, int visibleItemCount) {
		// The end is clamped to the list size. For first 8, count 5 and size 10, lastImage is 13,
		// clamped to 10, so rows 8 and 9 are loaded.
		int lastImage = firstVisibleItem + visibleItemCount;
		if (mUsers.size() < lastImage) {
			lastImage = mUsers.size();
		}
		for (int i = firstVisibleItem; i < lastImage; i++) {
			UserBean userBean = mUsers.get(i);
			if (userBean != null) {
				// Looks up the avatar view whose tag equals the image URL; a null result is passed
				// to loadBitmap as is.
				ImageView user_pic = (ImageView) listView.findViewWithTag(userBean.heardImgUrl);
				bitmapLoader.loadBitmap(imageParams, userBean.heardImgUrl, user_pic);
			}
		}
	}

	class ViewHolder {
		TextView user_skill;
		TextView user_need;
		TextView user_sex;
		TextView user_diatance;
		TextView user_name;
		CircleImageView user_avaster;
		Button member_remove_btn;
		Button member_invite_btn;
	}

	public void setMemberActionLister(MemberActionLister memberActionLister) {
		this.memberActionLister = memberActionLister;
	}

	public List<UserBean> getmUsers() {
		return mUsers;
	}

	public void setmUsers(List<UserBean> mUsers) {
		this.mUsers = mUsers;
	}

	public Set<String> getsMap() {
		return sMap;
	}

	public void setsMap(Set<String> sMap) {
		this.sMap = sMap;
	}

	/**
	 * Receives the action type, the row position and the member id when a remove-mode button is
	 * clicked.
	 */
	public interface MemberActionLister {
		void memberAction(Constant.MemberActionType type, int position, String userId);
	}
}
