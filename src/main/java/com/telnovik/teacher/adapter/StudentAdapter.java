/*
 * Shows classes in one flat list grouped under grade headers, and lets the user tick classes on
 * and off. The constructor reorders the input with classfiyData so that classes of the same grade
 * sit next to each other. getView relies on that order when it compares each row's grade with the
 * row above to decide whether to show a header. A tap flips a class's check flag, rebuilds
 * mSelectItems from every checked item, redraws the list and writes the selected count into the
 * supplied button.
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
import com.telnovik.teacher.bean.ClassInfo;
import com.telnovik.teacher.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class StudentAdapter extends BaseAdapter {
    private static final String TAG = StudentAdapter.class.getSimpleName();
    /**
     * Holds the grade-grouped order from classfiyData, made of the same ClassInfo objects as the
     * caller's list, so check flags set here are visible through that list.
     */
    private List<ClassInfo> mItems;          //所有班级列表
    /**
     * Filled only by the click handler, so it stays empty until the first tap, even if some items
     * arrive already checked.
     */
    private List<ClassInfo> mSelectItems;    //已选班级列表
    private Context mContext;
    private LayoutInflater mInflater;
    private Button mButton;

    
    public StudentAdapter(Context context, List<ClassInfo> items, Button button) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mButton = button;
        mSelectItems = new ArrayList<ClassInfo>();
        // A null list gives an empty adapter instead of a failure later in getCount.
        if (null != items) {
            this.mItems = classfiyData(items);
        } else {
            this.mItems = new ArrayList<ClassInfo>();
        }

    }
    
    
    /**
     * Stable grouping by grade name: distinct names are kept in order of first appearance, then
     * every class with that name is appended in input order. For example, A(g1), B(g2), C(g1) come
     * out as A, C, B. Grade names must be non-null because equals is called on them.
     */
    private List<ClassInfo> classfiyData(List<ClassInfo> list) {
        List<String> gradeNames = new ArrayList<String>();
        //把所有年级名称取出来
        for (int i = 0; i < list.size(); i++) {
            gradeNames.add(list.get(i).getGname());
        }
        //去掉同样的年级名称
        for (int i = 0; i < gradeNames.size(); i++) {
            // Walks backwards from the end so removing index j does not shift any index still to
            // be checked; the first occurrence, at i, is the one kept.
            for (int j = gradeNames.size() - 1; j > i; j--) {
                if (gradeNames.get(i).equals(gradeNames.get(j))) {
                    gradeNames.remove(j);
                }
            }
        }
        //按年级进行分类
        List<ClassInfo> infos = new ArrayList<ClassInfo>();
        List<ClassInfo> items = new ArrayList<ClassInfo>();
        for (int i = 0; i < gradeNames.size(); i++) {
            LogUtil.info(TAG, "title= " + gradeNames.get(i));
            // The scratch list is reused for each grade; addAll copies its references into infos
            // before the next clear.
            items.clear();
            for (int j = 0; j < list.size(); j++) {
                //同一年级的班级放在一起
                if (gradeNames.get(i).equals(list.get(j).getGname())) {
                    LogUtil.info(TAG, "cName= " + list.get(j).getCname());
                    items.add(list.get(j));
                }
            }
            infos.addAll(items);
        }
        for (int i = 0; i < infos.size(); i++) {
            LogUtil.info(TAG, "gradeName= " + infos.get(i).getCname());
            LogUtil.info(TAG, "className= " + infos.get(i).getGname());
        }

        return infos;
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    ViewHolder holder = null;

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.student_list_item, null);
            holder = new ViewHolder();

            holder.mLeftImg = (ImageView) convertView
                    .findViewById(R.id.student_list_left_img);
            holder.mClassTv = (TextView) convertView
                    .findViewById(R.id.student_list_class_tv);
            holder.mGradeTv = (TextView) convertView
                    .findViewById(R.id.sl_gradeItem_gName);
            holder.mGradeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.student_grade_layout);
            holder.mClickLayout = (RelativeLayout) convertView
                    .findViewById(R.id.student_list_clickLayout);
            holder.groupLeftImg = (ImageView) convertView.findViewById(R.id.sl_gradeItem_flag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The grade flag icon is hidden on every row of this list.
        holder.groupLeftImg.setVisibility(View.GONE);
        holder.mClassTv.setText(mItems.get(position).getCname());

        //按年级显示班级
        String previousStr = "";
        String currentStr = mItems.get(position).getGname();
        // The first row has no row above it, so previousStr stays empty and its header shows;
        // later rows show a header only where the grade changes, e.g. grades g1, g1, g2 give
        // headers on rows 0 and 2.
        if (position >= 1) {
            previousStr = mItems.get(position - 1).getGname();
        }
        if (!previousStr.equals("")) {
            if (!currentStr.equals(previousStr)) {
                holder.mGradeLayout.setVisibility(View.VISIBLE);
                holder.mGradeTv.setText(currentStr);
            } else {
                holder.mGradeLayout.setVisibility(View.GONE);
            }

        } else {
            holder.mGradeLayout.setVisibility(View.VISIBLE);
            holder.mGradeTv.setText(currentStr);
        }


        if (mItems.get(position).isCheck()) {
            holder.mLeftImg.setImageResource(R.drawable.table_opt_s);
        } else {
            holder.mLeftImg.setImageResource(R.drawable.table_opt);
        }
        // Rebinding the listener on every call makes a recycled row act on its current position,
        // not the one it was created for.
        holder.mClickLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mItems.get(position).isCheck()) {
                    mItems.get(position).setCheck(false);
                } else {
                    mItems.get(position).setCheck(true);
                }
                // Rebuilt from scratch in display order, so after each tap it matches the check
                // flags; three checked classes make the button read 确定(3).
                mSelectItems.clear();
                for (int i = 0; i < mItems.size(); i++) {
                    if (mItems.get(i).isCheck()) {
                        mSelectItems.add(mItems.get(i));
                    }
                }
                StudentAdapter.this.notifyDataSetChanged();
                mButton.setText("确定(" + mSelectItems.size() + ")");
            }
        });

        return convertView;
    }


    private class ViewHolder {
        ImageView mLeftImg;
        TextView mClassTv;

        RelativeLayout mClickLayout;
        //班级所属的年级
        TextView mGradeTv;
        ImageView groupLeftImg;
        RelativeLayout mGradeLayout;

    }


    /**
     * Returns the live list, which the next tap clears and refills.
     */
    public List<ClassInfo> getSelectedClasses() {
        return mSelectItems;
    }


}
