/*
 * Provides a full-screen label search popup. Typing lists matching label names from SystemParams
 * as suggestions, matched by prefix on the name, its pinyin or its first-letter pinyin. Choosing a
 * suggestion or pressing the keyboard action sends the text to search. search rejects blank input
 * with a toast; otherwise it dismisses the popup and hands the key to the SearchLabel callback.
 * The keyboard opens as soon as the popup is constructed, and the clear button shows only while
 * the field has text.
 */
package com.android.nuonuo.gui.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.SearchSkillAdapter;
import com.android.nuonuo.gui.bean.Label;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CustomSearchLabelPopup extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {
	private Button backBtn;
	private EditText editText;
	private Button clearBtn;
	private ListView listView;
	private SearchSkillAdapter adapter;
	private LinearLayout popMainLayout;
	private Activity activity;
	private SearchLabel searchLabel;
	private SystemParams params;
	/**
	 * Label names matched by the current input, keyed by name so duplicates collapse. Being a
	 * HashMap, it gives suggestions in no set order.
	 */
	private Map<String, String> map;
	
	public CustomSearchLabelPopup(View v,Activity activity) {
		super(v);
		this.activity=activity;
		params=SystemParams.getParams();
		map=new HashMap<String, String>();
		LayoutInflater inflate=(LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflate.inflate(R.layout.search_pop, null);
		backBtn=(Button) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		editText=(EditText) view.findViewById(R.id.search_bar);
		editText.setOnEditorActionListener(this);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		// watcher is a field initializer, so it is already built when the constructor reaches this
		// line.
		editText.addTextChangedListener(watcher);
		editText.setHint(R.string.search_label);
		clearBtn=(Button) view.findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(this);
		adapter=new SearchSkillAdapter(activity);
		listView=(ListView) view.findViewById(R.id.search_listview);
		listView.setOnItemClickListener(this);
		// A transparent selector hides the default row highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setAdapter(adapter);
		popMainLayout=(LinearLayout) view.findViewById(R.id.pop_main_layout);
		popMainLayout.setOnClickListener(this);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		ColorDrawable mDrawable=new ColorDrawable(0);
		this.setBackgroundDrawable(mDrawable);
		this.setContentView(view);
		showKeyboard();
	}
	
	private void showKeyboard(){
		Method.openKey(activity, editText);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String searchKey=(String) parent.getItemAtPosition(position);
			search(searchKey);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.pop_main_layout:
			// The back button and the backdrop layout both close the popup.
			if(this.isShowing()) this.dismiss();
			break;
		case R.id.clear_btn:
			// Clearing the text also fires the watcher, which hides the suggestion list.
			editText.getText().clear();
			clearBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void showListview(){
		if(listView.getVisibility()==View.GONE)
			listView.setVisibility(View.VISIBLE);
	}
	private void hiddenListview(){
		if(listView.getVisibility()==View.VISIBLE)
			listView.setVisibility(View.GONE);
	}
	
	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Non-empty text refreshes suggestions; empty text hides both the clear button and the
			// list, so showPrompt never gets an empty string.
			if(s.length()>0){
				if (clearBtn.getVisibility()==View.GONE) clearBtn.setVisibility(View.VISIBLE);
				showPrompt(s);
			}
			else{
				if (clearBtn.getVisibility()==View.VISIBLE) clearBtn.setVisibility(View.GONE);
				hiddenListview();
			}
				
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only a null event (an IME action) or the key-down event runs a search, so one key press
		// with both down and up events searches once. Every event is reported as handled.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		String searchkey=editText.getText().toString().trim();
		search(searchkey);
		return true;
	}
	
	protected void showPrompt(CharSequence s){
		// With no labels loaded, earlier suggestions and the list's visibility are left untouched.
		if(params.getLabels()==null||params.getLabels().size()<=0) return;
			adapter.getContents().clear();
			map.clear();
		// Input of ASCII letters only (per the pattern) is lowercased to match the lowercased
		// pinyin below. For example, "ZB" becomes "zb" and matches a first-letter pinyin of "ZB".
		if(s.toString().matches("[a-z|A-Z]*"))	{
			s=s.toString().toLowerCase();
		}
		for (Label label : params.getLabels()) {
			if(label!=null){
				String firstPy=label.getFristPinYin();
				String py=label.getPinYin();
				// Missing pinyin becomes an empty string, which never matches because the input is
				// non-empty.
				if (firstPy==null)
					firstPy="";
				if(py==null)
					py="";
				firstPy=firstPy.toLowerCase();
				py=py.toLowerCase();
				if(label.getLabelName().startsWith(s.toString()) || py.startsWith(s.toString()) 
						|| firstPy.startsWith(s.toString()) ){
					map.put(label.getLabelName(), label.getLabelName());
				}
			}
		}
		
		Set<String> set=map.keySet();
		Iterator<String> iterator=set.iterator();
		while(iterator.hasNext()){
			adapter.getContents().add(iterator.next());
		}
		
		adapter.notifyDataSetChanged();
		// Jumps back to the first row so a new result list is seen from its top.
		listView.setSelection(0);
		showListview();
	}
	
	/**
	 * A blank or null key only shows a toast. With no SearchLabel set, a valid key does nothing
	 * and the popup stays open.
	 */
	private void search(String searchkey){
		if(searchkey==null||searchkey.equals("")){
			Method.showToast(R.string.search_not_null, activity);
			return;
		}
		if(searchLabel!=null){
			this.dismiss();
			searchLabel.search(searchkey);
		}
	}
	
	/**
	 * Receives the chosen key after the popup has been dismissed.
	 */
	public interface SearchLabel{
		public void search(String searchKey);
	}
	public SearchLabel getSearchLabel() {
		return searchLabel;
	}
	public void setSearchLabel(SearchLabel searchLabel) {
		this.searchLabel = searchLabel;
	}
}
