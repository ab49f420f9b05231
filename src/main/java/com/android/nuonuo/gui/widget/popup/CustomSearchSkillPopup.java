/*
 * Full-screen popup for searching skills by keyword. Each change to the search field filters the
 * category list held by SystemParams on name or pinyin prefix and shows the matching names in a
 * list. Choosing a suggestion, or pressing the editor action key, sends the keyword to the
 * SearchSkill callback. The popup is dismissed first. A TextWatcher shows or hides the clear
 * button and the list as the text becomes non-empty or empty. The callback must be set with
 * setSearchSkill; without it a non-empty search does nothing and the popup stays open.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.SearchSkillAdapter;
import com.android.nuonuo.gui.bean.Category;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CustomSearchSkillPopup extends PopupWindow implements
		OnClickListener, OnItemClickListener, OnEditorActionListener {

	private LinearLayout popMainLayout;
	private Button backBtn;
	private EditText editText;
	private ListView listView;
	private SearchSkillAdapter adapter;

	private Activity activity;
	private SystemParams params;
	private Button clearBtn;
	/**
	 * Keyed by category name so that duplicate names show once; being a HashMap, suggestions come
	 * out in hash order, not category order.
	 */
	private Map<String, String> map;
	/**
	 * 搜索技能接口
	 */
	public interface SearchSkill {
		void search(String searchKey);
	}

	/**
	 * Receives the keyword; while null, search() only checks for empty input.
	 */
	private SearchSkill searchSkill;

	/**
	 * 
	 * @param contentView
	 *            父VIEW
	 * @param activity
	 *            Activity
	 */
	public CustomSearchSkillPopup(View contentView, Activity activity) {
		super(contentView);
		this.activity = activity;
		params = SystemParams.getParams();
		map = new HashMap<String,String>();
		LayoutInflater inflater = (LayoutInflater) contentView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; this view replaces the contentView given to super via
		// setContentView below.
		final View view = inflater.inflate(R.layout.search_pop, null);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		editText = (EditText) view.findViewById(R.id.search_bar);
		editText.setOnEditorActionListener(this);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.addTextChangedListener(watcher);
		editText.setHint(R.string.search_skill);

		clearBtn = (Button) view.findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(this);

		adapter = new SearchSkillAdapter(activity);
		listView = (ListView) view.findViewById(R.id.search_listview);
		listView.setOnItemClickListener(this);
		// Transparent selector so tapped rows show no highlight.
		listView.setSelector(new ColorDrawable(0));
		listView.setAdapter(adapter);

		popMainLayout = (LinearLayout) view.findViewById(R.id.pop_main_layout);
		popMainLayout.setOnClickListener(this);

		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);

		setOutsideTouchable(true);
		setFocusable(true);

		// PopupWindow needs a background drawable for outside touches to dismiss it; a transparent
		// one keeps the look unchanged.
		ColorDrawable mDrawable = new ColorDrawable(0);
		setBackgroundDrawable(mDrawable);
		setContentView(view);

		// 显示软键盘
		showKeyboard();
	}

	private void showKeyboard() {
		Method.openKey(activity, editText);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cast assumes the adapter hands back the name strings added in showPrompt.
		String searchKey = (String) parent.getItemAtPosition(position);
		search(searchKey);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			if (isShowing()) {
				dismiss();
			}
			break;
		// Tapping the background area closes the popup just like the back button.
		case R.id.pop_main_layout:
			if (isShowing()) {
				dismiss();
			}
			break;
		case R.id.clear_btn:
			// Clearing fires the watcher, which also hides the suggestion list.
			editText.getText().clear();
			clearBtn.setVisibility(View.GONE);
			break;
		}
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Non-empty text refreshes suggestions on every keystroke; empty text hides the list
			// but keeps the old adapter contents.
			if (s.length() > 0) {
				if (clearBtn.getVisibility() == View.GONE ) {
					clearBtn.setVisibility(View.VISIBLE);
				}
				showPrompt(s);
			} else {

				if (clearBtn.getVisibility() == View.VISIBLE ) {
					clearBtn.setVisibility(View.GONE);
				}
				hiddenListview();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void showListview() {
		if (listView.getVisibility() == View.GONE) {
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void hiddenListview() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A hardware Enter sends both down and up events; only a null event (IME action) or
		// ACTION_DOWN searches, so one press searches once, and every event is consumed.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		String searchkey = editText.getText().toString().trim();
		search(searchkey);
		return true;
	}

	protected void showPrompt(CharSequence s) {
		// With no categories loaded nothing changes, so the previous suggestions stay as they
		// were.
		if (params.getCategories() != null && params.getCategories().size() > 0) {
			adapter.getContents().clear();
			map.clear();
			// Input made only of letters (or '|') is lowercased so it can match the lowercased
			// pinyin, e.g. "YY" becomes "yy" and matches a first-letter pinyin "YY"; the name
			// itself is compared with the case as it now stands.
			if (s.toString().matches("[a-z|A-Z]*")) {
				s = s.toString().toLowerCase();
			}
			for (Category category : params.getCategories()) {
				if (category != null) {
					String firstPy = category.getFristPinYin();
					String py = category.getPinYin();
					// Missing pinyin becomes "", and since a non-empty input never prefixes "",
					// that category can then match only by name.
					if(firstPy == null){
						firstPy = "";
					}
					if(py == null){
						py = "";
					}
					String lowerFristPy = firstPy.toLowerCase();
					String lowerPy = py.toLowerCase();
					String input = s.toString();
					if (category.getName().startsWith(input) || lowerPy.startsWith(input)
							|| lowerFristPy.startsWith(input)) {
						map.put(category.getName(), category.getName());
					}
				}
			}
			
			Set<String> set = map.keySet();
			Iterator<String> iterator = set.iterator();
			while(iterator.hasNext()){
				adapter.getContents().add(iterator.next());
			}
			
			adapter.notifyDataSetChanged();
			// Jumps back to the top for each new query.
			listView.setSelection(0);
			showListview();
		}
	}
	private void search(String searchkey) {
		// onItemClick passes the name untrimmed, while the editor path trims, so whitespace-only
		// input counts as empty only there.
		if (searchkey == null || searchkey.equals("")) {
			Method.showToast(R.string.search_not_null, activity);
		} else {
			if (searchSkill!= null) {
				// Dismissed before the callback so the caller sees the popup already closed.
				dismiss();
				searchSkill.search(searchkey);
			}
		}
	}

	public SearchSkill getSearchSkill() {
		return searchSkill;
	}

	public void setSearchSkill(SearchSkill searchSkill) {
		this.searchSkill = searchSkill;
	}

}
