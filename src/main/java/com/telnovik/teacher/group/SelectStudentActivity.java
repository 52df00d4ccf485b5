/*
 * Lets a teacher pick students, grouped by class, for a new student group or for an existing one,
 * and sends the choice to the server. onCreate reads the intent extras and seeds the selection
 * from the edited group's members. It then builds an expandable list from the classes of the first
 * entry in studentGroups, adding an extra class for chosen students not found there. Typing in the
 * search box rebuilds the adapter over the matching classes and keeps the same selection list.
 * Confirming sends an edit_group request, and handleData turns the reply into the activity result.
 */
package com.telnovik.teacher.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.adapter.SelectStudentByClassAdapter;
import com.telnovik.teacher.biz.GroupBiz;
import com.telnovik.teacher.group.bean.GroupResult;
import com.telnovik.teacher.group.bean.StudentGroups;
import com.telnovik.teacher.group.bean.StudentItems;
import com.telnovik.teacher.group.bean.Studentgroup;
import com.telnovik.teacher.group.bean.Studentlist;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.utils.CommUtils;
import com.telnovik.teacher.utils.LogUtil;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectStudentActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, AsyncDataLoader.ICallBackData {
	private static final String TAG = SelectStudentActivity.class
			.getSimpleName();
	private Button mTopRightBtn, mTopLeftBtn;
	private TextView titleTv;
	private TextView top_bar_tv;
	private boolean isEditTitle = false;
	private RelativeLayout titleLayout, titleLayout2;
	/**
	 * Index of the edited group in studentGroups.Studentgroup, or -1 when a new group is built; it
	 * chooses between update and add requests and between the two result shapes in handleData.
	 */
	private int position;
	private String title;
	private EditText mSearchEdit;
	/**
	 * Rebuilt on every search and refresh; its isEdit flag decides whether confirming sends a
	 * request at all.
	 */
	private SelectStudentByClassAdapter mAdapter;
	/**
	 * Unfiltered class list shown in the list view; the search filter reads from it, and an empty
	 * query restores it.
	 */
	private List<StudentItems> mItems;
	private ExpandableListView mListView;
	private GroupBiz biz;
	/**
	 * selectedList starts as the edited group's members and is replaced by the adapter's selection
	 * on confirm; subStudentlists holds chosen students absent from the listed classes.
	 */
	private List<Studentlist> selectedList, subStudentlists;
	/**
	 * Received through the intent; updateUI reads its first group's Items as the class list, while
	 * position indexes the group being edited.
	 */
	private StudentGroups studentGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_studentlist);
		initView();
		initData();
	}

	private void initView() {
		titleTv = (TextView) findViewById(R.id.top_bar_titleTv);
		titleLayout2 = (RelativeLayout) findViewById(R.id.top_bar_titleLayout2);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		titleLayout = (RelativeLayout) findViewById(R.id.top_bar_titleLayout);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mSearchEdit = (EditText) findViewById(R.id.sl_searchName);
		mListView = (ExpandableListView) findViewById(R.id.studentList_listview);

		// Returning true consumes group clicks, so tapping a header cannot collapse the classes
		// that are expanded in code.
		mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;

			}
		});

		// When the search box gains focus while isEditTitle is set, closeEditTitle marks the
		// adapter as edited.
		mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && isEditTitle) {
					closeEditTitle();
				}
			}
		});

		mTopLeftBtn.setOnClickListener(this);
		mTopRightBtn.setOnClickListener(this);
		mSearchEdit.addTextChangedListener(this);

	}

	private void initData() {
		biz = new GroupBiz(getApplicationContext());
		selectedList = new ArrayList<Studentlist>();
		subStudentlists = new ArrayList<Studentlist>();
		// getExtras() must be non-null here, because position, studentGroups and grouptitle are
		// read without a check.
		position = getIntent().getExtras().getInt("position");
		studentGroups = getIntent().getExtras().getParcelable("studentGroups");
		title = getIntent().getExtras().getString("grouptitle");
		// Editing an existing group preselects every student of each class item in that group; for
		// example, items with 2 and 3 students give a button reading 确定(5).
		if (position != -1) {
			List<StudentItems> studentItems = studentGroups.Studentgroup.get(
					position).Items;
			for (int i = 0; i < studentItems.size(); i++) {
				selectedList.addAll(studentItems.get(i).Studentlist);
			}
			mTopRightBtn.setText("确定" + "(" + selectedList.size() + ")");
			titleTv.setText(studentGroups.Studentgroup.get(position).Groupname);
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			// A new group takes its title from the grouptitle extra.
			titleTv.setText(title);
		}
		// Runs after selectedList is filled, because updateUI compares it with the listed classes.
		updateUI();
	}

	/**
	 * Replaces studentGroups with the copy GroupBiz keeps and rebuilds the list; handleData uses
	 * it when a type 0 reply is null.
	 */
	private void getDataFromCache() {
		studentGroups = biz.getStudentGroupFromCache();
		updateUI();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			CommUtils.hintKb(this, mSearchEdit);
			finish();
			break;
		case R.id.top_bar_right_btn:
			doConfiremBtn();
			break;
		case R.id.top_bar_editTitle:
			modifyTitle();
			break;
		}
	}

	private void modifyTitle() {
	}

	private void closeEditTitle() {

		// Setting isEdit makes doConfiremBtn send a request instead of just closing.
		mAdapter.isEdit = true;
	}

	/**
	 * If no list was built or it was never edited, the screen just closes without a request.
	 * Otherwise the selected Sids are joined with commas and no trailing comma, e.g. "a","b","c"
	 * give "a,b,c".
	 */
	private void doConfiremBtn() {
		String title = titleTv.getText().toString();
		System.out.println("学生标题=" + title);
		if (mAdapter == null || !mAdapter.isEdit) {
			finish();
			return;
		}
		// Without a mobile connection only a toast is shown, and the screen stays open.
		if (HttpUtil.isMobileConnected(this)) {
			if (mAdapter != null) {
				// The adapter's selection replaces selectedList, which handleData later stores
				// into the result.
				selectedList = mAdapter.getSelectedStudents();
				String id = "";
				for (int i = 0; i < selectedList.size(); i++) {
					if (i != selectedList.size() - 1) {
						id = id + selectedList.get(i).Sid + ",";
					} else {
						id = id + selectedList.get(i).Sid;
					}
				}

				if (position != -1) {
					// The empty check comes after the join, so with no students id is "" and the
					// method returns before any request.
					if (selectedList.size() == 0) {
						ToastUtil.showMessage(SelectStudentActivity.this,
								"至少选择一名联系人..");
						return;
					}
					String action = "update";
					String groupId = studentGroups.Studentgroup.get(position).Groupid;
					// Type 1 routes the reply to the group-result branch of handleData; the
					// existing group's id marks which record to update.
					doSetStudentGroup(1, "1", title,
							groupId, action, id, this);
				} else {
					if (selectedList.size() == 0) {
						ToastUtil
								.showMessage(SelectStudentActivity.this, "至少选择一名联系人..");
						return;
					}
					String action = "add";
					// A new group is sent with an empty group id, and handleData reads the new id
					// from the server's reply.
					doSetStudentGroup(1, "1", title, "",
							action, id, this);
				}
			}
		} else {
			ToastUtil.showMessage(SelectStudentActivity.this,
					R.string.comm_noNetwork_text);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		String content = mSearchEdit.getText().toString();
		List<StudentItems> items = new ArrayList<StudentItems>();
		// A class is kept whole as soon as one of its students' names contains the query, so a
		// class of 30 stays if one name matches; the break stops the same class being added twice.
		if (!TextUtils.isEmpty(content)) {

			for (int i = 0; i < mItems.size(); i++) {
				LogUtil.info(TAG, "Cname= " + mItems.get(i).Classname);
				for (int j = 0; j < mItems.get(i).Studentlist.size(); j++) {
					if (mItems.get(i).Studentlist.get(j).Sname.contains(content)) {
						items.add(mItems.get(i));
						break;
					}
				}
			}
			// Filtered views reuse selectedList, so choices survive changes to the query.
			updateUi(items);
		} else {
			updateUi(mItems);
		}

	}

	/**
	 * A fresh adapter is built for each filter result, and every group is expanded in code because
	 * group clicks are consumed.
	 */
	private void updateUi(List<StudentItems> items) {
		mAdapter = new SelectStudentByClassAdapter(this, items, mTopRightBtn);
		mAdapter.setSelectList(selectedList);
		mListView.setAdapter(mAdapter);
		for (int i = 0; i < items.size(); i++) {
			mListView.expandGroup(i);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	private void updateUI() {
		// mItems is the live Items list of the first group, so appending the 其他 class below also
		// changes studentGroups.
		mItems = studentGroups.Studentgroup.get(0).Items;

		List<Studentlist> studentlists = new ArrayList<Studentlist>();
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).Studentlist != null
					&& mItems.get(i).Studentlist.size() > 0) {
				studentlists.addAll(mItems.get(i).Studentlist);
			}
		}
		// Matching is by Sid; each selected student missing from every class is collected so it
		// still appears in the list.
		for (int i = 0; i < selectedList.size(); i++) {
			boolean contain = false;
			for (int j = 0; j < studentlists.size(); j++) {
				if (selectedList.get(i).Sid.equals(studentlists.get(j).Sid)) {
					contain = true;
					break;
				}
			}
			if (!contain) {
				LogUtil.info(TAG, "name= " + selectedList.get(i).Sname);
				subStudentlists.add(selectedList.get(i));
			}
		}
		// Leftover students are gathered under an extra class titled 其他, appended at the end.
		if (subStudentlists.size() != 0) {
			StudentItems subItems = new StudentItems();
			subItems.Classname = "其他";
			subItems.Studentlist = subStudentlists;
			mItems.add(subItems);
		}
		// The list is built only when the group data reports RESULT_OK; otherwise the view keeps
		// whatever adapter it already had.
		if (ResultCode.RESULT_OK.equals(studentGroups.Result)) {
			mAdapter = new SelectStudentByClassAdapter(this, mItems, mTopRightBtn);
			mAdapter.setSelectList(selectedList);
			mListView.setAdapter(mAdapter);
			for (int i = 0; i < mItems.size(); i++) {
				mListView.expandGroup(i);
			}
		}


	}

	/**
	 * Packs the five parameters in the order groupType, groupName, groupId, action, id and starts
	 * an edit_group load with a waiting dialog; type and callBack go to the loader that delivers
	 * the reply.
	 */
	public void doSetStudentGroup(int type, String groupType,
			String groupName, String groupId, String action, String id,
			AsyncDataLoader.ICallBackData callBack) {
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(groupType);
		paramList.add(groupName);
		paramList.add(groupId);
		paramList.add(action);
		paramList.add(id);

		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(this, "edit_group", paramList, type);
		async.setShowWaitingFlag(true);
		async.setShowMessage("修改中...");
		async.setCallBack(callBack);
	}

	@Override
	public void handleData(Message msg, Object result, int type) {
		// Type 0 carries group data for the list; type 1 carries the edit_group reply.
		switch (type) {
		case 0:
			if (result != null) {
				studentGroups = (StudentGroups) result;
				updateUI();
			} else {
				getDataFromCache();
			}
			break;
		case 1:

			if (result != null) {
				GroupResult entity = (GroupResult) result;
				if (ResultCode.RESULT_OK.equals(entity.getResult())) {
					Bundle bundle = new Bundle();
					// For an update, the edited group's name and items are overwritten, with the
					// items collapsed into one entry holding selectedList, and the whole
					// StudentGroups is returned under studentGroups.
					if (position != -1) {
						studentGroups.Studentgroup.get(position).Groupname = titleTv
								.getText().toString();
						List<StudentItems> studentItems = new ArrayList<StudentItems>();
						StudentItems items = new StudentItems();
						items.Studentlist = selectedList;
						studentItems.add(items);
						studentGroups.Studentgroup.get(position).Items = studentItems;
						bundle.putParcelable("studentGroups", studentGroups);

					} else {

						// For an add, a new group is built with the id from the reply and returned
						// alone under studentGroup.
						Studentgroup studentGroup = new Studentgroup();
						studentGroup.Groupname = titleTv.getText().toString();
						studentGroup.Groupid = entity.Groupid;
						List<StudentItems> studentItems = new ArrayList<StudentItems>();
						StudentItems items = new StudentItems();
						items.Studentlist = selectedList;
						studentItems.add(items);
						studentGroup.Items = studentItems;
						bundle.putParcelable("studentGroup", studentGroup);

					}

					Intent intent = new Intent();
					intent.putExtras(bundle);
					// The caller receives RESULT_OK with the bundle only after the server accepted
					// the change; a failed or empty reply keeps the screen open with a toast.
					this.setResult(RESULT_OK, intent);

					finish();
				} else {
					ToastUtil.showMessage(SelectStudentActivity.this,
							R.string.comm_exception_text);
				}
			} else {
				ToastUtil.showMessage(SelectStudentActivity.this,
						R.string.comm_noNetwork_text);
			}
			break;
		}

	}
}
