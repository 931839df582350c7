/*
 * Registers a user by phone number and SMS code. A tap on the send label validates the number and
 * posts it from a pool thread to request a code. The register tap posts the phone and code the
 * same way. Each HTTP callback passes the raw body as a message to the main-thread handler, which
 * parses it, closes the shared progress dialog and updates the screen. A successful SMS reply
 * starts a 60-second countdown that blocks resending through isCanClick, and a successful
 * registration stores the login and opens the personal info screen.
 */
package com.drarolin.android.chs.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.CommonBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.setting.XieYiActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.utils.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.et_register_phone)
    private EditText et_register_phone;
    @ViewInject(R.id.tv_register_send_vertifycode)
    private TextView tv_register_send_vertifycode;
    @ViewInject(R.id.et_register_vertifycode)
    private EditText et_register_vertifycode;
    @ViewInject(R.id.tv_register_userprotocol)
    private TextView tv_register_userprotocol;
    private ProgressDialog progressDialog;
    private ToastUtil toastUtil;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    @ViewInject(R.id.rl_register_bg)
    private RelativeLayout rl_register_bg;
    @ViewInject(R.id.tv_register_zhuce)
    private TextView tv_register_zhuce;
    private String phone;
    private String vertifycode;
    /**
     * Values for msg.what in the handler. CONNCT_ERROR is shared by both requests, so a failure
     * message does not say which request failed.
     */
    private static final int CONNCT_OK = 0;
    private static final int CONNCT_ERROR = 1;
    private static final int TIME = 2;
    private static final int CONNCT_REGISTER_OK = 3;
    /**
     * Every message but the countdown ticks dismisses the progress dialog; both request flows
     * rely on this to close it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (progressDialog != null && what != TIME) {
                progressDialog.dismiss();
            }
            Gson gson = new Gson();
            switch (what) {
                case CONNCT_OK:
                    String vertifyCode = (String) msg.obj;
                    CommonBean vertifyCodeBean = JsonUtil.fromJson(gson, vertifyCode, CommonBean.class);
                    if (vertifyCodeBean != null) {
                        // A code of "0" means success; otherwise the server's res.msg is shown as
                        // is, and sending is allowed again at once.
                        if (TextUtils.equals(vertifyCodeBean.code, "0")) {
                            //成功后，启动倒计时
                            handler.sendEmptyMessage(TIME);
                            toastUtil.ToastForSelf("获取验证码成功");
                        } else {
                            isCanClick = true;
                            toastUtil.ToastForClient(vertifyCodeBean.res != null ? vertifyCodeBean.res.msg : "网络连接失败");
                        }
                    } else {
                        // Gson returns null for an empty or null body, and a body that is no JSON
                        // is taken as null; both are reported the same as a network failure.
                        isCanClick = true;
                        toastUtil.ToastForClient("网络连接失败");
                    }
                    break;
                case CONNCT_ERROR:
                    toastUtil.ToastForClient("网络连接失败");
                    break;
                case TIME:
                    //更新UI
                    time--;
                    if (time <= 0) {
                        time = 60;
                        //倒计时结束
                        tv_register_send_vertifycode.setTextColor(getResources().getColor(R.color.yanzhengma));
                        tv_register_send_vertifycode.setText("发送验证码");
                        isCanClick = true;
                    } else {
                        //倒计时过程
                        tv_register_send_vertifycode.setTextColor(getResources().getColor(R.color.grey1));
                        tv_register_send_vertifycode.setText(time + "s");
                        //循环操作
                        handler.sendEmptyMessageDelayed(TIME, 1000);
                    }
                    break;
                case CONNCT_REGISTER_OK:
                    String register = (String) msg.obj;
                    CommonBean registerBean = JsonUtil.fromJson(gson, register, CommonBean.class);
                    if (registerBean != null) {
                        if (TextUtils.equals(registerBean.code, "0")) {
                            // Reached only when the code is "0". saveLogin dereferences res and
                            // res.data without checks, so a success reply must carry both.
                            saveLogin(mContext, registerBean, phone);

                            Intent intent = new Intent(mContext, RegisterPersonInfoActivity.class);
                            // The activity is not finished here, so going back from the next
                            // screen returns to this form.
                            startActivity(intent);
                        } else {
                            toastUtil.ToastForClient(registerBean.res != null ? registerBean.res.msg : "网络连接失败");
                        }
                    } else {
                        toastUtil.ToastForClient("网络连接失败");
                    }
                    break;
            }
        }
    };
    /**
     * Seconds left in the resend countdown. The handler resets it to 60 each time a countdown
     * ends.
     */
    private int time = 60;
    /**
     * Cleared when an SMS reply arrives and set again unless it was a success, so a failed request
     * can be retried at once.
     */
    private boolean isCanClick = true;

    /**
     * Stores a login: the "phone" file that Splash and Home read as logged in, the per-phone store
     * and HSGlobal. LoginActivity stores its login the same way.
     */
    static void saveLogin(Context context, CommonBean registerBean, String phone) {
        SharedPreferences phoneSP = context.getSharedPreferences("phone", Context.MODE_PRIVATE);
        // commit() writes synchronously and finishes before the HSGlobal and per-phone writes
        // below.
        phoneSP.edit().putString("memberID", registerBean.res.data.id).putString("phone", phone).commit();//通过sp保存登录电话号码key为"phone",value为实际的号码
        HSGlobal.getInstance().setUserID(registerBean.res.data.id);
        HSGlobal.getInstance().setUserName(registerBean.res.data.realName);
        HSGlobal.getInstance().setCellPhone(registerBean.res.data.loginName);
        HSGlobal.getInstance().setIsAuth(registerBean.res.data.isAuth);
        HSGlobal.getInstance().setInvitationCount(registerBean.res.data.invitationCount);
        HSGlobal.getInstance().setInvitationCode(registerBean.res.data.invitationCode);
        // A second store keyed by the phone number, so each number that logs in keeps its own copy
        // of these values.
        SPUtil spUtil = SPUtil.make(context, phone);
        spUtil.setStringData("phone", phone);
        spUtil.setStringData("userID", registerBean.res.data.id);
        spUtil.setStringData("userName", registerBean.res.data.realName);
        spUtil.setStringData("isAuth", registerBean.res.data.isAuth);
        spUtil.setStringData("invitationCount", registerBean.res.data.invitationCount);
        spUtil.setStringData("invitationCode", registerBean.res.data.invitationCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        toastUtil = ToastUtil.getInstance(this);
        threadPoolProxy = ThreadManager.getInstance();
        initView();
    }

    private void initView() {
        // Fills every @ViewInject field. The calls below would fail on null views if injection did
        // not run first.
        x.view().inject(this);
        top_title.setText("注册");
        top_back.setOnClickListener(this);
        tv_register_send_vertifycode.setOnClickListener(this);
        tv_register_userprotocol.setOnClickListener(this);
        rl_register_bg.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this must come after it to keep the
        // register button disabled until the watcher enables it.
        rl_register_bg.setClickable(false);
        editListener();
    }

    private void editListener() {
        et_register_phone.addTextChangedListener(myTextWatcher);
        et_register_vertifycode.addTextChangedListener(myTextWatcher);
    }

    /**
     * One watcher serves both fields. Each edit first resets the button to its disabled look, then
     * re-enables it only if both fields are long enough. Phone "13800138000" (11 chars) with code
     * "1234" enables it, and cutting the code to "123" disables it again.
     */
    private TextWatcher myTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            rl_register_bg.setBackgroundResource(R.drawable.retangle_edittext_f4f4f4_shape);
            rl_register_bg.setClickable(false);
            tv_register_zhuce.setTextColor(getResources().getColor(R.color.grey1));
            // Only length is checked here. The phone format regex runs only when a code is
            // requested, so registration can be sent with an unvalidated number.
            phone = et_register_phone.getText().toString().trim();
            vertifycode = et_register_vertifycode.getText().toString().trim();
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(vertifycode) && phone.length() >= 11 && vertifycode.length() >= 4) {
                rl_register_bg.setBackgroundResource(R.drawable.retangle_tv_bg_ee7316_shape);
                rl_register_bg.setClickable(true);
                tv_register_zhuce.setTextColor(Color.WHITE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_send_vertifycode:
                //获取验证码
                if (isCanClick) {
                    getVertifyCode();
                }
                break;
            case R.id.tv_register_userprotocol:
                Intent intent = new Intent(this, XieYiActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_register_bg:
                //点击注册，跳转到完善个人信息页面。
                phone = et_register_phone.getText().toString().trim();
                vertifycode = et_register_vertifycode.getText().toString().trim();
                HSGlobal.getInstance().setCellPhone(phone);
                HSGlobal.getInstance().setVerifyCode(vertifycode);
                // One dialog is created on first use and reused by both requests. Its message is
                // set again each time to show which request is running.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("注册中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                threadPoolProxy.excute(new RegisterRunnable());
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * Runs on the pool thread and reads phone and vertifycode when it runs, not when it was
     * queued. Any reply body, success or not, goes to the handler as CONNCT_REGISTER_OK, and the
     * handler decides from the parsed code.
     */
    private class RegisterRunnable implements Runnable {

        @Override
        public void run() {
            String url = UrlConstantUtil.URL_REGIST;
            OkHttpUtils.post()
                    .addParams("mobile", phone)
                    .addParams("verifyCode", vertifycode)
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // Any transport failure becomes CONNCT_ERROR. The handler then only
                            // closes the dialog and shows a network error.
                            handler.sendEmptyMessage(CONNCT_ERROR);
                        }

                        @Override
                        public void onResponse(String s) {
                            // The body goes as the raw string. Parsing is done in the handler,
                            // which was built with the no-argument constructor on the main thread
                            // and so runs its work there.
                            Message message = new Message();
                            message.what = CONNCT_REGISTER_OK;
                            message.obj = s;
                            handler.sendMessage(message);
                        }
                    });
        }
    }

    /**
     * Rejects an empty number before the regex. The pattern allows an optional 0, 86 or 17951
     * prefix, then a listed three-digit operator block and eight more digits. "13812345678" passes
     * (13 then 8, then 12345678). "8613812345678" passes with the 86 prefix. "16612345678" fails
     * because 16 is not a listed block.
     */
    private void getVertifyCode() {
        phone = et_register_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toastUtil.ToastForClient("电话号码不能为空");
        } else if (!phone.matches("^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")) {
            toastUtil.ToastForClient("电话号码格式错误");
        } else {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setMessage("获取验证码中...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // On failure the dialog stays open until the handler receives a reply message.
            threadPoolProxy.excute(new VerifyCodeRunnable());
        }
    }

    /**
     * Sends only the mobile number. Like RegisterRunnable, it reads the phone field when it runs.
     */
    private class VerifyCodeRunnable implements Runnable {

        @Override
        public void run() {
            String url = UrlConstantUtil.URL_sendSMS;
            OkHttpUtils.post()
                    .url(url)
                    .addParams("mobile", phone)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            handler.sendEmptyMessage(CONNCT_ERROR);
                        }

                        @Override
                        public void onResponse(String s) {
                            // Sending is blocked before the reply reaches the handler. An onError
                            // call leaves isCanClick unchanged, so after a transport failure the
                            // code can be requested again at once.
                            isCanClick = false;
                            Message message = new Message();
                            message.what = CONNCT_OK;
                            message.obj = s;
                            handler.sendMessage(message);
                        }
                    });
        }
    }

    //屏幕触碰时，隐藏输入法的键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent gets only touches no view consumed, such as taps on empty
        // background. The keyboard is hidden only when some view holds focus and has a window
        // token.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = this.getCurrentFocus();
        IBinder windowToken = currentFocus != null ? currentFocus.getWindowToken() : null;
        if (windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
        return super.onTouchEvent(event);
    }
}
