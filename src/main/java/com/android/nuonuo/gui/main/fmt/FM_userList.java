/*
 * Lists users near the device location that match a search key, with pull-to-refresh and paging.
 * getData sends longitude, latitude, page, auth, an empty type and mSearchKey to
 * SystemParams.searchNearly. mHandler receives the reply: code 110 carries the user list for
 * initData, and codes 113 and 100 report failures. isLoadFull and pageNum are shared by the
 * refresh, search and load-more paths; isLoadFull blocks loadMore both while a page is pending and
 * after a short page has arrived.
 */
package com.android.nuonuo.gui.main.fmt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.NearlyAdapter;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.common.CommonScrollFragment;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FM_userList extends CommonScrollFragment implements ScrollListener {

    private ListView mListView;
    private View mFooterView;

    private PullToRefreshListView mPtrLV_userList;
    private boolean isLoadFull;
    private NearlyAdapter mAdapter;
    private int pageNum;

    private Context mContext;

    private SystemParams mParams;

    private View mView;
    private TextView mTv_emptyNotice;
    private String mSearchKey;

    public FM_userList() {
    }

    /**
     * If Android recreates this fragment it uses the empty constructor, so mSearchKey starts as
     * null.
     */
    public FM_userList(String key) {
        this.mSearchKey = key;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fm_grouplist, null);
        setScrollListener(this);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        mParams = SystemParams.getParams();

        initView();
    }

    private void initView() {
        mPtrLV_userList = (PullToRefreshListView) mView.findViewById(R.id.ptrLV_groupList);
        mListView = mPtrLV_userList.refreshableView;

        mFooterView = AddWigetUtil.getWigetUtil().addProgressBar(mContext);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        mListView.addFooterView(mFooterView);

        mAdapter = new NearlyAdapter(mContext, mListView, "");
        mListView.setAdapter(mAdapter);

        mPtrLV_userList.setOnRefreshListener(new LvRefreshListener());
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_search, null);
        mTv_emptyNotice = (TextView) emptyView.findViewById(R.id.tv_emptyNotice);
        // The notice stays blank until a load returns no users.
        mTv_emptyNotice.setText("");
        mPtrLV_userList.setEmptyView(emptyView);

        mListView.setOnItemClickListener(new LvItemClickListener());
        mListView.setOnScrollListener(this);

        mPtrLV_userList.setRefreshing();
        getData(mSearchKey);
    }

    private void getData(String key) {

        Map<String, Object> map = new HashMap<>();
        map.put("lon", mParams.getLongitude(mContext));
        map.put("lat", mParams.getLatitude(mContext));
        map.put("page", pageNum);
        map.put("auth", mParams.getAuth(mContext));
        // The type is always sent empty; only the key and location narrow the search.
        map.put("type", "");
        // The field, not the key argument, is sent, so callers must set mSearchKey before calling.
        map.put("key", mSearchKey);

        mParams.searchNearly(map, mHandler);

    }


    private void initData(Message msg) {
        List<UserBean> list_user = (List<UserBean>) msg.obj;
        if (list_user != null) {
            // Page 0 means a refresh or a new search, so the adapter's old users are cleared
            // first.
            if (pageNum == 0) {
                mAdapter.clearMsg();
            }
            isFirstEnter = true;
            mAdapter.addAll(list_user);
            mAdapter.notifyDataSetChanged();

            if (mAdapter.getmUsers().size() == 0) {
                mTv_emptyNotice.setText(getString(R.string.not_label_dynamic));
            }
            // A page with fewer than 20 users ends paging. For example, 5 users set isLoadFull and
            // remove the footer, while 20 keep paging on and restore the footer if it was removed.
            if (list_user.size() >= 0 && list_user.size() < 20) {// 提醒全部加载完成
                isLoadFull = true;
                mListView.removeFooterView(mFooterView);
            } else {
                isLoadFull = false;
                if (mListView.getFooterViewsCount() == 0) {
                    mListView.addFooterView(mFooterView);
                }
            }
        }

    }

    public void refresh(String key) {
        // getData reads the field, so the key is stored first; isLoadFull is cleared so paging can
        // resume for the new search.
        this.mSearchKey = key;
        pageNum = 0;
        isLoadFull = false;
        mPtrLV_userList.setRefreshing();
        mListView.setSelection(0);
        getData(key);
    }

    @Override
    public void show() {
        mAdapter.showImage(firstItemIndex, visibleItem);
    }

    @Override
    public void fling() {
        AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
    }

    @SuppressLint("ClickableViewAccessibility")
    private class PtrOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

    }

    private class LvItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or beyond the user count, such as the footer, are ignored.
            if (position < mAdapter.getmUsers().size()) {
                UserBean item = (UserBean) parent.getItemAtPosition(position);
                if (item != null && null != item.id) {
                    // Id "10000" goes to the notification screen with the whole bean; any other id
                    // opens that user's page by id.
                    if (!item.id.equals("10000")) { // 非nuonuo通知
                        Method.sendUserIntent(item.id, mContext);
                    } else {
                        Method.sendNotifyIntent(item, mContext);
                    }


                }
            }

        }

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the fragment is detached. getString needs an attached
            // fragment, so such replies are dropped.
            if (!isAdded()) {
                return;
            }
            // The refresh indicator is stopped for every reply code, including ones not handled
            // below.
            mPtrLV_userList.onRefreshComplete();
            switch (msg.what) {
                case 110:// 获得附近的人
                    initData(msg);
                    break;
                case 113://服务器数据获取异常
                    // A failure re-enables paging and steps pageNum back so the next scroll asks
                    // for the failed page again; at page 0 it stays 0.
                    isLoadFull = false;
                    if (pageNum > 0) {
                        pageNum--;
                    }
                    Method.showToast(getString(R.string.get_data_fail), mContext);
                    break;
                case 100:// 网络异常
                    isLoadFull = false;
                    if (pageNum > 0) {
                        pageNum--;
                    }
                    Method.showToast(getString(R.string.error_net), mContext);
                    break;
            }
        }

    };


    private class LvRefreshListener implements PullToRefreshBase.OnRefreshListener {

        @Override
        public void onRefresh() {
            pageNum = 0;
            isLoadFull = false;
            mPtrLV_userList.setRefreshing();
            getData(mSearchKey);
        }

    }

    /**
     * 加载更多
     */
    @Override
    protected void loadMore() {
        // isLoadFull is set before sending so repeated scroll events at the bottom do not request
        // the same page twice.
        if (totalItem == (firstItemIndex + visibleItem) && !isLoadFull) {
            isLoadFull = true;
            pageNum++;
            getData(mSearchKey);
        }
    }

}
