/*
 * Read-only FaceEditText that rebuilds its content on every setText. It scans for face and bold
 * codes and inserts plain runs, faces and bold runs in order at the cursor.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 显示消息内容: FaceEditText 写下的表情代码 "[dddd]" 显示成表情, "[!...!]" 显示成粗体, 用的是
 * FaceEditText 自己的表和插入方法. 只用于显示: 不能编辑, 不抢焦点, 点按留给外层 (如 ShakeLayout).
 */
public class MyTextView extends FaceEditText {
	private static final Pattern CODES = Pattern.compile("\\[\\d{4}\\]|\\[!(.+?)!\\]");

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(null);
		setKeyListener(null);
	}

	/**
	 * 文字依次插到光标处. 不认识的代码和没有收尾的标记照原样显示.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText("", type);
		if (text == null) {
			return;
		}
		String s = text.toString();
		Editable edit = getEditableText();
		// Each piece goes in at getSelectionStart, so the order holds only as long as each
		// insertion leaves the cursor after itself.
		setSelection(0);
		Matcher m = CODES.matcher(s);
		int last = 0;
		while (m.find()) {
			boolean bold = m.group(1) != null;
			// An unknown face code is skipped without moving last, so it goes in as plain text
			// with the next run; e.g. "[9999]" shows as typed.
			if (!bold && !Arrays.asList(symbols).contains(m.group())) {
				continue;
			}
			edit.insert(getSelectionStart(), s.substring(last, m.start()));
			if (bold) {
				insertBoldText("<b>" + m.group(1) + "</b>", edit);
			} else {
				replaceFace(m.group(), edit);
			}
			last = m.end();
		}
		edit.insert(getSelectionStart(), s.substring(last));
	}
}
