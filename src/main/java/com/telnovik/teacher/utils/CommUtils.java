/*
 * Collects small helpers used across screens: hiding the keyboard, checking a mobile number,
 * building a spinner dialog, reading a file size, turning a picture Uri into a path, and posting
 * the new-message notification. noti creates a channel on Android 8 and later, counts unread
 * messages through BoxBiz and posts under the fixed NOTI_ID, so each new message replaces the
 * previous notice rather than stacking.
 */
package com.telnovik.teacher.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.Message;
import com.telnovik.teacher.biz.BoxBiz;
import com.telnovik.teacher.send.InboxActivity;

import java.io.File;
import java.sql.SQLException;

public class CommUtils {

	/**
	 * One notification stands for all new messages; opening a message (SmsInfoActivity,
	 * InboxActivity) cancels this id.
	 */
	private static final int NOTI_ID = 1;
	private static final String CHANNEL_ID = "message";

	/**
	 * 隐藏软键盘
	 */
	public static void hintKb(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 手机号: 11 digits starting 13-19.
	 */
	public static boolean isMobileNO(String mobile) {
		// matches needs the whole string to fit, so a country prefix, spaces or a twelfth digit
		// make it fail.
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 等待对话框, not shown yet.
	 */
	public static ProgressDialog getDialog(Context context, String message) {
		ProgressDialog pdialog = new ProgressDialog(context);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setIndeterminateDrawable(context.getResources().getDrawable(R.anim.loading));
		pdialog.setMessage(message);
		pdialog.setCancelable(false);
		pdialog.setCanceledOnTouchOutside(false);
		return pdialog;
	}

	/**
	 * 文件大小 in bytes, 0 when it does not exist.
	 */
	public static long getFileSize(File file) {
		// Also 0 for an empty file, so 0 alone cannot tell a missing file from an empty one.
		return file.length();
	}

	/**
	 * The file path of a picture Uri (file: or a MediaStore content: Uri), or null.
	 */
	public static String getPathFromUri(ContentResolver cr, Uri uri) {
		if (uri == null)
			return null;
		// A file Uri already holds the path; any other Uri is queried for its DATA column.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return null;
		try {
			// An empty cursor gives null, and the cursor is closed on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 新消息通知: the sender and text of the newest message and the number of unread ones; a tap
	 * opens the inbox.
	 */
	public static void noti(Context context, String name, String content, Message msg, BoxBiz boxBiz) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists changes nothing but its name, so doing it
			// on every notice is harmless.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "新消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int unread = 0;
		try {
			// A failed query leaves the badge number at 0 instead of stopping the notice.
			unread = boxBiz.getAllNoReadMessage().size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(context, InboxActivity.class);
		intent.putExtra("flag", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT reuses the one PendingIntent for request code 0 and refreshes its
		// extras; FLAG_IMMUTABLE is required from Android 12.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(name).setContentText(content)
				.setTicker(name + ": " + content).setNumber(unread).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL).setContentIntent(pi);
		nm.notify(NOTI_ID, builder.build());
	}
}
