/*
 * Supplies a grid of media thumbnails. Each cell is inflated once from dynamic_image, with its
 * views kept in a ViewHolder tag. Each bind asks the shared AsyncBitmapLoader to put the item's
 * thumbnail into the square image view, and shows a badge for gif media. The list, grid and
 * ImageParams come from the caller, and showImage walks the same list to load each thumbnail into
 * the grid view tagged with that thumbnail URL.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.widget.SquareImageView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

public class DynamicPhotoAdapter extends BaseAdapter
{
    private Context context;
    private List<Media> dynamicsPhotos;
    private GridView gridView;
    private ImageParams imageParams;

    /**
     * The list is stored by reference, so later changes the caller makes to it reach getCount and
     * getView.
     */
    public DynamicPhotoAdapter(Context context, List<Media> dynamicsPhotos, GridView gridView,
            ImageParams imageParams)

    {
        super();
        this.context = context;
        this.imageParams = imageParams;
        this.dynamicsPhotos = dynamicsPhotos;
        this.gridView = gridView;
    }

    @Override
    public int getCount()
    {
        return dynamicsPhotos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dynamicsPhotos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup)
    {
        ViewHolder holder = null;
        if (v == null)
        {
            v = LayoutInflater.from(context).inflate(R.layout.dynamic_image, null);
            holder = new ViewHolder();
            holder.setImageView((SquareImageView) v.findViewById(R.id.image));
            holder.setGifImageView((ImageView) v.findViewById(R.id.gif_icon));
            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) v.getTag();
        }
        Media dynamicPhoto = dynamicsPhotos.get(position);
        AsyncBitmapLoader.getBitmapLoader().setBitmap(imageParams,
                dynamicPhoto.getThumbnailUrl(), holder.getImageView());
        // Checks the full URL, not the thumbnail URL, and the check is case-sensitive: "a.gif"
        // shows the badge, while "a.GIF" or a null URL hides it. Both branches are needed because
        // a recycled cell keeps its last visibility.
        if (dynamicPhoto.getUrl() != null && dynamicPhoto.getUrl().endsWith(".gif"))
            holder.getGifImageView().setVisibility(View.VISIBLE);
        else
            holder.getGifImageView().setVisibility(View.GONE);
        return v;
    }

    public void showImage()
    {
        // A null or empty list does nothing, and null entries inside the list are skipped.
        if (dynamicsPhotos != null && dynamicsPhotos.size() > 0)
        {
            for (Media d : dynamicsPhotos)
            { // 将所有的图片都显示一下
                if (d != null)
                {
                    // findViewWithTag searches the grid for a view whose tag equals this thumbnail
                    // URL.
                    ImageView iv = (ImageView) gridView.findViewWithTag(d.getThumbnailUrl());
                    AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams,
                            d.getThumbnailUrl(), iv);
                }
            }
        }
    }

    /**
     * 获取图片集
     * 
     * @return
     */
    public List<Media> getDynamicsPhotos()
    {
        return dynamicsPhotos;
    }

    /**
     * 设置图片集
     * 
     * @param dynamicsPhotos
     */
    public void setDynamicsPhotos(List<Media> dynamicsPhotos)
    {
        // Only the reference is swapped; the grid sees the new items the next time it queries the
        // adapter.
        this.dynamicsPhotos = dynamicsPhotos;
    }

    class ViewHolder
    {
        private SquareImageView imageView;
        private ImageView gifImageView;

        public SquareImageView getImageView()
        {
            return imageView;
        }

        public void setImageView(SquareImageView imageView)
        {
            this.imageView = imageView;
        }

        public ImageView getGifImageView()
        {
            return gifImageView;
        }

        public void setGifImageView(ImageView gifImageView)
        {
            this.gifImageView = gifImageView;
        }

    }

}
