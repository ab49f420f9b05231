/*
 * Shows the labels cached in SystemParams as a read-only grid. Tapping one passes its name to
 * Method.sendIntent, and the back button finishes. No fetch is made, so when the cache is null or
 * empty the grid gets no adapter and stays blank.
 */
package com.android.nuonuo.gui.main.label;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.ShowLabelAdapter;
import com.android.nuonuo.gui.bean.Label;

import java.util.List;

public class ShowLabelActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Button backBtn;
	private Button rightBtn;
	private TextView top_title;
	private GridView labelGridView;
	private ShowLabelAdapter adapter;
	private List<Label>labels;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_label_layout);
		initUI();
		initData();
	}

	private void initUI() {
		backBtn=(Button)findViewById(R.id.mx_topleft);
		top_title=(TextView)findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.label));
		rightBtn=(Button)findViewById(R.id.mx_topright);
		// Only the back button is used on this screen, so the right button is hidden.
		rightBtn.setVisibility(View.GONE);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		labelGridView=(GridView)findViewById(R.id.label_gridview);
		labelGridView.setOnItemClickListener(this);
	}
	
	private void initData(){
		// This reads the same shared list that CareLabelActivity marks and clears.
		labels=SystemParams.getParams().getLabels();
		if(labels!=null&&labels.size()>0){
			initAdapter(labels);
		}
	}
	
	private void initAdapter(List<Label>labels){
		adapter=new ShowLabelAdapter(this, labels);
		labelGridView.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Label label = (Label) parent.getItemAtPosition(position);
		if (label != null) {
			Method.sendIntent(label.getLabelName(), this);
		}
	}
}
