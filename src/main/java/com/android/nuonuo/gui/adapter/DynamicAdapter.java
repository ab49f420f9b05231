/*
 * Binds a list of Dynamic posts to list rows. Each getView fills a DynamicViewHolder with text,
 * counts, praise icon, location and badges, then either a single photo or a photo grid, and a
 * strip of at most six header icons plus a "more" entry. It also wires click listeners for praise,
 * comment, share, avatar and media. During binding, images are requested from the shared
 * AsyncBitmapLoader with setBitmap. Later, showImage walks the visible range, calls loadBitmap for
 * avatars and single photos, and delegates to the grid and header adapters kept in two maps keyed
 * by dynamic id.
 */
package com.android.nuonuo.gui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.DynamicViewHolder;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.event.CommentOnclick;
import com.android.nuonuo.gui.event.DynamicImgOnClick;
import com.android.nuonuo.gui.event.DynamicImgOnItemClick;
import com.android.nuonuo.gui.event.PraiseOnclick;
import com.android.nuonuo.gui.event.ShareDynamicOnclick;
import com.android.nuonuo.gui.util.LabelParser;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.MyDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class DynamicAdapter extends BaseAdapter {

	/**
	 * Activity used for inflation, resources, starting intents and as the owner passed to every
	 * listener.
	 */
	private Activity context;
	private List<Dynamic> dynamics;
	private ImageParams imageParams;
	private ImageParams simImageParams;
	private ImageParams mImageParams;
	private SystemParams params;
	private boolean isCollect;
	/**
	 * Latest photo-grid adapter built for each dynamic id, so showImage can reach it. Rebinding
	 * replaces the entry; nothing here removes entries.
	 */
	private Map<Integer, DynamicPhotoAdapter> map;
	/**
	 * Latest header-icon adapter built for each dynamic id, used by showImage in the same way as
	 * the photo-grid map.
	 */
	private Map<Integer, DynamicHeaderAdapter> hMap;
	public boolean isCollect() {
		return isCollect;
	}

	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	/**
	 * Read once in the constructor, so every distance shown is measured from the position known at
	 * that moment.
	 */
	private String lon;

	private String lat;
	private AsyncBitmapLoader bitmapLoader;
	private ListView listView;

	public DynamicAdapter(Activity context, ListView listView, Handler mHandler) {
		this.context = context;
		this.listView = listView;
		// Avatar parameters: 40dp converted to pixels, with user_terry as the placeholder; the
		// header strip reuses them.
		imageParams = new ImageParams(Method.dipChangePx(40F, context),
				R.drawable.user_terry, mHandler);
		// Single-photo parameters: a scale flag from Method.isScale and a 150dp size, with
		// simple_load_img as the placeholder.
		simImageParams = new ImageParams(Method.isScale(context),
				Method.dipChangePx(150F, context),
				R.drawable.simple_load_img, mHandler);
		// Grid-cell parameters: 60dp, with a colour resource as the placeholder.
		mImageParams = new ImageParams(Method.dipChangePx(60F, context),
				R.color.F0F0F0, mHandler);
		dynamics = new ArrayList<Dynamic>();
		params = SystemParams.getParams();
		lon = params.getLongitude(context);
		lat = params.getLatitude(context);
		bitmapLoader = AsyncBitmapLoader.getBitmapLoader();
		map = new HashMap<Integer, DynamicPhotoAdapter>();
		hMap = new HashMap<Integer, DynamicHeaderAdapter>();
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled, so every visible field and listener is set on each call; anything left
	 * unset would show the previous post's data.
	 */
	@Override
	public View getView(final int position, View v, ViewGroup viewGroup) {
		final DynamicViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.dynamic_item,
					null);
			holder = new DynamicViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (DynamicViewHolder) v.getTag();
		}

		final Dynamic dynamic = dynamics.get(position);
		// Lets clickable spans in the content text respond to taps.
		holder.getTv_content().setMovementMethod(LinkMovementMethod.getInstance());
		setContent(dynamic, holder);
		holder.getTv_name().setText(dynamic.getUserName());// user name
		holder.getPraiseBtn().setText(String.valueOf(dynamic.getPraiseNum()));// user
																			// praise
																			// number
		holder.getDateTextview().setText(
				MyDate.getDynamicTime(MyDate.changeDate(dynamic.getTime()),
						context)); // user publish time
		holder.getCommentBtn().setText(String.valueOf(dynamic.getCommentNum()));// user
																			// comment
																			// number
		holder.getPraiseBtn().setCompoundDrawables(
				returnPraiseIcon(dynamic.isPraise()), null, null, null);
		setPhotoAdapter(dynamic, holder);
		holder.getPraiseBtn().setOnClickListener(
				new PraiseOnclick(this, holder.getPraiseBtn(), dynamic));
		holder.getCommentBtn().setOnClickListener(
				new CommentOnclick(dynamic, this));
		bitmapLoader.setBitmap(imageParams, dynamic.getHeadImgUrl(),
				holder.getHeadImgView());
		holder.getShareBtn().setOnClickListener(
				new ShareDynamicOnclick(context, dynamic));
		// Fills and shows or hides the location row from the post location and the distance to the
		// stored position.
		setPosition(dynamic, holder);
		holder.getEssenceImageView().setVisibility(
				dynamic.isEssence() ? View.VISIBLE : View.GONE);
		holder.getTopImageView().setVisibility(
				dynamic.isTop() ? View.VISIBLE : View.GONE);
		holder.getMasterIconIv().setVisibility(
				Method.checkStr(dynamic.getJob())?View.VISIBLE:View.GONE);
		// The title view is hidden, not cleared, when the title fails Method.checkStr, so recycled
		// rows never show an old title.
		if (Method.checkStr(dynamic.getTitle())) {
			holder.getTv_dynamic_title().setText(dynamic.getTitle());
			holder.getTv_dynamic_title().setVisibility(View.VISIBLE);
		} else {
			holder.getTv_dynamic_title().setVisibility(View.GONE);
		}
		headClick(holder, dynamic);
		showHeader(holder, dynamic);
		return v;
	}

	/**
	 * Builds the header strip from the post's icon list, or hides the strip when the list is null.
	 */
	private void showHeader(DynamicViewHolder holder, final Dynamic dynamic) {
		String[] icons=dynamic.getIcos();
		if (icons != null) {
			holder.getmGvHeader().setVisibility(View.VISIBLE);
			List<String> headerList=new ArrayList<String>();
			for (int i = 0; i < icons.length; i++) {
				// Stops after index 5, so at most six icons are copied.
				if(i>5){
					break;
				}
					headerList.add(icons[i]);
			}
			// Nine icons give six URLs plus the "more" resource id as a seventh string; exactly
			// six icons also gain the entry. DynamicHeaderAdapter treats positions above 5 as
			// resource ids.
			if(headerList.size()>=6)
				headerList.add(String.valueOf(R.drawable.group_header_more_btn_bg));
			DynamicHeaderAdapter headerAdapter=new DynamicHeaderAdapter(context, headerList, imageParams, holder.getmGvHeader(), false);
			holder.getmGvHeader().setAdapter(headerAdapter);
			holder.getmGvHeader().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Method.sendPraiseIntent(context, dynamic
							.getId());
				}
			});
			hMap.put(dynamic.getId(), headerAdapter);
		} else {
			holder.getmGvHeader().setVisibility(View.GONE);
		}
	}

	/**
	 * Opening a profile is skipped when the post has no user id or belongs to the current user, as
	 * given by params.getID.
	 */
	private void headClick(DynamicViewHolder holder, final Dynamic dynamic) {
		holder.getHeadImgView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dynamic.getUserId() != null
						&& !dynamic.getUserId().equals(
								params.getID(context))) {
					Method.sendUserIntent(dynamic.getUserId(), context);
				}
			}
		});
	}

	/**
	 * Null content clears the text and hides the show-all button. Longer text is cut so the row
	 * stays short.
	 */
	private void setContent(Dynamic dynamic, DynamicViewHolder holder) {
		if (dynamic.getContent() != null) {
			String subString = null;
			// A 200-character post shows its first 115 characters plus "..." (118 in all) and
			// shows the show-all button.
			if (dynamic.getContent().length() > 115) {
				subString = dynamic.getContent().substring(0, 115) + "...";
			}
			if (subString != null) {
				holder.getTv_content().setText(
						LabelParser.replace(context, subString));
				holder.getShowAllBtn().setVisibility(View.VISIBLE);
			} else {
				holder.getTv_content().setText(
						LabelParser.replace(context, dynamic.getContent()));
				holder.getShowAllBtn().setVisibility(View.GONE);
			}
		} else {
			holder.getTv_content().setText("");
			holder.getShowAllBtn().setVisibility(View.GONE);
		}
	}

	/**
	 * Exactly one media item uses the single-image view; two or more use the grid. Null or empty
	 * hides both views and both badges.
	 */
	private void setPhotoAdapter(final Dynamic dynamic, DynamicViewHolder holder) {
		List<Media> medias = dynamic.getMedias();
		if (medias != null && medias.size() > 0) {
			if (medias.size() == 1) {
				setSinglePhoto(dynamic, holder);
			} else {
				setManyPhoto(dynamic, holder);
			}
		} else {
			holder.getGridView().setVisibility(View.GONE);
			holder.getIvSimplePhoto().setVisibility(View.GONE);
			// Clears the grid listener so a recycled row does not keep opening another post's
			// images.
			holder.getGridView().setOnItemClickListener(null);
			setIcon(holder, View.GONE, View.GONE);
		}
	}

	private void setManyPhoto(Dynamic dynamic, DynamicViewHolder holder) {
		// The GIF and video badges belong to the single-photo layout, so they are hidden for the grid.
		setIcon(holder, View.GONE, View.GONE);
		// A new grid adapter is built on every bind and recorded in map under the post id.
		DynamicPhotoAdapter photoAdapter = new DynamicPhotoAdapter(context,
				dynamic.getMedias(), holder.getGridView(), mImageParams);
		holder.getGridView().setAdapter(photoAdapter);
		holder.getGridView().setOnItemClickListener(
				new DynamicImgOnItemClick(context, dynamic.getMedias()));
		holder.getIvSimplePhoto().setVisibility(View.GONE);
		holder.getGridView().setVisibility(View.VISIBLE);
		map.put(dynamic.getId(), photoAdapter);
	}

	private void setSinglePhoto(Dynamic dynamic, DynamicViewHolder holder) {
		final Media media = dynamic.getMedias().get(0);
		String tag = media.getThumbnailUrl();
		holder.getIvSimplePhoto().setVisibility(View.VISIBLE);
		holder.getGridView().setVisibility(View.GONE);
		// The thumbnail URL is both the load key and the tag showImage later searches for.
		bitmapLoader.setBitmap(simImageParams, tag, holder.getIvSimplePhoto());
		// type 18 is a video dynamic
		if (dynamic.getType() == 18) {
			holder.getIvSimplePhoto().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Method.sendVideoPlayIntent(context, media
									.getUrl(), false);
						}
					});
		} else
			holder.getIvSimplePhoto().setOnClickListener(
					new DynamicImgOnClick(context, media));
		// The badge follows the full media URL's extension, while the view shows the thumbnail. A
		// null URL hides both badges.
		if (media.getUrl() != null) {
			if (media.getUrl().endsWith(".gif")) {
				setIcon(holder, View.VISIBLE, View.GONE);
			} else if (media.getUrl().endsWith(".mp4")) {
				setIcon(holder, View.GONE, View.VISIBLE);
			} else {
				setIcon(holder, View.GONE, View.GONE);
			}
		} else {
			setIcon(holder, View.GONE, View.GONE);
		}
	}

	private void setIcon(DynamicViewHolder holder, int gifVisibility, int videoVisibility) {
		holder.getGifImageView().setVisibility(gifVisibility);
		holder.getVideoImageView().setVisibility(videoVisibility);
	}

	/**
	 * The text is "location   distance" when a location exists, the distance alone otherwise, and
	 * the row is hidden when both are null.
	 */
	private void setPosition(Dynamic dynamic, DynamicViewHolder holder) {
		String sLocation = dynamic.getLocation();
		String sDistance = Method.setDistance(lon, lat, dynamic.getLon(),
				dynamic.getLat());
		if (sLocation != null) {
			sLocation += "   " + sDistance;
		} else
			sLocation = sDistance;
		if (sLocation != null) {
			holder.getTv_location().setText(sLocation);
			holder.getRl_position().setVisibility(View.VISIBLE);
		} else
			holder.getRl_position().setVisibility(View.GONE);

	}

	private Drawable returnPraiseIcon(boolean ispraise) {
		Drawable drawable;
		if (ispraise) {
			drawable = context.getResources().getDrawable(
					R.drawable.praise_already_icon);
		} else {
			drawable = context.getResources()
					.getDrawable(R.drawable.praise_icon);
		}
		// setCompoundDrawables draws using the drawable's bounds, so they are set to its minimum
		// size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		return drawable;
	}

	/**
	 * Loads images for rows from firstVisibleItem up to, but not including, firstVisibleItem +
	 * visibleItemCount, finding views by the tag equal to their URL.
	 */
	public void showImage(int firstVisibleItem, int visibleItemCount) {
		int end = firstVisibleItem + visibleItemCount;
		// Clamps the end to the list size: first 8 with count 5 on 10 items gives end 10, not 13.
		if (dynamics.size() < end) {
			end = dynamics.size();
		}
		for (int i = firstVisibleItem; i < end; i++) {
			Dynamic dynamic = dynamics.get(i);
			if (dynamic != null) {
				// findViewWithTag searches only the attached rows, so the lookup may return null
				// for a row not currently shown.
				ImageView imageView = (ImageView) listView
						.findViewWithTag(dynamic.getHeadImgUrl());
				List<Media> medias = dynamic.getMedias();
				bitmapLoader.loadBitmap(imageParams, dynamic.getHeadImgUrl(),
						imageView);
				if (medias != null && medias.size() > 0) {
					if (medias.size() == 1) {
						String tag = medias.get(0).getThumbnailUrl();
						ImageView simpleImageView = (ImageView) listView
								.findViewWithTag(tag);
						bitmapLoader.loadBitmap(simImageParams, tag,
								simpleImageView);
					} else {
						// Grids and header strips load through their own adapters, which exist
						// only for posts bound at least once.
						DynamicPhotoAdapter adapter = map.get(dynamic.getId());
						if(adapter!=null)
							adapter.showImage();
					}
				}
				DynamicHeaderAdapter adapter = hMap.get(dynamic.getId());
				if(adapter!=null)
					adapter.showImage();
			}
		}
	}

	public interface FilterBarListener {
		void onClick(boolean checkPraise);
	}

	/**
	 * get dynamics
	 * 
	 * @return
	 */
	public List<Dynamic> getDynamics() {
		return dynamics;
	}

	/**
	 * set dynamics
	 * 
	 * @param dynamics
	 */
	public void setDynamics(List<Dynamic> dynamics) {
		// Replaces the list reference only; getCount and getView read the new list on the next
		// refresh.
		this.dynamics = dynamics;
	}

	/**
	 * get context
	 * 
	 * @return
	 */
	public Activity getContext() {
		return context;
	}

	/**
	 * set context
	 * 
	 * @param context
	 */
	public void setContext(Activity context) {
		this.context = context;
	}

}
