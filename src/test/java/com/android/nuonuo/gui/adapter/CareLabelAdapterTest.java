/*
 * Builds one CareLabelAdapter row for a single label and checks the constructor's third argument.
 * With false the choose button is visible, and clicking it hands the same Label instance to the
 * listener. With true the button is GONE. The listener only records the labels it receives, so the
 * test can count the calls.
 */
package com.android.nuonuo.gui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 关注标签网格：可选时按钮把标签交给监听，只显示时没有选择按钮。 */
@RunWith(RobolectricTestRunner.class)
public class CareLabelAdapterTest {

	@Test
	public void chooseButtonHandsLabelOverUnlessOnlyShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Label> labels = new ArrayList<Label>();
		Label label = new Label();
		label.setLabelName("摄影");
		labels.add(label);
		final List<Label> clicked = new ArrayList<Label>();

		CareLabelAdapter adapter = new CareLabelAdapter(activity, labels, false);
		adapter.setLabelClickListener(new CareLabelAdapter.OnLabelClickListener() {
			@Override
			public void click(Label l) {
				clicked.add(l);
			}
		});
		// A null convertView makes the adapter build a new row, and the FrameLayout serves as its
		// parent.
		View row = adapter.getView(0, null, new FrameLayout(activity));
		View chooseBtn = row.findViewById(R.id.label_choose_btn);
		assertEquals(View.VISIBLE, chooseBtn.getVisibility());
		chooseBtn.performClick();
		assertEquals(1, clicked.size());
		// assertSame checks identity: the listener gets the list's own Label object.
		assertSame(label, clicked.get(0));

		View shownRow = new CareLabelAdapter(activity, labels, true).getView(0, null, new FrameLayout(activity));
		assertEquals(View.GONE, shownRow.findViewById(R.id.label_choose_btn).getVisibility());
	}
}
