/*
 * Runs one server request on a background thread and hands the parsed result to a callback on the
 * UI thread. execute takes a Context, a request flag string, a list of arguments and an optional
 * integer type. doInBackground reads these, calls publishProgress so onProgressUpdate can show a
 * spinner dialog, then matches the flag against the constants below and calls the matching
 * EntityParser method with values taken from the list. onPostExecute dismisses the dialog and
 * passes the result and stored type to the ICallBackData given to setCallBack. The waiting flag,
 * message and callback are plain fields, so they should be set before execute is called.
 */
package com.telnovik.teacher.net;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.telnovik.teacher.R;
import com.telnovik.teacher.json.EntityParser;

import java.util.List;

import org.apache.http.ParseException;

public class AsyncDataLoader extends AsyncTask<Object, Void, Object> {

	private static final String TAG = AsyncDataLoader.class.getSimpleName();

	/**
	 * Request flags compared against params[1]; each selects one EntityParser call in
	 * doInBackground, and a flag with no matching branch leaves the result null.
	 */
	public static final String GETSCHOOLTEACHERS = "getSchoolTeacher";

	public static final String GETSTUDENT_CLASS = "getStudentClass";

	public static final String GET_SERVER_TIME = "getServerTime";

	public static final String SEND_FAMILY_MSG = "sendFamilyMsg";

	public static final String SEND_MSG = "sendMsg";

	public static final String SEND_TEACHER_MSG = "sendTeacherMsg";

	public static final String GET_TEACHER_MSG = "getTeacherMsg";

	public static final String SET_TEACHER_RECEIVE = "setTeacherReceive";

	public static final String UPDATE_TEACHER = "updateTeacher";

	public static final String GETMESSAGETYPES = "getMessageTypes";

	public static final String GETCUSTOMTEACHER = "getCustomGroupMngTeacher";

	public static final String GETCUSTOMGROUP = "getCustomGroupMng";

	public static final String EDIT_GROUP = "edit_group";

	public static final String SET_FEELBACK = "setFeelBack";

	public static final String GETFUNCTIONS = "get_functions";

	public static final String GET_TEACHERINFO = "get_teacherinfo";

	public static final String LOGIN = "login";

	public static final String GETCLASS = "get_classInfo";

	public static final String UPDATE_VERSION = "update_version";

	private Context mContext;

	private String urlFlag;

	private List<Object> paramsList = null;

	private Dialog loadingDialog;

	private boolean showWaitingFlag = false;

	private String showMessage = "加载中...";

	/**
	 * Passed to the callback as it is; nothing in this class fills it in.
	 */
	private Message msg = new Message();

	private ICallBackData callBack = null;

	/**
	 * Echoed back to the callback unchanged; stays 0 when execute gets fewer than four arguments.
	 */
	private int type;

	@Override
	protected Object doInBackground(Object... params) {
		if (params != null) {
			// params[0] must be a Context, and an Activity if the waiting dialog is wanted,
			// because onProgressUpdate casts it. The later elements are optional: with only two,
			// paramsList stays null, and only flags whose branch reads no list, such as
			// GET_TEACHERINFO, can succeed.
			mContext = (Context) params[0];
			if (params.length >= 2) {
				urlFlag = (String) params[1];
			}
			if (params.length >= 3) {
				paramsList = (List<Object>) params[2];
			}
			if (params.length >= 4) {
				// Going through toString accepts both an Integer and numeric text, so 3 and "3"
				// both give 3.
				type = Integer.parseInt(params[3].toString());
			}
		}
		// 更新主UI
		publishProgress();
		Object obj = null;

		try {
			// Each branch reads list entries by position, so the list must hold at least as many
			// elements as its branch reads; EDIT_GROUP, for example, needs five. A null flag makes
			// this first comparison throw NullPointerException, which the generic catch absorbs,
			// and the callback then receives null.
			if (urlFlag.equals(EDIT_GROUP)) {
				obj = EntityParser.getInstance(mContext).EditCustomGroupMngEntity(paramsList.get(0).toString(), paramsList.get(1).toString(), paramsList.get(2).toString(), paramsList.get(3).toString(), paramsList.get(4).toString());
			} else if (LOGIN.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getAuthenticateEntity(paramsList.get(0).toString(), paramsList.get(1).toString(), paramsList.get(2).toString());
			} else if (GET_TEACHERINFO.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getTeacherInfoEntity();
			} else if (GETCLASS.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getClassInfosEntity(paramsList.get(0).toString(), paramsList.get(1).toString());
			} else if (GETFUNCTIONS.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getFunctionsEntity();
			} else if (GETMESSAGETYPES.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getMessageTypesEntity();
			} else if (GETCUSTOMGROUP.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getCustomGroupEntity(paramsList.get(0).toString());
			} else if (GETSCHOOLTEACHERS.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getSchoolTeachersEntity();
			} else if (GETSTUDENT_CLASS.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getUsersEntity(paramsList.get(0).toString());
			} else if (SEND_FAMILY_MSG.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getSendMsgEntity(paramsList.get(0).toString(), paramsList.get(1).toString());
			} else if (SEND_MSG.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getSendMsgEntity(paramsList.get(0).toString(), paramsList.get(1).toString(), paramsList.get(2).toString(), paramsList.get(3).toString());
			} else if (SEND_TEACHER_MSG.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getSendTeacherMsgEntity(paramsList.get(0).toString(), paramsList.get(1).toString(), paramsList.get(2).toString());
			} else if (GET_TEACHER_MSG.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getTeacherMessageEntity(paramsList.get(0).toString(), paramsList.get(1).toString());
			} else if (GET_SERVER_TIME.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getServerTimeEntity();
			} else if (SET_TEACHER_RECEIVE.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getTeacherReceiveEntity(paramsList.get(0).toString());
			} else if (SET_FEELBACK.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getSetFeelBackEntity(paramsList.get(0).toString());
			} else if (UPDATE_TEACHER.equals(urlFlag)) {
				obj = EntityParser.getInstance(mContext).getUpdateTeacherEntity();
			} else if (urlFlag.equals(UPDATE_VERSION)) {
				obj = EntityParser.getInstance(mContext).updateVersion(paramsList.get(0).toString(), paramsList.get(1).toString(), paramsList.get(2).toString());
			}
		} catch (ParseException e) {
			// Any exception is thrown before obj is assigned, so failed requests, short lists and
			// unmatched flags all reach the callback as null.
			obj = null;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			// The dialog exists only if the flag was set when onProgressUpdate ran, so the same
			// flag guards the dismiss.
			if (showWaitingFlag) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
			if (callBack != null) {
				// Runs on the UI thread, so the handler may update views directly; exceptions it
				// throws are caught and printed instead of being propagated.
				callBack.handleData(msg, result, type);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		if (showWaitingFlag && mContext != null) {
			// A new dialog is built on each progress update; the cast throws ClassCastException if
			// the Context is not an Activity.
			loadingDialog = getDialog((Activity) mContext, showMessage);
			loadingDialog.show();
		}
	}

	public void setCallBack(ICallBackData cb) {
		callBack = cb;
	}

	public interface ICallBackData {
		public void handleData(Message msg, Object data, int type);
	}

	// 获取等待对话框
	private ProgressDialog getDialog(Activity act, String message) {
		ProgressDialog pdialog = new ProgressDialog(act);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setIndeterminateDrawable(act.getResources().getDrawable(R.anim.loading));
		pdialog.setMessage(message);
		// Neither the back key nor a touch outside closes the dialog, so it stays until
		// onPostExecute dismisses it.
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);
		return pdialog;
	}

	/**
	 * @return the showWaitingFlag
	 */
	public boolean isShowWaitingFlag() {
		return showWaitingFlag;
	}

	/**
	 * @param showWaitingFlag
	 *            the showWaitingFlag to set
	 */
	public void setShowWaitingFlag(boolean showWaitingFlag) {
		this.showWaitingFlag = showWaitingFlag;
	}

	/**
	 * @return the showMessage
	 */
	public String getShowMessage() {
		return showMessage;
	}

	/**
	 * @param showMessage
	 *            the showMessage to set
	 */
	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}
}
