/*
 * Shows a pull-to-refresh list of Dynamic items on top of CommonDynamicFragment, which supplies
 * the shared fields (adapter, handler, page, GET_DATA_TYPE, label, type, loadFlag) and the search
 * call. onCreateView inflates the layout, reads the arguments, wires the list and empty-state
 * views, then calls initData. Results come back through showData, which swaps between the list and
 * an empty-state panel, while isError decides when the network-error view appears. A pull gesture
 * or refresh(String) resets paging and runs search again, and a 15-second timer ends the spinner
 * if nothing arrives.
 */
package com.android.nuonuo.gui.main.fmt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.adapter.DynamicAdapter;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.main.common.CommonDynamicFragment;
import com.android.nuonuo.gui.widget.pull.PullToRefreshBase;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;

import java.util.List;

public class DynamicFragment extends CommonDynamicFragment {
    private PullToRefreshListView mPullRefreshListView;

    private RelativeLayout notContentLayout;
    private ImageView promptImageView;
    private TextView promptTextView;
    private Button refreshBtn;

    /**
     * Optional listener told when a result leaves the adapter empty; when null, nobody is told.
     */
    private IsNull isNull;
    /**
     * Read only inside setLabelLayout, so it takes effect only if set before that method runs.
     */
    private boolean isHidePublishBtn;
    /**
     * Kept so a new pull can cancel the previous pull's pending spinner-stop task.
     */
    private Runnable refreshTimeout;

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(mInflater, container, savedInstanceState);
        mContextView = mInflater.inflate(R.layout.dynamic_fragment, container,
                false);

        // Order matters: initIntent sets type and isCollect, which setLayout inside initUI reads
        // to choose the prompt and the publish-button visibility.
        initIntent();
        initUI();
        initData();

        return mContextView;
    }

    private void initIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            label = bundle.getString("key");
            type = bundle.getString("type");
            if (type != null && type.equals("5")) {
                isCollect = true;
            }
        }
    }

    @Override
    protected void initUI() {
        super.initUI();
        mPullRefreshListView = (PullToRefreshListView) mContextView
                .findViewById(R.id.dynamic_listview);
        // The inner ListView is stored in the shared field, so the base class's list code acts on
        // this pull-to-refresh list.
        dynamicListview = mPullRefreshListView.refreshableView;

        adapter = new DynamicAdapter(mActivity, dynamicListview, handler);
        // The footer is added before setAdapter, and passing false keeps the load-more footer from
        // being selectable.
        dynamicListview.addFooterView(moreLoadLayout, null, false);
        dynamicListview.setAdapter(adapter);
        dynamicListview.setOnScrollListener(this);

        dynamicListview.setOnItemClickListener(this);
        dynamicListview.setOnItemLongClickListener(this);

        notContentLayout = (RelativeLayout) mContextView
                .findViewById(R.id.not_content);
        promptImageView = (ImageView) mContextView
                .findViewById(R.id.not_content_img);
        promptTextView = (TextView) mContextView
                .findViewById(R.id.not_content_text);

        refreshBtn = (Button) mContextView.findViewById(R.id.refresh_btn);
        refreshBtn.setOnClickListener(this);

        pullLoadLister();

        setLayout();
    }

    private void setLayout() {
        if (isCollect) {
            adapter.setCollect(isCollect);
            setPromptLayout(getString(R.string.not_collect), R.drawable.not_collect_bg);
        } else {
            setLabelLayout();
        }
    }

    public void setLabelLayout() {
        // Type "6" hides the publish button and uses the generic empty prompt; any other type,
        // null included, shows the button with the label prompt.
        if (type != null && type.equals("6")) {
            publicBtn.setVisibility(View.GONE);
            setPromptLayout(getString(R.string.not_dynamic), R.drawable.not_dynamic_bg);
        } else {
            publicBtn.setVisibility(View.VISIBLE);
            setPromptLayout(getString(R.string.not_label_dynamic), R.drawable.not_content_bg);
        }

        // Runs last so it overrides the VISIBLE set just above.
        if (isHidePublishBtn) {
            publicBtn.setVisibility(View.GONE);
        }
    }

    private void setPromptLayout(String promptText, int drawableID) {
        promptTextView.setText(promptText);
        promptImageView.setImageResource(drawableID);
    }

    private void pullLoadLister() {
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Page 0 with code 111 is the same first-page reload that refresh(String)
                        // sets up before calling search.
                        page = 0;
                        GET_DATA_TYPE = 111;
                        search();

                        // Stop the refresh indicator if no result arrives in time
                        if (refreshTimeout != null) {
                            // Cancels an earlier timer so an older pull's 15-second window cannot
                            // stop this newer refresh's spinner early.
                            handler.removeCallbacks(refreshTimeout);
                        }
                        refreshTimeout = new Runnable() {
                            @Override
                            public void run() {
                                // Checked so the spinner is left alone when finishRefresh has
                                // already ended it.
                                if (mPullRefreshListView.isRefreshing()) {
                                    mPullRefreshListView.onRefreshComplete();
                                }
                            }
                        };
                        handler.postDelayed(refreshTimeout, 15000);
                    }
                });
    }

    @Override
    protected void showData(List<Dynamic> dynamics) {
        super.showData(dynamics);
        // Visibility is decided from the adapter count after the base class has applied the data,
        // so an empty result shows the prompt panel.
        isShow();
    }

    @Override
    protected void finishRefresh() {
        mPullRefreshListView.onRefreshComplete();
    }

    private void isShow() {
        if (adapter.getCount() > 0) {
            showList();
        } else {
            hideList();
        }
    }

    private void showList() {
        if (dynamicListview.getVisibility() == View.GONE) {
            dynamicListview.setVisibility(View.VISIBLE);
        }

        if (notContentLayout.getVisibility() == View.VISIBLE) {
            notContentLayout.setVisibility(View.GONE);
        }
    }

    private void hideList() {
        if (dynamicListview.getVisibility() == View.VISIBLE) {
            dynamicListview.setVisibility(View.GONE);
        }

        if (notContentLayout.getVisibility() == View.GONE) {
            notContentLayout.setVisibility(View.VISIBLE);
        }

        // pop fires on every hideList call, that is, whenever a result leaves the adapter empty.
        if (isNull != null) {
            isNull.pop();
        }
    }

    @Override
    protected void isError(boolean isError) {
        if (isError) {
            // A failed request of type 112 sets loadFlag back to true, the value refresh sets
            // before loading.
            if (GET_DATA_TYPE == 112) {
                loadFlag = true;
            }
            // The error view appears only when no items are shown or the type is 114, so a failure
            // with items on screen keeps them visible otherwise.
            if (adapter.getCount() == 0 || GET_DATA_TYPE == 114) {
                setNetShow(true);
            }
        } else {
            setNetShow(false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.refresh_btn:
                // Reruns initData, the same load onCreateView starts.
                initData();
                break;
            default:
                break;
        }
    }

    public void refresh(String key) {
        // The label is replaced first so the search below uses the new key.
        this.label = key;
        page = 0;
        loadFlag = true;
        mPullRefreshListView.setRefreshing();

        GET_DATA_TYPE = 111;
        // Jumps to the top so the reloaded first page is shown from its start.
        dynamicListview.setSelection(0);
        search();
    }

    /**
     * Affects only later setLabelLayout calls; call it before the view is created, or call
     * setLabelLayout again afterwards.
     */
    public void hidePublishBtn() {
        isHidePublishBtn = true;
    }


    public IsNull getIsNull() {
        return isNull;
    }

    public void setIsNull(IsNull isNull) {
        this.isNull = isNull;
    }

    public interface IsNull {
        void pop();
    }
}
