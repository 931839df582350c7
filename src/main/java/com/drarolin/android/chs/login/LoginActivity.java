/*
 * Signs a user in with a phone number and an SMS code. A click on either button reads both fields,
 * checks them and calls post, which shows a progress dialog and sends the form from the pool
 * thread. The reply comes back to the main thread as a Message whose what tells an SMS request
 * from a login. The handler parses it as a CommonBean, where code "0" means success. A successful
 * login stores the user and opens HomeActivity as a new task.
 */
package com.drarolin.android.chs.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.CommonBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登录：手机号 + 短信验证码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.et_login_phone)
    private EditText et_login_phone;
    @ViewInject(R.id.tv_login_send_vertifycode)
    private TextView tv_login_send_vertifycode;
    @ViewInject(R.id.et_login_vertifycode)
    private EditText et_login_vertifycode;
    @ViewInject(R.id.tv_login_login)
    private TextView tv_login_login;
    private ProgressDialog progressDialog;
    private ToastUtil toastUtil;
    private String phone;
    private String vertifycode;
    /**
     * The two OK codes are passed to post as its what and come back with the reply body in obj;
     * CONNCT_ERROR carries no body.
     */
    private static final int CONNCT_SMS_OK = 0;
    private static final int CONNCT_ERROR = 1;
    private static final int CONNCT_LOGIN_OK = 2;

    /**
     * Created on the main thread while the activity is built, so handleMessage runs there, where
     * the dialog and toasts may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed first, so the dialog closes on every outcome, error or not.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // An error message has no obj, so it must return before parsing.
            if (msg.what == CONNCT_ERROR) {
                toastUtil.ToastForClient("网络连接失败");
                return;
            }
            CommonBean bean = new Gson().fromJson((String) msg.obj, CommonBean.class);
            if (bean == null) {
                toastUtil.ToastForClient("网络连接失败");
            } else if (!TextUtils.equals(bean.code, "0")) {
                // Any code other than "0" is a refusal from the server; its message text is shown
                // as it comes.
                toastUtil.ToastForClient(bean.res.msg);
            } else if (msg.what == CONNCT_SMS_OK) {
                toastUtil.ToastForSelf("获取验证码成功");
            } else {
                // The login is stored as registration stores it: Splash and Home read it back.
                RegisterActivity.saveLogin(mContext, bean, phone);
                Intent intent = new Intent(mContext, HomeActivity.class);
                // CLEAR_TASK with NEW_TASK empties the back stack, so Back from Home does not
                // return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toastUtil = ToastUtil.getInstance(this);
        // Injection fills the @ViewInject fields, so it must run after setContentView and before
        // the listeners below are set.
        x.view().inject(this);
        top_title.setText("登录");
        top_back.setOnClickListener(this);
        tv_login_send_vertifycode.setOnClickListener(this);
        tv_login_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, so checkPhone and post see the current text; trim
        // drops spaces around the input.
        phone = et_login_phone.getText().toString().trim();
        vertifycode = et_login_vertifycode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_login_send_vertifycode:
                if (checkPhone()) {
                    post(UrlConstantUtil.URL_sendSMS, "获取验证码中...", CONNCT_SMS_OK);
                }
                break;
            case R.id.tv_login_login:
                if (!checkPhone()) {
                    break;
                }
                if (TextUtils.isEmpty(vertifycode)) {
                    toastUtil.ToastForClient("请输入验证码");
                    break;
                }
                // The code is kept in HSGlobal as well as sent with the login request.
                HSGlobal.getInstance().setVerifyCode(vertifycode);
                post(UrlConstantUtil.URL_LOGIN, "登录中...", CONNCT_LOGIN_OK);
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    private boolean checkPhone() {
        if (TextUtils.isEmpty(phone)) {
            toastUtil.ToastForClient("电话号码不能为空");
            return false;
        }
        // Eleven digits starting with one of the listed mobile prefixes, optionally after 0, 86 or
        // 17951: 13812345678 and 8613812345678 pass, while 12812345678 fails on its prefix.
        if (!phone.matches("^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
            toastUtil.ToastForClient("电话号码格式错误");
            return false;
        }
        return true;
    }

    /**
     * what is handed back in the reply Message, so the same method serves both the SMS request and
     * the login.
     */
    private void post(final String url, String dialogText, final int what) {
        // One dialog is created on first use and reused; only its text changes between requests.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(dialogText);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Copied into locals at call time, so a later click that reassigns phone or vertifycode
        // cannot change a request already queued. Both requests send both fields, and for the SMS
        // request the code may be empty.
        final String mobile = phone;
        final String code = vertifycode;
        // The request starts on the single pool thread, so it waits behind any task already queued
        // there.
        ThreadManager.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                OkHttpUtils.post()
                        .url(url)
                        .addParams("mobile", mobile)
                        .addParams("verifyCode", code)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                // A failure is reported by code alone; the exception itself is
                                // dropped.
                                handler.sendEmptyMessage(CONNCT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                // The raw body goes to the handler, which parses it on the main
                                // thread.
                                Message message = new Message();
                                message.what = what;
                                message.obj = s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }
}
