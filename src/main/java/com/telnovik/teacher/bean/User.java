/*
 * Holds one group member's id and name plus a selected flag; there are no setters, so values only
 * arrive when the object is filled from outside.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;

/**
 * 群组成员.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Uid;		/* 用户ID */
	private String Uname;	/* 用户姓名 */

	/* 是否选中 */
	private boolean isCheck;

	public String getUid() {
		return Uid;
	}

	public String getUname() {
		return Uname;
	}

	public boolean isCheck() {
		return isCheck;
	}
}
