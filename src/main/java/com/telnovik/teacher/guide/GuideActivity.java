/*
 * Shows three intro images in a scroller with a page indicator. When the user taps the last image
 * or scrolls past the edge, it sets the first_login preference to false and opens the login
 * screen. In both cases the activity then finishes itself.
 */
package com.telnovik.teacher.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.activity.LoginActivity;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.utils.ActivityTools;
import com.telnovik.teacher.view.ImageScroller;
import com.telnovik.teacher.view.PagerIndicator;

/**
 * 应用引导页面
 * 
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mGuideOne, mGuideTwo, mGuidThree;
	private PagerIndicator mIndicator;
	private ImageScroller mScroller;
	private PreferencesHelper mHelper ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Created before initView because both exit paths write first_login through it.
		mHelper = new PreferencesHelper(this);
		initView();
		// Must follow initView, which looks up the scroller and indicator that this configures.
		initPager();
	}

	private void initView() {
		mGuideOne = (ImageView) findViewById(R.id.guide_one);
		mGuideTwo = (ImageView) findViewById(R.id.guide_two);
		mGuidThree = (ImageView) findViewById(R.id.guide_three);
		mScroller = (ImageScroller) findViewById(R.id.activity_guide);
		mIndicator = (PagerIndicator) findViewById(R.id.page_indicator);
		
		mGuideOne.setOnClickListener(this);
		mGuideTwo.setOnClickListener(this);
		mGuidThree.setOnClickListener(this);
		
		mScroller.setEdgeListener(new ImageScroller.OnScrollEdgeListener() {

			@Override
			public void onEdgeListen() {
				// Clearing first_login here and on the third-image click gives both exits the same
				// effect; only this path adds the slide animation.
				mHelper.setBoolean("first_login", false);
				ActivityTools.skipActivity(GuideActivity.this, LoginActivity.class);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				GuideActivity.this.finish();
			}
		});
	}

	private void initPager() {
		mScroller.setPageIndicator(mIndicator);
		// Three pages, matching the three guide images; the indicator starts on the first.
		mIndicator.setTotalItems(3);
		mIndicator.setCurrentItem(0);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.guide_three:
			// 进入登录页面
			mHelper.setBoolean("first_login", false);
			ActivityTools.skipActivity(this, LoginActivity.class);
			GuideActivity.this.finish();
			break;

		// Taps on the first two images land here and do nothing.
		default:
			break;
		}
	}

}
