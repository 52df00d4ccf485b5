/*
 * Holds four strings (ServiceUrl, Sid, TId and Token) next to the Result and Message it inherits
 * from BaseEntity. Each value is stored and returned unchanged by its setter and getter.
 */
package com.telnovik.teacher.bean;

public class Authenticate extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private String ServiceUrl;
	private String Sid;
	private String TId;
	private String Token;
	public String getServiceUrl() {
		return ServiceUrl;
	}
	public void setServiceUrl(String serviceUrl) {
		ServiceUrl = serviceUrl;
	}
	public String getTId() {
		return TId;
	}
	public void setTId(String tId) {
		TId = tId;
	}
	public String getSid() {
		return Sid;
	}
	public void setSid(String sid) {
		Sid = sid;
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}
	
	
	
	

}
