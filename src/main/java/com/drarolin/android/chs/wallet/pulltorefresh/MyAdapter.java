/*
 * Binds order records to list rows. getView inflates item_order_record only when no row is
 * recycled and caches its views in a ViewHolder. It then turns the pay status and order type into
 * labels, colours and visibility, and fills the order number, total and time. The pay button is
 * made visible only for WAITPAY rows. Its click opens PayWayActivity with a bundle of that row's
 * order data and records the origin screen in HSGlobal. The list is held by reference; setNewData
 * swaps it and redraws.
 */
package com.drarolin.android.chs.wallet.pulltorefresh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.bean.OrderBean;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.wallet.PayWayActivity;

import java.util.List;

public class MyAdapter extends BaseAdapter {
    private static final String TAG = "tag";
    private final int JIAOYIJILU = 10;
    Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up at the next
     * redraw. It must not be null: getCount calls size on it.
     */
    List<OrderBean.Res.Data> items;

    public MyAdapter(Context context, List<OrderBean.Res.Data> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row still carries the previous row's texts and visibility. Every field below
        // is therefore set on every path, falling back to "" or GONE.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_record, null);
            holder.item_record_status_text = ((TextView) convertView.findViewById(R.id.item_record_status_text));
            holder.item_record_orderNo = ((TextView) convertView.findViewById(R.id.item_record_orderNo));
            holder.item_record_orderType = ((TextView) convertView.findViewById(R.id.item_record_orderType));//订单类型
            holder.item_record_orderTotal = ((TextView) convertView.findViewById(R.id.item_record_orderTotal));
            holder.item_record_createTime = ((TextView) convertView.findViewById(R.id.item_record_createTime));
            holder.item_record_goodsName_rl = ((RelativeLayout) convertView.findViewById(R.id.item_record_goodsName_rl));
            holder.item_record_goodsName_tv = ((TextView) convertView.findViewById(R.id.item_record_goodsName_tv));
            holder.item_record_line =  convertView.findViewById(R.id.item_record_line);
            holder.item_record_pay =  ((TextView) convertView.findViewById(R.id.item_record_pay));//支付
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderBean.Res.Data data = items.get(position);
        String orderPayStatus = data.orderPayStatus;
        String orderPayStatus_text = "";
        // This default colour stays for OVERDUE and for every unknown status.
        int color = R.color.top_center;
        // orderPayStatus must not be null, because equals is called on it directly.
        if (orderPayStatus.equals("WAITPAY")) {
            orderPayStatus_text = "待支付";
            color = R.color.weizhifu;
            holder.item_record_line.setVisibility(View.VISIBLE);
            holder.item_record_pay.setVisibility(View.VISIBLE);
        } else if (orderPayStatus.equals("PAYED")) {
            orderPayStatus_text = "已支付";
            color = R.color.yizhifu;
            holder.item_record_line.setVisibility(View.GONE);
            holder.item_record_pay.setVisibility(View.GONE);
        } else if (orderPayStatus.equals("OVERDUE")) {
            orderPayStatus_text = "已过期";
            holder.item_record_line.setVisibility(View.GONE);
            holder.item_record_pay.setVisibility(View.GONE);
        }else{
            orderPayStatus_text = "已完结";
            holder.item_record_line.setVisibility(View.GONE);
            holder.item_record_pay.setVisibility(View.GONE);
        }
        holder.item_record_status_text.setText(orderPayStatus_text);
        holder.item_record_status_text.setTextColor(context.getResources().getColor(color));
        // Null or empty sets "" rather than skipping, so a recycled row does not keep another
        // order's number.
        if(!TextUtils.isEmpty( data.orderNo)){
            holder.item_record_orderNo.setText(data.orderNo);
        }else{
            holder.item_record_orderNo.setText("");
        }
        String orderType = data.orderType;
        String orderType_text = "";
        String goodsId = "";
        String orderPayNo = "";
        String goodsName = "";
        String buyNumber = "";
        String buyPrice = "";
        String orderTotal = "";

        // orderType must not be null. Only the exact value RECHARGE hides the goods line; anything
        // else counts as a purchase.
        if (orderType.equals("RECHARGE")) {
            orderType_text = "充值";
            holder.item_record_goodsName_rl.setVisibility(View.GONE);
        } else {
            orderType_text = "购买";
            holder.item_record_goodsName_rl.setVisibility(View.VISIBLE);
            // Cleared first because the goods text is only written when the first item passes the
            // checks below.
            holder.item_record_goodsName_tv.setText("");
            // Only the first order item is shown. orderItemsList must be non-null for purchase
            // orders.
            if (data.orderItemsList.size() > 0 && data.orderItemsList.get(0)!=null) {
                goodsId = data.orderItemsList.get(0).goodsId;
                goodsName = data.orderItemsList.get(0).goodsName;
                buyNumber = data.orderItemsList.get(0).buyNumber;
                buyPrice = data.orderItemsList.get(0).buyPrice;
                // For example, goodsName "Tea" and buyNumber "2" give "Tea* 2". goodsName must not
                // be null here.
                if(!goodsName.equals("") || buyNumber!=null){
                    holder.item_record_goodsName_tv.setText(goodsName + "* " + buyNumber);
                }
            }
        }
        holder.item_record_orderType.setText(orderType_text);
        if(!TextUtils.isEmpty(data.orderTotal)){
            orderTotal = data.orderTotal;
            holder.item_record_orderTotal.setText(data.orderTotal);
        }else{
            holder.item_record_orderTotal.setText("");
        }
        if(!TextUtils.isEmpty( data.createTime)){
            holder.item_record_createTime.setText(data.createTime);
        }else{
            holder.item_record_createTime.setText("");
        }
        orderPayNo = data.orderPayNo;
        // Final copies are needed because goodsId and the others are reassigned above, so the
        // anonymous listener cannot capture them. For recharge orders the goods values stay "".
        final String finalOrderType = orderType;
        final String finalGoodsId = goodsId;
        final String finalBuyNumber = buyNumber;
        final String finalGoodsName = goodsName;
        final String finalOrderPayNo = orderPayNo;
        final String finalOrderTotal = orderTotal;
        final String id = data.id;
        final String finalBuyPrice = buyPrice;
        // Re-attached on every bind so that a recycled button acts on this row's data. It is
        // attached even when the button is hidden.
        holder.item_record_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPayWay = new Intent(context, PayWayActivity.class);
                Bundle bundle = new Bundle();
                // These keys, spelling included, are what PayWayActivity must read from the
                // "bundle" extra.
                bundle.putString("buy_price", finalBuyPrice);
                bundle.putString("buy_mumber", finalBuyNumber);
                bundle.putString("buy_amount", finalOrderTotal);
                bundle.putString("goodsName",finalGoodsName);
                bundle.putString("goodsId",finalGoodsId);
                bundle.putString("orderPayNo",finalOrderPayNo);
                bundle.putString("orderType", finalOrderType);
                bundle.putString("id", id);
                intentPayWay.putExtra("bundle", bundle);
                context.startActivity(intentPayWay);
                // Sets the origin flag in HSGlobal right after startActivity.
                HSGlobal.getInstance().setIsFromWhrer("WalletRecordActivity");
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView item_record_orderType;
        private TextView item_record_orderTotal;
        private TextView item_record_createTime;
        private TextView item_record_status_text;
        private TextView item_record_orderNo;
        private RelativeLayout item_record_goodsName_rl;
        private TextView item_record_goodsName_tv;
        private TextView item_record_pay;//支付
        private View item_record_line;
    }
    public void setNewData(List<OrderBean.Res.Data> items) {
        // Replaces the reference and then notifies, so the ListView asks again for count and rows.
        this.items = items;
        notifyDataSetChanged();
    }
}
