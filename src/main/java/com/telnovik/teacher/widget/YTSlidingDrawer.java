/*
 * Adds nothing to SlidingDrawer but its constructor; the warning is suppressed because the
 * platform deprecates SlidingDrawer.
 */
package com.telnovik.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * 主界面的抽屉, 装着功能宫格. 开合、拖动、点按把手、OnDrawerOpenListener / OnDrawerCloseListener、
 * isOpened 和 animateClose 都是 SlidingDrawer 的: 布局照 SlidingDrawer 用 android:handle="@+id/handle"
 * 和 android:content="@+id/content" 指明把手和内容.
 */
@SuppressWarnings("deprecation")
public class YTSlidingDrawer extends SlidingDrawer {

	public YTSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
