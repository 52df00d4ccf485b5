/*
 * Serves both as the stored local message row and as a message in the server's JSON, with the body
 * kept as a JSON string that getContent hands to GsonParser on each call. The client-only fields
 * record direction, read state, recipients and the local paths of picture and voice files, so a
 * received message and a sent one share the same table and differ by type.
 */
package com.telnovik.teacher.bean;

import com.j256.ormlite.field.DatabaseField;
import com.telnovik.teacher.json.GsonParser;

import java.io.Serializable;

/**
 * 消息: a row of the local message table and an element of TeacherMsg.Messages. Mid, Tid, Tname,
 * Sendtime, Functionid, FunctionName and MsgContent come from the server; the other fields are
 * kept on the client only.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Local key generated by the database on insert; it is separate from Mid, the server's id.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField
	private String Mid;			/* 消息ID */
	@DatabaseField
	private String Tid;			/* 发送人ID */
	@DatabaseField
	private String Tname;		/* 发送人姓名 */
	@DatabaseField
	private String Sendtime;	/* 发送时间 yyyy-MM-dd HH:mm:ss */
	@DatabaseField
	private String Functionid;
	@DatabaseField
	private String FunctionName;
	@DatabaseField
	private String MsgContent;	/* MessageContent的JSON */
	@DatabaseField
	private String type;		/* "0"发送 "1"接收 */
	/**
	 * An int, unlike type, so queries on read state compare against 0 or 1 rather than text.
	 */
	@DatabaseField
	private int status;			/* 0未读 1已读 */
	/**
	 * Recipients are stored as single strings; the separator is whatever the writer of the message
	 * used.
	 */
	@DatabaseField
	private String receiveIds;
	@DatabaseField
	private String receiveNames;
	@DatabaseField
	private String picLocationPath;
	@DatabaseField
	private String voiceLocationPath;

	/**
	 * The MessageContent parsed from MsgContent, or null when there is none.
	 */
	public MessageContent getContent() {
		// Parses on every call with no caching, so keep the result when it is needed more than
		// once.
		return GsonParser.getInstance().getMessageContentEntity(MsgContent);
	}

	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}

	public String getMid() {
		return Mid;
	}

	public void setTid(String tid) {
		Tid = tid;
	}

	public String getTname() {
		return Tname;
	}

	public String getSendtime() {
		return Sendtime;
	}

	public void setSendtime(String sendtime) {
		Sendtime = sendtime;
	}

	public String getFunctionid() {
		return Functionid;
	}

	public void setFunctionid(String functionid) {
		Functionid = functionid;
	}

	public String getFunctionName() {
		return FunctionName;
	}

	public void setFunctionName(String functionName) {
		FunctionName = functionName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setReceiveIds(String receiveIds) {
		this.receiveIds = receiveIds;
	}

	public String getReceiveNames() {
		return receiveNames;
	}

	public void setReceiveNames(String receiveNames) {
		this.receiveNames = receiveNames;
	}

	public String getPicLocationPath() {
		return picLocationPath;
	}

	public void setPicLocationPath(String picLocationPath) {
		this.picLocationPath = picLocationPath;
	}

	public String getVoiceLocationPath() {
		return voiceLocationPath;
	}

	public void setVoiceLocationPath(String voiceLocationPath) {
		this.voiceLocationPath = voiceLocationPath;
	}
}
