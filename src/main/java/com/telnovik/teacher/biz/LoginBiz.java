/*
 * Logs the teacher in through the server. It can also repeat the login silently with credentials
 * stored in preferences, saving the new token when the result code is RESULT_OK.
 */
package com.telnovik.teacher.biz;

import android.content.Context;
import android.os.Message;

import com.telnovik.teacher.bean.Authenticate;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.utils.Constant;
import com.telnovik.teacher.utils.ResultCode;

import java.util.ArrayList;
import java.util.List;

public class LoginBiz {
	private Context context;
	private PreferencesHelper helper;

	public LoginBiz(Context context) {
		this.context = context;
		helper = new PreferencesHelper(context);
	}

	/**
	 * 同步登录
	 */
	public void doAsyncToLogin(String mobile, String password, String userType,
			int what, boolean showWaitingFlag, AsyncDataLoader.ICallBackData callBack) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(mobile);
		paramList.add(password);
		paramList.add(userType);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(context, "login", paramList, what);
		async.setShowWaitingFlag(showWaitingFlag);
		async.setCallBack(callBack);

		// Each login also starts an updateTeacher request with what 22 and no callback, separate
		// from the login's outcome.
		AsyncDataLoader updateTeacherLoader = new AsyncDataLoader();
		updateTeacherLoader.execute(context, "updateTeacher", null, 22);
		updateTeacherLoader.setShowWaitingFlag(false);
	}

	/**
	 * 模拟登录
	 */
	public void simulateLogin() {
		String mobile = helper.getString("login_mobile", "");
		String password = helper.getString("login_password", "");
		// Uses what 0 and no waiting dialog. The callback ignores other what codes and a null
		// result, and only a successful result replaces login_token.
		doAsyncToLogin(mobile, password, Constant.Login.LOGIN_TYPE_TEACHER, 0, false, new AsyncDataLoader.ICallBackData() {
			
			@Override
			public void handleData(Message message, Object obj, int what) {
				if (what == 0) {
					if (obj == null) {
						return;
					}
					Authenticate authenticate = (Authenticate) obj;
					if (ResultCode.RESULT_OK.equals(authenticate.getResult())) {
						helper.setString("login_token",
								authenticate.getToken());
					}
				}
			}
		});
	}
}
