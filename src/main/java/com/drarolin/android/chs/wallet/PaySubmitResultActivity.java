/*
 * Shows the result screen after a payment or submission, and on request creates a credit report
 * and moves the user into the report screens. onCreate registers the activity with the manager,
 * takes the member id from global state or from per-phone preferences, and injects the views.
 * Tapping continue checks the auth flag, shows a progress dialog and posts memberId from a pool
 * thread. The reply goes to a Handler, which stores goods prices, ids and names in preferences,
 * sets the report id globally, closes tracked activities and opens LieLieActivity. Failures and
 * the back-home button clear the task and go to HomeActivity.
 */
package com.drarolin.android.chs.wallet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.ReportSaveBean;
import com.drarolin.android.chs.lielie.LieLieActivity;
import com.drarolin.android.chs.login.HomeActivity;
import com.drarolin.android.chs.managers.MyActivityManager;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PaySubmitResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for the Handler; only these two are produced and handled.
     */
    private static final int CONNCT_ERROR = 1;
    private static final int CONNCT_SAVE_REPORT_OK = 4;
    private static final String TAG = "tag";
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.tv_lielie_result_wait)
    private TextView tv_lielie_result_wait;
    @ViewInject(R.id.tv_lielie_result_continue)
    private TextView tv_lielie_result_continue;
    @ViewInject(R.id.tv_lielie_result_backhome)
    private TextView tv_lielie_result_backhome;
    @ViewInject(R.id.tv_lielie_result_content)
    private TextView tv_lielie_result_content;

    private String cellPhone;
    private String memberId;
    private ToastUtil toastUtil;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    private SPUtil spUtil;
    private ProgressDialog progressDialog;
    /**
     * The dialog is dismissed before the switch, so it closes on every message, error or success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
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
                    // Success only when code is exactly "0". A null bean or any other code toasts
                    // res.msg, which prints as "null" when absent, then goes home.
                    if (reportSaveBean == null || !TextUtils.equals(reportSaveBean.code, "0")) {
                        String errorMsg = (reportSaveBean != null && reportSaveBean.res != null) ? reportSaveBean.res.msg : null;
                        toastUtil.ToastForClient("请求报告失败：" + errorMsg + ",返回主页");
                        backToHome();
                    } else {
                        // The success branch reads res.data and goodsInfoLlist without null
                        // checks, so a code-"0" reply must carry both.
                        String reportId = reportSaveBean.res.data.id;
                        List<ReportSaveBean.GoodsInfo> goodsInfoLlist = reportSaveBean.res.data.goodsInfoLlist;
                        for (ReportSaveBean.GoodsInfo newData : goodsInfoLlist) {
                            String goodsType = newData.goodsType;
                            // BASE and DETAIL entries each fill their own three keys and other
                            // types are skipped. A later entry of the same type overwrites an
                            // earlier one.
                            if (TextUtils.equals("BASE", goodsType)) {
                                // The discount price is stored unless it is exactly "0.00" or "0":
                                // "9.90" is kept, while "0.00" falls back to goodsPrice. Any other
                                // text, null included, counts as a discount.
                                if (!TextUtils.equals("0.00", newData.discountPrice) && !TextUtils.equals("0", newData.discountPrice)) {//有折扣价格
                                    spUtil.setStringData("goodsPrice_base", newData.discountPrice);
                                } else {
                                    spUtil.setStringData("goodsPrice_base", newData.goodsPrice);
                                }
                                spUtil.setStringData("goodsId_base", newData.id);
                                spUtil.setStringData("goodsDesc_base", newData.goodsName);

                            } else if (TextUtils.equals("DETAIL", goodsType)) {
                                if (!TextUtils.equals("0.00", newData.discountPrice) && !TextUtils.equals("0", newData.discountPrice)) {//有折扣价格
                                    spUtil.setStringData("goodsPrice_detail", newData.discountPrice);
                                } else {
                                    spUtil.setStringData("goodsPrice_detail", newData.goodsPrice);
                                }
                                spUtil.setStringData("goodsId_detail", newData.id);
                                spUtil.setStringData("goodsDesc_detail", newData.goodsName);


                            }
                        }
                        // Closes every activity registered with the manager, this one included,
                        // before the report screen starts.
                        MyActivityManager.getInstance().KillAllActivity();
                        HSGlobal.getInstance().setReportId(reportId);
                        Intent intent = new Intent(mContext, LieLieActivity.class);
                        startActivity(intent);
                        finish();

                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lielie_submit_result);

        // Registers so that KillAllActivity, here or on later screens, can close this activity.
        MyActivityManager.getInstance().AddActivity(this);
        toastUtil = ToastUtil.getInstance(this);
        threadPoolProxy = ThreadManager.getInstance();
        cellPhone = HSGlobal.getInstance().getCellPhone();
        memberId = HSGlobal.getInstance().getUserID();
        // Preferences are scoped by cell phone; when global state has no user id, the stored
        // "userID" is used, defaulting to "".
        spUtil = SPUtil.make(mContext, cellPhone);
        if (TextUtils.isEmpty(memberId)) {
            memberId = spUtil.getStringData("userID", "");
        }
        initView();


    }

    private void initView() {
        x.view().inject(this);
        top_title.setText("支付成功");
        top_back.setVisibility(View.GONE);

        tv_lielie_result_continue.setOnClickListener(this);
        tv_lielie_result_backhome.setOnClickListener(this);

        // A missing extra reads as 0 and gets the payment-success wording; any other value gets
        // the submission wording and shows the wait text.
        int flag_result = getIntent().getIntExtra("Pay_result", 0);
        if (flag_result == 0) {
            tv_lielie_result_content.setText("支付成功");
            tv_lielie_result_wait.setVisibility(View.GONE);
            tv_lielie_result_continue.setText("马上创建报告");
        } else {
            tv_lielie_result_content.setText("提交成功");
            tv_lielie_result_wait.setVisibility(View.VISIBLE);
            tv_lielie_result_continue.setText("创建报告");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_lielie_result_continue:

                // Only the value "1" passes; null or any other value stops here, before the dialog
                // and the request.
                String isAuth = HSGlobal.getInstance().getIsAuth();
                if (!TextUtils.equals("1",isAuth)){
                    toastUtil.ToastForClient("用户认证未通过");
                    return;
                }

                // The dialog is created once and reused on later taps.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("请求报告中...");
                progressDialog.show();
                saveReqCreditReport();
                break;
            case R.id.tv_lielie_result_backhome:
                backToHome();
                break;
        }
    }

    private void backToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // These flags clear the back stack so HomeActivity starts a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void saveReqCreditReport() {
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_saveReqCreditReport;
                OkHttpUtils
                        .post()
                        .url(url)
                        .addParams("memberId", memberId)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                // Sent empty, with no obj, since the error branch only toasts and
                                // goes home.
                                handler.sendEmptyMessage(CONNCT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what = CONNCT_SAVE_REPORT_OK;
                                message.obj = s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

    /**
     * super runs first, which finishes this activity; routing then follows the origin stored in
     * global state. That value must be non-null or equals throws. Both wallet origins restart
     * their screen and close tracked activities, LieLieActivity goes home, and anything else is
     * only logged.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        String isFromWallet = HSGlobal.getInstance().getIsFromWhrer();
        if (isFromWallet.equals("WalletActivity")) {
            Intent eIntent = new Intent(this, WalletActivity.class);
            startActivity(eIntent);
            MyActivityManager.getInstance().KillAllActivity();
        } else if (isFromWallet.equals("WalletRecordActivity")) {
            Intent neeIntent = new Intent(this, WalletRecordActivity.class);
            startActivity(neeIntent);
            MyActivityManager.getInstance().KillAllActivity();
        } else if (isFromWallet.equals("LieLieActivity")) {
            backToHome();
        } else {
            Log.e(TAG, "getWallData:其他情况 错误 ");

        }
    }
}
