/*
 * Maps one table row of cached server JSON, found by service name and teacher id, with the save
 * time kept as text so a reader can judge how old the entry is.
 */
package com.telnovik.teacher.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * 缓存: the JSON of a server reply, stored by service name and teacher. A probe for
 * queryForMatching sets only ServiceName and Tid, so _id stays 0 and Date null.
 */
public class CacheData {

	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField
	private String ServiceName;	/* 服务名 */
	@DatabaseField
	private String Tid;			/* 老师ID */
	@DatabaseField
	private String JsonStr;		/* 服务器返回的JSON */
	@DatabaseField
	private String Date;		/* 保存时间, 毫秒数 */

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public void setServiceName(String serviceName) {
		ServiceName = serviceName;
	}

	public void setTid(String tid) {
		Tid = tid;
	}

	public String getJsonStr() {
		return JsonStr;
	}

	public void setJsonStr(String jsonStr) {
		JsonStr = jsonStr;
	}

	/**
	 * Epoch milliseconds of the last save, as a decimal string.
	 */
	public String getDate() {
		return Date;
	}

	/**
	 * Stamps the current time.
	 */
	public void setDate() {
		// Stored as text rather than a number, so a reader has to parse it with Long.parseLong
		// before comparing ages.
		Date = String.valueOf(System.currentTimeMillis());
	}
}
