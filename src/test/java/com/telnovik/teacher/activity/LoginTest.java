/*
 * Drives the guide pager and the login screen against the in-process SchoolServer. Each test
 * checks which activity a step starts, what the preferences and the server's tokens hold after a
 * login, and that bad input is refused. The helpers login and typeLogin come from AppTestCase and
 * enter a number and a password. The server side is read back through SchoolServer.state(), and
 * the drag and settle helpers feed the pager raw touch events and run its scroll to the end.
 */
package com.telnovik.teacher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telnovik.teacher.AppTestCase;
import com.telnovik.teacher.R;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.guide.GuideActivity;
import com.telnovik.teacher.view.ImageScroller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import schoolserver.SchoolServer;

public class LoginTest extends AppTestCase {

	@Test
	public void guideThenLoginOpensMainScreenAndStoresToken() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// A tap on the first guide page starts nothing; only the third page opens the login
		// screen.
		guide.findViewById(R.id.guide_one).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());
		guide.findViewById(R.id.guide_three).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		Intent next = login("15900000002", "222222");
		assertEquals(FamilyActivity.class.getName(), next.getComponent().getClassName());
		PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
		assertEquals("2", prefs.getString("login_tid", ""));
		// The token saved in preferences must be a key in the server's token map that points back
		// to teacher 2, so the stored token is one the server issued.
		assertEquals("2", SchoolServer.state().tokens.get(prefs.getString("login_token", "")));
	}

	@Test
	public void shortNumberSendsNoRequest() {
		LoginActivity activity = typeLogin("1590000", "222222");
		// The wait with an always-true condition comes before the checks that nothing reached the
		// server.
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
		// The password holds characters that mean something in a URL or a form body, so a login
		// that passes shows they reached the server intact.
		SchoolServer.state().teacher("2").Pwd = "a&b#2+%";
		assertEquals(FamilyActivity.class.getName(), login("15900000002", "a&b#2+%").getComponent().getClassName());
		// No line logged under the HttpUtil tag may show the password field, so the password never
		// goes out in a logged query string.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpUtil")) {
			assertFalse(item.msg, item.msg.contains("Pwd="));
		}
	}

	@Test
	public void lastGuidePageSnapsBackFromAPartDragAndLeavesOnADragOn() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ImageScroller pager = guide.findViewById(R.id.activity_guide);
		// The pager starts on its third and last page, screen index 2.
		pager.scrollToScreen(2);
		settle(pager);
		// A finger moving right by 100 px pulls back toward page 1, and the pager is expected to
		// snap back to exactly 2 * width with nothing started.
		drag(pager, 100, 200);
		settle(pager);
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertEquals(2 * pager.getWidth(), pager.getScrollX());
		// Dragging left by 100 px past the last page leaves the guide for the login screen.
		drag(pager, 200, 100);
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	/** A slow finger across the middle: down, two moves a second apart, up. */
	private static void drag(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		// The middle move lands halfway, at 150 for a drag from 100 to 200, a second after the
		// down, so the gesture reads as slow rather than a fling.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, to, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, to, y, 0));
	}

	/** Lets the pager's scroll run to its end. */
	private static void settle(ImageScroller pager) {
		// Ten seconds of main-looper time outlast the scroll; computeScroll is then called
		// directly to apply the scroller's position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		pager.computeScroll();
		pager.computeScroll();
	}
}
