/*
 * Base class that every app test extends. Before each test it starts and resets SchoolServer and
 * clears the app's static state; after each test it drains queued background requests. waitFor
 * pumps the main looper until a condition holds. The login helpers go through LoginActivity's real
 * views, and sendToLi posts forms straight to SERVER_URL through the app's HttpUtil.
 */
package com.telnovik.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telnovik.teacher.activity.FamilyActivity;
import com.telnovik.teacher.activity.LoginActivity;
import com.telnovik.teacher.bean.MessageContent;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.json.EntityParser;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.utils.Constant;
import com.telnovik.teacher.utils.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * The host's part for every test: the school server's replacement, a fresh app process per
 * test (the process-wide singletons of the app start empty), and waiting for the app's background
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * post() sends its forms to this address.
	 */
	public static final String SERVER_URL = "http://service.example/interface/HttpHandler.ashx";

	static {
		// DealPicActivity, ShowPicActivity and PicPreViewActivity end their own process with
		// System.exit(0); here every process shares the test JVM.
		System.setSecurityManager(new SecurityManager() {
			// Empty, so that installing this manager denies nothing but the exit below.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Refuses the exit only when an activity of the app is on the call stack, so the
				// test runner can still end the JVM.
				for (StackTraceElement frame : new Throwable().getStackTrace()) {
					if (frame.getClassName().startsWith("com.telnovik.teacher.activity.")) {
						throw new SecurityException("System.exit(" + status + ") of an app process");
					}
				}
			}
		});
	}

	@Before
	public void startServer() throws Exception {
		SchoolServer.start();
		SchoolServer.reset();
		// Private statics are cleared by reflection; the public ones below are set directly.
		setStatic(EntityParser.class, "instance", null);
		setStatic(ToastUtil.class, "toast", null);
		FamilyActivity.adapter = null;
		Constant.Login.VISIT_URL = "";
	}

	/**
	 * Lets the requests that a test leaves queued finish within it: one that ran in the next test
	 * would make the app's singletons again from this test's context and its stale token.
	 */
	@After
	public void finishRequests() {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so the marker runs only
		// after every task queued before it. Tasks run on other executors are not awaited.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		// A final idle lets the main-thread callbacks those tasks posted, such as onPostExecute,
		// run inside this test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// Needed for private fields; passing null as the target works because the field is static.
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main looper until the condition holds, while the app's requests run. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first runs the callbacks that background work posted, so a condition that is
			// already true returns after one pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Gives up 20 seconds after the call; the 10 ms sleep lets request threads make
			// progress between passes.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Text of the last toast that ToastUtil showed. */
	public static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		// Reads R.id.toastTv, so it works only for toasts built with a view holding that id; it
		// gives null when no toast was shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastTv)).getText().toString();
	}

	/** Types the number and password into the login screen and taps login. */
	public static LoginActivity typeLogin(String mobile, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.phone_number_et)).setText(mobile);
		((EditText) activity.findViewById(R.id.login_number_et)).setText(password);
		// Returns without waiting for the login request.
		activity.findViewById(R.id.login_btn).performClick();
		return activity;
	}

	/** Logs in through the login screen and returns the intent it starts (the main screen). */
	public static Intent login(String mobile, String password) {
		LoginActivity activity = typeLogin(mobile, password);
		// peek leaves the intent in place for getNextStartedActivity, which then takes it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the activity that the intent names, as the system would. */
	public static <T extends Activity> T start(Intent intent) {
		try {
			// The cast is unchecked, and the intent must name an explicit component.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Teacher 3 (张伟) logs in and sends a 校内通知 to teacher 2 (李晓梅), as his own app would. */
	public static void sendToLi(MessageContent content) throws Exception {
		JsonObject login = post("ac", "authenticate", "Mobile", "18600000003", "Pwd", "333333", "UserType", "2");
		// Posts straight to the server with the token from authenticate, bypassing the app's UI;
		// the test fails unless Result is "0".
		JsonObject sent = post("ac", "sendteachermsg", "Token", login.get("Token").getAsString(), "Tid", "3", "Users", "2",
				"FunctionId", "2", "Content", GsonParser.getInstance().setMessageContentStr(content));
		assertEquals("0", sent.get("Result").getAsString());
	}

	private static JsonObject post(String... kv) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			// Even positions are keys and odd ones values; a repeated key keeps its last value.
			form.put(kv[i], kv[i + 1]);
		}
		// The reply body is parsed as one JSON object.
		return new Gson().fromJson(HttpUtil.getResponseForPost(SERVER_URL, form), JsonObject.class);
	}

	public static void assertToast(String expected) {
		assertEquals(expected, lastToast());
	}
}
