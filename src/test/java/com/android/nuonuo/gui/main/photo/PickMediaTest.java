/*
 * Tests the media picker reached from PublishDynamic's add cell. Each choice opens a screen by
 * intent; the test builds that screen itself, drives it, and passes its result back with
 * receiveResult down the chain to PublishDynamic. The device's media store is the Gallery
 * provider, registered under the "media" authority and filled in each test with image or video
 * rows that point at files in the app's DCIM folder. Recording uses Robolectric's shadow camera,
 * audio record and media codecs, which are set up inside the recording test. setUp logs in and
 * opens a fresh PublishDynamic before each test.
 */
package com.android.nuonuo.gui.main.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.main.dynamic.PublishDynamic;
import com.android.nuonuo.gui.main.video.ChooseVideoActivity;
import com.android.nuonuo.gui.main.video.RecorderActivity;
import com.android.nuonuo.gui.main.video.VideoPreviewActivity;
import com.android.nuonuo.gui.widget.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * 给要用照片或视频的界面选媒体（这里是发帖）：功能框里拍照、从相册选、录像、导入本机视频。
 * 设备的媒体库是下面的 Gallery；录像用的摄像头、麦克风和编码器是 Robolectric 的，测试把它们装成一台能录像的设备。
 */
@RunWith(RobolectricTestRunner.class)
public class PickMediaTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The screen that starts every picker and finally receives the result.
	 */
	private PublishDynamic publish;
	/**
	 * App-specific external DCIM folder where the tests write their image and video files.
	 */
	private File dcim;

	/** 设备的媒体库：照片和视频各一张表 */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can fill the rows and the provider, which Robolectric creates, can
		 * return them; both are replaced in setUp before each test.
		 */
		static MatrixCursor images, videos;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the projection, selection and sort order: any URI whose path contains "/video/"
		 * gets the video rows, and every other URI gets the image rows.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return uri.getPath().contains("/video/") ? videos : images;
		}

		/**
		 * Only queries matter here; type, insert, delete and update do nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.loginAs(context, "13924000701", "发帖人");
		dcim = context.getExternalFilesDir("DCIM");
		dcim.mkdirs();
		// The column names follow MediaStore's; rows added later must match these column orders.
		Gallery.images = new MatrixCursor(new String[] { "_id", "bucket_id", "bucket_display_name", "_data", "orientation" });
		Gallery.videos = new MatrixCursor(new String[] { "_id", "_display_name", "_data", "_size", "duration" });
		// Registering under "media", MediaStore's authority, routes the app's media queries to
		// Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		publish = Robolectric.buildActivity(PublishDynamic.class).setup().get();
	}

	/**
	 * Writes a real 40 by 30 PNG so that screens decoding the file get a valid image.
	 */
	private File png(String name) throws Exception {
		File f = new File(dcim, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	/** 点发帖界面的加号，在功能框里点一项，返回它启动的界面 */
	private Intent choose(int button) {
		// The last cell of the photo grid is the add button, so its index is count - 1, which is 0
		// while no photos are chosen.
		GridView grid = grid();
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(add), add, add);
		// The function dialog is the latest one shown; the intent started by the clicked button is
		// returned for the test to drive.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return shadowOf(publish).getNextStartedActivity();
	}

	private GridView grid() {
		return (GridView) publish.findViewById(R.id.add_dynamic_photo_gridview);
	}

	/**
	 * Each step advances the main looper 100 ms and sleeps 20 ms of real time so other threads can
	 * run; idle(200) makes 2 steps, and anything under 100 ms makes none.
	 */
	private static void idle(int millis) throws InterruptedException {
		for (int i = 0; i < millis / 100; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	@Test
	public void photosArePickedFromTheAlbumsOrTakenWithTheCamera() throws Exception {
		// Three images in one bucket, so the album list should show a single album.
		for (int i = 1; i <= 3; i++) {
			Gallery.images.addRow(new Object[] { i, "cam", "Camera", png("p" + i + ".png").getPath(), 0 });
		}
		Intent albums = choose(R.id.photo_btn);
		// The album screen is opened with type 6, as asserted.
		assertEquals(6, albums.getIntExtra("type", 0));
		ActivityController<PhotoAlbumActivity> albumController = Robolectric.buildActivity(PhotoAlbumActivity.class, albums).setup();
		PhotoAlbumActivity albumScreen = albumController.get();
		final ListView albumList = (ListView) albumScreen.findViewById(R.id.album_gridview);
		TestSupport.waitFor("the albums", () -> albumList.getAdapter() != null && albumList.getAdapter().getCount() == 1);
		albumList.performItemClick(albumList.getChildAt(0), 0, 0);
		Intent photos = shadowOf(albumScreen).getNextStartedActivity();
		PhotoActivity photoScreen = Robolectric.buildActivity(PhotoActivity.class, photos).setup().get();
		GridView photoGrid = (GridView) photoScreen.findViewById(R.id.photo_gridview);
		assertEquals(3, photoGrid.getAdapter().getCount());
		Button finish = (Button) photoScreen.findViewById(R.id.finish_btn);
		// Finish starts disabled while nothing is chosen; two picks give the label finish(2/9).
		assertTrue(!finish.isEnabled());
		photoGrid.getChildAt(0).findViewById(R.id.photo_choose_btn).performClick();
		photoGrid.getChildAt(2).findViewById(R.id.photo_choose_btn).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.finish) + "(2/9)", finish.getText().toString());
		finish.performClick();
		// Hands the photo screen's result to the album screen, which must then finish; the album
		// screen is torn down before its own result goes to PublishDynamic.
		shadowOf(albumScreen).receiveResult(photos, Activity.RESULT_OK, shadowOf(photoScreen).getResultIntent());
		assertTrue(albumScreen.isFinishing());
		albumController.pause().stop().destroy();
		shadowOf(publish).receiveResult(albums, Activity.RESULT_OK, shadowOf(albumScreen).getResultIntent());
		// Three cells: the two photos plus the add cell.
		TestSupport.waitFor("the two photos", () -> grid().getAdapter().getCount() == 3);
		// The shared selection map in SystemParams must be empty once the photos are handed over.
		assertEquals(0, SystemParams.getParams().getChoosePhotoMap().size());

		// 拍照：相机把照片写到应用给的文件里
		Intent camera = choose(R.id.take_photo_btn);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = new File(output.getPath());
		// The capture intent must point at the app's image save folder and its current image name.
		assertEquals(new File(Method.getIdSaveImgPath(context), SystemParams.getParams().getImgName(context)), shot);
		// Moving a PNG to that path plays the camera's part; the result intent is null, so the app
		// has to read the file at the path it chose.
		png("shot.png").renameTo(shot);
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		// The fourth cell is the photo just taken.
		TestSupport.waitFor("the photo taken", () -> grid().getAdapter().getCount() == 4);
	}

	@Test
	public void aVideoIsImportedAfterItsPreviewOnlyUpToTenMegabytes() throws Exception {
		// Only trip.mp4 exists on disk, at 5000 bytes; the other rows describe files that are
		// never written.
		File video = new File(dcim, "trip.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[5000]);
		out.close();
		// big.mp4 reports 10485761 bytes, one more than 10 × 1024 × 1024, which puts it over the
		// ten-megabyte limit.
		Gallery.videos.addRow(new Object[] { 7, "big.mp4", new File(dcim, "big.mp4").getPath(), 10485761L, 60000 });
		Gallery.videos.addRow(new Object[] { 8, "clip.3gp", new File(dcim, "clip.3gp").getPath(), 4000L, 2000 });
		Gallery.videos.addRow(new Object[] { 9, "trip.mp4", video.getPath(), 5000L, 3000 });
		Intent chooser = choose(R.id.import_video_btn);
		ChooseVideoActivity videos = Robolectric.buildActivity(ChooseVideoActivity.class, chooser).setup().get();
		GridView grid = (GridView) videos.findViewById(R.id.video_gridview);
		// 只列 mp4
		assertEquals(2, grid.getAdapter().getCount());

		// Position 0 is big.mp4 and position 1 is trip.mp4: the mp4 rows in cursor order.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		VideoPreviewActivity big = Robolectric.buildActivity(VideoPreviewActivity.class, shadowOf(videos).getNextStartedActivity()).setup().get();
		big.findViewById(R.id.preview_send_btn).performClick();
		// Sending the oversized video shows the limit toast and keeps the preview open.
		assertEquals(context.getString(R.string.video_not_exceed_ten), ShadowToast.getTextOfLatestToast());
		assertTrue(!big.isFinishing());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent previewIntent = shadowOf(videos).getNextStartedActivity();
		VideoPreviewActivity preview = Robolectric.buildActivity(VideoPreviewActivity.class, previewIntent).setup().get();
		preview.findViewById(R.id.preview_send_btn).performClick();
		// trip.mp4 is accepted, and its result is passed through the chooser to PublishDynamic.
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		shadowOf(videos).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		shadowOf(publish).receiveResult(chooser, Activity.RESULT_OK, shadowOf(videos).getResultIntent());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.video_pre_layout).getVisibility());
		// The size label comes from the file's 5000 bytes through Method.setFileSize.
		assertEquals(Method.setFileSize(5000), ((TextView) publish.findViewById(R.id.video_size_text)).getText().toString());
	}

	@Test
	public void aVideoIsRecordedWhileTheButtonIsHeldAndHandedBack() throws Exception {
		// 设备：一个后置摄像头、按真实速度出声音的麦克风、H.264/AAC 编码器（把输入原样输出）
		Camera.CameraInfo back = new Camera.CameraInfo();
		// Registers one back-facing camera at id 0.
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		// Each read sleeps as long as its samples last at 44100 per second, so 4410 samples take
		// 100 ms; max keeps small reads at 1 ms or more, and every requested sample is reported as
		// read.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(Math.max(1, size * 1000L / 44100));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		// Registers an H.264 and an AAC encoder; only the video encoder advertises an input color
		// format, YUV420 semi-planar.
		for (String mime : new String[] { "video/avc", "audio/mp4a-latm" }) {
			MediaFormat format = new MediaFormat();
			format.setString(MediaFormat.KEY_MIME, mime);
			boolean isVideo = mime.startsWith("video");
			ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime).setIsEncoder(true)
					.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
							.setIsEncoder(true).setColorFormats(isVideo
									? new int[] { MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar } : null)
							.build()).build());
			// Each encoder copies its input to its output unchanged, with 1 << 20, that is 1048576
			// bytes, as its buffer sizes.
			ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
		}

		Intent record = choose(R.id.take_video_btn);
		RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, record).setup().get();
		final ViewGroup preview = (ViewGroup) recorder.findViewById(R.id.recorder_surface_parent);
		// The recorder adds a CameraView to this parent; the test waits until it is the only
		// child.
		TestSupport.waitFor("the camera preview", () -> preview.getChildCount() == 1 && preview.getChildAt(0) instanceof CameraView);
		CameraView cameraView = (CameraView) preview.getChildAt(0);
		// The view is told its surface exists before its camera is read.
		created(cameraView);
		Camera camera = cameraView.getmCamera();
		// One YUV420 frame is width × height × 3 / 2 bytes; for example, a 640 by 480 preview
		// gives 460800.
		byte[] frame = new byte[cameraView.previewWidth * cameraView.previewHeight * 3 / 2];

		// 按住录一段，松开
		View button = recorder.findViewById(R.id.recorder_btn);
		// Pressing starts a segment; eight frames, each followed by 200 ms of idling, are fed in
		// before the release.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 0; i < 8; i++) {
			shadowOf(camera).invokePreviewCallback(frame);
			idle(200);
		}
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The release closes one segment holding all eight frames.
		assertEquals(1, cameraView.allVideoList.size());
		assertEquals(8, cameraView.allVideoList.get(0).size());

		// 完成键在进度条画到 4 秒后可点；进度条画在 Surface 上，这里没有，直接点
		recorder.findViewById(R.id.recorder_finish_btn).performClick();
		// Waits until the recorder sets its result.
		TestSupport.waitFor("the recording", () -> shadowOf(recorder).getResultIntent() != null);
		Intent result = shadowOf(recorder).getResultIntent();
		File file = new File(result.getStringExtra("filePath"));
		assertTrue(file.getPath().startsWith(Method.getIdSaveVideoPath(context)));
		// The file must hold more than 1024 bytes, and the fileSize extra must equal its length.
		assertTrue(file.length() > 1024);
		assertEquals(file.length(), result.getLongExtra("fileSize", 0));
		shadowOf(publish).receiveResult(record, Activity.RESULT_OK, result);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.video_pre_layout).getVisibility());
		// No toast should have appeared during the whole flow.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** 设备建好了预览用的 Surface */
	private static void created(SurfaceView view) {
		// Robolectric's fake holder keeps the callbacks added to it; calling surfaceCreated on
		// each one makes the view act as if its surface had been created.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}
}
