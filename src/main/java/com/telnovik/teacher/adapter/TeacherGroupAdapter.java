/*
 * Lists teacher groups with a member count for each group, followed by one extra footer row whose
 * layout gets the supplied click listener. getView treats the position equal to the list size as
 * the footer. When views are recycled, it tells group rows from the footer by whether the view
 * carries a ViewHolder tag.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.group.bean.TeacherGroup;
import com.telnovik.teacher.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TeacherGroupAdapter extends BaseAdapter {
    private static final String TAG = TeacherGroupAdapter.class.getSimpleName();
    private List<TeacherGroup> mTeacherGroups;
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener event;

    public TeacherGroupAdapter(Context context, List<TeacherGroup> teacherGroups, View.OnClickListener event) {
        this.event = event;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // A null list is replaced by an empty one, so the adapter then shows only the footer.
        if (null != teacherGroups) {
            this.mTeacherGroups = teacherGroups;
        } else {
            this.mTeacherGroups = new ArrayList<TeacherGroup>();
        }
    }

    @Override
    public int getCount() {
        // One extra slot for the footer; two groups give three rows, with the footer at position
        // 2.
        return mTeacherGroups.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return mTeacherGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != mTeacherGroups.size()) {
            ViewHolder holder = null;
            // A recycled footer carries no holder, so a group row needs a view of its own.
            if (null == convertView || null == convertView.getTag()) {
                convertView = mInflater.inflate(R.layout.group_item_view, null);
                holder = new ViewHolder();
                holder.mGroupName = (TextView) convertView.findViewById(R.id.group_item_name);
                holder.mGroupNum = (TextView) convertView.findViewById(R.id.group_item_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TeacherGroup groupInfo = mTeacherGroups.get(position);
            holder.mGroupName.setText(groupInfo.Groupname);
            // The count is the number of Items in the group, e.g. five entries show (5人); it is
            // also logged on each bind.
            int number = mTeacherGroups.get(position).Items.size();
            LogUtil.info(TAG, "number= " + number);
            holder.mGroupNum.setText("(" + number + "人)");
        } else {
            // A recycled group row carries a tag and lacks the footer's layout, so the footer is
            // inflated anew unless the offered view is already a footer.
            if (null == convertView || null != convertView.getTag()) {
                convertView = mInflater.inflate(R.layout.group_foot_view, null);
            }
            // Without a listener the footer is shown but ignores taps.
            if (null != event) {
                LinearLayout clickLayout = (LinearLayout) convertView.findViewById(R.id.groupManager_new_l);
                clickLayout.setOnClickListener(event);
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView mGroupName;                //分组名称
        TextView mGroupNum;                 //分组人数
    }

}
