/*
 * Reuses EditDialog's construction and button wiring, but swaps in a notice layout with only text
 * and two buttons.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.telnovik.teacher.R;

/**
 * 确认对话框: EditDialog 的构造和按钮监听 (先 show 再设监听, 取消传 null 也会关闭), 但显示的是提示文字
 * (layout noticedialog), 没有输入框.
 */
public class NotiDialog extends EditDialog {

	public NotiDialog(Context context, String contentStr) {
		super(context, contentStr);
	}

	public NotiDialog(Context context, int theme, String contentStr) {
		super(context, theme, contentStr);
	}

	/**
	 * EditDialog 先建好它的界面, 这里换成 noticedialog, 按钮也换成它的同 id 按钮. contentEditText 仍是
	 * EditDialog 界面里那个已不显示的输入框, 关闭时收键盘对它无害.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must follow super.onCreate so that this layout replaces the one EditDialog has just set.
		setContentView(R.layout.noticedialog);
		// Reassigned after the swap so that listeners set later reach the visible buttons.
		okButton = (Button) findViewById(R.id.notice_confirm);
		cancelButton = (Button) findViewById(R.id.notice_cancel);
		((TextView) findViewById(R.id.notice_content)).setText(contentStr);
	}
}
