// Stand-in for the emojicon library's com.rockerhieu.emojicon.EmojiconTextView (no release in this package is served).
// A plain TextView: the emoji characters are drawn by the system emoji font instead of the library's images.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {
	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
