/*
 * Lets the user pay for an order, either a wallet recharge or a purchase, through the ALIPAY
 * channel or from the account balance. onCreate reads the balance and order details left in
 * HSGlobal and in the intent bundle, and the pay button then picks a request from isFromWallet and
 * the selected method. Each request runs on the ThreadManager pool and posts its raw response to
 * the handler under a message code. The handler parses the JSON and then starts the PayReq
 * payment, opens PaySubmitResultActivity or shows a toast. PayReq reports back through onResp,
 * which ends the flow on success.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selvemex.android.chs.pay.BaseResp;
import com.selvemex.android.chs.pay.IEventHandler;
import com.selvemex.android.chs.pay.PayReq;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.GoodsInfoBean;
import com.drarolin.android.chs.bean.OrderInfoBean;
import com.drarolin.android.chs.managers.MyActivityManager;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *
 * 支付方式 【保存订单 /queryOrderInfoByRePay 支付宝支付   余额支付】
 * 我的钱包 点击充值
 *
 */
public class PayWayActivity extends BaseActivity implements View.OnClickListener, IEventHandler {

    private static final String TAG = "tag";
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.rl_payway_yue)
    private RelativeLayout rl_payway_yue;
    @ViewInject(R.id.rl_payway_alipay)
    private RelativeLayout rl_payway_alipay;//选择 支付宝

    /**
     * Selected method: true means ALIPAY and false means balance. It starts true, and only the two
     * method rows of a non-RECHARGE order can set it false, so a recharge always pays through
     * ALIPAY.
     */
    private boolean isCheckAlipay=true;

    /**
     * Message codes for the handler: each network callback posts one of these so the response is
     * handled on the UI thread.
     */
    private static final int SAVE_ORDER_CONNCT_OK=1;
    private static final int CONNCT_ERROR=-1;
    @ViewInject(R.id.rl_payway_zhifu)
    private RelativeLayout rl_payway_zhifu;//去支付
    @ViewInject(R.id.tv_pay_yue)
    private TextView tv_pay_yue;//余额
    @ViewInject(R.id.iv_payway_yue)
    private ImageView iv_payway_yue;//用余额 支付
    @ViewInject(R.id.iv_payway_alipay)
    private ImageView iv_payway_alipay;//用支付宝
    @ViewInject(R.id.tv_payway_title)
    private TextView tv_payway_title;//标题
    @ViewInject(R.id.tv_payway_number)
    private TextView tv_payway_number;//数量
    @ViewInject(R.id.tv_payway_amount)
    private TextView tv_payway_amount;//商品总金额
    private String buy_mumber="";//购买数量
    private String buy_price;//商品 单价
    private String buy_amount="";//总金额

    private String totalAmount ="";//余额
    private String memberId="";//会员id
    /**
     * Overwritten on every pay click with the method chosen at that moment, so saveOrderInfo and
     * the handler both see the current choice.
     */
    private String orderPayType="ALIPAY";//支付方式 ALIPAY 支付宝 BALANCE 余额
    /**
     * Compared against WalletActivity, WalletRecordActivity and LieLieActivity to choose between
     * saving a new order, refetching the payment number, or paying straight away.
     */
    private String isFromWallet="";//从 哪个页面跳过来 WalletActivity WalletRecordActivity LieLieActivity

    private ProgressDialog progressDialog;
    /**
     * Order id, taken from the bundle for WalletRecordActivity or from a saved-order response, and
     * sent as "id" to the rePay and balance-pay requests.
     */
    private String id;
    private PayWayActivity context;
    /**
     * Set only by a successful onResp; the back button reads it to return RESULT_OK to the caller.
     */
    private boolean isPaySuccess=false;//是否支付成功
    private String buy_goodsId="";//商品id 【保存订单】接口 用
    private GoodsInfoBean.Res.Data data;
    private OrderInfoBean.Res.Data orderdata;

    /**
     * An empty value means no payment number exists yet, which sends the pay click to a save or
     * refetch request first.
     */
    private String orderPayNo="";//支付宝 订单号

    private String buy_goodsName="";//商品名称

    /**
     * Sent with the save request only when non-empty.
     */
    private String reqReportId="";//【猎狮部分】需求id  跳转过来 时 传入

    /**
     * Replaced by the bundle value in getWallData; "RECHARGE" blocks the balance row.
     */
    private String orderType="PURCHASE";//充值 RECHARGE 非充值 PURCHASE 充值 不允许 用 余额支付

    private final int ByRePay_CONNCT_OK=2;
    private final int ByBalancePay_CONNCT_OK=3;//余额支付 updateOrderInfoByBalancePay
    /**
     * Passed as the "Pay_result" extra to PaySubmitResultActivity; getWallData sets it to 1 for
     * LieLieActivity.
     */
    private int flag_result=0;//0 充值 1购买需求

    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    private ToastUtil toastUtil;
    /**
     * Set by any onResp callback, whatever the status, so a later WalletActivity pay click reuses
     * the saved order instead of saving another.
     */
    private Boolean isUsedZhifubao=false;//是否使用过支付宝 支付 ，避免重复保存订单
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs on the UI thread, where views and toasts can be touched.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Every request shows the dialog before posting, so each message, including errors,
            // closes it first.
            if (progressDialog!=null) {
                progressDialog.dismiss();
            }
            switch (what){
                // Response of saveOrderInfo; code "0" carries the new order under res.data.
                case SAVE_ORDER_CONNCT_OK://保存订单 成功
                    String resultZhifu= (String) msg.obj;
                    Log.e(TAG, "handleMessage: 充值 返回 resultChongzhi "+resultZhifu );
                        try {
                            JSONObject jsonObject=new JSONObject(resultZhifu);

                            String code = jsonObject.getString("code");
                            if (TextUtils.equals(code,"0")){
                                Gson gson = new Gson();
                                OrderInfoBean orderInfoBean = gson.fromJson(resultZhifu, OrderInfoBean.class);
                                orderdata = orderInfoBean.res.data;
                                // orderPayType was set by the pay click before the save, so this
                                // branch follows the method the user chose.
                                if (orderPayType == "ALIPAY") {//支付宝
                                    orderPayNo=orderdata.orderPayNo;
                                    // Keeping id lets a later balance payment or rePay refer to
                                    // this saved order.
                                    id = orderdata.id;


                                    //跳转支付宝支付
                                    gotoAlipay();
                                } else {//
                                    // For a balance order, a successful save is treated as the
                                    // finished payment and the result page opens without a
                                    // separate balance request.
                                    id = orderdata.id;
                                    Intent intentSuccess = new Intent(PayWayActivity.this, PaySubmitResultActivity.class);
                                    intentSuccess.putExtra("Pay_result",flag_result);
                                    startActivity(intentSuccess);
                                    finish();
                                }
                            }else {
                                // Non-zero codes carry the text in res.msg; if res is absent,
                                // getJSONObject throws and the catch below shows the generic
                                // toast.
                                String msgString = jsonObject.getJSONObject("res").getString("msg");
                                toastUtil.ToastForClient(msgString);


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            toastUtil.ToastForClient("网络连接失败");
                        }



                    break;
                // Response of queryOrderInfoByRePay; the id is already known from the bundle, so
                // only the payment number is refreshed before paying.
                case ByRePay_CONNCT_OK://再次获取订单
                    String pay= (String) msg.obj;
                    Log.e(TAG, "再次获取 pay <> "+pay );
                    try {
                        JSONObject jsonObject=new JSONObject(pay);

                        String code = jsonObject.getString("code");
                        if (TextUtils.equals(code,"0")){
                            Gson gson = new Gson();
                            OrderInfoBean orderInfoBean = gson.fromJson(pay, OrderInfoBean.class);
                            orderdata = orderInfoBean.res.data;

                            //从orderPayNo获取值
                            orderPayNo=orderdata.orderPayNo;
                            //跳转支付宝支付
                            gotoAlipay();
                        }else {
                            String msgString = jsonObject.getJSONObject("res").getString("msg");
                            toastUtil.ToastForClient(msgString);


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent by every request's onError, so a failed save, refetch or balance payment
                // all end here.
                case CONNCT_ERROR:
                    toastUtil.ToastForClient("网络连接失败");
                    break;
                case ByBalancePay_CONNCT_OK://余额支付 updateOrderInfoByBalancePay
                    String resultyue= (String) msg.obj;
                    Log.e(TAG, "余额支付返回结果: "+resultyue );
                    // The response is only acted on while balance is the current method; otherwise
                    // the message is dropped after closing the dialog.
                    if (orderPayType == "BALANCE") {//余额支付成功 进入下个页面
                        try {
                            JSONObject jsonObject=new JSONObject(resultyue);
                            String code=jsonObject.getString("code");
                            // Code "0" means the balance was charged; the result page gets
                            // flag_result so it can tell a recharge from a purchase.
                            if (code.equals("0")){
                                //成功 进入下个页面
                                Intent intentSuccess = new Intent(PayWayActivity.this, PaySubmitResultActivity.class);
                                intentSuccess.putExtra("Pay_result",flag_result);

                                startActivity(intentSuccess);

                                finish();
                            }else {
                                String msgString = jsonObject.getJSONObject("res").getString("msg");
                                toastUtil.ToastForClient(msgString);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payway);
        // Registers the screen with MyActivityManager alongside the app's other activities.
        MyActivityManager.getInstance().AddActivity(this);
        toastUtil = ToastUtil.getInstance(PayWayActivity.this);
        threadPoolProxy = ThreadManager.getInstance();
        context=this;


        // initView must run first: it injects the @ViewInject fields that getAccount and
        // getWallData write to, and it loads memberId.
        initView();

        getAccount();
        getWallData();
    }

    /**
     * 读取跳转过来的数据 充值 充值记录 猎狮部分
     */
    private void getWallData() {

        // The calling screen stores its name in HSGlobal before starting this activity; the back
        // button clears it again.
        isFromWallet = HSGlobal.getInstance().getIsFromWhrer();//来自哪里 充值 充值记录
        Log.e(TAG, "跳转的 页面:isFromWallet "+isFromWallet );
        // All order details arrive in a nested Bundle under the "bundle" extra.
        Bundle bundle = getIntent().getBundleExtra("bundle");

        buy_mumber = bundle.getString("buy_mumber");
        buy_price = bundle.getString("buy_price");
        buy_amount = bundle.getString("buy_amount");

        buy_goodsName = bundle.getString("goodsName");
        // A missing or empty name falls back to the recharge label, so the title and payment title
        // always have text.
        if (buy_goodsName==null||buy_goodsName.equals("")) {
            buy_goodsName="充值";
        }

        orderType = bundle.getString("orderType");

        buy_goodsId = bundle.getString("goodsId");

        // WalletActivity needs nothing more; the other two sources add the extra fields their pay
        // path needs.
        if (!isFromWallet.equals("WalletActivity")){
            if (isFromWallet.equals("WalletRecordActivity")){
                // An unpaid order from the record list may carry its payment number; if it is
                // empty, the pay click refetches it with this id.
                orderPayNo = bundle.getString("orderPayNo");//若 支付流水号 为空 需要重新获取支付订单
                id = bundle.getString("id");
            }


            else if (isFromWallet.equals("LieLieActivity")){//猎狮部分 跳转过来
                // Purchases of a report from LieLieActivity set the result flag to 1.
                flag_result=1;//商品支付
                // The unit price sent to saveOrderInfo equals the total here, e.g. buy_amount "30"
                // gives buyPrice "30".
                buy_price=buy_amount;
                reqReportId = bundle.getString("report_id");

            }else {
                Log.e(TAG, "getWallData:其他情况 错误 ");
            }

        }

        // With buy_mumber "2" and buy_amount "19.80", the screen shows "2 份" and "¥ 19.80".
        tv_payway_title.setText(buy_goodsName);
        tv_payway_number.setText(buy_mumber+" 份");
        tv_payway_amount.setText("¥ "+buy_amount);


    }
    private void getAccount() {
        // Kept as a string from HSGlobal and parsed to a double only when balance payment is
        // chosen.
        totalAmount = HSGlobal.getInstance().getTotalAmount();
        tv_pay_yue.setText("可用余额 ¥"+totalAmount);

        Log.e(TAG, "getAccount:  账户 余额 "+totalAmount );




    }

    private void initView() {
        // Binds every @ViewInject field to its view by id; the views are null before this call.
        x.view().inject(this);
        top_title.setText("支付方式");
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the caller know a payment finished even when the user leaves by the back
                // button.
                if (isPaySuccess) {
                    setResult(RESULT_OK);
                }
                finish();
                // Clears the source name so the next entry to this screen must set it afresh.
                HSGlobal.getInstance().setIsFromWhrer("");
            }
        });

        rl_payway_yue.setOnClickListener(this);
        rl_payway_alipay.setOnClickListener(this);
        rl_payway_zhifu.setOnClickListener(this);

        // memberId is sent with every request this screen makes.
        memberId = HSGlobal.getInstance().getUserID();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Balance row: refused for recharges; otherwise each tap switches the selection
            // between the two methods and repaints both icons.
            case R.id.rl_payway_yue:
                if (TextUtils.equals("RECHARGE",orderType)) {
                    toastUtil.ToastForClient("充值不允许用余额支付");
                } else {
                    if (isCheckAlipay) {//
                        isCheckAlipay=false;
                        iv_payway_yue.setImageResource(R.mipmap.selected);
                        iv_payway_alipay.setImageResource(R.mipmap.unselected);
                        Log.e(TAG, "onClick: 选中 余额 yue");
                    }else {//支付宝选中
                        isCheckAlipay=true;
                        iv_payway_yue.setImageResource(R.mipmap.unselected);
                        iv_payway_alipay.setImageResource(R.mipmap.selected);
                        Log.e(TAG, "onClick: 没选中 余额 yue");
                    }
                }


                break;
            // ALIPAY row: for recharges it only repaints, since isCheckAlipay is still true;
            // otherwise each tap switches the selection in the same way as the balance row.
            case R.id.rl_payway_alipay:
                if (TextUtils.equals("RECHARGE",orderType)) {
                    iv_payway_yue.setImageResource(R.mipmap.unselected);
                    iv_payway_alipay.setImageResource(R.mipmap.selected);
                } else {
                    if (isCheckAlipay) {//
                        isCheckAlipay=false;
                        iv_payway_yue.setImageResource(R.mipmap.selected);
                        iv_payway_alipay.setImageResource(R.mipmap.unselected);
                        Log.e(TAG, "onClick: 没选中 支付宝 alipay");
                    }else {//支付宝选中
                        isCheckAlipay=true;
                        iv_payway_yue.setImageResource(R.mipmap.unselected);
                        iv_payway_alipay.setImageResource(R.mipmap.selected);
                        Log.e(TAG, "onClick: 选中 支付宝 alipay");
                    }
                }


                break;
            case R.id.rl_payway_zhifu://去支付
                if (isCheckAlipay) {//支付宝 支付
                    orderPayType = "ALIPAY";
                    // Only the exact strings "0", "0.0" and "0.00" are blocked; for example
                    // "19.80" goes on to the source checks.
                    if (TextUtils.equals("0",buy_amount)
                            ||TextUtils.equals("0.00",buy_amount)
                            ||TextUtils.equals("0.0",buy_amount)){
                        Toast.makeText(PayWayActivity.this,"订单金额最小为0.01",Toast.LENGTH_SHORT).show();
                    }else {

                        // A recharge saves its order once; after any onResp, a new tap goes
                        // straight to PayReq with the payment number already stored.
                        if (isFromWallet.equals("WalletActivity")){//充值

                            if (isUsedZhifubao) {
                                gotoAlipay();
                            } else {

                                saveOrderInfo();
                            }

                        }else if (isFromWallet.equals("WalletRecordActivity")){//点击进入 订单未支付 充值记录

                            // Record-list orders already exist, so only the payment number may be
                            // missing; it is refetched before paying.
                            if (orderPayNo.equals("")) {//订单号为空 重新获取支付订单

                                queryOrderInfoByRePay();
                            } else {//去支付宝支付
                                gotoAlipay();
                            }

                        }else if (isFromWallet.equals("LieLieActivity")){//猎狮部分 跳转过来
                            // A purchase with no payment number yet saves the order first, and the
                            // save response then starts PayReq.
                            if (orderPayNo.equals("")) {
                                saveOrderInfo();
                            } else {
                                gotoAlipay();
                            }
                        }

                    }

                }else {//余额支付 余额不足时 提示用户充值
                    orderPayType = "BALANCE";

                    // Example: balance "50.00" and amount "68.5" give 50.0 < 68.5, so the toast
                    // shows and nothing is sent.
                    if (Double.parseDouble(totalAmount) < Double.parseDouble(buy_amount)) {
                        Toast.makeText(PayWayActivity.this,"余额不足，请先充值",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isFromWallet.equals("WalletActivity")){//充值
                        // After a save (shown by isUsedZhifubao), id refers to that order and the
                        // balance request can charge it directly.
                        if (isUsedZhifubao) {
                            updateOrderInfoByBalancePay();
                        } else {
                            saveOrderInfo();
                        }
                    }else if (isFromWallet.equals("WalletRecordActivity")){//点击进入 订单未支付 充值记录
                        // Record-list orders carry their id from the bundle, so the balance can be
                        // charged without saving.
                        updateOrderInfoByBalancePay();
                    }else if (isFromWallet.equals("LieLieActivity")){//猎狮部分 跳转过来
                        // orderPayNo is empty until a save response fills it, so a first balance
                        // purchase saves the order, and a successful save response opens the
                        // result page.
                        if (orderPayNo.equals("")) {
                            saveOrderInfo();
                        } else {
                            updateOrderInfoByBalancePay();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 先保存 订单 再 支付
     *
     orderPayType 支付类型 BALANCE 余额支付 ALIPAY 支付宝支付
     memberId
     orderType 订单类型
     orderTotal	购买总金额
     orderItemsList[0].buyPrice	购买单价
     orderItemsList[0].buyNumber	购买数量
     orderItemsList[0].goodsId
     */
    private void saveOrderInfo() {
        // One dialog is created lazily and shared by all three requests; the handler closes it.
        if (progressDialog==null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("保存订单中...");
        progressDialog.show();
        // The request is built on a pool thread; OkHttpUtils then delivers the callback, which
        // only posts a message to the handler.
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url= UrlConstantUtil.URL_saveOrderInfo;

                // Form fields use indexed names such as orderItemsList[0].goodsId for the single
                // order item.
                Map<String, String> params = new HashMap<>();
                params.put("memberId",memberId);//用户id
                params.put("orderPayType",orderPayType);//支付类型 余额支付 支付宝支付
                params.put("orderType",orderType);//订单类型
                params.put("orderTotal",buy_amount);//总金额
                params.put("orderItemsList[0].buyPrice",buy_price);//购买 单价
                params.put("orderItemsList[0].buyNumber",buy_mumber);//购买份数
                params.put("orderItemsList[0].goodsId",buy_goodsId);

                // Only LieLieActivity sets reqReportId, so recharges are saved without it.
                if (!reqReportId.equals("")) {//购买需求的id
                    params.put("reqReportId",reqReportId);
                }

                Log.e(TAG, "run: params <> "+params );

                OkHttpUtils
                        .post()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e(TAG, "onError: 联网 失败 " );
                                handler.sendEmptyMessage(CONNCT_ERROR);

                            }

                            @Override
                            public void onResponse(String s) {
                                Log.e(TAG, "onResponse: s "+s );
                                // The raw response string travels in msg.obj and is parsed in the
                                // handler.
                                Message message = new Message();
                                message.what=SAVE_ORDER_CONNCT_OK;
                                message.obj=s;
                                handler.sendMessage(message);

                            }
                        });
            }
        });

    }
    /**
     * 我的钱包 点击 未完成 支付的 订单时  进入此 得到 orderPayNo
     id orderId传入
     memberId  用户id 传入
     */
    private void queryOrderInfoByRePay() {
        // Same shared dialog as saveOrderInfo, with its own message.
        if (progressDialog==null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("获取支付订单中...");
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url= UrlConstantUtil.URL_queryOrderInfoByRePay;
                Map<String, String> params = new HashMap<>();

                params.put("memberId",memberId);
                // id comes from the bundle of the record-list entry; the response supplies the
                // missing orderPayNo.
                params.put("id",id);
                OkHttpUtils
                        .post()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e(TAG, "onError: 联网 失败 " );
                                handler.sendEmptyMessage(CONNCT_ERROR);

                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what=ByRePay_CONNCT_OK;
                                message.obj=s;
                                handler.sendMessage(message);
                            }
                        });

            }
        });

    }

    /**
     * 余额支付
     方法      updateOrderInfoByBalancePay 参数:id     订单编号 memberId 账户id
     */
    public void updateOrderInfoByBalancePay(){
        if (progressDialog==null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("支付中...");
        // Touches outside the dialog cannot close it while the balance is being charged.
        progressDialog.setCanceledOnTouchOutside(false);//点击屏幕外 不能取消 加载框
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {

                String url= UrlConstantUtil.URL_updateOrderInfoByBalancePay;

                Map<String, String> params = new HashMap<>();
                params.put("memberId",memberId);//用户id
                // id is the order to charge: from the bundle for record-list orders or from the
                // save response otherwise.
                params.put("id",id);

                Log.e(TAG, "余额支付 参数: params  "+params );
                OkHttpUtils
                        .post()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e(TAG, "onError: 联网 失败 " );
                                handler.sendEmptyMessage(CONNCT_ERROR);

                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what=ByBalancePay_CONNCT_OK;
                                message.obj=s;
                                handler.sendMessage(message);
                            }
                        });

            }
        });
    }

    /**
     * 跳转支付宝
     */
    private void gotoAlipay() {
        // PayReq receives this activity as its context; the result comes back through onResp.
        PayReq request = new PayReq(context);
        // Channel 1 selects ALIPAY; onResp checks the same value in resultChannel.
        request.channel= 1;//支付宝支付
        // An empty name is replaced so the payment title is never blank.
        if (buy_goodsName.equals("")||buy_goodsName==null) {
            buy_goodsName="礼品";
        }
        request.title=buy_goodsName;
        request.totalFee=buy_amount;
        // The payment number from the bundle, the save response or the rePay response identifies
        // this payment.
        request.out_trade_no=orderPayNo;

        //跳转 支付宝支付
        request.pay();
        //回调到 onResp
        request.setmListener(this);
        Log.e(TAG, "gotoAlipay: 描述 : <> "+request.title+", 总金额 "+request.totalFee +" <>支付订单号 "+orderPayNo+" 实际订单号 " );

    }


    //支付宝回调函数

    @Override
    public void onResp(BaseResp resp) {
        // Any returned result counts as a use, so the next WalletActivity tap skips saving the
        // order again.
        isUsedZhifubao = true;//用过支付宝 支付
        String status = resp.status;
        // Only channel 1 is handled; results for any other channel are ignored.
        switch (resp.resultChannel) {

            case 1://支付宝

                // Status "1" means paid: mark success for the back button, open the result page
                // and close this screen.
                if (TextUtils.equals(status, "1")) {//支付成功
                    isPaySuccess=true;

                    Intent intentSuccess = new Intent(this, PaySubmitResultActivity.class);
                    intentSuccess.putExtra("Pay_result",flag_result);

                    startActivity(intentSuccess);

                    finish();


                } else if (TextUtils.equals(status, "4")) {//结果确认中
                    // Status "4" leaves the screen open so the user can wait or try again.
                    Toast.makeText(context,"支付结果确认中",Toast.LENGTH_SHORT).show();

                } else if (TextUtils.equals(status, "5")) {//未安装支付宝
                    // Status "5" is reported when the payment app is not installed on the device.
                    Toast.makeText(context,"手机没有安装支付宝",Toast.LENGTH_SHORT).show();

                } else {
                    // Every other status is shown as a failure, and the order data is kept so the
                    // user can pay again.
                    Toast.makeText(context,"支付失败",Toast.LENGTH_SHORT).show();

                }

                break;
        }

    }
}
