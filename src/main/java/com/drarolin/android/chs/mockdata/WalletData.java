/*
 * Supplies fixed mock values: a JSON array string holding one order record, and a set of money
 * labels.
 */
package com.drarolin.android.chs.mockdata;

/**
 * 一些钱包模拟数据
 */

public class WalletData {

    public String getJsonData() {
        String string="[{\"CategoryID\":3,\"CategoryName\":\"家用网络\",\"Days\":\"2016-02-05T00:00:00\",\"FromTime\":\"18:00\",\"ToTime\":\"20:00\",\"CustomerID\":1373,\"SerContact\":\"未名\",\"SerCustomer\":\"13800000000\",\"CustomerName\":null,\"PhoneNo\":null,\"SerAddress\":\"示例路1号101\",\"GoodsName\":\"有线通10MB\",\"NumberGoods\":1.00,\"OrderNo\":\"201602040515484999\",\"DateOrder\":\"2016-02-04T17:15:48\",\"AmountSum\":600.00,\"AmtCategory\":null,\"AmtCoupon\":0.00,\"AmtPay\":600.00,\"FlgStatus\":0,\"SupplyName\":\"E家洁\",\"ReMark\":null,\"SerRemark\":null,\"ServiceFee\":0.00,\"noServiceFee\":0.00,\"CouponAmount\":0.00}]";
        return string;
    }
    public String[] getDate(){
        // Five labels, each the yen sign followed by a comma-grouped amount from 1,000 to 20,000.
        String[] strings=new String[]{"\u00a51,000","\u00a52,000","\u00a55,000","\u00a510,000","\u00a520,000"};
        return strings;
    }
}
