// Stand-in for the emojicon library's com.rockerhieu.emojicon.emoji.Emojicon (no release in this package is served).
// One emoji, held as its unicode text.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {
	private final String emoji;

	private Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	public String getEmoji() {
		return emoji;
	}
}
