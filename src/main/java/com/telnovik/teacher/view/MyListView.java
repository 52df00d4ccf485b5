/*
 * Implements pull-to-refresh by moving a header row's top padding between minus its height
 * (hidden) and above 0 (fully shown). onTouchEvent turns finger travel into that offset and a
 * state. setState applies each state's arrow, spinner and label, and for DONE and REFRESHING also
 * the padding. Only onRefreshComplete ends REFRESHING. Touches always reach ListView as well, so
 * normal scrolling still happens.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.teacher.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新列表. 第 0 行是下拉头 (layout head), 数据从第 1 行起. 列表在顶部时往下拉, 拉过下拉头的
 * 高度再松手就调用 OnRefreshListener.onRefresh, 直到 onRefreshComplete 收起下拉头. 没有设置监听时
 * 不能下拉.
 */
public class MyListView extends ListView {
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/**
	 * 手指移动的距离与下拉头露出的距离之比
	 */
	private static final int RATIO = 3;

	private final View headView;
	private final View arrowImageView;
	private final View progressBar;
	private final TextView tipsTextView;
	private final TextView lastUpdatedTextView;
	private final int headContentHeight;

	private int state = DONE;
	/**
	 * 下拉开始时手指的 y, 没在下拉时为 -1
	 */
	private int startY = -1;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated with the list as parent but not attached, then measured without bounds so its
		// natural height is known before any layout.
		headView = LayoutInflater.from(context).inflate(R.layout.head, this, false);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		progressBar = headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// The start point is taken on the first event that finds the header row visible. A
				// pull that begins mid-list therefore starts counting only once the top is
				// reached.
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = y;
				}
				// E.g. header 60px: finger 150px down gives pull 50, PULL_TO_REFRESH, padding -10;
				// 200px gives 66, RELEASE_TO_REFRESH, padding 6.
				int pull = startY < 0 ? 0 : (y - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pull - headContentHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
				startY = -1;
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					// Touch handling skips all of this until onRefreshComplete sets DONE.
					refreshListener.onRefresh();
				} else {
					setState(DONE);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				setState(DONE);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		this.state = state;
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE_TO_REFRESH) {
			tipsTextView.setText("松开刷新");
		} else if (state == REFRESHING) {
			tipsTextView.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
		} else {
			tipsTextView.setText("下拉刷新");
			// The pulling states leave the padding to onTouchEvent, which sets it right after this
			// call; only DONE hides the header here.
			if (state == DONE) {
				headView.setPadding(0, -headContentHeight, 0, 0);
			}
		}
	}
}
