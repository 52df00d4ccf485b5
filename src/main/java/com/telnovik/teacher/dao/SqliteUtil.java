/*
 * Gives one shared object that writes teacher records through a SqliteHelper kept after first use.
 * insertTeacherInfo loads every stored teacher to choose between creating the record and updating
 * it.
 */
package com.telnovik.teacher.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.telnovik.teacher.bean.TeacherInfo;
import com.telnovik.teacher.utils.LogUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * 数据库操作工具
 */
public class SqliteUtil {

	private static final String TAG = SqliteUtil.class.getSimpleName();

	private SqliteHelper sqliteHelper;
	private static final int MAX_NUM = 200;

	public static SqliteUtil instance;

	private SqliteUtil() {

	}

	/**
	 * The lock is taken only while instance is still null.
	 */
	public static SqliteUtil getInstance() {
		if (instance == null) {
			synchronized (SqliteUtil.class) {
				if (instance == null) {
					instance = new SqliteUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 插入老师信息，如果tid不存在，插入，存在的话，更新数据
	 * 
	 * @param context
	 * @param teacherInfo
	 *            老师信息
	 * @throws SQLException
	 */
	public void insertTeacherInfo(Context context, TeacherInfo teacherInfo)
			throws SQLException {
		// The SqliteHelper is built on the first call, on the application context, and kept.
		if (sqliteHelper == null) {
			sqliteHelper = new SqliteHelper(context.getApplicationContext());
		}
		Dao<TeacherInfo, Integer> sqlDao = sqliteHelper.getTeacherInfoDao();
		// Rows are compared by tid: with tids 7 and 9 stored, a record with tid 9 is updated and
		// one with tid 8 is created.
		List<TeacherInfo> teacherInfos = sqlDao.queryForAll();
		boolean flag = true;
		if (teacherInfos.size() != 0) {
			for (int i = 0; i < teacherInfos.size(); i++) {
				if (teacherInfos.get(i).getTid().equals(teacherInfo.getTid())) {
					flag = false;
					break;
				}
			}

			if (flag) {
				LogUtil.info(TAG, "-------插入数据库--------");
				sqlDao.create(teacherInfo);
			} else {
				LogUtil.info(TAG, "-------更新数据库---------");
				// ORMLite's update matches rows by the entity's id field, so teacherInfo needs
				// that id set, not just the tid.
				sqlDao.update(teacherInfo);
			}

		} else {
			LogUtil.info(TAG, "-------创建数据库---------");
			sqlDao.create(teacherInfo);
		}
	}

}
