/*
 * Shows sound and vibration toggles and writes each change through the shared SystemParams
 * singleton. onCreate fetches params before building views, because initView both attaches the
 * listeners and reads the saved state through it. Each toggle sits inside an included row whose
 * title and switch are found by the same child ids, so the rows are told apart only by their
 * container id.
 */
package com.android.nuonuo.gui.main.set;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.SystemParams;

public class SetSoundActivity extends Activity{
	private ToggleButton switch_sound, switch_vibration;
	private View setting_sound, setting_vibration;
	private SystemParams params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = SystemParams.getParams();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_sound);
		initView();
		initTitleView();
	}
	private void initTitleView() {
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		TextView top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.sound_and_vibration));
		
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();			
			}
		});
	}
	private void initView() {
		setting_sound = (View)findViewById(R.id.setting_sound);	
		TextView title1 = (TextView) setting_sound.findViewById(R.id.entry_title);
		title1.setText(getString(R.string.sound));
		switch_sound = (ToggleButton) setting_sound.findViewById(R.id.switchtest);
		// Each change first calls modifySound with true and then stores the new checked state; the
		// vibration toggle below follows the same two-step pattern.
		switch_sound.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				params.modifySound(SetSoundActivity.this, true);
				params.setSound(SetSoundActivity.this, isChecked);
			}						
		});
		
		// The vibration row uses the setting_disturbance container id from this layout.
		setting_vibration = (View)findViewById(R.id.setting_disturbance);
		TextView title2 = (TextView) setting_vibration.findViewById(R.id.entry_title);
		title2.setText(getString(R.string.vibration));
		switch_vibration = (ToggleButton) setting_vibration.findViewById(R.id.switchtest);
		switch_vibration.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				params.modifyVibration(SetSoundActivity.this, true);
				params.setVibration(SetSoundActivity.this, isChecked);
			}
		});
		
		// Saved state is read for the id returned by getID. The listeners are already attached, so
		// setChecked(true) fires them: a saved true re-runs modify...(true) and set...(true) for
		// that setting. A saved false leaves the toggle at its layout default and fires nothing.
		Boolean vibration_mode = params.getVibration(this, params.getID(this));
		Boolean sound_mode = params.getSound(this,params.getID(this));
		if(vibration_mode){
			switch_vibration.setChecked(true);
		}
		if(sound_mode){
			switch_sound.setChecked(true);
		}
	}
}
