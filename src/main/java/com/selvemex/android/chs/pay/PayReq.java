/*
 * Builds an order string from the public fields and values from OfficalorTestutil, runs the
 * blocking PayTask call on a new thread, reduces its result string to resultStatus, and posts a
 * BaseResp to the main thread. Fields must be set before pay; channel and out_trade_no are read
 * again when the payment returns.
 */
package com.selvemex.android.chs.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付请求：目前只有支付宝（channel = 1）
 */
public class PayReq {

    public int channel;             // 支付渠道
    public String title;            // 商品名字
    public String totalFee;         // 商品价格
    public String out_trade_no;     // 商户网站唯一订单号

    /**
     * Must be an Activity; pay() casts it for PayTask.
     */
    private final Context context;
    private IEventHandler mListener;

    public PayReq(Context context) {
        this.context = context;
    }

    public void setmListener(IEventHandler listener) {
        this.mListener = listener;
    }

    /**
     * Runs the payment on a worker thread and reports on the main thread; the listener is read only
     * then, so it may be set after pay().
     */
    public void pay() {
        // Built on the caller's thread before the worker starts, so later changes to title or
        // totalFee do not reach this order.
        final String orderInfo = getOrderInfo();
        // Bound to the main looper whatever thread calls pay.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks the worker thread until the payment call returns.
                String result = new PayTask((Activity) context).pay(orderInfo, true);
                final BaseResp resp = new BaseResp();
                resp.resultChannel = channel;
                resp.resultOut_trade_no = out_trade_no;
                String resultStatus = getValue(result, "resultStatus");
                // Any other status, including an empty or missing one, falls to "2".
                if ("9000".equals(resultStatus)) {//支付成功
                    resp.status = "1";
                } else if ("8000".equals(resultStatus)) {//支付结果确认中
                    resp.status = "4";
                } else {//支付失败
                    resp.status = "2";
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onResp(resp);
                        }
                    }
                });
            }
        }).start();
    }

    //支付宝订单信息
    private String getOrderInfo() {
        // Each value is wrapped in double quotes and the pairs joined by &; title fills both
        // subject and body.
        return "partner=\"" + OfficalorTestutil.getAliPayPARTNER() + "\""
                + "&seller_id=\"" + OfficalorTestutil.getAliPaySELLER() + "\""
                + "&out_trade_no=\"" + out_trade_no + "\""
                + "&subject=\"" + title + "\""
                + "&body=\"" + title + "\""
                + "&total_fee=\"" + totalFee + "\""
                + "&notify_url=\"" + OfficalorTestutil.getAliPayURL() + "\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
    }

    //从 resultStatus={9000};memo={};result={} 中取值
    private static String getValue(String result, String key) {
        // A null result gives "", which pay() maps to status "2".
        if (result == null) {
            return "";
        }
        // E.g. "resultStatus={9000};memo={};result={}" with key resultStatus: the part
        // "resultStatus={9000}" is cut from index 14 to its last brace, giving "9000".
        for (String part : result.split(";")) {
            if (part.startsWith(key + "={")) {
                return part.substring(key.length() + 2, part.lastIndexOf("}"));
            }
        }
        return "";
    }
}
