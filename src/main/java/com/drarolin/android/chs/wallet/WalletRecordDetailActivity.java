/*
 * Shows the transaction detail screen. onCreate sets the layout, then initView injects the
 * annotated views, sets the title and makes the back control finish the activity. The six detail
 * TextViews are bound by injection, but nothing in this class writes to them.
 */
package com.drarolin.android.chs.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WalletRecordDetailActivity extends BaseActivity {
    private static final String TAG = "tag";
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.tv_record_detail_name)
    private TextView tv_record_detail_name;
    @ViewInject(R.id.tv_record_detail_rechargedate)
    private TextView tv_record_detail_rechargedate;
    @ViewInject(R.id.tv_record_detail_amount)
    private TextView tv_record_detail_amount;
    @ViewInject(R.id.tv_record_detail_way)
    private TextView tv_record_detail_way;
    @ViewInject(R.id.tv_record_detail_number)
    private TextView tv_record_detail_number;
    @ViewInject(R.id.tv_record_detail_jiaoyihao)
    private TextView tv_record_detail_jiaoyihao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record_detail);
        initView();
    }

    private void initView() {
        // Injection must come before the next two lines; top_title and top_back are null until it
        // runs.
        x.view().inject(this);
        top_title.setText("交易明细");
        // Back only finishes; no result is set for the caller.
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
