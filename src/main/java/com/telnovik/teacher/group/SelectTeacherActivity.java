/*
 * Lets a teacher pick school teachers from a searchable list. The picked list either creates or
 * updates a teacher group on the server or, in the -2 mode, goes straight back to the caller.
 * initData reads the mode from the position extra, then getAllTeacher loads the school's teachers
 * from cache or network. updateUI marks previously chosen teachers, sorts the list and binds it to
 * a ContactAdapter that shares mItems as its selection. The confirm button reads the selection
 * back, and group changes go through an edit_group request whose reply handleData turns into the
 * activity result.
 */
package com.telnovik.teacher.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.adapter.ContactAdapter;
import com.telnovik.teacher.bean.CacheData;
import com.telnovik.teacher.bean.SchoolTeachers;
import com.telnovik.teacher.bean.Teacher;
import com.telnovik.teacher.biz.GroupBiz;
import com.telnovik.teacher.biz.MainBiz;
import com.telnovik.teacher.group.bean.GroupResult;
import com.telnovik.teacher.group.bean.TeacherGroup;
import com.telnovik.teacher.group.bean.TeacherGroups;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.utils.ActivityTools;
import com.telnovik.teacher.utils.CommUtils;
import com.telnovik.teacher.utils.ContactComparator2;
import com.telnovik.teacher.utils.LogUtil;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.utils.ToastUtil;
import com.telnovik.teacher.view.IphoneClearEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectTeacherActivity extends BaseActivity implements
		View.OnClickListener, AsyncDataLoader.ICallBackData, TextWatcher {
	private static final String TAG = SelectTeacherActivity.class
			.getSimpleName();
	/**
	 * Result code used instead of RESULT_OK when the picked list is returned in the -2 mode.
	 */
	public static final int TO_SELECT_TEACHER = 66;
	private RelativeLayout titleLayout, titleLayout2;

	private Button mTopRightBtn, mTopLeftBtn;
	private TextView titleTv;
	private boolean isEditTitle = false;
	private Button selectAllButton;
	private Button okButton;
	private ListView mListView;
	/**
	 * mTeachers is the full school list; mItems is the current selection, shared with every
	 * adapter and later stored into the group.
	 */
	private List<Teacher> mTeachers, mItems;
	private ContactAdapter mAdapter;
	private IphoneClearEditText mTeacherEdit;
	/**
	 * -2 returns a plain selection, -1 creates a group, and any other value indexes
	 * mTeacherGroups.Teachergroup for an update; it stays 0 when the intent has no extras.
	 */
	private int position;
	private TeacherGroups mTeacherGroups;
	private GroupBiz biz;
	private String title;
	private SchoolTeachers teachers;
	private MainBiz mainBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		selectAllButton = (Button) findViewById(R.id.add_selectAll);
		okButton = (Button) findViewById(R.id.add_okButton);
		titleLayout = (RelativeLayout) findViewById(R.id.top_bar_titleLayout);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mListView = (ListView) findViewById(R.id.contact_list);
		mTeacherEdit = (IphoneClearEditText) findViewById(R.id.contact_filter);
		okButton.setOnClickListener(this);
		selectAllButton.setOnClickListener(this);
		mTopLeftBtn.setOnClickListener(this);
		mTeacherEdit.addTextChangedListener(this);

		titleLayout2 = (RelativeLayout) findViewById(R.id.top_bar_titleLayout2);
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);

		titleTv.setVisibility(View.VISIBLE);

		mTopRightBtn.setVisibility(View.GONE);

	}

	private void initData() {
		mainBiz = new MainBiz(getApplicationContext());
		biz = new GroupBiz(getApplicationContext());
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			position = intent.getExtras().getInt("position");
			title = intent.getExtras().getString("grouptitle");
			if (position == -2) {
				// The -2 mode receives its preselection as a serializable list under selectedList.
				mItems = (List<Teacher>) intent.getSerializableExtra("selectedList");
				okButton.setText("确定" + "(" + mItems.size() + ")");
				titleTv.setText("学校老师");
				titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
			} else if (position == -1) {
				// A new group starts with no selection, so mItems stays null in this branch.
				titleTv.setText(title);
				
			} else {
				mTeacherGroups = getIntent().getExtras().getParcelable(
						"teacherGroups");
				TeacherGroup teacherGroup = mTeacherGroups.Teachergroup
						.get(position);
				titleTv.setText(teacherGroup.Groupname);
				// The edited group's teachers become the preselection and their count shows on the
				// button; for example, 3 teachers give 确定(3).
				mItems = teacherGroup.Items;
				okButton.setText("确定" + "(" + mItems.size() + ")");

				titleLayout.setVisibility(View.VISIBLE);
			}
		}
		getAllTeacher();
	}

	private void getAllTeacher() {
		// The cached school list is used when IsTimeOut with limit 0.5 says it has not expired. An
		// expired copy is still used when offline, and with no cache and no network only a toast
		// is shown.
		CacheData cacheData = mainBiz.getCacheData("getSchoolTeacher");
		if (cacheData != null) {
			if (mainBiz.IsTimeOut(cacheData.getDate(), 0.5F)) {
				if (HttpUtil.isMobileConnected(SelectTeacherActivity.this)) {
					doAsyncGetData();
				} else {
					getAllTeacherFromCache(cacheData);
				}
			} else {
				getAllTeacherFromCache(cacheData);
			}
		} else {
			if (HttpUtil.isMobileConnected(SelectTeacherActivity.this)) {
				doAsyncGetData();
			} else {
				ToastUtil.showMessage(SelectTeacherActivity.this,
						R.string.comm_noNetwork_text);
			}
		}
	}

	private void getAllTeacherFromCache(CacheData cacheData) {
		// Parsed from the stored JSON string into the same SchoolTeachers type that the network
		// reply yields.
		teachers = GsonParser.getInstance().getSchoolTeachersEntity(
				cacheData.getJsonStr());
		mTeachers = teachers.getTeachers();
		updateUI();
	}

	private void doAsyncGetData() {
		AsyncDataLoader async = new AsyncDataLoader();
		// Sends no parameters; type 0 routes the reply to the teacher-list branch of handleData.
		async.execute(this, "getSchoolTeacher", null, 0);
		async.setShowWaitingFlag(true);
		async.setCallBack(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_selectAll:
			selectAll();
			break;
		case R.id.add_okButton:
			doConfirmBtn();
			break;
		case R.id.top_bar_left_btn:
			CommUtils.hintKb(this, mTeacherEdit);
			finish();
			break;
		}
	}

	private void selectAll() {
		if (mAdapter == null) {
			return;
		}
		// Marking the adapter edited lets doConfirmBtn submit even if no single row was tapped.
		mAdapter.isEdit = true;
		mAdapter.setSelectAll();

	}

	private void doConfirmBtn() {
		String title = titleTv.getText().toString();
		// An untouched selection closes the screen without a request or a result.
		if (mAdapter == null || !mAdapter.isEdit) {
			finish();
			return;
		}
		if (mAdapter != null) {
			// The adapter's list replaces mItems, so handleData stores exactly what was confirmed.
			mItems = mAdapter.getTeacherList();
			LogUtil.info("json", mItems.size() + ":选择数据");
			String id = "";
			// Tids are joined with commas and no trailing one; for example, t1, t2 and t3 give
			// "t1,t2,t3", and an empty selection gives "".
			for (int i = 0; i < mItems.size(); i++) {
				if (i != mItems.size() - 1) {
					id = id + mItems.get(i).Tid + ",";
				} else {
					id = id + mItems.get(i).Tid;
				}
			}
			if (position == -1) {

				String action = "add";
				if (mItems.size() == 0) {
					ToastUtil.showMessage(this, "至少选择一名联系人..");
					return;
				}
				doSetStudentGroup("2", title, "", action, id);
			} else if(position == -2){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("customData", (Serializable) mItems);
				intent.putExtras(bundle);
				this.setResult(SelectTeacherActivity.TO_SELECT_TEACHER, intent);
				finish();
				
			}else {
				// Updates need at least one teacher; the group's existing id tells the server
				// which group to change.
				if (mItems.size() == 0) {
					ToastUtil.showMessage(this, "至少选择一名联系人..");
					return;
				}
				String action = "update";
				String groupId = mTeacherGroups.Teachergroup.get(position).Groupid;
				doSetStudentGroup("2", title, groupId, action, id);
			}
		}
	}

	/**
	 * Packs groupType, groupName, groupId, action and id in that order for edit_group and starts
	 * the load with a waiting dialog; the reply comes back to handleData as type 1.
	 */
	private void doSetStudentGroup(String groupType, String groupName,
			String groupId, String action, String id) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(groupType);
		paramList.add(groupName);
		paramList.add(groupId);
		paramList.add(action);
		paramList.add(id);

		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(this, "edit_group", paramList, 1);
		async.setShowWaitingFlag(true);
		async.setShowMessage("正在提交中...");
		async.setCallBack(this);
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		// Type 0 is the school teacher list; type 1 is the edit_group reply.
		switch (type) {
		case 0:
			if (result != null) {
				teachers = (SchoolTeachers) result;
				if (ResultCode.RESULT_OK.equals(this.teachers.getResult())) {
					mTeachers = teachers.getTeachers();
					updateUI();
				} else {
					ToastUtil.showMessage(SelectTeacherActivity.this,
							R.string.comm_exception_text);
				}
			} else {
				ToastUtil.showMessage(SelectTeacherActivity.this,
						R.string.comm_noNetwork_text);
			}
			break;
		case 1:
			if (result != null) {
				GroupResult entity = (GroupResult) result;
				if (ResultCode.RESULT_OK.equals(entity.getResult())) {
					ActivityTools.showToast(this, "添加成功");
					Bundle bundle = new Bundle();
					// Only -1 or a group index reaches here, since the -2 mode never sends a
					// request. An update overwrites that group's name and teachers and returns the
					// whole TeacherGroups under teacherGroups.
					if (position != -1) {
						mTeacherGroups.Teachergroup.get(position).Groupname = titleTv
								.getText().toString();
						mTeacherGroups.Teachergroup.get(position).Items = mItems;
						bundle.putParcelable("teacherGroups", mTeacherGroups);

					} else {

						// A new group gets its id from the reply and is returned alone under
						// teacherGroup.
						TeacherGroup teacherGroup = new TeacherGroup();
						teacherGroup.Groupname = titleTv.getText().toString();
						teacherGroup.Groupid = entity.Groupid;
						teacherGroup.Items = mItems;
						bundle.putParcelable("teacherGroup", teacherGroup);

					}

					Intent intent = new Intent();
					intent.putExtras(bundle);
					this.setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.showMessage(SelectTeacherActivity.this,
							R.string.comm_exception_text);
				}
			} else {
				ToastUtil.showMessage(SelectTeacherActivity.this,
						R.string.comm_noNetwork_text);
			}
			break;
		}

	}

	private void updateUI() {
		// Preselection matches by Tname, so any teacher with the same name as a chosen teacher is
		// checked as well.
		if (mItems != null) {
			for (int i = 0; i < mTeachers.size(); i++) {
				for (int j = 0; j < mItems.size(); j++) {
					LogUtil.info(TAG, "Tname Item= " + mItems.get(j).Tname);
					if (mTeachers.get(i).Tname.equals(mItems.get(j).Tname)) {
						mTeachers.get(i).setCheck(true);
					}
				}

			}
		}
		ContactComparator2 comparator = new ContactComparator2();
		// The full list is sorted in place by ContactComparator2 before each bind, so later
		// filtering also runs over the sorted order.
		Collections.sort(mTeachers, comparator);
		mAdapter = new ContactAdapter(SelectTeacherActivity.this, mTeachers,
				okButton);
		// The adapter gets mItems as its selection, which is still null in the new-group mode.
		mAdapter.setTeacherList(mItems);
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing before the teacher list has loaded does nothing.
		if (mTeachers == null) {
			return;
		}
		String content = mTeacherEdit.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			List<Teacher> teachers = new ArrayList<Teacher>();
			for (int i = 0; i < mTeachers.size(); i++) {
				// Substring match on the name; the filtered adapter keeps the shared selection, so
				// choices made while searching are kept.
				if (mTeachers.get(i).Tname.contains(content)) {
					teachers.add(mTeachers.get(i));
				}
			}
			mAdapter = new ContactAdapter(SelectTeacherActivity.this, teachers,
					okButton);
			mAdapter.setTeacherList(mItems);
			mListView.setAdapter(mAdapter);
		} else {
			// Clearing the query rebinds the full list through updateUI, which reapplies the
			// checks and the sort.
			updateUI();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
