/*
 * Robolectric tests for managing one's own skills from the publish page, against the in-process
 * test server. They cover picking a skill from the nested category tree, typing a custom name,
 * editing and deleting a skill, rejecting a non-numeric price, and the cap of eight skills per
 * kind. Skills added through the teach button are stored with type 1 and skills added through the
 * need button with type 0. openPublish, cell and next move between screens by launching each
 * recorded intent, and saved hands a finished edit page's result back to its opener by hand. The
 * tests check both the screens and the Store skill objects directly.
 */
package com.android.nuonuo.gui.main.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.main.model.MineActivity;
import com.android.nuonuo.gui.main.user.NearlyActivityTest;
import com.android.nuonuo.gui.main.user.UserSkillEditActivity;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 管理自己的技能：从分类里选或自己写一个技能添加，修改，删除；教与学各最多 8 个。 */
@RunWith(RobolectricTestRunner.class)
public class AddSkillActivityTest {
	/**
	 * The Robolectric application, used to log in and to build intents.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** 从"我"页（先下拉取回资料）进入发布技能页 */
	public static PublishActivity openPublish() {
		final MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// The pull triggers the profile fetch; public_btn is clicked only once SystemParams holds
		// the user info.
		NearlyActivityTest.pull(mine.findViewById(R.id.pull_refresh_scrollview));
		TestSupport.waitFor("my profile", () -> SystemParams.getParams().getUserInfo(mine) != null);
		mine.findViewById(R.id.public_btn).performClick();
		return Robolectric.buildActivity(PublishActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
	}

	/** 技能格子里第 i 个（最后一个可能是"添加"） */
	public static View cell(Activity publish, int grid, int i) {
		// The grid argument is a view id, not a GridView.
		GridView g = (GridView) publish.findViewById(grid);
		// Builds the row for item i with a null convertView, so it works even when that cell is
		// not laid out.
		return g.getAdapter().getView(i, null, g).findViewById(R.id.service_content);
	}

	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// Asserts that the last started intent targets the expected class before building that
		// activity from the same intent, so extras reach it unchanged.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 保存后技能编辑页关掉，结果交回给打开它的页面 */
	private static void saved(final UserSkillEditActivity edit, Activity opener) {
		edit.findViewById(R.id.service_save).performClick();
		// Saving finishes the page only after the server replies, so the test waits for
		// isFinishing instead of checking it at once.
		TestSupport.waitFor("the skill saved", () -> edit.isFinishing());
		// Delivers the edit page's result to the opener, which is what makes the add page close
		// and the publish page refresh.
		shadowOf(opener).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Store.Skill skill(Store st, Store.User u, String name) {
		synchronized (st) {
			// Returns the first skill with that exact name, or null when there is none, read under
			// the store lock.
			return u.skills.stream().filter(s -> s.name.equals(name)).findFirst().orElse(null);
		}
	}

	@Test
	public void addFromTheCategoriesOrByNameThenEditAndDelete() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022601", "小韩");
		PublishActivity publish = openPublish();
		// With no skills yet, the empty teach placeholder is shown and the teach grid is hidden.
		assertTrue(publish.findViewById(R.id.teach_layout).isShown());
		assertFalse(publish.findViewById(R.id.teach_gridview).isShown());

		// 会教的：在分类树 音乐 > 吉他 里点"民谣吉他"，名字就填好了
		publish.findViewById(R.id.add_teach_skill_btn).performClick();
		AddSkillActivity add = next(publish, AddSkillActivity.class);
		final ExpandableListView tree = (ExpandableListView) add.findViewById(R.id.expand_one);
		// The category tree is loaded asynchronously; the adapter stays null until it arrives.
		TestSupport.waitFor("the categories", () -> tree.getExpandableListAdapter() != null);
		assertEquals("音乐", ((Category) tree.getExpandableListAdapter().getGroup(0)).getName());
		// Each first-level child row holds its own ExpandableListView (expand_two), and each of
		// its children holds a GridView of skill buttons; the test opens the first of each level.
		ExpandableListView guitar = (ExpandableListView) tree.getExpandableListAdapter().getChildView(0, 0, false, null, tree)
				.findViewById(R.id.expand_two);
		GridView skills = (GridView) guitar.getExpandableListAdapter().getChildView(0, 0, false, null, guitar)
				.findViewById(R.id.grid_view);
		skills.getAdapter().getView(0, null, skills).findViewById(R.id.button).performClick();
		UserSkillEditActivity edit = next(add, UserSkillEditActivity.class);
		// A skill picked from the tree arrives with its name filled in and locked against editing.
		assertEquals("民谣吉他", ((TextView) edit.findViewById(R.id.service_content)).getText().toString());
		assertFalse(edit.findViewById(R.id.service_content).isEnabled());
		type(edit, R.id.service_des, "弹唱入门");
		type(edit, R.id.service_time, "周末");
		type(edit, R.id.service_place_txt, "北京 海淀");
		// Saving returns the result to the add page, which then closes itself, as asserted next.
		saved(edit, add);
		assertTrue(add.isFinishing());
		Store.Skill guitarSkill = skill(st, me, "民谣吉他");
		// Added through the teach button, so the stored type is 1.
		assertEquals(1, guitarSkill.type);
		assertEquals("弹唱入门", guitarSkill.desc);
		// No price was typed, and the stored money parses as 0.
		assertEquals(0.0, Double.parseDouble(guitarSkill.money), 0);
		// 发布页跟着刷新：一个技能加一个"添加"格子
		assertFalse(publish.findViewById(R.id.teach_layout).isShown());
		// One skill plus the trailing "add" cell gives 2.
		assertEquals(2, ((GridView) publish.findViewById(R.id.teach_gridview)).getAdapter().getCount());

		// 想学的：自己写名字；不写名字不能保存
		publish.findViewById(R.id.add_need_skill_btn).performClick();
		add = next(publish, AddSkillActivity.class);
		add.findViewById(R.id.add_skill_btn).performClick();
		edit = next(add, UserSkillEditActivity.class);
		assertEquals(edit.getString(R.string.need_explain), ((TextView) edit.findViewById(R.id.explain_text)).getText().toString());
		// Saving without a name is refused with a toast, and the page stays open.
		edit.findViewById(R.id.service_save).performClick();
		assertEquals(edit.getString(R.string.write_skill_name), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.service_content, "做饭");
		saved(edit, add);
		// Added through the need button, so the stored type is 0.
		assertEquals(0, skill(st, me, "做饭").type);

		// 点技能修改，再删掉
		cell(publish, R.id.teach_gridview, 0).performClick();
		final UserSkillEditActivity modify = next(publish, UserSkillEditActivity.class);
		// The edit page loads the skill after it opens; the test waits until the saved description
		// appears.
		TestSupport.waitFor("the skill", () -> ((TextView) modify.findViewById(R.id.service_des)).getText().toString().equals("弹唱入门"));
		assertEquals("周末", ((TextView) modify.findViewById(R.id.service_time)).getText().toString());
		type(modify, R.id.service_des, "指弹进阶");
		// 价格写成字母：保存不了，页面还在，服务器上没改
		type(modify, R.id.service_price, "abc");
		modify.findViewById(R.id.service_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(modify.isFinishing());
		// guitarSkill is the live Store object, so an unchanged desc shows the server was not
		// updated.
		assertEquals("弹唱入门", guitarSkill.desc);
		type(modify, R.id.service_price, "80");
		saved(modify, publish);
		assertEquals("指弹进阶", guitarSkill.desc);
		// The second save with price 80 updates both description and money on the same object.
		assertEquals(80.0, Double.parseDouble(guitarSkill.money), 0);
		cell(publish, R.id.teach_gridview, 0).performClick();
		final UserSkillEditActivity delete = next(publish, UserSkillEditActivity.class);
		// Waits for the skill to load before deleting, so the delete acts on a loaded skill.
		TestSupport.waitFor("the skill", () -> ((TextView) delete.findViewById(R.id.service_content)).getText().length() > 0);
		delete.findViewById(R.id.service_delete).performClick();
		TestSupport.waitFor("the deletion", () -> delete.isFinishing());
		assertNull(skill(st, me, "民谣吉他"));
		// With no teach skills left, the placeholder is shown again.
		assertTrue(publish.findViewById(R.id.teach_layout).isShown());
	}

	@Test
	public void atMostEightTeachAndEightLearnSkills() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022611", "小杨");
		synchronized (st) {
			for (int i = 0; i < 8; i++) {
				// Eight type-0 (learn) skills fill that kind; seven type-1 (teach) skills leave
				// one slot.
				st.addSkill(me, 0, "学" + i);
			}
			for (int i = 0; i < 7; i++) {
				st.addSkill(me, 1, "教" + i);
			}
		}
		PublishActivity publish = openPublish();
		// 会教的 7 个，还有"添加"格子；想学的满 8 个，没有
		assertEquals(8, ((GridView) publish.findViewById(R.id.teach_gridview)).getAdapter().getCount());
		assertTrue(((Service) ((GridView) publish.findViewById(R.id.teach_gridview)).getAdapter().getItem(7)).isAddBtn());
		// The learn kind is full, so its 8 cells are all skills and no "add" cell follows.
		assertEquals(8, ((GridView) publish.findViewById(R.id.need_gridview)).getAdapter().getCount());
		assertFalse(((Service) ((GridView) publish.findViewById(R.id.need_gridview)).getAdapter().getItem(7)).isAddBtn());

		// Cell 7 is the "add" cell counted above.
		cell(publish, R.id.teach_gridview, 7).performClick();
		AddSkillActivity add = next(publish, AddSkillActivity.class);
		add.findViewById(R.id.add_skill_btn).performClick();
		UserSkillEditActivity edit = next(add, UserSkillEditActivity.class);
		type(edit, R.id.service_content, "教7");
		saved(edit, add);
		assertEquals(8, me.skills.stream().filter(s -> s.type == 1).count());
		// 再加就满了：会教的一格不剩
		assertEquals(8, ((GridView) publish.findViewById(R.id.teach_gridview)).getAdapter().getCount());
		assertFalse(((Service) ((GridView) publish.findViewById(R.id.teach_gridview)).getAdapter().getItem(7)).isAddBtn());
		// Builds the add page directly with mode 1; with the learn kind already full,
		// add_skill_btn shows max_add_learn_skill instead of opening the edit page.
		add = Robolectric.buildActivity(AddSkillActivity.class, new Intent(context, AddSkillActivity.class).putExtra("mode", 1)).setup().get();
		add.findViewById(R.id.add_skill_btn).performClick();
		assertEquals(add.getString(R.string.max_add_learn_skill), ShadowToast.getTextOfLatestToast());
	}
}
