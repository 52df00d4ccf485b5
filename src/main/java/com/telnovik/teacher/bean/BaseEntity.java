/*
 * Serializable base class that gives ClassInfos, Functions, Groups and the other response beans
 * here a Result string and a Message string.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;

/**
 * 实体基类
 */

public class BaseEntity implements Serializable{

	/**
	 * Subclasses declare their own serialVersionUID, so this value covers only the fields declared
	 * here.
	 */
	private static final long serialVersionUID = 1L;

	private String Result;	/* 结果 */
	private String Message;	/* 辅助说明 */
	
	public String getResult() {
		return Result;
	}
	public String getMessage() {
		return Message;
	}
	public void setResult(String result) {
		Result = result;
	}
	public void setMessage(String message) {
		Message = message;
	}
	

	
}
