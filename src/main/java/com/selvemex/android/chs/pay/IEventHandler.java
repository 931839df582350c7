/*
 * Callback through which a payment result is delivered as a BaseResp.
 */
package com.selvemex.android.chs.pay;

public interface IEventHandler {
    // 支付结果处理
    void onResp(BaseResp resp);
}
