/*
 * A dialog for picking the user's sex. The constructor marks the current value and shows itself
 * immediately. A click on either button reports "M" or "F" through the SetSex callback and
 * dismisses the dialog. The callback must be set through setSetSex before the user clicks.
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
 * @ClassName: CustomSexDialog
 * @Description: 这个类负责用户性别选择
 */
public class CustomSexDialog extends Dialog implements View.OnClickListener {
	
	private View view;
	private Button manBtn;
	private Button woManBtn;
	private ImageView manChooseImg;
	private ImageView woManChooseImg;
	private SetSex setSex;
	/**
	 * The codes passed to SetSex and compared with the constructor's sex argument.
	 */
	private static final String SEX_MAN = "M";
	private static final String SEX_WOMAN = "F";
	
	/**
	 * @param context
	 */
	public CustomSexDialog(Context context,String sex) {
		super(context, R.style.customDialog);
		LayoutInflater inflater=LayoutInflater.from(context);
		view = inflater.inflate(R.layout.custom_dialog_sex, null);
		manBtn=(Button) view.findViewById(R.id.man_btn);
		manBtn.setOnClickListener(this);
		woManBtn=(Button) view.findViewById(R.id.woman_btn);
		woManBtn.setOnClickListener(this);
		manChooseImg=(ImageView) view.findViewById(R.id.man_choose);
		woManChooseImg=(ImageView) view.findViewById(R.id.woman_choose);
		
		// Any value other than "F", including null, marks the man option.
		if(sex!=null&&sex.equals(SEX_WOMAN)){
			manChooseImg.setVisibility(View.GONE);
			woManChooseImg.setVisibility(View.VISIBLE);
		}else{
			manChooseImg.setVisibility(View.VISIBLE);
			woManChooseImg.setVisibility(View.GONE);
		}
		setContentView(view);
		show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.man_btn:
			// With no callback set, a click only dismisses the dialog.
			if(setSex != null){
				setSex.set(SEX_MAN);
			}
			dismiss();
			break;
		case R.id.woman_btn:
			if(setSex != null){
				setSex.set(SEX_WOMAN);
			}
			dismiss();
			break;
		}
	}

	public SetSex getSetSex() {
		return setSex;
	}

	public void setSetSex(SetSex setSex) {
		this.setSex = setSex;
	}

	public interface SetSex{
		public void set(String sex);
	}
	
}
