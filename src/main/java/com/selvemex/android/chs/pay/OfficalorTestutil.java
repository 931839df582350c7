/*
 * Supplies Alipay settings chosen by the static officalOrTest switch. A value of 0 picks the first
 * value of each pair, and any other value picks the second.
 */
package com.selvemex.android.chs.pay;

public class OfficalorTestutil {
	
    /**
     * Private and never reassigned here, so it stays 1 and every getter returns the second value
     * of its pair.
     */
    private static int officalOrTest = 1; // 正式/测试环境切换

    //支付宝参数
    public static String getAliPayPARTNER() {
        return (officalOrTest == 0) ? "" : "";
    }

    public static String getAliPaySELLER() {
        return (officalOrTest == 0) ? "" : "";
    }

    public static String getAliPayRSA_PRIVATE() {
        return (officalOrTest == 0) ? "" : "";
    }
    
    public static String getAliPayURL() {
        // Only this getter returns different values for the two environments, namely two notify
        // endpoints.
        return (officalOrTest == 0) ? "http://203.0.113.35:7070/paycenter-service/paycenter/alipay/notify.json" : "http://pay.example/paycenter-service/paycenter/appalipay/notify.json";
    }    

}
