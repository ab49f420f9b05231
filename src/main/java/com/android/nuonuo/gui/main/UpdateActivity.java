/*
 * Edits one text field of the user's profile and returns it to the caller as an activity result.
 * The caller passes a title and the current content in the "editUser" bundle. When the title
 * equals the signature string, the editor switches to a multi-line, 50-character form without a
 * clear button. A text watcher keeps the character count, the clear button and the save button in
 * step with the input, and save hands back the title and text with RESULT_OK.
 */
package com.android.nuonuo.gui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.app.MyApplication;

public class UpdateActivity extends Activity implements View.OnClickListener {

	private Button backBtn;
	private TextView topTilTextView;
	private EditText updateEdit;
	private Button saveBtn;
	private String title;
	private String updateContent;
	private TextView allCountText;
	private TextView wordCountText;
	private Button clearBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_user);
		MyApplication.getInstance().addActivity(this);
		this.initUI();
		this.initData();
	}

	private void initUI() {
		backBtn = (Button) this.findViewById(R.id.mx_topleft);
		backBtn.setTextSize(18);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

		clearBtn = (Button) this.findViewById(R.id.clear_btn);
		clearBtn.setOnClickListener(this);

		topTilTextView = (TextView) this.findViewById(R.id.tv_title);

		updateEdit = (EditText) this.findViewById(R.id.update_edit);
		updateEdit.addTextChangedListener(watcher);
		wordCountText = (TextView) this.findViewById(R.id.word_count_text);

		saveBtn = (Button) this.findViewById(R.id.mx_topright);
		saveBtn.setBackgroundResource(R.drawable.personok_btn);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);

		allCountText = (TextView) this.findViewById(R.id.all_count_text);
	}

	private void initData() {
		Bundle bundle = this.getIntent().getBundleExtra("editUser");
		if (bundle != null) {
			title = bundle.getString("title");
			updateContent = bundle.getString("content");
			topTilTextView.setText(title);
			if (updateContent != null && updateContent.length() > 0) {
				wordCountText.setText(String.valueOf(updateContent.length()));
				clearBtn.setVisibility(View.VISIBLE);
			}
			if (title.equals(getStr(R.string.user_signature))) {
				isSignature();
			}
			// Runs after title is assigned, because setText fires the watcher and the watcher
			// reads title.
			updateEdit.setText(updateContent);
		}
	}

	private void isSignature() {
		updateEdit.setSingleLine(false);
		// Caps the input at 50 characters to match the "/50" counter text.
		updateEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				50) });
		updateEdit.setGravity(Gravity.LEFT);
		allCountText.setText("/50");
		updateEdit.setPadding(10, 10, 10, 10);
		clearBtn.setVisibility(View.GONE);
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
		case R.id.clear_btn:
			// Clearing fires the watcher, which resets the count to 0.
			updateEdit.getText().clear();
			clearBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	private void submit() {
		String content = updateEdit.getText().toString();
		// An empty field is refused with a toast made of the field title plus the not-null
		// message. Whitespace-only text is not empty here, so it passes.
		if (content.equals("")) {
			String notNull = topTilTextView.getText() + getStr(R.string.not_null);
			Method.showToast(notNull, this);
		} else {
			sendIntent(content);
		}

	}

	private void sendIntent(String content) {
		Intent intent = new Intent();
		// The title goes back as the TextView's CharSequence, identifying which field the content
		// belongs to.
		intent.putExtra("title", topTilTextView.getText());
		intent.putExtra("content", content);
		setResult(RESULT_OK, intent);
		finish();
	}

	TextWatcher watcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The signature editor keeps its clear button hidden, so only other fields toggle it:
			// shown once text exists, hidden again when emptied.
			if (!title.equals(getStr(R.string.user_signature))) {
				if (s.length() > 0) {
					if (clearBtn.getVisibility() == View.GONE) {
						clearBtn.setVisibility(View.VISIBLE);
					}
				} else if (clearBtn.getVisibility() == View.VISIBLE) {
					clearBtn.setVisibility(View.GONE);
				}
			}

			wordCountText.setText(String.valueOf(s.length()));
			// Save is disabled only while the text equals a non-empty original. For example, an
			// original "abc" retyped as "abc" disables it. With no original, any change enables
			// it.
			if (updateContent != null && !updateContent.equals("")) {

				if (updateContent.equals(updateEdit.getText().toString())) {
					saveBtn.setEnabled(false);
				} else {
					saveBtn.setEnabled(true);
				}
			} else {
				saveBtn.setEnabled(true);
			}
		}

		public void afterTextChanged(Editable s) {

		}
	};

	private String getStr(int res) {
		return getResources().getString(res);
	}

}
