/*
 * Describes one class and its grade as read from the server, plus a selected flag changed only
 * through setCheck; Serializable, so the object can travel whole inside an Intent or Bundle.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;

/**
 * 班级 (getclassbytype).
 */
public class ClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Cid;		/* 班级ID */
	private String Cname;	/* 班级名称 */
	private String Gid;		/* 年级ID */
	private String Gname;	/* 年级名称 */

	/* 是否选中 */
	private boolean isCheck;

	public String getCid() {
		return Cid;
	}

	public String getCname() {
		return Cname;
	}

	public String getGid() {
		return Gid;
	}

	public String getGname() {
		return Gname;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
