/*
 * Opens the image pager for a single media item, wrapping it in a one-element list so the pager
 * holds only that image.
 */
package com.android.nuonuo.gui.event;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.Media;

import java.util.ArrayList;
import java.util.List;

public class DynamicImgOnClick implements OnClickListener{
	
	private Context context;
	private Media media;
	
	public DynamicImgOnClick(Context context,Media media) {
		this.context = context;
		this.media = media;
	}

	@Override
	public void onClick(View v) {
		// Media without a URL does nothing on click.
		if (media!=null && media.getUrl()!=null) {
			List<Media> mMedias = new ArrayList<Media>();
			mMedias.add(media);
			Method.startImagePagerActivity(media.getUrl(), mMedias, context);
		}
	}

}
