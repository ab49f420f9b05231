/*
 * Turns a name into its group letter from the first character of its HanziToPingyin spelling,
 * using a lazily created shared instance.
 */
package com.android.nuonuo.util;

import java.util.Locale;

/**
 * 取姓名的索引字母（联系人按字母分组）
 */
public class CharacterParser {

	private static CharacterParser characterParser;

	public static CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	/**
	 * 首字拼音的首字母（大写A-Z），不是字母的返回"#"
	 * 例："张三" -> "Z"，"anna" -> "A"，"123" -> "#"
	 * @param str
	 * @return
	 */
	public String getInitail(String str) {
		String py = HanziToPingyin.getPinYin(str);
		// Null or empty input gives empty pinyin and therefore "#".
		if (py.length() > 0) {
			String first = py.substring(0, 1).toUpperCase(Locale.US);
			if (first.matches("[A-Z]")) {
				return first;
			}
		}
		return "#";
	}
}
