/*
 * Response entity from group editing that adds a Groupid field.
 */
package com.telnovik.teacher.group.bean;

import com.telnovik.teacher.bean.BaseEntity;

public class GroupResult extends BaseEntity {
	
	
	private static final long serialVersionUID = 1L;
	public String Groupid;
	
	

}
