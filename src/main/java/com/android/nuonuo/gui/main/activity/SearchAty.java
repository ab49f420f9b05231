/*
 * Search screen with four result tabs (0 groups, 1 labels, 2 videos, 3 users) picked through a
 * RadioGroup, with a cursor image sliding under the checked tab. Typing shows a row echoing the
 * text; tapping that row or the keyboard's search key runs search(), which creates or refreshes
 * the fragment for the current tab and swaps it in through changeFragment. Switching tabs moves
 * the cursor, shows that tab's kept fragment and, through the set of already-searched types,
 * repeats the search at most once per tab for the current text. Fragments are created lazily and
 * kept, so each tab reuses one instance.
 */
package com.android.nuonuo.gui.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.main.fmt.DynamicFragment;
import com.android.nuonuo.gui.main.fmt.FM_groupList;
import com.android.nuonuo.gui.main.fmt.FM_skillTopic;
import com.android.nuonuo.gui.main.fmt.FM_userList;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 搜索页面
 */
public class SearchAty extends FragmentActivity implements View.OnClickListener{
	private Context mContext = this;
    private RadioGroup mRG_searchType;
    private LinearLayout mLL_search;
    private TextView mTv_searchKey;
    private EditText mET_search;
    private FragmentManager mFManager;
    private FM_skillTopic mFM_video;
    /**
     * Index of the checked tab, 0 to 3; it drives the cursor offset, the fragment chosen in
     * search() and the entries stored in set.
     */
    private int mSearchType;
    /**
     * Width of one tab button, measured after layout in initCursor and used as the step between
     * cursor positions.
     */
    private int mItemWidth;
    /** 当前显示的Fragment*/
    private Fragment mFrom;
    /**   下次需要展示的Fragment */
    private Fragment mTo;
    private ImageView mIV_cursor;
    private RadioButton mRB_item;
    /** 标签*/
    private DynamicFragment mFM_label;
    /** 群组*/
    private FM_groupList mFM_group;
    /** 用户*/
    private FM_userList mFM_userList;
    /** 搜索过的类型*/
    private Set<Integer> set;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aty_search);
        // The "type" extra picks the starting tab, 0 when absent; a value outside 0 to 3 leaves
        // initCursor checking no tab.
        mSearchType = getIntent().getIntExtra("type", 0);
        mFManager = getSupportFragmentManager();
        set = new HashSet<Integer>();
        initView();
    }

    private void initView() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);
        mRG_searchType = (RadioGroup) findViewById(R.id.rg_searchType);
        mRG_searchType.setOnCheckedChangeListener(new RGCheckedChangedListener());
        mRB_item = (RadioButton) findViewById(R.id.rb_item0);
        mIV_cursor = (ImageView) findViewById(R.id.iv_cursor);
        mLL_search = (LinearLayout) findViewById(R.id.ll_search);
        mTv_searchKey = (TextView) findViewById(R.id.tv_searchKey);
        mET_search = (EditText) findViewById(R.id.search_bar);
        mET_search.setHint(getString(R.string.search_not_null));
        mET_search.addTextChangedListener(new TextChangedListener());
        mET_search.setOnEditorActionListener(new SearchListener());
        initCursor();
        //显示键盘
        Method.showKeyboard(mContext, mET_search);
    }
    
    /**
     * 初始化cursor
     */
    private void initCursor(){
        // Posting defers this until after layout, when the tab button's getWidth() returns its
        // measured size.
        mIV_cursor.post(new Runnable() {
            @Override
            public void run() {
                mItemWidth = mRB_item.getWidth();
                ViewGroup.LayoutParams lp = mIV_cursor.getLayoutParams();
                // The new width takes effect when changeCursor reapplies these LayoutParams with
                // setLayoutParams.
                lp.width = mItemWidth;
                switch (mSearchType){
                    case 0:
                        mRG_searchType.check(R.id.rb_item0);
                        break;
                    case 1:
                        mRG_searchType.check(R.id.rb_item1);
                        break;
                    case 2:
                        mRG_searchType.check(R.id.rb_item2);
                        break;
                    case 3:
                        mRG_searchType.check(R.id.rb_item3);
                        break;
                }
            }
        });
    }

    /**
     * 友盟上传搜索类型
     * @param type 类型
     */
    private void umengCount(String type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        MobclickAgent.onEvent(this, "SkillSearchChoice", map);
    }

    /**
     * 搜索项改变
     */
	private void changeCursor() {
        // The cursor's left margin is the tab index times one tab width, e.g. type 2 with
        // 180-pixel tabs gives a 360-pixel margin.
        int offest = mSearchType * mItemWidth;
        // The cast requires the cursor's parent to be a LinearLayout, otherwise it throws
        // ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIV_cursor.getLayoutParams();
        lp.leftMargin = offest;
        mIV_cursor.setLayoutParams(lp);
        // mTo was set by the change listener to that tab's kept fragment, or to null if the tab
        // has never been searched, in which case the current fragment is only hidden.
        changeFragment();
        checkKey();
	}
	
	public void checkKey(){
	    String key = mET_search.getText().toString().trim();
	    // Searches only when there is text and this tab has not been searched since the text last
	    // changed; e.g. after searching "yoga" on tab 0 the set is {0}, so moving to tab 3
	    // searches, while returning to tab 0 just shows the kept result.
	    if(!TextUtils.isEmpty(key) && !set.contains(mSearchType)){
            search();
        }
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_search:
                search();
                break;
            case R.id.back_btn:
            	Method.hideKeyboard(mContext, mET_search);
                finish();
                break;
        }
    }

    /** 搜索*/
    private void search(){
    	Method.hideKeyboard(mContext, mET_search);
    	mLL_search.setVisibility(View.GONE);
        String key = mET_search.getText().toString().trim();
        // Recording the type stops checkKey from repeating this search when the user returns to
        // this tab with the same text.
        set.add(mSearchType);
        switch (mSearchType){
            case 0:
                //群组
                if(null == mFM_group){
                    // The first search on a tab creates its fragment with the key; later ones call
                    // the fragment's own refresh method so the instance already in the container
                    // is reused.
                    mFM_group = new FM_groupList(key);
                }else{
                    mFM_group.refresh(key);
                }
                mTo = mFM_group;
                break;
            case 1:
                //标签
                if(null == mFM_label){
                    mFM_label = new DynamicFragment();
                    Bundle it = new Bundle();
                    // The label tab is a DynamicFragment given an empty "type" and the key as
                    // arguments, set before the fragment is added.
                    it.putString("type", "");
                    it.putString("key", key);
					mFM_label.setArguments(it);
					mFM_label.hidePublishBtn();
                }else{
                    mFM_label.refresh(key);
                }
                mTo = mFM_label;
                break;
            case 2:
                //视频
                if(null == mFM_video){
                    mFM_video = new FM_skillTopic(key, false);
                }else{
                    mFM_video.searchKey(key);
                }
                mTo = mFM_video;
                break;
            case 3:
                //用户
                if (null == mFM_userList) {
                    mFM_userList = new FM_userList(key);
                } else {
                    mFM_userList.refresh(key);
                }
                mTo = mFM_userList;
                break;
        }
        changeFragment();
    }

    /**
     * 改变Fragment
     */
    private void changeFragment(){
        // Happens when a tab without a fragment is checked before any search has shown one, so
        // there is nothing to hide or show.
        if(mTo == null && mFrom == null){
            return;
        }
		FragmentTransaction ft = mFManager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);//动画
		// Switching to a tab without a fragment only hides the current one and leaves mFrom
		// pointing at it.
		if(mTo == null){
            ft.hide(mFrom).commit();
        }else{
            // A fragment added earlier is only hidden or shown, so it keeps its state instead of
            // being added again.
            if (mTo.isAdded()) {
	            ft.hide(mFrom).show(mTo).commit();
	        } else {
				if(mFrom == null){
					ft.add(R.id.layout_content, mTo).commit();
				}else{
					ft.hide(mFrom).add(R.id.layout_content, mTo).commit();
				}
	        }
	        // mFrom now names the visible fragment, which the next switch hides.
	        mFrom = mTo;
        }
    }

    /**
     * 搜索栏改变
     * @param key 改变后的key
     */
    private void isShowKey(String key){
        // The echo row appears only for non-empty text and shows it untrimmed; search() trims it
        // before use.
        if(TextUtils.isEmpty(key)){
            mLL_search.setVisibility(View.GONE);
        }else{
            mLL_search.setVisibility(View.VISIBLE);
            mTv_searchKey.setText(key);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics counts page sessions through this onResume and onPause pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	@Override
	protected void onStop() {
		super.onStop();
		Method.hideKeyboard(mContext, mET_search);
	}

    /**
     * RB点击监听器
     */
    private class RGCheckedChangedListener implements RadioGroup.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId){
                case R.id.rb_item0:
                    // Each case stores the tab index and that tab's kept fragment, then sends the
                    // tab name as a "SkillSearchChoice" Umeng event.
                    mSearchType = 0;
                    mTo = mFM_group;
                    umengCount(getString(R.string.group_name));
                    break;
                case R.id.rb_item1:
                    mSearchType = 1;
                    mTo = mFM_label;
                    umengCount(getString(R.string.label));
                    break;
                case R.id.rb_item2:
                    mSearchType = 2;
                    mTo = mFM_video;
                    umengCount(getString(R.string.video));
                    break;
                case R.id.rb_item3:
                    mSearchType = 3;
                    mTo = mFM_userList;
                    umengCount(getString(R.string.user));
                    break;
            }

            changeCursor();
        }
    }

    /**
     * 搜索按钮监听器
     */
    private class SearchListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action runs a search and is consumed; other actions
            // return false so the EditText handles them as usual.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
                search();
                return true;
            }
            return false;
        }
    }

    /**
     * EditText TextWatcher
     */
    private class TextChangedListener implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String key = s.toString();
            isShowKey(key);
            // Clearing the set makes each tab repeat its search with the new text when it is next
            // selected.
            set.clear();
        }
    }
}
