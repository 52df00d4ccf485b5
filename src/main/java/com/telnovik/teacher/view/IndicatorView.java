/*
 * Only renames PagerIndicator for the publish page's layout; all drawing and paging come from it.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 发布页教师分页 (ImageScroller2) 的页面指示器, 与引导页的 PagerIndicator 相同.
 */
public class IndicatorView extends PagerIndicator {

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
