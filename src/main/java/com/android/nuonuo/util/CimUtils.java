/*
 * Sorts contacts in place by the pinyin spelling of their names, breaking ties by the names
 * themselves.
 */
package com.android.nuonuo.util;

import com.android.nuonuo.gui.bean.PhoneInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人拼音排序
 */
public class CimUtils {

	/**
	 * 按姓名的拼音排序（拼音相同时按姓名）
	 * @param infos
	 */
	public static void sortByPinYin(List<PhoneInfo> infos) {
		Collections.sort(infos, new Comparator<PhoneInfo>() {
			@Override
			public int compare(PhoneInfo lhs, PhoneInfo rhs) {
				// A null name converts to "", so it sorts before every other name.
				int result = HanziToPingyin.getPinYin(lhs.getName()).compareTo(
						HanziToPingyin.getPinYin(rhs.getName()));
				// Equal spellings, such as homophone surnames, are then ordered by their
				// characters; with a null name the tie stands, and the stable sort keeps the input
				// order.
				if (result == 0 && lhs.getName() != null && rhs.getName() != null) {
					result = lhs.getName().compareTo(rhs.getName());
				}
				return result;
			}
		});
	}
}
