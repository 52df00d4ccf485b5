/*
 * Lets the user pick students from the custom group, shown as an expandable list of classes that
 * always stays expanded, and returns the choice to the caller. Data comes from GroupBiz's cache,
 * or from an asynchronous request answered in handleData when the cache is empty. Both paths end
 * in updateUI with the first Studentgroup's Items. Students the caller already chose arrive in the
 * selectList extra and go to every adapter that updateUI builds. Typing in the search box rebuilds
 * the list from filtered copies, and confirm returns the selection.
 */
package com.telnovik.teacher.activity;

import android.content.Context;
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
import android.widget.TextView;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.adapter.SelectStudentByClassAdapter;
import com.telnovik.teacher.biz.GroupBiz;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SelectStudentByClassActivity extends BaseActivity implements AsyncDataLoader.ICallBackData, View.OnClickListener, TextWatcher {

    private ExpandableListView myListView;
    private Button backButton;
    private Button rightButton;
    private GroupBiz biz;
    private Context context;
    private TextView mTitleTv;
    private SelectStudentByClassAdapter mAdapter;
    private EditText searchName;

    /**
     * First student group from the last load. The search filters copies of its Items. It stays
     * null until data arrives.
     */
    private Studentgroup mStudentGroup;

    /**
     * Request tag for the group download, echoed back as the type in handleData.
     */
    private final int GETALLCLASS = 0x0;
    /**
     * Students already chosen by the caller, or a new empty list. Every adapter receives this same
     * list instance.
     */
    private List<Studentlist> selectedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studentlist);
        initView();
        initData();
    }

    private void initView() {
        backButton = (Button) findViewById(R.id.top_bar_left_btn);
        rightButton = (Button) findViewById(R.id.top_bar_right_btn);
        searchName = (EditText) findViewById(R.id.sl_searchName);
        mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
        myListView = (ExpandableListView) findViewById(R.id.studentList_listview);
        myListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming group clicks stops the list from collapsing or expanding groups, so
                // the classes expanded in updateUI stay open.
                return true;
            }
        });
        mTitleTv.setText("自定义联系人");
        mTitleTv.setEnabled(false);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        searchName.addTextChangedListener(this);
    }

    private void initData() {
        biz = new GroupBiz(this);
        context = this;
        // When the caller passes a selection, the confirm button shows its size at once; for
        // example, three students give 确定(3).
        selectedList = (List<Studentlist>) getIntent().getSerializableExtra("selectList");
        if (selectedList == null) {
            selectedList = new ArrayList<Studentlist>();
        } else {
            rightButton.setText("确定(" + selectedList.size() + ")");
        }
        getAllStudentFromGroup();
    }

    private void getAllStudentFromGroup() {
        // A cached group avoids the network, and only its first Studentgroup is shown. With no
        // cache and no mobile connection, the list stays empty and a toast is shown.
        StudentGroups mainGroup = biz.getStudentGroupFromCache();
        if (mainGroup == null) {
            if (HttpUtil.isMobileConnected(this))
                biz.doAsyncGetCustomGroup(GETALLCLASS, true, "0", SelectStudentByClassActivity.this);
            else {
                ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
            }
        } else {
            mStudentGroup = mainGroup.Studentgroup.get(0);
            updateUI(mStudentGroup.Items);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_bar_left_btn:
            finish();
            break;
        case R.id.top_bar_right_btn: {
            confirm();
            break;
        }
        default:
            break;
        }
    }

    private void confirm() {
        CommUtils.hintKb(this, searchName);
        // Before any data has loaded there is no adapter, so the confirm button does nothing.
        if (mAdapter != null) {
            Intent back = new Intent();
            Bundle bundle = new Bundle();
            LogUtil.info("json", mAdapter.getSelectedStudents().size() + "   c");
            bundle.putSerializable("customData", (Serializable) mAdapter.getSelectedStudents());
            back.putExtras(bundle);
            // Result code 33 and the key customData carry the adapter's selected students back to
            // the caller.
            setResult(33, back);
            finish();
        }
    }

    @Override
    public void handleData(Message msg, Object result, int type) {
        switch (type) {
        case GETALLCLASS: {
            // A null result ends silently. A non-OK result is shown as no network, and an OK
            // result without groups is shown as a general error.
            if (result != null) {
                StudentGroups mainGroup = (StudentGroups) result;
                if (mainGroup.Result.equals(ResultCode.RESULT_OK)) {
                    if (mainGroup.Studentgroup != null && mainGroup.Studentgroup.size() > 0) {
                        mStudentGroup = mainGroup.Studentgroup.get(0);
                        updateUI(mStudentGroup.Items);
                    }else{
                        ToastUtil.showMessage(this, R.string.comm_exception_text);
                    }
                } else {
                    ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
                }
            }
            break;
        }
        default:
            break;
        }
    }

    private void updateUI(List<StudentItems> studentitems) {
        // Builds a new adapter on every call, including each search keystroke, then expands every
        // group.
        mAdapter = new SelectStudentByClassAdapter(context, studentitems, rightButton);
        mAdapter.setSelectList(selectedList);
        myListView.setAdapter(mAdapter);
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            myListView.expandGroup(i);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = searchName.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            // Nothing to search until the students have loaded.
            if (mStudentGroup == null) {
                return;
            }
            LinkedList<StudentItems> list = new LinkedList<StudentItems>();
            list.addAll(mStudentGroup.Items);
            List<StudentItems> emptyClasses = new ArrayList<StudentItems>();
            for (int j = 0; j < list.size(); j++) {
                // The search works on a copy of each class, so the loaded students stay whole.
                StudentItems si = new StudentItems();
                si.Classname = list.get(j).Classname;
                si.Classid = list.get(j).Classid;
                si.Gradename = list.get(j).Gradename;
                // Copying the student list keeps the removals below from reaching mStudentGroup. A
                // null list stays null, and that class counts as empty.
                si.Studentlist = list.get(j).Studentlist == null ? null : new ArrayList<Studentlist>(list.get(j).Studentlist);
                list.set(j, si);
                List<Studentlist> unmatched = new ArrayList<Studentlist>();
                if (si.Studentlist != null) {
                    for (Studentlist l : si.Studentlist) {
                        // Matching is a case-sensitive substring test on the name. For example,
                        // with query a, a class holding ab and cd keeps only ab, and a class
                        // holding only cd ends up empty.
                        if (!l.Sname.contains(content)) {
                            unmatched.add(l);
                        }
                    }
                }
                // Unmatched students are removed after the scan, because removing from
                // si.Studentlist while iterating over it would throw
                // ConcurrentModificationException.
                for (Studentlist in : unmatched) {
                    si.Studentlist.remove(in);
                }
                if (si.Studentlist == null || si.Studentlist.size() == 0) {
                    emptyClasses.add(si);
                }
            }

            // Empty classes are dropped after the index loop so removals do not shift positions
            // still to be visited. The class left with no match in the example above disappears
            // here.
            for (StudentItems i : emptyClasses) {
                list.remove(i);
            }
            updateUI(list);
        } else {
            // Clearing the search restores the full list, either from the cache or by requesting
            // it again.
            getAllStudentFromGroup();
        }
    }
}
