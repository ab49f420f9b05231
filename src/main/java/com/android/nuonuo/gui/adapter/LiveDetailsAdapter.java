/*
 * Renders the comment feed of one live event as chat bubbles. Entries posted by the signed-in user
 * use the right-hand layout and all others the left-hand one, and the left bubbles are coloured by
 * whether the author is the event's host, a listed guest, or neither. Each entry carries a type
 * code (8 text, 9 image, 18 video, 28 sound) that decides which child views show, and it may quote
 * an earlier comment whose own type code is rendered the same way in the reply area. Rows are
 * recycled through LiveViewHolder tags, so every bind first resets visibility and then fills
 * content. The selected key, set from outside, marks one position-plus-URL sound as playing.
 */
package com.android.nuonuo.gui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.DynamicComment;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.LiveViewHolder;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.event.LiveSoundOnclick;
import com.android.nuonuo.gui.main.live.LiveDetailsActivity;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.util.MyDate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("ResourceAsColor")
public class LiveDetailsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private List<DynamicComment> lives;

	private ImageParams headerParams, imageParams;
	private Handler handler;
	private Dynamic dynamic;
	private String hostID;
	/**
	 * Filled once in the constructor from the dynamic's comma list; the set gives fast membership
	 * checks and merges duplicate IDs.
	 */
	private Set<String> guestSet = new HashSet<>();
	private boolean isEnabled = true;
	private MediaPlayer mediaPlayer;
	/**
	 * Key of the sound that shows the stop icon, formed from the position followed by the media
	 * URL; the empty string matches no row.
	 */
	private String selected="";
	
	public LiveDetailsAdapter(LiveDetailsActivity activity) {
		this.context = activity;
		this.dynamic = activity.getDynamic();
		this.handler = activity.getHandler();
		mInflater = LayoutInflater.from(context);
		lives = new ArrayList<DynamicComment>();
		headerParams = new ImageParams(120, R.drawable.user_terry, activity.getHandler());
		imageParams = new ImageParams(R.color.F0F0F0, activity.getHandler());
		// Must run after dynamic is assigned, since the host and guest IDs come from it.
		setLiveUsers();
	}
	
	/**
	 * With no dynamic, hostID stays null and guestSet empty, so every left bubble gets the plain
	 * style. Guest text "u1,u2" adds u1 and u2.
	 */
	private void setLiveUsers() {
		if(dynamic!=null){
			hostID = dynamic.getUserId();
			if(Method.checkStr(dynamic.getGuest())){
				String[] guests = dynamic.getGuest().split(",");
				if(guests!=null && guests.length>0){
					for(String guest : guests){
						guestSet.add(guest);
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		return lives.size();
	}

	@Override
	public Object getItem(int position) {
		return lives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must equal the number of IMsgViewType values. ListView requires each item type to lie
	 * between 0 and getViewTypeCount()-1 and keeps a separate pool of recycled views for each
	 * type.
	 */
	private static final int ITEMCOUNT = 2;

	@Override
	public int getViewTypeCount() {
		return ITEMCOUNT;
	}

	@Override
	public int getItemViewType(int position) {
		DynamicComment dynamic = this.lives.get(position);
		
		// Only the author ID picks the layout; the entry's content type plays no part here.
		if (!dynamic.getUserId().equals(SystemParams.getParams().getID(context))) // 收到的消息
		{
			return IMsgViewType.IMVT_COM_MSG;
		} else // 自己发送的消息
		{
			return IMsgViewType.IMVT_TO_MSG;
		}
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		int type = getItemViewType(position);
		LiveViewHolder holder;
		// Per-type recycling means a reused view always has this position's layout, so the holder
		// in its tag fits.
		if (v == null) {
			if (type == IMsgViewType.IMVT_TO_MSG) {
				v = mInflater.inflate(R.layout.live_right_item, null);
			} else {
				v = mInflater.inflate(R.layout.live_left_item, null);
			}
			holder = new LiveViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (LiveViewHolder) v.getTag();
		}
		
		final DynamicComment live = lives.get(position);
		holder.tv_time.setText(MyDate.getDynamicTime(MyDate.changeDate(live.getDate()), context));
		AsyncBitmapLoader.getBitmapLoader().loadBitmap(headerParams, live.getHeadImgUrl(), holder.iv_header);
		setStyle(type, holder, live);
		setType(holder, live,position);
		setReply(holder, live,position);
		return v;
	}
	
	/**
	 * Binds the body by type code after isShow has hidden the views of the other types. Media
	 * entries need at least one item in getMedias, and only the first is used.
	 */
	private void setType(LiveViewHolder holder, final DynamicComment live, final int position) {
		isShow(holder,live.getType());
		switch (live.getType()) {
		case 9: // image
			final Media iMedia = (Media) live.getMedias().get(0);
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, iMedia.getThumbnailUrl(), holder.iv_img);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Method.startImagePagerActivity(iMedia.getUrl(), live.getMedias(), context);
				}
			});
			// Refines the gif badge that isShow just turned on: it stays visible only when the
			// full image URL ends in ".gif".
			holder.iv_gif_icon.setVisibility(iMedia.getUrl().endsWith(".gif")?View.VISIBLE:View.GONE);
			break;
		case 18: // video
			final Media vMedia = (Media) live.getMedias().get(0);
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, vMedia.getThumbnailUrl(), holder.iv_img);
			holder.iv_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Method.sendVideoPlayIntent(context, vMedia.getUrl(), false);
				}
			});
			break;
		case 28: // sound
			final Media sMedia = (Media) live.getMedias().get(0);
			// For sound, the text of the media's thumbnail field goes into tv_sound_time with a
			// closing quote mark appended.
			holder.tv_sound_time.setText(sMedia.getThumbnailUrl()+"”");
			holder.iv_sound_icon.setOnClickListener(new LiveSoundOnclick(this, sMedia, position));
			// Shows stop when selected equals this row's key, for example position 3 and URL
			// "a.amr" give "3a.amr"; every other row shows play.
			holder.iv_sound_icon.setImageResource(selected.equals(position+sMedia.getUrl())?R.drawable.live_stop_icon:R.drawable.live_play_icon);
			break;
		default:
			// Any code not listed lands here and sets tv_content, but isShow keeps tv_content
			// visible only for code 8, so other codes show no body.
			holder.tv_content.setText(live.getContent());
			break;
		}
	}
	
	// type 8: text, 9: image, 18: video, 28: sound
	private void isShow(LiveViewHolder holder,int type) {
		// Shows or hides each body view so a recycled row keeps none of the previous entry's
		// views. Image and video share rl_img and differ only in the play or gif badge.
		holder.tv_content.setVisibility(type==8?View.VISIBLE:View.GONE);
		holder.rl_img.setVisibility((type==18||type==9)?View.VISIBLE:View.GONE);
		holder.rl_sound.setVisibility(type==28?View.VISIBLE:View.GONE);
		holder.iv_play_icon.setVisibility(type==18?View.VISIBLE:View.GONE);
		holder.iv_gif_icon.setVisibility(type==9?View.VISIBLE:View.GONE);
	}
	
	/**
	 * The reply area appears only when the entry names a quoted user. Otherwise the whole area is
	 * hidden and its children keep whatever they held before.
	 */
	private void setReply(LiveViewHolder holder, DynamicComment live, int position) {
		if (Method.checkStr(live.getCommentUserName())) {
			holder.rl_reply.setVisibility(View.VISIBLE);
			// The reply_live text is followed directly by the quoted user's name, with no space
			// between them.
			holder.tv_reply_name.setText(context.getString(R.string.reply_live)+live.getCommentUserName());

			setReplyType(holder, live, position);

		} else
			holder.rl_reply.setVisibility(View.GONE);
	}
	
	/**
	 * Mirrors setType for the quoted comment, reading rType, rMedias and the reply content
	 * instead.
	 */
	private void setReplyType(LiveViewHolder holder, final DynamicComment live, final int position) {
		isReplyShow(holder,live.getrType());
		switch (live.getrType()) {
		case 9: // image
			final Media iMedia = (Media) live.getrMedias().get(0);
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, iMedia.getThumbnailUrl(), holder.iv_reply_img);
			holder.iv_reply_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Method.startImagePagerActivity(iMedia.getUrl(), live.getrMedias(), context);
				}
			});
			holder.iv_reply_gif_icon.setVisibility(iMedia.getUrl().endsWith(".gif")?View.VISIBLE:View.GONE);
			break;
		case 18: // video
			final Media vMedia = (Media) live.getrMedias().get(0);
			AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, vMedia.getThumbnailUrl(), holder.iv_reply_img);
			holder.iv_reply_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Method.sendVideoPlayIntent(context, vMedia.getUrl(), false);
				}
			});
			break;
		case 28: // sound
			final Media sMedia = (Media) live.getrMedias().get(0);
			holder.tv_reply_sound_time.setText(sMedia.getThumbnailUrl()+"”");
			holder.iv_reply_sound_icon.setOnClickListener(new LiveSoundOnclick(this, sMedia, position));
			// Uses the same position-plus-URL key as the body, so a body sound and a quoted sound
			// in one row differ only by URL.
			holder.iv_reply_sound_icon.setImageResource(selected.equals(position+sMedia.getUrl())?R.drawable.live_stop_icon:R.drawable.live_play_icon);
			break;
		default:
			holder.tv_reply_content.setText(live.getReplyContent());
			break;
		}
	}
	
	/**
	 * Same visibility rules as isShow, applied to the reply views.
	 */
	private void isReplyShow(LiveViewHolder holder,int type) {
		holder.tv_reply_content.setVisibility(type==8?View.VISIBLE:View.GONE);
		holder.rl_reply_img.setVisibility((type==18||type==9)?View.VISIBLE:View.GONE);
		holder.rl_reply_sound.setVisibility(type==28?View.VISIBLE:View.GONE);
		holder.iv_reply_play_icon.setVisibility(type==18?View.VISIBLE:View.GONE);
		holder.iv_reply_gif_icon.setVisibility(type==9?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Left bubbles get a profile link on the avatar and a colour by role. The host check comes
	 * first, so an author who is both host and guest is styled as host. Right bubbles show the
	 * plain name and have their click listener cleared.
	 */
	private void setStyle(int type, LiveViewHolder holder, final DynamicComment live) {
		// Applied on every bind, so a call to setEnabled takes effect as each row is next rebound.
		holder.iv_header.setEnabled(isEnabled);
		switch (type) {
		case IMsgViewType.IMVT_COM_MSG:
			holder.iv_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Method.sendUserIntent(live.getUserId(), context);
				}
			});
			if(hostID!=null && hostID.equals(live.getUserId())){
				holder.tv_name.setText(context.getString(R.string.host)+" "+live.getUserName());
				setColor(holder, R.drawable.live_left_blue_bg,true);
			}else if(guestSet.contains(live.getUserId())){
				holder.tv_name.setText(context.getString(R.string.guest)+" "+live.getUserName());
				setColor(holder, R.drawable.live_left_green_bg,true);
			}else{
				holder.tv_name.setText(live.getUserName());	
				setColor(holder, R.drawable.live_left_white_bg,false);
			}
			break;
		case IMsgViewType.IMVT_TO_MSG:
			holder.tv_name.setText(live.getUserName());	
			holder.iv_header.setOnClickListener(null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * When is is true, the text turns white to sit on the blue or green host and guest
	 * backgrounds; when false, darker colours are used on the white background. The padding of
	 * 20dp on the left and 10dp elsewhere is set after the background, because setting a
	 * background drawable can replace the view's padding with the drawable's own.
	 */
	private void setColor(LiveViewHolder holder, int bgID, boolean is) {
		holder.ll_live_bg.setBackgroundResource(bgID);
		holder.tv_name.setTextColor(context.getResources().getColor(is?R.color.white:R.color.light_blue));
		holder.tv_content.setTextColor(context.getResources().getColor(is?R.color.white:R.color.c4f4f4f));
		holder.tv_time.setTextColor(context.getResources().getColor(is?R.color.white:R.color.gray));
		holder.tv_sound_time.setTextColor(context.getResources().getColor(is?R.color.white:R.color.c4f4f4f));
		int padding_10 = Method.dipChangePx(10, context);
		int padding_20 = Method.dipChangePx(20, context);
		holder.ll_live_bg.setPadding(padding_20, padding_10, padding_10, padding_10);
	}

	public void showImage(int firstVisibleItem, int visibleItemCount) {
		int itemSize = (firstVisibleItem + visibleItemCount) < lives.size() ? (firstVisibleItem + visibleItemCount)
				: lives.size();
		for (int i = firstVisibleItem; i < itemSize; i++) {
		}

	}

	public List<DynamicComment> getLives() {
		return lives;
	}

	public void setLives(List<DynamicComment> lives) {
		this.lives = lives;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	/**
	 * Held here for outside code; nothing in this adapter reads it.
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	public String getSelected() {
		return selected;
	}

	/**
	 * Read only in getView, so a new value changes the play and stop icons only when rows are
	 * rebound.
	 */
	public void setSelected(String selected) {
		this.selected = selected;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Handler getHandler() {
		return handler;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}



	/**
	 * These values also index the layouts and must stay 0 and 1 to fit getViewTypeCount.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}
}
