/*
 * Checks the teacher's main screen after a login: the school and teacher text, the two function
 * grids, the newest message, the unread badge, the version check and the teacher-info cache. Each
 * test may change SchoolServer.state() before it starts the screen, and local data is seeded
 * through BoxBiz and SqliteHelper. Helpers read text from views and function names from a grid's
 * adapter, and they find the shown update dialog among Robolectric's shown dialogs.
 */
package com.telnovik.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnovik.teacher.AppTestCase;
import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.Function;
import com.telnovik.teacher.bean.Message;
import com.telnovik.teacher.biz.BoxBiz;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.dao.SqliteHelper;
import com.telnovik.teacher.send.SmsInfoActivity;
import com.telnovik.teacher.utils.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.SchoolServer;

public class MainScreenTest extends AppTestCase {

	/**
	 * The application context shared by the BoxBiz, PreferencesHelper and SqliteHelper calls.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void mainScreenShowsTeacherFunctionsAndLatestMessage() throws Exception {
		Intent main = login("15900000002", "222222");
		// Gson reads the single-quoted JSON leniently; MsgContent is itself a JSON string, and its
		// Msgcontent becomes the short preview text.
		new BoxBiz(app).insertData(new Gson().fromJson("{Mid:'7',Tid:'3',Tname:'张伟',Sendtime:'2024-05-01 08:30:00',"
				+ "MsgContent:'{\"Msgcontent\":\"明天春游\"}',type:'1',receiveIds:'2'}", Message.class));
		FamilyActivity activity = start(main);
		// The wait needs both the school name and the drawer grid, so the teacher data and the
		// function list have both arrived.
		waitFor(() -> "星河实验小学".equals(text(activity, R.id.school_name)) && names(activity, R.id.content).size() > 0);
		assertEquals("李晓梅\n\n教师", text(activity, R.id.usr_name_jobs).trim());
		assertEquals(Arrays.asList("布置作业", "发布通知", "在校表现", "群组管理"), names(activity, R.id.operations));
		assertEquals(Arrays.asList("布置作业", "发布通知", "校内通知", "在校表现", "群组管理", "收件箱", "已发送", "系统设置"),
				names(activity, R.id.content));
		assertEquals("明天春游", text(activity, R.id.msg_new_short));
		// The unread count on the inbox icon comes from the thread that gaining the focus starts.
		activity.onWindowFocusChanged(true);
		// Index 5 of the drawer grid is 收件箱 in the list asserted above, so its number badge counts
		// the one seeded message.
		waitFor(() -> "1".equals(text(((GridView) activity.findViewById(R.id.content)).getChildAt(5), R.id.number)));
		// The same version as the server's brings no update dialog.
		waitFor(() -> DateUtil.getYearMonthDay().equals(new PreferencesHelper(app).getString("now_time", "")));
		assertNull(updateDialog());

		tap(activity.findViewById(R.id.main_paper_new_msg_item));
		assertEquals(SmsInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		tap(activity.findViewById(R.id.main_paper_jobs_item));
		PersonInfoActivity person = start(shadowOf(activity).getNextStartedActivity());
		assertEquals("李晓梅", text(person, R.id.person_name));

		// Back sends the app home and keeps the main screen.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void teacherInfoCacheServesWithinItsDayAndIsRefetchedPastIt() throws Exception {
		Intent main = login("15900000002", "222222");
		FamilyActivity first = start(main);
		waitFor(() -> text(first, R.id.usr_name_jobs).startsWith("李晓梅"));
		// The server-side name changes, but a second screen opened within the cache's day still
		// shows the old one.
		SchoolServer.state().teacher("2").Tname = "李晓红";
		FamilyActivity cached = start(main);
		waitFor(() -> text(cached, R.id.usr_name_jobs).startsWith("李晓梅"));
		// Backdating every cache row by 25 * 3600 * 1000 = 90 000 000 ms puts it 25 hours back,
		// past a day, so the next screen fetches the teacher again.
		new SqliteHelper(app).getCacheDataDao().updateRaw("UPDATE CacheData SET Date = ?",
				String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L));
		FamilyActivity refetched = start(main);
		waitFor(() -> text(refetched, R.id.usr_name_jobs).startsWith("李晓红"));
	}

	@Test
	public void principalGetsTheSchoolQuickIcons() {
		// The number 13800000001 logs in a principal, whose quick grid holds a different set of
		// functions from a teacher's.
		FamilyActivity activity = start(login("13800000001", "123456"));
		waitFor(() -> names(activity, R.id.operations).size() > 0);
		assertEquals(Arrays.asList("校务监督", "校内通知", "发布通知", "群组管理"), names(activity, R.id.operations));
	}

	@Test
	public void newerForcedVersionOpensUpdateDialogAndLaterExits() {
		// A server version above the app's, with need set to "1", is expected to open the
		// forced-update dialog.
		SchoolServer.state().Version.version = "1.1";
		SchoolServer.state().Version.need = "1";
		FamilyActivity activity = start(login("15900000002", "222222"));
		waitFor(() -> updateDialog() != null);
		AlertDialog dialog = updateDialog();
		assertEquals("您的版本我们不再维护，只有升级后才能继续使用。是否升级？", shadowOf(dialog).getTitle().toString());
		// Declining the forced update finishes the main screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(activity::isFinishing);
	}

	private static AlertDialog updateDialog() {
		// ProgressDialog is a subclass of AlertDialog, so it is skipped; the method returns null
		// when no other AlertDialog is shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		// The lookup goes through the decor view, so any view in the window can be read.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static List<String> names(FamilyActivity activity, int grid) {
		GridView view = activity.findViewById(grid);
		List<String> names = new ArrayList<>();
		// The adapter is checked on every pass, so a grid with no adapter yet gives an empty list
		// that a waitFor can keep polling.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			names.add(((Function) view.getAdapter().getItem(i)).getTfunctionname());
		}
		return names;
	}

	/** A finger pressed and lifted at the middle of the view, in its own coordinates. */
	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// The coordinates are the centre in the view's own space, for example (50, 20) for a 100
		// by 40 view.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void functionWithAnUnknownIconIsShownAndTapped() {
		// An icon id the screen does not know must still leave the function shown and tappable.
		SchoolServer.state().Functions.get(0).put("Iconid", "14");
		FamilyActivity activity = PublishTest.mainScreen();
		assertTrue(names(activity, R.id.content).size() > 0 && names(activity, R.id.operations).size() > 0);
		PublishTest.tapIcon(activity, "布置作业");
		assertNotNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void messageWithoutContentAndRefusedRequestsWithoutCacheKeepTheScreenThroughARestart() throws Exception {
		Intent main = login("15900000002", "222222");
		// This message has no MsgContent, so the preview falls back to 无内容.
		new BoxBiz(app).insertData(new Gson().fromJson("{Mid:'8',Tid:'3',Tname:'张伟',Sendtime:'2024-05-01 08:30:00',"
				+ "type:'1',receiveIds:'2'}", Message.class));
		// The server refuses the token: every request fails and nothing is cached.
		SchoolServer.state().tokens.clear();
		// setup() takes the screen to resumed while the token is refused, so every request it
		// starts fails.
		ActivityController<FamilyActivity> controller = Robolectric.buildActivity(FamilyActivity.class, main).setup();
		finishRequests();
		assertEquals("无内容", text(controller.get(), R.id.msg_new_short));
		assertToast("服务器繁忙，请稍后重试.");
		// A full pause, stop, restart, start and resume cycle starts the requests again, and the
		// screen must come through them without finishing.
		controller.pause().stop().restart().start().resume();
		finishRequests();
		assertFalse(controller.get().isFinishing());
	}
}
