/*
 * Shows another user's profile and lets the viewer follow, unfollow, chat with, shield or report
 * that user. onCreate reads the "user_id" extra, binds the views, hides controls based on that id,
 * and then posts GETUSER_MSGNO to mHandler. Every network step goes through SystemParams with
 * mHandler passed in, and the replies come back as message codes to the same Handler. Each reply
 * handler updates the shared fields user, flag, follow_value and the two service lists, and then
 * refreshes the views. Follow and unfollow actions post FOLLOW_MSGNO; on success (code 4) the
 * profile is fetched again so the relationship label reflects the server.
 */
package com.android.nuonuo.gui.main.user;

import com.android.nuonuo.comm.HttpLink;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.ServiceAdapter;
import com.android.nuonuo.gui.adapter.ShowPhotoAdapter;
import com.android.nuonuo.gui.bean.ImageParams;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.bean.Service;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.photo.UserPhotoActivity;
import com.android.nuonuo.gui.widget.CircleImageView;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.popup.CustomUserPopup;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Activity state lives in fields shared between the click handlers, mHandler and the refresh
 * methods; user stays null until a code 2 message delivers a UserBean, so handlers that read it
 * must run after the first load.
 */
public class UserActivity extends Activity implements View.OnClickListener {
    private String name;
    private String id;
    private Button backBtn;
    private Button rightBtn;
    private ImageView masterIconIv;

    private TextView user_name, user_sig, user_dynamic;
    private CircleImageView user_face;
    private ImageParams imageParams;
    private ListView myTeach;
    private GridView user_photo;
    private ListView myLearn;
    private ShowPhotoAdapter mUserPhotoAdapter;

    private LinearLayout layout_unfollow;
    private RelativeLayout main_layout_follow;
    private LinearLayout layout_follow;
    private LinearLayout layout_start_chat;
    private LinearLayout dynamicBtn;
    private LinearLayout photoBtn;
    private TextView care_num;
    private TextView fans_num;
    private TextView dynamic_num;
    private TextView nunu_vocation;
    private TextView nunu_school;
    
    private CustomUserPopup userPopup;
    private CustomHintDialog customHinkDialog;
    private RelativeLayout title_bar;
    private TextView titleView;
    private TextView user_age;
    private TextView follow;
    private LinearLayout bottom_layout;
    private ScrollView my_scroll;

    private SystemParams params;
    private CustomLoadDialog progressDialog;

    /**
     * Message codes posted to mHandler by this class itself; they are hex values and do not
     * collide with the small reply codes 0–100 handled in the same switch.
     */
    private static final int GETUSER_MSGNO = 0x5001;
    private static final int FOLLOW_MSGNO = 0x5003;//关注用户或者取消关注用户
    private static final int FORBID_MSGNO = 0x5005;
    /**
     * Request code for ReportDialogActivity; onActivityResult only reacts to a result carrying
     * this code.
     */
    private static final int FORBID_REQUESTCODE = 0x5004;
    private UserBean user;
    private List<Service> mServices;
    /**
     * Selects the follow endpoint in followUser: 1 uses the j30 path, any other value uses j31;
     * the click handlers set it from the current flag before posting FOLLOW_MSGNO.
     */
    private int follow_value = 1;
    /**
     * Filled from the same reply in case 11: services with mode 1 go to teach_services, all others
     * to learn_services; the adapters hold these exact list objects, so they are cleared and
     * refilled rather than replaced.
     */
    private List<Service> teach_services = new ArrayList<>();
    private List<Service> learn_services = new ArrayList<>();
    private ServiceAdapter teachAdapter;
    private ServiceAdapter learnAdapter;
    private String reason;//举报原因
    
    /** 用户标识，0：无任何关系；1：互为好友； 2：我的粉丝；3：我的关注*/
	private int flag = 0;
    
    /**
     * Replaced with the server's media list in setPhoto when that list is non-empty.
     */
    private ArrayList<Media> mMedias = new ArrayList<>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // mHandler is a field initializer, so it already exists here and can be handed to
        // ImageParams even though it is declared further down.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_details);
        params = SystemParams.getParams();

        name = getString(R.string.anonymous);
        imageParams = new ImageParams(120, R.drawable.user_terry, mHandler);

        // initIntent must run before initView, because setLayout inside initView reads id to
        // decide which controls to hide; initView must run before initData, because initData
        // attaches adapters to myTeach and myLearn.
        initIntent();
        initView();

        initData();
        // The first fetch is queued through the handler rather than called directly, so the
        // progress dialog and request start after onCreate returns.
        mHandler.sendEmptyMessage(GETUSER_MSGNO);
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("user_id");
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        initTitleView();
        my_scroll = (ScrollView) findViewById(R.id.my_scroll);
        user_name = (TextView) findViewById(R.id.user_name);
        user_sig = (TextView) findViewById(R.id.user_signature);// 签名
        user_face = (CircleImageView) findViewById(R.id.face);// 头像
        
        care_num = (TextView) findViewById(R.id.care_num_textview);// 关注
        fans_num = (TextView) findViewById(R.id.fans_num_textview);// 粉丝
        dynamic_num = (TextView) findViewById(R.id.dynamic_num_textview);// 动态
        nunu_vocation = (TextView) findViewById(R.id.nunu_vocation);// 职业
        nunu_school = (TextView) findViewById(R.id.nunu_school);
        user_age = (TextView) findViewById(R.id.user_age);// 年龄
        user_dynamic = (TextView) findViewById(R.id.user_dynamic);// 动态
        follow = (TextView) findViewById(R.id.follow);//是否关注
        
        myTeach = (ListView) findViewById(R.id.my_teach);
        myLearn = (ListView) findViewById(R.id.my_learn);
        user_photo = (GridView) findViewById(R.id.user_photo);
        mUserPhotoAdapter = new ShowPhotoAdapter(this, R.layout.skill_photo_item);
        user_photo.setAdapter(mUserPhotoAdapter);

        user_face.setOnClickListener(this);
        layout_start_chat = (LinearLayout) findViewById(R.id.layout_start_chat);// 开始聊天
        layout_unfollow = (LinearLayout) findViewById(R.id.layout_unfollow);// 取消关注
        layout_follow = (LinearLayout) findViewById(R.id.layout_follow);// 关注
        layout_start_chat.setOnClickListener(this);
        layout_unfollow.setOnClickListener(this);
        layout_follow.setOnClickListener(this);
        main_layout_follow = (RelativeLayout) findViewById(R.id.main_layout_follow);// 关注
        dynamicBtn = (LinearLayout) findViewById(R.id.dynamic_btn);//动态
        dynamicBtn.setOnClickListener(this);
        photoBtn = (LinearLayout) findViewById(R.id.photo_btn);// 相册
        photoBtn.setOnClickListener(this);
        title_bar = (RelativeLayout) findViewById(R.id.title_bar);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        masterIconIv = (ImageView) findViewById(R.id.master_icon_iv);
        
        setLayout();
    }
    
  /**
   * 初始标题数据
   */
    private void initTitleView() {
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
    	titleView = (TextView) findViewById(R.id.tv_title);
        rightBtn = (Button) findViewById(R.id.mx_topright);
        rightBtn.setVisibility(View.VISIBLE);// 右边
        rightBtn.setBackgroundResource(R.drawable.dynamic_more_btn);
        rightBtn.setOnClickListener(this);
    }

    /**
     * 默认的布局
     */
    private void setLayout() {
        // A null id leaves every control visible. The id "30000" hides the follow bar, the menu
        // button and the age view. The viewer's own id hides the bottom action bar and the menu
        // button.
        if (id != null) {
            if (id.equals("30000")) {
                main_layout_follow.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
                user_age.setVisibility(View.GONE);
            } else if (id.equals(params.getID(this))) {
                bottom_layout.setVisibility(View.GONE);
                rightBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 进行数据初始化
     */
    private void initData() {
    	// One map carries id, the current name, isMyself=false and type (1 for the teach adapter,
    	// 0 for the learn adapter). Both adapters start with empty lists and are filled later by
    	// message 11.
    	HashMap<String, Object> map = new HashMap<>();
        map.put("id",id );
        map.put("name",name );
        map.put("isMyself",false );
        map.put("type",1);
        teachAdapter = new ServiceAdapter(this, teach_services, 1,map);
        map.put("type",0);
        learnAdapter = new ServiceAdapter(this, learn_services, 1,map);
        myTeach.setAdapter(teachAdapter);
        myLearn.setAdapter(learnAdapter);
    }
    /**
	 * 刷新是否关注的TextView
	 */
	private void refreshFollowTxt() {
		// Flags 3 (following) and 1 (mutual friends) show the unfollow button, and flags 2 (fan)
		// and 0 (stranger) show the follow button; any other value changes neither the label nor
		// the buttons.
		if(flag == 3){
			//我的关注
			follow.setText(getString(R.string.already_attention));
			setFollowVisible(View.GONE, View.VISIBLE);
		} else if (flag == 2) {
			//我的粉丝
			follow.setText(getString(R.string.my_fans));
			setFollowVisible(View.VISIBLE, View.GONE);
		} else if (flag == 1) {
			//我的好友
			follow.setText(R.string.my_friends);
			setFollowVisible(View.GONE, View.VISIBLE);
		} else if ( flag == 0) {
			//未关注
			follow.setText(getString(R.string.stranger));
			setFollowVisible(View.VISIBLE, View.GONE);
		}
	}

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A single switch handles both the locally posted request codes and the numeric
            // replies sent by the SystemParams calls that receive this handler.
            switch (msg.what) {
                case GETUSER_MSGNO:
                    showProgressBar(getString(R.string.now_load));
                    getUserInfo();
                    break;
                case FOLLOW_MSGNO:
                    showProgressBar(getString(R.string.now_operation));
                    followUser();
                    break;
                case FORBID_MSGNO:
                    showProgressBar(getString(R.string.now_operation));
                    reportUser();
                    break;
                // Flips the local isShield flag, so the next popup built by showPopup offers the
                // opposite action and the pop_shield_btn branch picks the other URL.
                case 0:
                    Method.stopProgressDialog(progressDialog);
                    Method.showToast(R.string.operation_success, UserActivity.this);
                    if (user.isShield) {
                        user.isShield = false;
                    } else {
                        user.isShield = true;
                    }
                    break;
                case 1:
                    Method.stopProgressDialog(progressDialog);
                    Method.showToast(R.string.operation_fail, UserActivity.this);
                    break;
                case 2:
                    // Stores the fetched profile and redraws it. A null payload is ignored, and
                    // user keeps its previous value.
                    if (msg.obj != null) {
                        user = (UserBean) msg.obj;
                        refreshUser();
                    }
                    break;
                case 3:
                case 12:
                    hideProgressBar();
                    Method.showToast(R.string.get_user_fail, UserActivity.this);
                    break;
                // Notifies the registered follow listener, then fetches the profile again; the
                // fresh flag from that reply drives refreshFollowTxt, so the buttons are not
                // switched locally here.
                case 4://关注用户
                    updateFollow();
                    hideProgressBar();
                    Method.showToast(R.string.operation_success, UserActivity.this);
                    getUserInfo();//重新获取用户信息，刷新UI
                    break;
                case 5:
                    hideProgressBar();
                    Method.showToast(R.string.attention_fail, UserActivity.this);
                    break;
                case 11:
                    hideProgressBar();
                    if (msg.obj != null) {
                        mServices = (List<Service>) msg.obj;
                        // Splits the reply by service mode. For example, modes [1, 0, 1] put two
                        // items in teach_services and one in learn_services, and then both
                        // adapters are notified.
                        if (mServices != null && mServices.size() > 0) {
                        	myTeach.setVisibility(View.VISIBLE);
                            teach_services.clear();
                            learn_services.clear();
                            for (Service item: mServices) {
    							if(item.getMode() == 1){
    								teach_services.add(item);
    							} else {
    								learn_services.add(item);
    							}
                            }
                            //设置持教
                            teachAdapter.notifyDataSetChanged();
                            // showMore is set to true and read straight back, so the "more"
                            // buttons appear whenever the reply contains at least one service.
                            teachAdapter.setShowMore(true);
                            if (teachAdapter.isShowMore()) {
                                showTeachMoreBtn();
                            }
                            //设置持学
                            learnAdapter.notifyDataSetChanged();
                            learnAdapter.setShowMore(true);
                            if (learnAdapter.isShowMore()) {
                                showLearnMoreBtn();
                            }
                            // Both ListViews sit inside my_scroll, so their heights are recomputed
                            // to fit every row instead of scrolling on their own.
                            my_scroll.invalidate();
                            setListViewHeightBasedOnChildren(myTeach);
                            setListViewHeightBasedOnChildren(myLearn);
                        }
                        // An empty adapter, including the case where the reply had no services at
                        // all, swaps the list for its "none" text.
                        if (teachAdapter.getCount() == 0) {
                            findViewById(R.id.myown_no_text).setVisibility(View.VISIBLE);
                            myTeach.setVisibility(View.GONE);
                        }
                        if (learnAdapter.getCount() == 0) {
                            findViewById(R.id.mylearn_no_text).setVisibility(View.VISIBLE);
                            myLearn.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 34:
                    hideProgressBar();
                    Method.showToast(R.string.report_success, UserActivity.this);
                    break;
                case 35:
                    hideProgressBar();
                    Method.showToast(R.string.report_fail, UserActivity.this);
                    break;
                case 100:
                    hideProgressBar();
                    Method.showToast(R.string.error_net, UserActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the reason captured in onActivityResult together with the target id and the viewer's
     * auth; replies 34 and 35 report success or failure.
     */
    protected void reportUser() {
        Map<String, Object> map = new HashMap<>();
        map.put("auth", params.getAuth(this));
        map.put("id", id);
        map.put("msg", reason);
        params.reportUser(map, mHandler);
    }

    protected void hideProgressBar() {
        Method.stopProgressDialog(progressDialog);
    }

    /**
     * Builds a new dialog each time and overwrites the field, so hideProgressBar only stops the
     * most recently created one.
     */
    protected void showProgressBar(String str) {
        progressDialog = new CustomLoadDialog(this, str);
        
    }

    /**
     * Informs whatever follow listener is held by the InterMethod singleton; nothing happens when
     * none is registered.
     */
    protected void updateFollow() {
    	// 更新数据，
    	if(InterMethod.getInstance().updateFollow!=null){
    		InterMethod.getInstance().updateFollow.update();
    	}
    }

    /**
     * 设置是否显示关注按钮
     */
	private void setFollowVisible(int isFollowVis, int isUnFollowVis) {
		layout_follow.setVisibility(isFollowVis);
		layout_unfollow.setVisibility(isUnFollowVis);
	}

    
    /**
     * Copies every profile field into the views. A null user leaves the screen unchanged.
     */
    private void refreshUser() {
        if (user != null) {
            setPhoto();
            setHeadImgView(user.heardImgUrl);

            setName();
            user_sig.setText(user.signature);
            //关注
            care_num.setText(user.following);//我关注的人
            //粉丝
            fans_num.setText(user.followed);// 关注我的人
            //动态
            dynamic_num.setText(user.dynamicNum);
            //职业
            nunu_vocation.setText(user.vocation);

            //学校
            String school = user.school;
            // A blank school keeps the previous text. A non-blank value is parsed as HTML, so
            // markup in it is rendered rather than shown literally.
            if (StringUtils.isNotBlank(school)) {
                nunu_school.setText(Html.fromHtml(school));
            }

            //年龄
            if (user.age != null && !user.age.equals("0")) {
                try {
                    if (Integer.parseInt(user.age) > 99) {
                        user_age.setText("99");
                    } else {
                        user_age.setText(user.age);
                    }
                } catch (NumberFormatException e) {
                    user_age.setText("");
                }
            }

            //性别
            Method.setSexIcon(user.sex, user_age, this);
            // A null, empty or literal "null" flag keeps the previous relationship value, which
            // starts at 0 (stranger).
            String flag2 = user.flag;
            if (flag2 != null && !flag2.equals("") && !flag2.equals("null")) {
                flag = Integer.valueOf(flag2);
            }
            
            user_dynamic.setText(user.userDynamic);
            //是否关注
            refreshFollowTxt();
            
            // The master badge is visible only when Method.checkStr accepts user.job.
            masterIconIv.setVisibility(Method.checkStr(user.job)?View.VISIBLE:View.GONE);
        }
    }

    private void setPhoto() {
        // With media present, the grid and the album button are enabled. With no media, the grid
        // hides, the "no photo" text shows and photo_btn is disabled, so the album page cannot be
        // opened.
        if (user.media != null && user.media.size() > 0) {
            user_photo.setVisibility(View.VISIBLE);
            findViewById(R.id.userphoto_no_text).setVisibility(View.GONE);
            mMedias = user.media;
            mUserPhotoAdapter.setData(mMedias);
            photoBtn.setEnabled(true);
            mUserPhotoAdapter.notifyDataSetChanged();
        } else {
            user_photo.setVisibility(View.GONE);
            findViewById(R.id.userphoto_no_text).setVisibility(View.VISIBLE);
            photoBtn.setEnabled(false);
        }
    }

    private void setHeadImgView(String heardImgUrl) {
        AsyncBitmapLoader.getBitmapLoader().loadBitmap(imageParams, heardImgUrl, user_face);
    }

    // 设置用户名
    private void setName() {
        if (user.name != null) {
            user_name.setText(user.name);
            name = user.name;
            titleView.setText(name);
            // Both service adapters receive the loaded name, replacing the placeholder "anonymous"
            // string passed to them through the map in initData.
            teachAdapter.setName(name);
            learnAdapter.setName(name);
            // For the listed ids, an officer icon is drawn to the right of the name. setBounds is
            // needed because setCompoundDrawables does not size the drawable.
            if(user.id != null && (user.id.equals("30000") || user.id.equals("10000") || user.id.equals("30000"))){
            	Drawable nav_up=getResources().getDrawable(R.drawable.officer_icon);
            	nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            	user_name.setCompoundDrawables(null, null, nav_up, null);
            }
        }
    }

    // 获取用户信息
    private void getUserInfo() {
        // Fetches the profile of id with the viewer's auth; the results arrive on mHandler.
        params.searchUser(id, params.getAuth(this), mHandler, HttpLink.HOST+":5818/nunu/v1/j32");
    }

    // 关注/取消关注用户
    private void followUser() {
        String path;
        // The choice of endpoint depends only on follow_value, which was last set by the follow or
        // unfollow click.
        if (follow_value == 1) {
            path = HttpLink.HOST+":5818/nunu/v1/j30";
        } else {
            path = HttpLink.HOST+":5818/nunu/v1/j31";
        }
        Map<String, Object> map = new HashMap<>();
        map.put("auth", params.getAuth(this));
        map.put("id", id);
        params.followUser(path, map, mHandler);
    }

    // 加载更多数据（持教）
    private void showTeachMoreBtn() {
        // Clicking the "more" text hides it, turns showMore off on the adapter and resizes the
        // list to its new row count.
        final TextView service_own_more = (TextView) findViewById(R.id.service_own_more);
        service_own_more.setVisibility(View.VISIBLE);
        service_own_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service_own_more.setVisibility(View.GONE);
                teachAdapter.setShowMore(false);
                my_scroll.invalidate();
                setListViewHeightBasedOnChildren(myTeach);
            }
        });
    }

    // 加载更多数据（持学）
    private void showLearnMoreBtn() {
        final TextView service_learn_more = (TextView) findViewById(R.id.service_learn_more);
        service_learn_more.setVisibility(View.VISIBLE);
        service_learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                service_learn_more.setVisibility(View.GONE);
                learnAdapter.setShowMore(false);
                my_scroll.invalidate();
                setListViewHeightBasedOnChildren(myLearn);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {
            case R.id.photo_btn:
                it = new Intent(this, UserPhotoActivity.class);
                it.putExtra("user_id", id);
                startActivity(it);
                break;
            case R.id.pop_shield_btn:
                closePopup();
                // A shielded user is unshielded at once through j62. Shielding through j61 first
                // asks for confirmation in a hint dialog and runs only from its prompt callback.
                if (user.isShield) {//如果被屏蔽
                    setShield(HttpLink.HOST+":5818/nunu/v1/j62");
                } else {
                    customHinkDialog = new CustomHintDialog(UserActivity.this, getString(R.string.hint), getString(R.string.shield_prompt));
                    customHinkDialog.setHink(new CustomHintDialog.Hink() {
                        @Override
                        public void prompt() {
                            setShield(HttpLink.HOST+":5818/nunu/v1/j61");
                        }
                    });
                }
                break;
            case R.id.pop_report_btn:
                closePopup();
                // The report reason comes back through onActivityResult under FORBID_REQUESTCODE.
                it = new Intent(this, ReportDialogActivity.class);
                startActivityForResult(it, FORBID_REQUESTCODE);
                break;
            case R.id.face:
                List<Media> medias;
                // Tapping the avatar opens the image pager with a single-item list built from the
                // head image URL; nothing happens before the profile has loaded.
                if (user != null && user.heardImgUrl != null) {
                    medias = new ArrayList<>();
                    Media media = new Media();
                    media.setUrl(user.heardImgUrl);
                    medias.add(media);
                    Method.startImagePagerActivity(user.heardImgUrl, medias, UserActivity.this);
                }
                break;
            case R.id.dynamic_btn:
                if (user != null) {
                    Method.sendUserDynamic(user.id, this);
                }
                break;
            case R.id.mx_topleft:
                finish();
                break;
            case R.id.mx_topright:
                showPopup(v);
                break;
            case R.id.layout_start_chat:// 去聊天
                if (user != null) {
                    Method.sendChatIntent(user, UserActivity.this);
                }
                break;
            case R.id.layout_unfollow:// 取消关注
            	//根据不同的flag进行取消关注操作(用户标识)
                if (flag == 1 || flag == 3) {
                	//我的好友,或我的关注
                	follow_value = 2;
                }
                mHandler.sendEmptyMessage(FOLLOW_MSGNO);
                break;
            case R.id.layout_follow:// 关注用户
            	//根据不同的flag进行关注操作
            	if (flag == 2 || flag == 0) {
            		//我的粉丝，或陌生人
            		follow_value = 1;
				}
                mHandler.sendEmptyMessage(FOLLOW_MSGNO);
                break;
            default:
                break;
        }
    }

    // 设置（取消）屏蔽某用户
    private void setShield(String url) {
        // Starts the progress dialog and sends the shield request; the reply is either code 0,
        // which flips isShield, or code 1, which shows a failure toast.
        showProgressBar(getString(R.string.now_operation));
        params.setShield(id, url, this, mHandler);
    }

    // 显示popupWindow
    private void showPopup(View v) {
        // The popup is created only after the profile has loaded, because it needs the current
        // isShield state.
        if (user != null) {
            userPopup = new CustomUserPopup(v, this, user.isShield);
            // Centers the popup vertically against the title bar. For example, a 96px bar and a
            // 64px button give a 16px downward offset.
            userPopup.showAsDropDown(v, 0, (title_bar.getHeight() - rightBtn.getHeight()) / 2);
        }
    }

    // 关闭popupWindow
    private void closePopup() {
        if (userPopup != null && userPopup.isShowing()) {
            userPopup.dismiss();
        }
    }

    // 把ListView置于ScrollView中时重新设置listView高度
    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        View listItem;
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            listItem = listAdapter.getView(i, null, listView);
            // Measuring with zero specs (UNSPECIFIED) lets each row report its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, three rows of 100px with a 2px
        // divider give 300 + 2×2 = 304px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result for the report request is handled. The report is sent only when
        // both the target id and the returned reason are present.
        if (resultCode == RESULT_OK && requestCode == FORBID_REQUESTCODE) {
            reason = data.getStringExtra("reason");
            if (id != null && reason != null) {
                mHandler.sendEmptyMessage(FORBID_MSGNO);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports page start and session resume to the Umeng analytics agent; onPause ends the
        // same page name, so the two labels must match.
        MobclickAgent.onPageStart("用户中心");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("用户中心");
        MobclickAgent.onPause(this);
    }
}
