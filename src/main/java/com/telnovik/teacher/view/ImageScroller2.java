/*
 * Clamps every page request to the last child before ImageScroller handles it.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 发布页的教师分页, 每页一个 ButtonView3, 页面指示器是 IndicatorView (一种 PagerIndicator, 由
 * ImageScroller.setPageIndicator 接收). 它没有边界监听, 所以翻过最后一页时弹回最后一页, 而不像引导页
 * 那样离开.
 */
public class ImageScroller2 extends ImageScroller {

	public ImageScroller2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void scrollToScreen(int whichScreen) {
		// With three pages, asking for page 3 scrolls to page 2.
		super.scrollToScreen(Math.min(whichScreen, getChildCount() - 1));
	}
}
