/*
 * Serializable holder for the content of one message: title, subtitle, photo URL, voice URL, voice
 * length and body text. It does not extend BaseEntity, so it has no Result or Message of its own.
 */
package com.telnovik.teacher.bean;

import java.io.Serializable;

/**
 *
 * messagecontent说明
 *
 */
public class MessageContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every field is a plain string that its setter stores unchanged, with no validation. Absent
	 * parts stay null.
	 */
	private String Title;	   /* 标题 */
	private String Subtitle;   /* 副标题 */
	private String Photourl;   /* 图片地址 */
	private String Voiceurl;   /* 音频地址 */
	/**
	 * The voice length is kept as text, so any arithmetic on it needs the caller to parse it and
	 * to handle non-numeric or null values.
	 */
	private String Voicelength;/* 音频长度 */
	private String Msgcontent; /* 正文内容 */
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getSubtitle() {
		return Subtitle;
	}
	public void setSubtitle(String subtitle) {
		Subtitle = subtitle;
	}
	public String getPhotourl() {
		return Photourl;
	}
	public void setPhotourl(String photourl) {
		Photourl = photourl;
	}
	public String getVoiceurl() {
		return Voiceurl;
	}
	public void setVoiceurl(String voiceurl) {
		Voiceurl = voiceurl;
	}
	public String getVoicelength() {
		return Voicelength;
	}
	public void setVoicelength(String voicelength) {
		Voicelength = voicelength;
	}
	public String getMsgcontent() {
		return Msgcontent;
	}
	public void setMsgcontent(String msgcontent) {
		Msgcontent = msgcontent;
	}
	
	
	
}
