/*
 * Shows the teacher's custom groups in one list that toggles between a student tab and a teacher
 * tab, loading each set from GroupBiz's cache and otherwise from the server. Tapping a row opens a
 * menu whose entries edit members in a child activity, rename through a dialog, or delete after
 * confirmation. Server replies come back to handleData keyed by apiType, and child screens come
 * back to onActivityResult keyed by request code. Both paths replace or change the in-memory
 * lists, rebuild the adapter through updateUi and write the changed container back to the cache.
 */
package com.telnovik.teacher.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.activity.AddContactActivity;
import com.telnovik.teacher.adapter.StudentGroupAdapter;
import com.telnovik.teacher.adapter.TeacherGroupAdapter;
import com.telnovik.teacher.bean.BaseEntity;
import com.telnovik.teacher.bean.Teacher;
import com.telnovik.teacher.biz.GroupBiz;
import com.telnovik.teacher.group.bean.StudentGroups;
import com.telnovik.teacher.group.bean.Studentgroup;
import com.telnovik.teacher.group.bean.TeacherGroup;
import com.telnovik.teacher.group.bean.TeacherGroups;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.utils.ActivityTools;
import com.telnovik.teacher.utils.LogUtil;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.utils.ToastUtil;
import com.telnovik.teacher.view.EditDialog;
import com.telnovik.teacher.view.NotiDialog;
import com.telnovik.teacher.view.SelectListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, row-click and network callback, so every request it starts
 * through GroupBiz or AsyncDataLoader replies into handleData.
 */
public class GroupManagerActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AsyncDataLoader.ICallBackData {
	/**
	 * The group codes double as apiType codes in handleData, where codes 2 (delete) and 200
	 * (rename) share the switch, so new codes must not collide with any of them.
	 */
	private static final int STUDENT_GROUPS_BTN = 1;
	private static final int TEACHER_GROUPS_BTN = 0;
	private static final int OFFEN_CLASS_ITEM = 2;
	private static final int STUDENT_CLASS_ITEM = 3;
	private static final int TEACHER_CLASS_ITEM = 4;
	private Button backButton, group_student, group_teacher;
	private TextView titleTv;
	private ListView mListView;
	private StudentGroupAdapter mStudentAdapter;
	private TeacherGroupAdapter mTeacherAdapter;
	private StudentGroups studentGroups;
	private TeacherGroups teacherGroups;
	/**
	 * These lists alias studentGroups.Studentgroup and teacherGroups.Teachergroup and are
	 * reassigned each time a container is replaced, so adding to or removing from a list also
	 * changes the container that gets cached.
	 */
	private List<Studentgroup> mStudentgroups;
	private List<TeacherGroup> mTeacherGroups;
	/**
	 * position holds the row of a pending delete, read by handleData case 2. clickPosition holds
	 * the row last tapped, read when a rename reply succeeds.
	 */
	private int position,clickPosition;
	private GroupBiz biz;
	private int flag;
	/**
	 * Carries the new name from the rename dialog to handleData case 200, which writes it into the
	 * group only after the server accepts it.
	 */
	private String modifyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmanager);
		initView();
		initData();
	}

	private void initView() {
		clickPosition = 0;
		flag = 0;
		modifyName = "";
		backButton = (Button) findViewById(R.id.top_left_btn);
		titleTv = (TextView) findViewById(R.id.top_bar_tv);
		group_student = (Button) findViewById(R.id.group_student);
		group_teacher = (Button) findViewById(R.id.group_teacher);
		mListView = (ListView) findViewById(R.id.activity_group_list);
		titleTv.setText("群组管理");

		group_student.setOnClickListener(this);
		group_teacher.setOnClickListener(this);
		backButton.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		
		addEmptyView();
	}
	
	/**
	 * 添加空数据视图
	 */
	private void addEmptyView() {
		ImageView emptyView = new ImageView(this);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		emptyView.setImageResource(R.drawable.no_data);
		emptyView.setVisibility(View.GONE);
		((ViewGroup)mListView.getParent()).addView(emptyView,1);
		// The image was inserted at index 1 of the list's parent, so it sits beside the list. The
		// ListView shows it in place of the rows whenever its adapter is null or empty.
		mListView.setEmptyView(emptyView);
	}

	private void initData() {
		biz=new GroupBiz(this);
		// A flag of 1 makes the back button return TO_MANAGER_GROUP to the caller. Any other value,
		// including a missing extra, just finishes.
		flag=getIntent().getIntExtra("flag", 0);
		// The server is asked for list "0" only when the cache returns null. Its reply reaches
		// handleData under STUDENT_GROUPS_BTN.
		studentGroups = biz.getStudentGroupFromCache();
		//如果缓存没有数据
		if (studentGroups==null) {
			if (HttpUtil.isMobileConnected(this)) {
				//取服务器数据
				biz.doAsyncGetCustomGroup(STUDENT_GROUPS_BTN, true, "0", this);
			}else{
				//无网络
				ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
			}
		}else{
			mStudentgroups = studentGroups.Studentgroup;
			updateUi();
		}
	}

	/**
	 * Reads the cache on every switch to the teacher tab and goes to the server only when the
	 * cache is empty, showing the empty view until the reply.
	 */
	private void getTeacherGroup() {
		teacherGroups = biz.getTeacherGroupFromCache();
		if(teacherGroups != null){
			mTeacherGroups = teacherGroups.Teachergroup;
			updateUi();
		}else{
			// The student rows go, so none is taken for a teacher group before the list arrives.
			mListView.setAdapter(null);
			if (HttpUtil.isMobileConnected(this)) {
				biz.doAsyncGetCustomGroup(TEACHER_GROUPS_BTN, true, "1", this);
			}else{
				//无网络
				ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
			}
		}
	}

	/**
	 * Starts true because initData loads the student list first. It decides which list every menu
	 * action, server reply and child result touches.
	 */
	private boolean isStudent = true;

	/**
	 * GroupTitleActivity returns the created group under the request code it was started with,
	 * and onActivityResult appends it to the matching list. A position of -1 marks a new group.
	 */
	private void doNewGroup() {
		if (isStudent) {
			Bundle bundle = new Bundle();
			bundle.putInt("position", -1);
			bundle.putString("user", "student");
			bundle.putParcelable("studentGroups", studentGroups);
			Intent intent = new Intent(this, GroupTitleActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, STUDENT_GROUPS_BTN);// 学生分组
		} else {
			Bundle bundle = new Bundle();
			bundle.putParcelable("teacherGroups", teacherGroups);
			bundle.putInt("position", -1);
			bundle.putString("user", "teacher");
			Intent intent = new Intent(this, GroupTitleActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, TEACHER_GROUPS_BTN);// 老师分组
		}
	}

	@Override
	public void onClick(View v) {
		// Both tab buttons call the same toggle. switchListView disables the tab that is showing,
		// so only the other one can fire.
		switch (v.getId()) {
		case R.id.group_student:
			switchListView();
			break;
		case R.id.group_teacher:
			switchListView();
			break;
		case R.id.top_left_btn:
			toBack();
			break;
		case R.id.groupManager_new_l:
			doNewGroup();
			break;
		default:
			break;
		}
	}

	private void toBack() {
		if(flag == 1){
			setResult(AddContactActivity.TO_MANAGER_GROUP);
			finish();
		}else{
			finish();
		}
	}

	/**
	 * Flips isStudent before loading, so updateUi and getTeacherGroup see the new tab. Going to
	 * teachers rereads the cache or the server each time, while going back to students reuses the
	 * list already in memory.
	 */
	private void switchListView() {
		if (isStudent) {// 老师列表
			isStudent = false;
			group_student
					.setTextColor(getResources().getColor(R.color.white));
			group_teacher.setTextColor(getResources().getColor(R.color.black));
			group_student.setBackgroundResource(R.drawable.crowd_bg_head);
			group_student.setEnabled(true);
			group_teacher.setBackgroundResource(R.drawable.crowd_bg_head_s);
			group_teacher.setEnabled(false);
			mListView.setBackgroundResource(R.drawable.bg_group2);
			getTeacherGroup();
		} else {
			isStudent = true;
			group_student
					.setTextColor(getResources().getColor(R.color.black));
			group_teacher.setTextColor(getResources().getColor(R.color.white));
			group_student.setBackgroundResource(R.drawable.crowd_bg_head_s);
			group_student.setEnabled(false);
			group_teacher.setBackgroundResource(R.drawable.crowd_bg_head);
			group_teacher.setEnabled(true);
			mListView.setBackgroundResource(R.drawable.bg_group1);
			updateUi();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The rename reply arrives later in handleData, which cannot see the final position
		// parameter, so the row is kept in a field.
		this.clickPosition = position;
		final SelectListDialog selDialog = new SelectListDialog(this);
		selDialog.show();
		ListView listView = (ListView) selDialog.findViewById(R.id.sel_list);
		// The switch below reads the menu row as 0 to edit members, 1 to rename and 2 to delete.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1,selDialog.getData()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
				selDialog.dismiss();
				switch (which) {
				case 0:
					if (isStudent) {
						// Student row 0 is the common-classes entry, so it opens
						// AddStudentGroupActivity instead of the member picker. Other rows pass
						// their index so that SelectStudentActivity edits that group.
						if (position == 0) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("studentGroups", studentGroups);
							Intent intent = new Intent( GroupManagerActivity.this,AddStudentGroupActivity.class);
							intent.putExtras(bundle);
							startActivityForResult(intent, OFFEN_CLASS_ITEM);// 添加学生
						} else {
							Bundle bundle = new Bundle();
							bundle.putParcelable("studentGroups", studentGroups);
							bundle.putInt("position", position);
							Intent intent = new Intent( GroupManagerActivity.this,SelectStudentActivity.class);
							intent.putExtras(bundle);
							startActivityForResult(intent, STUDENT_CLASS_ITEM);// 编辑学生
						}
					} else {
						Bundle bundle = new Bundle();
						bundle.putParcelable("teacherGroups", teacherGroups);
						bundle.putInt("position", position);
						Intent intent = new Intent( GroupManagerActivity.this,SelectTeacherActivity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, TEACHER_CLASS_ITEM);// 编辑老师
					}
					break;
				case 1:
					final EditDialog editDialog = new EditDialog(GroupManagerActivity.this);
					editDialog.show();
					final EditText titleEditText = (EditText) editDialog.findViewById(R.id.edi_content);
					titleEditText.setFocusable(true);
					titleEditText.setFocusableInTouchMode(true);
					titleEditText.setSelectAllOnFocus(true);
					// The current name fills the field and also gates the request. A blank title
					// only shows a toast, and an unchanged title sends nothing.
					final String oldname = isStudent ? studentGroups.Studentgroup.get(position).Groupname : mTeacherGroups.get(position).Groupname;
					titleEditText.setText(oldname);
					editDialog.setPositiveListener(
						new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String title = titleEditText.getText().toString().trim();
								if(TextUtils.isEmpty(title)){
									ToastUtil.showMessage(GroupManagerActivity.this, "群组名不能为空");
								}else if(!title.equals(oldname)){
									modifyName = title;
									// A rename resends the member ids. For students
									// biz.builderGroupUserId builds them. For teachers the Tid
									// values are joined with commas, so Tids 7 then 9 give "7" and
									// then "7,9".
									String id = isStudent ? biz.builderGroupUserId(studentGroups.Studentgroup.get(position)) : "";
									if (!isStudent) {
										for (Teacher teacher : mTeacherGroups.get(position).Items) {
											id += (id.length() > 0 ? "," : "") + teacher.Tid;
										}
									}
									String action = "update";
									String groupId = isStudent ? studentGroups.Studentgroup.get(position).Groupid : mTeacherGroups.get(position).Groupid;
									if(HttpUtil.isMobileConnected(GroupManagerActivity.this)){
										// Group type "1" means students and "2" means teachers,
										// the same codes delete uses. apiType 200 routes the reply
										// to the rename case of handleData.
										biz.doSetStudentGroup(200, isStudent ? "1" : "2", title, groupId, action, id, GroupManagerActivity.this);
									}else{
										ToastUtil.showMessage(GroupManagerActivity.this,R.string.comm_noNetwork_text);
									}
								}
							}
						});
					editDialog.setNegativeListener(null);
					break;
				case 2:
					delGroup(position);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void handleData(Message msg, Object responseData, int apiType) {
		// apiType is the code given when the request was started: 0 and 1 are list loads, 2 is an
		// edit_group delete sent by doSetStudentGroup, and 200 is a rename.
		switch (apiType) {
			case STUDENT_GROUPS_BTN:
				if(responseData != null){
					// The reply replaces studentGroups and its list alias. The list is redrawn
					// only when Result equals RESULT_OK.
					studentGroups=(StudentGroups) responseData;
					mStudentgroups = studentGroups.Studentgroup;
					if(ResultCode.RESULT_OK.equals(studentGroups.Result)){
						updateUi();
					}
				}
				break;
			case TEACHER_GROUPS_BTN:
				if(responseData != null){
					teacherGroups=(TeacherGroups) responseData;
					mTeacherGroups = teacherGroups.Teachergroup;
					if(ResultCode.RESULT_OK.equals(teacherGroups.Result)){
						updateUi();
					}else{
						ToastUtil.showMessage(this, R.string.comm_exception_text);
					}
				}else{
					ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
					}
				break;
			case 2:
				if (responseData != null) {
					BaseEntity entity = (BaseEntity) responseData;
					if (ResultCode.RESULT_OK.equals(entity.getResult())) {
						ActivityTools.showToast(this, "删除成功");
						if(isStudent){
							// position is an int, so List.remove drops the row at that index,
							// which is the one confirmed in delGroup. The alias is the container's
							// own list, so the saved container no longer holds it.
							mStudentgroups.remove(position);
							updateUi();
							biz.saveCacheByThread(studentGroups);
						}else{
							mTeacherGroups.remove(position);
							updateUi();
							biz.saveCacheByThread(teacherGroups);
						}
					} else {
						ToastUtil.showMessage(this, R.string.comm_exception_text);
					}
				} else {
					ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
				}
				break;
			case 200:
				if (responseData != null) {
					BaseEntity base = (BaseEntity) responseData;
					// The teacher branch breaks out early, so the student steps below run only on
					// the student tab.
					if (base.getResult().equals(ResultCode.RESULT_OK)) {
						if (!isStudent) {
							mTeacherGroups.get(clickPosition).Groupname = modifyName;
							biz.saveCacheByThread(teacherGroups);
							updateUi();
							break;
						}
						studentGroups.Studentgroup.get(clickPosition).Groupname = modifyName;
						biz.saveCacheByThread(studentGroups);
						//list的数据进行了修改 需要再次赋值
						mStudentgroups = studentGroups.Studentgroup;
						updateUi();
					} else {
						ToastUtil.showMessage(this, R.string.comm_exception_text);
					}
				} else {
					ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
				}
				break;
		}
	}

	// 更新UI
	private void updateUi() {
		// A new adapter is built over the current list on every call instead of notifying the old
		// one, so any replacement or change of the list shows after a single call.
		if (isStudent) {
			// Entry 0 holds the common classes, so a student list that is not loaded or holds no
			// group shows the empty view, as after a failed first load.
			if (mStudentgroups == null || mStudentgroups.isEmpty()) {
				mListView.setAdapter(null);
				return;
			}
			// This loop reads entry 0's Items for every class name, so a loaded student list needs
			// a non-null Items in its first group.
			for (int i = 0; i < mStudentgroups.get(0).Items.size(); i++) {
				LogUtil.info("json2", mStudentgroups.get(0).Items.get(i).Classname);
			}
			
			mStudentAdapter = new StudentGroupAdapter(this, mStudentgroups,this);
			mListView.setAdapter(mStudentAdapter);
		} else {
			// The teacher list is handed to its adapter as it stands, with no empty check.
			mTeacherAdapter = new TeacherGroupAdapter(this, mTeacherGroups,this);
			mListView.setAdapter(mTeacherAdapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled return, or one without data, leaves the lists and the cache untouched.
		if(data != null && resultCode == RESULT_OK){
			switch (requestCode) {
			case TEACHER_GROUPS_BTN:// 老师分组
				TeacherGroup teacherGroup = data.getExtras().getParcelable("teacherGroup");
				// The group is appended to the alias, so teacherGroups holds it too when it is
				// cached right after the redraw.
				mTeacherGroups.add(teacherGroup);
				updateUi();
				biz.saveCacheByThread(teacherGroups);
				break;
			case STUDENT_GROUPS_BTN:// 学生分组
				Studentgroup studentgroup = data.getExtras().getParcelable("studentGroup");
				mStudentgroups.add(studentgroup);
				updateUi();
				biz.saveCacheByThread(studentGroups);
				break;
			case OFFEN_CLASS_ITEM:// 添加学生
				// The item codes return the whole updated container, which replaces the current
				// one and is cached. The group codes return a single new group, which is appended.
				studentGroups = data.getExtras().getParcelable("studentGroups");
				mStudentgroups = studentGroups.Studentgroup;
				mStudentAdapter = new StudentGroupAdapter(
						this, mStudentgroups, this);
				mListView.setAdapter(mStudentAdapter);
				biz.saveCacheByThread(studentGroups);
				break;
			case STUDENT_CLASS_ITEM:// 编辑学生
				studentGroups = data.getExtras().getParcelable("studentGroups");
				mStudentgroups = studentGroups.Studentgroup;
				mStudentAdapter = new StudentGroupAdapter(
						this, mStudentgroups, this);
				mListView.setAdapter(mStudentAdapter);
				biz.saveCacheByThread(studentGroups);
				break;
			case TEACHER_CLASS_ITEM:// 编辑老师
				teacherGroups = data.getExtras().getParcelable("teacherGroups");
				mTeacherGroups = teacherGroups.Teachergroup;
				mTeacherAdapter = new TeacherGroupAdapter(
						this, mTeacherGroups, this);
				mListView.setAdapter(mTeacherAdapter);
				biz.saveCacheByThread(teacherGroups);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends edit_group through AsyncDataLoader with apiType 2, so the reply lands in the delete
	 * case of handleData. The five parameters go in the order type, name, id, action, member ids,
	 * with an empty member string for a delete.
	 */
	private void doSetStudentGroup(String groupType,String groupName,String groupId,String action,String id) {
		List<Object> paramList=new ArrayList<Object>();
		paramList.add(groupType);
		paramList.add(groupName);
		paramList.add(groupId);
		paramList.add(action);
		paramList.add(id);
		AsyncDataLoader asyns=new AsyncDataLoader();
		asyns.execute(GroupManagerActivity.this, "edit_group",paramList,2);
		asyns.setShowWaitingFlag(true);
		asyns.setShowMessage("删除群组中...");
		asyns.setCallBack(this);
	}

	private void delGroup(final int index) {
		final NotiDialog dialog = new NotiDialog(this, "确定要删除该分组吗?");
		if (isStudent) {
			// Student row 0, the common-classes entry, cannot be deleted. For index 0 no dialog is
			// shown at all.
			if (index > 0) {
				dialog.show();
				dialog.setPositiveListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// position is set only on confirm, so a cancelled dialog never
								// changes which row a later delete reply removes.
								position = index;
								String groupType = "1";
								String groupName = mStudentgroups.get(index).Groupname;
								String groupId = mStudentgroups.get(index).Groupid;
								String action = "delete";
								doSetStudentGroup(groupType, groupName, groupId,action, "");
							}
						})
						.setNegativeListener(null);
			}
		} else {
			dialog.show();
			dialog.setPositiveListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Teacher deletes check the connection before sending group type "2".
							// The alias is read at confirm time, so the row index must still be
							// valid when the user confirms.
							if(HttpUtil.isMobileConnected(GroupManagerActivity.this)){
								String groupType = "2";
								String groupName = mTeacherGroups.get(index).Groupname;
								String groupId = mTeacherGroups.get(index).Groupid;
								String action = "delete";
								position = index;
								doSetStudentGroup(groupType, groupName, groupId, action,"");
							}else{
								ToastUtil.showMessage(GroupManagerActivity.this,R.string.comm_noNetwork_text);
							}
						}
					})
					.setNegativeListener(null);
		}
	}
}
