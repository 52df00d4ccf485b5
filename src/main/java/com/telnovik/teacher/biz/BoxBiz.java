/*
 * Stores and queries messages in a local ORMLite table and sends message-related requests to the
 * server. Each network method passes its parameters, if any, to a fresh AsyncDataLoader under a
 * service name, and the result comes back through the callback with the caller's what code. Local
 * queries split received rows (type "1", teacher id in receiveIds) from sent rows (type "0",
 * matching Tid), newest _id first, and can page ten at a time. The filtered queries read login_tid
 * from preferences on each call, so they follow whoever is logged in at that moment.
 */
package com.telnovik.teacher.biz;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.telnovik.teacher.bean.Message;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.dao.SqliteHelper;
import com.telnovik.teacher.net.AsyncDataLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BoxBiz {
	private Context context;
	private PreferencesHelper helper;
	/**
	 * Raw message DAO from SqliteHelper. finishDao sets it to null, so no query works after that
	 * call.
	 */
	private Dao dao;
	private SqliteHelper sqliteHelper;
	/**
	 * Opens its own SqliteHelper and PreferencesHelper; the DAO is used by every query until
	 * finishDao(), which closes the SqliteHelper.
	 */
	public BoxBiz(Context context) {
		this.context = context;
		helper = new PreferencesHelper(context);
		sqliteHelper = new SqliteHelper(context);
		dao = sqliteHelper.getMessageDao();
	}
	/**
	 * 设置短信已接收
	 * @param showWaiting 是否显示等待层
	 */
	public void doSyncSetMessageReceive(String mid, int what, boolean showWaiting,
			AsyncDataLoader.ICallBackData callBack) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(mid);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "setTeacherReceive", paramList, what);
		async.setShowWaitingFlag(showWaiting);
		async.setCallBack(callBack);
	}
	
	public void doSyncgetServerTime( int what, boolean showWaiting,
			AsyncDataLoader.ICallBackData callBack) {
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "getServerTime", null, what);
		async.setShowWaitingFlag(showWaiting);
		async.setCallBack(callBack);
	}
	/**
	 * Uses con instead of the stored context, and sends date then msgtypes in that order.
	 */
	public void doSyncgetTeacherMsg(String date, int what, boolean showWaiting,
			AsyncDataLoader.ICallBackData callBack, Context con, String msgtypes) {
		System.out.println("内部");
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(date);
		paramList.add(msgtypes);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(con, "getTeacherMsg", paramList, what);
		async.setShowWaitingFlag(showWaiting);
		async.setCallBack(callBack);
	}
	public List<Message> getAllData() throws SQLException {
		List<Message> list = dao.queryForAll();
		return list;
	}
	/**
	 * nom is a row offset, not a page number: nom 20 returns rows 21 to 30 of the newest-first
	 * list, so pages step by 10.
	 */
	public List<Message> getAllReceiveData(long nom) throws SQLException{
		String tid = helper.getString("login_tid", "");
		QueryBuilder queryBuilder = dao.queryBuilder();
		// With a single value, in amounts to receiveIds equal to the teacher id.
		queryBuilder.where().eq("type", "1").and().in("receiveIds", tid);
		queryBuilder.limit(10L).offset(nom);
		queryBuilder.orderBy("_id", false);
		return queryBuilder.query();
	}
	public List<Message> getAllReceiveData() throws SQLException{
		String tid = helper.getString("login_tid", "");
		QueryBuilder queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("type", "1").and().in("receiveIds", tid);
		queryBuilder.orderBy("_id", false);
		return queryBuilder.query();
	}
	public List<Message> getAllSendData(long nom) throws SQLException {
		String tid = helper.getString("login_tid", "");
		QueryBuilder queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("type","0").and().eq("Tid", tid);
		queryBuilder.orderBy("_id", false);
		queryBuilder.limit(10L).offset(nom);
		return queryBuilder.query();
	}
	public List<Message> getAllSendData() throws SQLException {
		String tid = helper.getString("login_tid", "");
		QueryBuilder queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("type","0").and().eq("Tid", tid);
		queryBuilder.orderBy("_id", false);
		return queryBuilder.query();
	}
	/**
	 * The lookup by Mid only checks that the row exists. The status is set on the passed object
	 * and written from it, so it must carry the row's _id for ORMLite's update to find the row.
	 */
	public void updateStatus(Message message, int status) throws SQLException {
		Message m = findMessageById(message.getMid());
		if (m != null) {
			message.setStatus(status);
			dao.update(message);
			System.out.println("修改成功");
		} else {
			System.out.println("没有本条记录，修改数据失败");
		}
	}
	/**
	 * Skips the insert when a row with the same Mid exists, so a message received again is not
	 * duplicated. A null Mid always inserts, because the lookup returns null for it.
	 */
	public void insertData(Message message) throws SQLException{
		String mid = message.getMid();
		Message m = findMessageById(mid);
		if (m == null) {
			dao.create(message);
		}
	}
	public Message findMessageById(String mid) throws SQLException {
		// A sent message has no Mid from the server, and ORMLite refuses eq with null.
		if (mid == null) {
			return null;
		}
		QueryBuilder<Message, Integer> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq("Mid", mid);
		return queryBuilder.queryForFirst();
	}
	public List<Message> getAllNoReadMessage() throws SQLException {
		QueryBuilder queryBuilder = dao.queryBuilder();
		String tid = helper.getString("login_tid", "");
		// 查询未读短信
		queryBuilder.where().eq("type", "1").and()
				.eq("status", 0).and().eq("receiveIds", tid);
		return queryBuilder.query();
	}
	public void deleteDataById(Message message) throws SQLException {
		 dao.delete(message);
	}
	/**
	 * Takes the first row of the newest-first received list, which is the highest _id. Returns
	 * null when there are no rows or the query fails.
	 */
	public Message getLastestReceive(){
		List<Message> list;
		Message msg = null;
		try {
			list = getAllReceiveData();
			if(list != null && list.size() > 0){
				msg = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return msg;
	}
	/**
	 * Same as getLastestReceive, but over sent rows.
	 */
	public Message getLastestSend(){
		List<Message> list;
		Message msg = null;
		try {
			list = getAllSendData();
			if(list != null && list.size() > 0){
				msg = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * Call once when done. Afterwards the DAO and preferences are null, so any query throws
	 * NullPointerException.
	 */
	public void finishDao() {
		dao.clearObjectCache();
		dao = null;
		helper = null;
		sqliteHelper.close();
	}

}
