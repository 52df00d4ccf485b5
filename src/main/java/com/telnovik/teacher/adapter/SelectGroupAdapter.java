/*
 * Shows student groups as tickable rows with member counts and keeps the ticked ones in
 * selectGroups, mirroring each group's isSelect flag and writing the count onto the supplied
 * button as 选择(n). The first element of groups is never shown: getCount, getItem and getItemId all
 * shift by one, and setSelectAll skips it too. Rows toggle on tap, the bulk methods change the
 * same flags and list, and callers read the result through getSelectedGroups.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.group.bean.StudentItems;
import com.telnovik.teacher.group.bean.Studentgroup;

import java.util.ArrayList;
import java.util.List;

public class SelectGroupAdapter extends BaseAdapter {

	// 上下文
	private Context context;
	// 列表项数据
	private ViewHolder holder;
	private LayoutInflater inflater;
	private List<Studentgroup> groups;
	//所有勾选的班级
	private List<Studentgroup> selectGroups;
	
	/**
	 * Set true only by setSelectAll or setSelectAll(boolean); unticking any row clears it, but
	 * ticking every row by hand does not set it.
	 */
	private boolean isSelectAll = false;
	
	private Button okButton;

	public SelectGroupAdapter(Context context, List<Studentgroup> items,
			Button okButton) {
		this.context = context;
		this.okButton = okButton;
		inflater = LayoutInflater.from(this.context);
		groups = items;
		selectGroups = new ArrayList<Studentgroup>();
	}

	/**
	 * Returns the adapter's own list, so changes made through it change what the adapter counts.
	 */
	public List<Studentgroup> getSelectedGroups() {
		return selectGroups;
	}
	
	public boolean isSelectAll(){
		return this.isSelectAll;
	}
	
	public void setSelectAll(boolean b){
		this.isSelectAll =b;
	}
	
	/**
	 * selectGroups is kept as it is, so groups picked before the swap stay counted.
	 */
	public void setList(List<Studentgroup> items) {
		groups = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Adds every shown group, leaving out the unshown first one. With 4 groups, the button reads
	 * 选择(3) with 3 rows ticked. Does nothing on a null or empty list.
	 */
	public void setSelectAll() {		
		if (groups != null && groups.size() > 0) {
			selectGroups.clear();
			for (Studentgroup i : groups.subList(1, groups.size())) {
				i.isSelect = true;
				selectGroups.add(i);
			}
			notifyDataSetChanged();
			isSelectAll = true;
			okButton.setText("选择(" + selectGroups.size() + ")");
		}
	}

	/**
	 * Only groups held in selectGroups get their flag cleared; with nothing selected it returns
	 * early and the button text is left unchanged.
	 */
	public void setSelectNone() {
		if (selectGroups != null && selectGroups.size() > 0) {
			for (Studentgroup i : selectGroups) {
				i.isSelect = false;
			}
			selectGroups.clear();
			notifyDataSetChanged();
			isSelectAll = false;
			okButton.setText("选择(" + selectGroups.size() + ")");
		}
	}

	//设置已经选中的分组
	public void setSelectedItems(List<Studentgroup> selectGroup) {
		// Groupid is compared ignoring case, so "a1" matches "A1". Matches are appended without
		// clearing selectGroups or refreshing the rows and button, and the scan also covers the
		// unshown first group.
		if (selectGroup != null && selectGroup.size() > 0 && groups != null
				&& groups.size() > 0) {
			for (Studentgroup i : groups) {
				for (Studentgroup ms : selectGroup) {
					if (i.Groupid.equalsIgnoreCase(ms.Groupid)) {
						i.isSelect =true;
						selectGroups.add(i);
					}
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		// With 4 groups this gives 3 rows; an empty list gives 0 rather than -1.
		return groups.size() == 0?0:groups.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 shows groups[1], row 2 shows groups[3], and so on.
		return groups.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Studentgroup item = (Studentgroup) getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.student_list_item, null);
			holder = new ViewHolder();
			holder.mClassLayout = (RelativeLayout) convertView
					.findViewById(R.id.student_grade_layout);
			holder.mLeftImg = (ImageView) convertView
					.findViewById(R.id.student_list_left_img);
			holder.mClassTv = (TextView) convertView
					.findViewById(R.id.student_list_class_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The grade header in the shared row layout is hidden, since each row here is a whole
		// group.
		holder.mClassLayout.setVisibility(View.GONE);
		if (item.isSelect) {
			holder.mLeftImg.setImageResource(R.drawable.table_opt_s);
		} else {
			holder.mLeftImg.setImageResource(R.drawable.table_opt);
		}
		// Member count is the sum of the sizes of each item's Studentlist, skipping null or empty
		// ones; items of 10 and 12 students show "(22人)".
		int persons = 0;
		if (item.Items != null && item.Items.size() > 0) {
			for (StudentItems si : item.Items) {
				if(si.Studentlist != null && si.Studentlist.size() > 0){
					persons += si.Studentlist.size();
				}
			}
		}
		holder.mClassTv.setText(item.Groupname + "(" + persons + "人)");
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping flips the flag and keeps selectGroups in step; the contains checks stop
				// a group from being added or removed twice.
				if (item.isSelect) {
					item.isSelect = false;
					if (selectGroups.contains(item)) {
						selectGroups.remove(item);
					}
					isSelectAll =false;
				} else {
					item.isSelect = true;
					if (!selectGroups.contains(item)) {
						selectGroups.add(item);
					}
				}
				okButton.setText("选择(" + selectGroups.size() + ")");
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout mClassLayout;
		ImageView mLeftImg;
		ImageView mRightImg;
		TextView mClassTv;
	}
}
