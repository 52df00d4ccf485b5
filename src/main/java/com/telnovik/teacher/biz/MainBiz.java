/*
 * Supports the main screen. It fetches functions, personal info and message types from the server,
 * turns the function list into the menu, maps service keys to activities, and keeps a JSON cache
 * per teacher. initData first drops functions whose key is not in Constant.Main.serviceKeys, then
 * adds group, inbox and sent entries when TMessage or SMessage is present, and always appends
 * settings. Cache rows are keyed by service name plus the login_tid preference: saveCache
 * overwrites the matching row, and getObjectFromCache parses it back into the type chosen by the
 * key.
 */
package com.telnovik.teacher.biz;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.telnovik.teacher.activity.AddContactActivity;
import com.telnovik.teacher.activity.PersonInfoActivity;
import com.telnovik.teacher.activity.PublishWorkActivity;
import com.telnovik.teacher.bean.CacheData;
import com.telnovik.teacher.bean.Function;
import com.telnovik.teacher.bean.MessageType;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.dao.SqliteHelper;
import com.telnovik.teacher.group.GroupManagerActivity;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.send.InboxActivity;
import com.telnovik.teacher.setting.SettingActivity;
import com.telnovik.teacher.utils.Constant;
import com.telnovik.teacher.utils.LogUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MainBiz {
	private Context context;
	private PreferencesHelper helper;
	private SqliteHelper sqlHelper;
	/**
	 * Raw DAO over the CacheData table, shared by every cache method.
	 */
	private Dao cacheDao;

	public MainBiz(Context context) {
		this.context = context;
		helper = new PreferencesHelper(context);
		sqlHelper = new SqliteHelper(context);
		cacheDao = sqlHelper.getCacheDataDao();
	}

	/**
	 * 获取功能列表
	 */
	public void doSyncGetFunctions(boolean showWaiting, int what,
			AsyncDataLoader.ICallBackData callBack) {
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "get_functions", null, what);
		async.setShowWaitingFlag(showWaiting);
		async.setCallBack(callBack);
	}

	/**
	 * 同步个人中心
	 */
	public void dosynGetPersonInfo(boolean showWaiting, int what,
			AsyncDataLoader.ICallBackData backData) {
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "get_teacherinfo", null, what);
		async.setShowWaitingFlag(showWaiting);
		async.setCallBack(backData);
	}

	/**
	 * 获取消息类型
	 */
	public void dosynGetMessageType(boolean showWaiting, int what,
			AsyncDataLoader.ICallBackData backData) {
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "getMessageTypes", null, what);
		async.setShowWaitingFlag(showWaiting);
		async.setCallBack(backData);
	}

	/**
	 * 判断功能列表，符合条件的添加功能到功能列表
	 */
	public void initData(List<Function> functions) {
		// Filtering runs before anything is added, so it never removes the entries appended below.
		removeUnknownServiceKeys(functions);
		if (isExistTorS(functions)) {
			Function fun1 = new Function();
			fun1.setTfunctionname("群组管理");
			fun1.setIconid("8");
			fun1.setServiceKey("GroupManager");
			Function fun2 = new Function();
			fun2.setTfunctionname("已发送");
			fun2.setIconid("7");
			fun2.setServiceKey("AlrerdySend");
			Function fun3 = new Function();
			fun3.setTfunctionname("收件箱");
			fun3.setIconid("13");
			fun3.setServiceKey("LetterBox");
			// Added in the order group manager, inbox, sent, after the server's functions;
			// settings always goes last.
			functions.add(fun1);
			functions.add(fun3);
			functions.add(fun2);
		}
		Function f = new Function();
		f.setTfunctionname("系统设置");
		f.setServiceKey("SystemSetting");
		f.setIconid("10");
		functions.add(f);
	}

	/**
	 * 判断N个对象中的ServiceKey属性是否为"TMessage" 或者 "SMessage"之一
	 * 
	 */
	private boolean isExistTorS(List<Function> functions) {
		for (Function f : functions) {
			if (f.getServiceKey().equals("TMessage")
					|| f.getServiceKey().equals("SMessage")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 移除ServiceKey不在Constant.Main.serviceKeys中的功能项
	 */
	private void removeUnknownServiceKeys(List<Function> functions) {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < functions.size(); i++) {
			Function f = functions.get(i);
			if (!Constant.Main.serviceKeys.contains(f.getServiceKey())) {
				LogUtil.info("json", "要移除的serviceKey:" + f.getServiceKey());
				// Records each index as it will be after the earlier removals. If items 1 and 3
				// are unknown, it stores 1 and 2, because removing item 1 shifts item 3 down to
				// index 2.
				list.add(i - list.size());
			}
		}
		for (Integer i : list) {
			LogUtil.info("json", "移除:" + functions.get(i).getServiceKey());
			// intValue makes List.remove(int) remove by position, instead of remove(Object)
			// looking for an equal Integer.
			functions.remove(i.intValue());
		}

	}

	public String getPhotoUrl() {
		StringBuilder build = new StringBuilder(Constant.Login.VISIT_URL);
		String tid = helper.getString("login_tid", "");
		build.append("?ac=getface&").append("uid=").append(tid);
		return build.toString();
	}

	/**
	 * Path of a file under YOUJIAOPIC_PATH, named after the teacher id with the extension yjxx.
	 */
	public String getPhotoPath() {
		String tid = helper.getString("login_tid", "");
		return new StringBuilder(Constant.Common.YOUJIAOPIC_PATH)
				.append(File.separator).append(tid).append(".")
				.append("yjxx").toString();
	}

	/**
	 * 根据ServiceKey判断具体哪个类
	 */
	public Class getClassByServiceKey(String serviceKey) {
		if ("FamilySMS".equals(serviceKey)) {
			return PublishWorkActivity.class;
		} else if ("GroupManager".equals(serviceKey)) {
			return GroupManagerActivity.class;
		} else if ("SMessage".equals(serviceKey)) {
			return PublishWorkActivity.class;
		} else if ("StudentInfo".equals(serviceKey)) {
			return PersonInfoActivity.class;
		} else if ("SystemSetting".equals(serviceKey)) {
			return SettingActivity.class;
		} else if ("TMessage".equals(serviceKey)) {
			return AddContactActivity.class;
		} else if ("AlrerdySend".equals(serviceKey)) {
			return InboxActivity.class;
		} else if ("LetterBox".equals(serviceKey)) {
			return InboxActivity.class;
		}
		return null;
	}

	/**
	 * 根据FunctionId从消息类型集合获取一个消息类型
	 */
	public MessageType getMessageTypeByFunctionId(List<MessageType> list,
			String functionId) {
		// A null id returns null without scanning, but the list itself must not be null.
		if (functionId != null) {
			for (MessageType messageType : list) {
				if (functionId.equals(messageType.getFunctionid())) {
					return messageType;
				}
			}
		}
		return null;
	}

	/**
	 * 根据serviceKey判断需要返回哪个自定义的对象 如果为空则返回null
	 */
	public Object getObjectFromCache(String serviceKey) {

		// Returns null when this teacher has no cached row or the key is not one of the five
		// handled. Callers such as GroupBiz cast the result.
		Object object = null;
		CacheData data = getCacheData(serviceKey);
		if (data == null) {
			return object;
		}
		if (serviceKey.equals("get_teacherinfo")) {
			object = GsonParser.getInstance().getTeacherInfoEntity(
					data.getJsonStr());
		} else if (serviceKey.equals("get_functions")) {
			object = GsonParser.getInstance().getFunctionsEntity(
					data.getJsonStr());
		} else if (serviceKey.equals("getMessageTypes")) {
			object = GsonParser.getInstance().getMessageTypesEntity(
					data.getJsonStr());
		} else if (serviceKey.equals("getCustomGroupMng")) {
			object = GsonParser.getInstance().getStudentGroup(
					data.getJsonStr());
		} else if (serviceKey
				.equals("getCustomGroupMngTeacher")) {
			object = GsonParser.getInstance().getTeacherGroup(
					data.getJsonStr());
		}
		return object;
	}

	public List<CacheData> getAllCache() {
		List<CacheData> list = null;
		try {
			list = cacheDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds a probe with service name and teacher id, and queryForMatching finds rows equal on
	 * those fields. Returns the first match, or null when there is none. If the query throws, the
	 * unsaved probe is returned instead of null.
	 */
	public CacheData getCacheData(String serviceKey) {
		CacheData data;
		String tid = helper.getString("login_tid", "");
		data = new CacheData();
		data.setServiceName(serviceKey);
		data.setTid(tid);
		try {
			List<CacheData> list = cacheDao.queryForMatching(data);
			if (list != null && list.size() > 0) {
				data = list.get(0);
			} else {
				data = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 保存缓存入库
	 */
	public void saveCache(String servicekey, String jsonStr) {
		CacheData data = new CacheData();
		try {
			String tid = helper.getString("login_tid", "");
			data.setServiceName(servicekey);
			data.setTid(tid);
			List<CacheData> datas = cacheDao.queryForMatching(data);
			if (datas != null && datas.size() > 0) {
				// Reusing the existing _id makes createOrUpdate overwrite that row instead of
				// adding a second one for the same key and teacher.
				data.set_id(datas.get(0).get_id());
			}
			data.setDate();
			data.setJsonStr(jsonStr);
			cacheDao.createOrUpdate(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * date is a timestamp string in milliseconds and effectivetime is a number of days. For 1.5
	 * days the limit is 129,600,000 ms, so anything that old or older gives true. A non-numeric
	 * date throws NumberFormatException.
	 */
	public boolean IsTimeOut(String date, float effectivetime) {
		long nowtime = System.currentTimeMillis();;
		long time = Long.parseLong(date);
		if ((nowtime - time) >= effectivetime * 1000 * 60 * 60 * 24) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据id获取对应的功能项
	 */
	public Function getFunctionById(List<Function> list, String functionid) {
		// Returns the first function whose id equals functionid, or null. A function with a null
		// id throws NullPointerException.
		Function f = null;
		if (list != null) {
			for (Function function : list) {
				if (function.getFunctionid().equals(functionid)) {
					f = function;
					break;
				}
			}
		}
		return f;
	}
}
