/*
 * Robolectric tests for the invite-contacts screen, fed by a fake ContactsContract provider. The
 * first test checks that contacts are grouped and sorted by initial letter, that bad numbers are
 * dropped, and that unnamed contacts are filed under "#". It also checks that touching the side
 * letter index selects a group and briefly shows the letter, and that "invite" opens an SMS. The
 * second test checks the empty notice. open stores the rows in a static field before registering
 * the provider, then reaches the screen through the intent MineActivity starts.
 */
package com.android.nuonuo.gui.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.PhoneInfo;
import com.android.nuonuo.gui.main.model.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 邀请手机联系人：按拼音首字母分组排序，右侧字母索引跳到该组，点"邀请"打开短信并带上邀请语。 */
@RunWith(RobolectricTestRunner.class)
public class InviteAtyTest {

	/** 手机通讯录：姓名、号码 */
	public static class Contacts extends ContentProvider {
		/**
		 * Static because Robolectric constructs the provider itself; open must set it before the
		 * screen queries, and it is empty by default.
		 */
		static String[][] rows = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] row : rows) {
				// Each row is name, number, then the constants 0 and 1, so the app's projection
				// must have exactly four columns in that order.
				c.addRow(new Object[] { row[0], row[1], 0, 1 });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private InviteAty open(String[][] rows) {
		Contacts.rows = rows;
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		// Registers the provider under the contacts authority so the screen's queries reach
		// Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(info);
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.tell_friend_btn).performClick();
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(InviteAty.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(InviteAty.class, next).setup().get();
	}

	@Test
	public void contactsSortedByPinyinWithLetterIndexAndSmsInvite() {
		final InviteAty activity = open(new String[][] { { "赵六", "13800005555" }, { "李四", "138 0000 2222" },
				{ "张三", "13800001111" }, { "Amy", "13800003333" }, { "", "13800004444" }, { "坏号", "12345" } });
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.PHELV_phoneContacts);
		TestSupport.waitFor("the contacts", () -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			groups.add((String) adapter.getGroup(g));
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				names.add(((PhoneInfo) adapter.getChild(g, c)).getName());
			}
		}
		// 号码不对的不列出；没有名字的以号码为名，归在 # 下
		assertEquals(Arrays.asList("#", "A", "L", "Z"), groups);
		// "#" sorts first; 李四 falls under L; 张三 and 赵六 both fall under Z, with 张三 first.
		assertEquals(Arrays.asList("13800004444", "Amy", "李四", "张三", "赵六"), names);
		// Group 2 is L, and 李四's number comes back with its spaces removed.
		assertEquals("13800002222", ((PhoneInfo) adapter.getChild(2, 0)).getPhoneNum());

		// 按住索引条上的 Z：跳到 Z 组，并在屏幕中间提示 Z，一秒后消失
		View index = activity.findViewById(R.id.LetterLv);
		// Gives the index bar a 30x270 size so a touch's y coordinate maps to a letter; y=265,
		// near the bottom, selects Z.
		index.layout(0, 0, 30, 270);
		long t = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 265, 0));
		TextView shown = (TextView) activity.findViewById(R.id.tv_showIndex);
		assertEquals("Z", shown.getText().toString());
		assertTrue(shown.getVisibility() == View.VISIBLE);
		// The list's selection lands in group 3, the Z group.
		assertEquals(3, ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getSelectedItemPosition())));
		// The centred letter hides itself after a delay; the test polls until it is GONE.
		TestSupport.waitFor("the letter to go", () -> shown.getVisibility() == View.GONE);

		// 邀请张三：短信发到他的号码，正文以他的名字开头
		View row = adapter.getChildView(3, 0, false, null, list);
		row.findViewById(R.id.btn_addOrInvite).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("smsto:13800001111", sms.getDataString());
		// The body is the contact's name, a comma, then the sms_body string.
		assertEquals("张三," + activity.getString(R.string.sms_body), sms.getStringExtra("sms_body"));
	}

	@Test
	public void noContactsShowsTheEmptyNotice() {
		final InviteAty activity = open(new String[][] {});
		final View empty = activity.findViewById(R.id.tv_null_content);
		TestSupport.waitFor("the empty notice", () -> empty.getVisibility() == View.VISIBLE);
		// With no contacts, the letter index is not left visible.
		assertFalse(activity.findViewById(R.id.LetterLv).getVisibility() == View.VISIBLE);
	}
}
