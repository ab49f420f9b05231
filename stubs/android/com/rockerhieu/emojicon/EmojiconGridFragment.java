// Stand-in for the emojicon library's com.rockerhieu.emojicon.EmojiconGridFragment (no release in this package is served).
// Only its listener is used: the host activity implements it and EmojiconsFragment's grid calls it on a tap.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {
	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
