// Stand-in for the emojicon library's com.rockerhieu.emojicon.EmojiconsFragment (no release in this package is served).
// An emoji keyboard built in code (no library resources): a grid of emoji characters and a backspace key.
package com.rockerhieu.emojicon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {
	// The Unicode "Emoticons" block, U+1F600 to U+1F64F: one code point each.
	private static final int FIRST_EMOJI = 0x1F600;
	private static final int EMOJI_COUNT = 80;

	private Activity host;

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	// The system emoji font is always used, so useSystemDefault changes nothing here.
	public static EmojiconsFragment newInstance(boolean useSystemDefault) {
		return new EmojiconsFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = activity;
	}

	@Override
	public void onDetach() {
		host = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(inflater.getContext());
		root.setOrientation(LinearLayout.VERTICAL);

		GridView grid = new GridView(inflater.getContext());
		grid.setNumColumns(7);
		grid.setAdapter(new EmojiAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (host instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
					((EmojiconGridFragment.OnEmojiconClickedListener) host)
							.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		Button backspace = new Button(inflater.getContext());
		backspace.setText("\u232B");
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (host instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) host).onEmojiconBackspaceClicked(v);
				}
			}
		});
		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		keyParams.gravity = Gravity.RIGHT;
		root.addView(backspace, keyParams);
		return root;
	}

	/** Puts the emoji in place of the selection, or at the end when the field has no cursor. */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
		}
	}

	/** Deletes the selection, or the one character (a whole emoji) before the cursor. */
	public static void backspace(EditText editText) {
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
		} else if (start > 0) {
			text.delete(Character.offsetByCodePoints(text, start, -1), start);
		}
	}

	private static class EmojiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return EMOJI_COUNT;
		}

		@Override
		public Emojicon getItem(int position) {
			return Emojicon.fromCodePoint(FIRST_EMOJI + position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView cell = (TextView) convertView;
			if (cell == null) {
				cell = new TextView(parent.getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			}
			cell.setText(getItem(position).getEmoji());
			return cell;
		}
	}
}
