/*
 * Lets the user choose which classes belong to a student group and saves that choice. The group
 * arrives as a parcelable in the launching intent, and only its first entry is read or changed.
 * The class list comes from a cache or from the network. Classes already in the group start
 * checked, and a search box filters the list by name. On confirm, the selected class ids are sent
 * with an "edit_group" request. After it succeeds, the groups are reloaded and passed back to the
 * caller through the activity result.
 */
package com.telnovik.teacher.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.adapter.StudentAdapter;
import com.telnovik.teacher.bean.BaseEntity;
import com.telnovik.teacher.bean.CacheData;
import com.telnovik.teacher.bean.ClassInfo;
import com.telnovik.teacher.bean.ClassInfos;
import com.telnovik.teacher.biz.GroupBiz;
import com.telnovik.teacher.biz.MainBiz;
import com.telnovik.teacher.group.bean.StudentGroups;
import com.telnovik.teacher.group.bean.StudentItems;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.utils.ActivityTools;
import com.telnovik.teacher.utils.CommUtils;
import com.telnovik.teacher.utils.LogUtil;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AddStudentGroupActivity extends BaseActivity implements
		AsyncDataLoader.ICallBackData, View.OnClickListener, TextWatcher {

	private static final String TAG = AddStudentGroupActivity.class
			.getSimpleName();
	private Button backButton;
	private Button rightButton;
	private ListView mListView;
	private TextView mTitleTv;
	private EditText searchName;
	private StudentAdapter mAdapter;
	private ClassInfos classInfos;
	private GroupBiz biz;
	private MainBiz mainBiz;
	/**
	 * Holds the groups passed in, and later the reloaded groups from the flag 2 reply; only index
	 * 0 of Studentgroup is used.
	 */
	private StudentGroups studentGroups;
	/**
	 * The first group's items as they were when the screen opened; used only to pre-check matching
	 * classes in updateUI.
	 */
	private List<StudentItems> mItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_student_group);
		initView();
		initData();
	}

	private void initView() {
		backButton = (Button) findViewById(R.id.top_bar_left_btn);
		rightButton = (Button) findViewById(R.id.top_bar_right_btn);
		mListView = (ListView) findViewById(R.id.add_student_list);
		searchName = (EditText) findViewById(R.id.sl_searchName);
		mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
		mTitleTv.setText("常用班级");
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		searchName.addTextChangedListener(this);
		searchName.addTextChangedListener(this);
	}

	private void initData() {
		mainBiz = new MainBiz(this);
		biz = new GroupBiz(this);
		Bundle b = getIntent().getExtras();
		
		// Requires extras with a "studentGroups" parcelable holding at least one group, otherwise
		// the next line cannot index it.
		studentGroups = b.getParcelable("studentGroups");
		
		mItems = studentGroups.Studentgroup.get(0).Items;
		getAllClass();
	}

	private void getAllClass() {
		CacheData data = mainBiz.getCacheData("get_classInfo");
		if (null != data) {
			// A stale cache is reloaded from the network when connected; when offline, the stale
			// cache is still shown rather than nothing.
			if (mainBiz.IsTimeOut(data.getDate(), 0.5f)) {
				if (HttpUtil.isMobileConnected(this)) {
					biz.doAsyncGetAllClass(0, true, this);
				} else {
					classInfos = GsonParser.getInstance().getClassInfoEntity(
							data.getJsonStr());
					updateUI();
				}
			} else {
				classInfos = GsonParser.getInstance().getClassInfoEntity(
						data.getJsonStr());
				updateUI();
			}
		} else {
			// With no cache and no connection nothing loads and classInfos stays null, which is
			// why afterTextChanged checks for null.
			if (HttpUtil.isMobileConnected(this)) {
				biz.doAsyncGetAllClass(0, true, this);
			} else {
				ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
			}
		}
	}

	private void updateUI() {
		// Matches by exact class name, not id. For example, with group items "A" and "B" and
		// classes "A" and "C", only "A" is checked.
		for (int i = 0; i < classInfos.getClasses().size(); i++) {
			for (int j = 0; j < mItems.size(); j++) {
				if (classInfos.getClasses().get(i).getCname()
						.equals(mItems.get(j).Classname)) {
					classInfos.getClasses().get(i).setCheck(true);
				}
			}
		}
		mAdapter = new StudentAdapter(this, classInfos.getClasses(), rightButton);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void handleData(Message msg, Object data, int flag) {
		// Flags tie each reply to its request: 0 is the class list from getAllClass, 1 is the edit
		// from doSetStudentGroup, and 2 is the group reload started after a successful edit.
		switch (flag) {
		case 0:
			if (null != data) {
				classInfos = (ClassInfos) data;
				if (ResultCode.RESULT_OK.equals(classInfos.getResult())) {
					updateUI();
				} else {
					ActivityTools.showToast(this, "数据请求有误");
				}
			}
			break;
		case 1:
			if (null != data) {
				BaseEntity mBaseEntity = (BaseEntity) data;
				if (ResultCode.RESULT_OK.equals(mBaseEntity.getResult())) {
					ActivityTools.showToast(this, "修改成功");
					// The result is only returned once the groups have been reloaded; "0" matches
					// the group type sent in doConfirmBtn.
					biz.doAsyncGetCustomGroup(2, false, "0", this);
				} else {
					ActivityTools.showToast(this, "修改失败");
				}
			} else {
				ActivityTools.showToast(this, "修改失败");
			}

			break;
		case 2:
			if (null != data) {
				studentGroups = (StudentGroups) data;
				updateSuccess();
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the refreshed groups back under the same "studentGroups" key used to receive them, so
	 * the caller can read them the same way.
	 */
	private void updateSuccess() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("studentGroups", studentGroups);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		AddStudentGroupActivity.this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			AddStudentGroupActivity.this.finish();
			break;
		case R.id.top_bar_right_btn:
			// Saving needs a connection, so the request is not started when HttpUtil reports no
			// mobile connection.
			if (HttpUtil.isMobileConnected(this)) {
				doConfirmBtn();
			} else {
				ActivityTools.showToast(this, "网络有问题...");
			}
			break;
		default:
			break;
		}
	}

	private void doConfirmBtn() {
		CommUtils.hintKb(this, searchName);
		// The adapter exists only after a class list has been shown, so there is nothing to save
		// before that.
		if (null == mAdapter) {
			return;
		}
		List<ClassInfo> mItems = mAdapter.getSelectedClasses();
		// An empty selection closes the screen without a request and without setting a result.
		if (mItems.size() == 0) {
			AddStudentGroupActivity.this.finish();
			return;
		}
		String id = "";
		// Joins ids with commas and no trailing separator. For example, ids 3, 7 and 9 give
		// "3,7,9".
		for (int i = 0; i < mItems.size(); i++) {
			LogUtil.info(TAG, "className= " + mItems.get(i).getCid());
			if (i != mItems.size() - 1) {
				id = id + mItems.get(i).getCid() + ",";
			} else {
				id = id + mItems.get(i).getCid();
			}
		}
		LogUtil.info(TAG, "id= " + id);
		String groupName = studentGroups.Studentgroup.get(0).Groupname;
		String groupId = studentGroups.Studentgroup.get(0).Groupid;
		
		List<StudentItems> items = new ArrayList<StudentItems>();
		for (int i = 0; i < mItems.size(); i++) {
			StudentItems item = new StudentItems();
			item.Classid = mItems.get(i).getCid();
			item.Classname = mItems.get(i).getCname();
			item.Gradename = mItems.get(i).getGid();
			items.add(item);
		}
		// The group's items are replaced in memory before the server replies, and the request is
		// sent afterwards.
		studentGroups.Studentgroup.get(0).Items = items;
		// An empty group id means the group is new, so the action is "add"; the empty id is still
		// sent as a parameter.
		if (!TextUtils.isEmpty(groupId)) {
			// 更新
			doSetStudentGroup("0", groupName, groupId, "update", id);
		} else {
			// 添加
			doSetStudentGroup("0", groupName, groupId, "add", id);
		}
	}

	private void doSetStudentGroup(String groupType, String groupName,
			String groupId, String action, String id) {
		// The position of each value is what the "edit_group" request relies on: type, name, id,
		// action, then class ids.
		List<Object> paramList = new ArrayList<Object>();
		paramList.add(groupType);
		paramList.add(groupName);
		paramList.add(groupId);
		paramList.add(action);
		paramList.add(id);
		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(this, "edit_group", paramList, 1);
		async.setShowWaitingFlag(true);
		async.setShowMessage("修改常用班级中...");
		async.setCallBack(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// class list not loaded yet (e.g. offline without cache)
		if (classInfos == null) {
			return;
		}
		String content = searchName.getText().toString();
		List<ClassInfo> infos = new ArrayList<ClassInfo>();
		// Filtering uses String.contains, so it is case-sensitive and matches substrings. For
		// example, "3" matches both "Class 3" and "Class 13".
		if (!TextUtils.isEmpty(content)) {
			for (int i = 0; i < classInfos.getClasses().size(); i++) {
				LogUtil.info(TAG,
						"className= "
								+ classInfos.getClasses().get(i).getCname());
				if (classInfos.getClasses().get(i).getCname().contains(content)) {
					infos.add(classInfos.getClasses().get(i));
				}
			}
			mAdapter = new StudentAdapter(this, infos, rightButton);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter = new StudentAdapter(this, classInfos.getClasses(),
					rightButton);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * Only afterTextChanged does any work; this and onTextChanged are empty because TextWatcher
	 * requires them.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
