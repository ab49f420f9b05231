package com.android.nuonuo.alarm.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unread counts per conversation and in total, as the service adds them and the chat screens clear them. */
@RunWith(RobolectricTestRunner.class)
public class CachMsgTest {

	@Test
	public void countsAddUpPerConversationAndClearWhenRead() {
		CachMsg cachMsg = CachMsg.getInstance();
		cachMsg.remove("501");
		cachMsg.remove("502");
		int before = cachMsg.fullCount();

		cachMsg.addCount("501");
		cachMsg.addCount("501");
		cachMsg.addCount("502");
		assertEquals(2, cachMsg.getCount("501"));
		assertEquals(1, cachMsg.getCount("502"));
		assertEquals(before + 3, cachMsg.fullCount());

		cachMsg.remove("501");
		assertEquals(0, cachMsg.getCount("501"));
		assertEquals(1, cachMsg.getCount("502"));
		assertEquals(before + 1, cachMsg.fullCount());
		cachMsg.remove("502");
	}
}
