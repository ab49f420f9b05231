/*
 * Pins down the form checks in CheckTools with accepted and refused inputs. Each check returns a
 * plain boolean for every input, including null, without throwing.
 */
package com.android.nuonuo.gui.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks of the login, register, forgotten-password and invite forms. */
public class CheckToolsTest {

	@Test
	public void passwordNeedsAtLeastSixCharacters() {
		// Six characters is the lower bound, and spaces and symbols count toward it, as the second
		// case shows.
		assertTrue(CheckTools.checkPassword("123456"));
		assertTrue(CheckTools.checkPassword("abc!def 1234567890"));
		assertFalse(CheckTools.checkPassword("12345"));
		assertFalse(CheckTools.checkPassword(""));
		// Empty and null inputs both give false.
		assertFalse(CheckTools.checkPassword(null));
	}

	@Test
	public void phoneNumberIsAnElevenDigitMobileWithOptionalChinaPrefix() {
		assertTrue(CheckTools.checkPhoneNum("13812345678"));
		// The 86 country prefix may come with or without the plus. The eleven digits after it must
		// still start with 1, as the refused case starting with 2 shows.
		assertTrue(CheckTools.checkPhoneNum("+8613812345678"));
		assertTrue(CheckTools.checkPhoneNum("8613812345678"));
		assertFalse(CheckTools.checkPhoneNum("1381234567"));
		assertFalse(CheckTools.checkPhoneNum("138123456789"));
		assertFalse(CheckTools.checkPhoneNum("23812345678"));
		// Landline forms and separators are refused, so only the bare digits pass.
		assertFalse(CheckTools.checkPhoneNum("010-62345678"));
		assertFalse(CheckTools.checkPhoneNum("138-1234-5678"));
		assertFalse(CheckTools.checkPhoneNum(null));
	}

	@Test
	public void emailNeedsNameAtDomainWithTopLevelPart() {
		assertTrue(CheckTools.checkEmail("li.lei@example.com"));
		assertTrue(CheckTools.checkEmail("a_b+c@mail.example.com.cn"));
		assertFalse(CheckTools.checkEmail("13812345678"));
		// Each of these is refused: a domain with no dot-separated top-level part, an empty name,
		// and a space in the name.
		assertFalse(CheckTools.checkEmail("li.lei@example"));
		assertFalse(CheckTools.checkEmail("@example.com"));
		assertFalse(CheckTools.checkEmail("li lei@example.com"));
		assertFalse(CheckTools.checkEmail(null));
	}
}
