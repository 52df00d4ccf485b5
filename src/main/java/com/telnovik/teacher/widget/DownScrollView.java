/*
 * Adds no behaviour to ScrollView; layouts and code refer to it by this name.
 */
package com.telnovik.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 发布页的滚动容器, 输入框获得焦点时由 PublishWorkActivity 移到它的位置.
 */
public class DownScrollView extends ScrollView {

	public DownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
