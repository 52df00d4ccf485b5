/*
 * Response bean that adds a LinkedList of Function entries to the inherited Result and Message.
 */
package com.telnovik.teacher.bean;

import java.util.LinkedList;

/**
 *
 * Functions 功能列表
 *
 */
public class Functions extends BaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * This field is null until setFunctions is called, so callers must check for null before
	 * iterating.
	 */
	private LinkedList<Function> Functions;

	public LinkedList<Function> getFunctions() {
		return Functions;
	}

	public void setFunctions(LinkedList<Function> functions) {
		Functions = functions;
	}


}
