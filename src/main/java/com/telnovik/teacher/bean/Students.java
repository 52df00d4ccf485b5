/*
 * Wraps a class's student list from the server, with no accessor.
 */
package com.telnovik.teacher.bean;

import java.util.List;

/**
 * 班级学生 (getusers).
 */
public class Students extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private List<Student> Students;
}
