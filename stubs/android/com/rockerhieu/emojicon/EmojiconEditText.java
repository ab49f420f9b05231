// Stand-in for the emojicon library's com.rockerhieu.emojicon.EmojiconEditText (no release in this package is served).
// A plain EditText: the emoji characters are drawn by the system emoji font instead of the library's images.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {
	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
