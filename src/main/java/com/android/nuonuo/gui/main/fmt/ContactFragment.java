/*
 * Shows four contact pages in a ViewPager, with a row of four tabs above them and a thin cursor
 * bar that slides under the selected tab, plus a search button that opens a popup. Each page is
 * the window of a NearlyActivity run inside a LocalActivityManager, and pages differ only in the
 * "type" extra they receive. onCreateView sets things up in a fixed order: manager, layout, cursor
 * width, tabs, then pager. The page-change listener reads offset when it is constructed, so
 * initImageView must run before initPagerViewer. The shared state currIndex is read and then
 * updated on every page change to pick where the cursor animation starts.
 */
package com.android.nuonuo.gui.main.fmt;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.main.NearlyActivity;
import com.android.nuonuo.gui.main.SkillActivity;
import com.android.nuonuo.gui.widget.popup.CustomSearchSkillPopup;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements View.OnClickListener {
    private Button btn_back, rightBtn;
    private ViewPager pager = null;// 页卡内容
    private LocalActivityManager manager = null;
    private TextView nearlyBtn, friendBtn, fansBtn, careBtn;
    private ImageView cursor;// 动画图片
    /**
     * Width of one tab in pixels, which is the screen width divided by pageNum. For example, 1080
     * / 4 = 270.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Index of the page shown before the latest selection. It is updated only in onPageSelected.
     */
    private int currIndex = 0;// 当前页卡编号
    private static final int pageNum = 4;// 仅四个页卡
    private SystemParams params;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The manager must exist and receive dispatchCreate with the saved state before addView
        // starts any embedded activity.
        manager = new LocalActivityManager(mActivity, true);
        manager.dispatchCreate(savedInstanceState);

        mContextView = mInflater.inflate(R.layout.main_fragment, container,
                false);
        MyApplication.getInstance().addActivity(mActivity);
        params = SystemParams.getParams();
        // initImageView sets offset, and the MyOnPageChangeListener built in initPagerViewer
        // copies it. Swapping these calls would leave every cursor step at 0.
        initImageView();
        initView();
        initPagerViewer();

        return mContextView;
    }

    @Override
    public void onDestroyView() {
        if (manager != null) {
            // dispatchDestroy(true) finishes the embedded page activities along with this
            // fragment's view.
            manager.dispatchDestroy(true);
        }
        super.onDestroyView();
    }

    /**
     * Only what == 100 does anything: it shows the network-error toast. Any other message code is
     * ignored.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 100:// 访问失败
                Method.showToast(R.string.error_net, mContext);
                break;
            }
        }

    };

    private void initView() {
        btn_back = (Button) mContextView.findViewById(R.id.mx_topleft);
        btn_back.setVisibility(View.GONE);
        rightBtn = (Button) mContextView.findViewById(R.id.mx_topright);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.search_button_bg);
        rightBtn.setOnClickListener(this);
        TextView titleView = (TextView) mContextView.findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.contact_people));

        nearlyBtn = (TextView) mContextView.findViewById(R.id.nearly_btn);
        nearlyBtn.setOnClickListener(this);
        friendBtn = (TextView) mContextView.findViewById(R.id.friend_btn);
        friendBtn.setOnClickListener(this);
        fansBtn = (TextView) mContextView.findViewById(R.id.fans_btn);
        fansBtn.setOnClickListener(this);
        careBtn = (TextView) mContextView.findViewById(R.id.care_btn);
        careBtn.setOnClickListener(this);

        // Page 0 is shown first, so its tab starts highlighted.
        setColor(nearlyBtn, friendBtn, fansBtn, careBtn);// 设置为蓝色
    }

    private void initImageView() {
        cursor = (ImageView) mContextView.findViewById(R.id.cursor);
        int screenW = params.getDm(mActivity).widthPixels;// 获取分辨率宽度
        offset = screenW / pageNum;// 页卡总数
        // The cursor is exactly one tab wide and 2dp tall, converted to pixels. With a 1080px
        // screen it is 270px wide.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                (screenW / pageNum), Method.dipChangePx(2f, mContext));// 获取图片宽度

        cursor.setLayoutParams(mParams);
    }

    /**
     * 设置标题栏文字颜色
     */
    private void setColor(TextView btn1, TextView btn2, TextView btn3,
            TextView btn4) {
        // Only the first argument gets the highlight colour and the other three turn gray. Callers
        // pass the selected tab first, and the order of the rest does not matter.
        btn1.setTextColor(getResources().getColor(R.color.light_bule));
        btn2.setTextColor(getResources().getColor(R.color.gray));
        btn3.setTextColor(getResources().getColor(R.color.gray));
        btn4.setTextColor(getResources().getColor(R.color.gray));

    }

    private void initPagerViewer() {
        pager = (ViewPager) mContextView.findViewById(R.id.view_page);
        ArrayList<View> list = new ArrayList<View>();
        // Four null slots set getCount to 4 and let pages be built lazily. Each slot is filled on
        // the first instantiateItem for its position and reused after that.
        list.add(null);
        list.add(null);
        list.add(null);
        list.add(null);
        pager.setAdapter(new ActivityPagerAdapter(list));
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class ActivityPagerAdapter extends PagerAdapter {
        List<View> list = null;

        public ActivityPagerAdapter(ArrayList<View> list) {
            this.list = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) container);
            // The view leaves the pager but stays cached in list, so a later instantiateItem
            // re-adds the same view instead of starting a new activity.
            pViewPager.removeView(list.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pViewPager = ((ViewPager) container);
            View v = list.get(position);
            if (v == null) {
                // Position 0 uses activity id "A" with an empty type. Positions 1 to 3 use ids "B"
                // to "D" with types "1" to "3".
                switch (position) {
                case 0:
                    v = addView("A", "");
                    break;
                case 1:
                    v = addView("B", "1");
                    break;
                case 2:
                    v = addView("C", "2");
                    break;
                case 3:
                    v = addView("D", "3");
                    break;
                }
                list.set(position, v);
            }
            pViewPager.addView(v);

            return v;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no adapter state across recreation, so pages are rebuilt lazily
            // from empty slots.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

    }

    private View addView(String sign, String type) {
        // Every page runs the same activity class. Only the "type" extra differs between pages.
        Intent intent = new Intent(mContext, NearlyActivity.class);
        intent.putExtra("type", type);
        return getView(sign, intent);
    }

    private View getView(String id, Intent intent) {
        // The id names the embedded activity inside the manager. The decor view of its window
        // becomes the page view.
        return manager.startActivity(id, intent).getDecorView();

    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * These are computed once, when the listener is created, from the offset then set. With
         * offset 270 they are one = 270, two = 540 and three = 810.
         */
        int one = offset;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量
        int three = one * 3;// 页卡1 -> 页卡4偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            // Each case highlights the chosen tab and builds an X-only translation from the
            // previous page's position (currIndex × offset) to the new one (arg0 × offset). For
            // example, going from page 1 to page 3 gives TranslateAnimation(270, 810, 0, 0).
            switch (arg0) {
            case 0:
                setColor(nearlyBtn, friendBtn, fansBtn, careBtn);
                if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, 0, 0, 0);
                }
                break;
            case 1:
                setColor(friendBtn, nearlyBtn, fansBtn, careBtn);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, one, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, one, 0, 0);
                }
                break;
            case 2:
                // As with every setColor call, only the first argument matters here. The order of
                // the other three is irrelevant.
                setColor(fansBtn, nearlyBtn, careBtn, friendBtn);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, two, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, two, 0, 0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, two, 0, 0);
                }
                break;
            case 3:
                setColor(careBtn, nearlyBtn, friendBtn, fansBtn);
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, three, 0, 0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, three, 0, 0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, three, 0, 0);
                }
                break;

            }
            // This must come after the switch, because the animation's start point depends on the
            // previous page.
            currIndex = arg0;
            // The cursor's layout position never moves and only the animation's end state is kept.
            // That is why each animation starts from the old page's absolute offset and not from
            // 0.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }

    }

    @Override
    public void onClick(View v) {
        // A tab click only changes the page. Highlighting and the cursor move follow through
        // onPageSelected.
        switch (v.getId()) {
        case R.id.nearly_btn:
            pager.setCurrentItem(0);
            break;
        case R.id.friend_btn:
            pager.setCurrentItem(1);
            break;
        case R.id.fans_btn:
            pager.setCurrentItem(2);
            break;
        case R.id.care_btn:
            pager.setCurrentItem(3);
            break;
        case R.id.mx_topright:
            showSearchPopup(v);
            break;
        default:
            break;
        }
    }
    
    /**
     * search popup
     * @param view 弹出窗口的位置
     */
    private void showSearchPopup(View view){
         CustomSearchSkillPopup searchSkillPopup = new CustomSearchSkillPopup(view,getActivity());
         // The popup is anchored below the title bar and then shifted up by the bar's height, so
         // its top lines up with the top of the title bar.
         searchSkillPopup.showAsDropDown(mContextView.findViewById(R.id.title_bar), 0, -mContextView.findViewById(R.id.title_bar).getHeight());
         searchSkillPopup.setSearchSkill(new CustomSearchSkillPopup.SearchSkill() {
            
            @Override
            public void search(String searchKey) {
                // A null or empty search key does nothing.
                if(null == searchKey || searchKey.equals(""))return;
                    Category c = new Category();
                    c.setName(searchKey);
                    // The search text becomes the name of a new Category with id "-99". That
                    // category is passed to SkillActivity as the "mycategory" extra.
                    c.setId("-99");
                    Intent intent = new Intent(mContext, SkillActivity.class);
                    intent.putExtra("mycategory", c);
                    mActivity.startActivity(intent);
            }
        });
     }

}
