/*
 * Lists saved titles: setList copies the given rows, keeps those whose title contains the filter
 * text, and refreshes the views, and getView then shows each kept title in the platform's one-line
 * list item.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovik.teacher.bean.HighLightDb;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存过的粗体标题, 只列出含有所输入文字的.
 */
public class HighLightAdapter extends BaseAdapter {
	private Context mContext;
	private List<HighLightDb> mList = new ArrayList<HighLightDb>();

	public HighLightAdapter(Context context) {
		mContext = context;
	}

	/**
	 * list 可为 null (查询出错), 这时列表为空
	 */
	public void setList(List<HighLightDb> list, String filter) {
		// A fresh list on every call, so rows kept by an earlier filter never linger; a null list
		// leaves it empty.
		mList = new ArrayList<HighLightDb>();
		if (list != null) {
			for (HighLightDb db : list) {
				// An empty or null filter keeps every row; otherwise matching is a case-sensitive
				// substring test, e.g. filter "ab" keeps "cabin" but not "Abc", and rows with a
				// null title are dropped.
				if (TextUtils.isEmpty(filter) || (db.getTitle() != null && db.getTitle().contains(filter))) {
					mList.add(db);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public HighLightDb getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(mList.get(position).getTitle());
		return convertView;
	}
}
