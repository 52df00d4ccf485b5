/*
 * Holds one grade's id and name as read from the server, with no accessors.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;

/**
 * 年级 (TeacherInfo.Grades).
 */
public class Grade implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Gid;		/* 年级ID */
	private String Gname;	/* 年级名称 */
}
