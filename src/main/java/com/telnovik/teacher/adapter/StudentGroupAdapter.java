/*
 * Lists student groups with a count for each group, followed by one extra footer row whose layout
 * gets the supplied click listener. getCount reports one more than the list size, and getView
 * treats the position equal to the list size as the footer. When views are recycled, group rows
 * and the footer are told apart by whether the view carries a ViewHolder tag.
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
import com.telnovik.teacher.group.bean.Studentgroup;

import java.util.ArrayList;
import java.util.List;

public class StudentGroupAdapter extends BaseAdapter {
    private static final String TAG = StudentGroupAdapter.class.getSimpleName();
    private List<Studentgroup> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private View.OnClickListener event;

    public StudentGroupAdapter(Context context, List<Studentgroup> list, View.OnClickListener event) {
        this.event = event;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        if (null != list) {
            this.mList = list;
        } else {
            this.mList = new ArrayList<Studentgroup>();
        }
    }


    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // The extra slot is the footer; three groups give four rows, with the footer at position
        // 3.
        return mList.size() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position != mList.size()) {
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
            Studentgroup groupInfo = mList.get(position);
            holder.mGroupName.setText(groupInfo.Groupname);
            // The first group shows its number of Items as a class count, e.g. (4个班). Every later
            // group sums the Studentlist sizes of its Items and shows people, e.g. classes of 30
            // and 25 give (55人).
            if (position == 0) {
                holder.mGroupNum.setText("(" + mList.get(position).Items.size() + "个班)");
            } else if (position != mList.size()) {
                int number = 0;
                for (int i = 0; i < mList.get(position).Items.size(); i++) {
                    number += mList.get(position).Items.get(i).Studentlist.size();
                }
                holder.mGroupNum.setText("(" + number + "人)");
            }
        } else {
            // A recycled group row carries a tag and lacks the footer's layout, so the footer is
            // inflated anew unless the offered view is already a footer.
            if (null == convertView || null != convertView.getTag()) {
                convertView = mInflater.inflate(R.layout.group_foot_view, null);
            }
            // With no listener the footer is shown but does nothing when tapped.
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
