package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Plain billing stand-in for the Alipay SDK's PayTask (a payment service is not rebuilt here): no
 * money moves and no wallet app is asked. It answers unpaid (resultStatus 6001, the user cancelled)
 * unless a test's own call to {@link #answerPaidForTest(boolean)} makes it answer paid (9000).
 */
public class PayTask {

    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** Only for tests: the answer every later {@link #pay} gives. */
    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={用户取消};result={}";
    }
}
