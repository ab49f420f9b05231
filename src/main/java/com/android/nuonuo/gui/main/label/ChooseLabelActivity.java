/*
 * Lets the user pick one label from a fetched list, or type a custom one, and returns it to the
 * caller. The label is wrapped in '#' and sent back under the "label" result extra. onCreate shows
 * a loading dialog and asks SystemParams for the list. The handler receives code 0 with the list
 * in msg.obj, 1 on failure and 100 on a network error, and stops the dialog in each case. Tapping
 * a row or submitting the edit text sets RESULT_OK and finishes.
 */
package com.android.nuonuo.gui.main.label;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.ChooseLabelAdapter;
import com.android.nuonuo.gui.bean.Label;
import com.android.nuonuo.gui.widget.CustomLoadDialog;

import java.util.List;

public class ChooseLabelActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,TextView.OnEditorActionListener {
	private Button backBtn;
	private TextView top_title;
	private ListView labelListview;
	private SystemParams params;
	private ChooseLabelAdapter adapter;
	private EditText customLabelEdit;
	private CustomLoadDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_label_layout);
		params=SystemParams.getParams();
		initUI();
		initData();
	}

	private void initUI() {
		backBtn=(Button)findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		labelListview=(ListView)findViewById(R.id.label_listview);
		labelListview.setOnItemClickListener(this);
		top_title=(TextView)findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.label));
		customLabelEdit=(EditText)findViewById(R.id.custom_label_edit);
		customLabelEdit.setOnEditorActionListener(this);
	}
	private void initData(){
		progressDialog=new CustomLoadDialog(this, this.getString(R.string.now_load));
		// Results arrive asynchronously through handler.
		params.getChooseLabel(this, handler);
	}
	private void initAdapter(List<Label>labels){
		adapter=new ChooseLabelAdapter(this, labels);
		labelListview.setAdapter(adapter);
		Method.stopProgressDialog(progressDialog);
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// A null or empty list only stops the dialog and leaves the list view without an
			// adapter.
			case 0:
				@SuppressWarnings("unchecked")
				List<Label>labelList=(List<Label>)msg.obj;
			    if(labelList!=null&&labelList.size()>0){
				    initAdapter(labelList);
			    }else{
				    Method.stopProgressDialog(progressDialog);
			    }
				break;
			case 1:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.get_label_fail, ChooseLabelActivity.this);
				break;
			case 100://网络异常
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, ChooseLabelActivity.this);
				break;
			}
		}
		
	};
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mx_topleft:
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Label label=(Label)parent.getItemAtPosition(position);
		if(label!=null){
			String labelContext =label.getLabelName();
			// For example, "travel" is returned as "#travel#".
			setResult(RESULT_OK, new Intent().putExtra("label", "#"+labelContext+"#"));
			finish();
		}
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The text is neither trimmed nor checked and the key event is not filtered, so any editor
		// action returns at once. Empty text yields "##".
		String labelContext=customLabelEdit.getText().toString();
		setResult(RESULT_OK, new Intent().putExtra("label", "#"+labelContext+"#"));
		finish();
		return true;
	}
}
