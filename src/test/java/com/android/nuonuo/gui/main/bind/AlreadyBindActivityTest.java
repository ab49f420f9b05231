/*
 * Opens the already-bound screen with a bind type and its content, then checks the title, the
 * bound text and the phone field. Type 3 shows the phone number itself; type 1 (QQ) with null
 * content leaves the phone field empty.
 */
package com.android.nuonuo.gui.main.bind;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.android.nuonuo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 已绑定页：绑定的手机号写明在页上；QQ 只说已绑定。 */
@RunWith(RobolectricTestRunner.class)
public class AlreadyBindActivityTest {

	/**
	 * type picks which binding the page describes, and bindingContent fills the phone field; it
	 * may be null, as the QQ case passes.
	 */
	private AlreadyBindActivity open(int type, String content) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlreadyBindActivity.class)
				.putExtra("type", type).putExtra("bindingContent", content);
		return Robolectric.buildActivity(AlreadyBindActivity.class, intent).setup().get();
	}

	private static String text(AlreadyBindActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheBoundPhoneOrQq() {
		AlreadyBindActivity phone = open(3, "13900025501");
		assertEquals(phone.getString(R.string.binding_phone), text(phone, R.id.tv_title));
		assertEquals(phone.getString(R.string.already_binding_phone), text(phone, R.id.already_binding_text));
		assertEquals("13900025501", text(phone, R.id.phone));

		AlreadyBindActivity qq = open(1, null);
		assertEquals(qq.getString(R.string.binding_qq), text(qq, R.id.tv_title));
		assertEquals(qq.getString(R.string.already_binding_qq), text(qq, R.id.already_binding_text));
		// With null content the phone field reads as an empty string.
		assertEquals("", text(qq, R.id.phone));
	}
}
