package com.android.nuonuo.gui.main.skill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.util.AnalyDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 按技能找人：搜的技能词（分类 id "-99"），再筛"教"，列出教这门技能的人。 */
@RunWith(RobolectricTestRunner.class)
public class SkillActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof UserBean) {
				names.add(((UserBean) adapter.getItem(i)).name);
			}
		}
		return names;
	}

	@Test
	public void findsTheTeachersOfASkill() throws Exception {
		Store st = TestSupport.server();
		st.addSkill(st.register("13900025601", null, "陈老师"), 1, "尤克里里");
		st.addSkill(st.register("13900025602", null, "小赵"), 0, "尤克里里");
		Store.User me = st.register("13900025603", null, "小孙");
		JSONObject answer = new JSONObject().put("uAuth", st.login(me)).put("uId", me.id);
		AnalyDataUtil.getAnalyDataUtil().analyLoginInfo(answer, me.account, "", 0, SystemParams.getParams().getSp(context));

		// 技能搜索框里输入的词
		Category typed = new Category();
		typed.setId("-99");
		typed.setName("尤克里里");
		Intent intent = new Intent(context, SkillActivity.class).putExtra("mycategory", typed);
		SkillActivity activity = Robolectric.buildActivity(SkillActivity.class, intent).setup().get();
		assertEquals("尤克里里", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_down_view)).refreshableView;
		final TextView none = (TextView) activity.findViewById(R.id.no_search_layout);
		TestSupport.waitFor("the first search", () -> none.isShown() || !names(list).isEmpty());

		activity.findViewById(R.id.nunu_teach).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listview_one)).performItemClick(null, 1, 1);
		assertEquals(activity.getString(R.string.teach), ((TextView) activity.findViewById(R.id.nunu_teach)).getText().toString());
		TestSupport.waitFor("the teachers", () -> names(list).contains("陈老师"));
		assertEquals(1, names(list).size());
	}
}
