/*
 * Keeps one app-wide stack of activities, created lazily under a lock on the first
 * getScreenManager call; pushActivity only adds, and nothing here removes entries.
 */
package com.telnovik.teacher.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈
 */
public class ActivityManagerCommon {

	private static ActivityManagerCommon instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized ActivityManagerCommon getScreenManager() {
		if (instance == null) {
			instance = new ActivityManagerCommon();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}
}
