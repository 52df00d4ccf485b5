/*
 * Shows a clear icon as the right compound drawable only while there is text, driven by its own
 * TextWatcher. A tap in that icon's zone clears the text.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 搜索框: 有文字时右边出现清除按钮, 点它清空. 它本身就是输入框, getEditText() 返回自己.
 */
public class IphoneClearEditText extends EditText implements TextWatcher {
	private final Drawable mClear;

	public IphoneClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		// setCompoundDrawables draws a drawable at its own bounds, so they are set here to a 24dp
		// square.
		mClear.setBounds(0, 0, size, size);
		addTextChangedListener(this);
		// Sets the icon for any text the layout already gave.
		afterTextChanged(getText());
	}

	public EditText getEditText() {
		return this;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The zone is the icon's width left of the right padding: width 300, padding 10 and icon
		// 48 give x from 242. Returning true keeps the tap from reaching EditText's own handling.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - mClear.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void afterTextChanged(Editable s) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], s.length() > 0 ? mClear : null, d[3]);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
