/*
 * Lists past Book entries, each row showing service, user, an outcome label, date range, place and
 * head image. New rows are inflated from the given layout and their views cached in a ViewHolder
 * tag; reused rows read that holder back. The integer state of each Book is turned into one of a
 * fixed set of string resources, with a fallback label for any code not listed.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Book;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

public class HistoryBookAdapter extends BaseAdapter {
    static class ViewHolder {
        ImageView user_pic;
        TextView book_content;
        TextView book_content_type;
        TextView user_name;
        TextView book_date;
        TextView book_address;
    }

    private List<Book> mBooks = null;

    private int resource = -1;

    private Context context = null;
    private LayoutInflater myInflater = null;

    private Handler handler = new Handler();
    private ImageParams imageParams;

    public HistoryBookAdapter(Context context, List<Book> list, int resource) {
        this.context = context;
        this.mBooks = list;
        this.resource = resource;
        this.imageParams = new ImageParams(true, 80, R.drawable.user_terry, handler);
    }

    public int getCount() {
        return mBooks == null ? 0 : mBooks.size();
    }

    public Object getItem(int pos) {
        return mBooks.get(pos);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Replaced by the cached holder when convertView is reused; only a fresh row keeps this
        // instance.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            myInflater = LayoutInflater.from(context);
            convertView = myInflater.inflate(resource, null);

            holder.book_content = (TextView) convertView.findViewById(R.id.book_content);
            holder.book_content_type = (TextView) convertView.findViewById(R.id.book_content_type);
            holder.user_name = (TextView) convertView.findViewById(R.id.book_user);
            holder.user_pic = (ImageView) convertView.findViewById(R.id.user_pic);
            holder.book_date = (TextView) convertView.findViewById(R.id.book_date);
            holder.book_address = (TextView) convertView.findViewById(R.id.book_address);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Book b = mBooks.get(position);
        holder.book_content.setText(b.getServiceName());
        holder.user_name.setText(b.getUserName());
        // Known codes: 0 maps to negotiation, and 100 to 104 map to success, refuse, stop,
        // be_overdue and undo in that order. Anything else, such as 5 or -1, falls to
        // unknown_state. Each branch sets text, so a reused row never keeps the previous label.
        int status = b.getState();
        if (status == 0) {
            holder.book_content_type.setText(context.getString(R.string.negotiation));
        } else if (status == 100) {
            holder.book_content_type.setText(context.getString(R.string.success));
        } else if (status == 101) {
            holder.book_content_type.setText(context.getString(R.string.refuse));
        } else if (status == 102) {
            holder.book_content_type.setText(context.getString(R.string.stop));
        } else if (status == 103) {
            holder.book_content_type.setText(context.getString(R.string.be_overdue));
        } else if (status == 104) {
            holder.book_content_type.setText(context.getString(R.string.undo));
        } else {
            holder.book_content_type.setText(context.getString(R.string.unknown_state));
        }
        // Forced visible on each call, since the status label is always filled in here whatever
        // the state code.
        holder.book_content_type.setVisibility(View.VISIBLE);

        // Date, start and end time are joined as "date from-to"; a null date blanks the line
        // instead.
        if (b.getDate() != null) {
            holder.book_date.setText(b.getDate() + " " + b.getTimeFrom() + "-" + b.getTimeTo());
        } else {
            holder.book_date.setText("");
        }
        if (b.getPlace() != null && !b.getPlace().equals("")) {
            holder.book_address.setText(b.getPlace());
            holder.book_address.setVisibility(View.VISIBLE);
        } else {
            // A null or empty place hides the address, so the other branch must restore visibility
            // for rows recycled from such a Book.
            holder.book_address.setVisibility(View.GONE);
        }
        setHeadImgView(b.getHeadImgUrl(), holder.user_pic);
        return convertView;
    }

    private void setHeadImgView(String heardImgUrl, ImageView headImgView) {
        // Every row's request goes through the one ImageParams built in the constructor and the
        // loader's shared instance.
        AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, heardImgUrl, headImgView);
    }

}
