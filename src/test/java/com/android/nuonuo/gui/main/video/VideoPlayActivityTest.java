/*
 * A single Robolectric test plays a post's video. It seeds a post holding an mp4, opens the post
 * from the feed with the Posts helpers, and builds VideoPlayActivity from the intent the post
 * starts. It then drives ShadowMediaPlayer by hand: running the surface callbacks, waiting for
 * PREPARED and reporting the video size, after which playback must have started. Pause and resume,
 * a player error followed by re-preparation on a second player, and a zero-size video are checked
 * in turn.
 */
package com.android.nuonuo.gui.main.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.main.dynamic.DynamicDetails;
import com.android.nuonuo.gui.main.dynamic.Posts;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** 帖子的视频：点开播放（画面建好、播放器准备好并知道画面大小后开始），暂停，出错。帖子里的视频不给保存。 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void playsAPostsVideo() throws Exception {
		Store st = TestSupport.server();
		TestSupport.loginAs(context, "13900020061", "阿六一");
		Store.User author = st.register("13900020062", null, "阿六二");
		synchronized (st) {
			Store.Post p = st.newPost(author.id);
			p.content = "一段视频";
			p.fType = 18;
			// The file is 1024 zero bytes; how the player treats it comes from the media info
			// registered below, not the bytes.
			String path = st.saveFile("v.mp4", new byte[1024]);
			p.files.add(new Store.PostFile(path, path));
		}
		DynamicDetails details = Posts.open(Posts.feed(context, "6", String.valueOf(author.id), "一段视频"), "一段视频");
		details.findViewById(R.id.simple_photo).performClick();
		Intent play = shadowOf(details).getNextStartedActivity();
		assertTrue(play.getStringExtra("path").endsWith(".mp4"));
		// MediaInfo(5000, 0) gives this source a 5000 ms duration and no preparation delay;
		// without it the shadow player has nothing set up for the path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getStringExtra("path")), new ShadowMediaPlayer.MediaInfo(5000, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every MediaPlayer created is collected, so players.get(0) is the first one and get(1)
		// the one made after the error.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		VideoPlayActivity video = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
		// The top-right save button is hidden for post videos.
		assertEquals(View.GONE, video.findViewById(R.id.mx_topright).getVisibility());
		// 画面建好后播放器开始准备
		SurfaceView surface = (SurfaceView) video.findViewById(R.id.preview_surface_view);
		// The fake surface holder never creates a surface, so each registered callback is told by
		// hand, which starts preparation.
		for (SurfaceHolder.Callback cb : ((ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder()).getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		TestSupport.waitFor("prepared", () -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.PREPARED);
		// The size listener has no public getter, so it is read from the player's field by
		// reflection and called with 320×240.
		MediaPlayer.OnVideoSizeChangedListener size = ReflectionHelpers.getField(players.get(0), "mOnVideoSizeChangedListener");
		size.onVideoSizeChanged(players.get(0), 320, 240);
		assertTrue(players.get(0).isPlaying());
		// The total time label shows the 5000 ms duration formatted by Method.toTime.
		assertEquals(Method.toTime(5000), ((TextView) video.findViewById(R.id.total_time_text)).getText().toString());

		// 暂停，再播
		video.findViewById(R.id.video_play_btn).performClick();
		assertFalse(players.get(0).isPlaying());
		video.findViewById(R.id.video_play_btn).performClick();
		assertTrue(players.get(0).isPlaying());

		// 播放出错：提示，放掉播放器；再点播放重新准备
		shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		TestSupport.waitFor("the error", () -> video.getString(R.string.error_net).equals(ShadowToast.getTextOfLatestToast()));
		video.findViewById(R.id.video_play_btn).performClick();
		TestSupport.waitFor("prepared again", () -> players.size() == 2 && shadowOf(players.get(1)).getState() == ShadowMediaPlayer.State.PREPARED);
		// 读不出画面大小的视频放不了
		size = ReflectionHelpers.getField(players.get(1), "mOnVideoSizeChangedListener");
		// A reported size of 0×0 shows play_error_prompt and leaves the second player stopped.
		size.onVideoSizeChanged(players.get(1), 0, 0);
		TestSupport.waitFor("the prompt", () -> video.getString(R.string.play_error_prompt).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(players.get(1).isPlaying());
	}
}
