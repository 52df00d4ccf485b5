/*
 * Builds drawer rows of an icon, a title and, for the 收件箱 row, a badge, and turns touches on the
 * icon into item selections. initRes maps icon ids "1" to "13" to a normal and a pressed drawable.
 * getView looks up the row's Res and stores it, the row position and the parent on the icon as
 * tags. onTouch reads those tags back to swap the background and title colour while pressed and,
 * on release, to report the position and parent to mListener inherited from ShadowAdapter; clear
 * also empties the icon map, so rows bound afterwards get no icon.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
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

public class DrawerItemAdapter extends ShadowAdapter {
	private List<Function> mData = null;
	/**
	 * Icon id to drawable pair, filled with 13 entries by initRes.
	 */
	protected HashMap<String, Res> mImgRes = new HashMap<String, Res>(13);
	private final LayoutInflater mInflater;
	/**
	 * Badge of the last bound 收件箱 row; null until such a row has been bound.
	 */
	private TextView numberTv;
	public DrawerItemAdapter(Context ctx, List<Function> datas) {
		super(ctx);
		mInflater = LayoutInflater.from(ctx);
		if (datas == null) {
			mData = new ArrayList<Function>(0);
		} else {
			mData = datas;
		}
		initRes();
	}
	
	/**
	 * numberTv and number are used directly, so this needs a non-null number and a 收件箱 row already
	 * bound by getView. "0" hides the badge, and any other text is shown as is.
	 */
	public void setNumberText(String number)
	{
		if(number.equals("0"))
		{
			numberTv.setVisibility(View.GONE);
		}else{
			numberTv.setVisibility(View.VISIBLE);
			numberTv.setText(number);
		}
	}

	private void initRes() {		
		Res res;
		// Relies on the drawables from drawer_1 and from traphy_pre_1 having consecutive resource
		// ids; for example i = 2 gives drawer_1 + 2 and traphy_pre_1 + 2 under key "3".
		for (int i = 0; i < 13; i++) {
			res = new Res();
			res.normal = R.drawable.drawer_1 + i;
			res.pressed = R.drawable.traphy_pre_1 + i;		
			mImgRes.put(String.valueOf(i+1), res);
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
			v = mInflater.inflate(R.layout.drawer_img_txt, null);
			holder = new ItemHolder();
			holder.text = (TextView) v.findViewById(R.id.txt);
			holder.image = (ImageView) v.findViewById(R.id.img);
			holder.number=(TextView) v.findViewById(R.id.number);
			// The touch listener and the parent tag are set once per inflated view, since
			// recycling keeps them; the per-row tags are refreshed below on every bind.
			holder.image.setOnTouchListener(this);
			holder.image.setTag(R.layout.drawer_img_txt, parent);
			v.setTag(holder);
		} else {
			holder = (ItemHolder) v.getTag();
		}
		Function data = mData.get(position);
		// An icon id outside "1" to "13" gives null, and the background is then cleared of the
		// picture that a recycled view may still show.
		Res res = mImgRes.get(data.getIconid());
		holder.text.setText(data.getTfunctionname());
		holder.image.setTag(res);
        holder.image.setTag(R.id.img, Integer.valueOf(position));
		if (res != null) {
            holder.image.setBackgroundDrawable(getImage(data.getIconid(), res.normal));
		} else {
			holder.image.setBackgroundDrawable(null);
		}
		// Keeps the badge of the row titled 收件箱 so setNumberText can update it later. Other rows
		// hide the badge that a recycled view may still show.
		if(data.getTfunctionname().equals("收件箱"))
		{
			holder.number.setVisibility(View.VISIBLE);
			numberTv = holder.number;
		
		} else {
			holder.number.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Res res = (Res) v.getTag();
		Context ctx = mContext;
		// Takes the title as the second child of the icon's parent, which the drawer_img_txt
		// layout must keep.
		TextView tv = (TextView) ((ViewGroup) v.getParent()).getChildAt(1);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	if (res != null) {
        		v.setBackgroundResource(res.pressed);
        	}
            tv.setTextColor(ctx.getResources().getColor(R.color.yellow));
        	break;
        // ACTION_UP has no break: after reporting the selection it falls through to restore the
        // normal background and white title.
        case MotionEvent.ACTION_UP:
        	  if (mListener != null){
                  mListener.onItemSelected((Integer)v.getTag(R.id.img), (ViewGroup)v.getTag(R.layout.drawer_img_txt));
              }
        case MotionEvent.ACTION_CANCEL:
        	if (res != null) {
        		v.setBackgroundResource(res.normal);
        	}
        	tv.setTextColor(ctx.getResources().getColor(R.color.white));
        	break;
        }
        // Returning true consumes the gesture, so this listener also receives the UP or CANCEL
        // that ends the press.
        return true;
	}

	@Override
	public void clear() {
		super.clear();
		mImgRes.clear();
	}

}
