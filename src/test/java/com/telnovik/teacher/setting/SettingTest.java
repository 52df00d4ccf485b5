/*
 * Tests the settings screen opened from the main screen's drawer: feedback sent to the stub
 * server, the version check with its update dialog, and logout. openSettings() stores the main
 * screen in a field, which the logout test reads to check that the main screen closes too.
 * sendFeedBack() checks the character counter before pressing send, so it also covers the counter.
 */
package com.telnovik.teacher.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovik.teacher.AppTestCase;
import com.telnovik.teacher.R;
import com.telnovik.teacher.activity.FamilyActivity;
import com.telnovik.teacher.activity.LoginActivity;
import com.telnovik.teacher.bean.Function;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import schoolserver.SchoolServer;

public class SettingTest extends AppTestCase {

	private FamilyActivity family;

	/** Logs in, waits for the main screen's drawer and taps 系统设置 there. */
	private SettingActivity openSettings() {
		family = start(login("15900000002", "222222"));
		waitFor(() -> FamilyActivity.adapter != null && FamilyActivity.adapter.getCount() > 0);
		ViewGroup grid = (ViewGroup) family.findViewById(R.id.content);
		for (int i = 0; i < FamilyActivity.adapter.getCount(); i++) {
			if ("系统设置".equals(((Function) FamilyActivity.adapter.getItem(i)).getTfunctionname())) {
				family.onItemSelected(i, grid);
			}
		}
		return start(shadowOf(family).getNextStartedActivity());
	}

	private void sendFeedBack(SettingActivity settings, String text) {
		settings.findViewById(R.id.feed_back).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.feed_back_et)).setText(text);
		// The counter shows the text's length in characters, for example 3 for three spaces.
		assertEquals(String.valueOf(text.length()), ((TextView) dialog.findViewById(R.id.feed_back_et_num)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void feedBackReachesTheServer() {
		SettingActivity settings = openSettings();
		// The label shows the installed version, which is also the Version field sent with
		// feedback.
		assertEquals("检查新版本，当前版本：1.0", ((TextView) settings.findViewById(R.id.update_version)).getText().toString());
		sendFeedBack(settings, "希望增加成绩查询");
		waitFor(() -> "反馈成功,谢谢您的意见".equals(lastToast()));
		Map<String, String> f = SchoolServer.state().feedback.get(0);
		assertEquals("希望增加成绩查询", f.get("Content"));
		assertEquals("2", f.get("Uid"));
		// The feedback carries the server's own school id and the logged-in user's id.
		assertEquals(SchoolServer.state().Sid, f.get("SchoolId"));
		assertEquals("1.0", f.get("Version"));
	}

	@Test
	public void logoutPrefillsTheNumberAndClosesTheMainScreen() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.exit).performClick();
		// Logging out closes the main screen as well as the settings screen.
		waitFor(() -> family.isFinishing());
		LoginActivity login = start(shadowOf(settings).getNextStartedActivity());
		// The login screen comes back with the last number already filled in.
		assertEquals("15900000002", ((EditText) login.findViewById(R.id.phone_number_et)).getText().toString());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void newerVersionShowsTheUpdateDialog() {
		SettingActivity settings = openSettings();
		// Raising the server's version above the installed 1.0 makes the check find a newer one.
		SchoolServer.state().Version.version = "1.1";
		settings.findViewById(R.id.update_version).performClick();
		// A progress dialog is shown while checking; the wait ends when a different dialog has
		// replaced it.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已有新版本，是否升级？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Accepting opens the server's apk url with a plain view intent.
		assertEquals(SchoolServer.state().Version.apkurl, view.getDataString());
	}

	@Test
	public void emptyFeedBackIsRefusedBeforeAnyRequest() {
		SettingActivity settings = openSettings();
		// Text of only spaces counts as empty.
		sendFeedBack(settings, "   ");
		waitFor(() -> true);
		assertEquals("反馈内容不能为空", lastToast());
		// No feedback reached the server, so the refusal came before any request.
		assertTrue(SchoolServer.state().feedback.isEmpty());
	}
}
