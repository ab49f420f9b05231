/*
 * Binds a list of TextAndImage items to rows, using one layout for position 0 and another for
 * every other position. getItemViewType picks the type. getView inflates the matching layout on
 * first use and caches its child views in a ViewHolder tag. It then fills in the content text and
 * has the shared AsyncBitmapLoader load the item's image URL, using the ImageParams built in the
 * constructor. The header's introduction block is shown only when the list holds exactly one item.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.TextAndImage;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.List;

public class TextAndImageAdapter extends BaseAdapter{
	private Context context;
	private List<TextAndImage> textAndImages;
	private ImageParams imageParams;
	/**
	 * Must equal the number of distinct values getItemViewType returns, so the list keeps a
	 * separate recycle pool for each layout.
	 */
	private static final int ITEMCOUNT = 2;
	/**第一个item的样式和其他的不一样所以 单独拿出来*/
	public interface IMsgViewType{
		int HEADER_MSG = 0;
		int COM_MSG = 1;
	}
	
	public TextAndImageAdapter(Context context,List<TextAndImage> textAndImages,Handler handler){
		this.context = context;
		this.textAndImages = textAndImages;
		// One ImageParams, carrying a colour resource and the caller's Handler, is shared by every
		// row's image load.
		imageParams = new ImageParams(R.color.F0F0F0,handler);
	}

	@Override
	public int getCount() {
		return textAndImages.size();
	}

	@Override
	public Object getItem(int position) {
		return textAndImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getItemViewType(int position) {
		int type;
		// Only position 0 gets the header type, so a list of 3 items has the types 0, 1, 1.
		if(position == 0){
			type = IMsgViewType.HEADER_MSG;
		}else{
			type = IMsgViewType.COM_MSG;
		}
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
        ViewHolder viewHolder = null;
        // Because two view types are declared, a recycled convertView comes from the pool of its
        // own type, so its tag holds a ViewHolder filled for that layout.
        if(convertView == null){
        	switch (type) {
			case IMsgViewType.HEADER_MSG:
				convertView = LayoutInflater.from(context).inflate(R.layout.chatting_text_and_image_header_item, null);
				break;
			case IMsgViewType.COM_MSG:
				convertView = LayoutInflater.from(context).inflate(R.layout.chatting_text_and_image_item, null);
				break;
			}
        	viewHolder = new ViewHolder();
        	switch (type) {
        	case IMsgViewType.HEADER_MSG:
			viewHolder.contentTextview = (TextView) convertView.findViewById(R.id.content_textview);
			viewHolder.contentImageview = (ImageView) convertView.findViewById(R.id.content_imageview);
			// These two fields are looked up only for the header layout and stay null on COM_MSG
			// holders, so only the HEADER_MSG branch below uses them.
			viewHolder.introduceLayout = (LinearLayout)convertView.findViewById(R.id.introduce_layout);
			viewHolder.introduceTextview =(TextView)convertView.findViewById(R.id.introduce_textview);
			break;
	        case IMsgViewType.COM_MSG:
			viewHolder.contentTextview = (TextView) convertView.findViewById(R.id.content_textview);
			viewHolder.contentImageview = (ImageView) convertView.findViewById(R.id.content_imageview);
			break;
		   }
        	convertView.setTag(viewHolder);
        }else{
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        TextAndImage textAndImage = textAndImages.get(position);
        switch (type) {
		case IMsgViewType.HEADER_MSG:
			// With a single item the header shows its introduction, and with two or more it is
			// hidden. GONE is set explicitly because a recycled header may have been made visible
			// before.
			if(getCount() == 1){
				viewHolder.introduceLayout.setVisibility(View.VISIBLE);
				viewHolder.introduceTextview.setText(textAndImage.getIntroduce());
			}else{
				viewHolder.introduceLayout.setVisibility(View.GONE);
			}
			break;
		case IMsgViewType.COM_MSG:
			
			break;
		}
		viewHolder.contentTextview.setText(textAndImage.getContent());
		// The load runs on every bind, recycled rows included, so the image view always receives
		// the current row's URL.
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, textAndImage.getImageUrl(), viewHolder.contentImageview);
		return convertView;
	}
	
	class ViewHolder{
	    TextView contentTextview;
	    ImageView contentImageview;
	    
	    LinearLayout introduceLayout;
	    TextView introduceTextview;
	}

}
