/*
 * Checks the two limiting filters by installing one on a plain EditText, setting or editing the
 * text, and reading back what the filter let through. Each test sets the whole filter array anew,
 * so only one filter acts at a time.
 */
package com.android.nuonuo.gui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * TextFilter：昵称 20、签名 50 等字数上限；SpecialCharFilter：技能名只要文字和数字，最多 11 个
 */
@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {

	private EditText editText;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		editText = new EditText(activity);
	}

	private String text() {
		return editText.getText().toString();
	}

	@Test
	public void textFilterCutsAtTheLimit() {
		editText.setFilters(new InputFilter[] { new TextFilter(20) });
		editText.setText("一二三四五六七八九十abcdefghij12345");
		// Twenty characters survive: ten CJK characters and ten letters count one each, so the
		// five digits are cut.
		assertEquals("一二三四五六七八九十abcdefghij", text());
		// 已满时再输入不进去
		editText.getText().append("x");
		assertEquals("一二三四五六七八九十abcdefghij", text());
	}

	@Test
	public void textFilterCountsReplacedTextAndKeepsEmojiWhole() {
		editText.setFilters(new InputFilter[] { new TextFilter(5) });
		editText.setText("abcde");
		// 把 1 个字换成 2 个，只放得下 1 个
		editText.getText().replace(0, 1, "xy");
		// The field already holds five of five. Removing one character frees one slot, so only the
		// first of the two new characters goes in.
		assertEquals("xbcde", text());
		editText.setText("abcd\uD83D\uDE00");
		// "abcd" uses four of five slots, and the emoji is a surrogate pair of two chars. It is
		// dropped whole rather than split in half.
		assertEquals("abcd", text());
	}

	@Test
	public void specialCharFilterKeepsOnlyLettersAndDigits() {
		editText.setFilters(new InputFilter[] { new SpecialCharFilter(11) });
		editText.setText("C++ 编程!2");
		// Symbols, spaces and punctuation are removed before counting: "C++ 编程!2" keeps only C, 编,
		// 程 and 2.
		assertEquals("C编程2", text());
		editText.getText().append("，@#");
		assertEquals("C编程2", text());
	}

	@Test
	public void specialCharFilterCutsAtElevenAfterRemovingSymbols() {
		editText.setFilters(new InputFilter[] { new SpecialCharFilter(11) });
		editText.setText("一-二-三-四-五-六-七-八-九-十-壹-贰");
		// Dropping the hyphens first leaves twelve characters, and only the first eleven are kept.
		assertEquals("一二三四五六七八九十壹", text());
		editText.getText().append("a");
		assertEquals("一二三四五六七八九十壹", text());
	}
}
