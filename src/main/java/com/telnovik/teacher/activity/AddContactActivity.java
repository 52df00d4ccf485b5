/*
 * Lets the user pick message recipients on one of three tabs: custom groups, classes, or students
 * listed under their class. It then hands the choice back. Group data comes from the GroupBiz
 * cache, or from an async load that arrives in handleData. Both paths take the first group and
 * rebuild all three adapters. selectIndex records the active tab, and doconfirm reads that tab's
 * adapter. When a Function extra is present, confirming opens PublishWorkActivity instead of
 * returning result code 200.
 */
package com.telnovik.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.adapter.CommClassAdapter;
import com.telnovik.teacher.adapter.SelectGroupAdapter;
import com.telnovik.teacher.adapter.SelectStudentByClassAdapter;
import com.telnovik.teacher.bean.Function;
import com.telnovik.teacher.bean.MessageType;
import com.telnovik.teacher.biz.GroupBiz;
import com.telnovik.teacher.group.GroupManagerActivity;
import com.telnovik.teacher.group.bean.StudentGroups;
import com.telnovik.teacher.group.bean.StudentItems;
import com.telnovik.teacher.group.bean.Studentgroup;
import com.telnovik.teacher.group.bean.Studentlist;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends Activity implements AsyncDataLoader.ICallBackData,
		View.OnClickListener {
	/**
	 * Request type passed to doAsyncGetCustomGroup and matched again in handleData.
	 */
	private final int GETALLCLASS = 0;
	private MessageType messageType;
	private Function function;
	private GroupBiz groupBiz;
	private boolean isSelectAll = false;

	/**
	 * Whole group result from the cache or the network. Its first Studentgroup entry becomes
	 * studentGroup, whose Items feed both the class tab and the student tab.
	 */
	private StudentGroups studentGroups;
	private Studentgroup studentGroup;
	private SelectGroupAdapter selectGroupAdapter;
	private CommClassAdapter commAdapter;
	private SelectStudentByClassAdapter studentAdapter;

	private ImageView add_iv;// 底部箭头指向
	private Button top_bar_left_btn;// 左标题
	private Button top_bar_right_btn;// 右标题
	private TextView top_bar_tv;// 中间标题

	private Button add_firstButton;
	private Button add_secondButton;
	private Button add_thirdButton;
	private Button add_selectAll;
	private Button add_okButton;

	private ListView first_listView; // 只给群组
	private ListView add_secondList;// 第2个班级
	private ExpandableListView add_thirdList;// 第3个学生

	/**
	 * 0 is the groups tab, 1 the classes tab and 2 the students tab. It defaults to 1 and is
	 * overridden by the "selectIndex" extra.
	 */
	private int selectIndex = 1;

	/**
	 * Prior selections come from the "selectList" extra. Only the list that matches the starting
	 * selectIndex is read, and the other two stay null.
	 */
	private List<StudentItems> selectedItems;
	private List<Studentgroup> selectedGroups;
	private List<Studentlist> selectedStudents;
	private int sendType = 0;// 0=家长接口，1=教师接口
	/**
	 * True when a Function extra was supplied. In that case doconfirm forwards to
	 * PublishWorkActivity rather than returning a result.
	 */
	private boolean isFirst = false;

	/**
	 * Used both as the request code and as the result code expected back from
	 * GroupManagerActivity.
	 */
	public static final int TO_MANAGER_GROUP = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		// Views must be bound first, because initData sets the OK button text and calls the tab
		// events that change these views.
		initview();
		initData();
	}

	private void initview() {
		add_iv = (ImageView) findViewById(R.id.add_iv);
		top_bar_left_btn = (Button) findViewById(R.id.top_bar_left_btn);
		top_bar_right_btn = (Button) findViewById(R.id.top_bar_right_btn);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		add_firstButton = (Button) findViewById(R.id.add_firstButton);
		add_secondButton = (Button) findViewById(R.id.add_secondButton);
		add_thirdButton = (Button) findViewById(R.id.add_thirdButton);
		add_selectAll = (Button) findViewById(R.id.add_selectAll);
		add_okButton = (Button) findViewById(R.id.add_okButton);
		first_listView = (ListView) findViewById(R.id.add_firstList);
		add_secondList = (ListView) findViewById(R.id.add_secondList);
		add_thirdList = (ExpandableListView) findViewById(R.id.add_thirdList);
		top_bar_tv.setText("接收人");
		top_bar_right_btn.setText("群组管理");
		// Returning true consumes header clicks, so the class groups expanded in updateThirdList
		// cannot be collapsed.
		add_thirdList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		top_bar_left_btn.setOnClickListener(this);
		add_firstButton.setOnClickListener(this);
		add_secondButton.setOnClickListener(this);
		add_thirdButton.setOnClickListener(this);
		add_selectAll.setOnClickListener(this);
		add_okButton.setOnClickListener(this);
		top_bar_right_btn.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();
		groupBiz = new GroupBiz(this);
		// The launching intent must carry extras, because messageType is read from the extras
		// bundle.
		messageType = (MessageType) getIntent().getExtras().getSerializable(
				"messageType");
		function = (Function) getIntent().getSerializableExtra("function");
		if (function != null) {
			isFirst = true;
		}
		sendType = intent.getIntExtra("sendType", 0);
		selectIndex = intent.getIntExtra("selectIndex", 1);
		// With sendType 0, the prior selection is restored and its tab is opened. Any other value
		// uses the teacher layout, with no restored selection.
		if (sendType == 0) {
			initStudent(intent);
		} else {
			initTeacher();
		}
		// Data is loaded last, so the adapters receive the selection lists that were just
		// restored.
		getAllStudentFromGroup();
	}

	private void initStudent(Intent intent) {

		// Passing true skips the early return and the clearing in the tab events. Example:
		// selectIndex 2 with a three-student list opens the student tab and labels the OK button
		// "选择(3)".
		if (selectIndex == 0) {
			selectedGroups = (List<Studentgroup>) intent
					.getSerializableExtra("selectList");
			if (selectedGroups == null) {
				selectedGroups = new ArrayList<Studentgroup>();
			} else {
				add_okButton.setText("选择(" + selectedGroups.size() + ")");
			}
			firstButtonEvent(true);
		} else if (selectIndex == 1) {
			secondButtonEvent(true);
			selectedItems = (List<StudentItems>) intent
					.getSerializableExtra("selectList");
			if (selectedItems == null) {
				selectedItems = new ArrayList<StudentItems>();
			} else {
				add_okButton.setText("选择(" + selectedItems.size() + ")");
			}
		} else if (selectIndex == 2) {
			thirdButtonEvent(true);
			selectedStudents = (List<Studentlist>) intent
					.getSerializableExtra("selectList");
			if (selectedStudents == null) {
				selectedStudents = new ArrayList<Studentlist>();
			} else {
				add_okButton.setText("选择(" + selectedStudents.size() + ")");
			}
		}

	}

	private void initTeacher() {
		add_firstButton.setVisibility(View.GONE);
		add_secondButton.setText("教师");
	}

	private void getAllStudentFromGroup() {
		studentGroups = groupBiz.getStudentGroupFromCache();
		// With no cached data, a network load starts only when HttpUtil.isMobileConnected reports
		// a connection. Otherwise a toast appears and the lists stay empty.
		if (studentGroups == null) {
			if (HttpUtil.isMobileConnected(this)) {
				groupBiz.doAsyncGetCustomGroup(GETALLCLASS, true, "0", this);
			} else {
				ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
			}
		} else {
			// Only the first group's Items feed the class and student tabs, while the groups tab
			// receives the whole Studentgroup list.
			studentGroup = studentGroups.Studentgroup.get(0);
			updateThirdList();
			updateSecondList();
			updateFirstlist();
		}
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		switch (type) {
		case GETALLCLASS:
			// A null result is ignored with no message.
			if (result != null) {
				studentGroups = (StudentGroups) result;
				// A non-OK result shows the no-network toast. An empty group list shows the
				// exception toast and leaves the lists unchanged.
				if (studentGroups.Result.equals(ResultCode.RESULT_OK)) {
					if (studentGroups.Studentgroup == null
							|| studentGroups.Studentgroup.size() <= 0) {
						ToastUtil.showMessage(this, R.string.comm_exception_text);
						return;
					}
					studentGroup = studentGroups.Studentgroup.get(0);
					updateThirdList();
					updateSecondList();
					updateFirstlist();
				} else {
					ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
				}
			}
			break;
		}
	}

	private void updateFirstlist() {
		selectGroupAdapter = new SelectGroupAdapter(this,
				studentGroups.Studentgroup, add_okButton);
		selectGroupAdapter.setSelectedItems(selectedGroups);
		first_listView.setAdapter(selectGroupAdapter);
	}

	private void updateSecondList() {
		commAdapter = new CommClassAdapter(this, studentGroup.Items,
				add_okButton);
		commAdapter.setSelectedItems(selectedItems);
		add_secondList.setAdapter(commAdapter);
	}

	/**
	 * Each class group is expanded after the adapter is set, so every student is visible at once.
	 */
	private void updateThirdList() {
		studentAdapter = new SelectStudentByClassAdapter(this,
				studentGroup.Items, add_okButton);
		studentAdapter.setSelectList(selectedStudents);
		add_thirdList.setAdapter(studentAdapter);
		for (int i = 0; i < studentAdapter.getGroupCount(); i++) {
			add_thirdList.expandGroup(i);
		}
		
	}

	/**
	 * Here the parameter isFirst is the initial-setup flag, not the field of the same name. On a
	 * user click, tapping the active tab does nothing. Switching to this tab clears its own
	 * adapter's earlier selection.
	 */
	private void firstButtonEvent(boolean isFirst) {
		if (!isFirst) {
			if (selectIndex == 0) {
				return;
			}
			if (selectGroupAdapter != null)
				selectGroupAdapter.setSelectNone();
		}

		// The lists switch only in the student layout. The group-management button shows only on
		// this tab.
		if (sendType == 0) {
			first_listView.setVisibility(View.VISIBLE);
			add_secondList.setVisibility(View.GONE);
			add_thirdList.setVisibility(View.GONE);
		}
		selectIndex = 0;
		top_bar_right_btn.setVisibility(View.VISIBLE);
		add_iv.setBackgroundResource(R.drawable.bg_sel_01);
		styleActiveTab(add_firstButton);
		styleInactiveTab(add_secondButton);
		styleInactiveTab(add_thirdButton);
	}

	/**
	 * Same pattern for the class tab. Its earlier selection is cleared on a user switch, and the
	 * group-management button is hidden.
	 */
	private void secondButtonEvent(boolean isFirst) {
		if (!isFirst) {
			if (selectIndex == 1) {
				return;
			}
			if (commAdapter != null)
				commAdapter.setSelectNone();
		}

		if (sendType == 0) {
			first_listView.setVisibility(View.GONE);
			add_secondList.setVisibility(View.VISIBLE);
			add_thirdList.setVisibility(View.GONE);
		}
		selectIndex = 1;
		top_bar_right_btn.setVisibility(View.GONE);
		add_iv.setBackgroundResource(R.drawable.bg_sel_02);
		styleInactiveTab(add_firstButton);
		styleActiveTab(add_secondButton);
		styleInactiveTab(add_thirdButton);
	}

	/**
	 * Same pattern for the student tab. Its earlier selection is cleared on a user switch, and the
	 * group-management button is hidden.
	 */
	private void thirdButtonEvent(boolean isFirst) {
		if (!isFirst) {
			if (selectIndex == 2) {
				return;
			}
			if (studentAdapter != null)
				studentAdapter.setSelectNone();
		}
		
		if (sendType == 0) {
			first_listView.setVisibility(View.GONE);
			add_secondList.setVisibility(View.GONE);
			add_thirdList.setVisibility(View.VISIBLE);
		}
		selectIndex = 2;
		top_bar_right_btn.setVisibility(View.GONE);
		add_iv.setBackgroundResource(R.drawable.bg_sel_03);
		styleInactiveTab(add_firstButton);
		styleInactiveTab(add_secondButton);
		styleActiveTab(add_thirdButton);
	}

	/**
	 * The active tab gets the selected background and black text. Inactive tabs get the plain
	 * background and white text.
	 */
	private void styleActiveTab(Button button) {
		button.setBackgroundResource(R.drawable.button_tap_s);
		button.setTextColor(Color.BLACK);
	}

	private void styleInactiveTab(Button button) {
		button.setBackgroundResource(R.drawable.button_tap);
		button.setTextColor(Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_firstButton:
			firstButtonEvent(false);
			break;
		case R.id.add_secondButton:
			secondButtonEvent(false);
			break;
		case R.id.add_thirdButton:
			thirdButtonEvent(false);
			break;
		case R.id.add_selectAll:
			selectAll();
			break;
		case R.id.add_okButton:
			doconfirm();
			break;
		case R.id.top_bar_left_btn:
			finish();
			break;
		case R.id.top_bar_right_btn:
			toManagerGroup();
			break;
		default:
			break;
		}
	}

	private void toManagerGroup() {
		Intent intent = new Intent(AddContactActivity.this,
				GroupManagerActivity.class);
		intent.putExtra("flag", 1);
		startActivityForResult(intent, TO_MANAGER_GROUP);
	}

	private void doconfirm() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// For sendType 0, the active tab's adapter selection goes under "selectedData". If that
		// adapter was never built, the restored list goes instead. Other send types return only
		// selectIndex.
		if (sendType == 0) {
			if (selectIndex == 0) {
				if (selectGroupAdapter != null)
					selectedGroups = selectGroupAdapter.getSelectedGroups();
				bundle.putSerializable("selectedData",
						(Serializable) selectedGroups);
			} else if (selectIndex == 1) {
				if (commAdapter != null)
					selectedItems = commAdapter.getSelectedItems();
				bundle.putSerializable("selectedData",
						(Serializable) selectedItems);
			} else if (selectIndex == 2) {
				if (studentAdapter != null)
					selectedStudents = studentAdapter.getSelectedStudents();
				bundle.putSerializable("selectedData",
						(Serializable) selectedStudents);
			}
		}
		bundle.putInt("selectIndex", selectIndex);
		// Without a Function extra, the caller receives result code 200. Otherwise the bundle is
		// forwarded with where=1 plus the function and messageType.
		if (!isFirst) {
			intent.putExtras(bundle);
			setResult(200, intent);
		} else {
			intent.putExtra("where", 1);
			bundle.putSerializable("function", function);
			bundle.putSerializable("messageType", messageType);
			intent.putExtras(bundle);
			intent.setClass(this, PublishWorkActivity.class);
			startActivity(intent);
		}
		// The activity closes on both paths.
		finish();
	}

	private void selectAll() {
		// Until the groups have loaded there is nothing to select.
		if (sendType == 0 && studentGroup != null) {
			// studentGroup is assigned just before all three adapters are built, so a non-null
			// studentGroup means the adapter for this tab exists.
			if (selectIndex == 0) {
				selectGroupAdapter.setSelectAll();
			} else if (selectIndex == 1) {
				commAdapter.setSelectAll();
			} else if (selectIndex == 2) {
				studentAdapter.setSelectAll();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After managing groups, the cache is reread and only the groups tab is rebuilt. The class
		// and student tabs keep their current data.
		if (requestCode == TO_MANAGER_GROUP && resultCode == TO_MANAGER_GROUP) {
			studentGroups = groupBiz.getStudentGroupFromCache();
			updateFirstlist();
		}
	}
}
