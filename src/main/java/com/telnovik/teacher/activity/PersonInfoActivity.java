/*
 * Shows a teacher's profile from a TeacherInfo passed in the starting intent, plus a photo read
 * from a local file or downloaded into that file. initData fills the text views first and then
 * creates PersonInfoBiz. downloadPhoto needs that object for the photo path and URL, so this order
 * must be kept. The decoded photo is held in photoBitmap so onDestroy can pass it to BitmapUtil
 * for recycling.
 */
package com.telnovik.teacher.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.TeacherInfo;
import com.telnovik.teacher.biz.PersonInfoBiz;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.net.NetUtility;
import com.telnovik.teacher.net.OnProgressListener;
import com.telnovik.teacher.utils.BitmapUtil;
import com.telnovik.teacher.utils.ToastUtil;

import java.io.File;

/**
 * 
 * @名称：PersonInfoActivity
 * @描述：显示个人资料的界面
 * 
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    /* 左边按钮 */
    private Button top_bar_left_btn;
    /* 标题 */
    private TextView top_bar_tv;
    /* 头像 */
    private ImageView persoin_photo;
    /* 名字 */
    private TextView person_name;
    /* 职位 */
    private TextView person_position;
    /* 任教科目 */
    private TextView person_subject;
    /* 班级 */
    private TextView person_class;
    /* 生日 */
    private TextView person_birthday;
    /* 评级 */
    private TextView person_rank;

    private TeacherInfo teacherInfo;

    private PersonInfoBiz biz;

    /**
     * Last decoded photo, kept so onDestroy can recycle it. It stays null if no photo was ever
     * loaded.
     */
    private Bitmap photoBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinfo);
        initView();
        initData();
    }

    private void initView() {
        top_bar_left_btn = (Button) findViewById(R.id.top_left_btn);
        persoin_photo = (ImageView) findViewById(R.id.persoin_photo);
        top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
        person_name = (TextView) findViewById(R.id.person_name);
        person_rank = (TextView) findViewById(R.id.person_rank);
        person_subject = (TextView) findViewById(R.id.person_subject);
        person_position = (TextView) findViewById(R.id.person_position);
        person_class = (TextView) findViewById(R.id.person_class);
        person_birthday = (TextView) findViewById(R.id.person_birthday);
        top_bar_left_btn.setOnClickListener(this);
    }

    private void initData() {
        // The profile comes only from the teacherInfo extra. If it is missing, a busy-server toast
        // appears and the text views keep their layout defaults, but the photo is still attempted.
        teacherInfo = (TeacherInfo) getIntent().getSerializableExtra("teacherInfo");
        if (teacherInfo != null) {
            getDataSuccess(teacherInfo);
        } else {
            ToastUtil.showMessage(this, "服务器繁忙,请稍后重试.", 2000);
        }
        biz = new PersonInfoBiz(this);
        top_bar_tv.setText("个人资料");
        downloadPhoto();
    }

    /**
     * The local file acts as a cache. If it exists it is decoded with no network access. Otherwise
     * it is downloaded only when mobile connectivity is reported, and nothing happens offline.
     */
    private void downloadPhoto() {
        final String photoPath = biz.getPhotoPath();
        if (!new File(photoPath).exists()) {
            if (HttpUtil.isMobileConnected(this)) {
                String url = biz.getPhotoUrl();
                // Creates the target folder before the download starts.
                if (!new File(photoPath).getParentFile().exists()) {
                    new File(photoPath).getParentFile().mkdirs();
                }
                NetUtility.download(url, photoPath, new OnProgressListener() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onProgressUpdate(long progress, long max) {

                    }

                    @Override
                    public void onPostExecute(boolean succeed) {
                        // A failed download leaves the photo view unchanged. On success the new
                        // file is decoded and set as the view's background rather than its image.
                        if (succeed) {
                            photoBitmap = BitmapUtil.readBitMap(photoPath);
                            persoin_photo.setBackgroundDrawable(new BitmapDrawable(photoBitmap));
                        }
                    }
                });
            }
        } else {
            Log.i("json", "图片路径:" + photoPath);
            photoBitmap = BitmapUtil.readBitMap(photoPath);
            persoin_photo.setBackgroundDrawable(new BitmapDrawable(photoBitmap));
        }
    }

    private void getDataSuccess(TeacherInfo teacherInfo) {
        person_name.setText(teacherInfo.getTname());
        person_position.setText(teacherInfo.getPosition());
        // An empty or null subjects value shows 暂无 in gray instead of a blank field.
        if (!TextUtils.isEmpty(teacherInfo.getSubjects())) {
            person_subject.setText(teacherInfo.getSubjects());
        } else {
            person_subject.setText("暂无");
            person_subject.setTextColor(Color.GRAY);
        }
        person_birthday.setText(teacherInfo.getBirthdate());
        // The class label is a fixed string and is not taken from teacherInfo.
        person_class.setText("高二(1)班");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_left_btn: {
            finish();
            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // photoBitmap may still be null here if no photo was ever decoded.
        BitmapUtil.recyleBitmap(photoBitmap);
    }

}
