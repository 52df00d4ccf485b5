package com.telnovik.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovik.teacher.AppTestCase;
import com.telnovik.teacher.R;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.guide.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import schoolserver.SchoolServer;

public class LoginJobTest extends AppTestCase {

	@Test
	public void guideThenLoginOpensMainScreenAndStoresToken() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.guide_one).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());
		guide.findViewById(R.id.guide_three).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		Intent next = login("15900000002", "222222");
		assertEquals(FamilyActivity.class.getName(), next.getComponent().getClassName());
		PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
		assertEquals("2", prefs.getString("login_tid", ""));
		assertEquals("2", SchoolServer.state().tokens.get(prefs.getString("login_token", "")));
	}

	@Test
	public void shortNumberSendsNoRequest() {
		LoginActivity activity = typeLogin("1590000", "222222");
		waitFor(() -> true);
		assertEquals("您输入的手机号码无效，请重新输入", lastToast());
		assertEquals("4", ((TextView) activity.findViewById(R.id.login_showNumber)).getText().toString());
		assertTrue(SchoolServer.state().tokens.isEmpty());
	}

	@Test
	public void wrongPasswordToastsAndEmptiesTheField() {
		LoginActivity activity = typeLogin("15900000002", "999999");
		waitFor(() -> "您输入的密码与手机密码不匹配，请重新输入".equals(lastToast()));
		assertEquals("", ((EditText) activity.findViewById(R.id.login_number_et)).getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void passwordWithAmpersandAndHashLogsInAndStaysOutOfUrls() {
		SchoolServer.state().teacher("2").Pwd = "a&b#2+%";
		assertEquals(FamilyActivity.class.getName(), login("15900000002", "a&b#2+%").getComponent().getClassName());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpUtil")) {
			assertFalse(item.msg, item.msg.contains("Pwd="));
		}
	}
}
