/*
 * Entry screen. If a member ID is stored in the "phone" preferences, it loads the saved user data
 * into HSGlobal and jumps straight to HomeActivity, clearing the task. Otherwise it stays and
 * offers buttons that open RegisterActivity or LoginActivity.
 */
package com.drarolin.android.chs.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ll_splash_register)
    private LinearLayout ll_splash_register;
    @ViewInject(R.id.ll_splash_login)
    private LinearLayout ll_splash_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initView();
        // Runs after initView so the buttons are wired even when no login is stored.
        login();
    }

    /**
     * 判断是否已保存登录信息，是则直接进入主页
     */
    private void login() {
        // Holds the last logged-in member ID and phone number; the phone selects the per-user
        // SPUtil store.
        SharedPreferences phoneSP = mContext.getSharedPreferences("phone", mContext.MODE_PRIVATE);
        String userID = phoneSP.getString("memberID", "");
        String cellPhone = phoneSP.getString("phone", "");
        // An empty member ID means there is no saved login, so the splash stays on screen.
        if (!TextUtils.isEmpty(userID)) {
            SPUtil spUtil = SPUtil.make(SplashActivity.this, cellPhone);
            // 保持到全局变量中
            HSGlobal.getInstance().setCellPhone(cellPhone);
            HSGlobal.getInstance().setUserID(spUtil.getStringData("userID", ""));
            HSGlobal.getInstance().setUserName(spUtil.getStringData("userName", ""));
            // Replaces the phone set above with the value saved in the per-user store.
            HSGlobal.getInstance().setCellPhone(spUtil.getStringData("phone", ""));
            HSGlobal.getInstance().setIsAuth(spUtil.getStringData("isAuth", ""));
            HSGlobal.getInstance().setInvitationCount(spUtil.getStringData("invitationCount", ""));
            HSGlobal.getInstance().setInvitationCode(spUtil.getStringData("invitationCode", ""));
            Intent intent = new Intent(this, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK leaves HomeActivity as the only activity, so back does not
            // return to the splash.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }


    private void initView() {
        // 此注解可以去掉findViewById步骤
        x.view().inject(SplashActivity.this);
        // 给按钮添加监听
        ll_splash_register.setOnClickListener(this);
        ll_splash_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 注册按钮
            case R.id.ll_splash_register:
                Intent intent_register = new Intent(this, RegisterActivity.class);
                startActivity(intent_register);
                break;
            // 登录按钮
            case R.id.ll_splash_login:
                Intent intent_login = new Intent(this, LoginActivity.class);
                startActivity(intent_login);
                break;
        }
    }
}
