/*
 * Shows the device's contacts as a list, lets the user tap rows to mark them, and returns the
 * marked ones to the caller. onCreate adds a floating letter overlay, sets up the views, and
 * starts an asynchronous contact query. Each result arrives in handleContactData, which rebuilds
 * the contacts list row for row with the cursor, keeps earlier picks and preselected ids marked,
 * and only then swaps the cursor into the section indexer and adapter. Typing in the filter field
 * reruns the query, and the alphabet index scrolls the list while the overlay shows the touched
 * letter. confirm hands checkedContacts back as the result.
 */
package com.telnovik.teacher.group;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.Contact;
import com.telnovik.teacher.common.StaticData;
import com.telnovik.teacher.contact.ContactHandler;
import com.telnovik.teacher.contact.ContactPhotoLoader;
import com.telnovik.teacher.utils.CommUtils;
import com.telnovik.teacher.utils.LogUtil;
import com.telnovik.teacher.view.ContactIndexView;
import com.telnovik.teacher.view.IphoneClearEditText;
import com.telnovik.teacher.view.JPSectionIndexer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *		    选择通讯人列表
 */
@SuppressWarnings("deprecation")
public class SelectContactActivity extends BaseActivity implements
		ContactIndexView.OnTouchIndexListener, ContactHandler.ContactCallBackData,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final String TAG = SelectContactActivity.class
			.getSimpleName();

	/**
	 * Result code passed to setResult by confirm; the caller receives it as the result code, not
	 * as a request code.
	 */
	public static final int SELECT_CONTACT = 22;
	private Button mTopLeftBtn;
	private Button mTopRightBtn;
	private IphoneClearEditText mClearEditText;
	private ListView mContactList;
	private FilterWatcher mFilterWatcher;
	private ContactAdapter mAdapter;
	private ContactIndexView mContactIndexView;
	/**
	 * Created from the first query result and then only given each new cursor, so it stays null
	 * until data arrives.
	 */
	private JPSectionIndexer mSectionIndexer;
	private String mAlphabet;
	private ContactPhotoLoader mPhotoLoader;
	private InputMethodManager mInputManager;
	private TextView overlay;
	private ContactHandler mContactHandler;
	/**
	 * Last text typed into the filter field, used to build the filtered query.
	 */
	private String mFilterText;
	/**
	 * One Contact per cursor row, in cursor order, so the adapter looks rows up by cursor
	 * position; it is replaced on every query result.
	 */
	private List<Contact> contacts;// 通讯人列表
	/**
	 * Contacts passed in by the caller; only their contact ids are compared against the query
	 * rows.
	 */
	public List<Contact> selectContacts;// 已选 的
	/**
	 * Contacts the user has marked; this is the list confirm returns.
	 */
	public List<Contact> checkedContacts;// 选中的
	private EditText mTopEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);
		// Letters for the section indexer, read once here and passed to JPSectionIndexer when it
		// is built.
		mAlphabet = getResources().getString(R.string.fast_scroll_alphabet);
		mPhotoLoader = new ContactPhotoLoader(this, R.drawable.default_contact_photo);
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initOverlay();
		initView();
		initData();
	}

	private void initView() {
		mClearEditText = (IphoneClearEditText) findViewById(R.id.contact_filter);
		mFilterWatcher = new FilterWatcher();
		mClearEditText.getEditText().addTextChangedListener(mFilterWatcher);
		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mContactIndexView = (ContactIndexView) findViewById(R.id.sectionIndex);
		mContactIndexView.setOnTouchIndexChangedListener(this);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mContactList = (ListView) findViewById(R.id.contact_list);
		mTopEditText = (EditText) findViewById(R.id.top_bar_et);

		// The adapter starts without a cursor, so the list stays empty until the first query
		// result.
		mAdapter = new ContactAdapter(this, null);
		mContactList.setAdapter(mAdapter);
		// The adapter doubles as the scroll listener, so scrolling can pause photo loading and
		// hide the keyboard.
		mContactList.setOnScrollListener(mAdapter);
		mContactList.setOnItemClickListener(this);

		mTopLeftBtn.setOnClickListener(this);
		mTopRightBtn.setOnClickListener(this);

	}

	private void initData() {
		// The cast is unchecked, and a missing extra leaves null.
		selectContacts = (List<Contact>) getIntent().getSerializableExtra(
				"selectedList");
		if (selectContacts == null) {
			// An empty list stands in for a missing extra, so later size and loop checks never
			// meet null.
			selectContacts = new ArrayList<Contact>();
		}
		checkedContacts = new ArrayList<Contact>();
		mContactHandler = new ContactHandler(getContentResolver());
		// Asks for all contacts; the cursor comes back through handleContactData with
		// TOKEN_CONTACT.
		mContactHandler
				.getContactDatas(ContactHandler.TOKEN_CONTACT, StaticData.ContactSQL.GROUP_BY);
		mContactHandler.setCallBack(this);
	}

	private void initOverlay() {
		try {
			overlay = (TextView) LayoutInflater.from(this).inflate(
					R.layout.smsgroupoverlay, null);
			overlay.setVisibility(View.INVISIBLE);
			// The overlay window wraps its text and can be neither focused nor touched, so touches
			// fall through to the list below it.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);

		} catch (Exception e) {
			// If adding the window fails, the error is only logged.
			e.printStackTrace();
		}
	}

	private class FilterWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every keystroke, including clearing the field, runs the query again.
			mFilterText = s + "";
			mContactHandler.getContactDatas(ContactHandler.TOKEN_CONTACT,
					StaticData.ContactSQL.filterByNameOrNumber(mFilterText));
		}
	}

	@Override
	public void onTouchingIndexChanged(String s) {
		if (mSectionIndexer != null) {
			// The touched letter maps to a section and then to that section's first row; touching
			// "C", for example, jumps the list to the first C contact. The overlay keeps showing
			// the letter until onDismissOverlay hides it.
			int sectionIndex = mSectionIndexer.getSectionIndex(s);
			int position = mSectionIndexer.getPositionForSection(sectionIndex);
			overlay.setVisibility(View.VISIBLE);
			overlay.setText(s);
			mContactList.setSelection(position);
		}
	}

	private class ContactAdapter extends CursorAdapter implements AbsListView.OnScrollListener {

		private LayoutInflater mInflater; // Stored for later use

		/**
		 * The Adapter is constructed with a Cursor.
		 */
		public ContactAdapter(Context context, Cursor c) {
			super(context, c);
			// Get the layout inflater
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// This index only matches because handleContactData builds contacts from the same
			// cursor, in the same order, before the adapter gets it.
			final Contact contact = contacts.get(cursor.getPosition());

			final ViewHolder holder = (ViewHolder) view.getTag();
			// The Cursor is now set to the right position
			long id = cursor.getLong(ContactHandler.PHOTO_ID_COLUMN_INDEX);
			String name = cursor.getString(ContactHandler.DISPLAY_NAME_COLUMN_INDEX);
			String number = cursor.getString(ContactHandler.NUMBER_COLUMN_INDEX);
			final String contactId = cursor.getString(ContactHandler.CONTACT_ID_COLUMN_INDEX);

			final String rawContactId = cursor
					.getString(ContactHandler.RAW_CONTACT_ID_COLUMN_INDEX);
			String lookUpKey = cursor.getString(ContactHandler.LOOKUP_KEY_COLUMN_INDEX);
			if (holder != null) {
				// Views are recycled, so the header and checkbox are reset first;
				// bindSectionHeader shows the header again only where a section begins.
				holder.indexHead.setVisibility(View.GONE);
				holder.check.setChecked(false);
				holder.contactId = contactId;
				holder.rawContactId = rawContactId;
				holder.lookUpKey = lookUpKey;
				holder.name.setText(name);
				holder.number.setText(number);
				mPhotoLoader.loadPhoto(holder.photo, id);
				bindSectionHeader(view, cursor.getPosition());
				// The marked state is drawn with the image background and taken from the Contact's
				// flag, not from the CheckBox.
				if (contact.isSelect()) {
					holder.imgCheck
							.setBackgroundResource(R.drawable.table_opt_s);
				} else {
					holder.imgCheck.setBackgroundResource(R.drawable.table_opt);
				}

				// Tapping a row flips the contact's selection and keeps checkedContacts in step
				// with it, so checkedContacts holds exactly the contacts currently shown as
				// selected.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (contact.isSelect()) {
							if (checkedContacts.contains(contact))
								checkedContacts.remove(contact);

							contact.setSelect(false);
						} else {
							if (!checkedContacts.contains(contact))
								checkedContacts.add(contact);
							contact.setSelect(true);
						}
						// Rebinds the visible rows so the check image matches the new flag.
						notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public long getItemId(int position) {
			// Uses the raw contact id as the item id; a position out of range, or one the cursor
			// cannot move to, yields 0.
			return position >= 0 && position < getCount()
					&& getCursor().moveToPosition(position) ? getCursor()
					.getLong(ContactHandler.RAW_CONTACT_ID_COLUMN_INDEX) : 0;
		}

		private void bindSectionHeader(View view, int position) {
			if (mSectionIndexer != null) {
				final int section = mSectionIndexer.getSectionForPosition(position);
				// A header appears only on the first row of its section: if section "B" starts at
				// row 4, row 4 shows "B" and rows 5 onward do not. An empty section label shows no
				// header.
				if (mSectionIndexer.getPositionForSection(section) == position) {
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null) {
						String secStr = (String) mSectionIndexer.getSections()[section];
						if (!secStr.equals("")) {
							LogUtil.info(TAG, "secStr= " + secStr);
							holder.indexHead.setText(secStr);
							holder.indexHead.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			Contact contact = contacts.get(cursor.getPosition());
			// Inflated without a parent; the holder caches the child views so bindView needs no
			// lookups.
			View view = mInflater.inflate(R.layout.contact_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.indexHead = (TextView) view.findViewById(R.id.indexHead);
			holder.photo = (ImageView) view.findViewById(R.id.photo);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.number = (TextView) view.findViewById(R.id.number);
			holder.check = (CheckBox) view.findViewById(R.id.selectView);
			holder.imgCheck = (ImageView) view
					.findViewById(R.id.contact_list_item_img);
			view.setTag(holder);
			return view;
		}

		// 停止滚动图片加载
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Photo loading pauses only while the list is flinging and resumes in any other scroll
			// state; every scroll-state change also hides the keyboard.
			if (scrollState == SCROLL_STATE_FLING) {
				mPhotoLoader.pause();
			} else {
				mPhotoLoader.resume();
			}

			if (mInputManager != null) {
				mInputManager.hideSoftInputFromWindow(
						mContactList.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts photo loading after the activity returns to the front.
		mPhotoLoader.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPhotoLoader.stop();
		// Closes the cursor of the last result.
		mAdapter.changeCursor(null);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Removes the overlay window that initOverlay added to the window manager.
		wm.removeView(overlay);
	}

	@Override
	public void onDismissOverlay() {
		// Hides the overlay half a second after the index touch ends, through the handler below.
		handler.sendEmptyMessageDelayed(0, 500);

	}

	/**
	 * Created on the activity's thread, so the overlay is changed on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (overlay.getVisibility() == View.VISIBLE) {
				overlay.setVisibility(View.GONE);
			}
		};
	};

	@Override
	public void handleContactData(Object cookie, int token) {
		// Null results and any token other than TOKEN_CONTACT are ignored.
		if (cookie != null) {
			switch (token) {
			case ContactHandler.TOKEN_CONTACT:
				Cursor cursor = (Cursor) cookie;
				// The first result lists every contact; later ones come from the filter field.
				boolean first = contacts == null;
				contacts = new ArrayList<Contact>();
				// An empty cursor is already after last here, so the loop is skipped and contacts
				// ends up empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Contact contactsMode = new Contact();
					contactsMode.setContactId(cursor.getString(ContactHandler.CONTACT_ID_COLUMN_INDEX));
					contactsMode.setDisplayName(cursor.getString(ContactHandler.DISPLAY_NAME_COLUMN_INDEX));
					contactsMode.setMobile(cursor.getString(ContactHandler.NUMBER_COLUMN_INDEX));
					// A contact picked on an earlier result keeps its object, so it stays selected
					// and is held once in checkedContacts.
					for (Contact c : checkedContacts) {
						if (c.getContactId().equals(contactsMode.getContactId())) {
							contactsMode = c;
						}
					}
					// A contact counts as already selected when its contact id matches one passed
					// in through "selectedList". That is applied to the first result alone, so a
					// requery neither adds it again nor undoes the user's taps.
					if (first && selectContacts != null && selectContacts.size() > 0) {

						for (Contact c : selectContacts) {// 已选的
							if (c.getContactId().equals(
									contactsMode.getContactId())) {
								contactsMode.setSelect(true);
								checkedContacts.add(contactsMode);// 已选的
							}
						}
					}
					contacts.add(contactsMode);// 全部

					cursor.moveToNext();
				}
				// The cursor is swapped in only after contacts is complete, so bindView never
				// indexes past its end.
				changeCursor(cursor);

				break;

			default:
				break;
			}
		}
	}

	private void changeCursor(Cursor cursor) {
		if (mSectionIndexer == null) {
			// The indexer is built once, from the contact id column and the shared contacts map;
			// later results only replace its cursor.
			mSectionIndexer = new JPSectionIndexer(cursor, ContactHandler.CONTACT_ID_COLUMN_INDEX,
					mAlphabet, StaticData.getInstance().getContactsMap());
		} else {
			mSectionIndexer.setCursor(cursor);
		}
		// CursorAdapter.changeCursor also closes the previous cursor.
		mAdapter.changeCursor(cursor);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			// The keyboard is hidden and the activity closes without setting a result, so the
			// caller gets RESULT_CANCELED.
			CommUtils.hintKb(this, mClearEditText.getEditText());
			finish();
			break;
		case R.id.top_bar_right_btn:

			confirm();

			break;

		default:
			break;
		}
	}

	public class ViewHolder {
		ImageView photo;
		ImageView imgCheck;
		CheckBox check;
		TextView name;
		TextView number;
		TextView indexHead;
		String contactId;
		String rawContactId;
		String lookUpKey;
	}

	/**
	 * 
	 * <p>
	 * Title: confirm
	 * </p>
	 * <p>
	 * Description:确认
	 * </p>
	 */
	private void confirm() {
		Intent intent = new Intent();
		LogUtil.info("json", checkedContacts.size()+"   个");
		// "backData" is attached only when something is marked; with nothing marked the intent has
		// no extras, yet the result code is still SELECT_CONTACT.
		if (checkedContacts.size() > 0) {
			Bundle bundle = new Bundle();
			// checkedContacts is an ArrayList, which is Serializable, so the cast holds.
			bundle.putSerializable("backData",
					(Serializable) checkedContacts);
			intent.putExtras(bundle);
		}
	
		setResult(SelectContactActivity.SELECT_CONTACT, intent);
		finish();
	}
}
