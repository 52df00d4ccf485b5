/*
 * Converts server JSON text into the app's bean types, and turns some beans back into JSON,
 * through one Gson object built with default settings in the private constructor. Callers reach it
 * through getInstance, which builds the object on the first call and caches it in a static field.
 * Each parse or serialize method is a single fromJson or toJson call on that shared Gson with a
 * fixed target class. No state changes after construction.
 */
package com.telnovik.teacher.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telnovik.teacher.bean.Authenticate;
import com.telnovik.teacher.bean.BaseEntity;
import com.telnovik.teacher.bean.ClassInfos;
import com.telnovik.teacher.bean.Functions;
import com.telnovik.teacher.bean.GroupMain;
import com.telnovik.teacher.bean.MessageContent;
import com.telnovik.teacher.bean.MessageTypes;
import com.telnovik.teacher.bean.SchoolTeachers;
import com.telnovik.teacher.bean.Students;
import com.telnovik.teacher.bean.TeacherInfo;
import com.telnovik.teacher.bean.TeacherMsg;
import com.telnovik.teacher.bean.UploadEntity;
import com.telnovik.teacher.group.bean.GroupResult;
import com.telnovik.teacher.group.bean.StudentGroups;
import com.telnovik.teacher.group.bean.TeacherGroups;

public class GsonParser {

	private static final String TAG = GsonParser.class.getSimpleName();

	public static GsonParser instance;

	private GsonBuilder builder;
	private Gson gson;

	private GsonParser() {
		builder = new GsonBuilder();
		gson = builder.create();
	}

	/**
	 * Creates the parser when instance is found null and returns the cached object on later calls.
	 */
	public static GsonParser getInstance() {
		if (instance == null) {
			synchronized (GsonParser.class) {
				instance = new GsonParser();
			}
		}
		return instance;
	}

	/**
	 * Gson returns null for a null or empty string and throws JsonSyntaxException for malformed
	 * text, so callers of this and the other entity getters must handle both outcomes.
	 */
	public Authenticate getAuthenticateEntity(String jsonStr) {
		Authenticate entity = gson.fromJson(jsonStr, Authenticate.class);
		return entity;
	}
	
	public UploadEntity getUploadEntity(String jsonStr) {
		UploadEntity entity = gson.fromJson(jsonStr, UploadEntity.class);
		return entity;
	}

	public TeacherInfo getTeacherInfoEntity(String jsonStr) {
		TeacherInfo infos = gson.fromJson(jsonStr, TeacherInfo.class);
		return infos;
	}

	public ClassInfos getClassInfoEntity(String jsonStr) {
		ClassInfos infos = gson.fromJson(jsonStr, ClassInfos.class);
		return infos;
	}

	public Students getUsersEntity(String jsonStr) {
		Students infos = gson.fromJson(jsonStr, Students.class);
		return infos;
	}
	
	public SchoolTeachers getSchoolTeachersEntity(String jsonStr) {
		SchoolTeachers infos = gson.fromJson(jsonStr, SchoolTeachers.class);
		return infos;
	}
	
	/**
	 * The text is mapped onto GroupResult, whatever the method name suggests.
	 */
	public GroupResult getBaseEntity(String jsonStr) {
		GroupResult infos = gson.fromJson(jsonStr, GroupResult.class);
		return infos;
	}
	
	public TeacherMsg getTeacherMessageEntity(String jsonStr) {
		TeacherMsg infos = gson.fromJson(jsonStr, TeacherMsg.class);
		return infos;
	}
	
	public BaseEntity getSendMsgEntity(String jsonStr) {
		BaseEntity infos = gson.fromJson(jsonStr, BaseEntity.class);
		return infos;
	}

	public GroupMain getCustomGroupEntity(String jsonStr) {
		GroupMain infos = gson.fromJson(jsonStr, GroupMain.class);
		return infos;
	}
	
	public MessageTypes getMessageTypesEntity(String jsonStr) {
		MessageTypes infos = gson.fromJson(jsonStr, MessageTypes.class);
		return infos;
	}

	public Functions getFunctionsEntity(String jsonStr) {
		Functions infos = gson.fromJson(jsonStr, Functions.class);
		return infos;
	}
	
	/**
	 * Reads the whole response as one JSON string value, so a quoted string yields its text
	 * without the quotes; a JSON object here makes Gson throw rather than return one of its
	 * fields.
	 */
	public String getServerTime(String jsonStr) {
		String infos = gson.fromJson(jsonStr, String.class);
		return infos;
	}
	
	public MessageContent getMessageContentEntity(String jsonStr) {
		MessageContent infos = gson.fromJson(jsonStr, MessageContent.class);
		return infos;
	}
	
	/**
	 * With default settings Gson leaves out fields whose value is null, and a null entity becomes
	 * the text null.
	 */
	public String setMessageContentStr(MessageContent entity) {
		return gson.toJson(entity);
	}
	
	public String getJsonStrByObject(BaseEntity entity ) {
		return gson.toJson(entity);
	}
	public TeacherGroups getTeacherGroup(String jsonStr) {
		TeacherGroups teacherGroups = gson.fromJson(jsonStr, TeacherGroups.class);
		return teacherGroups;
	}
	public StudentGroups getStudentGroup(String jsonStr) {
		StudentGroups studentGroups = gson.fromJson(jsonStr, StudentGroups.class);
		return studentGroups;
	}
	public String getJsonStrByStudentGroups(StudentGroups studentGroups) {
		 return gson.toJson(studentGroups);
	}
	/**
	 * Shares its name with the method above; Java picks this version when the argument's declared
	 * type is TeacherGroups, and it serializes that object.
	 */
	public String getJsonStrByStudentGroups(TeacherGroups teacherGroups) {
		 return gson.toJson(teacherGroups);
	}
}
