/*
 * Builds the fixed list of share targets once, in the constructor. Each image id from
 * DataUtil.shareImageId is paired with the string at the same index of shareImageId_Text, and each
 * target is shown as an image with a caption. When isShareNN is false, the first target is left
 * out. getView only binds from this prebuilt list.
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

public class ShareAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MoreFunction> mores;
	/* 分享的图片id */
	private int shareImgId[] = null;
	/*分享的图片文字id*/
	private int shareImgTextId[] = null;
	
	/**
	 * The text array must be at least as long as the image array, since the same index reads both.
	 */
	public ShareAdapter(Context context,boolean isShareNN) {
		inflater = LayoutInflater.from(context);
		mores = new ArrayList<MoreFunction>();
		shareImgId = DataUtil.shareImageId();
		shareImgTextId = DataUtil.shareImageId_Text();
		
		/*isShareNN为false时，第0项不显示*/
		int i=0;
		// Skipping index 0 keeps each item's original index as its position. With four targets,
		// list entries 0 to 2 carry positions 1 to 3, so callers must read getPosition rather than
		// the list index.
		if(isShareNN == false) {
			i = 1;
		}
		for (; i < shareImgId.length; i++) {
			MoreFunction more = new MoreFunction();
			more.setImageId(shareImgId[i]);
			more.setImageIdIntroduced(context.getResources().getString(shareImgTextId[i]));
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
		// Returns the list index, which differs from the stored position when the first target was
		// skipped.
		return positon;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		ViewHolder viewHolder;
		MoreFunction more = mores.get(position);

		if (view == null) {
			view = inflater.inflate(R.layout.share_image, null);
			viewHolder = new ViewHolder();
			viewHolder.setImage((ImageView) view.findViewById(R.id.image));
			viewHolder.setText((TextView) view.findViewById(R.id.image_introduced));
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.getImage().setBackgroundResource(more.getImageId());
		viewHolder.getText().setText(more.getImageIdIntroduced());

		return view;
	}

	class ViewHolder {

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

	public List<MoreFunction> getMores() {
		return mores;
	}

	/**
	 * Replaces the list that getCount and getView read; it does not notify the view itself.
	 */
	public void setMores(List<MoreFunction> mores) {
		this.mores = mores;
	}

}
