/*
 * Turns two parallel resource arrays from DataUtil, one of image ids and one of string ids, into a
 * list of MoreFunction entries and shows each as an inflated more_image row. The constructor
 * builds the entries once; getView then binds each entry to its row, reusing recycled rows through
 * a ViewHolder kept in the view's tag.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.MoreFunction;
import com.android.nuonuo.gui.util.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMoreAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private List<MoreFunction> mores;

	public ChatMoreAdapter(Context context){
		inflater = LayoutInflater.from(context);
		mores = new ArrayList<MoreFunction>();
		// The loop runs over the image array's length and reads the text array at the same index,
		// so the text array must be at least as long or the lookup throws.
		for(int i = 0; i < DataUtil.moreImageId().length; i++){
			MoreFunction more = new MoreFunction();
			more.setImageId(DataUtil.moreImageId()[i]);
			more.setImageIdIntroduced(context.getResources().getString(DataUtil.moreText()[i]));
			more.setPosition(i);
			mores.add(more);
		}
	}
	
	@Override
	public int getCount() {
		return mores.size();
	}

	@Override
	public Object getItem(int positon) {
		return mores.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		// The id is just the index: for 3 entries, ids are 0, 1 and 2.
		return positon;
	}

	@Override
	public View getView(int positon, View view, ViewGroup arg2) {
		MoreFunction more = mores.get(positon);
		ViewHolder viewHolder = null;
		// A new row gets its child views looked up once and stored in the tag; a recycled row
		// reads them back, so findViewById is skipped on reuse.
		if(view == null){
		    view = inflater.inflate(R.layout.more_image, null);
			viewHolder = new ViewHolder();
			viewHolder.setImage((ImageView)view.findViewById(R.id.image));
			viewHolder.setText((TextView)view.findViewById(R.id.image_introduced));
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		// Both fields are set on every call so a recycled row shows the current entry, not the one
		// it held before.
		viewHolder.getImage().setBackgroundResource(more.getImageId());
		viewHolder.getText().setText(more.getImageIdIntroduced());
		return view;
	}
	
	class ViewHolder{
		private ImageView image;
		private TextView text;
		public ImageView getImage() {
			return image;
		}
		public void setImage(ImageView image) {
			this.image = image;
		}
		public TextView getText() {
			return text;
		}
		public void setText(TextView text) {
			this.text = text;
		}
		
	}
}
