/*
 * Shows the amount still open for invoicing and leads to the invoice apply and record screens. The
 * amount is first taken from the "fapiao_yue" extra and is then read from HSGlobal on each resume,
 * so the global value decides what stays on screen.
 */
package com.drarolin.android.chs.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.utils.HSGlobal;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的发票：可开票金额、申请开票、开票记录
 */
public class UserFaPiaoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.tv_fapiao_yue)
    private TextView tv_fapiao_yue;
    @ViewInject(R.id.rl_fapiao_apply)
    private RelativeLayout rl_fapiao_apply;
    @ViewInject(R.id.rl_fapiao_record)
    private RelativeLayout rl_fapiao_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fapiao);
        x.view().inject(this);
        top_title.setText("我的发票");
        top_back.setOnClickListener(this);
        rl_fapiao_apply.setOnClickListener(this);
        rl_fapiao_record.setOnClickListener(this);
        // Shown from the extra; onResume, which runs right after onCreate, replaces this text with
        // the HSGlobal value.
        tv_fapiao_yue.setText(getIntent().getStringExtra("fapiao_yue") + "元");
    }

    /**
     * Runs after onCreate and on every return from the apply or record screen; an unset amount is
     * "", so only "元" shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // An invoice applied for lowers the amount in HSGlobal, so it is read again on return.
        tv_fapiao_yue.setText(HSGlobal.getInstance().getFapiaoYuE() + "元");
    }

    @Override
    public void onClick(View v) {
        // Each row opens its screen on top of this one, which stays in the back stack; only the
        // back area finishes it.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.rl_fapiao_apply:
                startActivity(new Intent(this, FapiaoApplyAvtivity.class));
                break;
            case R.id.rl_fapiao_record:
                startActivity(new Intent(this, FapiaoRecordActivity.class));
                break;
        }
    }
}
