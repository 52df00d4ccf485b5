/*
 * Runs two repeating jobs while the service exists: a main-thread Handler loop that asks for new
 * messages at once and then every minute, and a repeating alarm that sends the GET_TOKEN action
 * back to this service so onStartCommand renews the login. Both are stopped in onDestroy.
 */
package com.telnovik.teacher.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.telnovik.teacher.activity.FamilyActivity;
import com.telnovik.teacher.biz.LoginBiz;
import com.telnovik.teacher.utils.Constant;

/**
 * 后台服务: polls the server for new messages through FamilyActivity.getInboxSMS while it runs,
 * and renews the login token every Constant.Setting.GETTOKEN_PERTIME through the
 * Constant.Service.GET_TOKEN action.
 */
public class MsgService extends Service {

	// 相隔多少时间请求新消息
	private static final int GETMSG_PERTIME = 60 * 1000;

	private Handler handler = new Handler();

	private Runnable getMsg = new Runnable() {
		@Override
		public void run() {
			new FamilyActivity().getInboxSMS(MsgService.this);
			// Posted again at the end of each run, so the minute counts from when a check
			// finishes.
			handler.postDelayed(this, GETMSG_PERTIME);
		}
	};

	private PendingIntent getToken;

	@Override
	public void onCreate() {
		super.onCreate();
		handler.post(getMsg);
		Intent intent = new Intent(this, MsgService.class).setAction(Constant.Service.GET_TOKEN);
		// Kept in a field because cancel needs an equal PendingIntent to remove the alarm.
		getToken = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + Constant.Setting.GETTOKEN_PERTIME, Constant.Setting.GETTOKEN_PERTIME, getToken);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && Constant.Service.GET_TOKEN.equals(intent.getAction())) {
			new LoginBiz(this).simulateLogin();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate and restarts both jobs; the intent may then be null.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(getMsg);
		((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(getToken);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
