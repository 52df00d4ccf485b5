/*
 * Feeds a grid of face images where each cell shows FaceEditText.ids at its position, so the grid
 * has exactly as many cells as that array and its order decides which entry a tap picks.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnovik.teacher.view.FaceEditText;

/**
 * 表情宫格: 第 i 格是 FaceEditText.ids[i], 与点击时插入的 FaceEditText.symbols[i] 对应.
 */
public class FaceAdapter extends BaseAdapter {
	private Context mContext;

	public FaceAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return FaceEditText.ids.length;
	}

	@Override
	public Object getItem(int position) {
		return FaceEditText.ids[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; every cell this adapter makes is an ImageView, so the
		// cast holds.
		ImageView imageView = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
		imageView.setImageResource(FaceEditText.ids[position]);
		return imageView;
	}
}
