/*
 * Orders Student objects by the sort key HanziToPinyin derives from their name, compared with a
 * Chinese-locale Collator; a null or empty key becomes an empty string, so two such students
 * compare equal.
 */
package com.telnovik.teacher.utils;

import com.telnovik.teacher.bean.Student;

import java.io.Serializable;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ContactComparator implements Comparator<Object>,Serializable {
	private static final long serialVersionUID = -1398304146791749260L;
	@Override
	public int compare(Object object1, Object object2) {
		
	    Collator cmp = Collator.getInstance(Locale.CHINA); 
		Student student1=(Student)object1;
		Student student2=(Student)object2;
		String tempName1 = null,tempName2= null;
		
		String py1=HanziToPinyin.getInstance().getSortKey(student1.getSname());
		String py2=HanziToPinyin.getInstance().getSortKey(student2.getSname());
		
		tempName1 = py1==null?"":(StringUtil.isNullOrEmpty(py1)?"":py1);
		tempName2 = py2==null?"":(StringUtil.isNullOrEmpty(py2)?"":py2);
		
		CollationKey collationKey1 = cmp.getCollationKey(tempName1);
		CollationKey collationKey2 = cmp.getCollationKey(tempName2);
		
		// The collation keys are only used to recover their source strings, so the result is a
		// plain Collator comparison of the two sort keys.
		return cmp.compare(collationKey1.getSourceString(), collationKey2.getSourceString()) ;
		
		
	}

}
