/*
 * Shows the signed-in user's profile page and routes each tile on it to another screen. On every
 * resume it reads the cached UserBean from SystemParams and fills the avatar, name, signature,
 * counters and two prompt icons from it. Pulling the scroll view down sends a user search request,
 * and the reply arrives on mHandler as message 2, 3 or 100. Message 2 saves the new UserBean back
 * into SystemParams and reruns the same resume path, so the cache and the screen stay in step.
 * initScroll and initView must run before loadData, which uses the views they look up.
 */
package com.android.nuonuo.gui.main.module;

import com.android.nuonuo.comm.HttpLink;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Share;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.bind.ChooseBindActivity;
import com.android.nuonuo.gui.main.chat.NuoNuoChat;
import com.android.nuonuo.gui.main.common.CommonUmengActivity;
import com.android.nuonuo.gui.main.dynamic.DynamicActivity;
import com.android.nuonuo.gui.main.photo.UserPhotoActivity;
import com.android.nuonuo.gui.main.publish.PublishActivity;
import com.android.nuonuo.gui.main.set.InviteActivity;
import com.android.nuonuo.gui.main.set.SettingActivity;
import com.android.nuonuo.gui.main.user.NearlyActivity;
import com.android.nuonuo.gui.main.user.UserEditActivity;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.gui.widget.CustomShareDialog;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 个人中心页.
 */
public class MineActivity extends CommonUmengActivity implements View.OnClickListener {
    // 标题栏按钮
    private Button backBtn;
    // 标题栏标题
    private TextView top_title;
    /**
     * Right-hand title button; loadData hides it, along with backBtn, so the title bar shows only
     * the title.
     */
    private Button btn_op;
    // 头像
    private CircleImageView user_face = null;
    // 用户姓名
    private TextView user_name;
    // 用户签名
    private TextView user_sig;
    // 用户编辑
    private LinearLayout user_btn;
    // 粉丝
    private LinearLayout fans_btn;
    /**
     * Filled from user.followed in refreshUser.
     */
    private TextView fans_text;
    // 关注
    private LinearLayout care_btn;
    /**
     * Filled from user.following in refreshUser.
     */
    private TextView care_text;
    // 动态
    private LinearLayout skillRing_btn;
    /**
     * Filled from user.dynamicNum; its tile is skillRing_btn, which is bound to R.id.dynamic_btn.
     */
    private TextView dynamic_text;
    // 相册
    private LinearLayout photo_btn;
    // 群组
    private LinearLayout group_btn;
    /**
     * Only overwritten when user.groupNum is non-null, so a null count leaves the earlier text in
     * place.
     */
    private TextView group_text;
    // 设置
    private LinearLayout set_btn;
    // 绑定
    private LinearLayout binding_btn;
    // 建议
    private LinearLayout suggestion_btn;
    // 分享
    private LinearLayout share_btn;
    /**
     * Tiles for the invite screen, the publish screen and the collected-dynamics list.
     */
    private LinearLayout tellFriend_btn;
    private LinearLayout public_btn;
    private LinearLayout collect_btn;

    /**
     * Set by isPrompt: skillPrompt shows when the user has no services, and bindingPrompt shows
     * when neither cell nor email is set.
     */
    private ImageView skillPrompt;
    private ImageView bindingPrompt;
    /**
     * Shared SystemParams holding the cached user, the auth value and the user id.
     */
    private SystemParams params = null;
    /**
     * Null until reLoadData finds a cached UserBean; refreshUser and isPrompt dereference it, so
     * they run only after that check.
     */
    private UserBean user = null;
    private ImageParams imageParams = null;
    /**
     * Pull-to-refresh container whose listener, set in loadData, starts the user fetch.
     */
    private PullToRefreshScrollView mPullRefreshScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before calling super.onCreate, so it is already in place while the base class's
        // onCreate runs.
        mPageName = getString(R.string.me);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_main);
        params = SystemParams.getParams();
        // Built once and reused for every avatar load; mHandler is already non-null here because
        // field initializers run when the activity is constructed, before onCreate.
        imageParams = new ImageParams(120,
                Integer.valueOf(R.drawable.user_terry), mHandler);

        initScroll();
        initView();
        loadData();
    }

    private void initScroll() {
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Allows only pulling down from the top of the scroll view.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void initView() {
        backBtn = (Button) findViewById(R.id.mx_topleft);
        top_title = (TextView) findViewById(R.id.tv_title);
        btn_op = (Button) findViewById(R.id.mx_topright);
        user_name = (android.widget.TextView) findViewById(R.id.user_name);
        user_sig = (android.widget.TextView) findViewById(R.id.user_signature);
        user_face = (CircleImageView) findViewById(R.id.face);
        user_btn = (LinearLayout) findViewById(R.id.user_btn);
        public_btn = (LinearLayout) findViewById(R.id.public_btn);
        skillRing_btn = (LinearLayout) findViewById(R.id.dynamic_btn);
        set_btn = (LinearLayout) findViewById(R.id.set_btn);
        binding_btn = (LinearLayout) findViewById(R.id.binding_btn);
        suggestion_btn = (LinearLayout) findViewById(R.id.suggestion_btn);
        share_btn = (LinearLayout) findViewById(R.id.share_btn);
        skillPrompt = (ImageView) findViewById(R.id.skill_prompt);
        bindingPrompt = (ImageView) findViewById(R.id.binding_prompt);
        tellFriend_btn = (LinearLayout) findViewById(R.id.tell_friend_btn);
        collect_btn = (LinearLayout) findViewById(R.id.collect_btn);
        photo_btn = (LinearLayout) findViewById(R.id.photo_btn);
        care_btn = (LinearLayout) findViewById(R.id.care_btn);
        fans_btn = (LinearLayout) findViewById(R.id.fans_btn);
        group_btn = (LinearLayout) findViewById(R.id.group_btn);

        dynamic_text = (TextView) findViewById(R.id.dynamic_text);
        care_text = (TextView) findViewById(R.id.care_text);
        fans_text = (TextView) findViewById(R.id.fans_text);
        group_text = (TextView) findViewById(R.id.group_text);

        user_btn.setOnClickListener(this);
        skillRing_btn.setOnClickListener(this);
        set_btn.setOnClickListener(this);
        binding_btn.setOnClickListener(this);
        suggestion_btn.setOnClickListener(this);
        share_btn.setOnClickListener(this);
        tellFriend_btn.setOnClickListener(this);
        public_btn.setOnClickListener(this);
        collect_btn.setOnClickListener(this);
        photo_btn.setOnClickListener(this);
        care_btn.setOnClickListener(this);
        fans_btn.setOnClickListener(this);
        group_btn.setOnClickListener(this);
    }

    private void loadData() {
        top_title.setText(getResources().getString(R.string.me));
        btn_op.setVisibility(View.GONE);
        backBtn.setVisibility(View.GONE);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Request path built from HttpLink.HOST plus a fixed port and query; the reply
                // comes back as a message on mHandler.
                String path = HttpLink.HOST+":5818/nunu/im?j22";
                // Passes a null first argument and the stored auth value; the outcomes are handled
                // in mHandler as cases 2, 3 and 100.
                params.searchUser(null, params.getAuth(MineActivity.this),
                        mHandler, path);
            }
        });
    }

    /**
     * Reloads from the cache on every resume, so edits made in screens opened from here show up on
     * return.
     */
    public void onResume() {
        super.onResume();
        reLoadData();
    }

    private void reLoadData() {
        // If no user is cached, the views keep their layout defaults and the prompts keep their
        // layout visibility.
        user = params.getUserInfo(this);
        if (user != null) {
            refreshUser();
            isPrompt();
        }
    }

    /**
     * 更新用户信息
     */
    private void refreshUser() {
        // The avatar loads asynchronously into user_face through the shared bitmap loader.
        setHeadImgView(user.heardImgUrl);
        user_name.setText(user.name);
        user_sig.setText(user.signature);
        fans_text.setText(user.followed);
        care_text.setText(user.following);
        dynamic_text.setText(user.dynamicNum);
        if (user.groupNum != null) {
            group_text.setText(user.groupNum);
        }
    }

    private void setHeadImgView(String heardImgUrl) {
        AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams,
                heardImgUrl, user_face);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.user_btn:
                Intent userIntent = new Intent(this, UserEditActivity.class);
                startActivity(userIntent);
                break;
            case R.id.binding_btn:
                startActivity(new Intent(this, ChooseBindActivity.class));
                break;
            case R.id.public_btn:
                startActivity(new Intent().setClass(this,
                        PublishActivity.class));
                break;
            case R.id.dynamic_btn:
                Intent dynamicIntent = new Intent(this, DynamicActivity.class);
                // Passes the signed-in user's own id, so the dynamic screen shows this user's
                // posts.
                dynamicIntent.putExtra("user_id", params.getID(this));
                startActivity(dynamicIntent);
                break;
            case R.id.suggestion_btn: {
                Intent suggestionIntent = new Intent(this, NuoNuoChat.class);
                // The same fixed service id goes out as both the "user" and the "id" extra, with a
                // display name and an avatar URI built by Method.replaceUriHead from a fixed
                // server path.
                String service_id = "20000";
                suggestionIntent.putExtra("user", service_id);
                suggestionIntent.putExtra("name", getString(R.string.nuonuo_customer_service));
                suggestionIntent.putExtra("id", service_id);
                suggestionIntent.putExtra("heardImgUrl", Method.replaceUriHead("/files/141126/120340157.png"));
                startActivity(suggestionIntent);
                break;
            }
            case R.id.set_btn:
                Intent setIntent = new Intent(this, SettingActivity.class);
                startActivity(setIntent);
                break;
            case R.id.share_btn:
                share(getString(R.string.share_friend_msg));
                break;
            case R.id.tell_friend_btn:
                startActivity(new Intent(this, InviteActivity.class));
                break;
            case R.id.collect_btn:
                Intent dynamicIntent2 = new Intent(this, DynamicActivity.class);
                // Opens the same dynamic screen as dynamic_btn, but with "is" set to "2" and no
                // "user_id" extra.
                dynamicIntent2.putExtra("is", "2");
                startActivity(dynamicIntent2);
                break;
            case R.id.photo_btn:
                Intent photoIntent = new Intent(this, UserPhotoActivity.class);
                // isMine true together with the own id opens the user's own album.
                photoIntent.putExtra("isMine", true);
                photoIntent.putExtra("user_id", params.getID(this));
                startActivity(photoIntent);
                break;
            case R.id.care_btn:
                Intent careIntent = new Intent(this, NearlyActivity.class);
                // Following and fans share NearlyActivity; only the "type" extra differs, "3" here
                // and "2" for fans.
                careIntent.putExtra("type", "3");
                startActivity(careIntent);
                break;
            case R.id.fans_btn:
                Intent fanIntent = new Intent(this, NearlyActivity.class);
                fanIntent.putExtra("type", "2");
                startActivity(fanIntent);
                break;
            case R.id.group_btn:
                Method.sendGroupIntent(this, true);
                break;
        }
    }

    /**
     * Builds a Share from a fixed image URI, the given message and the download-link string, and
     * hands it to CustomShareDialog; the dialog object is not kept in a field.
     */
    private void share(String msg) {
        Share share = new Share(Method.replaceUriHead("/files/141126/120340157.png"), msg, getString(R.string.down_load_url));
        new CustomShareDialog(this, share);
    }

    /**
     * Shows each prompt icon only while the matching profile data is missing.
     */
    private void isPrompt() {
        if (user.services != null && user.services.size() > 0) {
            skillPrompt.setVisibility(View.GONE);
        } else {
            skillPrompt.setVisibility(View.VISIBLE);
        }
        // Either contact field is enough to hide the icon: with cell "" and email "a@b", the first
        // test fails, the second passes, and bindingPrompt is set to GONE.
        if ((user.cell != null && !user.cell.equals(""))
                || (user.email != null && !user.email.equals(""))) {
            bindingPrompt.setVisibility(View.GONE);
        } else {
            bindingPrompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * may touch views directly.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取用户信息成功
                case 2:
                    // Every handled case first ends the pull-to-refresh animation, so the spinner
                    // stops on success, failure or network error alike.
                    mPullRefreshScrollView.onRefreshComplete();
                    // A success message with a null obj only stops the spinner; the screen keeps
                    // the old data.
                    if (msg.obj != null) {
                        user = (UserBean) msg.obj;
                        // Saves the user first, because reLoadData reads it back from params
                        // rather than from msg.obj.
                        params.saveUserInfo(user, MineActivity.this);
                        reLoadData();
                    }
                    break;
                // 获取用户信息失败
                case 3:
                    mPullRefreshScrollView.onRefreshComplete();
                    Method.showToast(R.string.get_user_fail,
                            MineActivity.this);
                    break;
                // 网络错误
                case 100:
                    mPullRefreshScrollView.onRefreshComplete();
                    Method.showToast(R.string.error_net,
                            MineActivity.this);
                    break;
            }
        }
    };
}
