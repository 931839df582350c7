/*
 * Shows the order list for the member id held by HSGlobal. onCreate injects the views and calls
 * loadRecordList, which shows a progress dialog and posts page 1 (five items) from a pooled thread
 * through OkHttpUtils. The callbacks pass the raw body, or only an error code, to a Handler. The
 * Handler dismisses the dialog, ends the pull-to-refresh state, and parses the reply into
 * adapterDatas. It then calls initListView, which binds that list to MyAdapter and to a new
 * MyListener.
 */
package com.drarolin.android.chs.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.OrderBean;
import com.drarolin.android.chs.managers.MyActivityManager;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.pullableview.PullToRefreshLayout;
import com.drarolin.android.chs.view.pullableview.PullableListView;
import com.drarolin.android.chs.wallet.pulltorefresh.MyAdapter;
import com.drarolin.android.chs.wallet.pulltorefresh.MyListener;
import com.drarolin.android.chs.utils.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WalletRecordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "tag";
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    private ProgressDialog progressDialog;
    /**
     * Message codes shared by the request callbacks and the Handler; the two values must stay
     * distinct.
     */
    private final int CONNCT_ERROR = 1;
    private final int CONNCT_OK_LIST = 2;
    private WalletRecordActivity context;
    private ToastUtil toastUtil;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    @ViewInject(R.id.content_view)
    private PullableListView content_view;
    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refresh_view;
    private MyAdapter adapter;
    private String memberId;
    private OrderBean orderBean;
    /**
     * Starts empty, so a failed first load still gives the adapter a non-null list. The same
     * instance is handed to MyAdapter and MyListener, so clearing it here empties theirs too.
     */
    private List<OrderBean.Res.Data> adapterDatas = new ArrayList<>();
    /**
     * Created in a field initializer while the activity is constructed, so it binds to the main
     * looper. That makes it safe for handleMessage to touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for every outcome, error or success, so the dialog never stays up after a
            // reply.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Gson gson = new Gson();
            String result;
            switch (msg.what) {
                case CONNCT_ERROR:
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    // Even on failure the adapter and refresh listener are set up, so the user can
                    // pull to try again.
                    initListView();
                    toastUtil.ToastForClient("网络连接失败");
                    break;
                case CONNCT_OK_LIST:
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                    // Cleared before parsing so that a failed or empty reply shows an empty list
                    // rather than stale rows.
                    adapterDatas.clear();
                    result = (String) msg.obj;
                    Log.e(TAG, "列表: result " + result);
                    orderBean = JsonUtil.fromJson(gson, result, OrderBean.class);
                    // Only code "0" counts as success. Gson returns null for an empty body, and a
                    // body that is not JSON (an error page) is taken as empty; in that case, or
                    // when the reply has no res, nothing is toasted and an empty list is shown.
                    if (orderBean != null && TextUtils.equals("0", orderBean.code)) {
                        if (orderBean.res.data != null && orderBean.res.data.size() != 0) {
                            // The reference is replaced, not copied. The adapter only sees the new
                            // list when initListView hands it over below.
                            adapterDatas = orderBean.res.data;
                        } else {
                            // A successful reply with no rows shows the server's own message,
                            // taken from res.msg.
                            toastUtil.ToastForClient(orderBean.res.msg);
                        }
                    } else if (orderBean != null && orderBean.res != null) {
                        toastUtil.ToastForClient(orderBean.res.msg);
                    }
                    initListView();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_record);

        // Registered with MyActivityManager, which keeps its own list of open activities.
        MyActivityManager.getInstance().AddActivity(this);
        context = this;
        toastUtil = ToastUtil.getInstance(this);
        threadPoolProxy = ThreadManager.getInstance();
        // Read once per creation; every request from this screen sends this value as memberId.
        memberId = HSGlobal.getInstance().getUserID();
        initView();
        // Must follow initView: the Handler uses refresh_view and content_view, which are only set
        // by injection.
        loadRecordList();
    }

    /**
     * Reuses a single dialog across calls. The post always asks for page 1 with pageSize 5, so
     * later pages are left to the refresh listener.
     */
    private void loadRecordList() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("请求中...");
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_queryOrderInfoList;
                OkHttpUtils.post()
                        .url(url)
                        .addParams("memberId", memberId)
                        .addParams("page", "1")
                        .addParams("pageSize", "5")
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.e(TAG, "联网失败 ");

                        // Only the code is sent; the exception is not passed on, so the Handler
                        // shows a fixed toast.
                        handler.sendEmptyMessage(CONNCT_ERROR);
                    }

                    @Override
                    public void onResponse(String s) {
                        // Wraps the raw response body as obj; the Handler casts it back to String.
                        Message message = new Message();
                        message.what = CONNCT_OK_LIST;
                        message.obj = s;
                        handler.sendMessage(message);
                    }
                });
            }
        });
    }

    private void initView() {
        // Fills every @ViewInject field. Until this runs those fields are null, so it has to come
        // first.
        x.view().inject(this);
        top_title.setText("订单中心");
        top_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                // Sets RESULT_OK before finishing so that an activity started for a result
                // receives it.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * The first call creates the adapter and attaches it. Later calls hand over the current list
     * and redraw. Each call installs a new MyListener seeded with that same list, replacing the
     * previous listener.
     */
    private void initListView() {
        if (adapter == null) {
            adapter = new MyAdapter(this, adapterDatas);
            content_view.setAdapter(adapter);
        } else {
            adapter.setNewData(adapterDatas);
        }
        MyListener myListener = new MyListener(this, adapter);
        myListener.setInitDatas(adapterDatas);
        refresh_view.setOnRefreshListener(myListener);
    }

    /**
     * Swaps the field only; the adapter keeps its list until initListView or setNewData is called.
     */
    public void setNewDatas(List<OrderBean.Res.Data> adapterDatas) {
        this.adapterDatas = adapterDatas;
    }

    private final int JIAOYIJILU = 10;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: 交易记录 onActivityResult ");
        switch (resultCode) {
            default:
                break;
        }
    }
}
