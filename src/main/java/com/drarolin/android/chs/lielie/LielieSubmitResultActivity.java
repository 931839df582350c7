/*
 * Final screen after a lielie submission, from which the user either returns home or asks the
 * server to create a report. The request runs on a ThreadManager pool thread, and its success or
 * failure comes back as a Message to the handler. The handler dismisses the progress dialog and
 * parses the JSON with Gson. On success it stores the base and detail goods ids and prices through
 * SPUtil, puts the report id into HSGlobal and opens LieLieActivity. Any failure shows a toast and
 * returns home with the task cleared.
 */
package com.drarolin.android.chs.lielie;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.ReportSaveBean;
import com.drarolin.android.chs.login.HomeActivity;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 猎猎提交成功，生成报告（跳转至猎猎页面之前接口）
 */

public class LielieSubmitResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes passed from the HTTP callbacks to the handler; they only need distinct values.
     */
    private static final int CONNCT_ERROR = 1;
    private static final int CONNCT_SAVE_REPORT_OK = 4;

    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.tv_lielie_result_continue)
    private TextView tv_lielie_result_continue;
    @ViewInject(R.id.tv_lielie_result_backhome)
    private TextView tv_lielie_result_backhome;

    private SPUtil spUtil;
    private String memberId;
    private ToastUtil toastUtil;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    private ProgressDialog progressDialog;
    private String cellPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lielie_submit_result);
        toastUtil = ToastUtil.getInstance(this);
        threadPoolProxy = ThreadManager.getInstance();
        cellPhone = HSGlobal.getInstance().getCellPhone();
        memberId = HSGlobal.getInstance().getUserID();
        // The preferences are opened under the current cell phone.
        spUtil = SPUtil.make(mContext, cellPhone);
        // The global user id is used first. If it is empty, the code falls back to the "userID"
        // value saved in those preferences, so memberId can still be empty when neither source has
        // it.
        if (TextUtils.isEmpty(memberId)) {
            memberId = spUtil.getStringData("userID", "");
        }
        initView();
    }

    private void initView() {
        x.view().inject(this);
        top_title.setText("创建报告");
        // The title-bar back arrow is hidden, so the screen is left through the two buttons or the
        // system back key.
        top_back.setVisibility(View.GONE);
        tv_lielie_result_continue.setOnClickListener(this);
        tv_lielie_result_backhome.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_lielie_result_continue:
                // The dialog is created once and reused, so repeated taps show the same instance
                // again instead of stacking new dialogs.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("请求报告中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                saveReqCreditReport();

                break;
            case R.id.tv_lielie_result_backhome:
                backToHome();
                break;
        }
    }

    /**
     * 返回主页
     */
    private void backToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK combined with CLEAR_TASK removes every activity already in the task, so
        // HomeActivity becomes its only entry and pressing back cannot return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * 请求生成报告
     */
    private void saveReqCreditReport() {
        // The HTTP callbacks only forward the result as a message, so all dialog, toast and
        // navigation work happens in the handler.
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_saveReqCreditReport;

                OkHttpUtils.post()
                        .url(url)
                        .addParams("memberId", memberId)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                handler.sendEmptyMessage(CONNCT_ERROR);
                            }

                            @Override
                            public void onResponse(String response) {
                                Message message = new Message();
                                message.what = CONNCT_SAVE_REPORT_OK;
                                message.obj = response;
                                handler.sendMessage(message);
                            }
                        });

            }
        });
    }

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, and this
     * field initializer runs while the activity is built on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // The dialog is dismissed before either branch, so it never outlives a result, whether
            // success or failure.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Gson gson = new Gson();
            switch (what) {
                case CONNCT_ERROR:
                    toastUtil.ToastForClient("网络连接失败,返回主页");
                    backToHome();
                    break;

                case CONNCT_SAVE_REPORT_OK:
                    String saveReport = (String) msg.obj;
                    ReportSaveBean reportSaveBean = gson.fromJson(saveReport, ReportSaveBean.class);
                    // Only code "0" counts as success. An empty body makes Gson return null, which
                    // also lands here, and the shown message falls back to an empty string when
                    // res is missing.
                    if (reportSaveBean == null || !TextUtils.equals(reportSaveBean.code, "0")) {
                        String errorMsg = (reportSaveBean != null && reportSaveBean.res != null)
                                ? reportSaveBean.res.msg : "";
                        toastUtil.ToastForClient("请求报告失败：" + errorMsg + ",返回主页");
                        backToHome();
                        return;
                    }

                    // Once code is "0", res, res.data and the goods list are read without null
                    // checks.
                    String reportId = reportSaveBean.res.data.id;
                    //将基础报告和明细报告的id及价格存入sp
                    for (ReportSaveBean.GoodsInfo newData : reportSaveBean.res.data.goodsInfoLlist) {
                        String goodsType = newData.goodsType;
                        // Items with any other goods type are skipped. If two items share a type,
                        // the later one overwrites the saved id and price.
                        if (TextUtils.equals("BASE", goodsType)) {
                            spUtil.setStringData("goodsId_base", newData.id);
                            spUtil.setStringData("goodsPrice_base", newData.goodsTotalPrice);
                        } else if (TextUtils.equals("DETAIL", goodsType)) {
                            spUtil.setStringData("goodsId_detail", newData.id);
                            spUtil.setStringData("goodsPrice_detail", newData.goodsTotalPrice);
                        }
                    }

                    // The report id is passed on through the HSGlobal singleton, because the
                    // intent below carries no extras.
                    HSGlobal.getInstance().setReportId(reportId);
                    //跳转至猎猎界面
                    Intent intent = new Intent(mContext, LieLieActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

}
