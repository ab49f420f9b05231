/*
 * Lists a user's services as rows of buttons and turns taps into activity launches. The
 * constructor stores the list, a display mode and optional extras: an own-profile flag, a user id,
 * a name and a type. getView fills each new or recycled row, and showType wires it for the mode.
 * Mode 1 books the service, mode 2 only shows its text, and mode 3 shows an add or modify icon
 * that opens adding or editing. The isShowMore field, set by setShowMore, caps getCount at three
 * rows, while the isShowMore() method reports whether the list is longer than that.
 */
package com.android.nuonuo.gui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.main.skill.SkillDetailActivity;
import com.android.nuonuo.gui.main.user.UserSkillEditActivity;

import java.util.HashMap;
import java.util.List;

public class ServiceAdapter extends BaseAdapter {

	private List<Service> mServices = null;
	private Activity context = null;
	private LayoutInflater myInflater = null;
	/**
	 * Display mode read by showType: 1 book, 2 text only, 3 add or edit; any other value leaves
	 * just the content text.
	 */
	private int show;
	/* 是否显示更多 */
	boolean isShowMore = false;
	private boolean isMyself;
	private String id, name;
	/**
	 * When this is 1, booking goes through bookTeachSkill; any other value goes through
	 * bookLearnSkill.
	 */
	private int type;
	private static final int COUNT_CONTROL = 3;

	public ServiceAdapter(Activity mContext, List<Service> mServices,
			int show, HashMap<String, Object> extraDatas) {
		this.context = mContext;
		this.mServices = mServices;
		this.show = show;
		// When extras are given, all four keys must be present with the right types, because the
		// casts unbox and a missing "isMyself" or "type" throws. Without extras, isMyself stays
		// false, type stays 0, and id and name stay null.
		if (extraDatas != null) {
			isMyself = (boolean) extraDatas.get("isMyself");
			id = (String) extraDatas.get("id");
			name = (String) extraDatas.get("name");
			type = (int) extraDatas.get("type");
		}
	}

	@Override
	public int getCount() {
		// With isShowMore set, 5 services give 3 rows and 2 services give 2; a null list gives 0
		// either way.
		int count = mServices == null ? 0 : mServices.size();
		if (isShowMore) {
			return count > ServiceAdapter.COUNT_CONTROL ? ServiceAdapter.COUNT_CONTROL
					: count;
		}
		return count;
	}

	@Override
	public Object getItem(int pos) {
		return mServices.get(pos);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final Service service = mServices.get(position);
		// Only a freshly inflated row looks up its views; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(R.layout.service_learn_item, null);
			holder.content = (Button) convertView.findViewById(R.id.service_content);
			holder.edit = (Button) convertView.findViewById(R.id.edit_service);
			holder.iconImg = (ImageView)convertView.findViewById(R.id.icon_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.content.setText(service.getContent());

		// Listeners are set again on each bind, so a recycled row acts on the service now at its
		// position.
		showType(this.show, holder, position, service);
		return convertView;
	}

	/**
	 * service内容显示
	 * 
	 * @param show
	 * @param holder
	 * @param position
	 * @param service
	 */
	private void showType(int show, ViewHolder holder, final int position,
			final Service service) {
		switch (show) {
		case 1:
			holder.edit.setText(context.getText(R.string.book));
			holder.edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					click(position, service);
				}
			});
			/* 点击内容就是订技能 */
			holder.content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					click(position, service);
				}

			});
			break;
		case 2:
			holder.edit.setVisibility(View.GONE);
			break;
		case 3:
			Drawable drawable = null;
			// A service flagged as the add button gets the add icon, and its tap goes through
			// Method.sendIntent with the service's mode. Any other service gets the modify icon,
			// and its tap opens UserSkillEditActivity.
			if (service.isAddBtn()) {
				drawable = context.getResources().getDrawable(
						R.drawable.add_teach_icon);
			} else {
				drawable = context.getResources().getDrawable(
						R.drawable.modify_teach_icon);
			}
			if (drawable == null) {
				holder.iconImg.setVisibility(View.GONE);
			} else {
				holder.iconImg.setImageDrawable(drawable);
				holder.iconImg.setVisibility(View.VISIBLE);
			}
			holder.edit.setVisibility(View.GONE);
			holder.content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (service.isAddBtn()) {
						Method.sendIntent(service.getMode(), context);
					} else {
						editSkill(position, service);
					}

				}
			});
			break;
		}

	}

	/**
	 * Both branches open SkillDetailActivity with the same extras; type only picks which method
	 * runs.
	 */
	private void click(int position, Service service) {
		if (type == 1) {
			bookTeachSkill(position, service);
		} else {
			bookLearnSkill(position, service);
		}
	}

	class ViewHolder {
		Button content;
		Button edit;
		ImageView iconImg;
	}

	public void setShowMore(boolean isShowMore) {
		this.isShowMore = isShowMore;
	}

	/**
	 * Tells whether there are more than COUNT_CONTROL services, whatever setShowMore was given. Callers use it
	 * to decide whether to offer "more".
	 */
	public boolean isShowMore() {
		int count = mServices == null ? 0 : mServices.size();
		return count > COUNT_CONTROL;
	}

	private void editSkill(int position, Service service) {
		Intent intent = new Intent(context, UserSkillEditActivity.class);
		// With a null service, the edit screen opens without id or mode extras.
		if (service != null) {
			intent.putExtra("id", service.getId());
			intent.putExtra("mode", service.getMode());
		}
		context.startActivity(intent);
	}

	private void bookTeachSkill(int position, Service service) {
		Intent intent = new Intent(context, SkillDetailActivity.class);
		intent.putExtra("service_id", service.getId());
		// The user id, name and isMyself come from the constructor extras, so they are null or
		// false when none were given.
		intent.putExtra("user_id", this.id);
		intent.putExtra("user_name", this.name);
		intent.putExtra("mode", service.getMode());
		intent.putExtra("isMySelf", this.isMyself);
		context.startActivity(intent);
	}

	private void bookLearnSkill(int position, Service service) {
		Intent intent = new Intent(context, SkillDetailActivity.class);

		intent.putExtra("service_id", service.getId());
		intent.putExtra("user_id", this.id);
		intent.putExtra("user_name", this.name);
		intent.putExtra("mode", service.getMode());
		intent.putExtra("isMySelf", this.isMyself);
		context.startActivity(intent);
	}

	public String getName() {
		return name;
	}

	/**
	 * Changes the user_name sent by later booking taps; the rows themselves never show the name.
	 */
	public void setName(String name) {
		this.name = name;
	}

}
