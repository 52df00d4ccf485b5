/*
 * Feeds a Gallery with title text views that repeat without end, each a quarter of App.WIDTH wide
 * and full height. getCount reports Integer.MAX_VALUE, and getItem and getView fold any position
 * back into the titles with a modulo.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.telnovik.teacher.App;

public class FlowTitleAdapter extends BaseAdapter {

	public final static int MAX_VALUE = Integer.MAX_VALUE;
	private final Context mContext;
	private String[] mTitles;
	private final Gallery.LayoutParams mParams;

	public FlowTitleAdapter(Context ctx, String[] titles) {
		mContext = ctx;
		mParams = new Gallery.LayoutParams(App.WIDTH / 4,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (titles != null) {
			mTitles = titles;
		} else {
			mTitles = new String[0];
		}
	}

	@Override
	public int getCount() {
		// without titles there is nothing to cycle through
		return mTitles.length == 0 ? 0 : MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// For example, three titles and position 7 give 7 % 3 = 1, the second title.
		return mTitles[position % mTitles.length];

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		Context ctx = mContext;
		TextView tv;
		// A recycled view is reused as a TextView with only its text changed, as every view this
		// adapter creates is a TextView.
		if (v == null) {
			tv = new TextView(ctx);
			tv.setTextColor(Color.BLACK);
			tv.setLayoutParams(mParams);
			tv.setGravity(Gravity.CENTER);
			v = tv;
		} else {
			tv = (TextView) v;
		}
		tv.setText(mTitles[position % mTitles.length]);
		return v;
	}

}
