/*
 * Item-click handler for a list of media that opens the image pager at the clicked item's URL and
 * passes the whole list given at construction.
 */
package com.android.nuonuo.gui.event;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.Media;

import java.util.List;

public class DynamicImgOnItemClick implements OnItemClickListener{
	
	private Context context;
	private List<Media> mMedias;
	
	public DynamicImgOnItemClick(Context context,List<Media> mMedias) {
		this.context = context;
		this.mMedias = mMedias;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked item is read from the parent's adapter, while the pager receives the
		// constructor's list; items without a URL are ignored.
		Media media = (Media) parent.getItemAtPosition(position);
		if (media!=null && media.getUrl()!=null) {
			Method.startImagePagerActivity(media.getUrl(), mMedias, context);
		}
	}

}
