/*
 * A dialog with a text field and confirm and cancel buttons, built from edit_dialog and styled
 * NotiDialog unless a theme is passed in. The buttons are only looked up in onCreate, so
 * setPositiveListener and setNegativeListener must be called after the dialog has been created.
 * Each wrapped click calls CommUtils.hintKb with the field and dismisses the dialog before it runs
 * the caller's listener.
 */
package com.telnovik.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telnovik.teacher.R;
import com.telnovik.teacher.utils.CommUtils;

public class EditDialog extends Dialog {
	Context context;
	Button okButton;
	Button cancelButton;
	EditText contentEditText;// 通知内容
	
	String contentStr;//详情

	public EditDialog(Context context,String contentStr) {
		super(context, R.style.NotiDialog);
		this.context = context;
		this.contentStr = contentStr;		
	}
	
	public EditDialog(Context context) {
		super(context, R.style.NotiDialog);
		this.context = context;
	}
	
	public EditDialog(Context context, int theme,String contentStr) {
		super(context, theme);
		this.context = context;
		this.contentStr = contentStr;		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_dialog);
		okButton= (Button) findViewById(R.id.notice_confirm);
		contentEditText = (EditText) findViewById(R.id.edi_content);
		cancelButton = (Button) findViewById(R.id.notice_cancel);

		
		// Touches outside the dialog do not close it, so it closes through its buttons or the back
		// key.
		setCanceledOnTouchOutside(false);
	}
	
	public EditDialog setPositiveListener(final android.view.View.OnClickListener onClick) {
		// With a null listener, nothing is attached to the confirm button.
		if (onClick != null) {
			okButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					CommUtils.hintKb(context, contentEditText);
					// The dialog is dismissed before the caller's listener runs, so that listener
					// acts on a dialog that is already closing.
					dismiss();
					onClick.onClick(v);
				}
			});
		}
		return this;
	}

	public EditDialog setNegativeListener(final android.view.View.OnClickListener onClick) {
		if (onClick != null) {
			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					CommUtils.hintKb(context, contentEditText);
					dismiss();
					onClick.onClick(v);
				}
			});
		} else {
			// Unlike the confirm button, cancel still gets a handler when no listener is given: it
			// calls hintKb and closes the dialog.
			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					CommUtils.hintKb(context, contentEditText);
					dismiss();
				}
			});
		}
		return this;
	}
}
