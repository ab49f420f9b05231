package com.android.nuonuo.gui.main.fmt;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.alarm.data.CachMsg;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.LastMsgLister;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.adapter.ChatNodeAdapter;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.LastMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    private static final int WHAT_DID_REFRESH = 111;  
    protected static final int ADD_LAST_MSG = 0;
    protected static final int UPDATE_UN_READ_NUM = 1;
    protected static final int UPDATE_ALL_MSG = 2;
    protected static final int DELETE_MSG = 3;
    private ListView mListView;
    private RelativeLayout noChatLayout;
    private ChatNodeAdapter adapter;
    private SystemParams params;
    private DbSqlMessage dbSqlMessage;
    private InterMethod interMethod;
    private CustomPopupWindow popupWindow;
    private RelativeLayout topLayout;
    private CachMsg cachMsg;
    private LastMsgLister lastMsgLister;

    private int topHeight;
    private int position;

    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_DID_REFRESH:
                chatRecordActivityLister();
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContextView = mInflater.inflate(R.layout.nuonuo_msg_layout, container,
                false);
        MyApplication.getInstance().addActivity(mActivity);
        params = SystemParams.getParams();
        interMethod = InterMethod.getInstance();
        cachMsg = CachMsg.getInstance();
        initUI();
        lister();
        return mContextView;
    }

    private void initUI() {
        TextView titleView = (TextView) mContextView.findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.message));

        Button leftBtn = (Button) mContextView.findViewById(R.id.mx_topleft);
        leftBtn.setVisibility(View.GONE);
        Button rightBtn = (Button) mContextView.findViewById(R.id.mx_topright);
        rightBtn.setVisibility(View.GONE);

        mListView = (ListView) mContextView.findViewById(R.id.pull_down_view);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        topLayout = (RelativeLayout) mContextView.findViewById(R.id.title_bar);
        noChatLayout = (RelativeLayout) mContextView.findViewById(R.id.no_chat_layout);
        
        
    }

    private void lister() {
        getAllLastChatRecord();
        chatRecordActivityLister();
    }

    //添加一人发来的最后消息
    private void chatRecordActivityLister() {
        lastMsgLister = new LastMsgLister() {

            @Override
            public void sendFriendInfo(int num, LastMessage lastMessage) {

                Message message = new Message();
                message.obj = lastMessage;
                message.arg1 = num;
                message.what = ADD_LAST_MSG;
                handler.sendMessage(message);
            }

            @Override
            public void updateMsg() {
                handler.sendEmptyMessage(UPDATE_ALL_MSG);
            }

            @Override
            public void delete(String friendjid, String tag) {
                handler.sendMessage(handler.obtainMessage(DELETE_MSG, tag));
            }
        };
        interMethod.lastMsgLister = lastMsgLister;
    }

    @Override
    public void onDestroy() {
        if (interMethod != null && interMethod.lastMsgLister == lastMsgLister) {
            interMethod.lastMsgLister = null;
        }
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case ADD_LAST_MSG:

                addOneMessage(msg);
                break;
            case UPDATE_UN_READ_NUM:
                getChatRecordNum();
                break;
            case UPDATE_ALL_MSG:
                getAllLastChatRecord();
                break;
            case DELETE_MSG:
                deleteRecord((String) msg.obj);
                break;
            }
        }
    };

    private void getAllLastChatRecord() {
        dbSqlMessage = DbSqlMessage.getDbMessageSql(mContext);
        List<LastMessage> lastMessages = dbSqlMessage
                .selectAllLastMessage(params.getID(mContext));
        adapter = new ChatNodeAdapter(mContext, lastMessages);
        mListView.setAdapter(adapter);

        isNoRecord();
        getChatRecordNum();
    }
    
    private void isNoRecord(){
        if(adapter.getLastMessages().size()==0){
            noChatLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        
    }

    private void getChatRecordNum() {

        List<LastMessage> lastMessages = adapter.getLastMessages();
        if(lastMessages==null||lastMessages.size()<=0)return;
        for (LastMessage lastMsg : lastMessages) {
            int num = cachMsg.getCount(lastMsg.getOtherID());
            lastMsg.setUnReadNum(num);
        }
        updateLastList();
    }

    private void updateLastList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        LastMessage lastMessage = (LastMessage) adapterView
                .getItemAtPosition(position);
        startActivity(Method.getChatIntent(mContext, lastMessage));

    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView,
            View v, int position, long id) {
        //显示删除信息
        this.position = position;
        popupWindow = new CustomPopupWindow(v, this);
        adapter.setSelected(position);
        adapter.notifyDataSetChanged();

        int statusBarHeight = Method.getStatusBarHeight(getActivity());
        topHeight = topLayout.getHeight() + statusBarHeight;

        int width = v.getWidth();
        int pWidth = popupWindow.getWidth();
        int pHeight = popupWindow.getHeight();
        int y = v.getTop();

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (width - pWidth) / 2,
                topHeight - pHeight + y + Method.dipChangePx(12f, mContext));
        popupWindow.setOnDismissListener(onDismissListener);

        return true;
    }

    class CustomPopupWindow extends PopupWindow {

        public CustomPopupWindow(View v,
                View.OnClickListener onClickListener) {

            super(v);

            View contentView = ((LayoutInflater) v.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.del_pop, null);

            Button deleteBtn = (Button) contentView
                    .findViewById(R.id.delete_btn);
            deleteBtn.setOnClickListener(onClickListener);

            setWidth(Method.dipChangePx(82f, mContext));

            setHeight(Method.dipChangePx(60f, mContext));

            setOutsideTouchable(true);

            setFocusable(true);

            ColorDrawable mDrawable = new ColorDrawable(0x000000);
            setBackgroundDrawable(mDrawable);

            setContentView(contentView);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.delete_btn:
            //取消popupWindow
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            deleteRecord();
            break;
        }

    }

    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            adapter.setSelected(-1);
            adapter.notifyDataSetChanged();
        }
    };

    private void deleteRecord() {
        LastMessage lastMessage = adapter.getLastMessages().get(
                position);
        //删除数据库的消息记录
        dbSqlMessage.deleteLastMessageByAccount(
                params.getID(mContext), lastMessage.getOtherID());
        //页面上删除一条
        adapter.getLastMessages().remove(lastMessage);
        updateLastList();
        cachMsg.remove(lastMessage.getOtherID());
        //刷新主页面总的未读消息
        if (interMethod.mainLister != null) {
            interMethod.mainLister.sendMainNum(cachMsg.fullCount());
        }
        isNoRecord();
    }
    
    //删除与一人的会话（只有草稿的会话清空草稿时）
    private void deleteRecord(String otherID) {
        dbSqlMessage.deleteLastMessageByAccount(params.getID(mContext), otherID);
        for (LastMessage lastMessage : adapter.getLastMessages()) {
            if (lastMessage.getOtherID().equals(otherID)) {
                adapter.getLastMessages().remove(lastMessage);
                updateLastList();
                break;
            }
        }
        isNoRecord();
    }

    //添加一条消息
    private void addOneMessage(Message message) {
        
        List<LastMessage> lastMessages = new ArrayList<LastMessage>();
        lastMessages.addAll(adapter.getLastMessages());
        LastMessage lastMsg = (LastMessage) message.obj;
        int num = message.arg1;
        if(lastMessages!=null&&lastMessages.size()>0){
            for(int i=0;i<lastMessages.size();i++){
                LastMessage lastMessage = lastMessages.get(i);
                if(lastMessage.getOtherID().equals(lastMsg.getOtherID())){
                    lastMsg.setUnReadNum(num);
                    adapter.getLastMessages().remove(lastMessage);
                    adapter.getLastMessages().add(0,lastMsg);
                    updateLastList();
                    return;
                }
            }
            setChatNode(lastMsg, num);
        }else{
            noChatLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            setChatNode(lastMsg, num);
        }
    }
    
    private void setChatNode(LastMessage lastMessage,int num){
        lastMessage.setUnReadNum(num);
        adapter.getLastMessages().add(0,lastMessage);
        updateLastList();
    }
}
