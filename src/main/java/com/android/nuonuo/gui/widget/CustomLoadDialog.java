/*
 * Wraps an AlertDialog that shows a rotating image with optional text as a loading indicator; it
 * is displayed during construction and closed with stopProgressDialog.
 */
package com.android.nuonuo.gui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;

public class CustomLoadDialog {

	AlertDialog ad;
	private Activity activity;
	private Animation animation;
	private ImageView imageView;
	private TextView textView;

	Window window;

	public CustomLoadDialog(Activity activity,String str) {
		super();
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.customprogressdialog, null);
		imageView = (ImageView)view.findViewById(R.id.imageView);
		textView = (TextView)view.findViewById(R.id.load_text);
		animation = AnimationUtils.loadAnimation(activity, R.anim.retateleft);
		imageView.startAnimation(animation);
		// A null message keeps the layout's default text.
		if(str!=null){
			textView.setText(str);
		}
		ad = new AlertDialog.Builder(activity).create();
		ad.setCanceledOnTouchOutside(false);
		ad.show();

		// The custom view is installed on the window after show(), because AlertDialog builds its
		// own layout when first shown and would replace content set earlier.
		window = ad.getWindow();		
		window.setContentView(view);
	}
	
	public void show() {
		if( activity!=null   &&  ad!=null){
			ad.show();
		}
	}

	public void stopProgressDialog() {
		// Nothing is dismissed once the activity is finishing or if no activity was given.
		if( activity!=null   && !activity.isFinishing()  &&  ad!=null){
			ad.dismiss();
		}

	}
	
	/**
	 * Turns off back-key cancelling; outside-touch cancelling was already disabled in the
	 * constructor.
	 */
	public void setCancel(){
		if(ad != null){
			ad.setCancelable(false);
		}
	}

}
