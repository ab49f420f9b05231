/*
 * Feeds a ListView with one row per UserBean, inflating nuonuo_contact_item once per row and
 * keeping its child views in a ViewHolder set as the view tag. addAll, clearMsg and setmUsers
 * change the list without calling notifyDataSetChanged, so the caller must do that. getView fills
 * the name, identity label, distance, age, skills, online color and avatar. showImage loads
 * avatars for a visible range, and both go through the shared AsyncBitmapLoader.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class NearlyAdapter extends BaseAdapter {
	
	private List<UserBean> mUsers;
	private Context context;
	private LayoutInflater myInflater;
	private Handler handler;
	private ImageParams imageParams;
	private AsyncBitmapLoader bitmapLoader;
	private ListView listView;
	/**
	 * Group owner's id. A row whose user id equals it gets the owner label, and a null or empty
	 * value turns that label off.
	 */
	private String ownerId;

	public NearlyAdapter (Context context,ListView listView, String ownerId){
		this.myInflater = null;
		this.mUsers = null;
		this.context = null;
		this.handler = new Handler();
		this.context = context;
		this.mUsers =  new ArrayList<UserBean>();
		imageParams = new ImageParams(120, R.drawable.user_terry, handler);
		bitmapLoader = AsyncBitmapLoader.getBitmapLoader();
		this.listView = listView;
		this.ownerId = ownerId;
	}
	
	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public UserBean getItem(int pos) {
		return mUsers.get(pos);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addAll(List<UserBean> temp){
		mUsers.addAll(temp);
	}
	
	public void clearMsg(){
		mUsers.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			myInflater = LayoutInflater.from(context);
			convertView = myInflater.inflate(R.layout.nuonuo_contact_item, null);
			holder = new ViewHolder();
			holder.user_name = (TextView)convertView.findViewById(R.id.user_name);
			holder.user_sex = (TextView)convertView.findViewById(R.id.user_sex);
			holder.user_diatance = (TextView)convertView.findViewById(R.id.user_distance);
			holder.user_skill = (TextView)convertView.findViewById(R.id.user_skill);
			holder.user_need = (TextView)convertView.findViewById(R.id.user_need);
			holder.user_avaster = (CircleImageView)convertView.findViewById(R.id.user_pic);
			holder.user_identity = (TextView)convertView.findViewById(R.id.tv_identity);
			holder.masterIconIv = (ImageView)convertView.findViewById(R.id.master_icon_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		UserBean userBean = mUsers.get(position);
		// A null name becomes empty text so a recycled row does not keep the previous user's name.
		if (userBean.name != null) {
			holder.user_name.setText(userBean.name);
		} else {
			holder.user_name.setText("");
		}
		// The owner check comes first, so an owner also flagged isManager shows only the owner
		// label. The last branch clears any label left on a recycled row.
		if(!TextUtils.isEmpty(ownerId) && ownerId.equals(userBean.id)){
			holder.user_identity.setText(context.getString(R.string.the_main_group));
		} else if(userBean.isManager){
			holder.user_identity.setText(context.getString(R.string.group_manager));
		} else {
			holder.user_identity.setText("");
		}
		
		holder.user_diatance.setText(Method.setDiatance(context, userBean.distance));
		holder.user_diatance.setTextColor(context.getResources().getColorStateList(R.color.user_diatance_font_color_off));
		this.setSex(holder.user_sex,userBean);
		this.setSkill(userBean, holder);
		
		if (userBean.isOnline) {
			holder.user_name.setTextColor(context.getResources().getColorStateList(R.color.user_name_font_color_on));
		} else {
			holder.user_name.setTextColor(context.getResources().getColorStateList(R.color.user_name_font_color));
		}
		
		bitmapLoader.setBitmap(imageParams, userBean.heardImgUrl, holder.user_avaster);
		
		//gone or visible
		holder.masterIconIv.setVisibility(Method.checkStr(userBean.job) ? View.VISIBLE : View.GONE);
		
		return convertView;
	}
	
	/**
	 * There are four cases: if provider and consumer are both non-empty, both lines show; if only
	 * provider is set, the skill line shows; if only consumer is set, the need label and text go
	 * into the skill view; if neither is set, both lines are hidden. INVISIBLE keeps the hidden
	 * line's space. For example, provider "" and consumer "x" gives a skill view showing the need
	 * label followed by "x".
	 */
	private void setSkill(UserBean userBean, ViewHolder holder) {
		String provider = userBean.provider;
		String consumer = userBean.consumer;
		if (provider != null && !provider.equals("") && consumer != null && !consumer.equals("")) {
			holder.user_skill.setVisibility(View.VISIBLE);
			holder.user_need.setVisibility(View.VISIBLE);
			holder.user_skill.setText(context.getText(R.string.appiontment_skill) + provider);
			holder.user_need.setText(context.getText(R.string.appiontment_need) + consumer);
		} else if (provider!= null && !provider.equals("")) {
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
	 * After setting the sex icon, hides the view for user ids "30000" and "10000". Otherwise a
	 * null or "0" age shows empty text, and other ages are parsed and capped, so "120" shows "99"
	 * and "25" shows "25". An age that is not an integer makes parseInt throw
	 * NumberFormatException.
	 */
	private void setSex(TextView user_sex,UserBean userBean){
		Method.setSexIcon(userBean.sex, user_sex, context);
		if(userBean.id.equals("30000") || userBean.id.equals("10000")){
			user_sex.setVisibility(View.GONE);
		}else{
			user_sex.setVisibility(View.VISIBLE);
			if(userBean.age == null || userBean.age.equals("0")){
				user_sex.setText("");
			}else{
				if(Integer.parseInt(userBean.age) > 99){
					user_sex.setText("99");
				}else{
					user_sex.setText(userBean.age);
				}
			}
		}
		
	}
	
	class ViewHolder{
		TextView user_name;
		TextView user_sex;
		TextView user_diatance;
		TextView user_skill;
		TextView user_need;
		TextView user_identity;
		CircleImageView user_avaster;
		ImageView masterIconIv;
	}
	
	/**
	 * Loads avatars from firstVisibleItem up to firstVisibleItem + visibleItemCount, with the end
	 * clamped to the list size. For example, first 3 and count 5 with 6 users gives 8, clamped to
	 * 6, so rows 3 to 5 load. Image views are looked up by a tag equal to the avatar URL, and
	 * findViewWithTag gives null when no attached view carries it.
	 */
	public void showImage(int firstVisibleItem, int visibleItemCount ){
        int count = firstVisibleItem + visibleItemCount;
        if(mUsers.size()<count){count = mUsers.size();}
        for(int i=firstVisibleItem;i<count;i++){
        	UserBean userBean = mUsers.get(i);
            if(userBean != null){
              ImageView imageView = (ImageView)listView.findViewWithTag(userBean.heardImgUrl);
              bitmapLoader.loadBitmap(imageParams,userBean.heardImgUrl,imageView);
            }
        }
    }
	
	/**
	 * Returns the field itself, so changes made through it reach the adapter directly.
	 */
	public List<UserBean> getmUsers() {
		return mUsers;
	}

	public void setmUsers(List<UserBean> mUsers) {
		this.mUsers = mUsers;
	}
	
}
