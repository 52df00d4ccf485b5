/*
 * Carries one phone entry from the device contacts: contact id, name and number, a pinyin key that
 * only setPinyin fills, and a selected flag; all values are plain strings with no check on the
 * number's form.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;

/**
 * 通讯录联系人 (a ContactsContract phone row).
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contactId;
	private String displayName;
	private String mobile;
	private String pinyin;		/* 排序用拼音 */
	private boolean select;		/* 是否选中 */

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
