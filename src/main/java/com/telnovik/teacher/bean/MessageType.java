/*
 * Serializable template for the message form of one function, identified by Functionid. It holds
 * the title and subtitle settings, switches for photo, on-site recording, background sound, body
 * panel and large panel, and a template string. The class does not extend BaseEntity, and
 * MessageTypes groups instances into a list.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;

/**
 * 消息类型-模板
 */

public class MessageType implements Serializable {
	
	/**
	 * Stays fixed so that serialized templates stay readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;
	
	/*功能ID*/
	private String Functionid;
	/*标题*/
	private String Istitle;
	/*副标题*/
	private String Subtitle;
	/*是否拍照*/
	private String Ispic;
	/*是否现场录音*/
	private String Isface;
	/*是否背景音乐*/
	private String Issound;
	/*是否显示正文面板*/
	private String Issubject;
	/*是否有大面板*/
	private String Isbigcolor;
	/*模板*/
	private String Template;
	/**
	 * The switch fields such as Isbigcolor are strings, not booleans. Nothing here converts or
	 * checks them, so callers must compare the string values themselves.
	 */
	public String getIsbigcolor() {
		return Isbigcolor;
	}
	public void setIsbigcolor(String isbigcolor) {
		Isbigcolor = isbigcolor;
	}
	public String getFunctionid() {
		return Functionid;
	}
	public void setFunctionid(String functionid) {
		Functionid = functionid;
	}
	public String getIstitle() {
		return Istitle;
	}
	public void setIstitle(String istitle) {
		Istitle = istitle;
	}
	public String getSubtitle() {
		return Subtitle;
	}
	public void setSubtitle(String subtitle) {
		Subtitle = subtitle;
	}
	public String getIspic() {
		return Ispic;
	}
	public void setIspic(String ispic) {
		Ispic = ispic;
	}
	public String getIsface() {
		return Isface;
	}
	public void setIsface(String isface) {
		Isface = isface;
	}
	public String getIssound() {
		return Issound;
	}
	public void setIssound(String issound) {
		Issound = issound;
	}
	public String getIssubject() {
		return Issubject;
	}
	public void setIssubject(String issubject) {
		Issubject = issubject;
	}
	/**
	 * Template is stored exactly as given. No parsing or lookup happens in this class.
	 */
	public String getTemplate() {
		return Template;
	}
	public void setTemplate(String template) {
		Template = template;
	}
	

}
