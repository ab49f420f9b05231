/*
 * Lets the user choose up to ten labels to follow from a grid, or only view them when the "show"
 * extra is true. Labels come from the SystemParams cache, or are fetched with the result reported
 * to the handler as a message code. initAdapter then marks the labels already cared for and
 * records their names in existLabels. Taps on a label reach the adapter's click listener, which
 * toggles the selection on the handler's thread. Finish compares the selection with existLabels to
 * build comma-joined added and removed names and sends them. The handler reports the outcome and
 * closes the screen on success.
 */
package com.android.nuonuo.gui.main.label;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.CareLabelAdapter;
import com.android.nuonuo.gui.bean.Label;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CareLabelActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener,TextView.OnEditorActionListener {
	private Button backBtn;
	private Button finishBtn;
	private TextView top_title;
	private GridView labelGridView;
	private SystemParams params;
	private CareLabelAdapter adapter;
	private CustomLoadDialog progressDialog;
	private EditText editText;
	/**
	 * Names counted against the ten-label limit. It is seeded with every care label, so care
	 * labels that are not in the grid also count.
	 */
	private Set<String> setLabels=new HashSet<String>();
	private boolean mIsOnlyShow;
	/**
	 * Names of grid labels already cared for when the adapter was built. This is the baseline for
	 * working out which labels were added or removed on finish.
	 */
	private List<String>existLabels=new ArrayList<String>();
	private InterMethod interMethod;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_label_layout);
		// The default of false means edit mode, which shows the finish button.
		mIsOnlyShow=getIntent().getBooleanExtra("show", false);
		params=SystemParams.getParams();
		interMethod=InterMethod.getInstance();
		initUI();
		initData();
	}

	private void initUI() {
		top_title=(TextView)findViewById(R.id.tv_title);
		backBtn=(Button)findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		labelGridView=(GridView)findViewById(R.id.label_gridview);
		editText=(EditText)findViewById(R.id.search_label_edittext);
		editText.setOnEditorActionListener(this);
		if(mIsOnlyShow){
			top_title.setText(getString(R.string.popular_skills));
		}else{
			top_title.setText(getString(R.string.label));
			finishBtn=(Button)findViewById(R.id.finish_btn);
			finishBtn.setText(getString(R.string.finish));
			finishBtn.setVisibility(View.VISIBLE);
			finishBtn.setOnClickListener(this);
		}
		
	}
	
	private void initData(){
		progressDialog=new CustomLoadDialog(this, this.getString(R.string.now_load));
	    // A non-empty cache is used directly. Otherwise the fetch replies to the handler, and code
	    // 9 calls initAdapter with the now-filled cache.
	    if(params.getLabels()!=null&&params.getLabels().size()>0){
	    	initAdapter(params.getLabels());
	    }else{
			params.getShowLabel(this, handler);	
	    }
	}
	
	/**
	 * Matches labels by name against every care label, so a label that matches two care entries is
	 * added to existLabels twice. It also stops the loading dialog, which this path and the code 9
	 * path both rely on.
	 */
	private void initAdapter(List<Label>labels){
		if(params.getCareLabels()!=null){
			for(Label label:labels){
				for(Label careLabel:params.getCareLabels()){
					if(careLabel.getLabelName().equals(label.getLabelName())){
						label.setSelect(true);
						existLabels.add(label.getLabelName());
					}
				}
			}
			for(Label label:params.getCareLabels()){
				setLabels.add(label.getLabelName());
			}
		}
		adapter=new CareLabelAdapter(this, labels,mIsOnlyShow);
		labelGridView.setAdapter(adapter);
		labelGridView.setOnItemClickListener(this);
		Method.stopProgressDialog(progressDialog);
		initInter();
	}
	
	private void initInter(){
		this.adapter.setLabelClickListener(new CareLabelAdapter.OnLabelClickListener() {
			
			@Override
			public void click(final Label label) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(label!=null){
							// Deselecting always succeeds. Selecting is refused with a toast once
							// setLabels holds 10 names.
							if(label.isSelect()){
								setLabels.remove(label.getLabelName());
								label.setSelect(false);
							}else{
								if(setLabels.size()<10){
									// The selection time is stored so that upload can sort new
									// labels in the order they were tapped.
									label.setPosition(System.currentTimeMillis());
									label.setSelect(true);
									setLabels.add(label.getLabelName());
								}else{
									Method.showToast(R.string.max_care_label_num, CareLabelActivity.this);
								}
							}
							
							if(adapter!=null){
								adapter.notifyDataSetChanged();
							}		
						}
					}
				});
			}
		});
		
		
	}

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 9://获取常用标签成功
				initAdapter(params.getLabels());
				break;
			case 10://获取标签失败
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.get_label_fail, CareLabelActivity.this);
				break;
			case 100://网络异常
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, CareLabelActivity.this);
				break;
			case 130://操作成功
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.operation_success, CareLabelActivity.this);
			    // Lets the listener registered on the shared InterMethod instance reinitialise
			    // before this screen closes.
			    if(interMethod.careLister!=null){
			    	interMethod.careLister.init(true);
			    }
			    CareLabelActivity.this.finish();
				break;
			case 131://操作失败
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.operation_fail, CareLabelActivity.this);
				break;
			case 132://最大为10个
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.max_care_label_num, CareLabelActivity.this);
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
		case R.id.finish_btn:
			uploadCareLabel();
			break;
		}
	}
	
	private void uploadCareLabel(){
		if(adapter!=null){
			String chooseLabels="";//选择的标签
			String removeLabels="";//删除的标签
			if(adapter.getLabels()!=null){
				List<String>allChooseList=new ArrayList<String>();
				List<Label>chooseList=new ArrayList<Label>();
				for(Label label:adapter.getLabels()){
					if(label.isSelect()){
						allChooseList.add(label.getLabelName());
						// Labels that were already cared for stay in allChooseList but are not
						// sent again as additions.
						if(!existLabels.contains(label.getLabelName())){
							chooseList.add(label);
						}
					}
				}
				this.sort(chooseList);
				for(Label label:chooseList){
					chooseLabels=chooseLabels+label.getLabelName();
					// Puts a comma between names but not after the last, e.g. "a,b".
					if(chooseList.indexOf(label)!=chooseList.size()-1){
						chooseLabels=chooseLabels+",";
					}
				}
				// Cared labels that are no longer selected become removals. Each name is followed
				// by a comma, e.g. "x,y,".
				for(String rLabel:existLabels){
					if(!allChooseList.contains(rLabel)){
						removeLabels=removeLabels+rLabel+",";
					}
				}
				this.upload(chooseLabels, removeLabels);
			}
		}
	}
	
	private void sort(List<Label>chooseList){
		Collections.sort(chooseList, new Comparator<Label>() {

			@Override
			public int compare(Label arg0, Label arg1) {
				// Orders labels by ascending selection timestamp. For example, positions 1000 and
				// 2500 give -1500, so the earlier pick comes first.
				return (int) (arg0.getPosition()-arg1.getPosition());
			}
		});
	}
	
	private void upload(String chooseLabels,String removeLabels){
		// With nothing added and nothing removed, a prompt is shown and no request is made.
		if((chooseLabels==null||chooseLabels.equals(""))&&(removeLabels==null||removeLabels.equals(""))){
			Method.showToast(R.string.care_label_prompt, this);
		}else{
			progressDialog=new CustomLoadDialog(this, this.getString(R.string.now_load));
			Map<String,Object>map=new HashMap<String, Object>();
			// Handler codes 130, 131 and 132 stop this dialog and report the outcome.
			map.put("adcare", chooseLabels);
			map.put("uncare", removeLabels);
			params.isCareLabel(this, handler, map);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A grid tap, as opposed to the adapter's label click, passes the name to
		// Method.sendIntent and logs an analytics event with the name as "type".
		Label label = (Label) parent.getItemAtPosition(position);
		if (label != null) {
			Method.sendIntent(label.getLabelName(), this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", label.getLabelName());
			MobclickAgent.onEvent(this, "Find_hotSkill", map);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cached Label objects are shared through SystemParams. Clearing their flags stops
		// this screen's selections carrying into the next screen that reuses the cache.
		if(this.params.getLabels()!=null){
			for(Label label:this.params.getLabels()){
				label.setSelect(false);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Ignores key-up and other non-down key events so that a single press searches once. A
		// null event, as from an IME action, is handled.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		String searchkey = editText.getText().toString().trim();
		search(searchkey);
		return true;
	}
	// 搜索事件
	private void search(String searchkey) {
		// Text is trimmed first, so input made only of spaces counts as empty.
		if (searchkey == null || searchkey.equals("")) {
			Method.showToast(R.string.search_not_null, this);
		} else {
			Method.closeKey(this);
			Method.sendIntent(searchkey, this);
		}
	}
}
