/*
 * Shows a grid of expression images, one per drawable resource id in the given list, inflating a
 * cell from expression_image only when no recycled view is offered.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.nuonuo.R;

import java.util.List;

public class ExpressAdapter extends BaseAdapter
{
    private Context context;
    private List<Integer> imagesIds;
    private Resources resources;

    public ExpressAdapter(Context context, List<Integer> imagesIds, Resources resources)

    {
        super();
        this.context = context;
        this.imagesIds = imagesIds;
        this.resources = resources;
    }

    @Override
    public int getCount()
    {
        return imagesIds.size();
    }

    @Override
    public Object getItem(int position)
    {
        return imagesIds.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.expression_image, null);
        }
        ImageView iv = (ImageView) view.findViewById(R.id.image);
        // The resource is decoded again on every bind; no bitmap is kept between calls.
        Bitmap bmp = BitmapFactory.decodeResource(resources, imagesIds.get(position));
        iv.setImageBitmap(bmp);
        // The resource id is stored as the view's tag so whoever holds the cell can read back
        // which image it shows.
        view.setTag(imagesIds.get(position));
        return view;
    }
}
