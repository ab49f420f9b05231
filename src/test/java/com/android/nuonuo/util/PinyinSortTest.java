/*
 * Pins down, with JUnit, what three util classes return for short Chinese, Latin, digit and symbol
 * names, so that a change to their pinyin rules shows up as a failed assertion.
 */
package com.android.nuonuo.util;

import static org.junit.Assert.assertEquals;

import com.android.nuonuo.gui.bean.PhoneInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The invite list groups contacts by the initial CharacterParser gives and sorts each group with
 * CimUtils; label and skill search matches the pinyin HanziToPingyin gives.
 */
public class PinyinSortTest {

	@Test
	public void pinyinAndInitialsOfChineseAndOtherText() {
		assertEquals("zhangsan", HanziToPingyin.getPinYin("张三"));
		assertEquals("zs", HanziToPingyin.getFirstPinYin("张三"));
		// The vowel ü is spelled v, so 旅 gives "lv".
		assertEquals("lvxing", HanziToPingyin.getPinYin("旅行"));
		// Latin letters follow the pinyin of the Chinese part, lower-cased. The initials form
		// keeps them whole, so "英语Java" gives "yyjava", not "yyj".
		assertEquals("yingyujava", HanziToPingyin.getPinYin("英语Java"));
		assertEquals("yyjava", HanziToPingyin.getFirstPinYin("英语Java"));
		// Null input gives an empty string rather than an exception.
		assertEquals("", HanziToPingyin.getPinYin(null));
	}

	@Test
	public void contactGroupLetterIsTheUpperCaseInitialOrHash() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("Z", parser.getInitail("张三"));
		assertEquals("L", parser.getInitail("李四"));
		assertEquals("A", parser.getInitail("anna"));
		assertEquals("B", parser.getInitail("Bob"));
		// A name that starts with a digit or a full-width symbol falls into the "#" group.
		assertEquals("#", parser.getInitail("13812345678"));
		assertEquals("#", parser.getInitail("＠小明"));
	}

	@Test
	public void contactsSortByPinyinOfTheirNames() {
		List<PhoneInfo> contacts = new ArrayList<PhoneInfo>();
		contacts.add(new PhoneInfo("张伟", "13800000001"));
		contacts.add(new PhoneInfo("章子", "13800000002"));
		contacts.add(new PhoneInfo("赵敏", "13800000003"));
		contacts.add(new PhoneInfo("zhang", "13800000004"));
		contacts.add(new PhoneInfo("周杰", "13800000005"));
		// The list is reordered in place, and a Latin name sorts among the pinyin of the Chinese
		// names.
		CimUtils.sortByPinYin(contacts);
		List<String> names = new ArrayList<String>();
		for (PhoneInfo contact : contacts) {
			names.add(contact.getName());
		}
		// zhang < zhangwei < zhangzi < zhaomin < zhoujie
		assertEquals("[zhang, 张伟, 章子, 赵敏, 周杰]", names.toString());
	}
}
