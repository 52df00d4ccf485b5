/*
 * Keeps one process-wide instance whose public maps act as shared caches: contact id to Contact,
 * and string to string. Beside them sit fixed SMS provider URIs, a number and a message body. The
 * nested ContactSQL and GroupSQL classes only assemble selection strings for contacts-provider
 * queries. Several of these strings close and reopen parentheses to append GROUP BY, which relies
 * on the provider wrapping the selection in parentheses.
 */
package com.telnovik.teacher.common;

import android.text.TextUtils;

import com.telnovik.teacher.bean.Contact;

import java.util.HashMap;

public class StaticData {
	
	public static final String APP_KEY = "yjxx_teacher";
	
	public HashMap<String, Contact> mContactsMap = new HashMap<String, Contact>();
	
	public HashMap<String, String> mGroupMap = new HashMap<String, String>();
	
	private static StaticData mInstance;
	
	public HashMap<String, Contact> getContactsMap() {
		return mContactsMap;
	}

	public HashMap<String, String> getGroupMap() {
		return mGroupMap;
	}

	public static StaticData getInstance(){
		// The check and the creation run under a class lock on every call, so concurrent first
		// calls still build only one instance.
		synchronized (StaticData.class) {
			if(mInstance==null){
				mInstance = new StaticData();
			}
		}
		return mInstance;
	}
	//获取上课时，向教师下来短信的uri和号码
	public static final String SMS_URI_ALL = "content://sms/";  
	public static final String SMS_URI_INBOX = "content://sms/inbox";  
	public static final String SMS_URI_SEND = "content://sms/sent";  
	public static final String SMS_URI_DRAFT = "content://sms/draft";  
	public static final String PHONE_NUMBER = "1065730277800000"; 
	public static final String SMS_CONTENT = "T1"; 
	
	// SQL语句
	public static class ContactSQL {
		public static String removeFromGroup(String contact_id, String group_id) {
			// For group-membership rows data1 is the group row id, so removeFromGroup("12", "3,4")
			// gives raw_contact_id=12 and data1 in(3,4), plus the mimetype test.
			return "raw_contact_id=" + contact_id + " and data1 in(" + group_id
					+ ") and mimetype='vnd.android.cursor.item/group_membership'";
		}

		public static String updateContactPhone(String contact_id, int values) { // 更新联系人电话
			return "raw_contact_id=" + contact_id + " and data2=" + values
					+ " and mimetype='vnd.android.cursor.item/phone_v2'";
		}

		public static String updateContactEmail(String contact_id, String values) {// 更新联系人邮箱
			return "raw_contact_id=" + contact_id + " and data2=" + values
					+ " and mimetype='vnd.android.cursor.item/email_v2'";
		}

		public static String getContactEmail(String contact_id) {
			return "raw_contact_id=" + contact_id
					+ " and mimetype='vnd.android.cursor.item/email_v2'";
		}

		// 无过滤条件，仅按contact_id分组
		public static String GROUP_BY = "1==1) GROUP BY (contact_id";

		public static String getSingleContactById(String contactId) {
			return "contact_id=" + contactId;
		}

		public static String getContactEmailByRawId(String id) {
			return "mimetype='vnd.android.cursor.item/email_v2' and raw_contact_id="
					+ id;
		}

		// 转义搜索词中的单引号
		private static String escapeQuotes(String key) {
			// Doubling quotes keeps a key like O'Neil inside its SQL string literal; null stays
			// null, and concatenation then inserts the text null.
			return key == null ? null : key.replace("'", "''");
		}

		/**
		 * *********************搜索语句******************************
		 */
		
		public static String filterByNameOrNumber(String key) {
			key = escapeQuotes(key);
			// With key ab this yields display_name like '%ab%' or data1 like '%ab%') group by
			// (contact_id, which inside the provider's parentheses becomes a WHERE followed by
			// GROUP BY (contact_id), giving one row per contact.
			return "display_name like '%"
					+ key
					+ "%' or data1 like '%"
					+ key + "%') group by (contact_id";
		}


		/**
		 * ***********************获取联系人 *************************
		 */
		// 获取排除某些成员之外的所有联系人
		public static String getContactByExceptId(String id) {
			// A null or empty id falls back to GROUP_BY, whose 1==1 keeps all rows; id 3,5 gives
			// contact_id not in(3,5)) group by (contact_id.
			return TextUtils.isEmpty(id) ? GROUP_BY : "contact_id not in(" + id + ")) group by (contact_id";
		}

		/**
		 * When id is empty no contact is excluded, and the search key alone selects.
		 */
		public static String getContactByExceptIdLike(String id, String key) {
			key = escapeQuotes(key);
			// The exclusion and its trailing "and" vanish together when id is empty; the
			// name/number test keeps its own parentheses so its "or" cannot bind to the exclusion.
			return (TextUtils.isEmpty(id) ? "" : "contact_id not in(" + id + ") and ")
					+ "(display_name like '%" + key + "%' or data1 like '%"
					+ key + "%')) group by (contact_id";
		}

		// 获取指定分组的所有联系人
		public static String getContactById(String id) {
			return TextUtils.isEmpty(id) ? GROUP_BY : "contact_id in(" + id + ")) group by (contact_id";			
		}

		public static String getContactByIdLike(String id, String key) {
			key = escapeQuotes(key);
			// id goes in as given, as a comma-separated list like the one ContactHandler builds
			// for TOKEN_CONTACT_ID_IN_GROUP.
			return "contact_id in(" + id + ") and (display_name like '%" + key + "%' or data1 like '%" + key + "%')) group by (contact_id";
		}
	}

	// group表查询sql
	public static class GroupSQL {
		public final static String ALL_HAS_GROUP_CONTACT = "data1 !='1' and mimetype='vnd.android.cursor.item/group_membership'";

		public static String getVisibleGroup() {
			return "deleted=0";
		}
	}
}
