/*
 * Shows a swipeable gallery of Media items passed in the launching Intent, and lets the user save
 * the current one. initData reads the list and the start name, picks the first page and installs
 * SamplePagerAdapter. Each page asks the shared BitmapLoader for its image. The loader's callback
 * is posted back through handler, and the page then gets a view chosen by the result type. The goe
 * button opens a CustomSavePopup built with this activity, and the save branch of onClick copies
 * the shown page's local file. onDestroy shuts down both of the loader's thread pools.
 */
package com.android.nuonuo.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.widget.RegionImageView;
import com.android.nuonuo.gui.widget.popup.CustomSavePopup;
import com.android.nuonuo.http.BitmapLoader;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PhotoPagerActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private HackyViewPager mViewPager;
	/**
	 * Set only from the Intent extra; if the extra is missing it stays null and no adapter is
	 * installed.
	 */
	private List<Media> mediaList;
	/**
	 * Zero-based page to open on; stays 0 when no item's file URL matches showImgName.
	 */
	private int currentIndex;
	private BitmapLoader bitmapLoader;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * loader callbacks run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Item last picked for saving; written only in the save button branch.
	 */
	private Media media;
	private String showImgName;
	private SystemParams params;
	private Button goeButton;
	
	/**
	 * A new popup is made on each goe click, and closePopup only dismisses the latest one.
	 */
	private CustomSavePopup savePopup;
	private TextView currentText, allText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callery);
		params = SystemParams.getParams();
		bitmapLoader = BitmapLoader.getBitmapLoader(this);
		// initUI must run first, because initData writes into the text views and pager that it
		// looks up.
		initUI();
		initData();
	}

	private void initUI() {
		mViewPager = (HackyViewPager) findViewById(R.id.viewer);
		currentText = (TextView) findViewById(R.id.current_text);
		allText = (TextView) findViewById(R.id.all_text);
		goeButton = (Button) findViewById(R.id.goe_btn);
		goeButton.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			showImgName = intent.getStringExtra("showImgName");
			// Unchecked cast: the extra must be a serializable List of Media.
			mediaList = (List<Media>) intent.getSerializableExtra("sDrawables");
			if (mediaList != null) {
				if (showImgName != null && !showImgName.equals("")) {
					// The loop does not stop at a match, so the last match wins: with file URLs a,
					// b, a and showImgName a, currentIndex becomes 2.
					for (int i = 0; i < mediaList.size(); i++) {
						Media media = mediaList.get(i);
						String fileName = media.getFileUrl();
						if (fileName.equals(showImgName)) {
							currentIndex = i;
						}
					}
				}

				// The counters are filled only for a non-empty list, and they display one-based,
				// so index 2 shows as 3.
				if (mediaList.size() > 0) {
					allText.setText(String.valueOf(mediaList.size()));
					currentText.setText(String.valueOf(currentIndex + 1));
				}
				mViewPager.setAdapter(new SamplePagerAdapter());
				mViewPager.setOnPageChangeListener(this);
				mViewPager.setCurrentItem(currentIndex);
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Turns the zero-based page index into the one-based counter the user sees.
		currentText.setText(String.valueOf(position + 1));
	}

	class SamplePagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			// mediaList is non-null here, because the adapter is only created inside initData's
			// null check.
			return mediaList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			final Context context = container.getContext();
			Media media = mediaList.get(position);
			// The GIF and region cases read straight from this local path and do not use the
			// decoded bitmap.
			final String path = media.getFileUrl();
			
			// Inflated with no parent; it is attached to the container just before it is returned.
			View view = LayoutInflater.from(PhotoPagerActivity.this).inflate(R.layout.show_image_layout, null);
			final RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.main_layout);
			final ImageView loadImageView = (ImageView) view.findViewById(R.id.load_imageview);
			// The spinner's drawable in show_image_layout must be an AnimationDrawable, or this
			// cast throws.
			final AnimationDrawable drawable = (AnimationDrawable) loadImageView.getDrawable();

			showLoadImageView(loadImageView, drawable);
			// The callback is sent through handler so that view changes happen on the main thread,
			// whatever thread setImage calls it from.
			bitmapLoader.setImage(media, new BitmapLoader.ReturnImage() {

				@Override
				public void result(final int type, final Bitmap bitmap) {

					handler.post(new Runnable() {

						@Override
						public void run() {
							hideLoadImageView(loadImageView, drawable);
							// The layout's tag holds the image view already added to this page, so
							// a later callback for the same page reuses it instead of adding a
							// second one.
							ImageView imageView = (ImageView) layout.getTag();
							// Result types: 0 is an animated GIF read from the file path, 1 a
							// decoded bitmap, 2 a large image drawn region by region from the
							// path, 3 a failed load, which only stops the spinner.
							switch (type) {
							// gif
							case 0:
								if (imageView == null) {
									imageView = new GifImageView(context);
								}
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								playGif(imageView, path);
								break;

							// 普通图片
							case 1:
								if (imageView == null) {
									imageView = new PhotoView(context);
								}
								imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
								imageView.setImageBitmap(bitmap);
								break;

							// 大图，按区域加载
							case 2:
								if (imageView == null) {
									imageView = new RegionImageView(context, params.getHeight(PhotoPagerActivity.this), params.getWidth(PhotoPagerActivity.this),
											Method.getStatusBarHeight(PhotoPagerActivity.this), path);
								}
								// For this type the decoded bitmap is not used; the region view
								// already got its path in the constructor.
								imageView.setImageBitmap(null);
								break;
							}

							// Type 3 or an unknown type leaves imageView null when there is no
							// tag, so nothing is added; the tag check keeps a reused view from
							// being added twice.
							if (imageView != null && layout.getTag() == null) {
								layout.setTag(imageView);
								layout.addView(imageView, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
										android.view.ViewGroup.LayoutParams.MATCH_PARENT));
							}
						}
					});
				}
			});

			// The same view is added and returned, so isViewFromObject can match it by identity
			// and destroyItem can remove it.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	
	/**
	 * Calling this on a spinner that is already shown and running changes nothing.
	 */
	private void showLoadImageView(ImageView loadImageView, AnimationDrawable drawable) {
		if(loadImageView.getVisibility() == View.GONE) {
			loadImageView.setVisibility(View.VISIBLE);
		}
		if(drawable != null) {
			if(!drawable.isRunning()){
				drawable.start();
			}
		}
		
	}
	
	/**
	 * With a null drawable this only hides the view.
	 */
	private void hideLoadImageView(ImageView loadImageView, AnimationDrawable drawable) {
		if(loadImageView.getVisibility() == View.VISIBLE) {
			loadImageView.setVisibility(View.GONE);
		}
		if(drawable != null) {
			if(drawable.isRunning()) {
				drawable.stop();
			}
		}
	}
	
	
	/**
	 * GifDrawable decodes straight from the file path; any failure is printed, and the view keeps
	 * whatever it showed before.
	 */
	private void playGif(ImageView imageView, String path) {
		try {
			GifDrawable gifDrawable = new GifDrawable(path);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageDrawable(gifDrawable);
			gifDrawable.start();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goe_btn:
			savePopup = new CustomSavePopup(v, this);
			// The popup is anchored at the bottom centre of main_layout with no offset.
			savePopup.showAtLocation((View) findViewById(R.id.main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		
		case R.id.cancel_btn:
			closePopup();
			break;
		case R.id.save_btn:
			// Saves the page on screen now, not the one the activity opened on.
			media = mediaList.get(mViewPager.getCurrentItem());
			if (media != null) {
				String path = media.getFileUrl();
				String url = media.getUrl();
				save(path,url);
			} 
			break;
		}
	}
	
	/**
	 * Closes the popup first, then copies only an existing, non-empty local file into
	 * Method.createSaveDir(), named with the current time in milliseconds plus the extension; any
	 * exception is printed.
	 */
	private void save(String path ,String url){
		closePopup();
		try {
			File file = new File(path);
			if (file.exists() && file.length() > 0) {
				// 保存照片
				String endStr = ".png";
				// The extension comes from the remote URL: "…/a.jpg" gives ".jpg"; with no URL, or
				// no dot in its file name part, the copy is named ".png".
				if (url != null) {
					int dot = url.lastIndexOf(".");
					if (dot > url.lastIndexOf("/")) {
						endStr = url.substring(dot,
								url.length());
					}
				}

				File saveFile = new File(Method.createSaveDir(),
						System.currentTimeMillis() + endStr);

				Method.writeToSd(file, saveFile);
				Method.uploadFileSD(this,saveFile.getAbsolutePath(), R.string.save_photo);
			} else {
				Method.showToast(
						getString(R.string.save_image_not_exist), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void closePopup(){
		// The null check covers a cancel or save click before any popup has been made.
		if (savePopup !=null && savePopup.isShowing()) {
			savePopup.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmapLoader.shutDownThreadPool();
		bitmapLoader.shutDownGifThreadPool();
	}
	
}
