/*
 * Fills the main function list, where each row shows a Function's name and a local icon looked up
 * by its icon id. The row at position 9 also shows the number of unread messages. setList must be
 * called before the list is shown, as getCount reads functions directly. For that row a new BoxBiz
 * runs the unread query on every bind, and a count of zero or a SQLException hides the number.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.Function;
import com.telnovik.teacher.biz.BoxBiz;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Function> functions;
	private MHolder mHolder;
	/**
	 * Icon id string "1" to "13" to drawable; getView unboxes the looked-up value, so each
	 * Function's icon id must be one of these keys.
	 */
	private Map<String, Integer> icons;

	public MainAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		initIcons();
	}

	public void setList(List<Function> functions) {
		// Observers are not notified here, so a list already on screen changes only when the
		// adapter is notified separately.
		this.functions = functions;
	}
	
	private void initIcons() {		
			icons=new HashMap<String, Integer>();
			icons.put("1", R.drawable.main_icon1);
			icons.put("2", R.drawable.main_icon2);
			icons.put("3", R.drawable.main_icon3);
			icons.put("4", R.drawable.main_icon4);
			icons.put("5", R.drawable.main_icon5);
			icons.put("6", R.drawable.main_icon6);
			icons.put("7", R.drawable.main_icon7);
			icons.put("8", R.drawable.main_icon8);
			icons.put("9", R.drawable.main_icon9);
			icons.put("10", R.drawable.main_icon10);
			icons.put("11", R.drawable.main_icon11);
			icons.put("12", R.drawable.main_icon12);
			icons.put("13", R.drawable.main_icon13);
		
	}

	@Override
	public int getCount() {
		return functions.size();
	}

	@Override
	public Object getItem(int position) {
		return functions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_listitem, null);
			mHolder = new MHolder();
			mHolder.iv = (ImageView) convertView.findViewById(R.id.main_item_pic);
			mHolder.tv = (TextView) convertView.findViewById(R.id.main_item_title);
			mHolder.num = (TextView) convertView.findViewById(R.id.main_item_num);
			convertView.setTag(mHolder);
		} else {
			mHolder = (MHolder) convertView.getTag();
		}
		Function function = functions.get(position);
		mHolder.tv.setText(function.getTfunctionname());
		//获得本地图标
		mHolder.iv.setImageResource(icons.get(function.getIconid()));
		// 收件箱
		if (position == 9 ) {
			// The count is shown first and hidden again only when it is zero or the query fails;
			// for example 3 unread messages show "3".
			mHolder.num.setVisibility(View.VISIBLE);
			BoxBiz biz=new BoxBiz(context);
			try {
				// The query runs on the thread that calls getView, each time this row is bound.
				int len=biz.getAllNoReadMessage().size();
				if (len==0) {
					mHolder.num.setVisibility(View.GONE);
				}
				mHolder.num.setText(len+"");
			} catch (SQLException e) {
				e.printStackTrace();
				mHolder.num.setVisibility(View.GONE);
			}			
		} else {
			// Every other row hides the number that a recycled view may still show.
			mHolder.num.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class MHolder {
		ImageView iv;
		TextView tv;
		TextView num;
	}

}
