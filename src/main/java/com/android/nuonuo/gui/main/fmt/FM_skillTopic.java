/*
 * Shows a paged, pull-to-refresh list of video skill topics, filtered by a search key and by a
 * play type, each picked from a popup under its own filter bar. Every load goes through getData,
 * which sends the auth, key, type and page to SystemParams.getVideoSkillList. Replies come back on
 * mHandler, which passes the videos to initData and, when the filter bar is enabled, the
 * categories to initCategories. pageNum and loadFlag are shared by the paging paths: refreshes
 * reset the page to 0 so the rows are rebuilt, loadMore advances it, and a failed load-more steps
 * it back. The context and views are set in onActivityCreated, so getData must not run before
 * that.
 */
package com.android.nuonuo.gui.main.fmt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.ScrollListener;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.SkillLibAdapter;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.VideoTopic;
import com.android.nuonuo.gui.main.activity.VideoSkillDetailAty;
import com.android.nuonuo.gui.main.common.CommonScrollFragment;
import com.android.nuonuo.gui.util.DataUtil;
import com.android.nuonuo.gui.widget.AddWigetUtil;
import com.android.nuonuo.gui.widget.popup.CategoryPopupWindow;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The argument constructor is why the valid-fragment lint check is suppressed; if Android
 * recreates this fragment it uses the empty constructor, so mSearchKey falls back to null and
 * isInitCateGory to true.
 */
@SuppressLint("ValidFragment")
public class FM_skillTopic extends CommonScrollFragment implements View.OnClickListener, ScrollListener {

    public Context mContext;
    public ListView mListView;
    private View mFooterView;
    /**
     * Rows shown by the list; cleared when page 0 arrives and appended to for later pages.
     */
    public List<VideoTopic.VideoTopicData> mList_data;
    private PullToRefreshListView mPtrLV_skilllib;
    private SkillLibAdapter mAdapter;
    /**
     * True while another page may be requested; loadMore clears it before sending so further
     * scroll events cannot ask for the same page twice, and initData or a failed load-more sets it
     * again.
     */
    private boolean loadFlag = true;

    private SystemParams mParams;

    private TextView mTv_emptyNotice;

    private View mView;
    private String mSearchKey;

    /**
     * Sent as the "type" request value; null until a play type is picked, then that entry's id
     * string.
     */
    private Object type; // 视频播放类型
    private LinearLayout video_type_layout;
    private LinearLayout video_play_layout;
    private TextView video_play_tv;
    private TextView video_type_tv;
    private CategoryPopupWindow categoryPopupWindow;
    private LinearLayout filterBar;

    /**
     * Filter data for the first popup: level one holds an "all" entry plus categories whose parent
     * id starts with "h", and level two maps every other parent id to its children.
     */
    private List<Category> categoryLevelOne = new ArrayList<>();
    private Map<String, List<Category>> categoryLevelTwo = new HashMap<>();
    /**
     * Play type entries built by initPlayType for the second popup.
     */
    private List<Category> playTypeList = new ArrayList<>();

    private int pageNum; // -----加载数据的页数
    private boolean isInitCateGory = true;

    /**
     * Set to 112 by loadMore; the failure branch of mHandler checks it before undoing the page
     * increment.
     */
    private int GET_DATA_TYPE;

    public FM_skillTopic() {
    }

    /**
     * isInit decides whether the filter bar is shown and whether categories from replies are kept.
     */
    public FM_skillTopic(String key, boolean isInit) {
        this.mSearchKey = key;
        this.isInitCateGory = isInit;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fm_skill_topic, null);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initView and getData both use mContext and mParams, so these are set first.
        mContext = getActivity();
        mParams = SystemParams.getParams();
        this.setScrollListener(this);
        initView();

    }

    private void initView() {

        mPtrLV_skilllib = (PullToRefreshListView) mView.findViewById(R.id.ptrLV_skilllib);
        mListView = mPtrLV_skilllib.refreshableView;
        mPtrLV_skilllib.setOnRefreshListener(new LvRefreshListener());


        // 添加底部加载
        mFooterView = AddWigetUtil.getWigetUtil().addProgressBar(mContext);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        mListView.addFooterView(mFooterView);
        mListView.setOnScrollListener(this);

        View emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_search, null);
        mTv_emptyNotice = (TextView) emptyView.findViewById(R.id.tv_emptyNotice);
        // The notice stays blank until a load returns no rows, so the empty message does not flash
        // during the first load.
        mTv_emptyNotice.setText("");
        mPtrLV_skilllib.setEmptyView(emptyView);

        mList_data = new ArrayList<>();

        mAdapter = new SkillLibAdapter(this, R.layout.lv_item_skilllib);

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new LvItemClickListener());

        mPtrLV_skilllib.setRefreshing();

        video_type_tv = (TextView) mView.findViewById(R.id.video_type_tv);
        video_play_tv = (TextView) mView.findViewById(R.id.video_play_tv);

        filterBar = (LinearLayout) mView.findViewById(R.id.filter_bar);

        video_type_layout = (LinearLayout) mView.findViewById(R.id.video_type_layout);
        video_type_layout.setOnClickListener(this);
        video_play_layout = (LinearLayout) mView.findViewById(R.id.video_play_layout);
        video_play_layout.setOnClickListener(this);

        // The first page is requested with pageNum 0 and a null type, so only the constructor's
        // key narrows it.
        getData();
        initPlayType();
    }

    // 初始化视频播放类型
    private void initPlayType() {
        filterBar.setVisibility(isInitCateGory ? View.VISIBLE : View.GONE);
        if (isInitCateGory) {
            for (int i = 0; i < DataUtil.videoText().length; i++) {
                Category category = new Category();
                category.setName(getString(DataUtil.videoText()[i]));
                // Ids are 1-based positions in DataUtil.videoText(): the third text gets id "3".
                // searchType later sends this id as the type.
                category.setId(String.valueOf(i + 1));
                playTypeList.add(category);
            }
        }
    }

    /**
     * 加载更多
     */
    @Override
    protected void loadMore() {
        // Fires only when the last visible row is the last row; for example, totalItem 21 with
        // firstItemIndex 14 and visibleItem 7 gives 21 == 21.
        if (totalItem == (firstItemIndex + visibleItem) && loadFlag) {
            loadFlag = false;
            pageNum++;
            GET_DATA_TYPE = 112;
            getData();
        }
    }

    // 获取数据
    private void getData() {
        Map<String, Object> map = new HashMap<>();

        map.put("auth", mParams.getAuth(mContext));
        map.put("key", this.mSearchKey);
        map.put("type", type);
        map.put("page", pageNum);
        mParams.getVideoSkillList(map, mHandler);
    }

    // 加载数据
    private void initData(VideoTopic videos) {
        if (videos != null) {
            // Page 0 means a refresh or a new filter, so the old rows are dropped before the new
            // ones are added.
            if (pageNum == 0) {
                mList_data.clear();
            }
            isFirstEnter = true;

            List<VideoTopic.VideoTopicData> list_data = videos.getData();
            mList_data.addAll(list_data);
            mAdapter.notifyDataSetChanged();

            if (mList_data.size() == 0) {
                mTv_emptyNotice.setText(getString(R.string.not_label_dynamic));
            }
            // A page shorter than 20 is taken as the last one. For example, 12 rows stop paging
            // and remove the footer, while exactly 20 keep paging on and put the footer back if an
            // earlier short page removed it.
            if (list_data.size() < 20) {
                loadFlag = false;
                mListView.removeFooterView(mFooterView);
            } else {
                loadFlag = true;
                if (mListView.getFooterViewsCount() == 0) {
                    mListView.addFooterView(mFooterView);
                }
            }
        }

    }

    protected void initCategories(List<Category> list) {
        // A null or empty list leaves the previous categories in place.
        if (list != null && list.size() > 0) {
            categoryLevelOne.clear();
            categoryLevelTwo.clear();
            // Synthetic "all" entry with id "-1", placed first; choosing it clears the search key.
            Category category22 = new Category();
            category22.setName(getString(R.string.all));
            category22.setId("-1");
            categoryLevelOne.add(category22);
            for (Category m : list) {
                if (m != null) {
                    // For example, two entries whose parent id is "7" end up together in the list
                    // stored under key "7".
                    if (m.getParentId().startsWith("h")) {
                        categoryLevelOne.add(m);
                    } else {
                        List<Category> twoCategoryList = categoryLevelTwo.get(m.getParentId());
                        if (twoCategoryList == null) {
                            twoCategoryList = new ArrayList<>();
                        }
                        twoCategoryList.add(m);
                        categoryLevelTwo.put(m.getParentId(), twoCategoryList);
                    }
                }
            }
        }

    }

    /**
     * @param v                点击的控件
     * @param top              点击的类别:{1:筛选类别，2：多媒体类别}
     * @param oneCategories    一级类别集合
     * @param twoCategorieArry 二级类别集合：按父类别id分组
     */
    public void createPopupWindow(final View v, final int top, List<Category> oneCategories, Map<String, List<Category>> twoCategorieArry) {
        // The popup is built once and reused; its data and click listener are replaced on each
        // call, so the listener always sees the top value and view of the bar just clicked.
        if (categoryPopupWindow == null) {
            categoryPopupWindow = new CategoryPopupWindow(filterBar);
        }
        categoryPopupWindow.loadData(top, oneCategories, twoCategorieArry);
        categoryPopupWindow.setOnPopupWindowClickListener(new CategoryPopupWindow.OnPopupWindowClickListener() {
            @Override
            public void onPopupWindowItemClick(int position, Category info, int listNumber) {

                switch (top) {
                    case 1://筛选类别
                        // With listNumber 1 the chosen name itself becomes the search key; for
                        // other lists only the id "-1" entry acts, restoring the unfiltered
                        // search.
                        if (listNumber == 1) {
                            video_type_tv.setText(info.getName());
                            searchKey(info.getName());
                        } else {
                            if (info.getId().equals("-1")) {
                                video_type_tv.setText(info.getName());
                                searchKey(null);
                            }
                        }

                        break;
                    case 2://多媒体类型
                        // The play type's id, not its name, is sent as the type.
                        video_play_tv.setText(info.getName());
                        searchType(info.getId());
                        break;
                }
            }
        });

        // On dismiss, the clicked bar's arrow turns back down, matching the up arrow that onClick
        // set.
        categoryPopupWindow.window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Drawable drawable2 = getResources().getDrawable(R.drawable.pop_arrow_down);
                setBtn(v.getId(), drawable2);
            }
        });
        categoryPopupWindow.show();
    }

    /**
     * Only the two filter bars carry an arrow; any other id is ignored.
     */
    private void setBtn(int id, Drawable drawable) {
        switch (id) {
            case R.id.video_type_layout:
                Method.setPopIcon(drawable, video_type_tv);
                break;
            case R.id.video_play_layout:
                Method.setPopIcon(drawable, video_play_tv);
                break;
            default:
                break;
        }
    }

    public void searchKey(String key) {
        this.mSearchKey = key;
        refresh();
    }

    public void searchType(String type) {
        this.type = type;
        refresh();
    }

    // 刷新
    public void refresh() {
        // Resetting the page makes initData replace the rows instead of appending them; loadFlag
        // is left alone and is set again by initData from the size of the returned page.
        pageNum = 0;
        mPtrLV_skilllib.setRefreshing();
        mListView.setSelection(0);
        getData();
    }

    /**
     * 处理事务
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The arrow points up while the popup is open.
        Drawable drawable2 = getResources().getDrawable(R.drawable.pop_arrow_up);

        switch (id) {
            case R.id.video_type_layout://筛选栏点击监听
                setBtn(v.getId(), drawable2);
                createPopupWindow(v, 1, categoryLevelOne, categoryLevelTwo);
                break;
            case R.id.video_play_layout://播放类型点击监听
                setBtn(v.getId(), drawable2);
                // Play types have no second level, so no map is passed.
                createPopupWindow(v, 2, playTypeList, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        // Loads images only for the rows on screen, starting at firstItemIndex and covering
        // visibleItem rows.
        mAdapter.showImage(firstItemIndex, visibleItem);
    }

    @Override
    public void fling() {
        // Stops the thread pool of the loader returned by getBitmapLoader().
        AsyncBitmapLoader.getBitmapLoader().closeThreadPool();
    }

    @SuppressLint("ClickableViewAccessibility")
    private class PtrOnTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

    }


    private class LvRefreshListener implements
            PullToRefreshBase.OnRefreshListener {
        @Override
        public void onRefresh() {

            // Pull-to-refresh reloads page 0 with the current key and type.
            pageNum = 0;
            mPtrLV_skilllib.setRefreshing();
            getData();

        }

    }

    private class LvItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Clicks at or beyond the data size, such as on the loading footer, are ignored.
            if (position >= mList_data.size()) {
                return;
            }
            VideoTopic.VideoTopicData data = mList_data.get(position);

            // The topic text is passed as "title" and is also recorded as the analytics event's
            // "type" value.
            startActivity(new Intent().setClass(mContext,
                    VideoSkillDetailAty.class).putExtra("title", data.getTopic()));

            Map<String, String> umengMap = new HashMap<>();
            umengMap.put("type", data.getTopic());
            MobclickAgent.onEvent(mContext, "Skill_base_name", umengMap);
        }

    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the fragment is detached, and getString and the views then
            // fail, so it is ignored.
            if (!isAdded()) {
                return;
            }

            switch (msg.what) {
                // On success, msg.obj is a map holding "videos" and "categories".
                case 0:
                    mPtrLV_skilllib.onRefreshComplete();
                    Map<String, Object> map = (Map) msg.obj;
                    initData((VideoTopic) map.get("videos"));
                    if (isInitCateGory) {
                        initCategories((List<Category>) map.get("categories"));
                    }
                    break;
                case 1:
                    // Only a failed load-more is undone: paging is re-enabled and the page steps
                    // back, so the next scroll asks for the same page again.
                    if (GET_DATA_TYPE == 112) {
                        loadFlag = true;
                        if (pageNum > 0) {
                            pageNum--;
                        }
                    }
                    mPtrLV_skilllib.onRefreshComplete();
                    Method.showToast(getString(R.string.server_busy), mContext);
                    break;
                default:
                    break;
            }

        }

    };

    public void setSelection() {
        // Scrolls back to the first row and sets the base class's isFirstEnter flag.
        mListView.setSelection(0);
        isFirstEnter = true;
    }
}
