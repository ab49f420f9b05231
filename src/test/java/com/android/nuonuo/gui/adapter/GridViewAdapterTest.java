/*
 * A GridViewAdapter button shows its category's name and, when clicked, passes that name to the
 * AddSkill hook held on the InterMethod singleton. Because that hook is shared process-wide,
 * tearDown sets it back to null after the test.
 */
package com.android.nuonuo.gui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.gui.bean.Category;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 技能分类网格：点技能按钮把技能名交给添加技能页面。 */
@RunWith(RobolectricTestRunner.class)
public class GridViewAdapterTest {

	@After
	public void tearDown() {
		InterMethod.getInstance().addSkill = null;
	}

	@Test
	public void tappingSkillAddsItsName() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> added = new ArrayList<String>();
		// The recording hook is installed on the singleton before the click, so the adapter finds
		// it there when the button is pressed.
		InterMethod.getInstance().addSkill = new InterMethod.AddSkill() {
			@Override
			public void add(String skill) {
				added.add(skill);
			}
		};
		GridViewAdapter adapter = new GridViewAdapter(activity);
		Category category = new Category();
		category.setName("吉他");
		// The category is added straight into the adapter's own list, which getView then reads for
		// position 0.
		adapter.getCategories().add(category);

		Button button = (Button) adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.button);
		assertEquals("吉他", button.getText().toString());
		button.performClick();
		assertEquals(1, added.size());
		assertEquals("吉他", added.get(0));
	}
}
