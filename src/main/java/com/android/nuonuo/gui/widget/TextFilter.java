/*
 * Length filter that keeps the whole text within max chars by cutting the incoming text rather
 * than rejecting it.
 */
package com.android.nuonuo.gui.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入长度限制：整段文字最多 max 个字符，超出部分截掉
 */
public class TextFilter implements InputFilter {

	private int max;

	public TextFilter(int max) {
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// 替换后剩下还能放的字符数
		int keep = max - (dest.length() - (dend - dstart));
		if (keep <= 0) {
			return "";
		} else if (keep >= end - start) {
			return null;
		}
		// keep becomes an end index into source. With start 0 and 3 chars free, chars 0..2 are
		// kept, or only 0..1 if char 2 is a high surrogate.
		keep += start;
		// 不把一个表情等代理对拆成两半
		if (Character.isHighSurrogate(source.charAt(keep - 1))) {
			keep--;
			if (keep == start) {
				return "";
			}
		}
		return source.subSequence(start, keep);
	}
}
