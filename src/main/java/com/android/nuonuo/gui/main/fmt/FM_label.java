/*
 * Shows two label grids: the labels the user follows, and up to six popular labels that are not
 * followed. params.getShowLabel starts the fetch and reports back to handler. On message 9 both
 * grids are rebuilt from the lists that params holds, while messages 100 and 10 show the
 * network-error layout instead. Pull-to-refresh repeats the fetch with a 15-second limit on the
 * spinner, and onResume redraws from params without fetching. onCreateView finds the views in
 * initScroll and initUI before initData starts the fetch, so replies and refreshes always find
 * them.
 */
package com.android.nuonuo.gui.main.fmt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.LabelAdapter;
import com.android.nuonuo.gui.bean.Label;
import com.android.nuonuo.gui.main.label.CareLabelActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class FM_label extends BaseFragment implements View.OnClickListener{

    private PullToRefreshScrollView mPullRefreshScrollView;// 能够刷新的ScrollView;

    private GridView mLGridView;// 关注的标签
    private GridView mGridView;// 热门标签
    private Button btnRecommendLabel; //推荐标签
    // 网络出错
    private RelativeLayout netErrorLayout;
    private Button netErrorBtn;

    private RelativeLayout moreLoadLayout; // 加载的布局;
    private ImageView loadImageView; // 加载图片;

    private SystemParams params;
    /**
     * Holds the pending timeout task for the current pull refresh, so that a newer refresh can
     * cancel it.
     */
    private Runnable refreshTimeout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContextView = mInflater.inflate(R.layout.label_layout, container, false);
        // params must be set before initData, and initScroll must run before initUI, because
        // initUI's loading layout and refresh listener use the scroll view.
        params = SystemParams.getParams();
        initScroll();
        initUI();
        initData();
        return mContextView;
    }
    /**
     * 初始化ScrollView;
     */
    private void initScroll() {
        // 获得对象;
        mPullRefreshScrollView = (PullToRefreshScrollView) mContextView.findViewById(R.id.found_scrollview);
        // 顶部下拉刷新
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }
    private void initData() {
        getData();
    }


    /**
     * Nothing is returned here; handler receives a message, and showData then reads the labels
     * back from params.
     */
    private void getData() {
        // 标签
        params.getShowLabel(mContext, handler);
    }
    /**
     * 初始化UI;
     */
    private void initUI() {
        // 网络出错布局;
        netErrorLayout = (RelativeLayout) mContextView.findViewById(R.id.net_error);
        netErrorBtn = (Button)mContextView.findViewById(R.id.net_error_btn);
        netErrorBtn.setOnClickListener(this);
        // 加载图片;
        loadImageView = (ImageView) mContextView.findViewById(R.id.imageView);
        // The loading image starts spinning once here; isShowLoadLayout later only switches layout
        // visibility.
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.retateleft);
        loadImageView.startAnimation(hyperspaceJumpAnimation);
        // 加载布局;
        moreLoadLayout = (RelativeLayout) mContextView.findViewById(R.id.load_layout);
        // 关注的标签
        mLGridView = (GridView) mContextView.findViewById(R.id.gv_carelabel);
        // Both grids share clickListener, which opens a label by its name.
        mLGridView.setOnItemClickListener(clickListener);
        // 热门标签
        mGridView = (GridView) mContextView.findViewById(R.id.gv_label);
        mGridView.setOnItemClickListener(clickListener);
        // 推荐标签
        btnRecommendLabel = (Button)mContextView.findViewById(R.id.btn_recommend_label);
        btnRecommendLabel.setOnClickListener(this);
        /*---------------------数据加载监听-----------------------*/
        isShowLoadLayout(true);
        /*---------------------下拉加载监听-----------------------*/
        pullLoadLister();

    }

    /**
     * 下拉加载监听;
     */
    private void pullLoadLister() {
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 刷新;
                getData();
                // 刷新超时，取消刷新;
                if (refreshTimeout != null) {
                    // Cancels the previous refresh's timeout so only the latest 15-second window
                    // applies.
                    handler.removeCallbacks(refreshTimeout);
                }
                refreshTimeout = new Runnable() {
                    @Override
                    public void run() {
                        // Ends the spinner only if it is still running, so after a reply has
                        // already completed the refresh this does nothing.
                        if (mPullRefreshScrollView.isRefreshing()) {
                            mPullRefreshScrollView.onRefreshComplete();
                        }
                    }
                };
                // 15 * 1000 ms is 15 s; the runnable is posted to the same handler that receives
                // the replies.
                handler.postDelayed(refreshTimeout, 15 * 1000);
            }
        });

    }

    /**
     * 网络错误时显示“网络错误”布局
     */
    private void setNetShow(boolean isShow) {
        netErrorLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The scroll view becomes INVISIBLE, keeping its space in the layout, while the error
        // layout is shown.
        mPullRefreshScrollView.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * 显示所有;
     */
    protected void showData() {
        // Reads both lists from params at call time, so it can run from onResume before any reply;
        // null or empty lists just hide the grids.
        showCareLabels(params.getCareLabels());
        showLabels(params.getLabels());
    }

    /**
     * 异步通信获取数据时，显示“加载”布局;
     */
    private void isShowLoadLayout(boolean isShow) {
        moreLoadLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Shares the scroll view's visibility with setNetShow, so the later call wins: in the
        // error cases isShowLoadLayout(false) shows the scroll view, then setNetShow(true) hides
        // it again.
        mPullRefreshScrollView.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
    }
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                /**关注的标签*/
                case 9:
                    // Ends a pull refresh if one is active, then clears both overlays before
                    // drawing the grids.
                    if (mPullRefreshScrollView.isRefreshing())
                        mPullRefreshScrollView.onRefreshComplete();
                    isShowLoadLayout(false);
                    setNetShow(false);
                    showData();
                    break;
                /**网络错误*/
                case 100:
                    isShowLoadLayout(false);
                    setNetShow(true);
                    break;
                /**标签*/
                case 10:
                    // Handled the same way as message 100.
                    isShowLoadLayout(false);
                    setNetShow(true);
                    break;
                default:

                    break;
            }
        }
    };
    /**
     * 关注的标签，这部分标签就显示在热门标签前，标签之间是标签分组;
     *
     */
    private void showCareLabels(List<Label> labels) {
        if (labels != null && labels.size() > 0) {
            mLGridView.setVisibility(View.VISIBLE);
            // The adapter is given a new ArrayList rather than the list params returned.
            List<Label> cLabels = new ArrayList<Label>(labels);
            if (careLabelAdapter == null) {
                careLabelAdapter = new LabelAdapter(mContext, handler, cLabels);
                mLGridView.setAdapter(careLabelAdapter);
            } else {
                if (careLabelAdapter.getLabels() != null) {
                    // An existing adapter is reused: its list is cleared and refilled in place and
                    // then redrawn, so the grid keeps the same adapter.
                    if (careLabelAdapter.getCount() > 0) {
                        careLabelAdapter.getLabels().clear();
                    }
                    careLabelAdapter.getLabels().addAll(cLabels);
                    careLabelAdapter.notifyDataSetChanged();
                }
            }
        } else {
            mLGridView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示六个标签；
     *
     * 　*该标签中不能包括被关注的标签;
     */
    private void showLabels(List<Label> labels) {
        if (labels != null && labels.size() > 0) {
            mGridView.setVisibility(View.VISIBLE);
            // The grid stays visible even when every label is followed and getSixLabel returns an
            // empty list.
            List<Label> cLabels = getSixLabel(labels);
            if (labelAdapter == null) {
                labelAdapter = new LabelAdapter(mContext, handler, cLabels);
                mGridView.setAdapter(labelAdapter);
            } else {
                if (labelAdapter.getLabels() != null) {
                    if (labelAdapter.getCount() > 0) {
                        labelAdapter.getLabels().clear();
                    }
                    labelAdapter.getLabels().addAll(cLabels);
                    labelAdapter.notifyDataSetChanged();
                }
            }
        } else {
            mGridView.setVisibility(View.GONE);
        }
    }
    private LabelAdapter labelAdapter;
    private LabelAdapter careLabelAdapter;
    /**
     * 　取最多6个未被关注的标签；
     */
    private List<Label> getSixLabel(List<Label> labels) {
        List<Label> cLabels = new ArrayList<Label>();
        // Keeps input order and stops as soon as six labels are collected; e.g. labels A to H with
        // B followed gives A, C, D, E, F, G.
        for (Label label : labels) {
            if (!isCare(label.getLabelName())) {
                cLabels.add(label);
            }
            if (cLabels.size() >= 6) {
                break;
            }
        }
        return cLabels;
    }

    /**
     * 判断一个标签是否是关注的标签;
     */
    private boolean isCare(String labelName) {
        // Matches by label name against the followed list in params; when that list is null or
        // empty, no label counts as followed.
        if (params.getCareLabels() == null || params.getCareLabels().size() <= 0) {
            return false;
        }
        for (Label tmp : params.getCareLabels()) {
            if (labelName.equals( tmp.getLabelName() )) {
                return true;
            }
        }
        return false;
    }
    AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the label's name and mActivity to Method.sendIntent.
            Label label = (Label) parent.getItemAtPosition(position);
            Method.sendIntent(label.getLabelName(), mActivity);
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            /**推荐标签*/
            case R.id.btn_recommend_label:
                startActivity(new Intent().setClass(mContext, CareLabelActivity.class));
                break;
            /**网络状态*/
            case R.id.net_error_btn:
                // Retries the fetch; the handler message from the reply then hides the error
                // layout or keeps it shown.
                initData();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws both grids from params on every resume, without a new request.
        showData();
    }
}
