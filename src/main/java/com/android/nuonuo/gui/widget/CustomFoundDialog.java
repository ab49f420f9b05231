/*
 * Shows a list of users and lets the user tick several of them to follow in one call. Construction
 * shows the dialog and then asks SystemParams.found to load users, passing the handler, whose
 * message 0 appends the "master" list to the adapter. Tapping a row flips that user's isFlag. The
 * quick-follow button joins the flagged ids and sends them through followUser, and message 4
 * dismisses the dialog and notifies QuickCare. Message 5 shows a network-error toast.
 */
package com.android.nuonuo.gui.widget;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.FoundDialogAdapter;
import com.android.nuonuo.gui.bean.UserBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 被关注的人
 */
public class CustomFoundDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private ListView lvFoundPeo;
    private View view;
    private Button btnQuickCare;
    private FoundDialogAdapter adapter;
    private QuickCare quickCare;
    private SystemParams params;

    public CustomFoundDialog(Activity activity) {
        super(activity, R.style.customDialog);
        this.activity = activity;
        params = SystemParams.getParams();

        view = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_peo, null);
        lvFoundPeo = (ListView) view.findViewById(R.id.lv_found_peo);
        btnQuickCare = (Button) view.findViewById(R.id.btn_quick_care);
        btnQuickCare.setOnClickListener(this);
        // The handler is set by a field initializer, so it already exists here even though it is
        // declared below; field initializers run before the constructor body.
        adapter = new FoundDialogAdapter(activity, handler);
        lvFoundPeo.setAdapter(adapter);

        adapter.setUserClickListener(new FoundDialogAdapter.OnUserClickListener() {
            @Override
            public void click(String id) {
                // Toggles the first user whose id matches the clicked one; an id not in the list
                // changes nothing.
                for(UserBean bean : adapter.getUserBeans()){
                    if(bean.id.equals(id)){
                        bean.isFlag = !bean.isFlag;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        });

        setContentView(view);
        show();
        initData();
    }

    private void initData(){
        params.found(activity, handler);
    }

    private void showMaster(Map<String, Object> map){
        // Unchecked cast, since the "master" entry is expected to be a List of UserBean; a missing
        // entry or an empty list leaves the adapter untouched.
        List<UserBean> userBeans = (List<UserBean>) map.get("master");
        if(userBeans != null && userBeans.size() > 0){
            adapter.getUserBeans().addAll(userBeans);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_quick_care:
                care();
                break;
        }
    }

    private void care(){
        if(adapter.getCount() > 0){
            // Flagged ids are joined with commas in list order; for example, flagged ids a and c
            // give "a,c". With nothing flagged, no request is sent.
            StringBuffer buffer = new StringBuffer();
            for(UserBean bean : adapter.getUserBeans()){
                if(bean.isFlag){
                    if(buffer.length() > 0){
                        buffer.append(",");
                    }
                    buffer.append(bean.id);
                }
            }
            if(buffer.length() > 0){
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("auth", params.getAuth(activity));
                map.put("id", buffer.toString());
                // followUser gets the same handler as the initial load, so its messages are sorted
                // by the same what codes below.
                params.followUser(HttpLink.HOST+":5818/nunu/v1/j30", map, handler);
            }
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://请求成功

                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    if(map != null){
                        showMaster(map);
                    }
                    break;
                case 5://网络异常

                    Method.showToast(R.string.error_net, activity);
                    break;
                // This is the only handler branch that closes the dialog, and the QuickCare
                // listener runs after the dismissal.
                case 4:
                    dismiss();
                    if(quickCare != null){
                        quickCare.care();
                    }
                    break;
            }
        }
    };

    public QuickCare getQuickCare() {
        return quickCare;
    }

    public void setQuickCare(QuickCare quickCare) {
        this.quickCare = quickCare;
    }

    public interface QuickCare{
        void care();
    }
}
