/*
 * Plays a topic's videos on the detail screen, then checks praise, comment, collect and share on
 * the current video and the play counts reported on leaving. The video helper seeds posts of type
 * 18, each with one file pair, under a shared title, and the screen is opened with that title.
 * ShadowMediaPlayer is set up so every source lasts 2000 ms at 320×240, so advancing the main
 * looper's clock moves playback from one video to the next. Once playback stops, the later actions
 * all target the second video, and destroying the screen sends each video's play count to the
 * server.
 */
package com.android.nuonuo.gui.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.widget.CustomShareDialog;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** 话题的视频：播放（放完接着放下一个）、点赞、评论、收藏、分享，离开时报播放次数。 */
@RunWith(RobolectricTestRunner.class)
public class VideoSkillDetailAtyTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds a video post: fType 18 plus one file entry made of a video path and a preview image
	 * path. The title groups the posts into the topic the screen is opened with.
	 */
	private static Store.Post video(Store st, long uid, String title, String text) {
		Store.Post p = st.newPost(uid);
		p.fType = 18;
		p.title = title;
		p.content = text;
		p.files.add(new Store.PostFile("/files/seed/v21.mp4", "/files/seed/topic.png"));
		return p;
	}

	@Test
	public void watchesATopicsVideos() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021601", "看视频");
		Store.User teacher = st.register("13900021602", null, "二胡老师");
		Store.Post first, second;
		synchronized (st) {
			second = video(st, teacher.id, "二胡21", "第二课");
			// The second lesson is created first, yet the screen starts on the first lesson, so
			// this test depends on display order being the reverse of creation order.
			first = video(st, teacher.id, "二胡21", "第一课");
		}
		// 播放器：每个视频 320x240，2 秒
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			// The size is written into the shadow's fields as each player is created, so every
			// player reports 320×240.
			ReflectionHelpers.setField(shadow, "videoWidth", 320);
			ReflectionHelpers.setField(shadow, "videoHeight", 240);
		});
		Intent intent = new Intent(context, VideoSkillDetailAty.class).putExtra("title", "二胡21");
		ActivityController<VideoSkillDetailAty> controller = Robolectric.buildActivity(VideoSkillDetailAty.class, intent).setup();
		final VideoSkillDetailAty activity = controller.get();
		final TextView describe = (TextView) activity.findViewById(R.id.expandableTextView);
		// The description view shows the current video's text, so the test uses it to tell which
		// video is loaded.
		TestSupport.waitFor("the videos", () -> describe.getText().toString().equals("第一课"));
		assertEquals("二胡老师", ((TextView) activity.findViewById(R.id.tv_userName)).getText().toString());

		activity.findViewById(R.id.viewPager_video).findViewById(R.id.imgBtn_play).performClick();
		// Pressing play raises the view count for the first video to 1 straight away.
		assertEquals("1" + activity.getString(R.string.play_num), ((TextView) activity.findViewById(R.id.tv_lookNum)).getText().toString());
		// 第一个放完，接着放第二个，再放完就提示都看完了
		TestSupport.waitFor("the next video", () -> describe.getText().toString().equals("第二课"));
		// 第二个只放一次，播放量只加一
		assertEquals("1" + activity.getString(R.string.play_num), ((TextView) activity.findViewById(R.id.tv_lookNum)).getText().toString());
		// Advancing the clock 3 s lets the second 2-second video end. With no third video, the
		// screen shows the all-finished toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(activity.getString(R.string.has_finished_all_the_video), ShadowToast.getTextOfLatestToast());

		final TextView praise = (TextView) activity.findViewById(R.id.btn_praise);
		praise.performClick();
		// The praise goes to the server; the button shows the new count only after the reply.
		TestSupport.waitFor("the praise", () -> praise.getText().toString().equals("1"));
		synchronized (st) {
			assertTrue(second.praises.contains(me.id));
		}
		// A second tap only brings up the already-praised toast.
		praise.performClick();
		assertEquals(activity.getString(R.string.already_praise), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.btn_comment).performClick();
		Intent comment = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommentAty.class.getName(), comment.getComponent().getClassName());
		// The comment screen receives the current (second) video as a serialized Dynamic, matched
		// here by id.
		assertEquals(second.id, ((Dynamic) comment.getSerializableExtra("dynamic")).getId());

		activity.findViewById(R.id.mx_topright).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) menu.getContentView().findViewById(R.id.lv_ppw)).performItemClick(null, 0, 0);
		TestSupport.waitFor("the collect", () -> activity.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st) {
			assertTrue(me.collects.contains(second.id));
		}

		activity.findViewById(R.id.btn_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomShareDialog);

		// 离开时把放过的两个视频的播放次数报给服务器
		controller.pause().stop().destroy();
		final Store.Post a = first, b = second;
		// The counts are reported after destroy and asynchronously, so they are polled. Each video
		// was played once, so each pv must be 1.
		TestSupport.waitFor("the play counts", () -> {
			synchronized (st) {
				return a.pv == 1 && b.pv == 1;
			}
		});
	}
}
