/*
 * Shows a screen saying that an account binding already exists. The integer "type" extra chooses
 * the title and message, and for types 3 and 4 the bound value passed as "bindingContent" is shown
 * as well; the top-left button closes the screen.
 */
package com.android.nuonuo.gui.main.bind;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.app.MyApplication;

public class AlreadyBindActivity extends Activity implements View.OnClickListener {
	private TextView alreadyBindingText, bindingContentText;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.already_bind_phone);
		MyApplication.getInstance().addActivity(this);
		titleText = (TextView) this.findViewById(R.id.tv_title);
		alreadyBindingText = (TextView) this
				.findViewById(R.id.already_binding_text);
		bindingContentText = (TextView) this.findViewById(R.id.phone);
	
		String phoneOrEmail = getIntent().getStringExtra("bindingContent");
		// A missing "type" extra defaults to 3, so the phone wording is used; any value outside 1
		// to 4 leaves all three views with their layout text.
		int type = getIntent().getIntExtra("type", 3);
		if (type == 3) {
			titleText.setText(getString(R.string.binding_phone));
			alreadyBindingText.setText(getString(R.string.already_binding_phone));
			bindingContentText.setText(phoneOrEmail);
		} else if (type == 4) {
			titleText.setText(getString(R.string.binding_email));
			alreadyBindingText.setText(getString(R.string.already_binding_email));
			bindingContentText.setText(phoneOrEmail);
		} else if (type == 1) {
			titleText.setText(getString(R.string.binding_qq));
			alreadyBindingText.setText(getString(R.string.already_binding_qq));
		} else if (type == 2) {
			titleText.setText(getString(R.string.binding_blog));
			alreadyBindingText.setText(getString(R.string.already_binding_blog));
		}

		this.findViewById(R.id.mx_topleft).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			this.finish();
			break;
		default:
			break;
		}
	}

}
