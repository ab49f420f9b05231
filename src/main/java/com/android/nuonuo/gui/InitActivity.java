/*
 * Runs the first-launch intro screens held as children of an InitScrollLayout, tracking the
 * selected page from swipes and from taps on views tagged with an index. It also requests a
 * position through GPositionUtil when the activity is created. The welcome button stores the
 * "init" flag in the default shared preferences, opens EnterActivity and closes this screen.
 */
package com.android.nuonuo.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.widget.InitScrollLayout;
import com.android.nuonuo.gui.widget.OnViewChangeListener;
import com.android.nuonuo.util.GPositionUtil;

public class InitActivity extends Activity implements OnViewChangeListener, View.OnClickListener {

	private InitScrollLayout mScrollLayout;
	private int mViewCount;
	private int mCurSel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init);
		init();
		initPosition();
	}
	
	 private void init() {
		 mScrollLayout = (InitScrollLayout) findViewById(R.id.ScrollLayout);
		 
		 // The number of child pages, fixed here. setCurPoint uses it as the upper bound.
		 mViewCount = mScrollLayout.getChildCount();
		 
		 mCurSel = 0;
		 mScrollLayout.SetOnViewChangeListener(this);
		 Button gotoWelcome = (Button) findViewById(R.id.btn_welcome);
		 gotoWelcome.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(InitActivity.this);
	            	SharedPreferences.Editor edit = spf.edit();
	            	edit.putBoolean("init", true);
	            	// commit writes the flag synchronously, so it is saved before EnterActivity
	            	// starts.
	            	edit.commit();
	                startActivity(new Intent(InitActivity.this, EnterActivity.class));
	                InitActivity.this.finish();
	            }
	 	});
	 }

	 private void setCurPoint(int index) {
	 	// Ignores indexes outside 0 to mViewCount-1 and the current page. For example, with 3
	 	// pages, index 3 or -1 leaves mCurSel unchanged.
	 	if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
	 		return;
	 	}
	 	mCurSel = index;
	 }
	 
	 @Override
	 public void OnViewChange(int view) {
		 setCurPoint(view);
	 }
	
	 private void initPosition(){
		 GPositionUtil.getInstans().getPosition(this, false);
	 }
	
	 @Override
	 public void onClick(View v) {
	 	// The view's tag must be an Integer. A null tag fails on unboxing and any other type fails
	 	// the cast. snapToScreen runs even when setCurPoint ignored the index.
	 	int pos = (Integer) (v.getTag());
	 	setCurPoint(pos);
	 	mScrollLayout.snapToScreen(pos);
	 }
}
