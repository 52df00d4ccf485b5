/*
 * Shows either the received or the sent messages stored in the local database as a paged list,
 * chosen by the "flag" extra: 1 shows the inbox, anything else in initData shows the sent box.
 * initView builds the list and a footer "更多" button that appends the next page, and initData loads
 * the first page. For the inbox, pull-to-refresh syncs with the server, stores each fetched
 * message, broadcasts it and posts message 700. The handler answers message 700, which also comes
 * from every "android.intent.action.yx.receive" broadcast, by reloading the inbox from offset 0.
 */
package com.telnovik.teacher.send;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.telnovik.teacher.App;
import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.adapter.SmsListAdapter;
import com.telnovik.teacher.bean.TeacherMsg;
import com.telnovik.teacher.biz.BoxBiz;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.utils.Constant;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.view.MyListView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class InboxActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = InboxActivity.class.getSimpleName();
	
	private Button mTopLeftBtn;
	private TextView mTitleTv;
	private MyListView mListView;						// 消息列表
	private SmsListAdapter mAdapter;					// 消息列表的adapter
	
	private BoxBiz mesDao;					// 收件箱数据库操作
	private List<com.telnovik.teacher.bean.Message> infos;						// 收件箱数据
	/**
	 * Database index where the next page starts: 10 after the first page, 20 after one click on
	 * the more button.
	 */
	private int offset;									// 请求列表开始索引
	private static final int MSG_NUMBER = 10;			// 请求列表消息的数量
	private App app = null;
	private SharedPreferences msgPreferences;			// 消息请求状态
	private MyBroadcastReciver myBroadcastReciver;		// 广播监听者
	private NotificationManager nm;						// 通知器
	/**
	 * Holds the "flag" extra; 1 is INBOX and 0 is SENDBOX, and it also sets the request code used
	 * for the detail screen.
	 */
	private int flag;									// 发件箱/收件箱的开关
	private static final int SENDBOX = 0, INBOX = 1;
	
	/**
	 * 广播监听者
	 *
	 */
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is in the filter, so other broadcasts never reach here.
			if (intent.getAction().equals("android.intent.action.yx.receive")) {
				handler.sendEmptyMessage(700);
				System.out.println("收到广播");
			}
		}
	}
	
	/**
	 * 界面刷新的handler
	 */
	private  Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reloads only in the inbox. The list is rebuilt from offset 0, so pages loaded earlier
			// with the more button are dropped and paging restarts after the first page.
			if(msg.what == 700 && flag == INBOX){
				try {
					infos = mesDao.getAllReceiveData(0);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// A new adapter is built because infos now refers to a new list that the old
				// adapter does not hold.
				mAdapter = new SmsListAdapter(InboxActivity.this, infos);
				mListView.setAdapter(mAdapter);
				offset = MSG_NUMBER;
				hintMoreBtn(infos);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		// initView must run first, because initData sets the adapter on mListView and hintMoreBtn
		// looks up the footer button added in initView.
		initView();
		initData();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		mTopLeftBtn=(Button)findViewById(R.id.top_left_btn);
		mTitleTv=(TextView)findViewById(R.id.top_bar_tv);
		mListView=(MyListView)findViewById(R.id.activity_inbox_list);
		// The footer button is made in code and given the fixed id 888888, so that hintMoreBtn can
		// find it through mListView.findViewById.
		Button button  = new Button(this);
		button.setId(888888);
		button.setText("更多");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<com.telnovik.teacher.bean.Message> ms = null;
				try {
					if(flag == 1){
						ms = mesDao.getAllReceiveData(offset);
					}else if(flag == 0){
						ms = mesDao.getAllSendData(offset);
					}
					hintMoreBtn(ms);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Adds the rows to the same list the adapter holds, so notifyDataSetChanged shows
				// them. offset then moves by a full MSG_NUMBER, even if fewer rows came back.
				infos.addAll(ms);
				mAdapter.notifyDataSetChanged();
				offset += MSG_NUMBER;
			}
		});
		mListView.addFooterView(button);
		mListView.setOnItemClickListener(this);
		mTopLeftBtn.setOnClickListener(this);
	}
	
	private void initData() {
		nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		infos = new ArrayList<com.telnovik.teacher.bean.Message>();
		flag = getIntent().getExtras().getInt("flag");
		mesDao = new BoxBiz(this);
		offset = 0;
		app = (App) getApplicationContext();
		registerBoradcastReceiver();
		// Stores under "time" the server time of the last successful sync.
		msgPreferences = getSharedPreferences("msgRequest", Context.MODE_PRIVATE);
		
		if(flag == 1){
			//显示收件箱
			try {
				infos = mesDao.getAllReceiveData(offset);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mAdapter = new SmsListAdapter(this, infos);
			mListView.setAdapter(mAdapter);
			offset += MSG_NUMBER;
			// Only the inbox gets pull-to-refresh; the sent box is only read from the database.
			mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					getInboxSMS();
				}
			});
			mTitleTv.setText("收件箱");
		}else{
			//显示发件箱
			try {
				infos = mesDao.getAllSendData(offset);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mAdapter = new SmsListAdapter(this, infos);
			mListView.setAdapter(mAdapter);
			offset += MSG_NUMBER;
			mTitleTv.setText("发件箱");
		}
		hintMoreBtn(infos);
	}
	
	/**
	 * 下拉刷新从服务器获取收件箱信息并更新本地数据库
	 */
	private void getInboxSMS(){
		mTitleTv.setText("收件箱");
		// The server time saved after the last successful sync is the starting point of this
		// request.
		String timeString = msgPreferences.getString("time", "");
		if (HttpUtil.isMobileConnected(this)){
			mesDao.doSyncgetTeacherMsg(timeString, 2, true, new AsyncDataLoader.ICallBackData() {
				@Override
				public void handleData(android.os.Message msg, Object result, int flag) {
					TeacherMsg t = (TeacherMsg)result;
					if(t != null && t.getResult().equals(ResultCode.RESULT_OK)){
						for (com.telnovik.teacher.bean.Message message : t.getMessages()){
							try {
								// Each fetched message is marked type "1" and gets the logged-in
								// teacher's id as receiver before it is stored.
								message.setType("1");
								String tid = new PreferencesHelper(InboxActivity.this).getString("login_tid", "");
								message.setReceiveIds(tid);
								mesDao.insertData(message);
								Intent msgIntent = new Intent("android.intent.action.yx.receive");
								// Setting the package limits the broadcast to this app. This
								// activity's own receiver then posts 700 once for each message,
								// and once more below.
								msgIntent.setPackage(getPackageName());
								msgIntent.putExtra("mid", message.getMid());
								msgIntent.putExtra("receiveMsg", message);
								sendBroadcast(msgIntent);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						
						SharedPreferences.Editor editor = msgPreferences.edit();
						// The time advances only when the result is RESULT_OK, so a failed sync is asked
						// for again from the same point.
						editor.putString("time", t.getCurtime());
						editor.commit();
						mListView.onRefreshComplete();
						handler.sendEmptyMessage(700);
					}else{
						mListView.onRefreshComplete();
					}
				}
			}, this, Constant.Login.VISIT_URL);
		}else{
			// With no mobile connection the refresh state ends at once.
			mListView.onRefreshComplete();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Positions in MyListView are shifted by one, so position 1 maps to index 0 of infos.
		bundle.putSerializable("SMS", infos.get(position-1));
		bundle.putInt("flag", flag);
		Intent intent = new Intent(InboxActivity.this, SmsInfoActivity.class);
		intent.putExtras(bundle);
		if(flag == 1){
			try {
				// Hands the whole inbox, not only the loaded pages, to App before the detail
				// screen starts.
				app.setInfos(mesDao.getAllReceiveData());
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			startActivityForResult(intent, 1);
			// Clears the notification with id 1, then sets the tapped message's status to 1 and
			// redraws the rows.
			nm.cancel(1);
			try {
				mesDao.updateStatus(infos.get(position-1),1);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mAdapter.notifyDataSetChanged();
		}else{
			try {
				app.setInfos(mesDao.getAllSendData());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			startActivityForResult(intent, 0);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1, which is the inbox, redraws the rows, because status changes happen
		// only there.
		if(requestCode == 1){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 注册广播监听者
	 */
	private void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.intent.action.yx.receive");
		myBroadcastReciver = new MyBroadcastReciver();
		registerReceiver(myBroadcastReciver, myIntentFilter);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration done in initData, so the receiver does not outlive the
		// activity.
		unregisterReceiver(myBroadcastReciver);
		super.onDestroy();
	}
	
	/**
	 * 隐藏更多按钮
	 */
	public void hintMoreBtn(List<com.telnovik.teacher.bean.Message> infos){
		Button button = (Button) mListView.findViewById(888888);
		// Fewer than MSG_NUMBER rows means the end was reached: 7 rows hides the button. A full
		// page of exactly 10 keeps it visible, and a later click that returns no rows hides it.
		if(infos.size() < MSG_NUMBER){
			button.setVisibility(View.GONE);
		}else{
			button.setVisibility(View.VISIBLE);
		}
	}
}
