/*
 * Builds grid cells of an image and a title for the main operations, and turns a touch released
 * inside an image into an item selection. initRes maps icon ids "1" to "13" to images, and one
 * shared Res gives every cell the same normal and pressed backgrounds. getView stores the
 * position, the parent and the cell view on the image as tags. onTouch reads them back to tint
 * while pressed, undo the tint once the finger leaves, and report the position and parent to
 * mListener from ShadowAdapter.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainOperationAdapter extends ShadowAdapter {

	private List<Function> mData = null;
	private HashMap<String, Integer> mImgRes = new HashMap<String, Integer>(13);
	/**
	 * One background pair used by every cell, unlike the per-icon images in mImgRes.
	 */
	private Res mRes = new Res();
	private final LayoutInflater mInflater;

	public MainOperationAdapter(Context ctx, List<Function> datas) {
		super(ctx);
		mInflater = LayoutInflater.from(ctx);
		if (datas == null) {
			mData = new ArrayList<Function>(0);
		} else {
			mData = datas;
		}
		mRes.normal = R.drawable.main_item_img_bg;
		mRes.pressed = R.drawable.main_item_img_pressed;
		initRes();
	}

	protected void initRes() {
		int i = 0;
		for (i = 0; i < 13; i++) {
			// Relies on the images from main_img_1 onward having consecutive resource ids; key "1"
			// gets main_img_1 itself and key "13" gets main_img_1 + 12.
			mImgRes.put(String.valueOf(i+1), R.drawable.main_img_1 + i);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ItemHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.main_img_txt, null);
			holder = new ItemHolder();
			holder.text = (TextView) v.findViewById(R.id.txt);
			holder.image = (ImageView) v.findViewById(R.id.img);
			holder.image.setOnTouchListener(this);
			holder.image.setTag(R.layout.main_img_txt, parent);
			v.setTag(holder);
		} else {
			holder = (ItemHolder) v.getTag();
		}
		Function bean = mData.get(position);
		holder.text.setText(bean.getTfunctionname());
		holder.image.setTag(R.id.img, Integer.valueOf(position));
		// The cell view as the plain tag lets onTouch reach the title without walking up from the
		// image.
		holder.image.setTag(v);
		// Only icon ids in the map, "1" to "13" after initRes and none after clear, get an image;
		// the others are cleared of the picture that a recycled view may still show.
		if(mImgRes.containsKey(bean.getIconid()))
		{
			holder.image.setImageDrawable(getImage(bean.getIconid(),
					mImgRes.get(bean.getIconid())));
		} else {
			holder.image.setImageDrawable(null);
		}	
		return v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewGroup vg = (ViewGroup) v.getTag();
		// Takes the title as the cell's second child, which the main_img_txt layout must keep.
		TextView tv = (TextView) vg.getChildAt(1);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	tv.setTextColor(Color.GRAY);
        	v.setBackgroundResource(mRes.pressed);
        	break;
        case MotionEvent.ACTION_MOVE:
        	// Sliding off the image undoes the press look; the UP that follows then lands outside
        	// and reports nothing.
        	if (!isContained(v, event)) {
        		recovery(tv, v);
			}
        	break;
        // No break: after a release inside the image is reported, control falls through to restore
        // the normal look.
        case MotionEvent.ACTION_UP:
        	if (isContained(v, event) && mListener != null) {
                mListener.onItemSelected((Integer)v.getTag(R.id.img), (ViewGroup)v.getTag(R.layout.main_img_txt));
            	
        	}
        case MotionEvent.ACTION_CANCEL:
        	recovery(tv, v);
        	break;
        }
        return true;
	}

	private boolean isContained(View v, MotionEvent event) {
		// Compares raw screen coordinates. An image at (100, 200) sized 80 by 80 contains a
		// release at (150, 260) but not one at (190, 260), and Rect.contains leaves out the right
		// and bottom edges.
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		Rect r = new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1]
				+ v.getHeight());
		return r.contains((int) event.getRawX(), (int) event.getRawY());
	}

	/**
	 * Restores the white title and the normal background, undoing what ACTION_DOWN set.
	 */
	private void recovery(TextView tv, View v) {
		tv.setTextColor(Color.WHITE);
		v.setBackgroundResource(mRes.normal);
	}

	@Override
	public void clear() {
		super.clear();
		mImgRes.clear();
	}

}
