/*
 * Lets a teacher sign in with a mobile number and password, checking connectivity and input
 * locally before handing the request to LoginBiz. Input reaches toLogin from the login button or
 * from Enter in the password field, and the asynchronous answer comes back to handleData tagged
 * with FLAG_LOGIN. On success loginSuccess saves the credentials and the server's session fields
 * in preferences, sets Constant.Login.VISIT_URL and opens FamilyActivity. A text watcher on the
 * phone field counts the digits still missing out of 11 and moves focus to the password field once
 * 11 or more are typed.
 */
package com.telnovik.teacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.bean.Authenticate;
import com.telnovik.teacher.biz.LoginBiz;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.utils.ActivityTools;
import com.telnovik.teacher.utils.CommUtils;
import com.telnovik.teacher.utils.Constant;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.utils.ToastUtil;

import java.io.File;

/**
 * @名称：LoginActivity
 * @描述：登录页面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, AsyncDataLoader.ICallBackData, View.OnFocusChangeListener, TextWatcher {

    /**
     * Wraps the phone field. It gets the focus background, the shake and the focus when the number
     * is rejected, rather than the EditText itself.
     */
    private LinearLayout login_numberLayout;
    private EditText mPhoneNumberEt;
    /**
     * Badge beside the phone field showing how many digits are still missing, updated only by
     * afterTextChanged.
     */
    private TextView login_showNumber;
    private EditText mLoginNumberEt;
    private Button mLoginBtn;
    private Button mGetNumberBtn;
    private LoginBiz loginBiz;
    /**
     * Tag sent with the login request and echoed back as the type argument of handleData, which
     * acts on this value only.
     */
    private final int FLAG_LOGIN = 0x0;
    /**
     * Loaded once in initData and shared by both fields to shake whichever input was rejected.
     */
    private Animation animation; //动画
    private PreferencesHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();

    }

    private void initView() {
        login_numberLayout = (LinearLayout) findViewById(R.id.login_numberLayout);
        login_showNumber = (TextView) findViewById(R.id.login_showNumber);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mPhoneNumberEt = (EditText) findViewById(R.id.phone_number_et);
        mLoginNumberEt = (EditText) findViewById(R.id.login_number_et);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mGetNumberBtn = (Button) findViewById(R.id.get_login_number);
        mLoginBtn.setOnClickListener(this);
        mGetNumberBtn.setOnClickListener(this);
        mPhoneNumberEt.setOnFocusChangeListener(this);
        mLoginNumberEt.setOnFocusChangeListener(this);
        mPhoneNumberEt.addTextChangedListener(this);
        mPhoneNumberEt.setSelectAllOnFocus(true);
        // Enter logs in only on key release, so one press gives one attempt rather than one per
        // down and up event. Returning false leaves the key event unconsumed.
        mLoginNumberEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    toLogin();
                }
                return false;
            }
        });

    }

    private void initData() {
        animation = AnimationUtils.loadAnimation(this, R.anim.left_shake);

        // After a logout the caller passes isLogout and the previous mobile number, so the phone
        // field comes prefilled. Any other start leaves it empty.
        boolean isLogout = getIntent().getBooleanExtra("isLogout", false);
        if (isLogout) {
            String mobile = getIntent().getStringExtra("mobile");
            mPhoneNumberEt.setText(mobile);
        }
        loginBiz = new LoginBiz(this);
        helper = new PreferencesHelper(this);
        // Makes sure the storage directory at Constant.Common.TELNOVIK_PATH exists, creating any
        // missing parents as well.
        File mianFile = new File(Constant.Common.TELNOVIK_PATH);
        if (!mianFile.exists()) {
            mianFile.mkdirs();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.get_login_number: {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                // Opens the device's SMS composer addressed to the fixed service number with body
                // T1, for the user to send. If no app handles the intent, startActivity throws and
                // a toast says SMS is unsupported.
                intent.setData(Uri.parse("smsto:10650000000000"));
                intent.putExtra("sms_body", "T1");
                startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showMessage(this, "您的设备不支持短信发送.");
            }
            break;
        }
        case R.id.login_btn: {
            toLogin();
            break;
        }
        default:
            break;
        }

    }

    private void toLogin() {
        // Hides the keyboard, then checks in order: mobile connectivity, phone length, empty
        // password and CommUtils.isMobileNO. Only input that passes all four reaches LoginBiz.
        CommUtils.hintKb(this, mLoginNumberEt);
        //判断网络
        if (!HttpUtil.isMobileConnected(this)) {
            ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
        } else {
            //开始登陆
            String mobile_number = mPhoneNumberEt.getText().toString();
            String password = mLoginNumberEt.getText().toString();
            // This is a length check only. For example, a 10-character entry is rejected here and
            // the phone layout shakes, while 11 or more characters go on to the later checks.
            if (mobile_number.length() < 11) {
                login_numberLayout.startAnimation(animation);
                login_numberLayout.requestFocus();
                ToastUtil.showMessage(this, "您输入的手机号码无效，请重新输入");
            } else {
                if (TextUtils.isEmpty(password)) {
                    mLoginNumberEt.startAnimation(animation);
                    mLoginNumberEt.requestFocus();
                    ToastUtil.showMessage(this, "密码不能为空.");
                } else if (CommUtils.isMobileNO(mobile_number)) {
                    if (!password.equals("")) {
                        // Sends a teacher-type login. The outcome arrives later in handleData with
                        // type FLAG_LOGIN.
                        loginBiz.doAsyncToLogin(mobile_number, password, Constant.Login.LOGIN_TYPE_TEACHER, FLAG_LOGIN, true, LoginActivity.this);
                    } else {
                        ToastUtil.showMessage(this, "您输入的密码不对，请检查您的输入后重新使用【登录】功能", 2000);
                    }
                } else {
                    // The number has a valid length but CommUtils.isMobileNO rejects it, and this
                    // is reported as a number not on the registration list.
                    ToastUtil.showMessage(this, "您输入的手机号不在登记列表", 2000);
                }
            }
        }
    }

    @Override
    public void handleData(Message msg, Object result, int type) {
        switch (type) {
        case FLAG_LOGIN: {
            // A null result is reported as a network failure. A result code other than OK, invalid
            // phone or invalid password leaves the screen unchanged.
            if (result != null) {
                Authenticate entity = (Authenticate) result;
                if (entity.getResult().equals(ResultCode.RESULT_OK)) {
                    loginSuccess(entity);
                } else if (entity.getResult().equals(ResultCode.RESULT_PHONEINVALID)) {
                    ToastUtil.showMessage(this, "您输入的手机号码无效，请重新输入");
                    login_numberLayout.startAnimation(animation);
                    login_numberLayout.requestFocus();
                } else if (ResultCode.RESULT_PASSINVALID.equals(entity.getResult())) {
                    mLoginNumberEt.startAnimation(animation);
                    mLoginNumberEt.requestFocus();
                    // The rejected password is cleared so the user retypes it, while the phone
                    // number is kept.
                    mLoginNumberEt.setText("");
                    ToastUtil.showMessage(this, "您输入的密码与手机密码不匹配，请重新输入");
                }
            } else {
                ToastUtil.showMessage(this, "网络连接不正常，请稍后重试.", 2000);
            }
            break;
        }
        default:
            break;
        }

    }

    private void loginSuccess(Authenticate entity) {
        // Stores the typed mobile and password and the server's tid, token, service URL and sid
        // under fixed preference keys, and sets first_use to true.
        helper.setString("login_mobile", mPhoneNumberEt.getText().toString());
        helper.setString("login_password", mLoginNumberEt.getText().toString());
        helper.setString("login_tid", entity.getTId());
        helper.setString("login_token", entity.getToken());
        helper.setString("login_url", entity.getServiceUrl());
        helper.setString("login_sid", entity.getSid());
        helper.setBoolean("first_use", true);
        // The service URL is also kept in the static Constant.Login.VISIT_URL for the rest of the
        // process. finish then removes the login screen once FamilyActivity has been started.
        Constant.Login.VISIT_URL = entity.getServiceUrl();
        ActivityTools.skipActivity(this, FamilyActivity.class);
        finish();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // For the phone field, the focus background goes on its enclosing layout. The password
        // field changes its own background.
        if (v.getId() == R.id.phone_number_et) {
            if (hasFocus) {
                login_numberLayout.setBackgroundResource(R.drawable.login_text_bg_s);
            } else {
                login_numberLayout.setBackgroundResource(R.drawable.login_text_bg);
            }
        } else if (v.getId() == R.id.login_number_et) {
            if (hasFocus) {
                mLoginNumberEt.setBackgroundResource(R.drawable.login_text_bg_s);
            } else {
                mLoginNumberEt.setBackgroundResource(R.drawable.login_text_bg);
            }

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
        // Empty input hides the badge. Exactly 11 characters switch it to the done background with
        // no text. Any other length shows the count still missing; for example, 8 characters show
        // 3.
        if (s.length() == 0) {
            login_showNumber.setVisibility(View.GONE);
        } else {
            if (s.length() == 11) {
                login_showNumber.setBackgroundResource(R.drawable.stu_bg_news_ok);
                login_showNumber.setText("");
            } else {
                login_showNumber.setBackgroundResource(R.drawable.stu_bg_news);
                login_showNumber.setVisibility(View.VISIBLE);
                login_showNumber.setText(11 - s.length() + "");
            }
        }
        // Reaching 11 characters moves focus to the password field, so the user does not have to
        // tap it.
        if (s.length() >= 11) {
            mLoginNumberEt.requestFocus();
        }

    }

}
