/*
 * Offers two static shortcuts: start an activity by its class from any context, and show a short
 * toast.
 */
package com.telnovik.teacher.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class ActivityTools {

	/**
	 * Starts cls; the caller finishes itself if it should go.
	 */
	public static void skipActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
