package com.telnovik.teacher.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovik.teacher.R;

/**
 * 单例版本
 */
public class ToastUtil {
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * One Toast and TextView are shared by every call. They are built on the application context,
	 * so they keep no activity alive.
	 */
	private static Toast toast = null;
	private static LayoutInflater inflater;
	private static  TextView textView ;
	private static Object synObj = new Object();

	public static void showMessage(Context act, String msg) {
		showMessage(act, msg, 2000);
	}

	public static void showMessage(Context act, int msg) {
		showMessage(act, msg, 2000);
	}

	public static void showMessage(final Context act, final String msg,
								   final int len) {

		// Only the first showMessage builds the toast. Later calls reuse it and just swap its text
		// and duration.
		if (toast == null) {
			initToast(act);
		}
		textView.setText(msg);
		// len is in milliseconds; a Toast knows only its short (2 s) and long (3.5 s) length.
		toast.setDuration(len > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();

	}

	public static void showMessage(final Context act, final int msg,
								   final int len) {
		if (toast == null) {
			initToast(act);
		}
		// msg must be a string resource id, or getString throws Resources.NotFoundException.
		textView.setText(act.getResources().getString(msg));
		toast.setDuration(len > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
	}

	private static void initToast(Context context){
		context = context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toast_msg,null);

		textView= (TextView) view.findViewById(R.id.toastTv);

		toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		// The new toast is shown once here, before the caller's text is set.
		toast.show();
	}

	/**
	 *显示toast
	 * @param context  上下文
	 * @param content  显示内容
	 */
	public static void showToast(Context context,String content){
		// This always builds a new toast and replaces the shared fields, so later showMessage
		// calls reuse this one.
		context = context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.toast_msg,null);
		textView= (TextView) view.findViewById(R.id.toastTv);
		textView.setText(content);
		toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();

	}
}
