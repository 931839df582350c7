/*
 * Shows the details of one invoice record handed over in the launching Intent and lets the user go
 * back. onCreate binds the views first and only then fills them, because filling uses the injected
 * TextViews. The record arrives as a Serializable extra under the key "bean_info", which
 * FapiaoRecordActivity puts there when a list row is tapped.
 */
package com.drarolin.android.chs.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.FapiaoRecordBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户中心的发票记录详情点击进入的页面
 */
public class FapiaoDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;

    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.tv_fapiao_detail_title)
    private TextView tv_fapiao_detail_title;//发票抬头

    @ViewInject(R.id.tv_fapiao_detail_jine)
    private TextView tv_fapiao_detail_jine;//发票金额

    @ViewInject(R.id.tv_fapiao_detail_content)
    private TextView tv_fapiao_detail_content;//发票内容

    @ViewInject(R.id.tv_fapiao_detail_name)
    private TextView tv_fapiao_detail_name;//发票联系人

    @ViewInject(R.id.tv_fapiao_detail_contact)
    private TextView tv_fapiao_detail_contact;//联系方式

    @ViewInject(R.id.tv_fapiao_detail_addresscode)
    private TextView tv_fapiao_detail_addresscode;//邮编

    @ViewInject(R.id.tv_fapiao_detail_address)
    private TextView tv_fapiao_detail_address;//地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fapiao_detail);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // The cast expects the FapiaoRecordBean.Data type the list screen sends; with no such
        // extra the result is null and every field keeps its layout text.
        FapiaoRecordBean.Data data = (FapiaoRecordBean.Data) intent.getSerializableExtra("bean_info");
        if (data != null) {
            tv_fapiao_detail_title.setText(data.invoiceTitle);
            tv_fapiao_detail_jine.setText(data.invoicePrice);
            tv_fapiao_detail_content.setText(data.invoiceContent);
            tv_fapiao_detail_name.setText(data.contactName);
            tv_fapiao_detail_contact.setText(data.contactPhone);
            tv_fapiao_detail_addresscode.setText(data.postcode);
            tv_fapiao_detail_address.setText(data.address);
        }
    }

    private void initView() {
        // Fills every @ViewInject field from the layout set in onCreate; any view access before
        // this call would hit null fields.
        x.view().inject(this);

        top_title.setText("发票详情");

        top_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The only handled click; closing returns to the screen that opened this one.
            case R.id.top_back:
                finish();
                break;
        }
    }
}
