/*
 * Pages a report list behind a pull-to-refresh layout. A pull or push callback records the layout
 * and whether the request is a refresh, then a pooled task posts the member id, page, page size,
 * type, status and name filters. The HTTP callback hands the reply body, or the error message, to
 * a Handler as a message. The Handler parses the JSON into a ReportBean, closes the matching
 * indicator as succeeded or failed, and replaces or extends the shared adapterDatas list. It then
 * gives that list to both the adapter and the ReportActivity that the context must be. Filters set
 * through the setters apply from the next request on.
 */
package com.drarolin.android.chs.view.pullableview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.drarolin.android.chs.bean.ReportBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.report.ReportActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.utils.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyListener implements PullToRefreshLayout.OnRefreshListener{
    private Context context;
    private MyAdapter adapter;
    private final ToastUtil toastUtil;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    private final String memberId;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;
    private static final int CONNECT_ERROR = 0;
    private static final int CONNECT_REFRESH_OK = 1;
    private static final int CONNECT_LOADMORE_OK = 2;
    private boolean isRefresh;

    /**
     * Built with no Looper argument, so it handles messages on the thread that constructs this
     * listener; list and view updates happen there, not on the pool or HTTP threads.
     */
    private Handler handler = new Handler() {
        //重写消息的处理方法handleMessage
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Precondition: the context passed to the constructor must be a ReportActivity, or
            // this cast throws ClassCastException for every reply.
            ReportActivity reportActivity = (ReportActivity) context;
            // For OK messages this is the raw reply body; for CONNECT_ERROR it is the exception
            // message, which may be null, but that branch never reads it.
            String result = (String) msg.obj;

            Gson gson = new Gson();
            switch (msg.what) {
                // isRefresh holds the kind of the latest request, so it picks which indicator to
                // close as failed.
                case CONNECT_ERROR:

                    // A failed load-more takes its page back, so the next one asks for it again.
                    if (isRefresh) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        page--;
                    }
                    break;
                case CONNECT_REFRESH_OK:
                    // Expects a body whose JSON has a res object; a body that is no JSON, parses to
                    // null, or has no res, ends the refresh as failed and keeps the list.
                    reportBean = JsonUtil.fromJson(gson, result, ReportBean.class);
                    if (reportBean == null || reportBean.res == null) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        break;
                    }
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    // The list is cleared once a reply is parsed, so a page with no rows leaves
                    // the list empty after the toast.
                    adapterDatas.clear();

                    if (reportBean.res.data == null || reportBean.res.data.size() == 0) {
                        toastUtil.ToastForClient("无新数据");
                    } else {
                        // Holds a reference to the parsed rows of the last refresh; adapterDatas
                        // gets its own copy of the elements through addAll.
                        refreshDatas = reportBean.res.data;
                        adapterDatas.addAll(refreshDatas);
                    }

                    // 刷新适配器
                    adapter.setNewData(adapterDatas);
                    // The adapter and the activity are both handed the same adapterDatas
                    // reference.
                    reportActivity.setNewDatas(adapterDatas);

                    break;
                case CONNECT_LOADMORE_OK:
                    // A body that is no JSON or has no res object fails as a network error does.
                    reportBean = JsonUtil.fromJson(gson, result, ReportBean.class);
                    if (reportBean == null || reportBean.res == null) {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        page--;
                        break;
                    }
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                    // Cleared first so it holds only this page; adapterDatas then grows by that
                    // page, e.g. 30 shown rows plus a full page of 15 gives 45.
                    loadMoreDatas.clear();

                    if (reportBean.res.data == null || reportBean.res.data.size() == 0) {
                        toastUtil.ToastForClient("已无更多数据");
                    } else {
                        loadMoreDatas.addAll(reportBean.res.data);
                        adapterDatas.addAll(loadMoreDatas);
                    }

                    // 刷新适配器
                    adapter.setNewData(adapterDatas);

                    reportActivity.setNewDatas(adapterDatas);

                    break;

            }
        }

    };
    /**
     * Last parsed reply, overwritten by each refresh or load-more response.
     */
    private ReportBean reportBean;
    /**
     * Refresh sets page to 1, and each load-more adds 1 before sending and takes it back when it
     * fails. With pageSize 15, a refresh followed by two load-mores asks for page 3, rows 31 to 45.
     */
    private int page = 1;
    private int pageSize = 15;
    /**
     * The rows on screen; refresh clears it in place and load-more appends to it in place.
     */
    private List<ReportBean.Data> adapterDatas = new ArrayList<>();
    private List<ReportBean.Data> refreshDatas = new ArrayList<>();
    private List<ReportBean.Data> loadMoreDatas = new ArrayList<>();
    /**
     * Filter values sent with every request, empty strings until setTypeAndStatus or
     * setSearch_name is called.
     */
    private String reportType = "";
    private String reportStatus = "";
    private String search_name = "";

    /**
     * memberId is read from global state once, here; later changes to the stored user id are not
     * picked up by this listener.
     */
    public MyListener(Context context, MyAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        toastUtil = ToastUtil.getInstance(context);
        threadPoolProxy = ThreadManager.getInstance();
        memberId = HSGlobal.getInstance().getUserID();
    }


    /**
     * Stores the layout so the Handler finishes the indicator on the layout that fired this
     * callback.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        //做刷新需要做的操作 (调接口)
        this.pullToRefreshLayout = pullToRefreshLayout;
        isRefresh = true;
        connectNetGetRefreshData();
        Log.e("tag",reportType +"<刷新>"+reportStatus);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        //做加载需要做的操作 (调接口)
        this.pullToRefreshLayout = pullToRefreshLayout;
        isRefresh = false;
        connectNetGetLoadMoreData();
        Log.e("tag",reportType +"<更多>"+reportStatus);
    }

    private void connectNetGetRefreshData() {

        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                // The page is reset inside the pooled task, so it changes on a worker thread just
                // before the request is built.
                page = 1;


                String url = UrlConstantUtil.URL_queryReqCreditReportList;
                Map<String, String> params = new Hashtable<String, String>();

                params.put("memberId", memberId);
                // Numbers are sent as strings, e.g. page "1" and pageSize "15".
                params.put("page", "" + page);
                params.put("pageSize", "" + pageSize);
                params.put("reportType", reportType);
                params.put("reportStatus", reportStatus);
                params.put("name",search_name);

                OkHttpUtils
                        .post()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Message message = new Message();
                                message.what = CONNECT_ERROR;
                                // Both request kinds send CONNECT_ERROR, so only isRefresh tells
                                // the Handler which indicator failed.
                                message.obj = e.getMessage();
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what = CONNECT_REFRESH_OK;
                                message.obj = s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

    private void connectNetGetLoadMoreData() {
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                // The increment happens before the request; the handler takes it back on a failure.
                page++;

                String url = UrlConstantUtil.URL_queryReqCreditReportList;
                Map<String, String> params = new Hashtable<String, String>();

                params.put("memberId", memberId);
                params.put("page", "" + page);
                params.put("pageSize", "" + pageSize);
                params.put("reportType", reportType);
                params.put("reportStatus", reportStatus);
                params.put("name",search_name);
                OkHttpUtils
                        .post()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Message message = new Message();
                                message.what = CONNECT_ERROR;
                                message.obj = e.getMessage();
                                handler.sendMessage(message);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what = CONNECT_LOADMORE_OK;
                                message.obj = s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

    /**
     * The caller's list itself becomes adapterDatas, so later refreshes clear and append to that
     * same list. Page goes back to 1, so the next load-more asks for page 2.
     */
    public void setInitDatas(List<ReportBean.Data> datas) {
        adapterDatas = datas;
        page = 1;
    }

    /**
     * Only stores the values; nothing is fetched until the next refresh or load-more.
     */
    public void setTypeAndStatus(String reportType, String reportStatus) {
        this.reportType = reportType;
        this.reportStatus = reportStatus;
    }

    public void setSearch_name(String search_name) {
        this.search_name = search_name;
    }
}
