/*
 * Response bean wrapping a list of MessageType templates with the inherited Result and Message.
 */
package com.telnovik.teacher.bean;

import java.util.List;

/**
 * 消息类型-模板
 */

public class MessageTypes extends BaseEntity {
	
	private static final long serialVersionUID = 1L;
	private List<MessageType> Messagetype;
	public List<MessageType> getMessagetype() {
		return Messagetype;
	}
	public void setMessagetype(List<MessageType> messagetype) {
		Messagetype = messagetype;
	}
	
	/**
	 * Leaves Messagetype null.
	 */
	public MessageTypes() {
		super();
	}
	/**
	 * Keeps the list reference rather than a copy, so the caller and this object share one list.
	 */
	public MessageTypes(List<MessageType> messagetype) {
		super();
		Messagetype = messagetype;
	}
	
	
}
