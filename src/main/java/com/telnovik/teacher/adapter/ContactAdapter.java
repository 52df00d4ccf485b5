/*
 * Lists teachers under first-letter headings with a tick per row, and collects the ticked ones.
 * Each Teacher's check flag decides its tick image, while teacherList holds the ticked teachers
 * and feeds the count on the button passed in. A row tap flips both, sets isEdit and redraws;
 * setSelectAll ticks everyone and setTeacherList ticks the teachers whose Tid matches an earlier
 * list. Headings come from the first character of each name's sort key from HanziToPinyin,
 * compared with the row above, so the list is expected to arrive sorted by that key.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.Teacher;
import com.telnovik.teacher.utils.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<Teacher> mTeachers;
	private ViewHolder holder = null;
	/**
	 * Ticked teachers, held as the same instances that mTeachers holds and returned as is by
	 * getTeacherList.
	 */
	private List<Teacher> teacherList = new ArrayList<Teacher>();
	private Button mButton;
	/**
	 * Set to true by any row tap and not reset in this class, so a caller can read it to tell
	 * whether the user touched the selection.
	 */
	public boolean isEdit=false;

	public ContactAdapter(Context context, List<Teacher> teachers, Button button) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		// A null list becomes an empty one, so getCount and getView need no null check.
		if (teachers != null)
			mTeachers = teachers;
		else
			mTeachers = new ArrayList<Teacher>();
		this.mButton = button;
	}

	public void setSelectAll() {
		if (mTeachers != null && mTeachers.size() > 0) {
			teacherList.clear();
			for (Teacher teacher : mTeachers) {
				teacher.setCheck(true);
				teacherList.add(teacher);
			}
			// The button shows the new total, e.g. 12 teachers give 选择(12).
			mButton.setText("选择(" + teacherList.size() + ")");
			notifyDataSetChanged();
		}
	}

	/**
	 * Matches by Tid: an earlier entry with Tid "7" ticks the teacher in mTeachers with Tid "7"
	 * and adds that instance, not the one passed in. The views are not redrawn here.
	 */
	public void setTeacherList(List<Teacher> teacherList) {
		if (teacherList != null && teacherList.size() > 0) {
			for (int i = 0; i < mTeachers.size(); i++) {
				for (int j = 0; j < teacherList.size(); j++) {
					if (teacherList.get(j).Tid.equals(mTeachers.get(i).Tid)) {
						mTeachers.get(i).setCheck(true);
						this.teacherList.add(mTeachers.get(i));
					}
				}
			}
		}
	}

	public List<Teacher> getTeacherList() {
		return teacherList;
	}

	@Override
	public int getCount() {
		return mTeachers.size();

	}

	@Override
	public Object getItem(int position) {
		return mTeachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.contact_list_item, null);
			holder = new ViewHolder();
			holder.indexHead = (TextView) convertView.findViewById(R.id.indexHead);

			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.check = (ImageView) convertView.findViewById(R.id.contact_list_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(mTeachers.get(position).Tname);
		// The heading shows on the first row and wherever the first sort-key character differs
		// from the row above. For example, sort keys starting L, L, W give heading L on row 0,
		// none on row 1 and W on row 2.
		String previousStr = "";
		// substring(0, 1) requires each sort key to have at least one character.
		String currentStr = HanziToPinyin.getInstance()
				.getSortKey(mTeachers.get(position).Tname).substring(0, 1);
		if ((position - 1) >= 0) {
			previousStr = HanziToPinyin
					.getInstance()
					.getSortKey(mTeachers.get(position - 1).Tname).substring(0, 1);
		}
		if (!previousStr.equals("")) {
			if (!currentStr.equals(previousStr)) {
				holder.indexHead.setVisibility(View.VISIBLE);
				holder.indexHead.setText(currentStr);
			} else {
				holder.indexHead.setVisibility(View.GONE);
			}
		} else {
			holder.indexHead.setVisibility(View.VISIBLE);
			holder.indexHead.setText(currentStr);
		}
		if (mTeachers.get(position).isCheck()) {
			holder.check.setImageResource(R.drawable.table_opt_s);
		} else {
			holder.check.setImageResource(R.drawable.table_opt);
		}
		// The listener reads mTeachers by the position captured at bind time, so a recycled view
		// acts on the row it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isEdit=true;
				if (mTeachers.get(position).isCheck()) {
					teacherList.remove(mTeachers.get(position));
					mTeachers.get(position).setCheck(false);
				} else {
					// The contains check keeps a teacher from entering teacherList twice.
					if (!teacherList.contains(mTeachers.get(position))) {
						teacherList.add(mTeachers.get(position));
					}
					mTeachers.get(position).setCheck(true);
				}
				notifyDataSetChanged();
				mButton.setText("确定(" + teacherList.size() + ")");
			}
		});
		return convertView;
	}

	public class ViewHolder {
		TextView number;
		ImageView photo;
		ImageView check;
		TextView name;
		TextView indexHead;
	}
}
