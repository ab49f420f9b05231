/*
 * Feeds a grid of user photos: each Media in the list becomes one cell whose image is fetched
 * asynchronously by URL, and whose delete button hands that Media to the registered
 * DeletePhotoListener. The list starts empty and can be replaced with setMedias; getCount, getItem
 * and getView all read it by position. The isMine flag, fixed at construction, decides whether
 * delete buttons show. showImage lets a caller request loads for a range of cells, found in the
 * grid by URL tag.
 */
package com.android.nuonuo.gui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class UserPhotoAdapter extends BaseAdapter {

    private Context context;
    private List<Media> medias;
    private DeletePhotoListener deletePhotoListener;
    private GridView gridView;
    private ImageParams imageParams;
    /**
     * Bound to the looper of the constructing thread and handed to every load through imageParams.
     */
    private Handler handler = new Handler();
    private boolean isMine;
    /**
     * Shared holder that each getView call reassigns, so it refers to the cell being bound at that
     * moment.
     */
    private ViewHolder holder;

    public UserPhotoAdapter(Activity context, GridView gridView, boolean isMine) {
        this.context = context;
        this.gridView = gridView;
        this.isMine = isMine;
        medias = new ArrayList<Media>();
        imageParams = new ImageParams(150, R.color.C282828, handler);
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    @Override
    public Object getItem(int position) {
        return medias.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflate and look up child views only for a new cell; a recycled cell reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.photo_gridview_item, null);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.photo_img_view);
            holder.deleteBtn = (Button) convertView.findViewById(R.id.photo_delete_btn);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Media media = medias.get(position);
        AsyncBitmapLoader.getBitmapLoader().setBitmap(imageParams, media.getUrl(), holder.iv);

        // The listener is set again on each bind because recycled cells change position. The
        // captured media makes a click delete the Media shown, and a click does nothing while no
        // listener is set.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deletePhotoListener != null) {
                    deletePhotoListener.delete(media);
                }
            }
        });

        if(isMine) {
            holder.deleteBtn.setVisibility(View.VISIBLE);
        }else {
            holder.deleteBtn.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * to is a count, not an end index: the loop stops at from + to, clamped to the list size. For
     * example, with 10 medias, showImage(8, 5) visits only indexes 8 and 9, and any null Media is
     * skipped.
     */
    public void showImage(int from, int to) {
        for (int i = from; i < (from + to > medias.size() ? medias.size()
                : from + to); i++) {
            Media data = medias.get(i);
            if (data != null) {
                ImageView imageView = (ImageView) gridView.findViewWithTag(data.getUrl());
                AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, data.getUrl(), imageView);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }

    public DeletePhotoListener getDeletePhotoListener() {
        return deletePhotoListener;
    }

    public void setDeletePhotoListener(DeletePhotoListener deletePhotoListener) {
        this.deletePhotoListener = deletePhotoListener;
    }

    public interface DeletePhotoListener {
        void delete(Media media);
    }

    class ViewHolder{
        ImageView iv;
        Button deleteBtn;
    }
}
