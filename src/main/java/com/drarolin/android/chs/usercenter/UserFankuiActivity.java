/*
 * Sends the text the user typed as feedback. A tap on the submit area of the title bar checks that
 * the text is not empty, shows a progress dialog and posts memberId and content from the pool
 * thread. The OkHttp callback wraps the reply in a Message for the main-thread handler. The
 * handler closes the dialog and parses the body as a CommonBean: code "0" shows a success toast
 * and closes the screen, and any other code shows the server's message.
 */
package com.drarolin.android.chs.usercenter;

import android.app.ProgressDialog;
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
 * 意见反馈
 */
public class UserFankuiActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.top_submit)
    private RelativeLayout top_submit;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.et_fankui_content)
    private EditText et_fankui_content;

    private ProgressDialog progressDialog;
    private ToastUtil toastUtil;
    private String content;
    /**
     * CONNCT_OK messages carry the reply body in obj; CONNCT_ERROR ones carry nothing.
     */
    private static final int CONNCT_OK = 0;
    private static final int CONNCT_ERROR = 1;

    /**
     * Built on the main thread, so replies are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // dismiss is only called on a dialog that is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // No body comes with an error, so parsing is skipped.
            if (msg.what == CONNCT_ERROR) {
                toastUtil.ToastForClient("网络连接失败");
                return;
            }
            CommonBean bean = new Gson().fromJson((String) msg.obj, CommonBean.class);
            if (bean == null) {
                toastUtil.ToastForClient("网络连接失败");
            } else if (TextUtils.equals("0", bean.code)) {
                toastUtil.ToastForClient("提交成功");
                // finish follows the toast, and the toast still shows because ToastUtil holds the
                // application context.
                finish();
            } else {
                toastUtil.ToastForClient(bean.res.msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fankui);
        toastUtil = ToastUtil.getInstance(this);
        x.view().inject(this);
        top_title.setText("意见反馈");
        top_right.setText("提交");
        // Shows the submit area of the title bar, labelled by the top_right text set above.
        top_submit.setVisibility(View.VISIBLE);
        top_back.setOnClickListener(this);
        top_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_submit:
                // Read and trimmed at tap time, so text made only of spaces counts as empty and
                // sends nothing.
                content = et_fankui_content.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    toastUtil.ToastForClient("请填写反馈内容");
                    return;
                }
                // One dialog is created on the first submit and reused after that.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("提交中...");
                // Back can dismiss the dialog, but the request keeps running and its reply still
                // reaches the handler.
                progressDialog.show();
                // content is written on the main thread before submission, and handing the task to
                // the executor makes that write visible to the pool thread.
                ThreadManager.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        // userID is "" when no user is set, never null, because HSGlobal stores
                        // null as "".
                        OkHttpUtils.post()
                                .url(UrlConstantUtil.URL_saveFeedback)
                                .addParams("memberId", HSGlobal.getInstance().getUserID())
                                .addParams("content", content)
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e) {
                                        handler.sendEmptyMessage(CONNCT_ERROR);
                                    }

                                    @Override
                                    public void onResponse(String s) {
                                        Message message = new Message();
                                        message.what = CONNCT_OK;
                                        message.obj = s;
                                        handler.sendMessage(message);
                                    }
                                });
                    }
                });
                break;
        }
    }
}
