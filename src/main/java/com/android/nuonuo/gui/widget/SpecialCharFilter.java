/*
 * Input filter that drops each char that is not a letter or digit, such as spaces, punctuation and
 * emoji surrogate halves. It then trims what remains so the whole text stays within max chars.
 */
package com.android.nuonuo.gui.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 只能输入文字（汉字、字母）和数字，去掉标点、符号、空格等特殊字符；整段最多 max 个字符
 */
public class SpecialCharFilter implements InputFilter {

	private int max;

	public SpecialCharFilter(int max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder builder = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				builder.append(c);
			}
		}
		// Room left once the replaced range dest[dstart,dend) is removed: max 10, dest of 8 chars,
		// replacing 2 gives 4.
		int keep = max - (dest.length() - (dend - dstart));
		if (keep <= 0) {
			return "";
		}
		if (builder.length() > keep) {
			builder.setLength(keep);
		}
		// 没有被去掉或截掉的字符时原样接受
		if (builder.length() == end - start) {
			return null;
		}
		return builder.toString();
	}
}
