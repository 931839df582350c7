/*
 * Drives pull-to-refresh and load-more for a paged order list. Each gesture posts the member id to
 * the order-list URL from a pool thread. The HTTP callback wraps the reply or error text in a
 * Message for a Handler, which parses it and updates the adapter and the activity. Refresh asks
 * for page 1 and replaces the rows, while load more asks for the next page and appends. The page
 * counter, the isRefresh flag and the stored pull layout are shared between the gesture methods
 * and the handler, so each reply finishes whichever gesture ran last.
 */
package com.drarolin.android.chs.wallet.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.drarolin.android.chs.bean.OrderBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.pullableview.PullToRefreshLayout;
import com.drarolin.android.chs.view.pullableview.PullableListView;
import com.drarolin.android.chs.wallet.WalletRecordActivity;
import com.drarolin.android.chs.utils.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyListener implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Message codes telling the handler whether a reply is an error, a refresh result or a
     * load-more result.
     */
    private static final int CONNECT_ERROR = 0;
    private static final int CONNECT_REFRESH_OK = 1;
    private static final int CONNECT_LOADMORE_OK = 2;
    private final ToastUtil toastUtil;
    private final ThreadManager.ThreadPoolProxy threadPoolProxy;
    private MyAdapter adapter;
    /**
     * Set by each gesture before its request; the handler reads it only on errors, to pick
     * refreshFinish or loadmoreFinish.
     */
    private boolean isRefresh;
    private Context context;
    private PullableListView listView;
    private int pageSize = 5;
    private final String memberId;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * The one list handed to both the adapter and the activity; refresh clears and refills it in
     * place, load more appends to it, and setInitDatas can swap in the caller's list.
     */
    private List<OrderBean.Res.Data> adapterDatas = new ArrayList<>();
    private List<OrderBean.Res.Data> refreshDatas = new ArrayList<>();
    /**
     * Holds one load-more page before it is appended; it is cleared on every load-more reply.
     */
    private List<OrderBean.Res.Data> loadMoreDatas = new ArrayList<>();
    private OrderBean orderBean;

    public MyListener(Context context, MyAdapter adapter){
        this.context = context;
        this.adapter = adapter;
        memberId = HSGlobal.getInstance().getUserID();
        this.toastUtil  = ToastUtil.getInstance(context);
        this.threadPoolProxy = ThreadManager.getInstance();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Kept so the handler can end the animation of the layout that fired the gesture.
        this.pullToRefreshLayout = pullToRefreshLayout;
        isRefresh = true;
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                // Reset to 1 so the next load more asks for page 2.
                page = 1;
                // The page size is written as the literal 5 here, the same value as the pageSize
                // field used by load more.
                String url = UrlConstantUtil.URL_queryOrderInfoList+"?pageSize=5&page=1";
                Map<String,String> params = new HashMap<String,String>();
                params.put("memberId", memberId);
                OkHttpUtils.post()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, final Exception e) {
                                Message message = new Message();
                                message.what = CONNECT_ERROR;
                                message.obj = e.getMessage();
                                handler.sendMessage(message);
                            }
                            @Override
                            public void onResponse(final String response) {
                                Message message = new Message();
                                message.what = CONNECT_REFRESH_OK;
                                message.obj = response;
                                handler.sendMessage(message);
                            }
                        });
            }
        });


    }

    /**
     * The last page requested; the handler rolls it back when a load more fails.
     */
    private int page = 1;
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;

        isRefresh = false;
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                // Incremented before the URL is built: after a refresh page is 1, so the first
                // load more sends page=2 and the next one page=3.
                page++;
                String url = UrlConstantUtil.URL_queryOrderInfoList+"?pageSize="+pageSize+"&page="+page;
                Map<String,String> params = new HashMap<String,String>();
                params.put("memberId", memberId);
                OkHttpUtils.post()
                        .url(url)
                        .params(params)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, final Exception e) {
                                Message message = new Message();
                                message.what = CONNECT_ERROR;
                                message.obj = e.getMessage();
                                handler.sendMessage(message);
                            }
                            @Override
                            public void onResponse(final String response) {
                                Message message = new Message();
                                message.what = CONNECT_LOADMORE_OK;
                                message.obj = response;
                                handler.sendMessage(message);
                            }
                        });
            }
        });

    }

    /**
     * Built by the no-argument Handler constructor during field initialisation, so messages run on
     * the Looper of the thread that constructs this listener, not on the pool thread that sent
     * them.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The context passed to the constructor must be a WalletRecordActivity, or this cast
            // throws ClassCastException on the first reply.
            WalletRecordActivity walletRecordActivity = (WalletRecordActivity)context;
            super.handleMessage(msg);
            String result = (String) msg.obj;

            Gson gson = new Gson();
            switch (msg.what) {
                case CONNECT_ERROR:
                    //联网失败
                    if(isRefresh) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        page--;//下次加载更多 再请求这一页
                    }
                    toastUtil.ToastForClient("联网失败");
                    break;
                case CONNECT_REFRESH_OK:
                    //联网成功
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    // Cleared before parsing, so a body that parses to nothing leaves an empty
                    // list on screen, while a network error keeps the old rows.
                    adapterDatas.clear();
                    // An empty body, one that is not JSON or one with no res is a failed reply.
                    orderBean = JsonUtil.fromJson(gson, result, OrderBean.class);
                    if(orderBean == null || orderBean.res == null){
                        toastUtil.ToastForClient("联网失败");
                    }else if(orderBean.res.data != null && (orderBean.res.data.size() != 0)){
                        refreshDatas = orderBean.res.data;
                        adapterDatas.addAll(refreshDatas);
                    }else {
                        toastUtil.ToastForClient("无数据");
                    }

                    // The adapter and the activity get the same list object, so later appends
                    // through adapterDatas reach the list both of them hold.
                    adapter.setNewData(adapterDatas);
                    walletRecordActivity.setNewDatas(adapterDatas);
                    break;

                case CONNECT_LOADMORE_OK:
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    loadMoreDatas.clear();
                    orderBean = JsonUtil.fromJson(gson, result, OrderBean.class);
                    if(orderBean == null || orderBean.res == null){
                        // Same rollback as for a network error: from page 3 back to 2, so the next
                        // load more asks for page 3 again.
                        page--;
                        toastUtil.ToastForClient("联网失败");
                    }else if(orderBean.res.data != null && (orderBean.res.data.size() != 0)){
                        List<OrderBean.Res.Data> loadMoreData= orderBean.res.data;
                        loadMoreDatas.addAll(loadMoreData);
                        adapterDatas.addAll(loadMoreDatas);
                    }else {
                        // An empty page does not roll back the counter, so each later load more
                        // asks for the page after it.
                        toastUtil.ToastForClient("已到最后一页");
                    }
                    adapter.setNewData(adapterDatas);
                    walletRecordActivity.setNewDatas(adapterDatas);
                    break;
            }
        }
    };

    /**
     * Stores the caller's list itself rather than a copy, so a later refresh clears and refills
     * that list and load more appends to it.
     */
    public void setInitDatas(List<OrderBean.Res.Data> adapterDatas){
        this.adapterDatas= adapterDatas;
    }
}
