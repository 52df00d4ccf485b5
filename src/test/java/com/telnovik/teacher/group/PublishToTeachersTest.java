/*
 * Robolectric tests that follow a school notice from the main screen's icon, through
 * SelectTeacherActivity's contact list, into PublishWorkActivity and on to the stub SchoolServer.
 * teachers() opens the selection screen and stores the main screen in a field. confirm() then
 * hands the selection's result back to that same main screen, so teachers() must run first in each
 * test. The checks cover the server deliveries, the local outbox record, pinyin ordering, search
 * filtering, an empty selection and a recreate of the compose screen.
 */
package com.telnovik.teacher.group;

import static com.telnovik.teacher.activity.PublishTest.mainScreen;
import static com.telnovik.teacher.activity.PublishTest.row;
import static com.telnovik.teacher.activity.PublishTest.send;
import static com.telnovik.teacher.activity.PublishTest.tapIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.telnovik.teacher.AppTestCase;
import com.telnovik.teacher.R;
import com.telnovik.teacher.activity.FamilyActivity;
import com.telnovik.teacher.activity.PublishWorkActivity;
import com.telnovik.teacher.bean.Teacher;
import com.telnovik.teacher.biz.BoxBiz;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.School;
import schoolserver.SchoolServer;

public class PublishToTeachersTest extends AppTestCase {

	/**
	 * Set by teachers() and read by confirm(); confirm() fails with a null screen unless
	 * teachers() ran earlier in the same test.
	 */
	private FamilyActivity main;

	/** 校内通知 → the school's teachers, once loaded. */
	private SelectTeacherActivity teachers() {
		main = mainScreen();
		tapIcon(main, "校内通知");
		// The icon tap only records an intent on the main screen's shadow, so the selection screen
		// is launched from that recorded intent.
		SelectTeacherActivity select = start(shadowOf(main).getNextStartedActivity());
		ListView list = select.findViewById(R.id.contact_list);
		// Rows appear only after the teacher list has loaded, which is why later row lookups come
		// after this wait.
		waitFor(() -> list.getChildCount() > 0);
		return select;
	}

	/**
	 * Reads the adapter rather than the child views, so the result is the adapter's current,
	 * possibly filtered, data in display order.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Teacher) list.getAdapter().getItem(i)).Tname);
		}
		return names;
	}

	/** OK on the teacher list, its result handed to the main screen, which opens the compose screen. */
	private ActivityController<PublishWorkActivity> confirm(SelectTeacherActivity select) {
		select.findViewById(R.id.add_okButton).performClick();
		// The selection screen answers with the TO_SELECT_TEACHER constant as its result code, and
		// the same constant is reused as the request code below.
		assertEquals(SelectTeacherActivity.TO_SELECT_TEACHER, shadowOf(select).getResultCode());
		// Delivers the result as if the main screen had asked for it; the main screen reacts by
		// starting the compose screen, which the next line picks up.
		shadowOf(main).receiveResult(select.getIntent(), SelectTeacherActivity.TO_SELECT_TEACHER, shadowOf(select).getResultIntent());
		// setup() takes the activity through create, start and resume, so the compose screen is
		// ready for input.
		return Robolectric.buildActivity(PublishWorkActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	@Test
	public void twoTeachersPickedReceiveTheText() throws Exception {
		SelectTeacherActivity select = teachers();
		ListView list = select.findViewById(R.id.contact_list);
		row(list, "陈静").performClick();
		row(list, "刘洋").performClick();
		PublishWorkActivity publish = confirm(select).get();
		send(publish, "周五下午开教研会");
		// The compose screen finishes itself only after a successful send, so this waits for the
		// round trip.
		waitFor(publish::isFinishing);

		assertEquals("发送成功..", lastToast());
		List<School.Delivery> deliveries = SchoolServer.state().deliveries;
		assertEquals(2, deliveries.size());
		// One delivery per picked teacher, in the order they were tapped.
		assertEquals(Arrays.asList("4", "5"), Arrays.asList(deliveries.get(0).Tid, deliveries.get(1).Tid));
		assertEquals("sendteachermsg", deliveries.get(0).message.Kind);
		assertEquals("2", deliveries.get(0).message.Functionid);
		// The local outbox row joins the receiver names with commas, in pick order.
		assertEquals("陈静,刘洋", new BoxBiz(publish).getAllSendData().get(0).getReceiveNames());
	}

	@Test
	public void listIsSortedByPinyinAndSearchFiltersIt() {
		SelectTeacherActivity select = teachers();
		ListView list = select.findViewById(R.id.contact_list);
		// Full pinyin is compared letter by letter: a name starting liu comes before one starting
		// lix because u precedes x, even though both surnames start with l.
		assertEquals(Arrays.asList("陈静", "刘洋", "李晓梅", "王建国", "张伟"), names(list));
		((EditText) select.findViewById(R.id.contact_filter)).setText("张");
		// Typing a character narrows the list; the wait ends when exactly one row is left.
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(Arrays.asList("张伟"), names(list));
		list.getChildAt(0).performClick();
		select.findViewById(R.id.add_okButton).performClick();
		// The picked teachers come back as a serializable list under the customData extra.
		List<Teacher> picked = (List<Teacher>) shadowOf(select).getResultIntent().getSerializableExtra("customData");
		assertEquals(1, picked.size());
		assertEquals("3", picked.get(0).Tid);
	}

	@Test
	public void sendWithNoTeacherIsRefused() {
		SelectTeacherActivity select = teachers();
		ListView list = select.findViewById(R.id.contact_list);
		row(list, "陈静").performClick();
		// A second tap on the same row unselects it, so the confirmed selection is empty.
		row(list, "陈静").performClick();
		PublishWorkActivity publish = confirm(select).get();
		send(publish, "周五下午开教研会");
		assertEquals("接收人不能为空.", lastToast());
		waitFor(() -> true);
		// No message reached the server, so the refusal happened before any request.
		assertTrue(SchoolServer.state().messages.isEmpty());
	}

	@Test
	public void pickedTeacherOutlivesARecreate() {
		SelectTeacherActivity select = teachers();
		row((ListView) select.findViewById(R.id.contact_list), "陈静").performClick();
		ActivityController<PublishWorkActivity> publish = confirm(select);
		// recreate() destroys and rebuilds the compose screen; the picked recipient has to survive
		// this for the send to reach anyone.
		publish.recreate();
		send(publish.get(), "周五下午开教研会");
		waitFor(publish.get()::isFinishing);
		// The delivery goes to the Tid of the teacher picked before the recreate.
		assertEquals("4", SchoolServer.state().deliveries.get(0).Tid);
	}
}
