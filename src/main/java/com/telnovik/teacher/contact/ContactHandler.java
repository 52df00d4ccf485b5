/*
 * Runs contacts-provider queries and deletes in the background through AsyncQueryHandler and
 * reports results to the single callback stored by setCallBack. A caller picks a get* method and a
 * token, often with a StaticData.ContactSQL selection, and onQueryComplete branches on that token.
 * TOKEN_CONTACT rows are merged into the shared StaticData contact map before the cursor is passed
 * on. TOKEN_CONTACT_ID_IN_GROUP collapses the cursor into an id string, and TOKEN_SINGAL_CONTACT
 * passes the cursor through unread.
 */
package com.telnovik.teacher.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;

import com.telnovik.teacher.bean.Contact;
import com.telnovik.teacher.common.StaticData;
import com.telnovik.teacher.utils.HanziToPinyin;
import com.telnovik.teacher.utils.LogUtil;

import java.util.HashMap;

/**
 * 电话ContentProvider,负责数据读取
 *
 */
public class ContactHandler extends AsyncQueryHandler {
	// the columns we're interested in
	public static final int GROUP_ID_COLUMN_INDEX = 0;
	public static final int GROUP_TITLE_COLUMN_INDEX = 1;
	// Constants
	public static final int GROUP_SYSTEM_ID_COLUMN_INDEX = 2;
	
	/**
	 * Tokens are matched only by value in onQueryComplete, so TOKEN_NEW_GROUP (0) is handled there
	 * as TOKEN_CONTACT, while values 1 and 4 match no case and get no callback.
	 */
	public static final int TOKEN_ALL_CONTACT = 4;
	public static final int TOKEN_CONTACT = 0;
	public static final int TOKEN_DELETE_CONTACT = 8;
	public static final int TOKEN_DELETE_GROUP = 7;
	
	public static final int TOKEN_CONTACT_ID_IN_GROUP = 2;
	public static final int TOKEN_SINGAL_CONTACT = 3;
	

	private static final String TAG = "ContactHandler";
	
	private ContentResolver cr = null;
	
	public static final int TOKEN_NEW_CONTACTS = 1;
	public static final int TOKEN_NEW_GROUP = 0;
	public static final int TOKEN_CONTACT_GROUP = 1;
	
	private String[] mProjection;
	private Uri mUri;
	
    /**
     * Positions follow the getContactDatas projection; indices 1 to 3 (CONTACT_ID, DISPLAY_NAME,
     * NUMBER), the only ones read here, line up in all three contact queries, so keep them fixed
     * when editing a projection.
     */
    public static final int ID_COLUMN_INDEX = 0;
    public static final int CONTACT_ID_COLUMN_INDEX = 1;
    public static final int DISPLAY_NAME_COLUMN_INDEX = 2;
    public static final int NUMBER_COLUMN_INDEX = 3;
    public static final int PHOTO_ID_COLUMN_INDEX = 4;
    public static final int RAW_CONTACT_ID_COLUMN_INDEX = 5;
	public static final int PHONE_TYPE_COLUMN_INDEX = 6;
	public static final int LOOKUP_KEY_COLUMN_INDEX = 7;
	
	private String[] mGroupProjection = new String[] {
			Groups._ID, // 0
			Groups.TITLE, // 1
			Groups.SYSTEM_ID // 2
	};

	private ContactCallBackData mCallBack = null;

	private static final int[] mPhone_type = new int[]{
		Phone.TYPE_MOBILE, Phone.TYPE_WORK, Phone.TYPE_HOME, Phone.TYPE_OTHER
	};
	
	
	private static final int[] mEmail_type = new int[]{
		Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_MOBILE, Email.TYPE_OTHER
	};
	
	/**
	 * The token tells the receiver what arrives: a Cursor, a comma-separated id String, or the
	 * delete count boxed as an Integer.
	 */
	public interface ContactCallBackData{
		public void handleContactData(Object cursor,int token);		
	}
	
	public ContactHandler(ContentResolver cr) {
		super(cr);
		this.cr = cr;
	}	

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);
		switch (token) {
		
		// 获取电话号码的cursor
		case TOKEN_CONTACT:
			// Each row is one phone number, so a contact may span rows; its first row creates the
			// entry with that row's number, and later rows only refresh the name and its
			// HanziToPinyin sort key when the name differs.
			HashMap<String, Contact> contactsMap = StaticData.getInstance()
					.getContactsMap();
			String userName = null;
			String mobile = null;
			String contactId = null;
			Contact contact = null;
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					contactId = cursor.getString(CONTACT_ID_COLUMN_INDEX);
					userName = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
					mobile  = cursor.getString(NUMBER_COLUMN_INDEX);
					if(!contactsMap.containsKey(contactId))
					{
						contact = new Contact();
						contact.setContactId(contactId);
						contact.setDisplayName(userName);
						contact.setPinyin(HanziToPinyin.getInstance().getSortKey(userName));
						contact.setMobile(mobile);
						contactsMap.put(contactId, contact);
					}else
					{
						contact = contactsMap.get(contactId);
						if(!TextUtils.equals(contact.getDisplayName(), userName))
						{
							contact.setDisplayName(userName);
							contact.setPinyin(HanziToPinyin.getInstance().getSortKey(userName));
						}
					}
				
					
					cursor.moveToNext();
				}

			} 
			// The cursor is handed over positioned after its last row and is not closed here.
			if(mCallBack!=null)
				mCallBack.handleContactData(cursor,token);
			break;
		// 获取指定班级下的所有联系人的ID，以逗号拼接
		case TOKEN_CONTACT_ID_IN_GROUP:
			// Each id gets a trailing comma and the last one is cut, so ids 3 and 5 give 3,5 and
			// no rows give an empty string; the cursor is closed because only the string leaves.
			String ids = "";
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				String id=cursor.getString(cursor.getColumnIndex(Data.CONTACT_ID));
				ids += id + ",";
			}
			cursor.close();
			if (ids.length() > 0) {
				ids = ids.substring(0, ids.length() - 1);
			}
			if(mCallBack!=null)
				mCallBack.handleContactData(ids,token);
			break;
		case TOKEN_SINGAL_CONTACT:
			if(mCallBack!=null)
				mCallBack.handleContactData(cursor,token);
		}
	}

	@Override
	protected void onInsertComplete(int token, Object cookie, Uri uri) {
		super.onInsertComplete(token, cookie, uri);
		switch (token) {
		case TOKEN_NEW_CONTACTS:{	
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDeleteComplete(int token, Object cookie, int result) {
		super.onDeleteComplete(token, cookie, result);
		switch (token) {
		// Group deletes are only logged; result is the deleted row count, so 0 is reported as
		// failure.
		case TOKEN_DELETE_GROUP:
			LogUtil.info(TAG, "删除组 res="+result);
			if(result>0)
			{
				LogUtil.info(TAG, "删除组成功！！！！！！！");				
			}
			else
			{
				LogUtil.info(TAG, "删除组失败！！！！！！！");
			}

			break;
		case TOKEN_DELETE_CONTACT:
			LogUtil.info(TAG, "删除联系人 res="+result);
			if(result>0)
			{
				LogUtil.info(TAG, "删除联系人成功！！！！！！！");				
			}
			else
			{
				LogUtil.info(TAG, "删除联系人失败！！！！！！！");
			}

			if(mCallBack!=null)
				mCallBack.handleContactData(result,token);
			break;
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		super.onUpdateComplete(token, cookie, result);
	}

	public void setCallBack(ContactCallBackData cb ){
		mCallBack = cb;
	}
	/**
	 * 删除指定Uri
	 * 
	 * @param uri
	 */
	public void deleteContact(Uri uri) {
		// With no selection, everything the uri addresses is deleted; the count comes back under
		// TOKEN_DELETE_CONTACT.
		startDelete(TOKEN_DELETE_CONTACT, null, uri, null, null);
	}

	public void getContactDatas(int token, String selection) {
		// Rows are sorted by the provider's primary sort key with localized collation; the last
		// column, SORT_KEY_PRIMARY, has no index constant.
		mUri = Phone.CONTENT_URI;
		mProjection = new String[] { Phone._ID, Phone.CONTACT_ID,
				Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID,
				Phone.RAW_CONTACT_ID, Phone.TYPE, Phone.LOOKUP_KEY,
				Phone.SORT_KEY_PRIMARY };
		startQuery(token, null, mUri, mProjection, selection, null, Phone.SORT_KEY_PRIMARY
				+ " COLLATE LOCALIZED asc");
	}

	// 查询数据库
	public void getSDkLowContactDatas(int token, String selection) {
		// Same query by URI string, with DISPLAY_NAME instead of TYPE at index 6 and ordering by
		// display name.
		mUri = Uri.parse("content://com.android.contacts/data/phones");
		mProjection = new String[] { Phone._ID, Phone.CONTACT_ID,
				Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID,
				Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.LOOKUP_KEY };
		startQuery(token, null, mUri, mProjection, selection, null, Phone.DISPLAY_NAME
				+ " COLLATE LOCALIZED asc");
	}

	// 获取某个班级下的所有联系人
	public void getContactByGroupId(int token, String selection) {
		// Reads the generic Data table, so the selection picks the mimetype; Phone.NUMBER is the
		// data1 column, which on group-membership rows holds the group row id.
		mProjection = new String[] {
				Data._ID,
				Phone.CONTACT_ID,
				Phone.DISPLAY_NAME,				
				Phone.NUMBER,
				Phone.PHOTO_ID,
				Data.RAW_CONTACT_ID,
				Phone.SORT_KEY_PRIMARY,
				Data._ID};
		
		startQuery(token, null, Data.CONTENT_URI, mProjection, selection, null, Phone.SORT_KEY_PRIMARY
				+ " COLLATE LOCALIZED asc");
	}

	/**
	 * 对应获取分组表 的方法startQuery
	 * 
	 * @param selection
	 *            查询条件
	 */
	public void getContactGroupDatas(int token, String selection) {		
		// Rows arrive in mGroupProjection order, matching the GROUP_*_COLUMN_INDEX constants;
		// ordering is left to the provider.
		startQuery(token, null, Groups.CONTENT_URI, mGroupProjection,
				selection, null, null);
	}
	
}
