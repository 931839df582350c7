/*
 * Shows the member's wallet: the account balance, with its whole and fractional parts in separate
 * views, plus a pull-to-refresh list of goods that can be bought. Each network call is submitted
 * to the shared thread pool as an OkHttpUtils request. Its callback posts a Message to the
 * handler, which parses the reply and updates the views and the HSGlobal cache. A buy button on a
 * list row opens a popup where the user picks a count from 1 to 99 and goes on to PayWayActivity.
 * Returning from the payment, recharge or record screen with RESULT_OK, or restarting the
 * activity, re-fetches the balance. initView must run before getAccountFromNet because it sets
 * userID, which is the memberId that request sends.
 */
package com.drarolin.android.chs.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.GoodsInfoBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.Arith;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.pullableview.PullToRefreshLayout;
import com.drarolin.android.chs.view.pullableview.PullableListView;
import com.drarolin.android.chs.wallet.pulltorefresh.MyGoodsInfoListener;
import com.drarolin.android.chs.utils.JsonUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the click listener for the back button, the order-center button and the recharge row;
 * list rows and the popup use their own listeners.
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.top_submit)
    private RelativeLayout top_submit;
    @ViewInject(R.id.top_right)
    private TextView top_right;

    @ViewInject(R.id.rl_wallet_chongzhi)
    private RelativeLayout rl_wallet_chongzhi;

    @ViewInject(R.id.tv_wallet_yue_zheng)
    private TextView tv_wallet_yue_zheng;
    @ViewInject(R.id.tv_wallet_yue_yu)
    private TextView tv_wallet_yue_yu;
    @ViewInject(R.id.tv_wallet_jichu)
    private TextView tv_wallet_jichu;
    @ViewInject(R.id.tv_wallet_xiangqing)
    private TextView tv_wallet_xiangqing;

    @ViewInject(R.id.content_view)
    private PullableListView content_view;

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refresh_view;
    private ToastUtil toastUtil;
    /**
     * Filled from the account reply and copied into HSGlobal, so other screens read the same
     * values.
     */
    private String baseNumber, detailNumber, totalAmount;
    private String userID;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    private WallAdapter wallAdapter;
    /**
     * CONNCT_OK, CONNCT_ERROR and ACCOUNT_CONNCT_OK are handler message codes; ZHIFU and CHONGZHI
     * are startActivityForResult request codes checked in onActivityResult.
     */
    private final int CONNCT_OK = 0;
    private final int CONNCT_ERROR = 1;
    private final int ACCOUNT_CONNCT_OK = 2;
    private final int ZHIFU = 3;
    private final int CHONGZHI = 4;
    private WalletActivity context;
    private GoodsInfoBean goodsInfoBean;
    /**
     * Both the adapter and the refresh listener receive this list object; a successful reply
     * replaces the reference rather than copying into it.
     */
    private List<GoodsInfoBean.Res.Data> adapterDatas = new ArrayList<GoodsInfoBean.Res.Data>();
    private PopupWindow popupWindow;
    private TextView tv_pop_wallet_buy_money, tv_pop_wallet_buy_amount, tv_pop_wallet_buy_btn;
    private ImageView iv_pop_wallet_buy_remove, iv_pop_wallet_buy_add;
    private static final String TAG = "tagg";
    /**
     * Created as a field while the activity is built on the main thread, so every message is
     * handled there and views can be touched safely; both network paths report only through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // The progress dialog is dismissed on every message, so whichever reply arrives first,
            // account or list, hides it.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (what) {
                case CONNCT_OK:
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                    // Clearing first means any failure below leaves an empty list, and
                    // initListView then shows no rows.
                    adapterDatas.clear();

                    String result = (String) msg.obj;
                    Log.e(TAG, "列表: result " + result);
                    Gson gson = new Gson();
                    goodsInfoBean = JsonUtil.fromJson(gson, result, GoodsInfoBean.class);
                    // A code of "0" means success; any other code shows the server's message
                    // instead of items, or the network failure when the reply has none.
                    if (goodsInfoBean != null && TextUtils.equals("0", goodsInfoBean.code)) {
                        // A successful reply with no items shows the server message and keeps the
                        // cleared list.
                        if (goodsInfoBean.res.data != null && goodsInfoBean.res.data.size() != 0) {
                            adapterDatas = goodsInfoBean.res.data;
                        } else {
                            toastUtil.ToastForClient(goodsInfoBean.res.msg);
                        }
                    } else {
                        toastUtil.ToastForClient(goodsInfoBean != null && goodsInfoBean.res != null ? goodsInfoBean.res.msg : "网络连接失败");
                    }
                    // Runs on every outcome of this branch, so the list always matches what this
                    // reply produced.
                    initListView();
                    break;
                // Both requests send this code on failure, so a failed balance fetch and a failed
                // list fetch show the same toast.
                case CONNCT_ERROR:
                    toastUtil.ToastForClient("网络连接失败");
                    break;
                case ACCOUNT_CONNCT_OK:
                    String resultAccount = (String) msg.obj;
                    Log.e(TAG, "账户信息: result " + resultAccount);
                    JSONObject jsonObject = null;
                    try {
                        // getString and getJSONObject throw when a key is missing, and the catch
                        // below ends the update; if totalBillingAmount is absent, the three fields
                        // are already assigned but neither HSGlobal nor the views change.
                        jsonObject = new JSONObject(resultAccount);
                        String code = jsonObject.getString("code");
                        // A non-zero code is ignored and the old balance stays on screen.
                        if (TextUtils.equals("0", code)) {
                            JSONObject res = jsonObject.getJSONObject("res");
                            JSONObject data = res.getJSONObject("data");
                            baseNumber = data.getString("baseNumber");
                            detailNumber = data.getString("detailNumber");
                            totalAmount = data.getString("totalAmount");
                            String totalBillingAmount = data.getString("totalBillingAmount");

                            HSGlobal.getInstance().setBaseNumber(baseNumber);
                            HSGlobal.getInstance().setDetailNumber(detailNumber);
                            HSGlobal.getInstance().setTotalAmount(totalAmount);
                            HSGlobal.getInstance().setTotalBillingAmount(totalBillingAmount);

                            tv_wallet_jichu.setText(baseNumber);
                            tv_wallet_xiangqing.setText(detailNumber);

                            // The total is split at its last dot, for example "123.45" gives "123"
                            // and ".45"; a total with no dot, such as "100", shows as "100" and
                            // ".00".
                            if (totalAmount.contains(".")) {

                                String substring1 = totalAmount.substring(0, totalAmount.lastIndexOf("."));
                                String substring2 = totalAmount.substring(totalAmount.lastIndexOf(".") + 1);
                                tv_wallet_yue_zheng.setText(substring1);
                                tv_wallet_yue_yu.setText("." + substring2);
                            } else {
                                tv_wallet_yue_zheng.setText(totalAmount);
                                tv_wallet_yue_yu.setText(".00");
                            }

                            Log.e(TAG, "账户余额 ： totalAmount 《》 " + totalAmount);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    break;
                default:
                    break;

            }
        }
    };
    private ProgressDialog progressDialog;
    private Boolean isBuying = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        Log.e(TAG, "onCreate: WalletActivity ");
        context = this;
        toastUtil = ToastUtil.getInstance(this);
        threadPoolProxy = ThreadManager.getInstance();
        // initView has to come first: it injects the views the handler writes to and reads userID,
        // which getAccountFromNet sends.
        initView();
        getAccountFromNet();
        loadGoodList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: WalletActivity ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes the balance whenever the activity comes back after being stopped, for example
        // after a payment screen; onActivityResult may also refresh it, so two requests can go
        // out.
        getAccountFromNet();
        Log.e(TAG, "onRestart: WalletActivity");
    }

    /**
     * Rebuilds the balance views from the HSGlobal cache, splitting totalAmount at its last dot
     * into the whole and fractional parts.
     */
    private void getAccount() {
        baseNumber = HSGlobal.getInstance().getBaseNumber();
        detailNumber = HSGlobal.getInstance().getDetailNumber();
        totalAmount = HSGlobal.getInstance().getTotalAmount();

        tv_wallet_jichu.setText(baseNumber);
        tv_wallet_xiangqing.setText(detailNumber);
        String substring1 = totalAmount.substring(0, totalAmount.lastIndexOf("."));
        String substring2 = totalAmount.substring(totalAmount.lastIndexOf(".") + 1);
        tv_wallet_yue_zheng.setText(substring1);
        tv_wallet_yue_yu.setText("." + substring2);

        Log.e(TAG, "getAccount:  账户 余额 " + totalAmount + "  <> " + totalAmount.length());
    }

    /**
     * Submits one task to the thread pool, which starts an OkHttpUtils POST; the callbacks only
     * wrap the outcome in a Message, and the handler does the parsing.
     */
    private void getAccountFromNet() {
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_queryMemberAccountByMemberId;
                OkHttpUtils
                        .post()
                        .url(url)
                        .addParams("memberId", userID)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                handler.sendEmptyMessage(CONNCT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what = ACCOUNT_CONNCT_OK;
                                message.obj = s;
                                // A new Message is built for each reply, with the raw body as obj
                                // for the ACCOUNT_CONNCT_OK branch.
                                handler.sendMessage(message);

                            }
                        });
            }
        });
    }

    /**
     * Reuses a single ProgressDialog across calls and shows it before the request starts; the
     * handler dismisses it on the first reply of either kind.
     */
    private void loadGoodList() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("处理数据中...");
        progressDialog.setIcon(R.mipmap.group);
        progressDialog.show();

        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                // Asks for page 1 with a page size of 3, passed in the query string of a POST.
                String url = UrlConstantUtil.URL_queryGoodsInfoList + "?pageSize=3&page=1";
                OkHttpUtils
                        .post()
                        .url(url)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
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
        // Must run before any injected field is touched.
        x.view().inject(this);

        top_title.setText("购买充值");

        top_back.setOnClickListener(this);
        top_submit.setOnClickListener(this);
        // The header's right button is made visible and labelled as the order center; its click
        // opens the record screen.
        top_submit.setVisibility(View.VISIBLE);

        top_right.setText("订单中心");
        rl_wallet_chongzhi.setOnClickListener(this);

        userID = HSGlobal.getInstance().getUserID();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.rl_wallet_chongzhi://充值
                Intent intentChongzhi = new Intent(this, ChongzhiActivity.class);
                // The result comes back with request code CHONGZHI, and RESULT_OK refreshes the
                // balance.
                startActivityForResult(intentChongzhi, CHONGZHI);
                break;
            case R.id.top_submit:
                Intent intentRecord = new Intent(this, WalletRecordActivity.class);
                // Uses the same CHONGZHI request code as recharge, so a RESULT_OK from the record
                // screen also refreshes the balance.
                startActivityForResult(intentRecord, CHONGZHI);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new full-screen popup on each call and stores its views in fields, so the shared
     * myTextWatcher and the listeners always act on the newest popup.
     */
    private void showPopWindow(final GoodsInfoBean.Res.Data goods) {
        View convert = LayoutInflater.from(this).inflate(R.layout.popwindow_wallet_buy, null);
        popupWindow = new PopupWindow(convert);
        // 设置宽高
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setContentView(convert);
        LinearLayout ll_pop_dis = (LinearLayout) convert.findViewById(R.id.ll_pop_dis);
        // Tapping the outer layout closes the popup and clears isBuying so another purchase can
        // start.
        ll_pop_dis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    isBuying = false;
                }
            }
        });
        TextView tv_pop_wallet_buy_title = (TextView) convert.findViewById(R.id.tv_pop_wallet_buy_title);
        tv_pop_wallet_buy_title.setText(goods.goodsName);

        //单价
        tv_pop_wallet_buy_money = (TextView) convert.findViewById(R.id.tv_pop_wallet_buy_money);
        String shijidanjia;
        // A discount price of exactly "0" or "0.00" means there is no discount. For example,
        // goodsPrice "50" with discountPrice "0.00" gives 50, and discountPrice "45" gives 45;
        // other spellings of zero, such as "0.0", are used as the price.
        if (goods.discountPrice.equals("0") || goods.discountPrice.equals("0.00")) {
            shijidanjia = goods.goodsPrice;
        } else {
            shijidanjia = goods.discountPrice;
        }
        tv_pop_wallet_buy_money.setText(shijidanjia);
        // A final copy of the price for the pay listener; the watcher reads the price back from
        // tv_pop_wallet_buy_money instead.
        final String s1 = shijidanjia;

        iv_pop_wallet_buy_remove = (ImageView) convert.findViewById(R.id.iv_pop_wallet_buy_remove);
        iv_pop_wallet_buy_add = (ImageView) convert.findViewById(R.id.iv_pop_wallet_buy_add);
        final EditText et_wallet_buy_mumber = (EditText) convert.findViewById(R.id.et_wallet_buy_mumber);
        // Not focusable, so the count changes only through the add and remove buttons, which
        // always write whole numbers.
        et_wallet_buy_mumber.setFocusable(false);
//输入份数
        //总额
        tv_pop_wallet_buy_amount = (TextView) convert.findViewById(R.id.tv_pop_wallet_buy_amount);
        // The first total uses whatever count the layout starts with; parseDouble throws if that
        // text is not numeric.
        String s2 = et_wallet_buy_mumber.getText().toString();
        // For example, a price of 45 and a count of 2 give 90.0, which shows as "90.0" because the
        // double is turned into a string as-is.
        double buy_amount = Arith.mul(Double.parseDouble(s1), Double.parseDouble(s2));
        tv_pop_wallet_buy_amount.setText("" + buy_amount);
        // Added after the first total is set, so the watcher first fires on the first button
        // press.
        et_wallet_buy_mumber.addTextChangedListener(myTextWatcher);

        tv_pop_wallet_buy_btn = (TextView) convert.findViewById(R.id.tv_pop_wallet_buy_btn);


        // The remove button starts greyed and unclickable; the watcher enables it once the count
        // rises above 1.
        iv_pop_wallet_buy_remove.setImageResource(R.mipmap.remove0);
        iv_pop_wallet_buy_remove.setClickable(false);
        iv_pop_wallet_buy_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = et_wallet_buy_mumber.getText().toString();
                int num = Integer.parseInt(s);
                // The count never goes below 1; at 1, the same text is written back.
                if (num > 1) {
                    num--;
                }

                et_wallet_buy_mumber.setText(String.valueOf(num));
            }
        });

        iv_pop_wallet_buy_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String s = et_wallet_buy_mumber.getText().toString();
                int num = Integer.parseInt(s);
                // The ceiling of 99 is enforced here with a toast, not by disabling the add
                // button; the unchanged value is still written back, which re-runs the watcher.
                if (num >= 99) {
                    toastUtil.ToastForClient("份数不能大于99");
                } else {
                    num++;
                }

                et_wallet_buy_mumber.setText(String.valueOf(num));
            }
        });

        tv_pop_wallet_buy_btn.setOnClickListener(new View.OnClickListener() {//付款
            @Override
            public void onClick(View v) {
                // isBuying blocks a second tap from starting another payment screen before the
                // popup closes.
                if (!isBuying) {
                    isBuying = true;
                    String news2 = et_wallet_buy_mumber.getText().toString();
                    // The amount is worked out again from the current count rather than read from
                    // the total view.
                    double buy_amount = Arith.mul(Double.parseDouble(s1), Double.parseDouble(news2));
                    Intent intentPayWay = new Intent(WalletActivity.this, PayWayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("buy_mumber", news2);
                    bundle.putString("buy_amount", buy_amount + "");
                    bundle.putString("goodsName", goods.goodsName);
                    bundle.putString("goodsId", goods.id);
                    bundle.putString("buy_price", s1);
                    bundle.putString("orderType", "PURCHASE");
                    // All purchase details travel as strings inside one Bundle stored under the
                    // extra key "bundle".
                    intentPayWay.putExtra("bundle", bundle);
                    // Request code ZHIFU makes a RESULT_OK return refresh the balance in
                    // onActivityResult.
                    startActivityForResult(intentPayWay, ZHIFU);
                    HSGlobal.getInstance().setIsFromWhrer("WalletActivity");
                    if (popupWindow != null) {
                        // The popup closes as soon as the payment screen is launched, and isBuying
                        // is reset in the same click.
                        popupWindow.dismiss();
                        isBuying = false;
                    }
                    Log.e(TAG, "onClick: 购买弹出框 ");
                }

            }
        });

        popupWindow.setAnimationStyle(R.style.loadFromBottom);
        // A freshly inflated layout is passed only as the anchor argument to showAtLocation.
        View rootView = LayoutInflater.from(this)
                .inflate(R.layout.activity_chongzhi, null);

        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * One watcher is shared by every popup and works through the popup view fields, so it always
     * updates the newest popup.
     */
    TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String s3 = s.toString();
            // parseInt expects the whole-number text written by the add and remove buttons.
            int num = Integer.parseInt(s3);
            // Any count above 1 shows and enables the remove button, and 1 or less greys it out;
            // the 99 ceiling is handled by the add listener.
            if (num <= 1) {
                iv_pop_wallet_buy_remove.setImageResource(R.mipmap.remove0);
                iv_pop_wallet_buy_remove.setClickable(false);
            } else if (num >= 99) {
                iv_pop_wallet_buy_remove.setImageResource(R.mipmap.remove);
                iv_pop_wallet_buy_remove.setClickable(true);
            } else {
                iv_pop_wallet_buy_remove.setImageResource(R.mipmap.remove);
                iv_pop_wallet_buy_remove.setClickable(true);
            }

            String s1 = tv_pop_wallet_buy_money.getText().toString();
            String s2 = s.toString();
            // The total is recalculated from the displayed unit price and the new count, the same
            // way as the first total.
            double mul = Arith.mul(Double.parseDouble(s1), Double.parseDouble(s2));
            tv_pop_wallet_buy_amount.setText(mul + "");

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with CHONGZHI or ZHIFU refreshes the balance; cancelled results and other
        // request codes do nothing.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case CHONGZHI:
                        getAccountFromNet();
                        Log.e(TAG, "onActivityResult: WalletActivity ");
                        break;
                    case ZHIFU:
                        getAccountFromNet();
                        Log.e(TAG, "onActivityResult: WalletActivity ");
                        break;
                }
                break;
            case RESULT_CANCELED:
                break;
        }
    }

    /**
     * Creates the adapter on the first call and swaps its data on later calls.
     */
    private void initListView() {
        if (wallAdapter == null) {
            wallAdapter = new WallAdapter(this, adapterDatas);
            content_view.setAdapter(wallAdapter);
        } else {
            wallAdapter.setNewData(adapterDatas);
        }

        /**
         * 下拉刷新,注册监听器
         */
        MyGoodsInfoListener myListener = new MyGoodsInfoListener(WalletActivity.this, wallAdapter);
        myListener.setInitDatas(adapterDatas);
        refresh_view.setOnRefreshListener(myListener);

    }

    /**
     * Only replaces the field and does not notify the adapter; the next list reply clears this
     * same list object before parsing.
     */
    public void setNewDatas(List<GoodsInfoBean.Res.Data> adapterDatas) {
        this.adapterDatas = adapterDatas;
    }


    /**
     * Declared as an inner class so rows can call getResources and showPopWindow on the activity.
     */
    public class WallAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<GoodsInfoBean.Res.Data> datas;

        public WallAdapter(Context context, List<GoodsInfoBean.Res.Data> datas) {
            this.mInflater = LayoutInflater.from(context);
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // Expects a non-null list, which adapterDatas always is when passed in here.
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder kept in the tag instead of looking up their views
            // again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_wallet, null);

                viewHolder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
                viewHolder.tv_item_remark = (TextView) convertView.findViewById(R.id.tv_item_remark);
                viewHolder.tv_item_goodsPrice = (TextView) convertView.findViewById(R.id.tv_item_goodsPrice);
                viewHolder.tv_item_discountPrice = (TextView) convertView.findViewById(R.id.tv_item_discountPrice);

                viewHolder.rl_item_buyBtn = (RelativeLayout) convertView.findViewById(R.id.rl_item_buyBtn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GoodsInfoBean.Res.Data goods = datas.get(position);
            String youhuijia = goods.discountPrice;
            viewHolder.tv_item_discountPrice.setText("¥ " + youhuijia);
            // Every branch sets visibility, colour and paint flags, so a recycled row never keeps
            // the strike-through or hidden state of the item it showed before. With a real
            // discount, the original price is struck through next to it.
            if (youhuijia.equals("0") || youhuijia.equals("0.00")) {
                viewHolder.tv_item_discountPrice.setVisibility(View.GONE);
                viewHolder.tv_item_goodsPrice.setTextColor(getResources().getColor(R.color.top_center));
                viewHolder.tv_item_goodsPrice.getPaint().setFlags(0);
            } else {
                viewHolder.tv_item_discountPrice.setVisibility(View.VISIBLE);
                viewHolder.tv_item_goodsPrice.setTextColor(getResources().getColor(R.color.top_center));
                viewHolder.tv_item_goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }


            viewHolder.tv_item_name.setText(goods.goodsName);
            // An empty remark hides its view; the text is still set, so a recycled row shows the
            // current value.
            if (goods.remark.equals("")) {
                viewHolder.tv_item_remark.setVisibility(View.GONE);
            } else {
                viewHolder.tv_item_remark.setVisibility(View.VISIBLE);
            }
            viewHolder.tv_item_remark.setText(goods.remark);

            viewHolder.tv_item_goodsPrice.setText("¥ " + goods.goodsPrice);


            // The listener is set again on every bind, so a recycled row buys the item it now
            // shows rather than an earlier one.
            viewHolder.rl_item_buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopWindow(goods);
                }
            });


            return convertView;
        }


        class ViewHolder {
            public TextView tv_item_name;
            public TextView tv_item_remark;
            public TextView tv_item_goodsPrice;
            public TextView tv_item_discountPrice;

            public RelativeLayout rl_item_buyBtn;
        }


        /**
         * Replaces the list reference and redraws; the count and rows come from the new list right
         * away.
         */
        public void setNewData(List<GoodsInfoBean.Res.Data> items) {
            datas = items;
            notifyDataSetChanged();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are called in pairs so the analytics library can time
        // each visit to this screen.
        MobclickAgent.onResume(this);
        Log.e(TAG, "onResume: WalletActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Log.e(TAG, "onPause: WalletActivity");
    }
}
