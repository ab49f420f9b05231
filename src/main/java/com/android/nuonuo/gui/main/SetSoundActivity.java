/*
 * Offers two switches, sound and vibration, backed by per-user values in SystemParams under the
 * current user's ID. Both rows share the same inner view ids, so each title and toggle is looked
 * up within its own row view. The listeners are registered before the stored values are applied,
 * so switching a toggle on at start-up also writes the value back through modifySound/setSound or
 * modifyVibration/setVibration.
 */
package com.android.nuonuo.gui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;

public class SetSoundActivity extends Activity {
	private SystemParams params;
	private View setting_sound;
	private View setting_vibration;
	private ToggleButton switch_sound;
	private ToggleButton switch_vibration;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().addActivity(this);
		params = SystemParams.getParams();
		
		// Android requires requestWindowFeature to run before setContentView, so this order must
		// stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_sound);
		initView();
		initTitleView();
	}
	
	private void initTitleView() {
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		TextView top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.sound_and_vibration));
		leftBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initView() {
		
		setting_sound = findViewById(R.id.setting_sound);
        
        // The lookup is scoped to the row because both rows contain the same entry_title and
        // switchtest ids.
        TextView title1 = (TextView)setting_sound.findViewById(R.id.entry_title);
        title1.setText(getString(R.string.sound));
	    switch_sound = (ToggleButton)setting_sound.findViewById(R.id.switchtest);
	    switch_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	     @Override
	     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	      // Each change first calls the modify method with true and then saves the new checked
	      // state for this user.
	      params.modifySound(SetSoundActivity.this, params.getID(SetSoundActivity.this),true);
	      params.setSound(SetSoundActivity.this, params.getID(SetSoundActivity.this), isChecked);
	     }
	    });
 
        // The vibration row is the view whose id is setting_disturbance.
        setting_vibration = findViewById(R.id.setting_disturbance);
        
        TextView title2 = (TextView)setting_vibration.findViewById(R.id.entry_title);
        title2.setText(getString(R.string.vibration));
	    switch_vibration = (ToggleButton)setting_vibration.findViewById(R.id.switchtest);
	    switch_vibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	     @Override
	     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	      params.modifyVibration(SetSoundActivity.this, params.getID(SetSoundActivity.this),true);
	      params.setVibration(SetSoundActivity.this, params.getID(SetSoundActivity.this), isChecked);
	     }
	    });
	    
	    // The unboxed values decide the start state: only true is applied, and false leaves a
	    // toggle as the layout defines it.
	    Boolean vibration_mode = params.getVibration(this,params.getID(this));
	    Boolean sound_mode= params.getSound(this,params.getID(this));
	    if(vibration_mode){
	    	// Because the listener is already in place, this call writes the vibration value back
	    	// through modifyVibration and setVibration as well.
	    	switch_vibration.setChecked(true);
	    }
	    if(sound_mode){
	    	switch_sound.setChecked(true);
	    }
	}
}
