/*
 * Shows a full-screen image gallery. The intent supplies a serialized list of Media and the file
 * path of the image to open first. initData finds that image's index, fills the "current / total"
 * counters and attaches a pager adapter. Each page inflates a layout with an animated loading
 * indicator and asks BitmapLoader for the image; the callback's type code picks a GifImageView,
 * PhotoView or RegionImageView, built on the main thread. The media field follows the page in
 * view, so the popup's save button copies that file into the save directory under a
 * millisecond-timestamp name.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.widget.RegionImageView;
import com.android.nuonuo.gui.widget.popup.CustomPhotoPopup;
import com.android.nuonuo.http.BitmapLoader;
import com.android.nuonuo.http.BitmapLoader.ReturnImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ViewPagerActivity extends Activity implements OnPageChangeListener, OnClickListener {
	
	private HackyViewPager mViewPager;
	private String showImgName;
	private List<Media> mediaList;
	/**
	 * Stays 0 when no item matches showImgName, so the pager then opens on the first image.
	 */
	private int currentIndex;
	private TextView currentText;
	private TextView allText;
	private Button goeButton;
	private CustomPhotoPopup photoPopup;
	private SystemParams params;
	/**
	 * Item on screen, set by instantiateItem for the current page and by onPageSelected; save() is
	 * skipped while it is null.
	 */
	private Media media;
	/**
	 * Created on the thread that builds the activity; loader callbacks post through it so views
	 * are only touched there.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callery);
		
		params = SystemParams.getParams();
		
		initUI();
		// Must run after initUI, because it writes into the text views and pager that initUI looks
		// up.
		initData();
		
	}
	
	private void initUI(){
		
		mViewPager = (HackyViewPager)findViewById(R.id.viewer);
		currentText = (TextView)findViewById(R.id.current_text);
		allText = (TextView)findViewById(R.id.all_text);
		goeButton = (Button)findViewById(R.id.goe_btn);
		
		goeButton.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private void initData(){
		Intent intent = getIntent();
		if(intent != null){
			showImgName = intent.getStringExtra("showImgName");
			mediaList = (List<Media>) intent.getSerializableExtra("sDrawables");
			
			if(mediaList != null){
				if(showImgName != null && !showImgName.equals("")){
					// No break, so if several items share the path, the last match decides
					// currentIndex.
					for(int i=0; i<mediaList.size(); i++){
						Media media = mediaList.get(i);
						String fileName = media.getFileUrl();
							if(fileName.equals(showImgName)){
								currentIndex = i;
							}
					}	
				}
				
				// With an empty list the counters keep their layout text, but the adapter is still
				// set with zero pages.
				if(mediaList.size() > 0){
					allText.setText(String.valueOf(mediaList.size()));
					currentText.setText(String.valueOf(currentIndex+1));
				}
				mViewPager.setAdapter(new SamplePagerAdapter());
				mViewPager.setOnPageChangeListener(this);
				mViewPager.setCurrentItem(currentIndex);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Positions are zero-based, so page 0 shows "1".
		currentText.setText(String.valueOf(position+1));
		media = mediaList.get(position);
	}
	
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mediaList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final Context context = container.getContext();
			final Media media = mediaList.get(position);
			// The pager also instantiates neighbouring pages, so only the page matching the
			// current item sets the activity's media; this gives the first page shown a save
			// target.
			if(position == mViewPager.getCurrentItem()){
				ViewPagerActivity.this.media = media;
			}
			final String path = media.getFileUrl();
			
			LayoutInflater inflater = LayoutInflater.from(ViewPagerActivity.this);
			
			View view = inflater.inflate(R.layout.show_image_layout, null);
			
			final RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.main_layout);
			final ImageView loadImageView = (ImageView)view.findViewById(R.id.load_imageview);
			// The loading image's drawable is cast to AnimationDrawable and runs until the image
			// callback hides it.
			final AnimationDrawable drawable = (AnimationDrawable)loadImageView.getDrawable();
			showLoadImageView(loadImageView, drawable);
			
			BitmapLoader.getBitmapLoader(ViewPagerActivity.this).setImage(media, new ReturnImage() {
				
				@Override
				public void result(final int type,final Bitmap bitmap) {
					handler.post(new Runnable() {
						public void run() {
							hideLoadImageView(loadImageView, drawable);
							
							// the image view created for this page is kept as the layout's tag
							ImageView photoView = (ImageView) layout.getTag();
							
							// Type 0 plays the file as a GIF, 1 shows the decoded bitmap, and 2
							// builds a RegionImageView from screen height, width, status bar
							// height and path; any other code only hides the loader.
							switch (type) {
							case 0:
								// A view already tagged on the layout is reused, so a repeated
								// callback does not add a second child.
								if(photoView == null){
									photoView = new GifImageView(context);
								}
								photoView.setScaleType(ScaleType.FIT_CENTER);
								playGif(photoView, path);
								break;
							case 1:
								if(photoView == null){
									photoView = new PhotoView(context);
								}
								photoView.setScaleType(ScaleType.FIT_CENTER);
								photoView.setImageBitmap(bitmap);
								break;
							case 2:
								if(photoView == null){
									photoView = new RegionImageView(context, 
											params.getDm(ViewPagerActivity.this).heightPixels, params.getDm(ViewPagerActivity.this).widthPixels, 
											Method.getStatusBarHeight(ViewPagerActivity.this), path);
								}
								// The bitmap is unused here; the region view received the file
								// path when it was constructed.
								photoView.setImageBitmap(null);
								break;
							default:
								break;
							}
							
							// Only the first view built for this page is tagged and added, sized
							// to fill the layout.
							if(photoView != null && layout.getTag() == null){
								layout.setTag(photoView);
								layout.addView(photoView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
							}
						}
					});
				}
			});
			// The page goes into the container at once with the loader showing; the image view
			// arrives later through the handler.
			container.addView(view);
			
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

	}
	
	/**
	 * Both helpers check state first, so repeated calls neither restart a running animation nor
	 * stop a stopped one.
	 */
	private void showLoadImageView(ImageView loadImageView, AnimationDrawable drawable){
		if(loadImageView.getVisibility() == View.GONE){
			loadImageView.setVisibility(View.VISIBLE);
		}
		
		if(drawable != null && !drawable.isRunning()){
			drawable.start();
		}
	}
	
	private void hideLoadImageView(ImageView loadImageView, AnimationDrawable drawable){
		if(loadImageView.getVisibility() == View.VISIBLE){
			loadImageView.setVisibility(View.GONE);
		}
		
		if(drawable != null && drawable.isRunning()){
			drawable.stop();
		}
	}
	
	/**
	 * Decodes the GIF from the local path; on failure the error is printed and the view stays
	 * empty.
	 */
	private void playGif(ImageView view, String path){
		try {
			GifDrawable gifFromPath = new GifDrawable(path);
			view.setScaleType(ScaleType.FIT_CENTER);
			view.setImageDrawable(gifFromPath);
			gifFromPath.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goe_btn:
			photoPopup = new CustomPhotoPopup(v, this);
			photoPopup.showAtLocation(findViewById(R.id.main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.cancel_btn:
			closePopup();
			break;
		case R.id.save_btn:
			if(media != null){
				save();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies the viewed media's local file byte for byte; a missing or empty file only shows a
	 * toast.
	 */
	private void save(){
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			String path = media.getFileUrl();
			String url = media.getUrl();
			
			File file = new File(path);
			
			if(!file.exists() || file.length() <= 0){
				Method.showToast(getString(R.string.image_not_exist), this);
				return;
			}
			
			// Takes the extension from the remote url when its last dot comes after its last
			// slash, e.g. ".../a/b.jpg" gives ".jpg", while ".../v1.2/img" or a url without a dot
			// keeps ".png".
			String ext = ".png";
			if(url != null){
				int dot = url.lastIndexOf(".");
				if(dot > url.lastIndexOf("/")){
					ext = url.substring(dot, url.length());
				}
			}
			
			File saveFile = new File(Method.createSaveImgDir(), System.currentTimeMillis()+ext);
			
			is = new FileInputStream(file);
			os = new FileOutputStream(saveFile);
			byte[] buffer = new byte[8000];
			int count = 0;
	        // read returns -1 at end of file, so the loop copies chunks of up to 8000 bytes until
	        // then.
	        while ((count = is.read(buffer)) > 0){
	            os.write(buffer, 0, count);
	        } 
	         
	        os.flush();
	        is.close();
	        os.close();
	        
	        // Reached only after a full copy; any exception skips the popup close and the toast
	        // and is printed instead.
	        closePopup();
	        Method.showToast(getString(R.string.save_photo)+ saveFile.getAbsolutePath(), this);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes whichever streams were opened, which also covers a failure partway through
			// the copy.
			if(is != null){
				try { is.close(); } catch (Exception e) { e.printStackTrace(); }
			}
			if(os != null){
				try { os.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
	}
	
	private void closePopup(){
		if(photoPopup != null && photoPopup.isShowing()){
			photoPopup.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the loader obtained from getBitmapLoader when the gallery is destroyed.
		BitmapLoader.getBitmapLoader(this).clear();
	}
}
