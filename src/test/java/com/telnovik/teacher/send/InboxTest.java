/*
 * Tests the inbox and sent-box screens for a logged-in teacher, with the stub SchoolServer
 * delivering messages and BoxBiz holding the local copies. openBox() logs in, taps the named
 * drawer icon and stores the main screen, the box screen and its list in fields. rows(), pull()
 * and openFirst() read those fields, so openBox() must come first. Adapter position 0 is the
 * pull-down head, which is why the first message sits at position 1 and two is subtracted from the
 * count. upload() puts files on the server first, so that messages can carry real photo and voice
 * urls that the detail screen then downloads.
 */
package com.telnovik.teacher.send;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telnovik.teacher.AppTestCase;
import com.telnovik.teacher.R;
import com.telnovik.teacher.activity.FamilyActivity;
import com.telnovik.teacher.activity.PublishTest;
import com.telnovik.teacher.activity.PublishWorkActivity;
import com.telnovik.teacher.bean.Function;
import com.telnovik.teacher.bean.Message;
import com.telnovik.teacher.bean.MessageContent;
import com.telnovik.teacher.biz.BoxBiz;
import com.telnovik.teacher.biz.MainBiz;
import com.telnovik.teacher.group.SelectTeacherActivity;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.utils.Constant;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import schoolserver.SchoolServer;

public class InboxTest extends AppTestCase {

	/**
	 * Parses upload replies and builds Message rows straight from JSON text in the recycled-row
	 * test.
	 */
	private static final Gson gson = new Gson();

	private FamilyActivity family;
	private InboxActivity box;
	private ListView list;

	private static String upload(String name, byte[] bytes) throws Exception {
		// The server's upfile action takes one multipart part named uploaded_file and answers with
		// JSON whose Fileurl becomes the message's photo or voice url.
		HttpPost post = new HttpPost(SERVER_URL + "?ac=upfile");
		post.setEntity(MultipartEntityBuilder.create().addBinaryBody("uploaded_file", bytes, ContentType.DEFAULT_BINARY, name).build());
		return gson.fromJson(HttpUtil.getRespose(post), JsonObject.class).get("Fileurl").getAsString();
	}

	private static MessageContent content(String text) {
		MessageContent c = new MessageContent();
		c.setSubtitle("会议");
		c.setMsgcontent(text);
		return c;
	}

	/** Logs in as 李晓梅 and taps the named icon of the main screen's drawer. */
	private InboxActivity openBox(String name) {
		family = start(login("15900000002", "222222"));
		// The drawer adapter is a static field that is only filled once login has loaded the
		// functions, so the wait checks both that it exists and that it has entries.
		waitFor(() -> FamilyActivity.adapter != null && FamilyActivity.adapter.getCount() > 0);
		for (int i = 0; i < FamilyActivity.adapter.getCount(); i++) {
			if (name.equals(((Function) FamilyActivity.adapter.getItem(i)).getTfunctionname())) {
				// Selecting the entry makes the main screen start the box screen, which is
				// recorded on its shadow and started on the next line.
				family.onItemSelected(i, (ViewGroup) family.findViewById(R.id.content));
			}
		}
		box = start(shadowOf(family).getNextStartedActivity());
		list = (ListView) box.findViewById(R.id.activity_inbox_list);
		return box;
	}

	/** Rows of the list, without the pull-down head and the 更多 footer. */
	private int rows() {
		// For example, a count of 3 means one message row between the head and the footer.
		return list.getCount() - 2;
	}

	/** Pulls the list down from its top and lets go. */
	private void pull() {
		// All three events share t as their down time; the drag runs from y 5 to y 1000, far past
		// what a pull needs, before release.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 1000, 0));
	}

	/** Taps the first row and starts the detail screen it opens. */
	private SmsInfoActivity openFirst() {
		// Position 1 is the first message because position 0 is the head.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		return start(shadowOf(box).getNextStartedActivity());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void messageFromAnotherTeacherArrivesOnRefreshAndIsRead() throws Exception {
		openBox("收件箱");
		assertEquals(0, rows());
		sendToLi(content("明天下午三点开会"));
		pull();
		waitFor(() -> rows() == 1);
		View row = list.getAdapter().getView(1, null, list);
		// The row's flag joins the function name and the sender's name with a space.
		assertEquals("校内通知 张伟", ((TextView) row.findViewById(R.id.inbox_item_flag)).getText().toString());
		// The main screen's card shows the message that the refresh brought, through a broadcast kept
		// inside the app.
		assertEquals("明天下午三点开会", text(family, R.id.msg_new_short));
		// The broadcast carries the app's own package, which limits delivery to this app.
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(), shown.getPackage());

		SmsInfoActivity info = openFirst();
		assertEquals("明天下午三点开会", text(info, R.id.sms_info_content));
		assertEquals("张伟", text(info, R.id.sms_info_name));
		assertEquals("会议", text(info, R.id.sms_info_flag));
		// Opening the detail marks the message read, so no unread message is left.
		assertTrue(new BoxBiz(RuntimeEnvironment.getApplication()).getAllNoReadMessage().isEmpty());
	}

	@Test
	public void moreFooterPagesPastTen() throws Exception {
		// Twelve messages: the first page holds ten and keeps the footer visible, and one tap
		// loads the last two and hides it.
		for (int i = 1; i <= 12; i++) {
			sendToLi(content("通知" + i));
		}
		openBox("收件箱");
		pull();
		waitFor(() -> rows() == 10);
		// The footer has no resource id and is found by the fixed id it is given in code.
		View more = box.findViewById(888888);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(12, rows());
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void sentMessageIsResentPrefilled() throws Exception {
		File pic = new File(Constant.Common.YOUJIAOPIC_PATH, "sent.png");
		pic.getParentFile().mkdirs();
		// The picture is copied into the app's pic folder, so the resend starts from a file that
		// really exists.
		Files.copy(Paths.get("stubs/data/face.png"), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
		MessageContent c = content("周五下午大扫除");
		c.setSubtitle("活动");
		c.setVoicelength("00:07");
		// A sent message as PublishBiz.saveMessageIntoDataBase stores it.
		Message m = new Message();
		m.setType("0");
		m.setTid("2");
		m.setReceiveNames("张伟");
		m.setFunctionid("2");
		m.setSendtime("2024-05-06 08:30:00");
		m.setMsgContent(GsonParser.getInstance().setMessageContentStr(c));
		m.setPicLocationPath(pic.getPath());
		m.setVoiceLocationPath(pic.getParent() + "/sent.amr");
		byte[] amr = "#!AMR\n7".getBytes();
		// The voice file holds these exact bytes, which are compared later with what the server
		// received.
		Files.write(Paths.get(m.getVoiceLocationPath()), amr);
		new BoxBiz(RuntimeEnvironment.getApplication()).insertData(m);

		MainBiz biz = new MainBiz(openBox("已发送"));
		// The detail screen is opened only once the message types are in MainBiz's cache.
		waitFor(() -> biz.getCacheData("getMessageTypes") != null);
		SmsInfoActivity info = openFirst();
		assertEquals("张伟", text(info, R.id.sms_info_name));
		info.findViewById(R.id.sms_info_again_send).performClick();
		PublishWorkActivity publish = start(shadowOf(info).getNextStartedActivity());
		assertEquals("周五下午大扫除", text(publish, R.id.publish_content));
		assertEquals("活动", ((Gallery) publish.findViewById(R.id.flow_title_item)).getSelectedItem());
		// With a picture attached, the compose screen starts another activity given the picture's
		// path as picPath.
		assertEquals(pic.getPath(), shadowOf(publish).getNextStartedActivity().getStringExtra("picPath"));
		View voiceButton = ((LinearLayout) publish.findViewById(R.id.publish_bottom_voice)).getChildAt(0);
		// The voice button shows the drawable for an attached recording, proving the voice was
		// carried over.
		assertEquals(R.drawable.send1_down_button3_3, shadowOf(voiceButton.getBackground()).getCreatedFromResId());

		// Sent again to 刘洋, picked from + as a user does; the voice goes with its length.
		publish.findViewById(R.id.publish_Addcustom).performClick();
		// The + button starts the selection screen for a result; the same intent is passed back as
		// the request in receiveResult.
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		SelectTeacherActivity select = start(pick);
		ListView teachers = select.findViewById(R.id.contact_list);
		waitFor(() -> teachers.getChildCount() > 0);
		PublishTest.row(teachers, "刘洋").performClick();
		select.findViewById(R.id.add_okButton).performClick();
		shadowOf(publish).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The right-hand top bar button sends the message.
		publish.findViewById(R.id.top_bar_right_btn).performClick();
		waitFor(() -> !SchoolServer.state().messages.isEmpty());
		MessageContent sent = GsonParser.getInstance().getMessageContentEntity(SchoolServer.state().messages.get(0).Content);
		assertEquals("5", SchoolServer.state().deliveries.get(0).Tid);
		assertEquals("00:07", sent.getVoicelength());
		String voice = sent.getVoiceurl();
		// The server keys stored files by the last path segment of their url; matching bytes show
		// the local recording was uploaded again.
		assertArrayEquals(amr, SchoolServer.state().files.get(voice.substring(voice.lastIndexOf('/') + 1)).bytes);
	}

	@Test
	public void pictureAndVoiceAreDownloadedFromTheServer() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get("stubs/data/face.png"));
		byte[] amr = "#!AMR\n0123456789".getBytes();
		MessageContent c = content("请看附件");
		c.setPhotourl(upload("photo.png", png));
		c.setVoiceurl(upload("voice.amr", amr));
		c.setVoicelength("00:05");
		sendToLi(c);
		openBox("收件箱");
		pull();
		waitFor(() -> rows() == 1);

		SmsInfoActivity info = openFirst();
		// Both are downloaded into the pic folder under the name that ends their url.
		File photo = new File(Constant.Common.YOUJIAOPIC_PATH, new File(c.getPhotourl()).getName());
		File sound = new File(Constant.Common.YOUJIAOPIC_PATH, new File(c.getVoiceurl()).getName());
		// Both views turn visible only after their downloads finish.
		waitFor(() -> info.findViewById(R.id.sms_info_pic).getVisibility() == View.VISIBLE
				&& info.findViewById(R.id.sms_info_sound_ly).getVisibility() == View.VISIBLE);
		assertArrayEquals(png, Files.readAllBytes(photo.toPath()));
		assertArrayEquals(amr, Files.readAllBytes(sound.toPath()));
		assertNotNull(((ImageView) info.findViewById(R.id.sms_info_pic)).getDrawable());
		assertEquals("00:05", text(info, R.id.sms_info_time_tv));

		info.findViewById(R.id.sms_info_pic).performClick();
		// Tapping the picture opens a viewer given the downloaded file's path.
		assertEquals(photo.getPath(), shadowOf(info).getNextStartedActivity().getStringExtra("picPath"));
	}

	@Test
	public void rowWithoutContentKeepsNothingOfTheRecycledRow() throws Exception {
		BoxBiz biz = new BoxBiz(RuntimeEnvironment.getApplication());
		// The first content is a JSON null, so that row has no message content; the second is the
		// JSON string of a content object.
		for (String content : new String[] { "null", "'{\"Msgcontent\":\"明天春游\"}'" }) {
			biz.insertData(gson.fromJson("{Tid:'3',Tname:'张伟',Sendtime:'2024-05-01 08:30:00',MsgContent:" + content
					+ ",type:'1',receiveIds:'2'}", Message.class));
		}
		openBox("收件箱");
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("明天春游", ((TextView) row.findViewById(R.id.inbox_item_content)).getText().toString());
		// Passing the row from position 1 as the convert view makes the adapter reuse it; the
		// contentless row must blank both texts instead of keeping the earlier ones.
		row = list.getAdapter().getView(2, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.inbox_item_flag)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.inbox_item_content)).getText().toString());
	}

	@Test
	public void voiceDownloadEndingAfterPagingToAMessageWithNoContent() throws Exception {
		// A message with no content is sent first, so after the refresh the voice message is the
		// first row and the next one down is the contentless message.
		sendToLi(null);
		MessageContent c = content("请听录音");
		c.setVoiceurl(upload("late.amr", "#!AMR\n1".getBytes()));
		c.setVoicelength("00:03");
		sendToLi(c);
		openBox("收件箱");
		pull();
		waitFor(() -> rows() == 2);
		// The voice download waits behind this task until the screen has paged on.
		CountDownLatch paged = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs one task at a time, so a download queued after this blocker cannot
		// start until the latch opens; the 10-second cap ends the blocker anyway.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				paged.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		SmsInfoActivity info = openFirst();
		info.findViewById(R.id.top_bar_btn_down).performClick();
		// A message without content shows this placeholder text.
		assertEquals("无内容", text(info, R.id.sms_info_content));
		paged.countDown();
		finishRequests();
		// The download finished while the contentless message was showing, and it must not reveal
		// the voice layout there.
		assertEquals(View.GONE, info.findViewById(R.id.sms_info_sound_ly).getVisibility());
		info.findViewById(R.id.top_bar_btn_up).performClick();
		// Paging back up shows the voice message again with its length.
		assertEquals("00:03", text(info, R.id.sms_info_time_tv));
	}
}
