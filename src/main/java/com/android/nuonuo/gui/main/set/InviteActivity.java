/*
 * Lists the device's phone and SIM contacts, each with an invite button that opens an SMS composer
 * prefilled with the contact's name and a fixed message. onCreate fills the adapter's list from
 * both sources, sorts it by pinyin and then builds a letter-to-position index that the side letter
 * bar uses to jump the list. A floating TextView added to the window shows the touched letter. It
 * is hidden 2 seconds after the last touch and on pause, and removed from the window on destroy.
 * getView uses the same first-letter comparison as the index to decide where section headers
 * appear.
 */
package com.android.nuonuo.gui.main.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.PhoneInfo;
import com.android.nuonuo.gui.widget.MyLetterListView;
import com.android.nuonuo.util.CimUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteActivity extends Activity implements View.OnClickListener {
    /**
     * Built after sorting, so each letter gets one entry: the index where its run of contacts
     * starts.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    /**
     * One slot per contact; only the slots that start a new letter are filled, and the rest stay
     * null.
     */
    private String[] sections;// 存放存在的汉语拼音首字母
    /**
     * Runs the deferred window add and the delayed hide of the letter overlay on the main thread.
     */
    Handler mHandler = new Handler(); // 声明一个句柄
    private MyLetterListView letterListView; // A-Z listview
    private TextView mDialogText;
    private WindowManager mWindowManager;
    /**
     * A single instance, so removeCallbacks can cancel the hide still pending from an earlier
     * touch.
     */
    private RemoveWindow mRemoveWindow = new RemoveWindow(); // 隐藏字母提示
    public ContactsAdapter chatAdapter = null;
    private ListView listView;

    public ContactsAdapter getChatAdapter() {
        return chatAdapter;
    }

    public void setChatAdapter(ContactsAdapter chatAdapter) {
        this.chatAdapter = chatAdapter;
    }

    /**
     * Column positions inside PHONES_PROJECTION: 0 is the display name and 1 is the number.
     */
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    // 查询联系人时取的列
    private static final String[] PHONES_PROJECTION = new String[]{
            Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID,
            Phone.CONTACT_ID};
    // 建立首字母与列表位置的索引
    private void setAlphaIndexer(List<PhoneInfo> name) {
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[name.size()];
        // Compares each entry's letter with the previous entry's; for i = 0 the previous is " ",
        // so the first entry always starts a section. For letters a, a, b this gives alphaIndexer
        // {a:0, b:2} and sections [a, null, b].
        for (int i = 0; i < name.size(); i++) {
            String currentStr = CimUtils.getAlpha(CimUtils
                    .getPinYin(name.get(i).getTitle()));
            String previewStr = (i - 1) >= 0 ? CimUtils.getAlpha(CimUtils
                    .getPinYin(name.get(i - 1).getTitle())) : " ";
            if (!previewStr.equals(currentStr)) {
                String name1 = CimUtils.getAlpha(CimUtils.getPinYin(name
                        .get(i).getTitle()));
                alphaIndexer.put(name1, i);
                sections[i] = name1;
            }
        }
    }

    // 隐藏mDialogText
    private void removeWindow() {
        // Only hides the overlay; it stays attached to the window manager until onDestroy.
        mDialogText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invite_view);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        listView = (ListView) findViewById(R.id.contactListview);
        // The adapter must exist before the contact loaders run, since they append straight into
        // its list.
        chatAdapter = createListView(listView);
        TextView topTile = (TextView) findViewById(R.id.tv_title);
        topTile.setText(getString(R.string.invite_friend));
        Button backButton = (Button) findViewById(R.id.mx_topleft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // Inflated without a parent because it is added as its own window, not into the layout.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(
                R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);

        // Posting defers addView until after onCreate returns.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);
            }
        });
        // 获取手机联系人
        getPhoneContacts();
        // 获取sim卡联系人
        getSIMContacts();
        // Sorting must come before setAlphaIndexer and before the first getView, since both
        // compare each entry with its neighbour. The list is filled in place before the first
        // layout pass, so no notifyDataSetChanged call is made.
        CimUtils.sortByPinYin(chatAdapter.getInfos());
        setAlphaIndexer(chatAdapter.getInfos());
        letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
        letterListView
                .setOnTouchingLetterChangedListener(new LetterListViewListener());

    }

    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Every letter change shows the overlay and restarts the 2000 ms hide timer.
            mDialogText.setVisibility(View.VISIBLE);
            mDialogText.setText(s);
            mHandler.removeCallbacks(mRemoveWindow);
            mHandler.postDelayed(mRemoveWindow, 2000);
            // Letters with no contacts have no index entry, so the list stays where it is.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                listView.setSelection(position);
            }
        }

    }

    private final class RemoveWindow implements Runnable {
        public void run() {
            removeWindow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the overlay so it does not stay on screen while the activity is paused.
        removeWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addView posted in onCreate, so the overlay window is detached when the
        // activity goes away.
        mWindowManager.removeView(mDialogText);
    }

    public ContactsAdapter createListView(ListView listView) {
        ContactsAdapter listAdapter = new ContactsAdapter(this);
        listView.setAdapter(listAdapter);
        // Sets a transparent cache color hint.
        listView.setCacheColorHint(0);
        return listAdapter;
    }

    /**
     * Turns every phone row with a non-empty number into a PhoneInfo, with the number as
     * description and the name as title. A null cursor adds nothing.
     */
    public void getPhoneContacts() {
        ContentResolver resolver = getContentResolver();

        // 获取手机联系人
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) { // 得到手机号码
                String phoneNumber = phoneCursor
                        .getString(PHONES_NUMBER_INDEX);

                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }
                // 得到联系人名称
                String title = phoneCursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);

                // Nameless numbers get the "unknown" string as their title, so they still sort and
                // get a header letter.
                if (title == null || title.equals("")) {
                    title = getString(R.string.unknown);
                }

                if (phoneNumber != null) {
                    PhoneInfo node = new PhoneInfo();
                    node.setDescription(phoneNumber);
                    node.setTitle(title);
                    chatAdapter.getInfos().add(node);
                }
            }

            // The cursor is closed only after the whole loop, once every row has been copied into
            // the list.
            phoneCursor.close();
        }
    }

    /**
     * Same projection and row rules as getPhoneContacts, but read from the SIM contacts URI. Rows
     * append after the phone contacts, and onCreate sorts the combined list afterwards.
     */
    public void getSIMContacts() {
        ContentResolver resolver = getContentResolver();
        // 获取Sims卡联系人
        Uri uri = Uri.parse("content://icc/adn");
        Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
                null);

        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                // 得到手机号码
                String phoneNumber = phoneCursor
                        .getString(PHONES_NUMBER_INDEX);
                // 当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }

                // 得到联系人名称
                String title = phoneCursor
                        .getString(PHONES_DISPLAY_NAME_INDEX);

                if (title == null || title.equals("")) {
                    title = getString(R.string.unknown);
                }

                if (phoneNumber != null) {
                    PhoneInfo node = new PhoneInfo();
                    node.setDescription(phoneNumber);
                    node.setTitle(title);
                    chatAdapter.getInfos().add(node);
                }
            }
            phoneCursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered here; it closes the screen.
        switch (v.getId()) {
            case R.id.mx_topleft:
                finish();
        }
    }

    @SuppressLint("DefaultLocale")
    public class ContactsAdapter extends BaseAdapter {
        /**
         * Backing list, exposed through getInfos so the activity can fill and sort it in place.
         */
        private List<PhoneInfo> infos = new ArrayList<PhoneInfo>();
        private Context context = null;

        public ContactsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the item id; the list holds no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TreeViewHolder holder = null;
            // A new row is inflated only when there is no recycled view; otherwise the
            // TreeViewHolder stored in its tag is reused.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.invite_item, null);

                holder = new TreeViewHolder();
                holder.alphaText = (TextView) convertView
                        .findViewById(R.id.alpha);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.title);
                holder.infoText = (TextView) convertView.findViewById(R.id.info);
                holder.inviteButton = (Button) convertView.findViewById(R.id.invite_button);
                convertView.setPadding(0, 0, 0, 0);
                convertView.setTag(holder);
            } else {
                holder = (TreeViewHolder) convertView.getTag();
            }

            final PhoneInfo node = infos.get(position);

            holder.titleText.setText(node.getTitle());
            holder.infoText.setText(node.getDescription());

            // Mirrors setAlphaIndexer's test, so headers appear at the same positions the letter
            // bar jumps to. For example, a previous letter "l" and a current letter "z" show the
            // header "Z".
            String currentStr = CimUtils.getAlpha(CimUtils.getPinYin(node
                    .getTitle()));
            String previewStr = (position - 1) >= 0 ? CimUtils.getAlpha(CimUtils
                    .getPinYin(infos.get(position - 1).getTitle())) : " ";
            if (!previewStr.equals(currentStr)) {
                holder.alphaText.setVisibility(View.VISIBLE);
                currentStr = currentStr.toUpperCase();

                holder.alphaText.setText(currentStr);
            } else {
                holder.alphaText.setVisibility(View.GONE);
            }
            // A fresh listener is set on every bind, so a recycled row's button always targets the
            // contact it now shows.
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An smsto URI with the contact's number, opened with ACTION_VIEW, lets the
                    // SMS app pick the recipient.
                    Uri smsToUri = Uri
                            .parse("smsto:" + node.getDescription());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            smsToUri);
                    // The body is the contact's title, then a comma, then the sms_body string.
                    String sms = node.getTitle() + "," + getResources().getString(R.string.sms_body);
                    intent.putExtra("sms_body", sms);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        public List<PhoneInfo> getInfos() {
            return infos;
        }

        public void setInfos(List<PhoneInfo> infos) {
            this.infos = infos;
        }

        /**
         * Caches the four child views of a row so getView does not call findViewById again on
         * recycled rows.
         */
        public final class TreeViewHolder {
            private TextView alphaText;
            private TextView titleText;
            private TextView infoText;
            private Button inviteButton;
        }
    }

}
