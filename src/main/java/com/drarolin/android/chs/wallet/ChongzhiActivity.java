/*
 * Runs a recharge screen: it fetches preset amounts from a server, shows them in a grid followed
 * by one free-entry cell, checks the chosen amount, then posts a recharge order and passes the
 * returned order to a payment request. Every request runs on the thread pool and sends its
 * response string to the handler as a Message; the handler switches on msg.what and closes the
 * progress dialog first. The fields amount, isCanClick and data carry state between the grid, the
 * pay button, the order request and the payment step. The order request must succeed and set data
 * before gotoAlipay reads it, and onResp then receives the payment outcome.
 */
package com.drarolin.android.chs.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selvemex.android.chs.pay.BaseResp;
import com.selvemex.android.chs.pay.IEventHandler;
import com.selvemex.android.chs.pay.PayReq;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.OrderInfoBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChongzhiActivity extends BaseActivity implements View.OnClickListener, IEventHandler {

    private static final String TAG = "tag";
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.gv_gridView)
    private GridView gv_gridView;
    @ViewInject(R.id.rl_chongzhi_zhifu)
    private RelativeLayout rl_chongzhi_zhifu;
    @ViewInject(R.id.tv_chongzhi_zhifu)
    private TextView tv_chongzhi_zhifu;

    private PopupWindow popupWindow;
    /**
     * Sent as the orderPayType form field by saveOrderInfo. The pop-up's Alipay option sets it to
     * "ALIPAY" before saving the order, and that is the only value the code here assigns.
     */
    private String orderPayType = "ALIPAY";

    /**
     * Caches the title view of a preset cell on the cell's tag, so a reused view in getView skips
     * findViewById.
     */
    public final class ViewHolder {
        public TextView title;
    }

    /**
     * The four values below are the msg.what codes the handler switches on. CONNCT_ERROR is shared
     * by the list, save and update requests, so a failure in any of them shows the same toast.
     */
    private final int CONNCT_OK = 0;
    private final int CONNCT_ERROR = 1;
    private static final int SAVE_ORDER_CONNCT_OK = 2;
    private static final int UPDATE_ORDER_CONNCT_OK = 3;

    /**
     * Set to this in onCreate. The adapter, the toasts and PayReq use it as their Context.
     */
    private ChongzhiActivity context;
    private ToastUtil toastUtil;
    private String memberId;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    private ProgressDialog progressDialog;

    /**
     * Preset amounts taken from res.data of the list response. The adapter shows one extra edit
     * cell after them, so its grid position mList.size() is the edit cell and has no entry here.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * The amount currently chosen. It is empty until a preset is tapped or text is typed. For
     * presets, "¥" and "," are removed, so "1,000" becomes "1000". onClick parses it,
     * saveOrderInfo sends it as price and total, and gotoAlipay uses it as totalFee.
     */
    private String amount = "";
    /**
     * Gates the pay button. It is true after a preset is tapped, or after a typed amount from 100
     * to 10000, or a non-empty box is tapped. It becomes false when the edit box gains focus or
     * the typed value is out of range.
     */
    private boolean isCanClick = false;
    /**
     * Set only in onResp on a successful payment. The back button reads it to return RESULT_OK.
     */
    private boolean isChongzhiSuccess = false;
    /**
     * Passed as the Pay_result extra to PaySubmitResultActivity. Nothing here assigns it after its
     * initial 0.
     */
    private int flag_result = 0;

    /**
     * A Handler created with no Looper argument binds to the thread that builds this activity
     * field. That is the main thread, so the UI work below runs there even though the responses
     * arrive from network callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Every message, including UPDATE_ORDER_CONNCT_OK, ends the dialog shown by the
            // request that produced it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (what) {
                // Expects {"code":"0","res":{"data":[...]}}. A missing key makes getString or
                // getJSONObject throw a JSONException, which is caught below, so the grid stays
                // empty. A non-"0" code is ignored without a message.
                case CONNCT_OK:
                    String result = (String) msg.obj;
                    Log.e(TAG, "返回结果列表 :result " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.getString("code");
                        if (TextUtils.equals(code, "0")) {
                            JSONObject res = jsonObject.getJSONObject("res");
                            JSONArray data = res.getJSONArray("data");
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    String s = data.getString(i);
                                    mList.add(s);
                                }
                            }
                            // The adapter and the click listener are installed only when at least
                            // one preset arrived. With an empty data array the grid gets no
                            // adapter at all.
                            if (mList.size() > 0) {
                                MyAdapter mAdapter = new MyAdapter(context);
                                gv_gridView.setAdapter(mAdapter);
                                gv_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The edit cell is the adapter's last position. While it
                                        // is on screen it is also the last child, where its views
                                        // are found; scrolled off, the last child is a preset and
                                        // both views are null.
                                        EditText et_view = (EditText) parent.getChildAt(parent.getChildCount() -1).findViewById(R.id.et_item_chongzhi_amount);
                                        RelativeLayout rl_view_fo = (RelativeLayout) parent.getChildAt(parent.getChildCount() -1).findViewById(R.id.rl_item_chongzhi_amount1);
                                        // The last adapter position is the free-entry cell (see
                                        // MyAdapter.getCount). Every other position is a preset
                                        // from mList.
                                        if (position == parent.getCount() - 1) {
                                            Log.e(TAG, " 条目" + position);
                                            // Focus moves from the cell's container to its
                                            // EditText. Gaining focus runs the listener set in
                                            // getView, which greys the pay button and clears
                                            // isCanClick. The text check below then decides
                                            // whether paying is allowed again.
                                            rl_view_fo.setFocusable(false);
                                            et_view.setFocusable(true);
                                            et_view.setFocusableInTouchMode(true);
                                            et_view.requestFocus();
                                            et_view.findFocus();
                                            Log.e(TAG, "获取焦点 ");
                                            String et_s = et_view.getText().toString().trim();
                                            // An empty box leaves nothing to pay, so the button
                                            // stays disabled.
                                            if (et_s.equals("") ) {
                                                isCanClick = false;
                                            } else {
                                                // Every child except the last is a preset cell. Each
                                                // one is reset to a white background with orange
                                                // text before the typed amount takes over.
                                                for (int i = 0; i < parent.getChildCount() -1; i++) {
                                                    RelativeLayout rl_view_all = (RelativeLayout) parent.getChildAt(i).findViewById(R.id.rl_item_chongzhi_amount);
                                                    rl_view_all.setBackgroundColor(Color.parseColor("#ffffff"));
                                                    TextView tv_view_all = (TextView) parent.getChildAt(i).findViewById(R.id.tv_item_chongzhi_amount);
                                                    tv_view_all.setTextColor(Color.parseColor("#EE7316"));
                                                }
                                                // The typed text is used as is, with no range check
                                                // in this branch. onClick checks the 100–10000 range
                                                // and the number format before the pop-up opens.
                                                amount = et_s;
                                                Log.e(TAG, "et_s:充值金额  " + et_s);
                                                tv_chongzhi_zhifu.setTextColor(Color.parseColor("#ffffff"));
                                                rl_chongzhi_zhifu.setBackgroundResource(R.drawable.retangle_wallet_ee7316_shape);
                                                isCanClick = true;
                                            }
                                        } else {
                                            // The edit cell's views are null when it is scrolled
                                            // off screen, so clearing it is skipped then.
                                            if (et_view != null) {
                                                rl_view_fo.setFocusable(true);
                                                // Clearing the text runs afterTextChanged, which
                                                // un-highlights all presets and, because the text is
                                                // now empty, leaves amount alone. This must happen
                                                // before the tapped cell is highlighted below, or
                                                // that highlight would be wiped.
                                                et_view.setText("");
                                                et_view.clearFocus();
                                            }
                                            // Resets every on-screen preset so that only the
                                            // tapped one ends up orange.
                                            for (int i = 0; i < parent.getChildCount() -1; i++) {
                                                RelativeLayout rl_view_all = (RelativeLayout) parent.getChildAt(i).findViewById(R.id.rl_item_chongzhi_amount);
                                                rl_view_all.setBackgroundColor(Color.parseColor("#ffffff"));
                                                TextView tv_view_all = (TextView) parent.getChildAt(i).findViewById(R.id.tv_item_chongzhi_amount);
                                                tv_view_all.setTextColor(Color.parseColor("#EE7316"));
                                            }
                                            String s = mList.get(position);
                                            // Strips the currency sign and thousands separators.
                                            // For example, "¥5,000" or "5,000" becomes "5000",
                                            // which then passes Double.parseDouble and the regex
                                            // in onClick.
                                            amount = s.replace("¥", "").replace(",", "");
                                            Log.e(TAG, "充值的面额 s <> " + amount);
                                            // Highlights the tapped cell with an orange background
                                            // and white text, and enables the pay button's look.
                                            RelativeLayout rl_view =(RelativeLayout) view.findViewById(R.id.rl_item_chongzhi_amount);
                                            rl_view.setBackgroundColor(Color.parseColor("#EE7316"));
                                            TextView tv_view =(TextView) view.findViewById(R.id.tv_item_chongzhi_amount);
                                            tv_view.setTextColor(Color.parseColor("#ffffff"));
                                            tv_chongzhi_zhifu.setTextColor(Color.parseColor("#ffffff"));
                                            rl_chongzhi_zhifu.setBackgroundResource(R.drawable.retangle_wallet_ee7316_shape);
                                            isCanClick = true;
                                            // Typed entry has been abandoned for a preset, so the
                                            // soft keyboard is hidden.
                                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CONNCT_ERROR:
                    // Reached from a failure of any of the three requests.
                    toastUtil.ToastForClient("网络连接失败");
                    break;
                // On code "0", Gson maps the whole response into OrderInfoBean. Its res.data is
                // stored in data, the pop-up is closed and payment starts. Any other code shows
                // res.msg from the server.
                case SAVE_ORDER_CONNCT_OK:
                    String resultChongzhi = (String) msg.obj;
                    Log.e(TAG, "handleMessage: 充值 返回 resultChongzhi " + resultChongzhi);
                    try {
                        JSONObject jsonObject = new JSONObject(resultChongzhi);
                        String code = jsonObject.getString("code");
                        if (TextUtils.equals(code, "0")) {//充值请求成功
                            Gson gson = new Gson();
                            OrderInfoBean orderInfoBean = gson.fromJson(resultChongzhi, OrderInfoBean.class);
                            // gotoAlipay and updateOrderInfoByCompletionOfPayment read order
                            // numbers and items from this field, so it must be set before either
                            // runs.
                            data = orderInfoBean.res.data;
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                            gotoAlipay();
                        } else {
                            JSONObject res = jsonObject.getJSONObject("res");
                            String msg1 = res.getString("msg");
                            toastUtil.ToastForClient(msg1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The handler does nothing for this response beyond closing the dialog.
                case UPDATE_ORDER_CONNCT_OK:
                    break;
            }
        }
    };
    private RelativeLayout rl_view_fo;
    /**
     * The order returned by saveOrderInfo. It holds orderPayNo, orderNo, orderTotal and
     * orderItemsList, and stays null until a save succeeds.
     */
    private OrderInfoBean.Res.Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because view injection looks up the annotated
        // ids in it.
        setContentView(R.layout.activity_chongzhi);
        context = this;
        toastUtil = ToastUtil.getInstance(this);
        threadPoolProxy = ThreadManager.getInstance();
        initView();
        // Runs after initView because the handler's list case uses gv_gridView, which injection
        // fills in.
        loadGridList();
    }

    /**
     * Shows the dialog, then posts to the config-items URL from a pool thread. The response string
     * goes to the handler as CONNCT_OK, or CONNCT_ERROR on failure; the handler does the parsing.
     */
    private void loadGridList() {
        // One dialog is created lazily and reused by all three requests, with its message changed
        // for each.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("获取列表数据中...");
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_queryRechangeConfigItems;
                OkHttpUtils.post()
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e(TAG, "onError: 联网 失败 ");
                                handler.sendEmptyMessage(CONNCT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what = CONNCT_OK;
                                message.obj = s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

    private void initView() {
        x.view().inject(this);
        top_title.setText("充值");
        top_back.setOnClickListener(this);
        rl_chongzhi_zhifu.setOnClickListener(this);
        tv_chongzhi_zhifu.setTextColor(Color.parseColor("#C1C1C1"));
        rl_chongzhi_zhifu.setBackgroundResource(R.drawable.retangle_wallet_f4f4f4_shape);
        // The member id is read once here and sent with both order requests.
        memberId = HSGlobal.getInstance().getUserID();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Returning to the caller reports RESULT_OK only when a recharge payment succeeded
                // in this screen.
                if (isChongzhiSuccess) {
                    // RESULT_OK is returned only after a successful recharge.
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.rl_chongzhi_zhifu:
                // With no amount chosen, a tap on the pay button does nothing.
                if (!amount.equals("")) {
                    Double chongMoney = Double.parseDouble(amount);
                    // The bounds are inclusive. For example, 50 gives a toast, while 100 and 10000
                    // pass on to the format check.
                    if (chongMoney < 100 || chongMoney > 10000) {
                        ToastUtil.getInstance(this).ToastForClient("充值金额必须在100-10000之间");
                    } else {
                        // The whole part is either 0 or 1–10 digits with no leading zero, with up
                        // to two decimals allowed. For example, "150.5" matches, while "0150" and
                        // "150.555" do not.
                        String regex = "^(([1-9]\\d{0,9})|0)(\\.\\d{1,2})?$";
                        boolean matches = amount.matches(regex);
                        if (!matches) {
                            toastUtil.ToastForClient("请正确填写充值金额");
                        } else {
                            // Both checks above must pass and isCanClick must be true before the
                            // payment pop-up opens.
                            if (isCanClick) {
                                showPopWindow();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Builds a full-screen pop-up with three actions. Alipay saves the order, whose success leads
     * to gotoAlipay through the handler. The bank card option only logs. Cancel closes the pop-up.
     * The popup is kept in a field so the handler and onResp can dismiss it.
     */
    private void showPopWindow() {
        View convert = LayoutInflater.from(this).inflate(R.layout.popwindow_chongzhi, null);
        popupWindow = new PopupWindow(convert);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(convert);//给popupWindow设置内容
        TextView tv_pop_alipay = (TextView) convert.findViewById(R.id.ll_pop_alipay);
        TextView tv_pop_unionpay = (TextView) convert.findViewById(R.id.ll_pop_unionpay);
        LinearLayout ll_pop_quxiao = (LinearLayout) convert.findViewById(R.id.ll_pop_quxiao);
        tv_pop_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderPayType = "ALIPAY";
                if (!amount.equals("")) {
                    // Rejects the three zero spellings listed, with a toast asking the user to
                    // choose an amount.
                    if (!TextUtils.equals("0", amount) && !TextUtils.equals("0.00", amount) && !TextUtils.equals("0.0", amount)) {
                        saveOrderInfo();
                        Log.e(TAG, "onClick: 支付宝");
                    } else {
                        Toast.makeText(ChongzhiActivity.this, "请选择充值金额", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        tv_pop_unionpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: 银行卡");
            }
        });
        ll_pop_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消了
                popupWindow.dismiss();//dismiss() : 关闭消失
            }
        });
        //设置POPUPWINDOW的动画效果
        popupWindow.setAnimationStyle(R.style.loadFromBottom);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_chongzhi, null);
        // The freshly inflated layout is passed only as the parent argument. The pop-up is placed
        // at the bottom with no offset.
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);//第一个参数是父视图,第二个是位置,第三，四个参数是偏移
    }

    /**
     * Returns a new array of five fixed labels, each time it is called, in the "¥" and comma
     * format that the click handler strips off.
     */
    public String[] getDate() {
        String[] dates = new String[]{"¥1,000", "¥2,000", "¥5,000", "¥10,000", "¥20,000"};
        return dates;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Posts a recharge order with one line item whose price is amount and quantity is 1, and a
     * total equal to amount. The response goes to the handler as SAVE_ORDER_CONNCT_OK.
     */
    private void saveOrderInfo() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("充值提交中...");
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_saveOrderInfo;
                // The fields are sent as form parameters. The indexed names "orderItemsList[0].…"
                // describe the first and only item of the order.
                Map<String, String> params = new HashMap<>();
                params.put("memberId", memberId);//会员ID
                params.put("orderPayType", orderPayType);//支付方式
                params.put("orderType", "RECHARGE");//订单类型
                params.put("orderTotal", amount);//充值金额
                params.put("orderItemsList[0].buyPrice", amount);
                params.put("orderItemsList[0].buyNumber", "1");
                Log.e(TAG, " 充值金额  amount " + amount);
                Log.e(TAG, "run: params " + params);
                OkHttpUtils.post()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e(TAG, "onError: 联网 失败 ");
                                handler.sendEmptyMessage(CONNCT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what = SAVE_ORDER_CONNCT_OK;
                                message.obj = s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

    /**
     * Builds a channel-1 payment request from the saved order. It uses the first item's goodsName
     * as the title (falling back to "充值" when empty), amount as the fee and orderPayNo as the
     * trade number. The outcome comes back through onResp, which is registered as the listener.
     */
    private void gotoAlipay() {
        PayReq request = new PayReq(context);
        request.channel = 1; // 使用支付宝支付
        // Reads the first order item, so the saved order must contain at least one item.
        String goodsName = data.orderItemsList.get(0).goodsName;
        if (goodsName == null || goodsName.equals("")) {
            goodsName = "充值";
        }
        request.title = goodsName; // 商品名字
        request.totalFee = amount; // 商品价格
        request.out_trade_no = data.orderPayNo; // 订单号
        request.pay(); // 调用支付
        request.setmListener(this);
        Log.e(TAG, "gotoAlipay: 描述 : " + request.title + " 总金额 " + request.totalFee + "<>支付订单号 " + data.orderPayNo + " 实际订单号 " + data.orderNo);
    }

    /**
     * Handles only result channel 1. Status "1" means success: the pop-up closes, the success flag
     * is set, the result screen opens and this activity finishes. Status "4" means the result is
     * still being confirmed. Any other status shows a payment failure toast.
     */
    @Override
    public void onResp(BaseResp resp) {
        String status = resp.status;
        switch (resp.resultChannel) {
            case 1:
                if (TextUtils.equals(status, "1")) {//支付成功
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    isChongzhiSuccess = true;
                    Intent intentSuccess = new Intent(this, PaySubmitResultActivity.class);
                    intentSuccess.putExtra("Pay_result", flag_result);
                    startActivity(intentSuccess);
                    finish();
                } else if (TextUtils.equals(status, "4")) {//支付结果确认中
                    Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /*
    * 更新订单状态接口
    * */
    private void updateOrderInfoByCompletionOfPayment() {
        // Sends orderPayNo as trade_no together with orderNo and orderTotal from data, so data
        // must already hold a saved order. The response goes to the handler as
        // UPDATE_ORDER_CONNCT_OK.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("充值提交中...");
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_updateOrderInfoByCompletionOfPayment;
                Map<String, String> params = new HashMap<>();
                params.put("memberId", memberId);//会员ID
                params.put("trade_no", data.orderPayNo);//支付订单号
                params.put("orderNo", data.orderNo);//订单编号
                params.put("total_fee", data.orderTotal);//订单金额
                Log.e(TAG, "run: params " + params);
                OkHttpUtils.post()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e(TAG, "onError: 联网 失败 ");
                                handler.sendEmptyMessage(CONNCT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what = UPDATE_ORDER_CONNCT_OK;
                                message.obj = s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }


    /**
     * Shows one preset cell per mList entry plus a trailing edit cell. For example, five presets
     * give six cells: positions 0–4 are presets and position 5 is the edit cell.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            Log.e(TAG, "mList: "+mList);
        }

        @Override
        public int getCount() {
            return mList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Valid only for preset positions 0 to mList.size()-1. The edit cell has no backing
            // entry.
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The edit cell is inflated fresh instead of reusing convertView. A recycled preset
            // layout would not contain the EditText, and each inflation gets its own new
            // listeners.
            if (position == getCount() - 1) {
                convertView = mInflater.inflate(R.layout.item_chongzhi_amount_edit, null);
                EditText editText = (EditText) convertView.findViewById(R.id.et_item_chongzhi_amount);
                //获取焦点之后将其他被选中条目的背景置为默认值
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Focusing the box un-highlights every preset on screen (the box, the
                        // last cell, is then the last child) and disables pay until a valid
                        // amount is typed.
                        if (hasFocus) {
                            for (int i = 0; i < parent.getChildCount() -1; i++) {
                                RelativeLayout rl_view_all = (RelativeLayout) parent.getChildAt(i).findViewById(R.id.rl_item_chongzhi_amount);
                                rl_view_all.setBackgroundColor(Color.parseColor("#ffffff"));
                                TextView tv_view_all = (TextView) parent.getChildAt(i).findViewById(R.id.tv_item_chongzhi_amount);
                                tv_view_all.setTextColor(Color.parseColor("#EE7316"));
                            }
                            tv_chongzhi_zhifu.setTextColor(Color.parseColor("#C1C1C1"));
                            rl_chongzhi_zhifu.setBackgroundResource(R.drawable.retangle_wallet_f4f4f4_shape);
                            isCanClick = false;
                            Log.e(TAG, ": edit 获取 焦点 事件 ");
                        } else {
                            Log.e(TAG, ": edit 失去 焦点 事件 ");
                        }
                    }
                });
                //监听最后一个edit的 输入变化
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any change to the text resets every on-screen preset except the last
                        // child, which is the edit cell while it is visible.
                        for (int i = 0; i < parent.getChildCount() -1; i++) {
                            RelativeLayout rl_view_all = (RelativeLayout) parent.getChildAt(i).findViewById(R.id.rl_item_chongzhi_amount);
                            rl_view_all.setBackgroundColor(Color.parseColor("#ffffff"));
                            TextView tv_view_all = (TextView) parent.getChildAt(i).findViewById(R.id.tv_item_chongzhi_amount);
                            tv_view_all.setTextColor(Color.parseColor("#EE7316"));
                        }
                        String textNum = s.toString();
                        // Empty text leaves amount and isCanClick as they were.
                        if (!textNum.equals("")) {
                            // For example, "250" sets amount to "250" and enables the button. "50"
                            // still sets amount to "50" but disables it, so both isCanClick and
                            // onClick's range check stop the payment.
                            int num = Integer.parseInt(textNum);
                            if (num < 100 || num > 10000) {
                                amount = s.toString();
                                tv_chongzhi_zhifu.setTextColor(Color.parseColor("#C1C1C1"));
                                rl_chongzhi_zhifu.setBackgroundResource(R.drawable.retangle_wallet_f4f4f4_shape);
                                isCanClick = false;
                            } else {
                                //修改按钮状态
                                amount = s.toString();
                                tv_chongzhi_zhifu.setTextColor(Color.parseColor("#ffffff"));
                                rl_chongzhi_zhifu.setBackgroundResource(R.drawable.retangle_wallet_ee7316_shape);
                                isCanClick = true;
                            }
                        }
                    }
                });

            } else {
                ViewHolder holder;
                // Preset views are reused when offered. Their ViewHolder tag holds the title view,
                // so only the text is replaced.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_chongzhi_amount, null);
                    holder = new ViewHolder();
                    holder.title = (TextView) convertView.findViewById(R.id.tv_item_chongzhi_amount);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                String s = mList.get(position);
                // The label is the server string with "¥" added in front. The click handler
                // removes that sign again when it sets amount.
                holder.title.setText("¥" + s);
            }
            return convertView;
        }
    }
}
