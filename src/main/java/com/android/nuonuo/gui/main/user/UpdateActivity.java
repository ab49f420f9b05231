/*
 * Edits one text value passed in the "editUser" bundle and returns it to the caller. The title
 * chooses the length limit: 20 by default, 50 for the signature, 30 for vocation or school. Save
 * refuses blank input with a toast; otherwise it returns the title and the untrimmed text with
 * RESULT_OK. A text watcher enables save only when the text differs from the original, or when
 * there was no original.
 */
package com.android.nuonuo.gui.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.widget.TextFilter;

public class UpdateActivity extends Activity implements View.OnClickListener {

	private Button backBtn;
	private TextView topTilTextView;
	private Button saveBtn;
	private EditText updateEdit;
	private String updateContent;
	private String title;
	/**
	 * Default length limit, raised in initData for particular titles before the filter is applied.
	 */
	private int maxLengh = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user);
		initUI();
		initData();
	}

	private void initUI() {
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setTextSize(18);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		topTilTextView = (TextView) findViewById(R.id.tv_title);
		updateEdit = (EditText) findViewById(R.id.update_edit);
		// The watcher is attached before initData fills the field, so filling it runs
		// onTextChanged with updateContent already set; the text then equals the original and save
		// starts out disabled.
		updateEdit.addTextChangedListener(watcher);
		saveBtn = (Button) findViewById(R.id.mx_topright);
		saveBtn.setBackgroundResource(R.drawable.personok_btn);
        saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);
	}

	private void initData() {
		Bundle bundle = getIntent().getBundleExtra("editUser");
		if (bundle != null) {
			title = bundle.getString("title");
			updateContent = bundle.getString("content");
			topTilTextView.setText(title);
			if (title.equals(getStr(R.string.user_signature))
					) {
				maxLengh = 50;
			}
			if (title.equals(getStr(R.string.vocation))
					|| title.equals(getStr(R.string.school))) {
				maxLengh = 30;
			}
			if (updateContent != null && !updateContent.equals("")) {
				updateEdit.setText(updateContent);
			}
		}
		// The filter is applied last so it uses the limit chosen from the title, or 20 when no
		// bundle arrived.
		updateEdit.setFilters(new InputFilter[] { new TextFilter(maxLengh) });

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.mx_topright:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String content = updateEdit.getText().toString();
		// Input made only of spaces counts as empty; the toast joins the current title with the
		// not-null message.
		if (content.trim().equals("")) {
			String notNull = topTilTextView.getText() + getStr(R.string.not_null);
			Method.showToast(notNull,this);
		} else {
			sendIntent(content);
		}
	}

	private void sendIntent(String content) {
		Intent intent = new Intent();
		// The shown title is returned with the text so the caller can tell which field was edited.
		intent.putExtra("title", topTilTextView.getText());
		intent.putExtra("content", content);
		setResult(RESULT_OK, intent);
		finish();
	}

	private String getStr(int id) {
		return getResources().getString(id);
	}

	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Save stays enabled whenever no original text existed; otherwise it is enabled only
			// while the field differs from that original, e.g. retyping the original value
			// disables it again.
			if (updateContent == null || updateContent.equals("")|| !updateContent.equals(updateEdit.getText().toString())) {
				saveBtn.setEnabled(true);
			} else {
				saveBtn.setEnabled(false);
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
}
