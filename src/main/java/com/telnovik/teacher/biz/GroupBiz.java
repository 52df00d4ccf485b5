/*
 * Manages student and teacher groups: it sends group and class requests to the server, reads and
 * writes their JSON caches, and numbers new groups. Each request packs positional parameters into
 * a list and starts a fresh AsyncDataLoader under a service name, and the result comes back
 * through the callback with the caller's what code. Group caches are stored and read through a
 * MainBiz it owns, which keys rows by service name and logged-in teacher id. getObjectFromCache
 * instead queries the cache table directly through its own SqliteHelper. finishDao closes that
 * helper and drops the references, after which the object cannot be used.
 */
package com.telnovik.teacher.biz;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.telnovik.teacher.bean.BaseEntity;
import com.telnovik.teacher.bean.CacheData;
import com.telnovik.teacher.bean.Groups;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.dao.SqliteHelper;
import com.telnovik.teacher.group.bean.StudentGroups;
import com.telnovik.teacher.group.bean.StudentItems;
import com.telnovik.teacher.group.bean.Studentgroup;
import com.telnovik.teacher.group.bean.Studentlist;
import com.telnovik.teacher.group.bean.TeacherGroups;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.net.AsyncDataLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class GroupBiz {
	private Context context;
	private SqliteHelper sqliteHelper;
	private PreferencesHelper helper;
	private MainBiz mainBiz;
	public GroupBiz(Context context) {
		this.context = context;
		sqliteHelper = new SqliteHelper(context);
		helper = new PreferencesHelper(context);
		mainBiz = new MainBiz(context);
	}
	/**
	 * 编辑群组用户
	 * @param edittype 编辑类型
	 * @param groups 编辑好群组用户列表
	 */
	public void doAsyncEditGroupUser(String edittype,Groups groups, int what, boolean showWaiting,
									 AsyncDataLoader.ICallBackData callBack) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(edittype);
		paramList.add(groups);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "edit_group", paramList, what);
		async.setShowWaitingFlag(showWaiting);
		async.setCallBack(callBack);
	}
	
	public void doAsyncGetCustomGroup(int what, boolean showWaiting,
							String type, AsyncDataLoader.ICallBackData callBack) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(type);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "getCustomGroupMng", paramList, what);
		async.setShowWaitingFlag(showWaiting);
		async.setCallBack(callBack);
	}
	
	public void doAsyncGetAllClass(int what, boolean showWaiting,
			AsyncDataLoader.ICallBackData callBack) {
		List<Object> paramList = new ArrayList<Object>();
		// get_classInfo takes two values. This call sends "0","0", while doAsyncGetDutyClass sends
		// "2","0" to the same service.
		paramList.add("0");	
		paramList.add("0");
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "get_classInfo", paramList, what);
		async.setShowWaitingFlag(showWaiting);
		async.setCallBack(callBack);
	}
	
	public void doAsyncGetStudentByClass(String classiD, int what, boolean showWaiting,
			AsyncDataLoader.ICallBackData callBack) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(classiD);	
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "getStudentClass", paramList, what);
		async.setShowWaitingFlag(showWaiting);
		async.setCallBack(callBack);
	}
	/**
	 * 获取自己值班班级
	 */
	public void doAsyncGetDutyClass(int what, boolean showWaitingFlag, AsyncDataLoader.ICallBackData callBack) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add("2");
		paramList.add("0");

		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "get_classInfo", paramList, what);
		async.setShowWaitingFlag(showWaitingFlag);
		async.setCallBack(callBack);
	}

	
	/**
	 * Matches cache rows only by service name, not by teacher id, and takes the first one. When no
	 * row matches or the query fails, the parser still receives the JSON string of the new,
	 * unsaved CacheData. Keys other than the three listed return null.
	 */
	public BaseEntity getObjectFromCache(String serviceKey) {
		Dao<CacheData, Integer> dao = null;
		dao = sqliteHelper.getCacheDataDao();
		CacheData data = new CacheData();
		data.setServiceName(serviceKey);
		 try {
			List<CacheData> list = dao.queryForMatching(data);
			if(list != null && list.size() > 0){
				data.setJsonStr(list.get(0).getJsonStr());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (serviceKey.equals("getCustomGroupMng")) {
			return GsonParser.getInstance().getCustomGroupEntity(data.getJsonStr());
		} else if (serviceKey.equals("getSchoolTeacher")) {
			return GsonParser.getInstance().getSchoolTeachersEntity(data.getJsonStr());
		} else if (serviceKey.equals("get_classInfo")) {
			return GsonParser.getInstance().getClassInfoEntity(data.getJsonStr());
		}
		return null;
	}
	

	
	public StudentGroups getStudentGroupFromCache() {
		// Reads through MainBiz, so the row is filtered by the logged-in teacher id. Returns null
		// when no row exists, and the cast relies on MainBiz parsing this key into StudentGroups.
		StudentGroups studentGroups = (StudentGroups) mainBiz.getObjectFromCache("getCustomGroupMng");
		return studentGroups;
	}
    
	public TeacherGroups getTeacherGroupFromCache() {
		TeacherGroups teacherGroups = (TeacherGroups) mainBiz.getObjectFromCache("getCustomGroupMngTeacher");
		return teacherGroups;
	}
	
	/**
	 * Serializes and saves on a new thread so the caller does not wait on the database write. No
	 * completion is signalled, so a read made right after may still see the old cache.
	 */
	public void saveCacheByThread(StudentGroups group) {
		final StudentGroups sg = group;
		new Thread() {
			@Override
			public void run() {
				saveCache(sg);
			}
		}.start();
	}
	
	public void saveCacheByThread(TeacherGroups group) {
		final TeacherGroups sg = group;
		new Thread() {
			@Override
			public void run() {
				saveCache(sg);
			}
		}.start();
	}

	private void saveCache(StudentGroups group) {
		String jsonStr =  GsonParser.getInstance().getJsonStrByStudentGroups(group);
		mainBiz.saveCache("getCustomGroupMng", jsonStr);
	}
	
	/**
	 * Stored under getCustomGroupMngTeacher, the key that getTeacherGroupFromCache reads.
	 */
	private void saveCache(TeacherGroups group) {
		String jsonStr =  GsonParser.getInstance().getJsonStrByStudentGroups(group);
		mainBiz.saveCache("getCustomGroupMngTeacher", jsonStr);
	}
	
	/**
	 * Hands out numbers from a preference counter that starts at 1: the first call stores 2 and
	 * returns "001", the next returns "002". Three digits is only the minimum width, so 1000
	 * prints as "1000".
	 */
	public String getStudentGroupNum() {
		int num = helper.getInt("group_studentnumber", 1);
		helper.setInt("group_studentnumber", ++num);
		return String.format("%03d", num-1);
	}
	
	
	public String getTeacherGroupNum() {
		int num = helper.getInt("group_teachernumber", 1);
		helper.setInt("group_teachernumber", ++num);
		return String.format("%03d", num-1);
	}
	
	public void finishDao() {
		sqliteHelper.close();
		sqliteHelper = null;
		helper = null;
		mainBiz = null;
	}
	
	/**
	 * 编辑常用班级
	 */
	public void doSetStudentGroup(int what, String edittype, String classID, String classname, String groupname, String classtype, AsyncDataLoader.ICallBackData callBack) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(edittype);
		paramList.add(classID);
		paramList.add(classname);
		paramList.add(groupname);
		paramList.add(classtype);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "edit_group", paramList, what);
		async.setShowWaitingFlag(true);
		async.setShowMessage("修改常用班级中...");
		async.setCallBack(callBack);

	}

	/**
	 * Joins the Sid of every student across all items with commas, skipping null or empty lists.
	 * For example, Sids 5 and 9 give "5,9", and a null group or no students gives an empty string.
	 */
	public String builderGroupUserId(Studentgroup studentgroup) {
		StringBuilder sb = new StringBuilder();
		if (studentgroup != null) {
			if (studentgroup.Items != null && studentgroup.Items.size() > 0) {
				for (StudentItems studentItems : studentgroup.Items) {
					if (studentItems.Studentlist != null && studentItems.Studentlist.size() > 0) {
						for(Studentlist studentlist : studentItems.Studentlist) {
							sb.append(studentlist.Sid).append(",");
						}
					}
				}
			}

			// Removes the trailing comma left by the loop.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
		}
		return sb.toString();
	}

	
}
