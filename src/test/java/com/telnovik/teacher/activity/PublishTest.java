/*
 * Exercises sending homework from the main screen and checks the message as the server received it
 * and as the local sent box keeps it. The drawer icon opens the recipient picker, the rows picked
 * there lead to the compose screen, and its send button posts to SchoolServer. The tests then read
 * the post back as School.Sent records and uploaded files. The static helpers walk that path step
 * by step and add a picture or a recorded voice the way the gallery and the microphone would;
 * other test classes reuse them. Further tests cover titles, faces, refusals, failed uploads and a
 * screen restored from saved state.
 */
package com.telnovik.teacher.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnovik.teacher.App;
import com.telnovik.teacher.AppTestCase;
import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.Message;
import com.telnovik.teacher.bean.HighLightDb;
import com.telnovik.teacher.bean.MessageContent;
import com.telnovik.teacher.biz.BoxBiz;
import com.telnovik.teacher.biz.MainBiz;
import com.telnovik.teacher.group.bean.Studentlist;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.utils.MediaManager;
import com.telnovik.teacher.view.FaceEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import schoolserver.School;
import schoolserver.SchoolServer;

public class PublishTest extends AppTestCase {

	/** Logs in as 李晓梅 (Tid 2) and waits until the main screen holds its functions, types and groups. */
	public static FamilyActivity mainScreen() {
		FamilyActivity main = start(login("15900000002", "222222"));
		MainBiz cache = new MainBiz(main);
		// The requests run one after another; the teacher groups come last.
		waitFor(() -> cache.getCacheData("getCustomGroupMngTeacher") != null);
		waitFor(() -> true);
		return main;
	}

	/** Taps the drawer icon of that name. */
	public static void tapIcon(FamilyActivity main, String name) {
		GridView grid = main.findViewById(R.id.content);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each item is built fresh from the adapter, not taken from the grid's children, so an
			// icon that is not laid out can still be tapped; the loop does not stop at a match.
			View item = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) item.findViewById(R.id.txt)).getText().toString())) {
				View img = item.findViewById(R.id.img);
				// A down and an up at (1, 1) inside the icon image make the tap.
				img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
				img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
			}
		}
	}

	/** The row of the list that shows the text. */
	public static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// A TextView matches on its exact text; a ViewGroup matches when any view inside it
			// does, searched depth first.
			if (v instanceof TextView ? text.equals(((TextView) v).getText().toString())
					: v instanceof ViewGroup && row((ViewGroup) v, text) != null) {
				// Each level of the recursion returns its own child, so the caller gets the list's
				// direct child and performClick goes to the whole row.
				return v;
			}
		}
		return null;
	}

	/** 布置作业 → the recipients' tab, the rows picked → OK → the compose screen. */
	static PublishWorkActivity compose(FamilyActivity main, int tab, String... rows) {
		tapIcon(main, "布置作业");
		AddContactActivity add = start(shadowOf(main).getNextStartedActivity());
		// tab is a button id: the first and third tabs have their own lists, and any other id uses
		// the second tab's list.
		add.findViewById(tab).performClick();
		waitFor(() -> true);
		// With no names given nothing is picked, which leaves the message without recipients.
		for (String name : rows) {
			ViewGroup list = add.findViewById(tab == R.id.add_firstButton ? R.id.add_firstList
					: tab == R.id.add_thirdButton ? R.id.add_thirdList : R.id.add_secondList);
			row(list, name).performClick();
		}
		add.findViewById(R.id.add_okButton).performClick();
		// The picker's OK starts the compose screen, and start builds it from that intent.
		return start(shadowOf(add).getNextStartedActivity());
	}

	/** Hands the compose screen a small picture as the gallery would. */
	static File pickPicture(PublishWorkActivity publish) throws Exception {
		// The decoded bytes are written to homework.png in the cache dir, and tests later compare
		// that file with the upload.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "homework.png");
		Files.write(png.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		publish.findViewById(R.id.publish_bottom_picture).performClick();
		publish.findViewById(R.id.publish_picImport).performClick();
		// The gallery request is answered with RESULT_OK and a file Uri, as a picker app would
		// answer it.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		return png;
	}

	/** Records through the voice dialog for four seconds; the microphone's file is written here. */
	static File recordVoice(PublishWorkActivity publish) throws Exception {
		publish.findViewById(R.id.publish_bottom_voice).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.publish_record_begin).performClick();
		dialog.findViewById(R.id.publish_record_save).performClick();
		// A save before three seconds is refused with a toast, and the dialog stays open for the
		// second try.
		assertEquals("录音时间不能少于3秒..", lastToast());
		TextView time = dialog.findViewById(R.id.publish_record_time);
		// The recording timer must reach four seconds before the real save.
		waitFor(() -> "00:00:04".equals(time.getText().toString()));
		// mediaManager is private, so reflection reads the path it saves to; the test then writes
		// a few bytes there so that a file exists to upload.
		Field field = PublishWorkActivity.class.getDeclaredField("mediaManager");
		field.setAccessible(true);
		File voice = new File(((MediaManager) field.get(publish)).getOutPutFile());
		// The parent directory is created first because Files.write does not create it.
		voice.getParentFile().mkdirs();
		Files.write(voice.toPath(), "#!AMR\n".getBytes());
		dialog.findViewById(R.id.publish_record_save).performClick();
		return voice;
	}

	public static void send(PublishWorkActivity publish, String text) {
		((EditText) publish.findViewById(R.id.publish_content)).setText(text);
		publish.findViewById(R.id.top_bar_right_btn).performClick();
	}

	static MessageContent content(School.Sent sent) {
		return GsonParser.getInstance().getMessageContentEntity(sent.Content);
	}

	static byte[] uploaded(String url) {
		// The server keys files by the URL's last path segment, so ".../abc.png" gives "abc.png".
		return SchoolServer.state().files.get(url.substring(url.lastIndexOf('/') + 1)).bytes;
	}

	@Test
	public void classesTextAndPictureAreSentAndKept() throws Exception {
		// The second tab lists classes, and picking two of them makes classes 101 and 102 the
		// recipients.
		PublishWorkActivity publish = compose(mainScreen(), R.id.add_secondButton, "一年级一班", "一年级二班");
		File png = pickPicture(publish);
		send(publish, "背诵第三课");
		waitFor(publish::isFinishing);

		assertEquals("发送成功..", lastToast());
		School.Sent sent = SchoolServer.state().messages.get(0);
		assertEquals(Arrays.asList("101", "102"), sent.Classids);
		assertEquals("1", sent.Functionid);
		assertEquals("背诵第三课", content(sent).getMsgcontent());
		// The uploaded bytes equal the picked file, so the picture went out unchanged.
		assertArrayEquals(Files.readAllBytes(png.toPath()), uploaded(content(sent).getPhotourl()));
		List<Message> sentBox = new BoxBiz(publish).getAllSendData();
		assertEquals(1, sentBox.size());
		Message kept = sentBox.get(0);
		// The sent box keeps the recipient names joined by a comma, the server's photo URL and the
		// local path.
		assertEquals("一年级一班,一年级二班", kept.getReceiveNames());
		assertEquals(content(sent).getPhotourl(), kept.getContent().getPhotourl());
		assertEquals(png.getPath(), kept.getPicLocationPath());
	}

	@Test
	public void boldTitleIsSavedAndOfferedAgainAndFacesGoIntoTheText() {
		FamilyActivity main = mainScreen();
		PublishWorkActivity publish = compose(main, R.id.add_secondButton, "一年级一班");
		EditText title = publish.findViewById(R.id.publish_highLightEt);
		publish.findViewById(R.id.publish_bottom_title).performClick();
		title.setText("期中考试");
		publish.findViewById(R.id.publish_highLightBt).performClick();
		publish.findViewById(R.id.publish_bottom_face).performClick();
		GridView faces = publish.findViewById(R.id.face_gridview);
		// Position 2 of the face grid inserts FaceEditText.symbols[2] into the text.
		faces.performItemClick(null, 2, 2);
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(publish::isFinishing);
		// The bold title is wrapped in [! and !] at the front of the content, followed by the face
		// symbol.
		assertEquals("[!期中考试!]" + FaceEditText.symbols[2], content(SchoolServer.state().messages.get(0)).getMsgcontent());

		publish = compose(main, R.id.add_secondButton, "一年级一班");
		title = publish.findViewById(R.id.publish_highLightEt);
		ListView saved = publish.findViewById(R.id.publish_highListView);
		publish.findViewById(R.id.publish_bottom_title).performClick();
		// The title saved by the first send is offered as the one entry.
		assertEquals(1, saved.getAdapter().getCount());
		title.setText("期末");
		// Typing 期末 filters that entry out; 期中 matches it again because the saved title starts
		// with it.
		assertEquals(0, saved.getAdapter().getCount());
		title.setText("期中");
		assertEquals("期中考试", ((HighLightDb) saved.getAdapter().getItem(0)).getTitle());
		// Picked again, then the text replaced by a short one ending in a space: the bold flag stays,
		// and the text goes out whole.
		saved.performItemClick(null, 0, 0);
		send(publish, "好 ");
		waitFor(publish::isFinishing);
		assertEquals("好", content(SchoolServer.state().messages.get(1)).getMsgcontent());
	}

	@Test
	public void emptyContentAndNoRecipientAreRefused() {
		FamilyActivity main = mainScreen();
		PublishWorkActivity publish = compose(main, R.id.add_secondButton, "一年级一班");
		// Spaces alone count as empty content.
		send(publish, "  ");
		assertEquals("内容不能为空.", lastToast());
		// No row names are given, so the message has no recipient.
		publish = compose(main, R.id.add_secondButton);
		send(publish, "背诵第三课");
		assertEquals("接收人不能为空.", lastToast());
		// After the wait, none of the refused attempts may have reached the server.
		waitFor(() -> true);
		assertTrue(SchoolServer.state().messages.isEmpty());
	}

	@Test
	public void failedUploadStopsTheSend() throws Exception {
		PublishWorkActivity publish = compose(mainScreen(), R.id.add_secondButton, "一年级一班");
		// The picture is picked and then its file is deleted, so the upload has nothing to send.
		pickPicture(publish).delete();
		send(publish, "背诵第三课");
		waitFor(() -> "上传图片失败，请重试..网络不稳定".equals(lastToast()));
		// The failure keeps the screen open and leaves both the server and the sent box empty.
		assertFalse(publish.isFinishing());
		assertTrue(SchoolServer.state().messages.isEmpty());
		assertTrue(new BoxBiz(publish).getAllSendData().isEmpty());
	}

	@Test
	public void groupAndStudentTabsSendUsers() {
		// Group 7 of teacher 2 holds two students, so the first tab shows it as 合唱队(2人).
		SchoolServer.state().groups.add(new Gson().fromJson(
				"{Groupid:'7', Groupname:'合唱队', Tid:'2', GroupType:'1', ids:['10102', '20101']}", School.Group.class));
		FamilyActivity main = mainScreen();
		PublishWorkActivity publish = compose(main, R.id.add_firstButton, "合唱队(2人)");
		send(publish, "家长会");
		waitFor(publish::isFinishing);
		// The third tab picks students by name, and they go out as users 10101 and 10201.
		publish = compose(main, R.id.add_thirdButton, "赵子涵", "周思远");
		send(publish, "请假条");
		waitFor(publish::isFinishing);

		List<School.Sent> sent = SchoolServer.state().messages;
		assertEquals(Arrays.asList("10102", "20101"), sent.get(0).Users);
		assertEquals(Arrays.asList("10101", "10201"), sent.get(1).Users);
		// Group and student sends carry users only, with no class ids.
		assertTrue(sent.get(0).Classids.isEmpty() && sent.get(1).Classids.isEmpty());
	}

	@Test
	public void voiceGoesWithItsLength() throws Exception {
		PublishWorkActivity publish = compose(mainScreen(), R.id.add_secondButton, "一年级一班");
		File voice = recordVoice(publish);
		send(publish, "朗读课文");
		waitFor(publish::isFinishing);

		MessageContent content = content(SchoolServer.state().messages.get(0));
		// The voice length goes out as a text field beside the uploaded file.
		assertEquals("00:03", content.getVoicelength());
		assertArrayEquals(Files.readAllBytes(voice.toPath()), uploaded(content.getVoiceurl()));
		assertEquals(voice.getPath(), new BoxBiz(publish).getAllSendData().get(0).getVoiceLocationPath());
	}

	@Test
	public void removedPictureAndDeletedVoiceAreNeitherSentNorKept() throws Exception {
		PublishWorkActivity publish = compose(mainScreen(), R.id.add_secondButton, "一年级一班");
		pickPicture(publish);
		publish.findViewById(R.id.publish_bottom_picture).performClick();
		// The DELETE_PIC result from ShowPicActivity removes the chosen picture.
		shadowOf(publish).receiveResult(new Intent(publish, ShowPicActivity.class), ShowPicActivity.DELETE_PIC, null);
		File voice = recordVoice(publish);
		// A 4000 ms duration is registered for the file so that the shadow media player can
		// prepare it when the voice dialog opens again.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		publish.findViewById(R.id.publish_bottom_voice).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.publish_record_delete).performClick();
		send(publish, "朗读课文");
		waitFor(publish::isFinishing);

		MessageContent content = content(SchoolServer.state().messages.get(0));
		// Joining both fields gives "" only if each is empty and not null, since a null would turn
		// into the text "null".
		assertEquals("", content.getPhotourl() + content.getVoiceurl());
		Message kept = new BoxBiz(publish).getAllSendData().get(0);
		assertEquals("", kept.getPicLocationPath() + kept.getVoiceLocationPath());
	}

	@Test
	public void codesAndMarksInTextAreShownOrKeptAsTyped() {
		FaceEditText text = new FaceEditText(RuntimeEnvironment.getApplication(), null);
		// The face symbol becomes one ImageSpan starting at index 1, right after 好; the codes
		// after it get no span.
		text.setSimleyText("好" + FaceEditText.symbols[2] + "/0001/[0099]");
		ImageSpan[] faces = text.getText().getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		assertEquals(1, text.getText().getSpanStart(faces[0]));
		text.setText("");
		text.replaceFacetwo("[0099]" + FaceEditText.symbols[2] + "[!注意!!]末[!a[", text.getText());
		// symbols[2] is written as [0003], [!注意!!] loses its outer marks to leave 注意!, and the
		// unfinished [!a[ stays as typed; only one face is counted.
		assertEquals("[0099][0003]注意!末[!a[", text.getText().toString());
		assertEquals(1, text.getFaceCount());
	}

	@Test
	public void restoredScreenKeepsItsPictureAndARemovedOneStaysRemoved() throws Exception {
		// Only the compose screen's intent is kept, and the screen is rebuilt under a controller
		// so that it can be recreated.
		Intent intent = compose(mainScreen(), R.id.add_secondButton, "一年级一班").getIntent();
		ActivityController<PublishWorkActivity> publish = Robolectric.buildActivity(PublishWorkActivity.class, intent).setup();
		pickPicture(publish.get());
		publish.get().findViewById(R.id.publish_bottom_picture).performClick();
		shadowOf(publish.get()).receiveResult(new Intent(publish.get(), ShowPicActivity.class), ShowPicActivity.DELETE_PIC, null);
		// After recreate, the removed picture must not come back as a missing-photo toast.
		publish.recreate();
		assertNotEquals("你选择的照片已经不存在..", lastToast());
		File png = pickPicture(publish.get());
		Bundle saved = new Bundle();
		// The bundle keeps the second picture across a full pause, stop, save and destroy.
		publish.pause().stop().saveInstanceState(saved).destroy();
		// The process ends in the background; the new one starts with an empty App.
		((App) publish.get().getApplication()).setImgpath(null);
		((App) publish.get().getApplication()).setNewimgpath(null);
		// With both App paths cleared above, the saved bundle is the only place the picture can
		// come back from.
		publish = Robolectric.buildActivity(PublishWorkActivity.class, intent).setup(saved);
		send(publish.get(), "背诵第三课");
		waitFor(publish.get()::isFinishing);
		// The upload must match the second picture.
		assertArrayEquals(Files.readAllBytes(png.toPath()), uploaded(content(SchoolServer.state().messages.get(0)).getPhotourl()));
	}

	@Test
	public void pickersWithoutTheirGroupsKeepWorkingAndSearchKeepsTheOtherStudents() {
		login("15900000002", "222222");
		// The server refuses the token, so the groups never load.
		SchoolServer.state().tokens.clear();
		// The picker is built while the groups cannot load; sendType 0 opens it without the main
		// screen.
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
				new Intent().putExtra("sendType", 0)).setup().get();
		SelectStudentByClassActivity select = Robolectric.buildActivity(SelectStudentByClassActivity.class).setup().get();
		finishRequests();
		((EditText) select.findViewById(R.id.sl_searchName)).setText("赵");
		add.findViewById(R.id.add_firstButton).performClick();
		// Select all and OK on a group tab with nothing loaded still close the picker with result
		// code 200.
		add.findViewById(R.id.add_selectAll).performClick();
		add.findViewById(R.id.add_okButton).performClick();
		assertEquals(200, shadowOf(add).getResultCode());

		// mainScreen logs in again, which brings a valid token and the loaded student lists.
		mainScreen();
		select = Robolectric.buildActivity(SelectStudentByClassActivity.class).setup().get();
		EditText search = select.findViewById(R.id.sl_searchName);
		// Searching 赵 and then 周 must bring the other students back first, so 周思远 is still found.
		search.setText("赵");
		search.setText("周");
		ExpandableListView list = select.findViewById(R.id.studentList_listview);
		assertEquals("周思远", ((Studentlist) list.getExpandableListAdapter().getChild(0, 0)).Sname);
	}
}
