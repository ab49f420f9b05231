/*
 * A dialog for marking a skill public or non-public. The constructor marks the current choice from
 * isPub and shows itself immediately. A click on either button reports the choice through the
 * IsPublic callback and dismisses the dialog. The callback must be set through setIsPublic before
 * the user clicks.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.nuonuo.R;

/**
 * @ClassName: CustomPublicDialog
 * @Description: 这个类负责设置技能的“公开”、“非公开”
 */
public class CustomPublicDialog extends Dialog implements View.OnClickListener {
	
	private View view;
	private Button privateBtn;
	private Button publicBtn;
	private ImageView privateChooseImg;
	private ImageView publicChooseImg;
	private IsPublic isPublic;

	/**
	 * @param context
	 */
	public CustomPublicDialog(Context context,boolean isPub) {
		super(context, R.style.customDialog);
		LayoutInflater inflater=LayoutInflater.from(context);
		view = inflater.inflate(R.layout.custom_dialog_public, null);
		publicBtn=(Button) view.findViewById(R.id.public_btn);
		publicBtn.setOnClickListener(this);
		privateBtn=(Button) view.findViewById(R.id.private_btn);
		privateBtn.setOnClickListener(this);
		publicChooseImg=(ImageView) view.findViewById(R.id.public_choose);
		privateChooseImg=(ImageView) view.findViewById(R.id.private_choose);
		// Only the current choice's indicator is made visible here; the other keeps the visibility
		// set in the layout.
		if(isPub){
			publicChooseImg.setVisibility(View.VISIBLE);
		}else{
			privateChooseImg.setVisibility(View.VISIBLE);
		}
		setContentView(view);
		show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_btn:
			// With no callback set, a click only dismisses the dialog.
			if(isPublic != null){
				isPublic.set(true);
			}
			dismiss();
			break;
		case R.id.private_btn:
			if(isPublic != null){
				isPublic.set(false);
			}
			dismiss();
			break;
		}
	}

	public IsPublic getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(IsPublic isPublic) {
		this.isPublic = isPublic;
	}

	public interface IsPublic{
		//是否是公开，true：公开，false：不公开
		public void set(boolean is);
	}
	
}
