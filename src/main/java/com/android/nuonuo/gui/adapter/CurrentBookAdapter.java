/*
 * Fills list rows with the same scheme as the other book lists. A new row inflates the given
 * layout and caches its views in a ViewHolder tag. On every call the Book's service, user name,
 * date range and place are copied in, then the head image is requested asynchronously. Unlike
 * BookAdapter, the date and place are shown without a label prefix.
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

public class CurrentBookAdapter extends BaseAdapter {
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
    /**
     * Bound to the Looper of the thread that builds the adapter, and handed into the single
     * ImageParams that every row's image request uses.
     */
    private Handler handler = new Handler();
    private ImageParams imageParams;

    public CurrentBookAdapter(Context context, List<Book> mBooks, int resource) {
        this.context = context;
        this.mBooks = mBooks;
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
        // On a recycled row this fresh holder is dropped and replaced by the one cached in the
        // tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            myInflater = LayoutInflater.from(context);
            myInflater.inflate(resource, null);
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

        // With date D, start F and end T this shows "D F-T". A missing date clears the text, so a
        // reused row does not keep an old date.
        if (b.getDate() != null) {
            holder.book_date.setText(b.getDate() + " " + b.getTimeFrom() + "-" + b.getTimeTo());
        } else {
            holder.book_date.setText("");
        }
        if (b.getPlace() != null && !b.getPlace().equals("")) {
            holder.book_address.setText(b.getPlace());
            holder.book_address.setVisibility(View.VISIBLE);
        } else {
            // A null or empty place hides the address line. The VISIBLE branch above undoes this
            // for later Books shown on the same reused row.
            holder.book_address.setVisibility(View.GONE);
        }
        setHeadImgView(b.getHeadImgUrl(), holder.user_pic);
        return convertView;
    }

    private void setHeadImgView(String heardImgUrl, ImageView headImgView) {
        AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, heardImgUrl, headImgView);
    }

}
