/*
 * Runs the home screen after login. It loads the member's profile and account figures from the
 * server, keeps them in the HSGlobal singleton and in a SharedPreferences file named after the
 * phone number, and sends taps to other pages. Each request runs on the ThreadManager pool, and
 * its callback posts a Message to the handler, which parses the reply, updates state and the
 * status label, and may open the next page. A tap that needs fresh profile data first sets
 * flag_isClickUserCenter or flag_isClickUserConfirm and shows the shared dialog; the handler reads
 * the flags and then clears them. onResume restores the ids if HSGlobal lost them, and onRestart
 * refreshes on each return.
 */
package com.drarolin.android.chs.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.ReportSaveBean;
import com.drarolin.android.chs.bean.UserBaseInfoBean;
import com.drarolin.android.chs.lielie.LieLieActivity;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.report.ReportActivity;
import com.drarolin.android.chs.usercenter.UserCenterActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.wallet.WalletActivity;
import com.drarolin.android.chs.utils.JsonUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Serves as the click listener for all seven tappable views, so onClick tells them apart by view
 * id.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag for the Log.e calls here; refreshConfirmInfo passes the same text as a literal
     * instead.
     */
    private static final String TAG = "tag";

    //定义主页面的六个图标
    @ViewInject(R.id.rl_home_message)//右上角的消息图标
    private RelativeLayout rl_home_message;
    @ViewInject(R.id.rl_home_usercenter)//右上角的我的图标
    private RelativeLayout rl_home_usercenter;
    @ViewInject(R.id.tv_home_status)//认证状态
    private TextView tv_home_status;
    @ViewInject(R.id.ll_home_lielie)//我要借款
    private LinearLayout ll_home_lielie;
    @ViewInject(R.id.ll_home_baogao)//我的报告
    private LinearLayout ll_home_baogao;
    @ViewInject(R.id.ll_home_yaoqing)//邀请朋友
    private LinearLayout ll_home_yaoqing;
    @ViewInject(R.id.ll_home_wallet)//我的钱包
    private LinearLayout ll_home_wallet;
    /**
     * Created in onCreate before any request is sent, because the CONNCT_ERROR and report branches
     * of the handler call it.
     */
    private ToastUtil toastUtil;
    private String userID;//用户ID
    /**
     * Preferences file named after the account phone, made in onCreate and made again in onResume
     * when the member is restored, so the profile fields, goods prices and account_info cache are
     * kept per account.
     */
    private SPUtil spUtil;
    /**
     * Pool that runs the three request runnables off the main thread.
     */
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    /**
     * Set by every CONNCT_USER_INFO_OK reply, and passed as base_info to the next page only when
     * that reply's code is "0".
     */
    private UserBaseInfoBean userBaseInfoBean;//用户基本信息的JavaBean
    /**
     * One dialog, made lazily and reused by every tap that waits for a reply; each tap sets its
     * message again before show.
     */
    private  ProgressDialog progressDialog;//等待对话框
    private String registrationID;//极光推送注册ID
    /**
     * Broadcast action the MessageReceiver is registered for; of the three KEY_ names below, only
     * KEY_EXTRAS is read here.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "ACTION_NOTIFICATION_RECEIVED";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    /**
     * Sent as the "id" parameter of the profile request, while the report and account requests
     * send userID; onCreate and onResume assign both the same value.
     */
    private String memberId;//用户memberID
    private String cellPhone;//账号
    /**
     * Static, so every instance shares it: true from onResume until onPause.
     */
    public static boolean isForeground = false;//前台才展示信息

    //定义handler
    private static final int CONNCT_OK=0;//向服务器请求连接成功
    /**
     * The handler's switch branches on these codes, and it treats the account pair apart from the
     * rest when it closes the dialog.
     */
    private static final int CONNCT_ERROR=1;//向服务器请求连接失败
    private static final int CONNCT_USER_INFO_OK=2;//请求用户信息服务器连接成功
    private static final int CONNCT_SAVE_REPORT_OK=4;//生成报告的报文连接成功
    private static final int ACCOUNT_CONNCT_OK=3;//获取分期宝账户连接成功
    private static final int ACCOUNT_CONNCT_ERROR=6;//获取分期宝账户连接失败
    /**
     * Request code for the verification page, matched again in onActivityResult.
     */
    private static final int REQUEST_USER_RECONFIRM=10;//重新认证

    /**
     * Built while the activity is constructed on the main thread, so it is bound to that thread's
     * looper and handleMessage runs on the UI thread, where the views may be changed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what=msg.what;
            // Every message closes the dialog but the account replies, which no click waits for, so
            // a dialog shown for a tap stays until that tap's own reply comes back.
            if(progressDialog!=null&&what!=ACCOUNT_CONNCT_OK&&what!=ACCOUNT_CONNCT_ERROR)
            {
                progressDialog.dismiss();
            }
            // One Gson per message, handed to JsonUtil for the two bean replies; the account reply
            // is read with org.json instead.
            Gson gson=new Gson();
            switch (what)
            {
                case CONNCT_ERROR://向服务器请求连接失败
                    //网络异常请检查
                    toastUtil.ToastForClient("网络连接失败");
                    flag_isClickUserCenter=false;
                    flag_isClickUserConfirm=false;
                    break;
                case CONNCT_USER_INFO_OK://请求获得用户基本信息
                    //已经连接成功查询服务器
                    String userInfo = (String) msg.obj;
                    userBaseInfoBean = JsonUtil.fromJson(gson, userInfo, UserBaseInfoBean.class);
                    // Only code "0" counts as success. Gson returns null for an empty body, and a
                    // body that is no JSON (an error page) is taken as null, so the null check
                    // covers those cases too.
                    if(userBaseInfoBean!=null&&TextUtils.equals(userBaseInfoBean.code,"0"))//获得信息成功
                    {
                        //保存到管理类和本地SP
                        HSGlobal.getInstance().setUserID(userBaseInfoBean.res.data.id);
                        HSGlobal.getInstance().setUserName(userBaseInfoBean.res.data.realName);
                        //设置认证状态相关信息
                        String isAuth_hostoy = HSGlobal.getInstance().getIsAuth();//本地的认证信息
                        // isAuth_get is also what the verification branch below compares, so the
                        // label set there agrees with the one refreshConfirmInfo draws from the
                        // value just stored.
                        String isAuth_get = userBaseInfoBean.res.data.isAuth;//服务器返回的
                        if(!TextUtils.equals(isAuth_get,isAuth_hostoy))//如果是比较旧的就更新
                        {
                            //保存服务器返回的认证状态
                            HSGlobal.getInstance().setIsAuth(userBaseInfoBean.res.data.isAuth);
                        }else{//与本地一致时同样保存
                            HSGlobal.getInstance().setIsAuth(userBaseInfoBean.res.data.isAuth);
                        }
                        // The label is drawn from the status the server has just returned.
                        refreshConfirmInfo();
                        HSGlobal.getInstance().setInvitationCount(userBaseInfoBean.res.data.invitationCount);
                        HSGlobal.getInstance().setInvitationCode(userBaseInfoBean.res.data.invitationCode);
                        HSGlobal.getInstance().setCompany(userBaseInfoBean.res.data.company);

                        // Writes the profile to the per-phone file so that onResume can refill
                        // HSGlobal after the process loses it; every key read there (userID,
                        // userName, phone, isAuth, invitationCount, invitationCode) is written
                        // here.
                        spUtil.setStringData("phone",cellPhone);
                        spUtil.setStringData("userID",userBaseInfoBean.res.data.id);
                        spUtil.setStringData("userName",userBaseInfoBean.res.data.realName);
                        spUtil.setStringData("isAuth",userBaseInfoBean.res.data.isAuth);
                        spUtil.setStringData("invitationCount",userBaseInfoBean.res.data.invitationCount);
                        spUtil.setStringData("invitationCode",userBaseInfoBean.res.data.invitationCode);
                        spUtil.setStringData("company",userBaseInfoBean.res.data.company);
                        isUserInfoOk = true;
                        //跳转页面
                        if(flag_isClickUserCenter){
                            //如果点击的是用户中心
                            Intent intent = new Intent(mContext, UserCenterActivity.class);
                            //将用户基本信息发给用户中心，其包含认证状态等信息
                            intent.putExtra("base_info",userBaseInfoBean);
                            startActivity(intent);
                        }else if(flag_isClickUserConfirm){
                            // Example: with a reply whose isAuth is "2.00" and a tap on the status
                            // label, the label reads "重新认证账号" and the verification page opens for
                            // REQUEST_USER_RECONFIRM. Statuses "3" and "1" only change the label
                            // and open nothing.
                            if(TextUtils.equals("0",isAuth_get)||TextUtils.equals("0.00",isAuth_get)){//如果是尚未认证，那么就去认证页认证
                                tv_home_status.setVisibility(View.VISIBLE);
                                tv_home_status.setText("认证该帐号");//显示出来状态
                                tv_home_status.setTextColor(getResources().getColor(R.color.zise1));
                                tv_home_status.setClickable(true);
                                //如果点击的是用户认证
                                Intent intent = new Intent(mContext, UserConfirmActivity.class);
                                //将用户基本信息发给认证页面，其包含认证状态等信息
                                intent.putExtra("base_info",userBaseInfoBean);
                                startActivityForResult(intent, REQUEST_USER_RECONFIRM);//以便返回的时候刷新数据
                            }else if(TextUtils.equals("2",isAuth_get)||TextUtils.equals("2.00",isAuth_get)) {//如果是认证失败，就提示重新认证
                                tv_home_status.setVisibility(View.VISIBLE);
                                tv_home_status.setText("重新认证账号");//显示出来状态
                                tv_home_status.setTextColor(getResources().getColor(R.color.zise1));
                                tv_home_status.setClickable(true);
                                Intent intent = new Intent(mContext, UserConfirmActivity.class);
                                //将用户基本信息发给认证页面，其包含认证状态等信息
                                intent.putExtra("base_info",userBaseInfoBean);
                                startActivityForResult(intent, REQUEST_USER_RECONFIRM);//以便返回的时候刷新数据
                            }else if(TextUtils.equals("3",isAuth_get)||TextUtils.equals("3.00",isAuth_get)) {//如果是已经提交等待审核过程中，就提示认证中
                                tv_home_status.setVisibility(View.VISIBLE);
                                tv_home_status.setText("帐号认证中");//显示出来状态
                                tv_home_status.setTextColor(getResources().getColor(R.color.grey1));
                                tv_home_status.setClickable(false);
                            }else if(TextUtils.equals("1",isAuth_get)||TextUtils.equals("1.00",isAuth_get)){//认证成功,就隐藏认证相关文字
                                tv_home_status.setVisibility(View.GONE);
                                tv_home_status.setClickable(false);
                            }else{
                                tv_home_status.setVisibility(View.GONE);
                            }
                        }
                    }
                    //置空flag
                    flag_isClickUserConfirm=false;
                    flag_isClickUserCenter=false;
                    break;
                case CONNCT_SAVE_REPORT_OK://生成报告的连接请求服务器成功
                    String saveReport= (String) msg.obj;
                    ReportSaveBean reportSaveBean = JsonUtil.fromJson(gson, saveReport, ReportSaveBean.class);
                    // On a non-zero code the server message, if any, is shown and no page opens.
                    if(reportSaveBean!=null&&TextUtils.equals(reportSaveBean.code,"0")){
                        String reportId = reportSaveBean.res.data.id;
                        //将reportId(报告Id)保存到本地永久，并传递到下一页
                        List<ReportSaveBean.GoodsInfo> goodsInfoLlist = reportSaveBean.res.data.goodsInfoLlist;
                        // Each goods entry is stored under a _base or _detail key by its
                        // goodsType. Entries of any other type are skipped, and a later entry of
                        // the same type overwrites an earlier one.
                        for(ReportSaveBean.GoodsInfo newData:goodsInfoLlist){//得到接口中的信息
                            String goodsType = newData.goodsType;
                            // The discount price is stored unless it is "0" or "0.00", in which
                            // case the list price is. Example: discountPrice "0.00" with
                            // goodsPrice "9.90" stores "9.90"; discountPrice "5.00" stores "5.00".
                            if(TextUtils.equals("BASE",goodsType)){
                                //基础产品信息，包括产品的价格，产品ID，产品名称
                                if(!TextUtils.equals("0.00",newData.discountPrice)&&!TextUtils.equals("0",newData.discountPrice)){
                                    spUtil.setStringData("goodsPrice_base",newData.discountPrice);
                                }else{
                                    spUtil.setStringData("goodsPrice_base",newData.goodsPrice);
                                }
                                spUtil.setStringData("goodsId_base",newData.id);
                                spUtil.setStringData("goodsDesc_base",newData.goodsName);
                            }else if(TextUtils.equals("DETAIL",goodsType)){
                                //详细产品
                                if(!TextUtils.equals("0.00",newData.discountPrice)&&!TextUtils.equals("0",newData.discountPrice)){
                                    spUtil.setStringData("goodsPrice_detail",newData.discountPrice);
                                }else{
                                    spUtil.setStringData("goodsPrice_detail",newData.goodsPrice);
                                }
                                spUtil.setStringData("goodsId_detail",newData.id);
                                spUtil.setStringData("goodsDesc_detail",newData.goodsName);
                            }
                        }
                        HSGlobal.getInstance().setReportId(reportId);
                        Intent intent = new Intent(mContext, LieLieActivity.class);
                        startActivity(intent);
                    }else if(reportSaveBean!=null&&reportSaveBean.res!=null){
                        toastUtil.ToastForClient(reportSaveBean.res.msg);
                    }
                    break;
                // On network failure the last cached account JSON is replayed as an
                // ACCOUNT_CONNCT_OK message. With no cache, nothing is shown.
                case ACCOUNT_CONNCT_ERROR:
                    //先去SP中找
                    String account_info = spUtil.getStringData("account_info", "");
                    if(!TextUtils.isEmpty(account_info))//如果不为空就展示
                    {
                        Message message = new Message();
                        message.what=ACCOUNT_CONNCT_OK;
                        message.obj=account_info;
                        // The replay goes back through this handler, so cached and fresh replies
                        // share one parser. As an ACCOUNT_CONNCT_OK message it leaves any dialog
                        // open, and parsing it writes the same string back to account_info.
                        handler.sendMessage(message);
                    }
                    break;
                case ACCOUNT_CONNCT_OK:
                    String accountInfo= (String) msg.obj;
                    try {
                        // getString and getJSONObject throw JSONException when a key is missing,
                        // so a reply that lacks any of the six data fields, isFrozen and
                        // frozenCause included, updates neither HSGlobal nor the cache. A code
                        // other than "0" leaves both as they were too.
                        JSONObject jsonObject = new JSONObject(accountInfo);
                        String code = jsonObject.getString("code");
                        if(TextUtils.equals("0",code)){
                            JSONObject res = jsonObject.getJSONObject("res");
                            JSONObject data = res.getJSONObject("data");
                            String baseNumber = data.getString("baseNumber");//剩余次数
                            String detailNumber = data.getString("detailNumber");
                            String TotalAmount = data.getString("totalAmount");
                            String TotalBillingAmount = data.getString("totalBillingAmount");
                            data.getString("isFrozen");
                            data.getString("frozenCause");
                            HSGlobal.getInstance().setBaseNumber(baseNumber);
                            HSGlobal.getInstance().setDetailNumber(detailNumber);
                            HSGlobal.getInstance().setTotalAmount(TotalAmount);
                            HSGlobal.getInstance().setTotalBillingAmount(TotalBillingAmount);
                            // Only a reply that parsed in full is cached here, so a replay from
                            // ACCOUNT_CONNCT_ERROR gets a body that once passed this parser.
                            spUtil.setStringData("account_info",accountInfo);//保存到SP
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    private boolean isUserInfoOk=false;
    /**
     * Set by a tap on the status label; 273 is set by the user center and invitation tiles. If
     * both are set, the user center branch wins because it is tested first. Any CONNCT_ERROR
     * clears both, including one from the report request.
     */
    private boolean flag_isClickUserConfirm=false;
    private boolean flag_isClickUserCenter=false;

    /**
     * The order matters: JPush is initialised before its registration id is read at the end, and
     * initView injects the views before the requests go out, because the handler writes to
     * tv_home_status. spUtil and toastUtil also exist before any reply can reach the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        init();
        registerMessageReceiver();
        toastUtil = ToastUtil.getInstance(this);
        threadPoolProxy = ThreadManager.getInstance();
        //获取基本信息
        cellPhone = HSGlobal.getInstance().getCellPhone();
        userID = HSGlobal.getInstance().getUserID();
        // The file is named by the phone, so an id saved under one account is not read for
        // another.
        spUtil = SPUtil.make(mContext, cellPhone);//以用户账号为名称的SP
        // Falls back to the id saved by an earlier profile reply; with neither, userID stays empty
        // and is sent as an empty memberId.
        if(TextUtils.isEmpty(userID)) {
            userID = spUtil.getStringData("userID", "");
        }
        memberId=userID;
        Log.e(TAG, "onCreate: userID "+userID);
        initView();
        //生成向后台请求用户认证状态等信息的任务
        getUserBaseInfo();
        // Both requests start at once and may return in either order. Neither shows a dialog, and
        // the account reply does not depend on the profile reply.
        getMemberAccount();//获取分期宝账户信息
        registrationID = JPushInterface.getRegistrationID(mContext);
        Log.e(TAG, "onCreate: "+"userID "+userID+"<registrationID>"+registrationID);
    }

    /**
     * Each call submits a new runnable, so repeated taps send repeated requests; the first reply
     * to arrive consumes the flags, so only that one can open a page.
     */
    private void getUserBaseInfo() {
        threadPoolProxy.excute(new UserBaseInfoRunnable());
    }

    private void initView() {
        // Injection assigns the @ViewInject fields, so it must come before the listeners below;
        // until then those fields are null.
        x.view().inject(this);//绑定控件
        rl_home_usercenter.setOnClickListener(this);
        rl_home_message.setOnClickListener(this);
        ll_home_lielie.setOnClickListener(this);
        ll_home_baogao.setOnClickListener(this);
        ll_home_yaoqing.setOnClickListener(this);
        ll_home_wallet.setOnClickListener(this);

        tv_home_status.setOnClickListener(this);
        // Draws the label from the status cached in HSGlobal, so the screen shows something before
        // the server replies.
        refreshConfirmInfo();
    }

    /**
     * 刷新认证信息
     */
    private void refreshConfirmInfo() {
        // Maps the cached status to the label; a status comes either as an integer or with two
        // decimals. Example: "0.00" gives the purple, tappable "认证该帐号"; "3" gives the grey,
        // untappable "帐号认证中"; "1" hides the label. An unknown or empty status hides it too, but
        // leaves its clickable state as it was.
        Log.e("tag", "更新了认证信息");
        String isAuth = HSGlobal.getInstance().getIsAuth();
        if(TextUtils.equals("0",isAuth)||TextUtils.equals("0.00",isAuth)){//如果是尚未认证，那么就去认证页认证
            tv_home_status.setVisibility(View.VISIBLE);
            tv_home_status.setText("认证该帐号");//显示出来状态
            tv_home_status.setTextColor(getResources().getColor(R.color.zise1));
            tv_home_status.setClickable(true);

        }else if(TextUtils.equals("2",isAuth)||TextUtils.equals("2.00",isAuth)) {//如果是认证失败，就提示重新认证
            tv_home_status.setVisibility(View.VISIBLE);
            tv_home_status.setText("重新认证账号");//显示出来状态
            tv_home_status.setTextColor(getResources().getColor(R.color.zise1));
            tv_home_status.setClickable(true);

        }else if(TextUtils.equals("3",isAuth)||TextUtils.equals("3.00",isAuth)) {//如果是已经提交等待审核过程中，就提示认证中
            tv_home_status.setVisibility(View.VISIBLE);
            tv_home_status.setText("帐号认证中");//显示出来状态
            tv_home_status.setTextColor(getResources().getColor(R.color.grey1));
            tv_home_status.setClickable(false);

        }else if(TextUtils.equals("1",isAuth)||TextUtils.equals("1.00",isAuth)){//认证成功,就隐藏认证相关文字
            tv_home_status.setVisibility(View.GONE);
            tv_home_status.setClickable(false);
        }else {
            tv_home_status.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Taps that need fresh profile data set a flag, show the dialog and request the profile;
        // the handler does the navigation once the reply arrives.
        switch (v.getId())
        {
            case R.id.rl_home_usercenter://用户中心

                if(progressDialog == null){
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("数据处理中...");
                progressDialog.setCanceledOnTouchOutside(false);//设置点击外部不消失
                progressDialog.show();
                flag_isClickUserCenter=true;//点击后为进入用户中心
                getUserBaseInfo();

                break;
            case R.id.rl_home_message://消息通知
                // Tests the device vibrator: with one it toasts and vibrates for 2000 ms,
                // otherwise it only toasts. No message page opens.
                Vibrator vb = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                boolean b = vb.hasVibrator();
                if(b)
                {
                    toastUtil.ToastForClient("有振动器");
                    vb.vibrate(2000);
                }else{
                    toastUtil.ToastForClient("设备无振动器");
                }

                break;
            case R.id.tv_home_status://认证状态
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("数据验证中...");
                progressDialog.setCanceledOnTouchOutside(false);//设置点击外部不消失
                progressDialog.show();
                flag_isClickUserConfirm=true;//点击后为进入用户认证页面
                getUserBaseInfo();
                break;
            case R.id.ll_home_lielie:
                // Checked against the cached status rather than a fresh reply, so a verification
                // passed since the last profile fetch only counts once a later fetch has stored
                // it.
                String isAuth = HSGlobal.getInstance().getIsAuth();
                // The server may send the passed status as an integer or with two decimals, as
                // the label reads it; both forms let the user through here.
                if(!(TextUtils.equals("1",isAuth)||TextUtils.equals("1.00",isAuth))) {
                    toastUtil.ToastForClient("用户认证未通过");
                    return;
                }
                //点击后进入借款列举页面，需要向后台发送一个报告请求制作报告，报文中含用户id
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("请求报告中...");
                progressDialog.setCanceledOnTouchOutside(false);//设置点击外部不消失
                progressDialog.show();
                //请求生成报告
                saveReqCreditReport();
                break;
            // The report and wallet tiles open their pages directly, with no request and no
            // dialog.
            case R.id.ll_home_baogao:
                Intent intent1 = new Intent(this, ReportActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_home_wallet:

                Intent intentWallet = new Intent(this, WalletActivity.class);
                startActivity(intentWallet);
                break;
            // The invitation tile follows the user center path: it sets flag_isClickUserCenter, so
            // a successful reply opens UserCenterActivity.
            case R.id.ll_home_yaoqing:
                if(progressDialog == null){
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("数据验证中...");
                // The icon is set on the shared dialog, so it stays on it for later shows from the
                // other tiles.
                progressDialog.setIcon(R.mipmap.group);
                progressDialog.setCanceledOnTouchOutside(false);//设置点击外部不消失
                progressDialog.show();
                flag_isClickUserCenter=true;//点击后为用户中心
                getUserBaseInfo();
                break;
        }
    }

    /**
     * 请求创建报告
     */
    private void saveReqCreditReport() {
        // Posts the member id to create a report. A network error becomes CONNCT_ERROR, which
        // closes the dialog and shows a toast; any body, whatever its code, becomes
        // CONNCT_SAVE_REPORT_OK for the handler to parse.
        threadPoolProxy.excute(new Runnable() {//线程池管理类
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_saveReqCreditReport;
                OkHttpUtils.post().url(url)
                        .addParams("memberId",userID)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                handler.sendEmptyMessage(CONNCT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what=CONNCT_SAVE_REPORT_OK;
                                message.obj=s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

    /**
     * 获取分期宝账户
     */
    private void getMemberAccount() {
        // Fetches the account figures. An error here falls back to the cached account JSON and
        // shows no toast, unlike the other two requests.
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_queryMemberAccountByMemberId;
                OkHttpUtils.post().url(url)
                        .addParams("memberId",userID)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                handler.sendEmptyMessage(ACCOUNT_CONNCT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what=ACCOUNT_CONNCT_OK;
                                message.obj=s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

    //获取UserID的用户信息
    private class UserBaseInfoRunnable implements Runnable {
        /**
         * Sends memberId as "id". An error first resets isUserInfoOk and then posts CONNCT_ERROR;
         * any body goes to CONNCT_USER_INFO_OK, where the code is checked.
         */
        @Override
        public void run() {
            String url = UrlConstantUtil.URL_queryMemberInfoById;
            Log.e(TAG, "memberId的值<>"+memberId);
            OkHttpUtils.post().url(url)
                    .addParams("id",memberId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            isUserInfoOk = false;
                            handler.sendEmptyMessage(CONNCT_ERROR);
                        }

                        @Override
                        public void onResponse(String s) {
                            Message message = new Message();
                            message.what=CONNCT_USER_INFO_OK;
                            message.obj=s;
                            handler.sendMessage(message);
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        JPushInterface.onResume(mContext);
        MobclickAgent.onResume(this);
        //全局用户信息丢失时从SP恢复
        String userID = HSGlobal.getInstance().getUserID();
        if(TextUtils.isEmpty(userID)){
            // The "phone" preferences hold the last memberID and phone. The fields take those
            // values even when they are empty, and later requests then send an empty id.
            SharedPreferences phoneSP = mContext.getSharedPreferences("phone", Context.MODE_PRIVATE);
            String memberID = phoneSP.getString("memberID", "");
            String phone = phoneSP.getString("phone", "");
            this.memberId=memberID;
            this.userID=memberID;
            this.cellPhone=phone;
            Log.e(TAG, "系统崩溃，重新获取的memberId："+memberID+"<phone>"+phone);
            if(!TextUtils.isEmpty(memberID)){
                // onCreate opened the field's file with the lost (empty) phone; the replies store
                // into and read from this account's file from here on.
                spUtil = SPUtil.make(this, phone);
                HSGlobal.getInstance().setCellPhone(phone);
                // HSGlobal is refilled from the per-account file, not from memberID, and the phone
                // set just above is replaced by the one saved in that file.
                HSGlobal.getInstance().setUserID(spUtil.getStringData("userID",""));
                HSGlobal.getInstance().setUserName(spUtil.getStringData("userName",""));
                HSGlobal.getInstance().setCellPhone(spUtil.getStringData("phone",""));
                HSGlobal.getInstance().setIsAuth(spUtil.getStringData("isAuth",""));
                HSGlobal.getInstance().setInvitationCount(spUtil.getStringData("invitationCount",""));
                HSGlobal.getInstance().setInvitationCode(spUtil.getStringData("invitationCode",""));
            }
        }



    }

    @Override
    protected void onRestart() {
        // Called when the activity comes back after being stopped, for example on return from a
        // child page. It refreshes the account figures and the label each time, but it does not
        // fetch the profile again.
        super.onRestart();
        //第二次加载，即由返回而到达的时候就进行一次分期宝账户获取
        getMemberAccount();
        refreshConfirmInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        // JPush and the analytics agent are paused here and resumed in onResume, in pairs.
        JPushInterface.onPause(mContext);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver in onCreate; unregistering a receiver that is not
        // registered throws, so the two calls must stay matched.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Initialises JPush with the application context; onCreate calls this before it reads the
     * registration id.
     */
    private void init(){
        // 初始化 JPush
        JPushInterface.init(getApplication());
    }

    //for receive customer msg from jpush server
    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects ordered broadcasts; the filter matches MESSAGE_RECEIVED_ACTION
        // alone.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only logs the extras string; it shows nothing and does not consult isForeground.
            String extras = intent.getStringExtra(KEY_EXTRAS);
            Log.e(TAG, "主页收到的极光推送信息："+extras);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the verification page changes the label; any other result or request
        // code leaves it as it was. The grey, untappable in-review text is set without asking the
        // server, and HSGlobal's status is not changed, so the next refreshConfirmInfo draws the
        // stored status again.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_USER_RECONFIRM://用户重新认证

                    tv_home_status.setVisibility(View.VISIBLE);
                    tv_home_status.setText("帐号认证中");//显示出来状态
                    tv_home_status.setTextColor(getResources().getColor(R.color.grey1));
                    tv_home_status.setClickable(false);

                    break;
            }
        }
    }

}
