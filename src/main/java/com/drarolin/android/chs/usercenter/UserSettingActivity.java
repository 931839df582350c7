/*
 * Settings screen with two rows that open the about page and the user agreement; the back area
 * closes it.
 */
package com.drarolin.android.chs.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.setting.AboutActivity;
import com.drarolin.android.chs.setting.XieYiActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置：关于我们、用户协议
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.rl_setting_about)
    private RelativeLayout rl_setting_about;
    @ViewInject(R.id.rl_setting_xieyi)
    private RelativeLayout rl_setting_xieyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        // Injection must follow setContentView so the @ViewInject fields find their views; the
        // listeners are attached after it.
        x.view().inject(this);
        top_title.setText("设置");
        top_back.setOnClickListener(this);
        rl_setting_about.setOnClickListener(this);
        rl_setting_xieyi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row starts its page above this one, so Back from that page returns here; a view id
        // without a case does nothing.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.rl_setting_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rl_setting_xieyi:
                startActivity(new Intent(this, XieYiActivity.class));
                break;
        }
    }
}
