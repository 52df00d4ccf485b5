/*
 * Shows classes in an expandable list: each title in mTitleList is a group header, and the list at
 * the same index in mInfoList holds that group's classes. Tapping a child's left image flips that
 * class's check flag and collects every checked class across all groups into classInfoList. It
 * then writes the count into the supplied button and redraws the list; getClassInfos returns that
 * collection. Group headers switch their flag icon with the expanded state.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.ClassInfo;

import java.util.ArrayList;
import java.util.List;

public class StudentListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = StudentListAdapter.class.getSimpleName();
    private List<String> mTitleList;
    /**
     * Indexed in step with mTitleList; getChildrenCount reads it for each group position, so it
     * needs at least as many inner lists as there are titles.
     */
    private List<List<ClassInfo>> mInfoList;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Checked classes in group-then-child order; empty until the first tap, even if some items
     * start out checked.
     */
    private List<ClassInfo> classInfoList;
    private Button mButton;

    public StudentListAdapter(Context context,
                              List<List<ClassInfo>> infos, List<String> titleList, Button button) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        classInfoList = new ArrayList<ClassInfo>();
        if (null != titleList) {
            mTitleList = titleList;
        } else {
            mTitleList = new ArrayList<String>();
        }
        if (null != infos) {
            mInfoList = infos;
        } else {
            mInfoList = new ArrayList<List<ClassInfo>>();
        }
        mButton = button;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mInfoList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Shared by child rows and group headers; each kind fills only the fields that its layout has.
     */
    private class ViewHolder {
        ImageView mLeftImg;
        TextView mClassTv;
        ImageView mRightImg;
        LinearLayout mClassLayout;
        TextView gName;
        ImageView gFlag;
    }

    private ViewHolder holder = null;

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.student_list_item, null);
            holder = new ViewHolder();

            holder.mLeftImg = (ImageView) convertView
                    .findViewById(R.id.student_list_left_img);
            holder.mClassTv = (TextView) convertView
                    .findViewById(R.id.student_list_class_tv);
            holder.mRightImg = (ImageView) convertView
                    .findViewById(R.id.student_list_right_img);
            holder.mClassLayout = (LinearLayout) convertView
                    .findViewById(R.id.student_list_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mInfoList.get(groupPosition).get(childPosition).isCheck()) {
            holder.mLeftImg.setImageResource(R.drawable.table_opt_s);
        } else {
            holder.mLeftImg.setImageResource(R.drawable.table_opt);
        }
        holder.mClassTv.setText(mInfoList.get(groupPosition).get(childPosition)
                .getCname());
        // Only the left image toggles the check. The listener is rebound on each call so a
        // recycled row acts on its current group and child positions.
        holder.mLeftImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mInfoList.get(groupPosition).get(childPosition).isCheck()) {
                    mInfoList.get(groupPosition).get(childPosition).setCheck(false);
                } else {
                    mInfoList.get(groupPosition).get(childPosition).setCheck(true);
                }
                // Rebuilt from all groups instead of updated for one item, so after each tap it
                // matches the flags; two checked classes in one grade and one in another make the
                // button read 确定(3).
                classInfoList.clear();
                for (int i = 0; i < mInfoList.size(); i++) {

                    for (int j = 0; j < mInfoList.get(i).size(); j++) {

                        if (mInfoList.get(i).get(j).isCheck()) {
                            classInfoList.add(mInfoList.get(i).get(j));
                        }
                    }
                }
                mButton.setText("确定(" + classInfoList.size() + ")");
                StudentListAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mInfoList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mTitleList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mTitleList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // A local holder is used here, so the header path leaves the shared holder field
        // untouched.
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.studentlist_grade, null);
            holder = new ViewHolder();
            holder.gName = (TextView) convertView.findViewById(R.id.sl_gradeItem_gName);
            holder.gFlag = (ImageView) convertView.findViewById(R.id.sl_gradeItem_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.gName.setText(mTitleList.get(groupPosition));
        if (isExpanded) {
            holder.gFlag.setImageResource(R.drawable.table_button1_stu_s);
        } else {
            holder.gFlag.setImageResource(R.drawable.table_button1_stu);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Returns the live list, which the next tap clears and refills.
     */
    public List<ClassInfo> getClassInfos() {
        return classInfoList;
    }

}
