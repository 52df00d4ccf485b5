/*
 * Wraps the server's list of all teachers in a school next to the result fields of BaseEntity.
 */
package com.telnovik.teacher.bean;

import java.util.List;

/**
 * 全校老师 (getschoolteachers).
 */
public class SchoolTeachers extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private List<Teacher> Teachers;

	public List<Teacher> getTeachers() {
		return Teachers;
	}
}
