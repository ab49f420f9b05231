/*
 * Builds share text for a dynamic entry from its content and a link formatted with its id, then
 * opens the share dialog. The picture is the first media thumbnail, or the head image when the
 * entry has no media.
 */
package com.android.nuonuo.gui.event;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.Share;
import com.android.nuonuo.gui.widget.CustomShareDialog;

public class ShareDynamicOnclick implements OnClickListener {

	private Activity context;
	private Dynamic dynamic;
	
	public ShareDynamicOnclick(Activity context,Dynamic dynamic) {
		this.context = context;
		this.dynamic = dynamic;
	}

	
	@Override
	public void onClick(View v) {
		if (dynamic!=null) {
			// The link comes from a format string resource filled with the dynamic id.
			String http = String.format(context.getString(R.string.share_dynamic_http), dynamic.getId());
			
			String str = null;
			
			// Content longer than 50 characters is cut to the first 50 plus "...", so 80
			// characters become 53; the link then follows on a new line.
			if (dynamic.getContent().length()>50) {
				str = dynamic.getContent().substring(0, 50)+"...";
			}else {
				str = dynamic.getContent();
			}
			
			str = str + "\n"+http;
			if (dynamic.getMedias()!=null && dynamic.getMedias().size()>0) {
				share(dynamic.getMedias().get(0).getThumbnailUrl(), str, http);
			}else {
				share(dynamic.getHeadImgUrl(), str, http);
			}
		}
	}
	
	
	private void share(String url,String text,String jumpUrl){
		Share share = new Share(url, text, jumpUrl);
		// The dialog is built with the share data and no reference to it is kept.
		new CustomShareDialog(context,share);
	}

}
