/*
 * Wraps each server call in one method. The method asks JsonData for the request's parameter map,
 * sends it through HttpUtil as a GET or POST, and returns the raw response text. That text is null
 * on a non-200 status, and a POST with an empty map also returns null without sending anything.
 * Most methods take the endpoint URL from the caller. The authentication and feedback calls use a
 * fixed endpoint. VisitNetwork itself keeps no per-call state; it is reached through a lazily
 * created single instance.
 */
package com.telnovik.teacher.net;

import com.telnovik.teacher.bean.FeelBackEntity;
import com.telnovik.teacher.json.JsonData;

import java.io.IOException;
import java.util.Map;

import org.apache.http.ParseException;

public class VisitNetwork {

	private static String TAG = VisitNetwork.class.getSimpleName();

	public static VisitNetwork instance = null;

	private VisitNetwork() {
	}

	public static VisitNetwork getInstance() {

		// The instance is created on the first call and reused afterwards.
		if (instance == null)
			synchronized (VisitNetwork.class) {
				instance = new VisitNetwork();
			}
		return instance;
	}

	public String getAuthenticateJson(String mobile, String password,String userType)
			throws ParseException, IOException {
		// The endpoint is fixed here rather than taken from a parameter.
		String urlPath = "http://service.example/interface/HttpHandler.ashx";
		Map<String, String> loginJson = JsonData.getInstance()
				.getAuthenticateMap(mobile, password,userType);
		// Posted, so that the password goes in the form body and not in the URL.
		return HttpUtil.getResponseForPost(urlPath, loginJson);
	}

	public String getTeacherInfoJson(String url, String tid, String token)
			throws ParseException, IOException {
		// A GET, so the parameters go out in the query string, UTF-8 percent-encoded by HttpUtil.
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getTeacherInfoMap(tid, token));
	}

	public String getClassInfoJson(String url, String tid, String token,
			String type, String gid) throws ParseException, IOException {
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getClassInfoMap(tid, token, type, gid));
	}

	public String getUsersJson(String url, String tid, String token, String cid)
			throws ParseException, IOException {
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getUsersMap(tid, token, cid));
	}

	public String getSchoolTeachersJson(String url, String tid, String token)
			throws ParseException, IOException {
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getSchoolteachersMap(tid, token));
	}

	public String getSendMsgJson(String url, String token, String tid,
			String Classid, String Users, String FunctionId, String Content)
			throws ParseException, IOException {
		// This seven-argument overload uses POST. Note that token comes before tid in its
		// signature but they are passed to JsonData as tid, token.
		return HttpUtil.getResponseForPost(url, JsonData.getInstance()
				.getSendMsgMap(tid, token, Classid, Users, FunctionId, Content));
	}
	public String getSendTeahcerMsgJson(String url, String token, String tid,
			String Users, String FunctionId, String Content)
			throws ParseException, IOException {
		return HttpUtil.getResponseForPost(url, JsonData.getInstance()
				.getSendTeahcerMsgMap(tid, token, Users, FunctionId, Content));
	}

	public String getServerTimeJson(String url) throws ParseException,
			IOException {
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getServerTimeMap());
	}

	public String getTeacherReceiveJson(String url, String tid, String token,
			String mid) throws ParseException, IOException {
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.setTeacherReceiveMap(tid, token, mid));
	}

	/**
	 * Unlike its neighbours, this method takes the URL as its last argument.
	 */
	public String getTeacherMessageJson(String tid, String token,
			String lastDate, String url) throws ParseException, IOException {
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getTeacherMessageMap(tid, token, lastDate));
	}

	public String getUpdateTeacherJson(String url, String tid, String token,
			String Status) throws ParseException, IOException {
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getUpdateTeacherMap(tid, token, Status));
	}

	public String getSendMsgJson(String url, String tid, String token,
			String mobiles, String content) throws ParseException, IOException {
		// This five-argument overload uses GET, unlike the seven-argument one, which posts.
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getSendMsgMap(tid, token, mobiles, content));
	}

	public String getServiceTime(String url) throws ParseException, IOException {
		// Null parameters make HttpUtil send this URL as is, with the query suffix appended
		// literally.
		return HttpUtil.getResponseForGet(url + "?ac=getservicetime", null);
	}

	public String getCustomGroupMngJson(String url, String tid, String token,
			String groupType, String groupName, String groupId, String action,
			String id) throws ParseException, IOException {
		// Posted as a form; an empty map from JsonData makes this return null without a request.
		return HttpUtil.getResponseForPost(url,
				JsonData.getInstance().getCustomGroupMngMap(tid, token,
						groupType, groupName, groupId, action, id));
	}
	public String getSetFeedBackJson(FeelBackEntity feelback) throws ParseException,
			IOException {
		String urlPath="http://service.example/interface/HttpHandler.ashx";
		// Uses the same fixed endpoint as getAuthenticateJson.
		return HttpUtil.getResponseForPost(urlPath,
				JsonData.getInstance().getSetFeedBackMngMap(feelback));
	}
	public String getCustomGroupJson(String url, String tid, String token,
			String type) throws ParseException, IOException {
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getCustomGroupMap(tid, token, type));
	}

	public String getMessageTypesJson(String url, String token)
			throws ParseException, IOException {
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getMessageTypeMap(token));
	}

	public String getFunctionsJson(String url, String token, String uid)
			throws ParseException, IOException {
		return HttpUtil.getResponseForGet(url, JsonData.getInstance()
				.getFunctionsMap(token, uid));
	}

}
