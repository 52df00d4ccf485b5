/*
 * Zooms by setting the view's own scale and pans by its translation. Every change goes through
 * zoomTo or moveBy, which keep the scale from 1 to 4 and the translation within the area the
 * enlarged view covers.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 看大图: 两指缩放, 双击在原大和两倍间切换, 放大后单指拖动. 缩放的是整个视图 (以中心为轴), 拖动不超出
 * 放大后的边.
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_SCALE = 4f;

	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mTapDetector;
	private float mLastX, mLastY;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(getScaleX() * detector.getScaleFactor());
				return true;
			}
		});
		mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(getScaleX() > 1f ? 1f : 2f);
				return true;
			}
		});
	}

	private void zoomTo(float scale) {
		scale = Math.max(1f, Math.min(scale, MAX_SCALE));
		setScaleX(scale);
		setScaleY(scale);
		// Re-clamps the current translation for the new scale: at 2x with translation 200, zooming
		// back to 1x cuts it to 0.
		moveBy(0, 0);
	}

	private void moveBy(float dx, float dy) {
		// E.g. width 400 at scale 2: maxX is 200, so the scaled edges never move inside the view's
		// frame.
		float maxX = (getScaleX() - 1) * getWidth() / 2;
		float maxY = (getScaleY() - 1) * getHeight() / 2;
		setTranslationX(Math.max(-maxX, Math.min(getTranslationX() + dx, maxX)));
		setTranslationY(Math.max(-maxY, Math.min(getTranslationY() + dy, maxY)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event; a pinch sets isInProgress, which stops the one-finger
		// drag below.
		mScaleDetector.onTouchEvent(event);
		mTapDetector.onTouchEvent(event);
		// 用屏幕坐标: 视图自己的坐标随缩放和平移而变
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& !mScaleDetector.isInProgress()) {
			moveBy(event.getRawX() - mLastX, event.getRawY() - mLastY);
		}
		// Updated on every event, the first touch included, so each move is measured from the
		// previous event.
		mLastX = event.getRawX();
		mLastY = event.getRawY();
		return true;
	}
}
