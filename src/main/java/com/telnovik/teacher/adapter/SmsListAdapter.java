/*
 * Binds a list of Message objects to inbox rows showing a send time, a recipient label, the
 * message text and an icon chosen by status. Each bind converts the send time through DateUtil,
 * builds the label from the receive names or, when those are null, from Tname, prefixes the
 * function name when present, and strips [! and !] markers from the text.
 */
package com.telnovik.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.Message;
import com.telnovik.teacher.utils.DateUtil;

import java.util.List;

public class SmsListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Message> mSmsInfos;
	private final static String TAG = SmsListAdapter.class.getSimpleName();
	
	private Context mcContext;

	public SmsListAdapter(Context context, List<Message> lists) {
		mcContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSmsInfos = lists;

	}

	@Override
	public int getCount() {
		return mSmsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mSmsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.inbox_item_view, null);
			holder = new ViewHolder();
			holder.mInboxLeftImg = (ImageView) convertView
					.findViewById(R.id.inbox_item_left_img);
			holder.mInboxFlag = (TextView) convertView
					.findViewById(R.id.inbox_item_flag);
			holder.mInboxTime = (TextView) convertView
					.findViewById(R.id.inbox_item_time);
			holder.mInboxContent = (TextView) convertView
					.findViewById(R.id.inbox_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Message m = mSmsInfos.get(position);
		// The send time is first turned into a long and then formatted for display, both through
		// DateUtil.
		long timeLong = DateUtil.getTimeByLong(m.getSendtime());
		String timeString = DateUtil.GetDateStringMethod(timeLong);
		holder.mInboxTime.setText(timeString);

		// Flag and content views are filled only when a content object exists, and emptied otherwise.
		if (m.getContent() != null) {
			String reNames ;
			// Names longer than 5 characters are cut to their first 5 plus "..."; "ABCDEFG" shows
			// as "ABCDE...". Tname is used only when the receive names are null and must then be
			// non-null.
			if(m.getReceiveNames() != null){
				if(m.getReceiveNames().length() > 5){
					reNames = m.getReceiveNames().substring(0,5) + "...";
				}else{
					reNames = m.getReceiveNames();
				}
			}else{
				if(m.getTname().length() > 5){
					reNames = m.getTname().substring(0,5) + "...";
				}else{
					reNames = m.getTname();
				}
			}
			
			if (m.getFunctionName() == null) {
				holder.mInboxFlag.setText(reNames);
			} else {
				// Function name and label are joined by one space.
				holder.mInboxFlag.setText(m.getFunctionName() + " " + reNames);
			}

			if (m.getContent().getMsgcontent() == null) {
				holder.mInboxContent.setText("无内容");

			} else {
				// Every occurrence of both markers is removed, so "[!Hi!]" shows as "Hi"; null
				// text shows 无内容 instead.
				holder.mInboxContent.setText(m.getContent().getMsgcontent().replace("[!", "").replace("!]", ""));
			}
		} else {
			holder.mInboxFlag.setText("");
			holder.mInboxContent.setText("");
		}

		// Status 0 gets one mail icon and any other value the other, set on every bind so recycled
		// rows never keep a stale icon.
		if (m.getStatus() == 0) {
			holder.mInboxLeftImg.setImageResource(R.drawable.mail_icon1);
		} else {
			holder.mInboxLeftImg.setImageResource(R.drawable.mail_icon2);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView mInboxLeftImg;
		TextView mInboxFlag;
		TextView mInboxTime;
		TextView mInboxContent;
	}

}
