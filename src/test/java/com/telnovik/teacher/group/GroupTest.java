/*
 * Drives group management: the manager screen lists either student groups, whose row 0 is the
 * common classes, or teacher groups. Its footer starts a new group through GroupTitleActivity and
 * then a student or teacher picker, and a row's menu opens members, rename or delete. Results are
 * handed back by hand, from picker to title screen to manager, and each change is checked against
 * SchoolServer's group list. Helpers open the screen, read rows, drive the menu and its dialogs,
 * and find teacher 2's single group of a given type. Further tests cover refused requests,
 * recycled row views and the phone contact picker fed by a provider with fixed rows.
 */
package com.telnovik.teacher.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.teacher.AppTestCase;
import com.telnovik.teacher.R;
import com.telnovik.teacher.activity.FamilyActivity;
import com.telnovik.teacher.adapter.TeacherGroupAdapter;
import com.telnovik.teacher.bean.ClassInfo;
import com.telnovik.teacher.bean.Contact;
import com.telnovik.teacher.bean.Teacher;
import com.telnovik.teacher.group.bean.TeacherGroup;
import com.telnovik.teacher.group.bean.StudentGroups;
import com.telnovik.teacher.group.bean.Studentgroup;
import com.telnovik.teacher.view.IphoneClearEditText;
import com.telnovik.teacher.view.NotiDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import schoolserver.School;
import schoolserver.SchoolServer;

public class GroupTest extends AppTestCase {

	@Test
	public void studentGroupIsCreatedRenamedAndDeleted() {
		ListView list = openManager();
		// Row 0 is the common classes, which here hold two classes.
		assertEquals("常用班级(2个班)", row(list, 0));
		GroupTitleActivity title = newGroup(list, "兴趣小组");
		SelectStudentActivity pick = start(shadowOf(title).peekNextStartedActivityForResult().intent);
		ExpandableListView students = pick.findViewById(R.id.studentList_listview);
		// Child 0 of group 0 and child 1 of group 1 are picked, students 10101 and 10202.
		students.getExpandableListAdapter().getChildView(0, 0, false, null, students).performClick();
		students.getExpandableListAdapter().getChildView(1, 1, false, null, students).performClick();
		pick.findViewById(R.id.top_bar_right_btn).performClick();
		returnResult(list, title, pick);
		// In these tests type 1 is the student group, type 2 the teacher group and type 0 the
		// common classes.
		School.Group group = serverGroup("1");
		assertEquals(Arrays.asList("10101", "10202"), group.ids);
		assertEquals("兴趣小组(2人)", row(list, 1));
		// The list row and the server record share the same group id.
		assertEquals(group.Groupid, ((Studentgroup) list.getAdapter().getItem(1)).Groupid);

		rename(list, 1, "数学小组");
		waitFor(() -> "数学小组(2人)".equals(row(list, 1)));
		assertEquals("数学小组", group.Groupname);
		// Renaming leaves the members unchanged.
		assertEquals(Arrays.asList("10101", "10202"), group.ids);

		// Menu entry 2 opens the confirm dialog; confirming deletes the group and leaves two rows,
		// the common classes and the footer.
		menu(list, 1, 2).findViewById(R.id.notice_confirm).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertFalse(SchoolServer.state().groups.contains(group));
	}

	@Test
	public void teacherGroupIsRenamedAtItsRow() {
		ListView list = openManager();
		((Activity) list.getContext()).findViewById(R.id.group_teacher).performClick();
		// Switching tabs swaps in a TeacherGroupAdapter once the teachers arrive.
		waitFor(() -> list.getAdapter() instanceof TeacherGroupAdapter);
		GroupTitleActivity title = newGroup(list, "年级组");
		SelectTeacherActivity pick = start(shadowOf(title).peekNextStartedActivityForResult().intent);
		ListView teachers = pick.findViewById(R.id.contact_list);
		waitFor(() -> teachers.getAdapter() != null);
		for (int i = 0; i < teachers.getAdapter().getCount(); i++) {
			// Teachers 张伟 and 陈静, ids 3 and 4, are picked wherever they sit in the list.
			if (Arrays.asList("张伟", "陈静").contains(((Teacher) teachers.getAdapter().getItem(i)).Tname)) {
				teachers.getAdapter().getView(i, null, teachers).performClick();
			}
		}
		pick.findViewById(R.id.add_okButton).performClick();
		returnResult(list, title, pick);
		School.Group group = serverGroup("2");
		List<String> members = group.ids;
		// Only the two members are checked, not their order.
		assertTrue(members.size() == 2 && members.containsAll(Arrays.asList("3", "4")));
		assertEquals("年级组(2人)", row(list, 0));

		// rename returns the text the dialog showed before typing, so the old name must be
		// offered.
		assertEquals("年级组", rename(list, 0, "教研组"));
		waitFor(() -> "教研组(2人)".equals(row(list, 0)));
		assertEquals("教研组", group.Groupname);
		assertEquals(members, group.ids);
	}

	@Test
	public void blankNameRowZeroAndRefusedTeacherReplyChangeNothing() {
		// Without the main screen, which caches both lists at its start, each tab fetches its own.
		login("15900000002", "222222");
		ListView list = open(new Intent(RuntimeEnvironment.getApplication(), GroupManagerActivity.class));
		rename(list, 0, "  ");
		assertToast("群组名不能为空");
		// The delete entry on the common classes row opens no confirm dialog.
		assertFalse(menu(list, 0, 2) instanceof NotiDialog);
		assertEquals("常用班级(2个班)", row(list, 0));
		assertTrue(SchoolServer.state().groups.isEmpty());

		SchoolServer.state().tokens.clear();
		((Activity) list.getContext()).findViewById(R.id.group_teacher).performClick();
		// With the token cleared, the teacher fetch fails with a toast and the list keeps no
		// adapter.
		waitFor(() -> "操作失败，请稍后再试".equals(lastToast()));
		assertNull(list.getAdapter());
	}

	@Test
	public void commonClassesAreAddedThenUpdated() {
		ListView list = openManager();
		editCommonClasses(list, "二年级一班");
		School.Group group = serverGroup("0");
		assertEquals(Arrays.asList("101", "102", "201"), group.ids);
		assertEquals("常用班级(3个班)", row(list, 0));

		// Tapping 一年级一班 again takes 101 out, leaving 102 and 201.
		editCommonClasses(list, "一年级一班");
		// The update changes the same server group rather than adding a second one.
		assertEquals(group, serverGroup("0"));
		assertEquals(Arrays.asList("102", "201"), group.ids);
		assertEquals("常用班级(2个班)", row(list, 0));
	}

	/** Logs in as 李晓梅, taps 群组管理 on the main screen's bottom grid; returns the group list. */
	private static ListView openManager() {
		FamilyActivity family = start(login("15900000002", "222222"));
		GridView grid = family.findViewById(R.id.operations);
		// The wait lasts until every adapter item is laid out as a child, so getChildAt can reach
		// the icons.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i).findViewById(R.id.txt)).getText().toString().equals("群组管理")) {
				View icon = grid.getChildAt(i).findViewById(R.id.img);
				int[] at = new int[2];
				// The tap lands one pixel inside the icon's on-screen location.
				icon.getLocationOnScreen(at);
				icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
				icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
			}
		}
		return open(shadowOf(family).getNextStartedActivity());
	}

	private static ListView open(Intent intent) {
		GroupManagerActivity manager = start(intent);
		ListView list = manager.findViewById(R.id.activity_group_list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/** The name and count that the row shows. */
	private static String row(ListView list, int position) {
		View view = list.getAdapter().getView(position, null, list);
		// The name and the count are joined, so 常用班级 and (2个班) read as 常用班级(2个班).
		return ((TextView) view.findViewById(R.id.group_item_name)).getText().toString()
				+ ((TextView) view.findViewById(R.id.group_item_num)).getText();
	}

	/** Taps the footer 新建, types the name and taps next. */
	private static GroupTitleActivity newGroup(ListView list, String name) {
		// The footer is the adapter's last position.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.groupManager_new_l).performClick();
		// peek leaves the request queued, so returnResult can later take it with
		// getNextStartedActivityForResult.
		GroupTitleActivity title = start(shadowOf((Activity) list.getContext()).peekNextStartedActivityForResult().intent);
		((EditText) title.findViewById(R.id.title_ed)).setText(name);
		title.findViewById(R.id.next_btn).performClick();
		return title;
	}

	/** Hands the picker's result to GroupTitleActivity and that one's result to the manager. */
	private static void returnResult(ListView list, GroupTitleActivity title, Activity pick) {
		// The picker must have finished before its result is read.
		waitFor(pick::isFinishing);
		// The title screen's own request to the picker is taken here and answered with the
		// picker's code and intent.
		shadowOf(title).receiveResult(shadowOf(title).getNextStartedActivityForResult().intent,
				shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// Once the picker has answered, the title screen finishes with its own result.
		assertTrue(title.isFinishing());
		Activity manager = (Activity) list.getContext();
		// The manager's queued request is answered with the title screen's result, which adds the
		// row.
		shadowOf(manager).receiveResult(shadowOf(manager).getNextStartedActivityForResult().intent,
				shadowOf(title).getResultCode(), shadowOf(title).getResultIntent());
	}

	/** Taps the row, then the menu entry (0 members, 1 rename, 2 delete); returns the last dialog. */
	private static Dialog menu(ListView list, int position, int action) {
		// An item click on the row opens the menu dialog.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.sel_list);
		// A second item click, in the dialog's list, runs the chosen entry.
		menu.performItemClick(menu.getAdapter().getView(action, null, menu), action, action);
		return ShadowDialog.getLatestDialog();
	}

	/** Renames the row through EditDialog; returns the name that the dialog offered. */
	private static String rename(ListView list, int position, String name) {
		Dialog dialog = menu(list, position, 1);
		EditText text = dialog.findViewById(R.id.edi_content);
		String old = text.getText().toString();
		text.setText(name);
		dialog.findViewById(R.id.notice_confirm).performClick();
		waitFor(() -> true);
		return old;
	}

	/** The one group of that GroupType that 李晓梅 has on the server. */
	private static School.Group serverGroup(String type) {
		// The filter keeps teacher 2's groups of that type, and exactly one must exist, so a
		// duplicate group fails the test.
		List<School.Group> found = SchoolServer.state().groups.stream()
				.filter(g -> g.Tid.equals("2") && g.GroupType.equals(type)).toList();
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** Row 0's members: AddStudentGroupActivity with the class tapped, its result handed back. */
	private static void editCommonClasses(ListView list, String className) {
		menu(list, 0, 0);
		Activity manager = (Activity) list.getContext();
		// The members entry on row 0 starts AddStudentGroupActivity for a result.
		Intent intent = shadowOf(manager).getNextStartedActivityForResult().intent;
		AddStudentGroupActivity edit = start(intent);
		ListView classes = edit.findViewById(R.id.add_student_list);
		waitFor(() -> classes.getAdapter() != null);
		for (int i = 0; i < classes.getAdapter().getCount(); i++) {
			// Every class with that name is tapped through its click layout.
			if (((ClassInfo) classes.getAdapter().getItem(i)).getCname().equals(className)) {
				classes.getAdapter().getView(i, null, classes).findViewById(R.id.student_list_clickLayout).performClick();
			}
		}
		edit.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(edit::isFinishing);
		// The editor's result is handed back on the same request intent.
		shadowOf(manager).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	@Test
	public void groupRowsAndFooterTakeEachOthersRecycledViews() {
		ListView list = openManager();
		GroupManagerActivity manager = (GroupManagerActivity) list.getContext();
		TeacherGroup group = new TeacherGroup();
		group.Groupname = "年级组";
		group.Items = Arrays.asList();
		// The same checks run on the student adapter and on a teacher adapter holding one group.
		for (ListAdapter a : Arrays.asList(list.getAdapter(), new TeacherGroupAdapter(manager, Arrays.asList(group), manager))) {
			// Position 0 is built with the footer's view as convertView, so the adapter must not
			// reuse a footer view as a row.
			View row = a.getView(0, a.getView(a.getCount() - 1, null, list), list);
			assertEquals(a == list.getAdapter() ? "常用班级" : "年级组", ((TextView) row.findViewById(R.id.group_item_name)).getText().toString());
			// The footer built from a row's view must still hold the new-group control.
			assertNotNull(a.getView(a.getCount() - 1, row, list).findViewById(R.id.groupManager_new_l));
		}
	}

	@Test
	public void studentTabWithNoListLoadedShowsNoRows() {
		login("15900000002", "222222");
		// Clearing the tokens makes every later request fail.
		SchoolServer.state().tokens.clear();
		GroupManagerActivity manager = start(new Intent(RuntimeEnvironment.getApplication(), GroupManagerActivity.class));
		manager.findViewById(R.id.group_teacher).performClick();
		waitFor(() -> "操作失败，请稍后再试".equals(lastToast()));
		manager.findViewById(R.id.group_student).performClick();
		// Switching back to the student tab after the failure shows no list.
		assertNull(((ListView) manager.findViewById(R.id.activity_group_list)).getAdapter());
	}

	@Test
	public void pickersWithNoListBuiltCloseOnConfirm() {
		login("15900000002", "222222");
		SchoolServer.state().tokens.clear();
		// Position -1 and a title start the teacher picker for a new group.
		SelectTeacherActivity teachers = start(new Intent(RuntimeEnvironment.getApplication(), SelectTeacherActivity.class)
				.putExtra("position", -1).putExtra("grouptitle", "年级组"));
		waitFor(() -> "操作失败，请稍后再试".equals(lastToast()));
		((EditText) teachers.findViewById(R.id.contact_filter)).setText("张");
		// Filtering and select all with no list loaded must not stop OK from closing the picker.
		teachers.findViewById(R.id.add_selectAll).performClick();
		teachers.findViewById(R.id.add_okButton).performClick();
		assertTrue(teachers.isFinishing());

		StudentGroups refused = new StudentGroups();
		// The StudentGroups handed in carries Result -2 and one group without items.
		refused.Result = "-2";
		refused.Studentgroup = new ArrayList<>(List.of(new Studentgroup()));
		refused.Studentgroup.get(0).Items = new ArrayList<>();
		SelectStudentActivity students = start(new Intent(RuntimeEnvironment.getApplication(), SelectStudentActivity.class)
				.putExtra("position", -1).putExtra("grouptitle", "兴趣小组").putExtra("studentGroups", refused));
		students.findViewById(R.id.top_bar_right_btn).performClick();
		assertTrue(students.isFinishing());
	}

	/** The phone's contacts: 张三 (1) and 李四 (2); the filter is not applied. */
	public static class Phones extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor takes the caller's projection, and addRow needs as many values as there
			// are columns, so queries must ask for nine columns.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {1, "1", "张三", "13800000001", 0, "1", 2, "k1", "ZHANG"});
			c.addRow(new Object[] {2, "2", "李四", "13800000002", 0, "2", 2, "k2", "LI"});
			return c;
		}

		/**
		 * The other provider methods do nothing.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void contactPickKeepsTapsAcrossFilterRequeries() {
		// Phones is registered under the contacts authority so that the picker's queries reach it.
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		Contact zhang = new Contact();
		zhang.setContactId("1");
		// 张三 comes in already selected.
		SelectContactActivity pick = start(new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class)
				.putExtra("selectedList", new ArrayList<>(List.of(zhang))));
		ListView list = pick.findViewById(R.id.contact_list);
		EditText filter = ((IphoneClearEditText) pick.findViewById(R.id.contact_filter)).getEditText();
		// Here the start's query answers before the screen listens; each typed letter queries again.
		filter.setText("李");
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 is 李四.
		list.getAdapter().getView(1, null, list).performClick();
		filter.setText("李四");
		// 李四 is still picked, so this tap takes it back.
		list.getAdapter().getView(1, null, list).performClick();
		pick.findViewById(R.id.top_bar_right_btn).performClick();
		List<Contact> back = (List<Contact>) shadowOf(pick).getResultIntent().getSerializableExtra("backData");
		// Only 张三 remains, the contact that was preselected.
		assertEquals(List.of("1"), back.stream().map(Contact::getContactId).toList());
	}
}
