/*
 * Feeds a list of Book entries into list rows built from the layout id passed in. A new row is
 * inflated once, and its child views are cached in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. Each call fills service name, user name, date and address from
 * the Book at that position. It then asks the shared AsyncBitmapLoader to put the head image into
 * the row's ImageView.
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

public class BookAdapter extends BaseAdapter {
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
     * Created while the adapter is built, so it binds to that thread's Looper; on a thread without
     * a Looper this would throw.
     */
    private Handler handler = new Handler();
    private ImageParams imageParams;

    public BookAdapter(Context context, List<Book> list, int resource) {
        this.context = context;
        this.mBooks = list;
        this.resource = resource;
        this.imageParams = new ImageParams(true, 80, R.drawable.user_terry, handler);
    }

    public int getCount() {
        // A null list counts as empty, so the ListView never asks getView or getItem for a
        // position in it.
        return mBooks == null ? 0 : mBooks.size();
    }

    public Object getItem(int pos) {
        return mBooks.get(pos);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            myInflater = LayoutInflater.from(context);
            convertView = myInflater.inflate(resource, null);

            holder = new ViewHolder();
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
        // Every field below is rewritten, including the blank and hidden cases, because a recycled
        // row still shows the previous Book's values.
        Book book = mBooks.get(position);
        holder.book_content.setText(book.getServiceName());
        holder.user_name.setText(book.getUserName());

        setHeadImgView(book.getHeadImgUrl(), holder.user_pic);
        if (book.getDate() != null) {
            // Renders as the label, the date, a space, then the start and end times joined by a
            // dash.
            holder.book_date.setText("预约日期: " + book.getDate() + " " + book.getTimeFrom() + "-"
                    + book.getTimeTo());
        } else {
            holder.book_date.setText("");
        }
        if (book.getPlace() != null && !book.getPlace().equals("")) {
            holder.book_address.setText("预约地址: " + book.getPlace());
            // Visibility is reset because this row may have been hidden while it showed a Book
            // without a place.
            holder.book_address.setVisibility(View.VISIBLE);
        } else {
            holder.book_address.setVisibility(View.GONE);
        }

        return convertView;
    }

    // 设置头像
    private void setHeadImgView(String heardImgUrl, ImageView headImgView) {
        AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, heardImgUrl, headImgView);
    }

}
