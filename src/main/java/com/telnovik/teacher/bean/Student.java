/*
 * Holds one student's id and name as read from the server; only the name is readable.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;

/**
 * 学生.
 */
public class Student implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Sid;		/* 学生ID */
	private String Sname;	/* 学生姓名 */

	public String getSname() {
		return Sname;
	}
}
