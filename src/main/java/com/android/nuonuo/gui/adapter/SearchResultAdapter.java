/*
 * Shows user search results as rows of the nuonuo_contact_item layout, backed by a list that
 * starts empty and changes through setData, addAll, add, romove and clearMsg. getView fills the
 * text fields, colours the name by online state and tags the avatar ImageView with its image URL.
 * showImage later walks the visible positions and finds each avatar in the ListView by that tag to
 * request its bitmap. A row must therefore be bound by getView before showImage can reach it.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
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
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    static class ViewHolder {
        TextView user_name;
        TextView user_sex;
        TextView user_popularity;
        TextView user_charge;
        TextView user_flag;
        TextView user_diatance;
        TextView user_credit;

        TextView user_skill;
        TextView user_need;
        ImageView user_pic;
        ImageView user_avaster;
    }

    private List<UserBean> mUsers = null;

    private Context context = null;
    private LayoutInflater myInflater = null;
    private Handler handler = new Handler();
    private ImageParams imageParams;
    private AsyncBitmapLoader bitmapLoader;
    /**
     * Kept only so showImage can search its child views by tag.
     */
    private ListView listView;

    public SearchResultAdapter(Context context, ListView listView) {
        this.context = context;
        this.mUsers = new ArrayList<UserBean>();
        this.imageParams = new ImageParams(80, true, R.drawable.user_terry, handler);
        this.bitmapLoader = AsyncBitmapLoader.getBitmapLoader();
        this.listView = listView;
    }

    public int getCount() {
        return mUsers.size();
    }

    /**
     * Keeps the caller's list object itself, so later add or romove calls change that list too.
     * None of these mutators notify the ListView, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<UserBean> temp) {
        this.mUsers = temp;
    }

    @Override
    public UserBean getItem(int pos) {
        return mUsers.get(pos);
    }

    public long getItemId(int position) {
        return position;
    }

    public void addAll(List<UserBean> users) {
        mUsers.addAll(users);
    }

    public void add(int next, UserBean user) {
        mUsers.add(next, user);
    }

    public void add(UserBean user) {
        mUsers.add(user);
    }

    public void romove(int pos) {
        mUsers.remove(pos);
    }

    public void clearMsg() {
        mUsers.clear();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            myInflater = LayoutInflater.from(context);
            convertView = myInflater.inflate(R.layout.nuonuo_contact_item, null);
            holder = new ViewHolder();
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.user_sex = (TextView) convertView.findViewById(R.id.user_sex);
            holder.user_diatance = (TextView) convertView.findViewById(R.id.user_distance);
            holder.user_skill = (TextView) convertView.findViewById(R.id.user_skill);
            holder.user_need = (TextView) convertView.findViewById(R.id.user_need);
            holder.user_avaster = (ImageView) convertView.findViewById(R.id.user_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserBean userBean = mUsers.get(position);
        if (userBean.name != null) {
            holder.user_name.setText(userBean.name);
        } else {
            holder.user_name.setText("");
        }
        // The distance is turned into a float and formatted by Method.setDiatance, and its colour
        // is always the off colour here.
        float distance = Float.valueOf(userBean.diatance);
        holder.user_diatance.setText(Method.setDiatance(context, distance));
        holder.user_diatance.setTextColor(context.getResources().getColorStateList(
                R.color.user_diatance_font_color_off));

        // The user_sex view first goes through Method.setSexIcon with the user's sex, then gets
        // the age as its text.
        Method.setSexIcon(userBean.sex, holder.user_sex, context);

        // A null age shows as 0. Otherwise the string must parse as an int: "25" shows 25, while
        // non-numeric text throws NumberFormatException.
        int ageInt = 0;
        if (userBean.age != null) {
            ageInt = Integer.parseInt(userBean.age);
        }
        holder.user_sex.setText(ageInt + "");

        // Skill and need lines appear only for non-empty values, prefixed by their string
        // resource. Both branches run on each call, so recycled rows keep no stale line.
        if (userBean.provider != null && !userBean.provider.equals("")) {
            holder.user_skill.setText(context.getText(R.string.appiontment_skill)
                    + userBean.provider);
            holder.user_skill.setVisibility(View.VISIBLE);
        } else {
            holder.user_skill.setVisibility(View.GONE);
        }

        if (userBean.consumer != null && !userBean.consumer.equals("")) {
            holder.user_need.setText(context.getText(R.string.appiontment_need)
                    + userBean.consumer);
            holder.user_need.setVisibility(View.VISIBLE);
        } else {
            holder.user_need.setVisibility(View.GONE);
        }

        if (userBean.isOnline) {
            holder.user_name.setTextColor(context.getResources().getColorStateList(
                    R.color.user_name_font_color_on));
        } else {
            holder.user_name.setTextColor(context.getResources().getColorStateList(
                    R.color.user_name_font_color));
        }

        // The tag is rewritten on every bind, so after recycling this ImageView is found only by
        // the URL of the user it now shows.
        holder.user_avaster.setTag(userBean.heardImgUrl);

        bitmapLoader.setBitmap(imageParams, userBean.heardImgUrl, holder.user_avaster);
        return convertView;
    }

    public void showImage(final int firstVisibleItem, final int visibleItemCount) {
        int unnread_msg_count = firstVisibleItem + visibleItemCount;
        // Clamps the end of the visible range to the list size. For example, first 5, count 10 and
        // 12 users gives end 12, so positions 5 to 11 are loaded.
        if (mUsers.size() < unnread_msg_count) {
            unnread_msg_count = mUsers.size();
        }
        for (int i = firstVisibleItem; i < unnread_msg_count; i++) {
            UserBean userBean = mUsers.get(i);
            if (userBean != null) {
                // Looks the avatar up by URL rather than by position. When two visible users share
                // a URL, the first matching view is returned and gets both requests.
                ImageView imageView = (ImageView) listView.findViewWithTag(userBean.heardImgUrl);
                bitmapLoader.loadBitmap(imageParams, userBean.heardImgUrl, imageView);
            }

        }
    }
}
