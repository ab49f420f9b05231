/*
 * Base activity for screens that ask for an SMS code. onCreate fetches the shared SystemParams and
 * InterMethod instances and puts its own SmsLister on InterMethod, whose getCode forwards to
 * setCode for subclasses to override. reSetCodeBtn needs a subclass to assign getCodeBtn first.
 * onDestroy undoes the listener registration and stops the countdown.
 */
package com.android.nuonuo.gui.main.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.SystemParams;

public class CommonSmsActivity  extends Activity{
	protected SystemParams params;
	protected InterMethod interMethod;
	protected Button getCodeBtn;
	private CountDownTimer countDownTimer;
	private InterMethod.SmsLister ownSmsLister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params=SystemParams.getParams();
		interMethod=InterMethod.getInstance();		
		initSmsLister();
	}
	
	protected void initSmsLister(){
		ownSmsLister=new InterMethod.SmsLister() {
			@Override
			public void getCode(String code) {
				setCode(code);
			}
		};
		// InterMethod keeps one smsLister field, so the activity created last replaces the
		// listener of any earlier one.
		interMethod.smsLister=ownSmsLister;
	}
	
	protected void setCode(String code) {
	}
	
	//重置验证码
	protected void reSetCodeBtn(){		
		getCodeBtn.setClickable(false);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// The countdown runs 60000 ms and ticks every 1000 ms, so the button shows the try_again
		// text plus the remaining seconds, such as 59, until onFinish restores get_code and makes
		// the button clickable again.
		countDownTimer=new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getCodeBtn.setText(getString(R.string.try_again)+(millisUntilFinished / 1000));
			}
			
			@Override
			public void onFinish() {
				getCodeBtn.setText(getString(R.string.get_code));
				getCodeBtn.setClickable(true);
			}
		}.start();		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only while it still holds this activity's listener, so a newer
		// activity that replaced it keeps receiving codes.
		if (interMethod.smsLister==ownSmsLister) {
			interMethod.smsLister=null;
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
