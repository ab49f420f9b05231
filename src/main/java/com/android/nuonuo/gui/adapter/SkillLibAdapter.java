/*
 * Binds video topics for the skill topic fragment, reading its context, list, handler and list
 * view. convert fills each row's title, viewer count, thumbnail and hashtag-style labels.
 * showImage then loads thumbnails for a range of visible rows, finding each image view by a tag
 * equal to its image URL.
 */
package com.android.nuonuo.gui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.VideoTopic;
import com.android.nuonuo.gui.main.fmt.FM_skillTopic;
import com.android.nuonuo.http.AsyncBitmapLoader;

public class SkillLibAdapter extends CommonAdapter<VideoTopic.VideoTopicData> {

	private ImageParams imageParams;
	private FM_skillTopic skillTopic;
	
	public SkillLibAdapter(FM_skillTopic skillTopic,int itemLayoutId) {
		super(skillTopic.mContext, skillTopic.mList_data, itemLayoutId);
		// One ImageParams, built with 600, the F0F0F0 colour resource and the fragment's handler,
		// serves both convert and showImage.
		this.imageParams = new ImageParams(600, R.color.F0F0F0, skillTopic.mHandler);
		this.skillTopic = skillTopic;
	}

	@Override
	public void convert(ViewHolder helper, VideoTopic.VideoTopicData item, int position) {

		//标题
		helper.setText(R.id.tv_topicName, item.getTopic());
		//观看人数
		helper.setText(R.id.tv_readedCounts, item.getNum());
		
		//缩略图
		ImageView iv_thumb = (ImageView) helper.getView(R.id.iv_thumb);
		AsyncBitmapLoader.getBitmapLoader().setBitmap(imageParams, item.getImg(), iv_thumb);
		//标签
		StringBuffer sb_label = new StringBuffer();
		String label = item.getLabel();
		if(!TextUtils.isEmpty(label)) {
			// The label "yoga,dance" becomes "#yoga# #dance# " with a trailing space; an empty or
			// null label leaves tv_label untouched.
			String labels[] = label.split(",");
			for (String string : labels) {
				sb_label.append("#" + string + "# ");
			}
			
			helper.setText(R.id.tv_label, sb_label.toString());
		}
		
		
	}

	/**
	 * 加载图片
	 * 
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 */
	public void showImage(int firstVisibleItem,int visibleItemCount) {
		// The range is clamped to the list size: starting at 4 with a count of 10 on 8 topics
		// loads rows 4 to 7.
		int i = firstVisibleItem;
		int l = firstVisibleItem + visibleItemCount;
		if (mDatas.size() < l) {
			l = mDatas.size();
		}
		for (; i < l; i++) {
			VideoTopic.VideoTopicData videoTopic = mDatas.get(i);
			if (videoTopic != null) {
				// findViewWithTag returns null if no row currently carries that URL as its tag.
				ImageView imageView = (ImageView) skillTopic.mListView.findViewWithTag(videoTopic.getImg());
				AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, videoTopic.getImg(), imageView);
			}
		}
	}
}
