/*
 * Shows local videos in a grid, each cell with a duration label and a thumbnail. getView shows
 * only thumbnails already in the in-memory map, and showImage produces the missing ones for a
 * range of positions. Each thumbnail is made on BitmapLoader's image thread pool through
 * MediaStore, then posted back through this adapter's Handler. There it is stored by video path
 * and set on whichever ImageView in the GridView currently carries that path as its tag. The path
 * tag written in getView is therefore what links a finished background job to the right cell, and
 * a cell bound before its thumbnail exists shows a plain colour until then.
 */
package com.android.nuonuo.gui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.bean.VideoInfo;
import com.android.nuonuo.http.BitmapLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地视频网格：缩略图和时长；缩略图只给可见的格子在后台生成(showImage)
 */
public class VideoAdappter extends BaseAdapter {
	private Context context;
	private List<VideoInfo> videos;
	private GridView gridView;
	/**
	 * Background results are posted through this Handler, so the map write and the view update run
	 * on the thread that built the adapter, not on a pool thread.
	 */
	private Handler handler = new Handler();
	/** 已生成的缩略图，按视频路径保存 */
	private Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

	public VideoAdappter(Context context, List<VideoInfo> videos, GridView gridView) {
		this.context = context;
		this.videos = videos;
		this.gridView = gridView;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.video_gridview_item, parent, false);
			holder.video_img_view = (ImageView) convertView.findViewById(R.id.video_img_view);
			holder.video_time_text = (TextView) convertView.findViewById(R.id.video_time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VideoInfo videoInfo = videos.get(position);
		// Method.toTime formats the raw time value that VideoInfo holds.
		holder.video_time_text.setText(Method.toTime(videoInfo.getTime()));
		// tag记下这一格当前要显示的视频，后台生成完后据此判断格子是否已被复用
		holder.video_img_view.setTag(videoInfo.getPath());
		// A miss in the map does not start a load here. The cell keeps the placeholder colour
		// until showImage covers its position.
		Bitmap bitmap = thumbnails.get(videoInfo.getPath());
		if (bitmap != null) {
			holder.video_img_view.setImageBitmap(bitmap);
		} else {
			holder.video_img_view.setImageResource(R.color.C282828);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView video_img_view;
		TextView video_time_text;
	}

	/**
	 * 为从firstVisible起的visibleCount个格子生成缩略图
	 */
	public void showImage(int firstVisible, int visibleCount) {
		// Clamped so that a range running past the end stops at the last video. Example: with 20
		// videos, firstVisible 18 and visibleCount 6 give end = min(24, 20) = 20, so positions 18
		// and 19 are processed.
		int end = Math.min(firstVisible + visibleCount, videos.size());
		for (int i = firstVisible; i < end; i++) {
			final VideoInfo videoInfo = videos.get(i);
			// A video is recorded in the map only once its thumbnail exists, so a path whose job
			// is still running does not match this check.
			if (videoInfo == null || thumbnails.containsKey(videoInfo.getPath())) {
				continue;
			}
			// The Context is cast to Activity to reach the loader's pool, so the adapter must be
			// built with an Activity.
			BitmapLoader.getBitmapLoader((Activity) context).getImgThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread. If getThumbnail returns null, nothing is stored and
					// the path stays eligible for a later showImage call.
					final Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
							videoInfo.getId(), MediaStore.Video.Thumbnails.MINI_KIND, null);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (bitmap != null) {
								thumbnails.put(videoInfo.getPath(), bitmap);
								// findViewWithTag finds the cell now tagged with this path. If
								// that cell has been recycled for another video or is no longer in
								// the grid, no view matches and only the map is updated.
								ImageView imageView = (ImageView) gridView.findViewWithTag(videoInfo.getPath());
								if (imageView != null) {
									imageView.setImageBitmap(bitmap);
								}
							}
						}
					});
				}
			});
		}
	}
}
