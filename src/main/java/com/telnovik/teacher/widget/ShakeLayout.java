/*
 * A LinearLayout that handles its own touches: a press moves its top edge up by DISTANCE pixels
 * while the bottom stays put, and the top is moved back once the finger leaves its bounds, lifts
 * or the gesture is cancelled. A lift inside the bounds also calls the registered listener.
 * mIsBack ties these steps together so the top is restored only once per press.
 */
package com.telnovik.teacher.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ShakeLayout extends LinearLayout implements View.OnTouchListener {
	private final int DISTANCE = 5; // 滑动的距离
	/**
	 * True once the top has been restored; reset on each ACTION_DOWN.
	 */
	private boolean mIsBack;

	private OnShakeListener mListener;

	public interface OnShakeListener {
		void onShake(View view);
	}

	public ShakeLayout(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	public ShakeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsBack = false;
			moveNew();
			break;
		case MotionEvent.ACTION_MOVE:
			// getX and getY are relative to this view, matching the rectangle built in isContain.
			if (!isContain((int) event.getX(), (int) event.getY())
					&& !mIsBack) {
				moveOrigin();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mListener != null
					&& isContain((int) event.getX(), (int) event.getY())) {
				mListener.onShake(this);
			}
			// falls through to restore the position
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBack) {
				moveOrigin();
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps MOVE and UP arriving after DOWN.
		return true;
	}

	private void moveNew() {
		// Example: top 100 becomes 95 with the bottom unchanged, so the view grows 5 pixels
		// taller.
		layout(getLeft(), getTop() - DISTANCE, getRight(), getBottom());
	}

	private void moveOrigin() {
		mIsBack = true;
		layout(getLeft(), getTop() + DISTANCE, getRight(), getBottom());
	}

	private boolean isContain(int x, int y) {
		Rect r = new Rect(0, 0, getWidth(), getHeight());
		return r.contains(x, y);
	}

	public void setOnShakeListener(OnShakeListener l) {
		mListener = l;
	}
}
