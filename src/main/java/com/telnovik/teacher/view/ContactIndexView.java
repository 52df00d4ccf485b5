/*
 * Draws a vertical strip of letters, one for each character of the alphabet resource, each in an
 * equal slice of the view's height. Touches on the strip become letter callbacks. The same slicing
 * maps a touch's y back to a letter, and mCurrent keeps one gesture from reporting the same letter
 * twice in a row.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telnovik.teacher.R;

/**
 * 联系人列表旁的字母索引条, 字母取自 fast_scroll_alphabet (与 JPSectionIndexer 的字母表相同).
 * 手指按住滑动时每到一个新字母回调 onTouchingIndexChanged, 抬起时回调 onDismissOverlay.
 */
public class ContactIndexView extends View {
	private final String mLetters;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchIndexListener mListener;
	/**
	 * Index last reported in this gesture; it is -1 between gestures, so the first letter of the
	 * next touch is always reported.
	 */
	private int mCurrent = -1;

	public interface OnTouchIndexListener {
		void onTouchingIndexChanged(String s);

		void onDismissOverlay();
	}

	public ContactIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLetters = getResources().getString(R.string.fast_scroll_alphabet);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchIndexChangedListener(OnTouchIndexListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / mLetters.length();
		mPaint.setTextSize(cell * 0.8f);
		for (int i = 0; i < mLetters.length(); i++) {
			canvas.drawText(mLetters.substring(i, i + 1), getWidth() / 2f, cell * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mCurrent = -1;
			if (mListener != null) {
				mListener.onDismissOverlay();
			}
		} else {
			// E.g. height 400 and 20 letters: y 130 gives 130/400*20 = 6.5, so index 6. The cast
			// truncates toward zero, so a y just above the top still gives 0.
			int i = (int) (event.getY() / getHeight() * mLetters.length());
			if (i >= 0 && i < mLetters.length() && i != mCurrent) {
				mCurrent = i;
				if (mListener != null) {
					mListener.onTouchingIndexChanged(mLetters.substring(i, i + 1));
				}
			}
		}
		return true;
	}
}
