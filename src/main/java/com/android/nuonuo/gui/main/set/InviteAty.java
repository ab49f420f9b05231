/*
 * Lists the device's phone contacts grouped under a heading key, in a pinned-header expandable
 * list with a letter sidebar; each contact's button opens the messaging app with an invitation
 * text. Every onStart clears the data and starts an asynchronous query on the phone contacts
 * provider. onQueryComplete adds each valid number to a TreeMap keyed by CharacterParser's initial
 * for the name, then starts a second query on the SIM URI, which calls back into the same method.
 * mIsQueryPhone decides whether a completion chains that second query or calls setUI. setUI
 * flattens the map into index-parallel group and child lists and builds the adapter over them.
 */
package com.android.nuonuo.gui.main.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.PhoneInfo;
import com.android.nuonuo.gui.util.CheckTools;
import com.android.nuonuo.gui.widget.MyLetterListView;
import com.android.nuonuo.gui.widget.PinnedHeaderExpandableListView;
import com.android.nuonuo.util.CharacterParser;
import com.android.nuonuo.util.CimUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 邀请好友
 */

@SuppressLint("InflateParams")
public class InviteAty extends Activity implements
		PinnedHeaderExpandableListView.OnHeaderUpdateListener {
	/** 上下文 */
	private Context mContext = InviteAty.this;
	private PinnedHeaderExpandableListView mPHELV_phoneContacts;
	private MyLetterListView mLetterLv;
	private TextView mTv_showIndex;// 显示滚动条GroupName
	/** 数据 */
	private Map<String, List<PhoneInfo>> mMap_contacts = new TreeMap<String, List<PhoneInfo>>();
	/**
	 * mList_child.get(i) holds the contacts of group mList_group.get(i), and the adapter, header
	 * and letter sidebar all rely on that pairing.
	 */
	private List<List<PhoneInfo>> mList_child = new ArrayList<List<PhoneInfo>>();
	private List<String> mList_group = new ArrayList<String>();
	/** 适配器 */
	private PHELVAdapter mAdapter;

	private TextView mTv_nullContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aty_invite);

		// The handler must exist before onStart, which uses it to start the first query.
		mGetContactsHandler = new AsyncGetContactsHandler(getContentResolver());

		initView();

	}

	@Override
	protected void onStart() {

		super.onStart();
		// Everything is cleared on each onStart, so returning to the screen rebuilds from a fresh
		// query instead of appending to old entries.
		mMap_contacts.clear();
		mList_group.clear();
		mList_child.clear();
		// The adapter is told about the now-empty lists so it does not show stale rows before
		// setUI builds a new adapter.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
		// The flag is reset so this phone query's completion chains the SIM query again.
		mIsQueryPhone = true;
		mGetContactsHandler.startQuery(0, null,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
	}

	private void initView() {

		TextView topTile = (TextView) findViewById(R.id.tv_title);
		topTile.setText(getString(R.string.invite_friend));
		Button backButton = (Button) findViewById(R.id.mx_topleft);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InviteAty.this.finish();
			}
		});
		mTv_showIndex = (TextView) findViewById(R.id.tv_showIndex);
		mTv_nullContent = (TextView) findViewById(R.id.tv_null_content);

		mPHELV_phoneContacts = (PinnedHeaderExpandableListView) findViewById(R.id.PHELV_phoneContacts);
		mPHELV_phoneContacts.setOnHeaderUpdateListener(this);
		mPHELV_phoneContacts.setOnGroupClickListener(
				new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes group clicks, so the groups that setUI expands
						// cannot be collapsed by tapping.
						return true;
					}

				}, false);

		mLetterLv = (MyLetterListView) findViewById(R.id.LetterLv);
		mLetterLv
				.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(final String s) {
						// Letters that have no group are ignored.
						if (mList_group.contains(s)) {
							int index = mList_group.indexOf(s);
							mPHELV_phoneContacts.setSelectedGroup(index);
							// Cancelling the pending hide keeps the overlay visible until 1 second
							// after the last letter touched.
							mHandler.removeCallbacksAndMessages(null);
							mTv_showIndex.setVisibility(View.VISIBLE);
							mTv_showIndex.setText(s);
							// mHandler ignores what and simply hides the overlay.
							mHandler.sendEmptyMessageDelayed(0, 1000);
						}
					}
				});

	}

	private AsyncGetContactsHandler mGetContactsHandler;

	@SuppressLint("HandlerLeak")
	private class AsyncGetContactsHandler extends AsyncQueryHandler {

		public AsyncGetContactsHandler(ContentResolver cr) {
			super(cr);
		}

		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			super.onQueryComplete(token, cookie, cursor);
			// A null cursor skips the loop and the SIM query and goes straight to setUI with
			// whatever the map already holds.
			if (cursor != null) {
				while (cursor.moveToNext()) {

					String rawNumber = cursor.getString(PHONES_NUMBER_INDEX);
					if (rawNumber == null)
						continue;
					// Spaces are removed before validation, so "123 456" is checked and stored as
					// "123456".
					String phoneNumber = rawNumber.replaceAll(" ", "");
					if (TextUtils.isEmpty(phoneNumber)
							|| !CheckTools.checkPhoneNum(phoneNumber))
						continue;
					String contactName = cursor
							.getString(PHONES_DISPLAY_NAME_INDEX);
					// A contact with no name is listed under its number, which then also decides
					// its group.
					if (TextUtils.isEmpty(contactName)) {
						contactName = phoneNumber;
					}

					String headWord = CharacterParser.getInstance().getInitail(
							contactName);

					PhoneInfo contacts = new PhoneInfo(contactName, phoneNumber);

					// Entries are appended without a duplicate check, so a number found in both
					// the phone and SIM queries appears twice.
					if (mMap_contacts.containsKey(headWord)) {

						mMap_contacts.get(headWord).add(contacts);

					} else {
						List<PhoneInfo> list_contact = new ArrayList<PhoneInfo>();
						list_contact.add(contacts);
						mMap_contacts.put(headWord, list_contact);

					}
				}
				cursor.close();
				// 手机联系人查完后再查SIM卡联系人
				if (mIsQueryPhone) {
					mIsQueryPhone = false;
					Uri basicURI = Uri.parse("content://icc/adn");
					mGetContactsHandler.startQuery(0, null, basicURI,
							PHONES_PROJECTION, null, null, null);
					return;
				}
			}
			setUI();
		}
	}

	private boolean mIsQueryPhone = true;

	/**
	 * Called once per onStart, after the last query finishes or when a query returns a null
	 * cursor.
	 */
	private void setUI() {
		if (mMap_contacts.size() != 0) {
			mLetterLv.setVisibility(View.VISIBLE);
			mTv_nullContent.setVisibility(View.GONE);
			mPHELV_phoneContacts.setVisibility(View.VISIBLE);
			// The TreeMap iterates in sorted key order, so groups appear sorted by key.
			Set<Map.Entry<String, List<PhoneInfo>>> set = mMap_contacts.entrySet();

			for (Map.Entry<String, List<PhoneInfo>> en : set) {

				mList_group.add(en.getKey());
				List<PhoneInfo> list_value = en.getValue();
				// Each group's list is sorted in place before it is added.
				CimUtils.sortByPinYin(list_value);
				mList_child.add(list_value);

			}
			mAdapter = new PHELVAdapter();
			mPHELV_phoneContacts.setAdapter(mAdapter);
			mPHELV_phoneContacts.setGroupIndicator(null);
			int size = mList_group.size();
			// Every group is expanded. Since group clicks are consumed, they stay expanded.
			for (int i = 0; i < size; i++) {

				mPHELV_phoneContacts.expandGroup(i);
			}

		} else {
			mLetterLv.setVisibility(View.GONE);
			mTv_nullContent.setVisibility(View.VISIBLE);
			mPHELV_phoneContacts.setVisibility(View.GONE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			mTv_showIndex.setVisibility(View.GONE);
		}
	};

	private class PHELVAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mList_group.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The adapter reads the activity's lists directly, so any change to them must be
			// followed by a notify or a new adapter.
			return mList_child.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mList_group.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mList_child.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which is why hasStableIds returns false.
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.lv_item_group, null);
			}
			TextView tv_groupName = (TextView) convertView
					.findViewById(R.id.tv_groupName);
			tv_groupName.setTextSize(18);
			tv_groupName.setText(mList_group.get(groupPosition));

			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.elv_item_phonecontacts, null);
			}
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_userName);
			TextView tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			final PhoneInfo contacts = mList_child.get(groupPosition).get(
					childPosition);
			tv_name.setText(contacts.getName());
			tv_phone.setText(contacts.getPhoneNum());
			Button btn_add = (Button) convertView
					.findViewById(R.id.btn_addOrInvite);

			// The listener is set again on every bind, so a recycled row invites its current
			// contact and not a previous one.
			btn_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An smsto: URI with ACTION_VIEW opens a messaging app addressed to the
					// number. The body is the name, a comma and the sms_body string.
					Uri uri = Uri.parse("smsto:" + contacts.getPhoneNum());
					Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
					String sms = new StringBuilder(String.valueOf(contacts.getName()))
							.append(",")
							.append(getResources().getString(R.string.sms_body))
							.toString();
					sendIntent.putExtra("sms_body", sms);
					startActivity(sendIntent);
				}
			});

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable; only the button acts.
			return false;
		}

	}

	// 顶部分类条
	@Override
	public View getPinnedHeader() {

		// The header is inflated from the group row layout so it looks like a group row, and
		// updatePinnedHeader fills in its text.
		View PinnedHeader = LayoutInflater.from(mContext).inflate(
				R.layout.lv_item_group, null);
		PinnedHeader.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		return PinnedHeader;
	}

	/** 联系人姓名 */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;

	/** 手机号 */

	private static final int PHONES_NUMBER_INDEX = 1;

	/** 查询联系人的列 **/
	@SuppressLint("InlinedApi")
	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

	/**
	 * firstVisibleGroupPos indexes mList_group, so it depends on setUI having filled that list.
	 */
	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// 更新分类栏
		TextView tv_groupName = (TextView) headerView
				.findViewById(R.id.tv_groupName);
		tv_groupName.setText(mList_group.get(firstVisibleGroupPos));

	}

	// 开启友盟统计管理
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause.
		MobclickAgent.onResume(mContext);
	}

	// 关闭友盟统计管理
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

}
