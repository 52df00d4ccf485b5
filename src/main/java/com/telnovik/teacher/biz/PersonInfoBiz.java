/*
 * Builds the logged-in teacher's photo URL and local photo path from the login_tid preference, in
 * the same way as MainBiz.
 */
package com.telnovik.teacher.biz;

import android.content.Context;

import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.utils.Constant;

import java.io.File;

public class PersonInfoBiz {
	private Context context;
	private PreferencesHelper helper;

	public PersonInfoBiz(Context context) {
		this.context = context;
		helper = new PreferencesHelper(context);
	}

	public String getPhotoUrl() {
		StringBuilder build = new StringBuilder(Constant.Login.VISIT_URL);
		String tid = helper.getString("login_tid", "");
		build.append("?ac=getface&").append("uid=").append(tid);
		return build.toString();
	}

	/**
	 * The file sits under YOUJIAOPIC_PATH, named after the teacher id with the extension yjxx.
	 */
	public String getPhotoPath() {
		String tid = helper.getString("login_tid", "");
		return new StringBuilder(Constant.Common.YOUJIAOPIC_PATH).append(File.separator).append(tid)
				.append(".").append("yjxx").toString();
	}
}
