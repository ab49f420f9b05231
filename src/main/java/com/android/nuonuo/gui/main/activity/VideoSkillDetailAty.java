/*
 * Plays a list of videos fetched by the title passed in the Intent. Each video gets its own
 * ViewPager page and a row in a list below. `onCreate` leads to `initView` and `getData`. The
 * handler's success branch then installs both adapters and fills the info panel through `setData`.
 * Every change of video goes through `onPageSelected`, whether it comes from a swipe, a list tap,
 * the previous/next links or auto-advance on completion. That method updates `mCurPlayingPos`,
 * `mCurPageInfo` and `mCurHolder`, then calls `setData` and `play` on the one shared
 * `CustomMediaPlayer`. Praise, collect, report and comment results come back as handler messages.
 * The IDs of played videos are sent in one batch from `onDestroy`.
 */
package com.android.nuonuo.gui.main.activity;

import com.android.nuonuo.comm.HttpLink;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.CommonAdapter;
import com.android.nuonuo.gui.adapter.ViewHolder;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Share;
import com.android.nuonuo.gui.main.user.ReportDialogActivity;
import com.android.nuonuo.gui.util.LabelParser;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomMediaPlayer;
import com.android.nuonuo.gui.widget.CustomShareDialog;
import com.android.nuonuo.gui.widget.EnableScrollViewpager;
import com.android.nuonuo.gui.widget.ExpandableTextView;
import com.android.nuonuo.gui.widget.FollowListView;
import com.android.nuonuo.gui.widget.GoldWindow;
import com.android.nuonuo.gui.widget.MarqueeTextView;
import com.android.nuonuo.gui.widget.popup.CommPopupWindow;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the player's completion and prepared callbacks, so `onCreate` registers this activity
 * on the `CustomMediaPlayer` it creates.
 */
public class VideoSkillDetailAty extends FragmentActivity implements
        View.OnClickListener, CustomMediaPlayer.OnVideoPlayCompletedListener,
        CustomMediaPlayer.OnVideoPreparedListener {

    private Context mContext = this;

    private CommPopupWindow mCommPPW;
    private Dynamic mCurPageInfo;
    private EnableScrollViewpager mVP_video;
    private FollowListView mLv_videoList;
    private TextView mTv_lastItem, mTv_nextItem, mTv_lookNum, mTv_userName,
            mTv_title, mTv_itemTitle;
    private ExpandableTextView mTv_describe;
    private LinearLayout mLL_userInfo;
    private List<String> mList_ppwItem;
    private Button mBtn_share, mBtn_praise, mBtn_comment;
    private CircleImageView mIv_head;
    private RelativeLayout mLayout_videoContainer, mLayout_title;
    private ScrollView mScrollView;

    /**
     * Holder of the page now shown. It is refreshed in `instantiateItem` and `onPageSelected`, and
     * the controller, orientation and pause code all read it.
     */
    private ViewPagerHolder mCurHolder;
    private VideoListAdapter mVideoListAdapter;

    /**
     * `mCurPlayingPos` is the one index shared by the pager, the list adapter's highlight,
     * `setData`, `play`, `collect` and the handler's collect/praise updates. It starts at 0.
     * `videoContainerHeight` is the portrait height restored when leaving landscape.
     */
    private int mCurPlayingPos, videoContainerHeight;
    private String mTitle;


    private static final int REQUEST_REPORT = 0;
    private static final int REQUEST_COMMENT = 1;


    /**
     * Returned by `ScrollViewTouchListener`: when true the touch is consumed, so the scroll view
     * cannot be dragged. It is set true in landscape and false in portrait.
     */
    private boolean scrollEnable;
    private CustomLoadDialog mLoadingDialog;
    private SystemParams mParams;

    /**
     * Image options for the author avatar and for the page thumbnails. Both are built with
     * `mHandler`.
     */
    private ImageParams headerParams, imageParams;

    /**
     * 保存已播放的视频ID
     */
    private StringBuffer mPlayIDs = new StringBuffer();

    /**
     * Replaced wholesale by the list delivered in the handler's success branch. Both adapters read
     * this same reference, so the `set()` calls after praise or collect update what they show.
     */
    private List<Dynamic> mList_videos = new
            ArrayList<Dynamic>();
    /**
     * 当前屏幕方向默认为【竖屏】
     */
    private int mScreenOrientation = Configuration.ORIENTATION_PORTRAIT;


    /**
     * Callback target for every `mParams` request made here, and also the timer for hiding the
     * controller through message 99. Each branch stops the loading dialog where a request showed
     * it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 116:// 获取视频列表成功
                    Method.stopProgressDialog(mLoadingDialog);
                    @SuppressWarnings("unchecked")
                    List<Dynamic> list = (List<Dynamic>) msg.obj;
                    // The list is assigned before the null/empty check. An empty or null result
                    // shows a busy toast and closes the activity instead of building pages.
                    mList_videos = list;
                    if (mList_videos != null && mList_videos.size() != 0) {
                        // The pager must be given its adapter only after `mList_videos` is set,
                        // because `getCount` and `instantiateItem` read the field directly.
                        mVP_video.setAdapter(new ViewPagerAdapter());
                        mVideoListAdapter = new VideoListAdapter(mContext,
                                mList_videos, R.layout.lv_item_videolist);
                        mLv_videoList.setAdapter(mVideoListAdapter);
                        // `mCurPlayingPos` is still 0 on first load, so the panel shows the first
                        // video. Playback does not start here; it starts from the play button or a
                        // page change.
                        setData();
                    } else {
                        Method.showToast(getString(R.string.server_busy), mContext);
                        finish();
                    }

                    break;
                case 117:// 获取视频列表失败
                    Method.stopProgressDialog(mLoadingDialog);
                    Method.showToast(getString(R.string.get_data_fail), mContext);
                    break;
                case 144:// 显示金币动画
                    // `getLocationOnScreen` fills x and y, so the gold animation starts at the
                    // praise button's top-left corner and spans its width.
                    int[] ints = new int[2];
                    mBtn_praise.getLocationOnScreen(ints);
                    goldWindow.showGold(ints[0], ints[1], mBtn_praise.getWidth(), R.anim.gold_one_gif,
                            VideoSkillDetailAty.this, mHandler);
                    break;
                case 0:// 点赞成功
                    praiseSuccess();
                    break;
                case 34:// 举报用户成功
                    mLoadingDialog.stopProgressDialog();
                    Method.showToast(getString(R.string.report_success), mContext);
                    break;
                case 35:// 举报用户失败
                    mLoadingDialog.stopProgressDialog();
                    Method.showToast(getString(R.string.report_fail), mContext);
                    break;
                case 1:// 点赞失败
                    Method.showToast(getString(R.string.praise_fail), mContext);
                    break;
                case 100:// 网络异常
                    Method.stopProgressDialog(mLoadingDialog);
                    Method.showToast(getString(R.string.error_net), mContext);
                    break;
                case 99:// 隐藏播放控制器
                    RelativeLayout rl = (RelativeLayout) msg.obj;
                    goneControllor(rl);
                    break;
                case 124:// 收藏成功
                    Method.stopProgressDialog(mLoadingDialog);
                    // The flag read here is the state before the request, so an item that was
                    // collected becomes uncollected. The popup's first entry text is flipped to
                    // match, and an analytics event records which action ran.
                    if (mCurPageInfo.isCollect()) {
                        Method.showToast(getString(R.string.cancel_collect_success),
                                mContext);
                        mCurPageInfo.setCollect(false);
                        mCommPPW.setData(0,
                                getString(R.string.collect));
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("type", getString(R.string.cancel_collect));
                        MobclickAgent.onEvent(mContext, "Skill_base_video", map);
                    } else {
                        Method.showToast(getString(R.string.collect_success),
                                mContext);
                        mCurPageInfo.setCollect(true);
                        mCommPPW.setData(0,
                                getString(R.string.cancel_collect));
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("type", getString(R.string.collect));
                        MobclickAgent.onEvent(mContext, "Skill_base_video", map);
                    }
                    // Writes the toggled item back at the current index so the list and any later
                    // `collect()` call see the new state.
                    mList_videos.set(mCurPlayingPos, mCurPageInfo);
                    break;
                case 125:// 收藏失败
                    Method.stopProgressDialog(mLoadingDialog);
                    if (mCurPageInfo.isCollect()) {
                        Method.showToast(
                                getString(R.string.cancel_collect_fail), mContext);
                    } else {
                        Method.showToast(getString(R.string.collect_fail), mContext);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Page holders keyed by pager position. An entry is overwritten when its page is instantiated
     * again, and it is not removed in `destroyItem`.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, ViewPagerHolder> mMap_pagerItems = new HashMap<Integer, ViewPagerHolder>();
    /**
     * True while playback is paused by the user or by `onPause`. `onConfigurationChanged` passes
     * it on, as its negation, to `setSurfaceLayoutParams`.
     */
    private boolean isPause;
    private GoldWindow goldWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the Vitamio libraries are missing, `onCreate` returns before any view or the player
        // is created. The null checks in `close` and `onDestroy` let teardown still run in that
        // case.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aty_videoskill_detail);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // `getDimension` returns a float in pixels. It is truncated to int for use as a layout
        // height.
        videoContainerHeight = (int) getResources().getDimension(
                R.dimen.video_height);
        mTitle = getIntent().getStringExtra("title");
        mLoadingDialog = new CustomLoadDialog(this, getString(R.string.now_load));
        mParams = SystemParams.getParams();
        mVideoPlayer = new CustomMediaPlayer(mContext);
        mVideoPlayer.setCompletedListener(this);
        mVideoPlayer.setPreparedListener(this);

        // The player and image options must exist before `initView`, because `initView` ends with
        // `getData`, whose results arrive through `mHandler`.
        headerParams = new ImageParams(120, R.drawable.user_terry, mHandler);
        imageParams = new ImageParams(R.color.F0F0F0, mHandler);
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTv_title = (TextView) findViewById(R.id.tv_title);
        mTv_title.setText(mTitle);

        mLayout_title = (RelativeLayout) findViewById(R.id.layout_title);
        // Keeps the title bar drawn above the video container, which shares its parent layout.
        mLayout_title.bringToFront();

        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        // This listener decides whether the scroll view may scroll; see `scrollEnable`.
        mScrollView.setOnTouchListener(new ScrollViewTouchListener());
        mLayout_videoContainer = (RelativeLayout) findViewById(R.id.layout_videoContainer);

        Button imgBtn_leftTitle = (Button) findViewById(R.id.mx_topleft);
        imgBtn_leftTitle.setOnClickListener(this);
        Button imgBtn_rightTitle = (Button) findViewById(R.id.mx_topright);
        imgBtn_rightTitle.setBackgroundResource(R.drawable.dynamic_more_btn);
        imgBtn_rightTitle.setOnClickListener(this);

        /**
         * 达人信息
         */
        mLL_userInfo = (LinearLayout) findViewById(R.id.ll_userInfo);
        mTv_itemTitle = (TextView) findViewById(R.id.tv_itemTitle);
        mTv_lastItem = (TextView) findViewById(R.id.tv_lastItem);
        mTv_nextItem = (TextView) findViewById(R.id.tv_nextItem);
        mTv_lookNum = (TextView) findViewById(R.id.tv_lookNum);
        mIv_head = (CircleImageView) findViewById(R.id.iv_head);
        mTv_userName = (TextView) findViewById(R.id.tv_userName);
        mTv_describe = (ExpandableTextView) findViewById(R.id.expandableTextView);

        /**
         * 点赞、评论、分享按钮
         */
        mBtn_praise = (Button) findViewById(R.id.btn_praise);
        mBtn_comment = (Button) findViewById(R.id.btn_comment);
        mBtn_share = (Button) findViewById(R.id.btn_share);
        mBtn_share.setOnClickListener(this);
        mBtn_praise.setOnClickListener(this);
        mBtn_comment.setOnClickListener(this);
        mTv_lastItem.setOnClickListener(this);
        mTv_nextItem.setOnClickListener(this);
        mLL_userInfo.setOnClickListener(this);

        mLv_videoList = (FollowListView) findViewById(R.id.lv_videoList);
        mLv_videoList.setOnItemClickListener(new VideoListItemClickListener());

        mVP_video = (EnableScrollViewpager) findViewById(R.id.viewPager_video);
        mVP_video.setScrolEnable(true);
        mVP_video.addOnPageChangeListener(new ViewPagerChangedListener());
        goldWindow = new GoldWindow();
        goldWindow.initGold(this, true);
        // The request is sent last, after every view and listener it will feed has been looked up.
        getData();
    }

    /**
     * 获取视频列表
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("auth", mParams.getAuth(mContext));
        // The query uses type 7 with the activity title as key. The same 7 is sent as "is" in
        // `submitPlayCount`.
        map.put("type", 7);
        map.put("key", mTitle);
        mParams.getDynamic(map, mHandler);
    }

    /**
     * 初始化弹窗
     */
    private void initPopupWindow() {
        // The order of these entries fixes the positions that `PpwItemClickListener` switches on:
        // 0 is collect, 1 is share, 2 is report. The handler's collect branches rewrite entry 0.
        mList_ppwItem = new ArrayList<String>();
        mList_ppwItem.add(getString(R.string.collect));
        mList_ppwItem.add(getString(R.string.share));
        mList_ppwItem.add(getString(R.string.report));
        mCommPPW = new CommPopupWindow(mContext, mList_ppwItem,
                new PpwItemClickListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_lastItem:
                // Moving past either end is left to the pager. The links themselves are hidden at
                // the ends by `showControllor` and `onPageSelected`.
                mVP_video.setCurrentItem(mVP_video.getCurrentItem() - 1);
                break;
            case R.id.tv_nextItem:
                mVP_video.setCurrentItem(mVP_video.getCurrentItem() + 1);
                break;
            case R.id.ll_userInfo:// 查看用户信息
                if (mCurPageInfo != null)
                    Method.sendUserIntent(mCurPageInfo.getUserId(), mContext);
                break;
            case R.id.btn_praise:// 点赞
                if (mCurPageInfo != null) {
                    // An already praised video only shows a toast. Otherwise the request is sent,
                    // and its success or failure arrives as handler message 0 or 1.
                    if (mCurPageInfo.isPraise()) {
                        Method.showToast(R.string.already_praise, this);
                        return;
                    }
                    mParams.setPraise(mCurPageInfo.getId(), mHandler, this);
                }
                break;
            case R.id.btn_comment:// 评论
                if (mCurPageInfo == null)
                    break;
                // Opens the comment screen for the current video. It passes the item, whether it
                // is collected, and `isMine` when the author ID equals the logged-in user's ID.
                // The new comment count comes back in `onActivityResult`.
                Intent intent = new Intent();
                intent.setClass(mContext, CommentAty.class);
                intent.putExtra("dynamic", mCurPageInfo);
                intent.putExtra("isComment", true);
                if (mCurPageInfo.isCollect()) {
                    intent.putExtra("isCollect", true);
                } else {
                    intent.putExtra("isCollect", false);
                }
                String userId = SystemParams.getParams().getID(mContext);
                if (mCurPageInfo.getUserId() != null
                        && mCurPageInfo.getUserId().equals(userId)) {
                    intent.putExtra("isMine", true);
                }
                startActivityForResult(intent, REQUEST_COMMENT);
                break;
            case R.id.btn_share:
                share();

                break;
            case R.id.mx_topleft:
                // `close` stops the player and hides the pager before the activity finishes.
                close();
                finish();
                break;
            case R.id.mx_topright:
                // The popup is built lazily on the first tap of the top-right button and then
                // reused, so its first entry keeps the collect text that the handler last set.
                if (mCommPPW == null) {
                    initPopupWindow();
                }
                mCommPPW.showAsDropDown(v, 0, 2);

                break;

            default:
                break;
        }
    }

    /**
     * 弹窗点击处理
     */
    private class PpwItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (position) {
                case 0:// 收藏
                    collect();
                    break;
                case 1:// 分享
                    share();
                    break;
                case 2:// 举报
                    Intent it = new Intent(mContext, ReportDialogActivity.class);
                    startActivityForResult(it, REQUEST_REPORT);
                    break;

                default:
                    break;
            }
            mCommPPW.dismiss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.skill_base_video));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.skill_base_video));
        MobclickAgent.onPause(this);
        // Looks up the holder of the current page. When no page has been built yet it is null, and
        // nothing else runs.
        ViewPagerHolder holder = mMap_pagerItems.get(mCurPlayingPos);
        if (holder != null) {
            holder.imgBtn_pause.setImageResource(R.drawable.video_play_normal_s);
            holder.rl_controllor.setVisibility(View.VISIBLE);
            mCurHolder.imgBtn_play.setVisibility(View.VISIBLE);
            // Only a player that was actually playing is paused here and marked `isPause`, so
            // returning to the activity leaves the play button showing rather than auto-resuming.
            if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
                isPause = true;
            }
        }
    }

    /**
     * 点赞成功
     */
    private void praiseSuccess() {
        // Shows the praised icon and marks the current item as praised in the shared list.
        // `setBounds` is needed because `setCompoundDrawables` draws nothing for a drawable
        // without bounds.
        Drawable drawable = getResources().getDrawable(
                R.drawable.praise_already_icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        mBtn_praise.setCompoundDrawables(drawable, null, null, null);
        mCurPageInfo.setPraise(true);
        mList_videos.set(mCurPlayingPos, mCurPageInfo);
        // The button shows the stored praise count plus one. For example, a stored 8 displays as
        // 9.
        mBtn_praise.setText((mCurPageInfo.getPraiseNum() + 1) + "");
    }

    /**
     * 分享
     */
    private void share() {
        // The shared text is the content cut to 50 characters plus "..." when longer, followed by
        // a newline and the link built from the item ID. An 80-character post becomes its first 50
        // characters, "...", then the link.
        if (mCurPageInfo != null) {
            String http = String.format(
                    mContext.getString(R.string.share_dynamic_http),
                    mCurPageInfo.getId());
            String str;
            if (mCurPageInfo.getContent().length() > 50) {
                str = mCurPageInfo.getContent().substring(0, 50) + "...";
            } else {
                str = mCurPageInfo.getContent();
            }
            str += "\n" + http;
            // The share image is the first media's thumbnail when the item has media; otherwise
            // the author's head image is used.
            if (mCurPageInfo.getMedias() != null
                    && mCurPageInfo.getMedias().size() > 0) {
                Share shareInfo = new Share(mCurPageInfo.getMedias().get(0)
                        .getThumbnailUrl(), str, http);
                new CustomShareDialog(this, shareInfo);
            } else {
                Share shareInfo = new Share(mCurPageInfo.getHeadImgUrl(), str,
                        http);
                new CustomShareDialog(this, shareInfo);
            }
        }
    }

    /**
     * 为控件添加数据
     */
    private void setData() {
        // Refreshes the whole info panel from the item at `mCurPlayingPos` and makes it
        // `mCurPageInfo`. Callers update the index first.
        Dynamic mVideoInfo = mList_videos.get(mCurPlayingPos);
        mCurPageInfo = mVideoInfo;
        mTv_itemTitle.setText(mVideoInfo.getTitle());
        mTv_describe.setText(LabelParser.replace(mContext, mVideoInfo.getContent()));
        mTv_userName.setText(mVideoInfo.getUserName());
        mBtn_comment.setText(mVideoInfo.getCommentNum() + "");
        mBtn_praise.setText(mVideoInfo.getPraiseNum() + "");
        // Must run after `mCurPageInfo` is assigned on the line above, since `setPlayCounts` reads
        // it.
        setPlayCounts();
        AsyncBitmapLoader.getBitmapLoader().loadBitmap(headerParams, mVideoInfo.getHeadImgUrl(), mIv_head);

        // 是否已点赞
        if (mVideoInfo.isPraise()) {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.praise_already_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mBtn_praise.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.praise_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            mBtn_praise.setCompoundDrawables(drawable, null, null, null);
        }
        // Both a posted full scroll and a smooth scroll to 0,0 are issued so the panel starts at
        // the top for the new video.
        scrollToTop();
        mScrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_REPORT:// 举报
                if (resultCode == RESULT_OK) {
                    String reason = data.getStringExtra("reason");
                    // A report is sent only when the dialog returned `RESULT_OK` with a reason and
                    // the current video has an author ID.
                    if (mCurPageInfo.getUserId() != null && reason != null)
                        reportUser(reason);
                }
                break;
            case REQUEST_COMMENT:// 评论
                if (resultCode == RESULT_OK) {
                    // Adds the number of new comments reported by the comment screen, defaulting
                    // to 0, to the stored count. For example, 12 stored plus 3 new shows 15.
                    int newConment = data.getIntExtra("newComment", 0);
                    mCurPageInfo.setCommentNum(mCurPageInfo.getCommentNum()
                            + newConment);
                    mBtn_comment.setText(mCurPageInfo.getCommentNum() + "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 举报用户
     */
    protected void reportUser(String reason) {
        // The dialog shown here is stopped by handler message 34 or 35.
        mLoadingDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("auth", mParams.getAuth(this));
        map.put("id", mCurPageInfo.getUserId());
        map.put("msg", reason);
        mParams.reportUser(map, mHandler);

    }

    /**
     * 收藏
     */
    private void collect() {
        mLoadingDialog.show();
        // Reads the item from the list at the current index rather than from `mCurPageInfo`. The
        // endpoint is chosen from its present collect flag, and the handler's 124 branch flips
        // that flag on success.
        Dynamic ditem = mList_videos.get(mCurPlayingPos);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("auth", mParams.getAuth(mContext));
        map.put("id", ditem.getId());
        if (ditem.isCollect()) {
            mParams.collectDynamic(HttpLink.HOST+":5818/nunu/v1/j48", map,
                    mHandler);
        } else {
            mParams.collectDynamic(HttpLink.HOST+":5818/nunu/v1/j49", map, mHandler);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In landscape, Back only requests portrait. The `break` falls through to `return
                // true`, so the key is consumed and the activity stays open.
                if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }
                // In portrait the player is stopped before normal Back handling finishes the
                // activity.
                close();
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The surface is hidden while the container is resized. `setSurfaceLayoutParams` receives
        // the new orientation and whether playback was running.
        mCurHolder.surfaceView.setVisibility(View.GONE);
        super.onConfigurationChanged(newConfig);
        mScreenOrientation = newConfig.orientation;
        if (!isPause) {
            mVideoPlayer.setSurfaceLayoutParams(mScreenOrientation, true);
        } else {
            mVideoPlayer.setSurfaceLayoutParams(mScreenOrientation, false);
        }

        // Portrait restores the fixed container height, shows the title bar, allows scrolling and
        // hides the in-video title. Landscape does the reverse, sizing the container from
        // `mParams.getWidth` less the status bar height.
        ViewGroup.LayoutParams lp = mLayout_videoContainer.getLayoutParams();
        if (mScreenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mLayout_title.setVisibility(View.VISIBLE);
            lp.height = videoContainerHeight;
            scrollEnable = false;
            mCurHolder.tv_videoTitle.setVisibility(View.GONE);
        } else {
            mLayout_title.setVisibility(View.GONE);
            lp.height = mParams.getWidth(this) - Method.getStatusBarHeight(this);
            scrollEnable = true;
            mCurHolder.tv_videoTitle.setVisibility(View.VISIBLE);
        }
        mLayout_videoContainer.setLayoutParams(lp);
        // After a resize the panel is scrolled to the top and the controller is shown, which
        // restarts its 3-second hide timer.
        scrollToTop();
        showControllor(mCurHolder.rl_controllor);
    }

    /**
     * 显示控制器
     */
    private void showControllor(RelativeLayout rl) {
        // The slide-in animation plays only when the controller was hidden, so repeated calls do
        // not replay it.
        if (rl.getVisibility() == View.GONE) {
            Animation mAnim = AnimationUtils.loadAnimation(mContext,
                    R.anim.slide_in_from_bottom);
            rl.setAnimation(mAnim);
            rl.setVisibility(View.VISIBLE);
        }

        // Previous/next visibility follows the index. A single video hides both. Index 0 shows
        // only next. The last index shows only previous. Any middle index shows both.
        if (mList_videos.size() == 1) {
            mTv_lastItem.setVisibility(View.GONE);
            mTv_nextItem.setVisibility(View.GONE);
        } else if (mCurPlayingPos == 0) {
            mTv_lastItem.setVisibility(View.GONE);
            mTv_nextItem.setVisibility(View.VISIBLE);
        } else if (mCurPlayingPos == mList_videos.size() - 1) {
            mTv_lastItem.setVisibility(View.VISIBLE);
            mTv_nextItem.setVisibility(View.GONE);
        } else {
            mTv_lastItem.setVisibility(View.VISIBLE);
            mTv_nextItem.setVisibility(View.VISIBLE);
        }

        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCurHolder.tv_videoTitle.setVisibility(View.VISIBLE);
        }

        // Removing any pending message 99 before posting a new one means each call restarts the
        // 3-second countdown instead of stacking hides.
        mHandler.removeMessages(99);
        Message msg = new Message();
        msg.what = 99;
        msg.obj = rl;
        mHandler.sendMessageDelayed(msg, 3000);

    }

    /**
     * 隐藏控制器
     */
    private void goneControllor(RelativeLayout rl) {
        // Hides the controller with a slide-out, along with the previous/next links and the
        // in-video title. It always uses `mCurHolder`'s title, whichever controller is passed in.
        Animation mAnim = AnimationUtils.loadAnimation(mContext,
                R.anim.slide_out_to_bottom);
        rl.setAnimation(mAnim);
        rl.setVisibility(View.GONE);
        mTv_lastItem.setVisibility(View.GONE);
        mTv_nextItem.setVisibility(View.GONE);
        mCurHolder.tv_videoTitle.setVisibility(View.GONE);
    }

    /**
     * 播放视频
     */
    private void play() {
        // Requires the current item to have at least one media, because the URL comes from
        // `getMedias().get(0)`. The holder passed to the player is the map entry for the current
        // index.
        ViewPagerHolder holder = mMap_pagerItems.get(mCurPlayingPos);
        String videoUrl = mCurPageInfo.getMedias().get(0).getUrl();
        mVideoPlayer.play(videoUrl, holder);
        // 记录播放过的视频
        int id = mCurPageInfo.getId();
        // Each stored ID is followed by a comma, and a comma is prefixed before searching, so IDs
        // are matched whole. With "3,15," the check for 5 searches ",3,15," for ",5,", finds
        // nothing, and appends "5,".
        if (!("," + mPlayIDs.toString()).contains("," + id + ",")) {
            mPlayIDs.append(new StringBuilder(String.valueOf(mCurPageInfo.getId())).append(",").toString());
        }
        // 增加播放量
        mCurPageInfo.setPv(mCurPageInfo.getPv() + 1);
        setPlayCounts();// 设置播放量
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", getString(R.string.play));
        MobclickAgent.onEvent(mContext, "Skill_base_video", map);

        // Schedules the controller to hide 5 seconds after playback is requested. This does not
        // clear earlier pending 99 messages.
        Message msg = mHandler.obtainMessage(99, mCurHolder.rl_controllor);
        mHandler.sendMessageDelayed(msg, 5 * 1000);

    }

    /**
     * 设置播放量
     */
    private void setPlayCounts() {
        int playNum = mCurPageInfo.getPv();
        // At 10000 and above the count is shown in units of ten thousand, rounded half-up to two
        // decimals. For example, 12345 becomes 1.2345, then 1.23, and 20000 becomes 2.00, whose
        // double prints as "2.0". Below that the raw count is shown.
        if (playNum >= 10000) {
            float wan = (float) playNum / (float) 10000;
            double d = new BigDecimal(wan).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            mTv_lookNum.setText(d + getString(R.string.play_million_num));
        } else {
            mTv_lookNum.setText(playNum + getString(R.string.play_num));
        }
    }

    /**
     * The single player shared by every page. `play` hands it the holder of the page to draw on.
     */
    private CustomMediaPlayer mVideoPlayer;


    @Override
    public void onVideoPrepared() {
        // Once the player reports it is prepared, the controller is shown, which starts the hide
        // timer.
        showControllor(mCurHolder.rl_controllor);
    }

    @Override
    public void onVideoPlayCompleted() {
        // Auto-advance: the index is moved first, then the list highlight and scroll are updated.
        // `setCurrentItem` leads to `onPageSelected`, which plays the next video. After the last
        // video only a toast is shown.
        if (mCurPlayingPos < mList_videos.size() - 1) {
            mCurPlayingPos += 1;
            mVideoListAdapter.notifyDataSetChanged();
            mLv_videoList.setSelection(mCurPlayingPos);
            mVP_video.setCurrentItem(mCurPlayingPos);
        } else {
            Method.showToast(
                    getString(R.string.has_finished_all_the_video), mContext);
        }

    }

    /**
     * Views of one pager page, collected once in `instantiateItem`. The player and this activity
     * both drive playback UI through them.
     */
    public class ViewPagerHolder {
        public SurfaceView surfaceView;
        public ImageButton imgBtn_fullScreen, imgBtn_play, imgBtn_pause;
        public ImageView iv_thumb;
        public TextView tv_videoTotalDuration, tv_videoCurDuration;
        public MarqueeTextView tv_videoTitle;
        public SeekBar sk_progress;
        public ProgressBar pb_loading;
        public RelativeLayout rl_controllor;
    }

    @SuppressLint("InflateParams")
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mList_videos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // `instantiateItem` returns the inflated view itself as the page key, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.vp_item_video, null);

            ViewPagerHolder holder = new ViewPagerHolder();
            holder.surfaceView = (SurfaceView) view
                    .findViewById(R.id.surfaceView);
            holder.imgBtn_play = (ImageButton) view
                    .findViewById(R.id.imgBtn_play);
            holder.iv_thumb = (ImageView) view.findViewById(R.id.iv_thumb);
            holder.pb_loading = (ProgressBar) view
                    .findViewById(R.id.pb_loading);
            holder.sk_progress = (SeekBar) view
                    .findViewById(R.id.skb_videoProgress);
            holder.tv_videoTotalDuration = (TextView) view
                    .findViewById(R.id.tv_videoTotalTime);
            holder.tv_videoCurDuration = (TextView) view
                    .findViewById(R.id.tv_videoCurTime);
            holder.imgBtn_pause = (ImageButton) view
                    .findViewById(R.id.imgBtn_playOrPause);
            holder.rl_controllor = (RelativeLayout) view
                    .findViewById(R.id.rl_videoController);
            holder.imgBtn_fullScreen = (ImageButton) view
                    .findViewById(R.id.imgBtn_fullScreen);
            holder.tv_videoTitle = (MarqueeTextView) view
                    .findViewById(R.id.tv_videoTitle);
            mMap_pagerItems.put(position, holder);

            // `mCurHolder` is re-read from the map on every instantiation. It therefore points at
            // the current page's holder once that page exists, and it is null if the pager has
            // built only other pages.
            mCurHolder = mMap_pagerItems.get(mCurPlayingPos);


            Dynamic item = mList_videos.get(position);

            // Like `play`, this requires each video to have at least one media entry.
            String imgUrl = item.getMedias().get(0).getThumbnailUrl();
            AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, imgUrl, holder.iv_thumb);

            holder.tv_videoTitle.setText(item.getTitle());

            // One listener per page, bound to that page's holder, so play, pause and fullscreen
            // taps act on the page that was tapped.
            ClickListener cl = new ClickListener(holder);
            holder.imgBtn_play.setOnClickListener(cl);
            holder.surfaceView.setOnClickListener(cl);
            holder.imgBtn_pause.setOnClickListener(cl);
            holder.imgBtn_fullScreen.setOnClickListener(cl);
            holder.iv_thumb.setOnClickListener(cl);

            holder.sk_progress.setOnTouchListener(new SkOnTouchListener());
            if (mList_videos.size() == 1) {
                mTv_lastItem.setVisibility(View.GONE);
                mTv_nextItem.setVisibility(View.GONE);
            }

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        /**
         * Keeps the controller on screen while the seek bar is held. A touch-down cancels the
         * pending hide, and release or cancel re-arms it for 3 seconds. Returning false lets the
         * `SeekBar` still handle the drag itself.
         */
        class SkOnTouchListener implements View.OnTouchListener {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 拖动时不隐藏控制面板
                        mHandler.removeMessages(99);
                        break;
                    case MotionEvent.ACTION_CANCEL:// 拖动结束
                    case MotionEvent.ACTION_UP:// 继续隐藏控制面板
                        Message msg = mHandler.obtainMessage(99,
                                mCurHolder.rl_controllor);
                        mHandler.sendMessageDelayed(msg, 3000);
                        break;
                    default:
                        break;
                }

                return false;
            }

        }

        class ClickListener implements View.OnClickListener {

            private ViewPagerHolder holder;

            public ClickListener(ViewPagerHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.imgBtn_play:
                        // A paused player resumes and hides the controller. Otherwise `play()`
                        // loads the current video from scratch. `isPause` is cleared in both
                        // cases.
                        if (mVideoPlayer.isPause()) {// 继续播放
                            holder.imgBtn_pause
                                    .setImageResource(R.drawable.video_pause_normal_s);
                            holder.imgBtn_play.setVisibility(View.GONE);
                            mVideoPlayer.start();
                            isPause = false;
                            goneControllor(holder.rl_controllor);
                        } else {// 首次加载
                            play();
                        }
                        isPause = false;
                        break;
                    // Tapping the video toggles the controller. Showing it also starts the
                    // 3-second hide timer.
                    case R.id.surfaceView:
                        if (holder.rl_controllor.getVisibility() == View.GONE) {
                            showControllor(holder.rl_controllor);
                        } else {
                            goneControllor(holder.rl_controllor);
                        }
                        break;
                    case R.id.imgBtn_playOrPause:
                        if (mVideoPlayer.isPause()) {// 继续播放
                            holder.imgBtn_pause
                                    .setImageResource(R.drawable.video_pause_normal_s);
                            holder.imgBtn_play.setVisibility(View.GONE);
                            mVideoPlayer.start();
                            isPause = false;
                            goneControllor(holder.rl_controllor);
                        } else {// 暂停播放
                            mVideoPlayer.pause();
                            isPause = true;
                            holder.imgBtn_pause
                                    .setImageResource(R.drawable.video_play_normal_s);
                            holder.imgBtn_play.setVisibility(View.VISIBLE);
                            // While paused, the pending hide is cancelled so the controller stays
                            // visible with its play icon.
                            mHandler.removeMessages(99);
                        }
                        break;
                    case R.id.imgBtn_fullScreen:// 全屏
                        // Pauses, then requests the other orientation. The resize itself happens
                        // in `onConfigurationChanged`. The icon is set here to match the
                        // orientation being entered.
                        mVideoPlayer.pause();
                        if (mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            holder.imgBtn_fullScreen
                                    .setImageResource(R.drawable.ic_media_fullscreen_stretch);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        } else {
                            holder.imgBtn_fullScreen
                                    .setImageResource(R.drawable.ic_media_fullscreen_shrink);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                        break;
                    default:
                        break;
                }

            }
        }

    }

    /**
     * A tap in the video list sets the index before moving the pager, so `onPageSelected` finds it
     * already current. The list highlight is refreshed, the panel scrolled up, and an analytics
     * event recorded.
     */
    private class VideoListItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            mCurPlayingPos = position;
            mVP_video.setCurrentItem(position);
            mVideoListAdapter.notifyDataSetChanged();
            scrollToTop();
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", getString(R.string.list));
            MobclickAgent.onEvent(mContext, "Skill_base_video", map);
        }

    }

    /**
     * 视频列表Adapter
     */
    private class VideoListAdapter extends CommonAdapter<Dynamic> {

        public VideoListAdapter(Context context, List<Dynamic> mDatas,
                                int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder helper, Dynamic item, int position) {
            TextView tv_videoName = helper.getView(R.id.tv_videoName);
            TextView tv_videoDuration = helper.getView(R.id.tv_videoDuration);
            tv_videoName.setText(item.getTitle());
            tv_videoDuration.setText("");
            if (mCurPlayingPos == position) {
                tv_videoName.setTextColor(Color.parseColor("#42b1ee"));
                tv_videoDuration.setTextColor(Color.parseColor("#42b1ee"));
            } else {
                tv_videoName.setTextColor(getResources().getColor(
                        R.color.gray_txt));
                tv_videoDuration.setTextColor(getResources().getColor(
                        R.color.gray_txt));
            }

        }

    }

    /**
     * ViewPager滑动监听器
     */
    private class ViewPagerChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // This is the single place where a new selection becomes current. The index, list
            // highlight, `mCurPageInfo` and `mCurHolder` are updated before `setData` and `play`
            // use them.
            mCurPlayingPos = position;
            mVideoListAdapter.notifyDataSetChanged();
            mCurPageInfo = mList_videos.get(mCurPlayingPos);
            mCurHolder = mMap_pagerItems.get(mCurPlayingPos);
            // At index 0 only the previous link is hidden and the next link keeps its last state.
            // At the last index only the next link is hidden.
            if (mCurPlayingPos == 0) {
                mTv_lastItem.setVisibility(View.GONE);
            } else if (mCurPlayingPos == mList_videos.size() - 1) {
                mTv_nextItem.setVisibility(View.GONE);
            } else {
                mTv_lastItem.setVisibility(View.VISIBLE);
                mTv_nextItem.setVisibility(View.VISIBLE);
            }
            setData();
            play();

        }

    }

    /**
     * Gates the scroll view by consuming touches when `scrollEnable` is true, which blocks
     * scrolling in landscape.
     */
    private class ScrollViewTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return scrollEnable;
        }

    }

    /**
     * 滚动到ScrollView顶部
     */
    private void scrollToTop() {
        // Posted to the view's queue so the scroll runs after pending layout, such as the
        // container resize or new panel text.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The played IDs are sent before `close` stops the player. With nothing played the buffer
        // is empty and no request is made.
        submitPlayCount();
        close();
        if (goldWindow != null) {
            goldWindow.removeView();
            goldWindow.release();
        }
    }

    private void submitPlayCount() {
        if (!TextUtils.isEmpty(mPlayIDs.toString())) {
            // Removes the trailing comma in place. For example, "3,5," becomes "3,5", which is
            // sent as "id" with "is" set to 7.
            String ids = mPlayIDs.deleteCharAt(
                    mPlayIDs.lastIndexOf(",")).toString();// 去除多余的逗号
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", ids);
            map.put("is", 7);
            mParams.submitVideoPlayCounts(mContext, map);
        }
    }

    /**
     * Shared teardown for Back, the top-left button and `onDestroy`. Both steps are null-guarded,
     * so it also works when `onCreate` returned before building the views.
     */
    private void close() {
        if (mVP_video != null && mVP_video.getVisibility() == View.VISIBLE) {
            mVP_video.setVisibility(View.GONE);
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.stopPlayer();

        }
    }

}
