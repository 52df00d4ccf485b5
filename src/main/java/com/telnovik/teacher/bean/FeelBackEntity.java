/*
 * Builds the feedback request at construction: it reads the logged-in school and teacher ids from
 * the settings, fixes the type and app key from Constant, loads appVersion from the raw appinfo
 * properties and records the screen as width_height, so only the content is set afterwards.
 */
package com.telnovik.teacher.bean;

import android.content.Context;
import android.util.DisplayMetrics;

import com.telnovik.teacher.R;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.utils.Constant;

import java.io.IOException;
import java.util.Properties;

/**
 * 意见反馈 (setfeedback). Everything but the content is taken from the context: the school and
 * teacher of the login, the app key, the version of raw/appinfo and the screen size.
 */
public class FeelBackEntity {

	private String SchoolId;
	private String Uid;
	private String Type;
	private String Content;
	private String AppKey;
	private String Version;
	private String Resolution;

	public FeelBackEntity(Context context) {
		PreferencesHelper helper = new PreferencesHelper(context);
		SchoolId = helper.getString("login_sid", "");
		Uid = helper.getString("login_tid", "");
		Type = Constant.Login.LOGIN_TYPE_TEACHER;
		AppKey = Constant.Setting.APP_KEY;
		// If the resource cannot be read the exception is only printed, and Version ends up null
		// instead of construction failing.
		Properties p = new Properties();
		try {
			p.load(context.getResources().openRawResource(R.raw.appinfo));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Version = p.getProperty("appVersion");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixel size in the current orientation, e.g. a 1080 by 1920 portrait screen gives
		// "1080_1920".
		Resolution = dm.widthPixels + "_" + dm.heightPixels;
	}

	public String getSchoolId() {
		return SchoolId;
	}

	public String getUid() {
		return Uid;
	}

	public String getType() {
		return Type;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getAppKey() {
		return AppKey;
	}

	public String getVersion() {
		return Version;
	}

	public String getResolution() {
		return Resolution;
	}
}
