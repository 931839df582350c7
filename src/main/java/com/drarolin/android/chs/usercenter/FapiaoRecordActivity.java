/*
 * Loads the signed-in member's invoice records from the server and shows them in a pull-to-refresh
 * list whose rows open the detail screen. getDataFromNet shows a progress dialog and posts
 * memberId, page and pageSize from a pool thread; the response callback parses the JSON into
 * fapiaoRecordBean and sends a message to handler. The handler closes the dialog, ends the refresh
 * state, swaps adapterDatas and calls initAdapter, which creates or refreshes the adapter and the
 * refresh listener. adapterDatas is shared state: the adapter, the listener and the item-click
 * code must all see the same list.
 */
package com.drarolin.android.chs.usercenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.FapiaoRecordBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.pullableview.MyFapiaoReacordListener;
import com.drarolin.android.chs.view.pullableview.MyFapiaoRecordAdapter;
import com.drarolin.android.chs.view.pullableview.PullToRefreshLayout;
import com.drarolin.android.chs.view.pullableview.PullableListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户发票记录页面
 */
public class FapiaoRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for handler: CONNECT_ERROR for a failed request or an unparsable body,
     * CONNECT_REFRESH_OK for a parsed response.
     */
    private static final int CONNECT_ERROR = 0;
    private static final int CONNECT_REFRESH_OK = 1;
    private static final int CONNECT_ONE_REPORT_OK = 2;
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refresh_view;
    @ViewInject(R.id.content_view)
    private PullableListView content_view;


    private String memberId;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;

    private MyFapiaoRecordAdapter adapter;
    private FapiaoRecordBean fapiaoRecordBean;

    private ToastUtil toastUtil;
    private String cellPhone;
    private ProgressDialog progressDialog;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's Looper and
     * handleMessage may touch views even when messages come from background callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Both outcomes end the load, so the dialog is closed before the switch.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case CONNECT_ERROR:
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
                    // On error the list is still rebuilt from whatever adapterDatas holds, so rows
                    // from an earlier load stay visible.
                    initAdapter();
                    toastUtil.ToastForClient("联网失败");
                    break;
                case CONNECT_REFRESH_OK:
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
                    // Empties the current list first, so an empty or rejected answer leaves no
                    // stale rows.
                    adapterDatas.clear();
                    // Success needs both a parsed bean and code "0"; a null bean from an empty
                    // body, or any other code, is shown as no records.
                    if (fapiaoRecordBean != null && TextUtils.equals("0", fapiaoRecordBean.code)) {
                        if (fapiaoRecordBean.res.data == null || fapiaoRecordBean.res.data.size() == 0) {
                            toastUtil.ToastForClient("无发票记录");
                        } else {
                            // Replaces the list reference instead of copying into it; the
                            // following initAdapter hands this same list to the adapter and
                            // listener, and item clicks index into it.
                            adapterDatas = fapiaoRecordBean.res.data;
                        }
                    } else {
                        toastUtil.ToastForClient("无发票记录");
                    }
                    initAdapter();
                    break;
            }

        }
    };
    /**
     * Must stay the list the adapter shows, because onItemClick maps a row position straight to an
     * element here.
     */
    private List<FapiaoRecordBean.Data> adapterDatas = new ArrayList<>();
    private Map<String, FapiaoRecordBean> fapiaoRecordLists = new HashMap<String, FapiaoRecordBean>();

    /**
     * Request paging: first page, 15 rows, sent as the strings "1" and "15"; nothing in this class
     * changes them.
     */
    private int page = 1;
    private int pageSize = 15;

    private MyFapiaoReacordListener myListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fapiao_record);

        toastUtil = ToastUtil.getInstance(this);
        cellPhone = HSGlobal.getInstance().getCellPhone();
        threadPoolProxy = ThreadManager.getInstance();

        memberId = HSGlobal.getInstance().getUserID();

        initView();
        getDataFromNet();
    }

    private void initView() {
        x.view().inject(this);

        top_title.setText("开票记录");

        top_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * Called after every load. The adapter and the refresh listener are created once and reused,
     * and later calls only pass them the new list. The click listener is set again each time and
     * reads adapterDatas when a row is clicked, not when it is set, so a list swapped in later is
     * still used.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new MyFapiaoRecordAdapter(this, adapterDatas);
            content_view.setAdapter(adapter);
        } else {
            adapter.setNewData(adapterDatas);
        }

        if (myListener == null) {
            myListener = new MyFapiaoReacordListener(this, adapter);
        }
        myListener.setInitDatas(adapterDatas);

        refresh_view.setOnRefreshListener(myListener);

        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping position 2 opens the third record; the Data object travels as the
                // "bean_info" extra that FapiaoDetailActivity reads.
                FapiaoRecordBean.Data data = adapterDatas.get(position);
                Intent intent = new Intent(mContext, FapiaoDetailActivity.class);
                intent.putExtra("bean_info", data);
                startActivity(intent);
            }
        });
    }

    /**
     * Replaces the list that item clicks read from; it does not update the adapter, so the caller
     * must keep both in line.
     */
    public void setNewDatas(List<FapiaoRecordBean.Data> adapterDatas) {
        this.adapterDatas = adapterDatas;
    }

    private void getDataFromNet() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("处理数据中...");
        progressDialog.show();

        // The request is started from a pool thread; results come back through handler rather than
        // touching views directly.
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_queryInvoiceInfoList;
                OkHttpUtils
                        .post()
                        .url(url)
                        .addParams("memberId", memberId)
                        .addParams("page", page + "")
                        .addParams("pageSize", pageSize + "")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                handler.sendEmptyMessage(CONNECT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {

                                Gson gson = new Gson();
                                // The parsed bean is stored before the message is posted, so the
                                // handler always reads this response. Gson gives null for an empty
                                // body, and the handler checks for that. A body that is no JSON (an
                                // error page, a cut-off answer) is a failed load.
                                try {
                                    fapiaoRecordBean = gson.fromJson(s, FapiaoRecordBean.class);
                                } catch (JsonSyntaxException e) {
                                    handler.sendEmptyMessage(CONNECT_ERROR);
                                    return;
                                }

                                Message message = new Message();
                                message.what = CONNECT_REFRESH_OK;
                                // The payload is unused; the handler reads fapiaoRecordBean
                                // instead.
                                message.obj = "";
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

}
