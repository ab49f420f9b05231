/*
 * Shows a paged list of groups that match a search key, fetched through SystemParams.searchGroup
 * and delivered back as messages to mHandler. Each request carries the auth value, pageNum and
 * mSearchKey. A successful reply replaces the adapter's list on page 0 or extends it on later
 * pages, and a failed reply rolls pageNum back and shows a toast. pageNum and isLoadFull are
 * shared by pull-to-refresh, refresh(key) and loadMore: the refresh paths reset them to 0 and
 * false, loadMore advances the page, and isLoadFull blocks new page requests while one is pending
 * or after a short page.
 */
package com.android.nuonuo.gui.main.fmt;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.android.nuonuo.gui.adapter.GroupMoreAdapter;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.main.common.CommonScrollFragment;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 搜索群组的具体列表
 */
@SuppressLint("ValidFragment")
public class FM_groupList extends CommonScrollFragment implements ScrollListener{

    public FM_groupList() {
    }

    /**
     * Only stores the key in a field; when the system recreates the fragment it uses the
     * no-argument constructor, so mSearchKey starts null unless setmSearchKey is called.
     */
    public FM_groupList(String searchKey){
        this.mSearchKey = searchKey;
    }
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContextView = inflater.inflate(R.layout.fm_grouplist, null);
        // Registers this fragment for the scroll callbacks handled by show() and fling() below.
        setScrollListener(this);
        return  mContextView;
    }

    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext and mParams must be set before initView, because it builds the adapter and
        // sends the first request with them.
        mContext = getActivity();
        mParams = SystemParams.getParams();
        initView();
    }

    private void initView() {
        mPtrLV_groupList = (PullToRefreshListView) mContextView.findViewById(R.id.ptrLV_groupList);
        mListView = mPtrLV_groupList.refreshableView;
        //初始化刷新数据(翻页)
        mFooterView = AddWigetUtil.getWigetUtil().addProgressBar(mContext);
        // The footer is added before setAdapter, and initData removes it once a page shorter than
        // 20 items shows the list is complete.
        mListView.addFooterView(mFooterView);
        mAdapter = new GroupMoreAdapter(mContext, mListView);
        mListView.setAdapter(mAdapter);
        //设置监听
        mPtrLV_groupList.setOnRefreshListener(new LvRefreshListener());
        mListView.setOnScrollListener(this);
        //无数据提示
        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_search, null);
        mTv_emptyNotice = (TextView) emptyView.findViewById(R.id.tv_emptyNotice);
        // Left blank so no empty-result text shows while the first request is pending; initData
        // fills it only when the merged list ends up empty.
        mTv_emptyNotice.setText("");
        mPtrLV_groupList.setEmptyView(emptyView);
        // 跳转具体信息;
        mListView.setOnItemClickListener(new LvItemClickListener());
        // 设置已下拉的状态，并触发监听;
        mPtrLV_groupList.setRefreshing();
        // Loads page 0 for the key given to the constructor or setmSearchKey; the setRefreshing
        // call just before keeps the pull indicator up until the reply arrives.
        getData(mSearchKey);
    }

    private void getData(String key) {
        Map<String, Object> map = new HashMap<>();
        // The request uses the mSearchKey field, not the key argument, so callers set the field
        // first, as refresh(key) does.
        map.put("auth", mParams.getAuth(mContext));
        map.put("page", pageNum);
        map.put("key", mSearchKey);
        mParams.searchGroup(mHandler, map);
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
            // Every reply that gets past the attach check ends the pull indicator, whether it
            // succeeded or failed.
            mPtrLV_groupList.onRefreshComplete();
            switch (msg.what) {
                case 110:
                    initData(msg);
                    break;
                case 113:
                    // On the get_data_fail reply, clearing isLoadFull lets loadMore try again, and
                    // pageNum steps back because loadMore advanced it before sending; e.g. a
                    // failed page 3 leaves pageNum at 2, so the next load-more asks for 3 again,
                    // while page 0 stays 0.
                    isLoadFull = false;
                    if (pageNum > 0) {
                        pageNum--;
                    }
                    Method.showToast(getString(R.string.get_data_fail), mContext);
                    break;
                case 100:
                    // Same rollback as above, but for the error_net reply.
                    isLoadFull = false;
                    if (pageNum > 0) {
                        pageNum--;
                    }
                    Method.showToast(getString(R.string.error_net), mContext);
                    break;
            }
        }
    };

    private void initData(Message msg) {
        @SuppressWarnings("unchecked")
        List<Group> groups = (List<Group>) msg.obj;
        // A null list changes nothing: pageNum, isLoadFull and the footer stay as they were.
        if (groups != null) {
            // Page 0 replaces the list, as on a first load or a refresh; later pages append to it.
            if (pageNum == 0) {
                mAdapter.getGroups().clear();
            }
            isFirstEnter = true;
            mAdapter.getGroups().addAll(groups);
            mAdapter.notifyDataSetChanged();
            // Checked on the merged list, so an empty later page does not show the notice while
            // earlier groups are still listed.
            if (mAdapter.getGroups().size() == 0) {
                mTv_emptyNotice.setText(getString(R.string.not_label_dynamic));
            }
            // A page under 20 items marks the end: with 7 groups, isLoadFull becomes true and the
            // footer is dropped so loadMore stops; with 20, paging stays open and the footer is
            // added back if a short page had removed it.
            if (groups.size() >= 0 && groups.size() < 20) {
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

    private GroupMoreAdapter mAdapter;
    private SystemParams mParams;
    private ListView mListView;
    private View mFooterView;// 加载更多的库的尾注;
    private TextView mTv_emptyNotice;
    private PullToRefreshListView mPtrLV_groupList;

    private int pageNum;
    private boolean isLoadFull;

    /**
     * 事件监听器,群组详情界面跳转
     */
    private class LvItemClickListener implements ListView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the group count, such as the progress footer, are ignored.
            if (position < mAdapter.getGroups().size()){
                Group group = (Group) parent.getItemAtPosition(position);
                if (group != null){
                    // Opens the group by its ID, then logs the group name under the
                    // Find_skillGroup event.
                    Method.sendGroupInfoIntent((Activity)mContext,group.getGroupID());
                    Map<String , String> map = new HashMap<>();
                    map.put("type",group.getGroupName());
                    MobclickAgent.onEvent(mContext, "Find_skillGroup", map);
                }

            }
        }
    }

    /**
     * ListView事件监听器,下拉刷新
     */
    private class LvRefreshListener implements PullToRefreshBase.OnRefreshListener{

        @Override
        public void onRefresh() {
            // Pulling down restarts from page 0 and reopens paging, so the reply replaces the
            // whole list.
            pageNum = 0;
            isLoadFull = false;
            mPtrLV_groupList.setRefreshing();
            getData(mSearchKey);
        }
    }

    /**
     * 解决Pull的滑动事件
     */
    @SuppressLint("ClickableViewAccessibility")
    private class PtrOnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }

    private String mSearchKey ;

    public void refresh(String key){
        mSearchKey = key;
        pageNum = 0;
        isLoadFull = false;
        // Resets paging like a pull refresh and scrolls to the top before requesting the first
        // page for the new key; it depends on the views built by initView.
        mPtrLV_groupList.setRefreshing();
        mListView.setSelection(0);
        getData(key);
    }
    public String getmSearchKey() {
        return mSearchKey;
    }

    public void setmSearchKey(String mSearchKey) {
        this.mSearchKey = mSearchKey;
    }

    @Override
    public void show() {
        // Loads images only for the rows now visible, as given by firstItemIndex and visibleItem.
        mAdapter.showImage(firstItemIndex, visibleItem);
    }

    @Override
    public void fling() {
        // Stops pending image loading while the list is flung; show() loads images for the visible
        // rows.
        AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
    }


    protected void loadMore() {
        // Requests the next page only when firstItemIndex + visibleItem reaches totalItem and
        // paging is open; e.g. rows 30 to 39 visible out of 40 gives 30 + 10 == 40. Setting
        // isLoadFull first blocks repeat requests until the reply clears it or confirms the end.
        if (totalItem == firstItemIndex + visibleItem && !isLoadFull) {
            isLoadFull = true;

            pageNum++;
            getData(mSearchKey);
        }
    }
}
