/*
 * Result of a payment, passed to IEventHandler: status, channel and merchant order number.
 */
package com.selvemex.android.chs.pay;

public class BaseResp {

    public String status;               // 支付状态
    public int resultChannel;           // 支付渠道
    public String resultOut_trade_no;   // 商户网站唯一订单号

}
