/*
 * Shows the device's phone-book and SIM contacts in a list grouped by the first letter of each
 * name's pinyin. A side letter bar jumps the list to a letter and flashes that letter in a
 * floating overlay, and each row has an invite button that opens an SMS composer. onCreate fills
 * the adapter's list from both sources and passes it to CimUtils.sortByPinYin before building
 * alphaIndexer, so the stored positions follow the order the list has after that call. The overlay
 * TextView is added to the WindowManager by a posted Runnable, hidden by a delayed RemoveWindow or
 * by onPause, and removed in onDestroy.
 */
package com.android.nuonuo.gui.main;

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
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.bean.PhoneInfo;
import com.android.nuonuo.gui.widget.MyLetterListView;
import com.android.nuonuo.util.CimUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteActivity extends Activity implements View.OnClickListener {
	public ContactsAdapter chatAdapter = null;
	private MyLetterListView letterListView;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private ListView listView;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	Handler mHandler = new Handler();

	public ContactsAdapter getChatAdapter() {
		return chatAdapter;
	}

	public void setChatAdapter(ContactsAdapter chatAdapter) {
		this.chatAdapter = chatAdapter;
	}

	/**
	 * Records the first position of each run of equal initials, comparing every row with the one
	 * before it; for rows whose initials are a, a, b this gives alphaIndexer {a=0, b=2} and
	 * sections [a, null, b]. sections has one slot per row, and the slot stays null where the
	 * initial repeats the previous row's.
	 */
	private void setAlphaIndexer(List<PhoneInfo> list) {
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		String previewStr;
		String currentStr;
		String name;
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			currentStr = CimUtils.getAlpha(CimUtils.getPinYin(list.get(i)
					.getTitle()));
			// 上一个汉语拼音首字母，如果不存在为“ ”
			previewStr = (i - 1) >= 0 ? CimUtils.getAlpha(CimUtils
					.getPinYin(list.get(i - 1).getTitle())) : " ";
			if (!previewStr.equals(currentStr)) {
				name = CimUtils.getAlpha(CimUtils.getPinYin(list.get(i)
						.getTitle()));
				// If an initial shows up again after a different one, put overwrites the entry, so
				// the map keeps the later run's start.
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}

	/**
	 * One shared instance is kept in mRemoveWindow so that removeCallbacks can cancel a pending
	 * hide before a new one is scheduled.
	 */
	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}

	/**
	 * Only hides the overlay; it stays attached to the window manager until onDestroy.
	 */
	private void removeWindow() {
		mDialogText.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.invite_view);
		MyApplication.getInstance().addActivity(this);

		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		listView = (ListView) findViewById(R.id.contactListview);
		// The adapter must exist before the two contact loaders run, because they append to its
		// list.
		chatAdapter = createListView(listView);

		TextView top_tile = (TextView) findViewById(R.id.tv_title);
		top_tile.setText(getString(R.string.tell_friend));

		Button btn_back = (Button) findViewById(R.id.mx_topleft);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		mDialogText = (TextView) inflater.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);

		// Adding the overlay is deferred to a later pass of the main loop rather than done inside
		// onCreate; the not-touchable and not-focusable flags let touches and focus pass through
		// to the activity underneath.
		mHandler.post(new Runnable() {
			public void run() {
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
								| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});

		// Both sources append to the same list, so a number stored on the phone and on the SIM
		// appears twice.
		getPhoneContacts();
		getSIMContacts();

		// The sort has to come before setAlphaIndexer, which stores positions in whatever order
		// the list has at that moment.
		CimUtils.sortByPinYin(chatAdapter.getInfos());

		setAlphaIndexer(chatAdapter.getInfos());

		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
					public void onTouchingLetterChanged(String s) {
						mDialogText.setVisibility(View.VISIBLE);
						mDialogText.setText(s);
						mHandler.removeCallbacks(mRemoveWindow);
						// Each letter change pushes the hide back, so the letter stays visible
						// until 2000 ms after the last change.
						mHandler.postDelayed(mRemoveWindow, 2000);
						// Letters with no contacts leave the list where it is.
						if (alphaIndexer.get(s) != null) {
							int position = alphaIndexer.get(s);
							listView.setSelection(position);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		removeWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addView posted in onCreate.
		mWindowManager.removeView(mDialogText);
	}

	public ContactsAdapter createListView(ListView listView) {
		ContactsAdapter listAdapter = new ContactsAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(0);
		return listAdapter;
	}

	/**
	 * The same projection is also used for the SIM query; only the name (index 0) and number
	 * (index 1) are read.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * Each row with a non-empty number becomes a PhoneInfo whose title is the display name, or the
	 * unknown string when the name is null or empty, and whose description is the number. A null
	 * cursor leaves the list unchanged.
	 */
	public void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				if (contactName == null || contactName.equals("")) {
					contactName = getString(R.string.unknown);
				}
				if (phoneNumber != null) {
					PhoneInfo node = new PhoneInfo();
					node.setDescription(phoneNumber);
					node.setTitle(contactName);
					chatAdapter.getInfos().add(node);
				}

			}
			phoneCursor.close();
		}
	}

	public void getSIMContacts() {
		ContentResolver resolver = getContentResolver();
		// ICC card contacts
		Uri uri = Uri.parse("content://icc/adn");
		// Get SIM contact
		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {

				// 得到手机号码
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);
				// 当手机号码为空或者为空字段 跳过当前循环
				if (TextUtils.isEmpty(phoneNumber))
					continue;

				// 得到联系人名称
				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);
				if (contactName == null || contactName.equals("")) {
					contactName = getString(R.string.unknown);
				}
				if (phoneNumber != null) {
					PhoneInfo node = new PhoneInfo();
					node.setDescription(phoneNumber);
					node.setTitle(contactName);
					chatAdapter.getInfos().add(node);
				}
			}
			phoneCursor.close();
		}
	}

	/**
	 * 联系人列表ListView对应的自定义Adapter
	 */
	@SuppressLint("DefaultLocale") public class ContactsAdapter extends BaseAdapter {
		private List<PhoneInfo> infos = new ArrayList<PhoneInfo>();
		private Context context = null;

		public final class TreeViewHolder {
			private TextView alphaText;
			private TextView titleText;
			private TextView infoText;
			private Button inviteButton;
		}

		public ContactsAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return infos.size();
		}

		public Object getItem(int position) {
			return infos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the TreeViewHolder stored in the view's tag, so the lookups by
		 * id happen only when a row is first inflated.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TreeViewHolder holder = null;
			String currentStr;
			String previewStr;
			if (convertView == null) {
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.invite_item, null);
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

			currentStr = CimUtils.getAlpha(CimUtils.getPinYin(node.getTitle()));
			previewStr = (position - 1) >= 0 ? CimUtils.getAlpha(CimUtils
					.getPinYin(infos.get(position - 1).getTitle())) : " ";
			// Uses the same previous-row comparison as setAlphaIndexer, so a letter header is
			// drawn exactly at the positions the letter bar jumps to; only the displayed text is
			// uppercased.
			if (!previewStr.equals(currentStr)) {
				holder.alphaText.setVisibility(View.VISIBLE);
				currentStr = currentStr.toUpperCase();
				holder.alphaText.setText(currentStr);
			} else
				holder.alphaText.setVisibility(View.GONE);
			
			
			// The listener is set again on every bind so that a recycled row sends the SMS to the
			// number of the node it shows now, not the one it first showed.
			holder.inviteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the SMS composer addressed to the row's number, with a body of the
					// contact's name, a comma, then the sms_body string.
					Uri uri = Uri.parse("smsto:"+ node.getDescription());
					
					Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
					
					String sms = node.getTitle() + "," + getResources().getString(R.string.sms_body);
					sendIntent.putExtra("sms_body", sms);
					startActivity(sendIntent); 
					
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
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view registered with this listener.
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;

		default:
			break;
		}

	}
}
