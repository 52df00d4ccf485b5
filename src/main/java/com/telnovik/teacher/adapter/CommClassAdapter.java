/*
 * Lists classes as rows of StudentItems, each with a tick image, and lets the user pick several
 * while a button shows the count. Each item's isSelect flag decides the image drawn in getView,
 * and selectedItems holds the picked items themselves. A row tap flips both, rewrites the button
 * as 选择(n) and redraws. setSelectAll, setSelectNone and setSelectedItems change the selection as a
 * whole, and setSelectedItems matches earlier picks by class name.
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

import java.util.LinkedList;
import java.util.List;

public class CommClassAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rows in display order; getCount and getItem read it directly, so it must be set before the
	 * list is shown.
	 */
	private List<StudentItems> item;
	private ViewHolder holder;
	/**
	 * Picked items in the order they were picked; these are the same objects as in item, so their
	 * isSelect flag and membership here are changed together.
	 */
	private List<StudentItems> selectedItems;
	private Button okButton;
	private Click click;
	
	public CommClassAdapter(Context context, List<StudentItems> item,Button OkButton)
	{
		this.context = context;
		this.okButton = OkButton;
		this.inflater = LayoutInflater.from(context);
		this.item = item;
		selectedItems = new LinkedList<StudentItems>();
	}
	

	public void setClick(Click click)
	{
		this.click = click;
	}


	public List<StudentItems> getSelectedItems()
	{
		return selectedItems;
	}

	public void setItem(List<StudentItems> item)
	{
		this.item = item;
		notifyDataSetChanged();		
	}
	

	/**
	 * Replaces the selection with every row in display order. A null or empty list leaves
	 * everything as it was.
	 */
	public void setSelectAll()
	{
		if(item!=null&&item.size()>0)
		{
			selectedItems.clear();
			for (StudentItems it : item)
			{
				it.isSelect = true;
				selectedItems.add(it);
			}
			notifyDataSetChanged();
		}
	}
	
	public void setSelectNone()
	{
		// An empty selection leaves the flags, the views and the button text unchanged.
		if(selectedItems!=null&&selectedItems.size()>0)
		{
			for(StudentItems ms:selectedItems)
			{
				ms.isSelect = false;
			}
			selectedItems.clear();
			notifyDataSetChanged();
			okButton.setText("选择(" + selectedItems.size() + ")");
		}
	}
	
	public void setSelectedItems(List<StudentItems> selectedItem)
	{
		// For each row, the row is flagged and added whenever an entry of selectedItem has the
		// same Classname ignoring case. For example, rows 一班 and 二班 with an earlier pick 一班 end
		// with only 一班 ticked. Nothing is redrawn here.
		if (selectedItem != null && selectedItem.size() > 0)
			if ((item != null) && (item.size() > 0))
				for (StudentItems it : this.item)
					for (StudentItems its : selectedItem)
					{
						if (!it.Classname
								.equalsIgnoreCase(its.Classname))
							continue;
						it.isSelect = true;
						this.selectedItems.add(it);
					}
	}

	@Override
	public int getCount()
	{
		return item.size();
	}

	@Override
	public Object getItem(int position)
	{
		return item.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final StudentItems item = (StudentItems) getItem(position);
		if(convertView==null)
		{
			convertView = inflater.inflate(R.layout.student_list_item, null);
			holder = new ViewHolder();
			holder.mClassLayout = (RelativeLayout) convertView.findViewById(R.id.student_grade_layout);
			holder.mLeftImg = (ImageView) convertView.findViewById(R.id.student_list_left_img);
			holder.mClassTv = (TextView) convertView.findViewById(R.id.student_list_class_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The grade header is hidden on every row, so only the class name and tick are visible.
		holder.mClassLayout.setVisibility(View.GONE);	
		holder.mClassTv.setText(item.Classname);
		if(item.isSelect)
		{
			holder.mLeftImg.setImageResource(R.drawable.table_opt_s);	
		}else
		{
			holder.mLeftImg.setImageResource(R.drawable.table_opt);	
		}
		// A fresh listener per bind captures this row's item, so a recycled view toggles the item
		// it now shows and not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(item.isSelect)
				{
					item.isSelect = false;
					// The contains checks keep taps from adding an item twice or removing one that
					// is not there.
					if (selectedItems.contains(item)) {
						selectedItems.remove(item);
					}	
				}else
				{
					item.isSelect = true;
					if (!selectedItems.contains(item)) {
						selectedItems.add(item);
					}	
				}	
				// The count is refreshed before redrawing, so the button and the ticks agree.
				okButton.setText("选择(" + selectedItems.size() + ")");
				notifyDataSetChanged();
			}
		});
						
		return convertView;
		
	}
	
	private class ViewHolder
	{
		RelativeLayout mClassLayout;
		ImageView mLeftImg;
		TextView mClassTv;
		ImageView mRightImg;
	}

}
