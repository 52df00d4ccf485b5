/*
 * Builds the key/value parameter maps for the teacher client's server actions, one method per
 * action. Each method puts the action code under key ac, followed by that action's fields. Most
 * methods also carry the caller's Token and Tid, and a few add fixed values such as Status or Type
 * set to "1". Every builder creates a fresh HashMap, stores it in the shared jsonData field and
 * returns it, so a map handed out earlier is not changed by later calls. The object comes from
 * getInstance, which creates it on the first call and caches it.
 */
package com.telnovik.teacher.json;

import com.telnovik.teacher.bean.FeelBackEntity;

import java.util.HashMap;
import java.util.Map;

public class JsonData {

	private static final String TAG = JsonData.class.getSimpleName();
	
	public static JsonData instance;
	
	/**
	 * Holds the map built by the last builder call; each builder replaces it before filling it, so
	 * no entries carry over from one action to the next.
	 */
	private HashMap<String, String> jsonData;
	
	private JsonData() {
	}

	public static JsonData getInstance() {
		if (instance == null) {
			synchronized (JsonData.class) {
				instance = new JsonData();
			}
		}
		return instance;
	}

	/**
	 * 获取用户信息，登陆接口
	 * 
	 * @return
	 */
	public Map<String, String> getAuthenticateMap(String Mobile, String Pwd, String UserType) {
		// HashMap accepts null values, so a null argument is stored under its key with a null
		// value rather than being dropped; keys are case-sensitive and must match the server's
		// spelling exactly.
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "authenticate");
		jsonData.put("Mobile", Mobile);
		jsonData.put("Pwd", Pwd);
		jsonData.put("UserType", UserType);
		return jsonData;
	}

	/**
	 * 老师信息接口
	 * 
	 * @return
	 */
	public Map<String, String> getTeacherInfoMap(String Tid, String Token) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "getteachinfo");
		jsonData.put("Token", Token);
		jsonData.put("Tid", Tid);
		return jsonData;
	}

	/**
	 * 获取老师的班级接口
	 * 
	 * @return
	 */
	public Map<String, String> getClassInfoMap(String userid, String userToken, String Type, String Gid) {
		// The userid and userToken arguments go under the same Tid and Token keys the other
		// builders use, so only the parameter names differ here, not the map keys.
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "getclassbytype");
		jsonData.put("Token", userToken);
		jsonData.put("Tid", userid);
		jsonData.put("Type", Type);
		jsonData.put("Gid", Gid);
		return jsonData;
	}

	/**
	 * 获取班级用户 (学生与家长的角色) 接口
	 * 
	 * @return
	 */
	public Map<String, String> getUsersMap(String Tid, String Token, String Cid) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "getusers");
		jsonData.put("Token", Token);
		jsonData.put("Tid", Tid);
		jsonData.put("Cid", Cid);
		return jsonData;
	}
	
	/**
	 * 获取学校老师接口
	 * @param Tid
	 * @param userToken
	 * @return
	 */
	public Map<String, String> getSchoolteachersMap(String Tid, String userToken) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "getschoolteachers");
		jsonData.put("Token", userToken);
		jsonData.put("Tid", Tid);
		return jsonData;
	}

	/**
	 * 发送信息接口
	 * 
	 * @param Tid
	 * @param Token
	 * @param Classid
	 * @param Users
	 * @param FunctionId
	 * @param Content
	 * @return
	 */
	public Map<String, String> getSendMsgMap(String Tid, String Token, String Classid, String Users, String FunctionId, String Content) {
		// This six-argument version builds action sendmsg. The four-argument getSendMsgMap further
		// down has the same name but builds the sendsms action with Mobiles in place of Classid
		// and Users; Java selects between them by argument count.
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "sendmsg");
		jsonData.put("Token", Token);
		jsonData.put("Tid", Tid);
		jsonData.put("Classid", Classid);
		jsonData.put("Users", Users);
		jsonData.put("FunctionId", FunctionId);
		jsonData.put("Content", Content);
		return jsonData;
	}
	
	/**
	 * 发送老师信息接口
	 * 
	 * @param Tid
	 * @param Token
	 * @param Users
	 * @param FunctionId
	 * @param Content
	 * @return
	 */
	public Map<String, String> getSendTeahcerMsgMap(String Tid, String Token, String Users, String FunctionId, String Content) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "sendteachermsg");
		jsonData.put("Token", Token);
		jsonData.put("Tid", Tid);
		jsonData.put("Users", Users);
		jsonData.put("FunctionId", FunctionId);
		jsonData.put("Content", Content);
		return jsonData;
	}
	
	/**
	 * 获取系统时间接口
	 * 
	 * @return
	 */
	public Map<String, String> getServerTimeMap() {
		// Carries only the action code; no Token or Tid is added for this action.
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "getservicetime");
		return jsonData;
	}
	
	public Map<String, String> setTeacherReceiveMap(String Tid, String Token, String Mids ) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "setteacherreceive");
		jsonData.put("Token", Token);
		jsonData.put("Tid", Tid);
		jsonData.put("Mids", Mids);
		// Status is the fixed text "1" here, unlike getUpdateTeacherMap, where the caller supplies
		// it.
		jsonData.put("Status", "1");
		return jsonData;
	}
	
	public Map<String, String> getTeacherMessageMap(String Tid, String Token, String date ) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "getteachermsg");
		jsonData.put("Token", Token);
		jsonData.put("Tid", Tid);
		// The date argument is stored under the key Lastdate.
		jsonData.put("Lastdate", date);
		jsonData.put("Status", "1");
		return jsonData;
	}
	
	public Map<String, String> getUpdateTeacherMap(String Tid, String Token, String status) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "updateTeacher");
		jsonData.put("Token", Token);
		jsonData.put("Tid", Tid);
		jsonData.put("Status", status);
		return jsonData;
	}
	
	public Map<String, String> getSendMsgMap( String Tid, String Token,  String Mobiles, String Content) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "sendsms");
		jsonData.put("Token", Token);
		jsonData.put("Tid", Tid);
		jsonData.put("Mobiles", Mobiles);
		jsonData.put("Content", Content);
		return jsonData;
	}
	
	public Map<String, String> getCustomGroupMngMap( String Tid, String Token,  String GroupType, String groupName, String groupId, String action, String id) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "customgroupmng");
		jsonData.put("Token", Token);
		jsonData.put("Tid", Tid);
		jsonData.put("GroupType", GroupType);
		// These three keys are lower camel case, unlike the rest of the map, and the id argument
		// is stored under the plural key ids.
		jsonData.put("groupName", groupName);
		jsonData.put("groupId", groupId);
		jsonData.put("action", action);
		jsonData.put("ids", id);
		return jsonData;
	}
	
	/**
	 * 老师反馈接口
	 */
	public Map<String, String> getSetFeedBackMngMap(FeelBackEntity feelback ) {
		// Every value below comes from a feelback getter, so a null feelback throws
		// NullPointerException at the first getter, after only ac has been put; a null returned by
		// a getter becomes a null value in the map.
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "setfeedback" );
		jsonData.put("SchoolId", feelback.getSchoolId() );
		jsonData.put("Uid", feelback.getUid() );
		jsonData.put("Type", feelback.getType() );
		jsonData.put("Content", feelback.getContent() );
		jsonData.put("AppKey", feelback.getAppKey() );
		jsonData.put("Version", feelback.getVersion() );
		jsonData.put("Resolution", feelback.getResolution() );
		return jsonData;
	}

	public Map<String, String> getCustomGroupMap( String Tid, String Token,  String Type) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "getcustomgroup");
		jsonData.put("Token", Token);
		jsonData.put("Tid", Tid);
		jsonData.put("Type", Type);
		return jsonData;
	}
	
	/**
	 * 获取消息类型
	 */
	public Map<String, String> getMessageTypeMap( String Token) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "getmessagetype" );
		jsonData.put("Token", Token);
		return jsonData;
	}
	
	/**
	 * 获取老师端模块和常用功能接口
	 */
	public Map<String, String> getFunctionsMap( String Token ,String uid) {
		jsonData = new HashMap<String, String>();
		jsonData.put("ac", "getfunctions");
		jsonData.put("Token", Token);
		// Type is fixed at "1" for this action, while Uid comes from the caller.
		jsonData.put("Type", "1");
		jsonData.put("Uid", uid);
		return jsonData;
	}
}
