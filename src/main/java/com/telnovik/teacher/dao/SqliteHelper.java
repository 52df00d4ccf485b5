/*
 * Opens the app's SQLite database through ORMLite and hands out one cached DAO for each of four
 * entity tables. The first open creates all four tables; any version change drops all four and
 * recreates them, so stored rows do not survive an upgrade. DAOs are made on first request and
 * kept in fields until close clears them.
 */
package com.telnovik.teacher.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telnovik.teacher.bean.CacheData;
import com.telnovik.teacher.bean.HighLightDb;
import com.telnovik.teacher.bean.Message;
import com.telnovik.teacher.bean.TeacherInfo;
import com.telnovik.teacher.utils.LogUtil;

import java.sql.SQLException;

public class SqliteHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = SqliteHelper.class.getSimpleName();
	// 数据库名
	private static final String DATABASE_NAME = "telnovikGuide.db";
	// 数据库版本号
	private static final int DATABASE_VERSION = 16;

	// 存放表的dao
	private Dao<TeacherInfo, Integer> teacherInfoDao = null;
	private Dao<HighLightDb, Integer> highLightDao = null;
	private Dao<CacheData, Integer> cacheDataDao = null;
	private Dao<Message, Integer> messageDao = null;

	public SqliteHelper(Context context) {
		// Changing DATABASE_VERSION makes the next open run onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource cs) {
		// All four creates share one try, so a failure on one skips the rest and is only logged.
		try {
			TableUtils.createTable(connectionSource, TeacherInfo.class);
			TableUtils.createTable(connectionSource, HighLightDb.class);
			TableUtils.createTable(connectionSource, CacheData.class);
			TableUtils.createTable(connectionSource, Message.class);
		} catch (SQLException e) {
			LogUtil.error(TAG, "创建数据库失败");
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource cs, int oldVersion, int newVersion) {
		try {
			// With ignoreErrors true, a missing table does not throw; onCreate then builds the
			// current schema.
			TableUtils.dropTable(connectionSource, TeacherInfo.class, true);
			TableUtils.dropTable(connectionSource, HighLightDb.class, true);
			TableUtils.dropTable(connectionSource, CacheData.class, true);
			TableUtils.dropTable(connectionSource, Message.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			LogUtil.error(TAG, "更新数据库失败");
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		super.close();
		// Nulling the cached DAOs makes any getter called after close fetch a new one.
		teacherInfoDao = null;
		highLightDao = null;
		cacheDataDao = null;
		messageDao = null;
	}

	/**
	 * 获取老师信息Dao
	 * 
	 * @return
	 */
	public Dao<TeacherInfo, Integer> getTeacherInfoDao() throws SQLException {
		// The DAO is created lazily and cached. If getDao throws, the error is printed and passed
		// on to the caller.
		if (null == teacherInfoDao) {
			try {
				teacherInfoDao = getDao(TeacherInfo.class);
			} catch (SQLException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return teacherInfoDao;
	}

	/**
	 * 获取点亮Dao
	 * 
	 * @return
	 */
	public Dao<HighLightDb, Integer> getHighLightDao() {
		if (highLightDao == null) {
			// Unlike getTeacherInfoDao, a failure here is only printed and null is returned; the
			// field stays null, so the next call tries again.
			try {
				highLightDao = getDao(HighLightDb.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return highLightDao;
	}

	/**
	 * 获取缓存数据Dao
	 * 
	 * @return
	 */
	public Dao<CacheData, Integer> getCacheDataDao() {
		if (cacheDataDao == null) {
			// Same rule as getHighLightDao: null on failure, retried on the next call.
			try {
				cacheDataDao = getDao(CacheData.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return cacheDataDao;
	}

	/**
	 * 获取短信数据Dao
	 * 
	 * @return
	 */
	public Dao<Message, Integer> getMessageDao() {
		if (null == messageDao) {
			try {
				messageDao = getDao(Message.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return messageDao;
	}
}
