/*
 * Converts text to pinyin with pinyin4j one character at a time. toPinYin returns the first
 * reading of a Chinese character in a fixed lower-case, toneless format. The two public methods
 * append either that whole reading or its first letter, and keep any other character lower-cased.
 */
package com.android.nuonuo.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 汉字转拼音（小写、不带声调，ü写作v）。多音字取第一个读音；非汉字原样保留（字母转小写）。
 * 例："技能Java" -> getPinYin "jinengjava"，getFirstPinYin "jnjava"
 */
public class HanziToPingyin {

	/**
	 * Configured once in the static block before any conversion.
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 全拼
	 * @param str
	 * @return
	 */
	public static String getPinYin(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				String py = toPinYin(c);
				if (py != null) {
					sb.append(py);
				} else {
					// Null input gives "" in both methods, which CimUtils and CharacterParser rely
					// on.
					sb.append(Character.toLowerCase(c));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 每个字拼音的首字母
	 * @param str
	 * @return
	 */
	public static String getFirstPinYin(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				String py = toPinYin(c);
				if (py != null) {
					// Only the first letter of each reading is kept, so "zhang" contributes "z";
					// other characters are kept whole.
					sb.append(py.charAt(0));
				} else {
					sb.append(Character.toLowerCase(c));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 一个汉字的拼音，不是汉字返回null
	 */
	private static String toPinYin(char c) {
		// ASCII characters never have a reading, so the library call is skipped for them.
		if (c < 0x80) {
			return null;
		}
		try {
			String[] pys;
			// The format object is shared by all threads, so each conversion locks on it.
			synchronized (FORMAT) {
				pys = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			}
			// Characters that pinyin4j has no reading for, such as non-ASCII punctuation, return
			// null and are kept as they are.
			if (pys != null && pys.length > 0 && pys[0] != null && pys[0].length() > 0) {
				return pys[0].toLowerCase(Locale.US);
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}
}
