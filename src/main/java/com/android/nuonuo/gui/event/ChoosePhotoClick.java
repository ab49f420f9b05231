/*
 * Toggles a photo in the shared chosen-photo map held by SystemParams, with a cap that depends on
 * type. Deselecting removes the photo by id. Selecting checks the remaining slots, records the
 * photo's position as the current map size and inserts it. After any change it notifies the count
 * listener and refreshes the adapter.
 */
package com.android.nuonuo.gui.event;

import android.view.View;
import android.view.View.OnClickListener;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.PhotoAdappter;
import com.android.nuonuo.gui.bean.PhotoItem;

public class ChoosePhotoClick implements OnClickListener {
	
	private PhotoItem photoItem;
	private PhotoAdappter adappter;
	private SystemParams params;
	private InterMethod interMethod;
	private int type;
	
	public ChoosePhotoClick(PhotoItem photoItem,PhotoAdappter adappter,int type) {
		this.photoItem = photoItem;
		this.adappter = adappter;
		this.type = type;
		
		params = SystemParams.getParams();
		interMethod = InterMethod.getInstance();
	}

	@Override
	public void onClick(View v) {
		if (photoItem!=null) {
			if (photoItem.isSelect()) {
				params.getChoosePhotoMap().remove(photoItem.getId());
			}else {
				int size = params.getChoosePhotoMap().size();
				// Type 6 allows 9 photos in total and type 7 allows 20, minus those already
				// chosen. For example, type 6 with 4 already chosen and 5 in the map gives surplus
				// 5, and since 5 >= 5 the photo is rejected. Any other type leaves 0, so every
				// selection is refused.
				int surplusNum = 0;
				if (type == 6) {
					surplusNum = 9- params.getAlreadyChooseNum();
				}else if (type == 7) {
					surplusNum = 20- params.getAlreadyChooseNum();
				}
				if (size >= surplusNum) {
					Method.showToast(adappter.getContext().getString(R.string.max_choose_photo)+surplusNum+adappter.getContext().getString(R.string.how_many_photo), adappter.getContext());
					return;
				}else{
					// The position is the 0-based insertion index, read before the put.
					photoItem.setPosition(size);
					params.getChoosePhotoMap().put(photoItem.getId(), photoItem);
				}
			}
			// The listener may be unset; the adapter is refreshed either way.
			if (interMethod.photoNumLister!=null) {
				interMethod.photoNumLister.setNum();
			}
			if (adappter!=null) {
				adappter.notifyDataSetChanged();
			}
		}
	}

}
