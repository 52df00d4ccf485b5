/*
 * Shows classes as expandable groups with their students as children, and keeps ticked students in
 * mSelectItems alongside each student's isSelect flag, writing the count onto the supplied button.
 * A class's own tick is recomputed from its children each time its header is drawn, so ticking
 * every child ticks the class, while tapping the class tick flips all its children at once.
 * setSelectAll, setSelectNone and setSelectList change the same flags in bulk, and isEdit turns
 * true once the user taps a student or a class tick.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.group.bean.StudentItems;
import com.telnovik.teacher.group.bean.Studentlist;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SelectStudentByClassAdapter extends BaseExpandableListAdapter {
	
	private final static String TAG = SelectStudentByClassAdapter.class.getSimpleName();
	//上下文
	private Context mContext;
	//数据源
	private List<StudentItems> mItems;
	private LayoutInflater mInflater;
	/**
	 * One holder shared by group and child views and reassigned on each bind; ViewHolder has
	 * fields for both layouts.
	 */
	private ViewHolder holder;
	
	//所有勾选的学生
	private List<Studentlist> mSelectItems;
	
	private Button mButton;
	
	/**
	 * Public flag set true by any user tap on a student or class tick; the adapter itself never
	 * resets it.
	 */
	public boolean isEdit = false;
	
	public SelectStudentByClassAdapter(Context context, List<StudentItems> items,Button button){
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSelectItems = new LinkedList<Studentlist>();
		mButton = button;
		
		if(items != null){			
			this.mItems = items;
		}else{
			this.mItems = new ArrayList<StudentItems>();
		}
	}
	public List<Studentlist> getSelectedStudents(){
		return this.mSelectItems;
	}
	
	/**
	 * Class flags are set as well, and classes with a null or empty list add nothing; classes of
	 * 20 and 25 students give 选择(45).
	 */
	public void setSelectAll(){			
		if(mItems != null && mItems.size()>0){
			mSelectItems.clear();
			for(StudentItems i :mItems){
				i.isSelect = true ;
				if(i.Studentlist != null && i.Studentlist.size() > 0){
					for(Studentlist s : i.Studentlist){
						s.isSelect = true;
						mSelectItems.add(s);
					}
				}
			}
			mButton.setText("选择(" + mSelectItems.size() + ")");
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Only students in the selection are unticked; class ticks follow on the next redraw, because
	 * getGroupView recomputes them from the children.
	 */
	public void setSelectNone(){
		if(mSelectItems != null && mSelectItems.size() > 0){
			for( Studentlist i : mSelectItems){
				i.isSelect = false;
			}
			mSelectItems.clear();
			notifyDataSetChanged();
			mButton.setText("选择(" + mSelectItems.size() + ")");
		}
	}
	
	/**
	 * Students are matched by Sid with equals and appended without clearing the current selection
	 * or refreshing the view. A Sid listed twice in the argument adds that student twice.
	 */
	public void setSelectList(List<Studentlist> SelectItems){
		if(SelectItems != null && SelectItems.size() > 0 && mItems != null && mItems.size()>0){
			for(StudentItems i :mItems){
				for(Studentlist s : i.Studentlist){
					for(Studentlist ms : SelectItems){
						if(ms.Sid.equals(s.Sid)){
							s.isSelect = true;
							mSelectItems.add(s);
						}
					}
				}
			}
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mItems.get(groupPosition).Studentlist.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Studentlist student = (Studentlist) getChild(groupPosition, childPosition);		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.student_list_item, null);
			holder = new ViewHolder();
			holder.mLeftImg = (ImageView) convertView
					.findViewById(R.id.student_list_left_img);
			holder.mRightImg = (ImageView) convertView
					.findViewById(R.id.student_list_right_img);
			holder.mClassTv = (TextView) convertView
					.findViewById(R.id.student_list_class_tv);
			holder.mClassLayout = (RelativeLayout) convertView
					.findViewById(R.id.student_grade_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mClassLayout.setVisibility(View.GONE);
		// Reads the same object as student, since getChild uses the same two positions.
		holder.mClassTv.setText(mItems.get(groupPosition).Studentlist.get(childPosition).Sname);		
		if(student.isSelect){
			holder.mLeftImg.setImageResource(R.drawable.table_opt_s);
		}else{
			holder.mLeftImg.setImageResource(R.drawable.table_opt);
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any tap marks the selection as edited, whether it ticks or unticks.
				isEdit =true;
				if(student.isSelect){
					student.isSelect = false;
					if(mSelectItems.contains(student)){
						mSelectItems.remove(student);
					}
				}else{
					student.isSelect = true;
					if(!mSelectItems.contains(student)){
						mSelectItems.add(student);
					}
				}
				mButton.setText("选择(" + mSelectItems.size() + ")");
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mItems.get(groupPosition).Studentlist.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.studentlist_grade, null);
			holder = new ViewHolder();
			holder.gName = (TextView) convertView
					.findViewById(R.id.sl_gradeItem_gName);
			holder.gFlag = (ImageView) convertView
					.findViewById(R.id.sl_gradeItem_flag);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.gName.setText(mItems.get(groupPosition).Classname);
		
		// The class flag is derived from its children on every draw: a class of 3 with all 3
		// ticked shows ticked, and unticking one clears it on the next redraw.
		if (isAllSelect(mItems.get(groupPosition))) {
			mItems.get(groupPosition).isSelect = true;
		} else {
			mItems.get(groupPosition).isSelect = false;
		}
		if (mItems.get(groupPosition).isSelect) {
			holder.gFlag.setImageResource(R.drawable.table_opt_s);
		} else {
			holder.gFlag.setImageResource(R.drawable.table_opt);
		}
		// The listener sits on the flag icon only, so taps elsewhere on the header stay with the
		// list's own expand and collapse handling.
		holder.gFlag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isEdit =true;
				if (mItems.get(groupPosition).isSelect) {
					mItems.get(groupPosition).isSelect = false;
					for (Studentlist s : mItems.get(groupPosition).Studentlist) {
						s.isSelect = false;
						if (mSelectItems.contains(s)) {
							mSelectItems.remove(s);
						}
					}
				} else {
					mItems.get(groupPosition).isSelect = true;
					for (Studentlist s : mItems.get(groupPosition).Studentlist) {
						s.isSelect = true;
						if (!mSelectItems.contains(s)) {
							mSelectItems.add(s);
						}
					}
				}
				mButton.setText("确定(" + mSelectItems.size() + ")");
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are declared unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report themselves unselectable; ticking is handled by the listener each child
		// row sets on itself.
		return false;
	}
	
	private class ViewHolder{
		RelativeLayout mClassLayout;
		ImageView gFlag;
		TextView gName;
		
		ImageView mLeftImg;
		ImageView mRightImg;
		TextView mClassTv;
	}

	/**
	 * An empty class returns false, so it never shows ticked even after setSelectAll set its flag.
	 */
	private boolean isAllSelect(StudentItems item){
		if(item.Studentlist.size()>0){
			for(Studentlist s :item.Studentlist){
				if(!s.isSelect){
					return false;
				}
			}
		}else{
			return false;
		}
		return true;
	}
}
