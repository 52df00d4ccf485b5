/*
 * Gives each cursor row a section index once, in setCursor, and answers SectionIndexer's queries
 * from that array. The index comes from looking up the row's id in the shared contacts map and
 * taking the first letter of HanziToPinyin's sort key. getPositionForSection gives the start of
 * the next filled section only when rows are ordered by section.
 */
package com.telnovik.teacher.view;

import android.database.Cursor;
import android.widget.SectionIndexer;

import com.telnovik.teacher.bean.Contact;
import com.telnovik.teacher.utils.HanziToPinyin;

import java.util.HashMap;

/**
 * 联系人列表的分节: 每一行按联系人姓名拼音的首字母归入字母表的一节, 字母表外的归第 0 节. 行的联系人按
 * 游标第 column 列的 contact_id 从联系人表里取. 各行的节在设置游标时算好.
 */
public class JPSectionIndexer implements SectionIndexer {
	private final int mColumn;
	private final String mAlphabet;
	private final String[] mSections;
	private final HashMap<String, Contact> mContacts;
	private int[] mRowSections;

	public JPSectionIndexer(Cursor cursor, int column, String alphabet, HashMap<String, Contact> contacts) {
		mColumn = column;
		mAlphabet = alphabet;
		mContacts = contacts;
		mSections = new String[alphabet.length()];
		for (int i = 0; i < mSections.length; i++) {
			mSections[i] = alphabet.substring(i, i + 1);
		}
		setCursor(cursor);
	}

	/**
	 * 换成新查询的游标, 游标位置不变
	 */
	public void setCursor(Cursor cursor) {
		int saved = cursor.getPosition();
		mRowSections = new int[cursor.getCount()];
		// Loops until moveToPosition fails past the last row, so an empty cursor leaves an empty
		// array.
		for (int i = 0; cursor.moveToPosition(i); i++) {
			Contact contact = mContacts.get(cursor.getString(mColumn));
			String name = contact == null ? null : contact.getDisplayName();
			String key = name == null ? "" : HanziToPinyin.getInstance().getSortKey(name);
			// A sort key starting with "#" gives section 0 unless the alphabet holds "#".
			mRowSections[i] = key.length() == 0 ? 0 : getSectionIndex(key.substring(0, 1).toUpperCase());
		}
		cursor.moveToPosition(saved);
	}

	/**
	 * 字母在字母表里的下标, 不在表里的为 0
	 */
	public int getSectionIndex(String letter) {
		return Math.max(0, mAlphabet.indexOf(letter));
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * 该节的第一行; 该节没有行时取其后第一个有行的节的第一行, 都没有时为行数
	 */
	@Override
	public int getPositionForSection(int section) {
		int next = mRowSections.length;
		for (int i = 0; i < mRowSections.length; i++) {
			if (mRowSections[i] == section) {
				return i;
			}
			// E.g. rows [0,2,2,5]: section 3 has no row, so the first greater row, 3, is returned;
			// section 6 gives 4.
			if (mRowSections[i] > section && next == mRowSections.length) {
				next = i;
			}
		}
		return next;
	}

	@Override
	public int getSectionForPosition(int position) {
		// position must be from 0 to the row count minus one.
		return mRowSections[position];
	}
}
