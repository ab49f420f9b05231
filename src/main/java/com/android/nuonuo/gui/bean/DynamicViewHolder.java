/*
 * Caches references to the child views of one dynamic-post item layout so that each view is found
 * once and then reused. The constructor resolves every view by resource id through the setters,
 * and callers read the views back through the getters to fill in text, images and button state.
 * The holder keeps no data of its own and never touches the views after lookup, so all display
 * logic lives in whatever code reads the getters.
 */
package com.android.nuonuo.gui.bean;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.gui.widget.FollowGridView;
import com.rockerhieu.emojicon.EmojiconTextView;

/**
 * 动态帖子的viewHolder
 */
public class DynamicViewHolder {
  
    /** 昵称、时间、位置、标题*/
    private TextView tv_name,dateTextview,tv_location,tv_dynamic_title;
    /** 动态内容*/
	private EmojiconTextView tv_content;
  
	/** 头像、动态封面图片 */
	private CircleImageView headImgView;
	/**
	 * All six of these share the plain ImageView type; which ones are shown or hidden is decided
	 * by the code that reads the getters, not here.
	 */
	private ImageView essenceImageView,topImageView,ivSimplePhoto,gifImageView,videoImageView,masterIconIv;
	/**
	 * Found by the id grid_view and held as a FollowGridView, which is a different type from the
	 * plain GridView kept in mGvHeader.
	 */
	private FollowGridView gridView;
	private GridView mGvHeader;
	
	/** 评论按钮、点赞按钮、分享按钮、查看全部回复按钮、定位按钮 */
	private Button commentBtn,praiseBtn,shareBtn;
	private RelativeLayout rl_position;
	/**
	 * Despite the Btn suffix, this field is a TextView, and the constructor casts show_all_btn to
	 * TextView, so that view in the layout must be a TextView or a subclass of it.
	 */
	private TextView showAllBtn;

	/**
	 * Each cast must match the view's type in the inflated layout, or construction fails with a
	 * ClassCastException. An id missing from the view yields null, which is stored without a check
	 * and only fails later, when a getter's result is used. Each lookup is independent, so their
	 * order has no effect.
	 */
	public DynamicViewHolder(View view) {
		setHeadImgView((CircleImageView) view.findViewById(R.id.head_img)); setTv_name((TextView) view.findViewById(R.id.tv_name));
		setTv_content((EmojiconTextView) view.findViewById(R.id.tv_content)); setGridView((FollowGridView) view.findViewById(R.id.grid_view));
		setCommentBtn((Button) view.findViewById(R.id.comment_btn)); setPraiseBtn((Button) view.findViewById(R.id.praise_btn));
		setDateTextview((TextView) view.findViewById(R.id.time_textview)); setRl_position((RelativeLayout) view.findViewById(R.id.rl_position));
		setTv_location((TextView) view.findViewById(R.id.tv_location)); setIvSimplePhoto((ImageView) view.findViewById(R.id.simple_photo));
		setShowAllBtn((TextView) view.findViewById(R.id.show_all_btn)); setShareBtn((Button) view.findViewById(R.id.share_btn));
		setGifImageView((ImageView) view.findViewById(R.id.gif_icon)); setEssenceImageView((ImageView) view.findViewById(R.id.essence_img));
		setTopImageView((ImageView) view.findViewById(R.id.top_img)); setVideoImageView((ImageView) (view.findViewById(R.id.video_icon)));  
		setMasterIconIv((ImageView) (view.findViewById(R.id.master_icon_iv))); 
		// The header grid is kept as a plain GridView, unlike gridView above, so only GridView
		// methods can be reached through getmGvHeader.
		setmGvHeader((GridView) view.findViewById(R.id.dynamic_header_gv));
		setTv_dynamic_title((TextView)view.findViewById(R.id.tv_dynamic_title));
	}

	public TextView getTv_name() {
		return tv_name;
	}

	/**
	 * Setters only replace the stored reference and do not check for null. The constructor goes
	 * through them, so a later call can swap in a different view.
	 */
	public void setTv_name(TextView tv_name) {
		this.tv_name = tv_name;
	}

	public CircleImageView getHeadImgView() {
		return headImgView;
	}

	public void setHeadImgView(CircleImageView headImg) {
		this.headImgView = headImg;
	}

	public EmojiconTextView getTv_content() {
		return tv_content;
	}

	public void setTv_content(EmojiconTextView tv_content) {
		this.tv_content = tv_content;
	}
    
	public FollowGridView getGridView() {
		return gridView;
	}

	public void setGridView(FollowGridView grid_view) {
		this.gridView = grid_view;
	}

	public Button getCommentBtn() {
		return commentBtn;
	}

	public void setCommentBtn(Button commentBtn) {
		this.commentBtn = commentBtn;
	}

	public Button getPraiseBtn() {
		return praiseBtn;
	}

	public void setPraiseBtn(Button praiseBtn) {
		this.praiseBtn = praiseBtn;
	}
	
	public TextView getDateTextview() {
		return dateTextview;
	}

	public void setDateTextview(TextView dateTextview) {
		this.dateTextview = dateTextview;
	}

    public TextView getTv_location() {
		return tv_location;
	}

	public void setTv_location(TextView tv_location) {
		this.tv_location = tv_location;
	}

	public RelativeLayout getRl_position() {
		return rl_position;
	}

	public void setRl_position(RelativeLayout rl_position) {
		this.rl_position = rl_position;
	}

	public ImageView getIvSimplePhoto() {
		return ivSimplePhoto;
	}

	public void setIvSimplePhoto(ImageView ivSimplePhoto) {
		this.ivSimplePhoto = ivSimplePhoto;
	}

	public TextView getShowAllBtn() {
		return showAllBtn;
	}

	public void setShowAllBtn(TextView showAllBtn) {
		this.showAllBtn = showAllBtn;
	}

	public Button getShareBtn() {
		return shareBtn;
	}

	public void setShareBtn(Button shareBtn) {
		this.shareBtn = shareBtn;
	}

	public ImageView getGifImageView() {
		return gifImageView;
	}

	public void setGifImageView(ImageView gifImageView) {
		this.gifImageView = gifImageView;
	}

	public ImageView getEssenceImageView() {
		return essenceImageView;
	}

	public void setEssenceImageView(ImageView essenceImageView) {
		this.essenceImageView = essenceImageView;
	}
	
	public ImageView getTopImageView() {
		return topImageView;
	}

	public void setTopImageView(ImageView topImageView) {
		this.topImageView = topImageView;
	}

	public ImageView getVideoImageView() {
		return videoImageView;
	}

	public void setVideoImageView(ImageView videoImageView) {
		this.videoImageView = videoImageView;
	}

	public ImageView getMasterIconIv() {
		return masterIconIv;
	}

	public void setMasterIconIv(ImageView masterIconIv) {
		this.masterIconIv = masterIconIv;
	}

	public GridView getmGvHeader() {
		return mGvHeader;
	}

	public void setmGvHeader(GridView mGvHeader) {
		this.mGvHeader = mGvHeader;
	}

	public TextView getTv_dynamic_title() {
		return tv_dynamic_title;
	}

	public void setTv_dynamic_title(TextView tv_dynamic_title) {
		this.tv_dynamic_title = tv_dynamic_title;
	}
	
}
