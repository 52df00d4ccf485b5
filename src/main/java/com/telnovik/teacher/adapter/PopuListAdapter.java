/*
 * Fills a list with one button per group, taken either from parent groups or from teacher groups,
 * and reports button taps through the Click callback as onclick(view, position). The constructor
 * chosen fixes sendType for the adapter's lifetime, and getCount, getItem and getView branch on it
 * to read the one list that was supplied while the other stays null.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.telnovik.teacher.R;
import com.telnovik.teacher.group.bean.Studentgroup;
import com.telnovik.teacher.group.bean.TeacherGroup;

import java.util.List;

public class PopuListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private List<Studentgroup> studentGroups;
	private List<TeacherGroup> teacherGroups;
	
	private Click click;
	private final static String TAG = PopuListAdapter.class.getSimpleName();
	
	/**
	 * Set only by the two constructors and never changed afterwards, so every branch below reads
	 * the same list for the adapter's whole life.
	 */
	private int sendType = 0;   //0 表示家长分组， 1表示教师分组
	
	
	
	/**
	 * Parent-group mode (sendType 0). teacherGroups stays null, so getCount, getItem and getView
	 * read studentGroups only.
	 */
	public PopuListAdapter(Context context,List<Studentgroup> list,Click click)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		studentGroups = list;
		this.click = click;
		sendType = 0;
	}
	
	/**
	 * Teacher-group mode (sendType 1), leaving studentGroups null. The argument order differs from
	 * the parent-group constructor, which lets both overloads exist even though both take a List
	 * whose element type is erased.
	 */
	public PopuListAdapter(Context c,Click click, List<TeacherGroup> list )
	{
		mContext = c;
		mInflater = LayoutInflater.from(c);
		teacherGroups = list;
		this.click = click;
		sendType = 1;
	}

	@Override
	public int getCount() {
		if(sendType == 0)
			return studentGroups.size();
		else  return teacherGroups.size();
	}

	@Override
	public Object getItem(int position) {
		if(sendType == 0)
			return studentGroups.get(position);
		else return teacherGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable when the list contents change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.popu_item_view, null);
			holder = new ViewHolder();
			holder.mGroupName = (Button)convertView.findViewById(R.id.popu_item_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		//设置资源
		
		String groupname ;
		
		if(sendType == 0)
		{
			groupname = studentGroups.get(position).Groupname;
		} 
		else 
		{
			groupname = teacherGroups.get(position).Groupname;
		}
		
		holder.mGroupName.setText(groupname);
		
		// A fresh listener is set on every bind, so a recycled button reports the position of the
		// row it now shows rather than the row it was first built for.
		holder.mGroupName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a null callback the taps are simply ignored.
				if(click != null)
					click.onclick(v, position);
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		//布局1控件
		Button mGroupName;
	}

}
