/*
 * Shows the member's profile summary (avatar, name, certification state, balance and invoice
 * balance) and routes to the profile, certification, invoice, feedback and settings screens. The
 * profile arrives as the "base_info" Serializable extra, and initData copies its fields into the
 * bean_* strings and the views. Tapping the certify label fetches fresh member data from a pool
 * thread; the handler parses it, copies key fields into HSGlobal and opens UserConfirmActivity for
 * a result. onActivityResult merges what the certification and profile screens return, and
 * onResume rereads the invoice balance from HSGlobal so changes made on other screens show on
 * return.
 */
package com.drarolin.android.chs.usercenter;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.UserBaseInfoBean;
import com.drarolin.android.chs.login.UserConfirmActivity;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.CircleImageView;
import com.drarolin.android.chs.utils.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户中心
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;

    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.rl_usercenter_info_bg)
    private RelativeLayout rl_usercenter_info_bg;

    @ViewInject(R.id.ci_image_touxiang)
    private CircleImageView ci_image_touxiang;

    @ViewInject(R.id.tv_usercenter_info_name)
    private TextView tv_usercenter_info_name;

    @ViewInject(R.id.tv_usercenter_info_status)
    private TextView tv_usercenter_info_status;

    @ViewInject(R.id.tv_usercenter_info_reconfirm)
    private TextView tv_usercenter_info_reconfirm;

    @ViewInject(R.id.tv_usercenter_yue)
    private TextView tv_usercenter_yue;

    @ViewInject(R.id.rl_usercenter_fapiao)
    private RelativeLayout rl_usercenter_fapiao;

    @ViewInject(R.id.tv_usercenter_fapiao)
    private TextView tv_usercenter_fapiao;

    @ViewInject(R.id.rl_usercenter_fankui)
    private RelativeLayout rl_usercenter_fankui;

    @ViewInject(R.id.rl_usercenter_setting)
    private RelativeLayout rl_usercenter_setting;


    /**
     * Request codes that onActivityResult uses to tell which child screen returned.
     */
    private static final int REQUEST_USER_RECONFIRM = 11;
    private static final int REQUEST_USER_INFO = 10;

    private ToastUtil toastUtil;

    /**
     * Current profile; passed on to UserDetailActivity and replaced when a fresh fetch succeeds.
     */
    private UserBaseInfoBean userBaseInfoBean;

    /**
     * Message codes sent from the request callbacks to handler.
     */
    private static final int CONNCT_ERROR = 1;
    private static final int CONNCT_USER_INFO_OK = 2;

    /**
     * Created while the activity is constructed, so it runs on the main thread and may update
     * views and start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            // Closed for either message, since both end the fetch.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Gson gson = new Gson();
            switch (what) {
                case CONNCT_ERROR:
                    toastUtil.ToastForClient("网络连接失败");
                    break;
                case CONNCT_USER_INFO_OK:
                    String userInfo = (String) msg.obj;
                    UserBaseInfoBean userBaseInfoBean1 = JsonUtil.fromJson(gson, userInfo, UserBaseInfoBean.class);
                    // A null result from JsonUtil, whatever its cause, is reported as failed
                    // verification.
                    if (userBaseInfoBean1 != null) {
                        if (TextUtils.equals(userBaseInfoBean1.code, "0")) {
                            // Only a code "0" response replaces the stored profile. Its id, name,
                            // certification state, invitation data and company are then written to
                            // HSGlobal before the certification screen opens with the fresh bean.
                            userBaseInfoBean = userBaseInfoBean1;
                            HSGlobal.getInstance().setUserID(userBaseInfoBean.res.data.id);
                            HSGlobal.getInstance().setUserName(userBaseInfoBean.res.data.realName);
                            HSGlobal.getInstance().setIsAuth(userBaseInfoBean.res.data.isAuth);
                            HSGlobal.getInstance().setInvitationCount(userBaseInfoBean.res.data.invitationCount);
                            HSGlobal.getInstance().setInvitationCode(userBaseInfoBean.res.data.invitationCode);
                            HSGlobal.getInstance().setCompany(userBaseInfoBean.res.data.company);
                            Intent intent = new Intent(mContext, UserConfirmActivity.class);
                            intent.putExtra("base_info", userBaseInfoBean);
                            startActivityForResult(intent, REQUEST_USER_RECONFIRM);
                        } else {
                            // Any other code shows the server's message text.
                            toastUtil.ToastForClient(userBaseInfoBean1.res.msg);
                        }
                    } else {
                        toastUtil.ToastForClient("验证数据失败");
                    }
                    break;
            }


        }
    };
    private ProgressDialog progressDialog;
    /**
     * Copies of profile fields, passed to UserDetailActivity and updated from its result; they
     * stay empty until initData runs with a profile.
     */
    private String bean_facePhoto = "";
    private String bean_realName = "";
    private String bean_sex = "";
    private String bean_industry = "";
    private String bean_isAuth = "";
    private String bean_totalAmount = "";
    private String bean_totalBillingAmount = "";
    private String memberId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        memberId = HSGlobal.getInstance().getUserID();
        toastUtil = ToastUtil.getInstance(this);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Without this extra the method does nothing and the views keep their layout defaults.
        userBaseInfoBean = (UserBaseInfoBean) intent.getSerializableExtra("base_info");

        if (userBaseInfoBean != null) {

            UserBaseInfoBean.Data data = userBaseInfoBean.res.data;
            bean_facePhoto = data.facePhoto;
            if (!TextUtils.isEmpty(bean_facePhoto)) {
                // Disk and memory caching are both off, so each load fetches the image from the
                // server and a new photo stored under the same path is shown.
                Glide.with(this).load(UrlConstantUtil.URL_getImage + bean_facePhoto)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(ci_image_touxiang);
            } else {
                ci_image_touxiang.setImageResource(R.mipmap.avatar);
            }
            bean_realName = data.realName;
            if (!TextUtils.isEmpty(bean_realName)) {
                tv_usercenter_info_name.setText(bean_realName);
            } else {
                tv_usercenter_info_name.setText("未设置");
            }


            bean_isAuth = data.isAuth;
            // Certification codes: "0" shows not certified with a certify-now action, "2" shows
            // rejected with a re-certify action, "3" shows under review with no action, and any
            // other value hides both labels.
            if (TextUtils.equals("0", bean_isAuth)) {
                tv_usercenter_info_status.setVisibility(View.VISIBLE);
                tv_usercenter_info_reconfirm.setVisibility(View.VISIBLE);
                tv_usercenter_info_status.setText("未认证");
                tv_usercenter_info_reconfirm.setText("立刻认证");
            } else if (TextUtils.equals("2", bean_isAuth)) {
                tv_usercenter_info_status.setVisibility(View.VISIBLE);
                tv_usercenter_info_reconfirm.setVisibility(View.VISIBLE);
                tv_usercenter_info_status.setText("未通过");
                tv_usercenter_info_reconfirm.setText("重新认证");
            } else if (TextUtils.equals("3", bean_isAuth)) {
                tv_usercenter_info_status.setVisibility(View.VISIBLE);
                tv_usercenter_info_reconfirm.setVisibility(View.GONE);
                tv_usercenter_info_status.setText("审核中");
            } else {
                tv_usercenter_info_status.setVisibility(View.GONE);
                tv_usercenter_info_reconfirm.setVisibility(View.GONE);
            }


            // With no account object, both amounts show as "0元".
            if (data.memberAccount != null) {
                bean_totalAmount = data.memberAccount.totalAmount;
                tv_usercenter_yue.setText(bean_totalAmount + "元");

                bean_totalBillingAmount = data.memberAccount.totalBillingAmount;
                // Stored globally so onResume, which runs after onCreate, shows this same value,
                // and other screens can change it.
                HSGlobal.getInstance().setFapiaoYuE(bean_totalBillingAmount);
                tv_usercenter_fapiao.setText(data.memberAccount.totalBillingAmount + "元");
            } else {
                bean_totalAmount = "0";
                tv_usercenter_yue.setText(bean_totalAmount + "元");

                bean_totalBillingAmount = "0";
                HSGlobal.getInstance().setFapiaoYuE(bean_totalBillingAmount);
                tv_usercenter_fapiao.setText(bean_totalBillingAmount + "元");
            }

            bean_sex = data.sex;
            bean_industry = data.industry;
        }
    }

    private void initView() {
        x.view().inject(this);

        top_title.setText("用户中心");

        top_back.setOnClickListener(this);

        rl_usercenter_info_bg.setOnClickListener(this);
        tv_usercenter_info_reconfirm.setOnClickListener(this);
        rl_usercenter_fapiao.setOnClickListener(this);
        rl_usercenter_fankui.setOnClickListener(this);
        rl_usercenter_setting.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.rl_usercenter_info_bg:
                //跳转到用户详情页面
                intent = new Intent(this, UserDetailActivity.class);
                // Sends the profile together with the separately tracked fields, which can differ
                // from the bean after earlier results.
                intent.putExtra("base_info", userBaseInfoBean);
                intent.putExtra("path_touxiang", bean_facePhoto);
                intent.putExtra("xingming", bean_realName);
                intent.putExtra("xingbie", bean_sex);
                intent.putExtra("hangye", bean_industry);
                intent.putExtra("isAuth", bean_isAuth);
                startActivityForResult(intent, REQUEST_USER_INFO);
                break;
            case R.id.tv_usercenter_info_reconfirm:
                //跳转到认证页面
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("数据验证中...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Does not open the certification screen directly; handler does that only after
                // fresh data with code "0" arrives.
                getUserBaseInfo();
                break;
            case R.id.rl_usercenter_fapiao:
                intent = new Intent(this, UserFaPiaoActivity.class);
                // Passes the invoice balance as last read in initData or onResume.
                intent.putExtra("fapiao_yue", bean_totalBillingAmount);
                startActivity(intent);
                break;
            case R.id.rl_usercenter_fankui:
                intent = new Intent(this, UserFankuiActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_usercenter_setting:
                intent = new Intent(this, UserSettingActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing; on RESULT_OK the child screens are expected to return
        // a data Intent, which is read directly.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_USER_RECONFIRM:
                    bean_realName = data.getStringExtra("userName");
                    tv_usercenter_info_name.setText(bean_realName);

                    String company = data.getStringExtra("company");
                    HSGlobal.getInstance().setCompany(company);

                    // A submitted certification shows as under review at once, matching the "3"
                    // branch of initData, and bean_isAuth becomes "3" so UserDetailActivity
                    // receives it.
                    tv_usercenter_info_status.setVisibility(View.VISIBLE);
                    tv_usercenter_info_reconfirm.setVisibility(View.GONE);
                    tv_usercenter_info_status.setText("审核中");
                    bean_isAuth = "3";
                    break;
                case REQUEST_USER_INFO:
                    String path_touxiang = data.getStringExtra("path_touxiang");
                    // An empty path keeps the current avatar, while the name below is taken from
                    // the result as it is.
                    if (!TextUtils.isEmpty(path_touxiang)) {
                        bean_facePhoto = path_touxiang;
                        Glide.with(this).load(UrlConstantUtil.URL_getImage + bean_facePhoto)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .into(ci_image_touxiang);
                    }

                    bean_realName = data.getStringExtra("xingming");
                    tv_usercenter_info_name.setText(bean_realName);

                    bean_sex = data.getStringExtra("xingbie");
                    bean_industry = data.getStringExtra("hangye");
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads back the global invoice balance, which initData set and other screens may have
        // changed, so returning here shows the latest value.
        bean_totalBillingAmount = HSGlobal.getInstance().getFapiaoYuE();
        tv_usercenter_fapiao.setText(bean_totalBillingAmount + "元");
    }

    private void getUserBaseInfo() {
        // The runnable only starts the request; its callbacks report to handler.
        ThreadManager.ThreadPoolProxy threadPool = ThreadManager.getInstance();
        threadPool.excute(new UserBaseInfoRunnable());
    }

    private class UserBaseInfoRunnable implements Runnable {
        @Override
        public void run() {
            String url = UrlConstantUtil.URL_queryMemberInfoById;
            Log.e("tag", "memberId的值<>" + memberId);
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("id", memberId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            handler.sendEmptyMessage(CONNCT_ERROR);
                        }

                        @Override
                        public void onResponse(String s) {
                            Message message = new Message();
                            message.what = CONNCT_USER_INFO_OK;
                            // The raw body is passed on unparsed; handler parses it on the main
                            // thread.
                            message.obj = s;
                            handler.sendMessage(message);
                        }
                    });
        }
    }

}
