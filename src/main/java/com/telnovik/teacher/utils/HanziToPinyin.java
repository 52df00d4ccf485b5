/*
 * Turns names into upper-case pinyin sort keys through one lazily made shared instance. The
 * constructor fixes the output format once: upper case, no tone marks, and ü written as v. After
 * that getSortKey only reads the format, so the shared format is never changed once getInstance
 * returns.
 */
package com.telnovik.teacher.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 through pinyin4j, for sorting and the A-Z index.
 */
public class HanziToPinyin {

	private static HanziToPinyin instance;

	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Synchronized so that two threads calling it first cannot each make an instance.
	 */
	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	/**
	 * The upper-case pinyin of each Chinese character (first reading) and every other character
	 * upper-cased, e.g. "张三" gives "ZHANGSAN". The first character is the index letter: a name
	 * that does not start with A-Z (or is empty) gets "#" in front.
	 */
	public String getSortKey(String name) {
		StringBuilder key = new StringBuilder();
		if (name != null) {
			for (char c : name.toCharArray()) {
				String[] pinyin = null;
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// After this failure pinyin stays null, so the character falls through to the
					// upper-case branch below.
					e.printStackTrace();
				}
				if (pinyin != null && pinyin.length > 0) {
					key.append(pinyin[0]);
				} else {
					key.append(Character.toUpperCase(c));
				}
			}
		}
		// The check runs on the finished key, so "1a" becomes "#1A" and a null name gives just
		// "#".
		if (key.length() == 0 || key.charAt(0) < 'A' || key.charAt(0) > 'Z') {
			key.insert(0, '#');
		}
		return key.toString();
	}
}
