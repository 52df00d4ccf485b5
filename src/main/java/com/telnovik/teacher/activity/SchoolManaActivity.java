/*
 * Minimal screen that only runs the base activity's creation step; it sets no layout and keeps no
 * state besides a log tag.
 */
package com.telnovik.teacher.activity;

import android.os.Bundle;

import com.telnovik.teacher.BaseActivity;

/**
 * 
 * @名称：SchoolManaActivity
 * @描述：校牌管理界面
 * 
 */
public class SchoolManaActivity extends BaseActivity {

	private static final String TAG = SchoolManaActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
