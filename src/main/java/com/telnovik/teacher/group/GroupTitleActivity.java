/*
 * Asks for the name of a new group and passes it, with position -1, to SelectStudentActivity or
 * SelectTeacherActivity depending on the "user" extra. When the picker returns RESULT_OK with
 * data, the created group is copied into a fresh result under the same key, and the screen
 * finishes. The request code of the picker call decides which key is read back.
 */
package com.telnovik.teacher.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.group.bean.StudentGroups;
import com.telnovik.teacher.group.bean.Studentgroup;
import com.telnovik.teacher.group.bean.TeacherGroup;
import com.telnovik.teacher.utils.ToastUtil;

public class GroupTitleActivity extends Activity{
	private TextView titleTv;
	private EditText titleEditText = null;
	private StudentGroups studentGroups;
	private Button back=null;
	private int position;
	private String user ;
	/**
	 * These have the same values GroupManagerActivity uses for its tabs. Here they serve as the
	 * request codes of the picker call.
	 */
	private static final int TEACHER_GROUPS_BTN=0;
	private static final int STUDENT_GROUPS_BTN=1;
	private boolean isStudent=false;
	private LinearLayout nextLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_grouptitle);
		titleTv=(TextView) findViewById(R.id.top_bar_tv);
		titleTv.setText("新建群组");
		titleEditText = (EditText) findViewById(R.id.title_ed);
		nextLayout = (LinearLayout) findViewById(R.id.next_btn);
		back=(Button) findViewById(R.id.top_left_btn);
		// getExtras() is read without a null check, so the screen must be started with a bundle,
		// as GroupManagerActivity.doNewGroup does.
		position=getIntent().getExtras().getInt("position");
		studentGroups=getIntent().getExtras().getParcelable("studentGroups");
		user=getIntent().getExtras().getString("user");
		// Any user value other than "student", including a missing one, gives the teacher flow.
		if ("student".equals(user)) {
			isStudent=true;
		}else{
			isStudent=false;
		}
		nextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					String titleString = titleEditText.getText().toString().trim();
					Bundle bundle;
					Intent intent;
					// The name is trimmed first, so a name of only spaces stays on this screen
					// with a toast. A non-empty title is forwarded as "grouptitle".
					if(titleString.length()>0){
						System.out.println("isStudent ="+isStudent);
						if(isStudent){
							bundle = new Bundle();
							bundle.putInt("position", -1);
							bundle.putString("grouptitle", titleString);
							bundle.putParcelable("studentGroups", studentGroups);
							
							intent = new Intent(GroupTitleActivity.this,SelectStudentActivity.class);
							System.out.println("去学生");
							intent.putExtras(bundle);
							startActivityForResult(intent, STUDENT_GROUPS_BTN);// 学生分组
						}else{
							bundle = new Bundle();
							bundle.putParcelable("teacherGroups", studentGroups);
							bundle.putInt("position", -1);
							bundle.putString("grouptitle", titleString);
							System.out.println("去老师");
							intent = new Intent(GroupTitleActivity.this,
									SelectTeacherActivity.class);
							intent.putExtras(bundle);
							startActivityForResult(intent, TEACHER_GROUPS_BTN);// 老师分组
							}
					}else{
						ToastUtil.showMessage(GroupTitleActivity.this, "请输入群组名称");
					}

			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or data-less picker return leaves this screen open, so the name can be
		// changed and the picker started again.
		if(data != null && resultCode == RESULT_OK){
		switch (requestCode) {
		case TEACHER_GROUPS_BTN:// 老师分组
			TeacherGroup teacherGroup = data.getExtras().getParcelable(
					"teacherGroup");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putParcelable("teacherGroup", teacherGroup);
			intent.putExtras(bundle);
			// GroupManagerActivity requires RESULT_OK before it reads the group. The group is
			// forwarded under the same key and request code the caller used, and finishing returns
			// the user straight to the list.
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		case STUDENT_GROUPS_BTN:// 学生分组
			Studentgroup studentgroup = data.getExtras().getParcelable(
					"studentGroup");
			Intent itn = new Intent();
			Bundle bun = new Bundle();
			bun.putParcelable("studentGroup", studentgroup);
			itn.putExtras(bun);
			setResult(RESULT_OK,itn);
			this.finish();
			break;
		default:
			break;
		}
	}
	}
}
