/*
 * Tests MsgService as the main screen starts it: the service polls the stub server, stores new
 * messages, raises a notification, broadcasts to the main screen inside the app and acknowledges
 * delivery. A repeating alarm replays the service's intent to renew the login token.
 * startService() takes the service intent recorded by the main screen, so login must come first.
 */
package com.telnovik.teacher.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.telnovik.teacher.AppTestCase;
import com.telnovik.teacher.R;
import com.telnovik.teacher.activity.FamilyActivity;
import com.telnovik.teacher.bean.MessageContent;
import com.telnovik.teacher.biz.BoxBiz;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import schoolserver.SchoolServer;

public class MsgServiceTest extends AppTestCase {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void messageSentWhileServiceRunsIsStoredNotifiedShownAndAcknowledged() throws Exception {
		FamilyActivity main = start(login("15900000002", "222222"));
		ServiceController<MsgService> service = startService(main);
		// The time in msgRequest is stored after the first poll, so a message sent afterwards is
		// new to the service.
		waitFor(() -> !app.getSharedPreferences("msgRequest", Context.MODE_PRIVATE).getString("time", "").isEmpty());

		MessageContent content = new MessageContent();
		content.setMsgcontent("下午开会");
		sendToLi(content);
		// Moves the main looper's clock 60 seconds ahead so the next scheduled poll runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

		waitFor(() -> "下午开会".equals(((TextView) main.findViewById(R.id.msg_new_short)).getText().toString())
				&& SchoolServer.state().deliveries.get(0).Status == 1);
		assertEquals("张伟", new BoxBiz(app).getLastestReceive().getTname());
		// The message goes to the main screen inside the app only.
		for (Intent shown : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertEquals(Constant.YXBroadcast.MSGINTENT, shown.getAction());
			assertEquals(app.getPackageName(), shown.getPackage());
		}
		// The badge of the sixth drawer entry counts the one unread message.
		assertEquals("1", ((TextView) ((GridView) main.findViewById(R.id.content)).getChildAt(5).findViewById(R.id.number)).getText().toString());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("张伟", shadowOf(n).getContentTitle().toString());
		assertEquals("下午开会", shadowOf(n).getContentText().toString());
		service.destroy();
	}

	@Test
	public void tokenAlarmRenewsTheStoredToken() {
		FamilyActivity main = start(login("15900000002", "222222"));
		ServiceController<MsgService> service = startService(main);
		PreferencesHelper prefs = new PreferencesHelper(app);
		String old = prefs.getString("login_token", "");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The token alarm repeats every GETTOKEN_PERTIME milliseconds.
		assertEquals(Constant.Setting.GETTOKEN_PERTIME, alarm.getIntervalMs());

		// Replays the alarm's saved intent as a second start command, as the system would when the
		// alarm fires.
		service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 2);
		waitFor(() -> !old.equals(prefs.getString("login_token", "")));
		// The server maps the renewed token to the same user id that the feedback test sees as
		// Uid.
		assertEquals("2", SchoolServer.state().tokens.get(prefs.getString("login_token", "")));
	}

	/** The service that the main screen starts, as the system would run it. */
	private static ServiceController<MsgService> startService(FamilyActivity main) {
		Intent intent = shadowOf(main).getNextStartedService();
		assertEquals(MsgService.class.getName(), intent.getComponent().getClassName());
		// Flags 0 and start id 1; the token test's replay then uses start id 2.
		return Robolectric.buildService(MsgService.class, intent).create().startCommand(0, 1);
	}
}
