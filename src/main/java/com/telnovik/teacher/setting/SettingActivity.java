/*
 * Shows the installed version read from the raw appinfo properties and offers three actions.
 * Tapping the version sends a version check, and tapping feedback opens a dialog whose text is
 * sent; both go through execute, which starts an AsyncDataLoader with a waiting dialog and a
 * request code, UPDATE or FEEL_BACK, that comes back as type in handleData. Log out opens the
 * login screen with the saved mobile and broadcasts an exit action before finishing.
 */
package com.telnovik.teacher.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.activity.FamilyActivity;
import com.telnovik.teacher.activity.LoginActivity;
import com.telnovik.teacher.bean.AppInfo;
import com.telnovik.teacher.bean.BaseEntity;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 系统设置: the app's version and the version check, feedback, and log out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData {

	private static final int UPDATE = 1;
	private static final int FEEL_BACK = 2;

	/**
	 * Set once in onCreate from appVersion and used both for the label and for the version check.
	 */
	private float currentVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Properties p = new Properties();
		try {
			p.load(getResources().openRawResource(R.raw.appinfo));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// appVersion must be present and numeric here; parseFloat of null or other text throws and
		// ends onCreate.
		currentVersion = Float.parseFloat(p.getProperty("appVersion"));
		((TextView) findViewById(R.id.update_version)).setText(getString(R.string.setting_version) + currentVersion);
		findViewById(R.id.update_version).setOnClickListener(this);
		findViewById(R.id.feed_back).setOnClickListener(this);
		findViewById(R.id.exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_version:
			List<Object> params = new ArrayList<Object>();
			params.add("yjxx_teacher");
			params.add(currentVersion + "");
			params.add("480_800");
			execute("update_version", params, UPDATE);
			break;
		case R.id.feed_back:
			showFeedBack();
			break;
		case R.id.exit:
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("isLogout", true);
			// Passes the saved mobile, or an empty string when none was saved.
			intent.putExtra("mobile", new PreferencesHelper(this).getString("login_mobile", ""));
			startActivity(intent);
			sendBroadcast(new Intent("android.intent.action.yx.exit"));
			finish();
			break;
		}
	}

	private void showFeedBack() {
		View view = getLayoutInflater().inflate(R.layout.activity_feed_back, null);
		final EditText content = (EditText) view.findViewById(R.id.feed_back_et);
		final TextView number = (TextView) view.findViewById(R.id.feed_back_et_num);
		content.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Shows the current length after each change, counting every character before any
				// trimming.
				number.setText(String.valueOf(s.length()));
			}
		});
		new AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.feed_back_send, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Trimmed, so text of only spaces counts as empty; the positive button has already
				// closed the dialog when the toast appears, so the text would have to be typed
				// again.
				String text = content.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					ToastUtil.showMessage(SettingActivity.this, "反馈内容不能为空");
					return;
				}
				List<Object> params = new ArrayList<Object>();
				params.add(text);
				execute("setFeelBack", params, FEEL_BACK);
			}
		}).show();
	}

	private void execute(String urlFlag, List<Object> params, int what) {
		AsyncDataLoader async = new AsyncDataLoader();
		async.setShowWaitingFlag(true);
		async.setCallBack(this);
		async.execute(this, urlFlag, params, what);
	}

	@Override
	public void handleData(Message msg, Object data, int type) {
		// && binds tighter than ||, so this reads: no data at all, or a version reply without a
		// version; both are shown as no network.
		if (data == null || type == UPDATE && ((AppInfo) data).getVersion() == null) {
			ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
		} else if (type == UPDATE) {
			AppInfo appInfo = (AppInfo) data;
			// Numeric comparison, e.g. installed 1.5 with a server reply of "1.6" opens the update
			// prompt, while "1.5" or "1.4" shows that the app is up to date.
			if (currentVersion < Float.parseFloat(appInfo.getVersion())) {
				FamilyActivity.getAppInfoSuccess(this, appInfo);
			} else {
				ToastUtil.showMessage(this, "已是最新版本");
			}
		} else if (ResultCode.RESULT_OK.equals(((BaseEntity) data).getResult())) {
			ToastUtil.showMessage(this, "反馈成功,谢谢您的意见");
		} else {
			ToastUtil.showMessage(this, R.string.comm_exception_text);
		}
	}
}
