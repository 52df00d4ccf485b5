/*
 * Plain Dialog in the NotiDialog style whose whole content is the view the caller built.
 */
package com.telnovik.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.telnovik.teacher.R;

/**
 * 录音对话框, 显示 PublishWorkActivity 给的录音界面 (publish_record_begin).
 */
public class RecordDailog extends Dialog {

	public RecordDailog(Context context, View view) {
		super(context, R.style.NotiDialog);
		setContentView(view);
	}
}
