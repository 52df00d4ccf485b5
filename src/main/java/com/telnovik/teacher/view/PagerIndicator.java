/*
 * Draws mTotal dots centred in the view, with mCurrent highlighted. The dot count drives the
 * measured width, so changing it requests a new layout.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页面指示器: 一排圆点, 当前页的点高亮. ImageScroller 翻完一页后调用 rollLeft / rollRight.
 */
public class PagerIndicator extends View {
	private static final int COLOR_CURRENT = 0xFFC96406;
	private static final int COLOR_OTHER = 0xFFBBBBBB;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * 圆点半径, 相邻圆点的圆心相隔四个半径
	 */
	private final float mRadius;
	private int mTotal;
	private int mCurrent;

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setTotalItems(int total) {
		mTotal = total;
		requestLayout();
		invalidate();
	}

	/**
	 * 超出范围的页号取最近的一页
	 */
	public void setCurrentItem(int item) {
		// E.g. total 3 and item 5 give 2; with total 0, min gives -1 and max turns it into 0.
		mCurrent = Math.max(0, Math.min(item, mTotal - 1));
		invalidate();
	}

	/**
	 * 从第 from 页翻到了前一页
	 */
	public void rollLeft(int from, int total) {
		// The total is set first so that the clamp in setCurrentItem uses it.
		mTotal = total;
		setCurrentItem(from - 1);
	}

	/**
	 * 从第 from 页翻到了后一页
	 */
	public void rollRight(int from, int total) {
		mTotal = total;
		setCurrentItem(from + 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (mTotal * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
		int h = (int) (4 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float gap = 4 * mRadius;
		// Centres the row on the full width, padding aside: width 200, radius 8 and three dots
		// give gap 32 and centres 68, 100 and 132.
		float x = (getWidth() - gap * (mTotal - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < mTotal; i++, x += gap) {
			mPaint.setColor(i == mCurrent ? COLOR_CURRENT : COLOR_OTHER);
			canvas.drawCircle(x, y, mRadius, mPaint);
		}
	}
}
