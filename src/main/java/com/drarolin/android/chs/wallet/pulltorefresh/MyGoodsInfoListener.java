/*
 * Handles pull-to-refresh and load-more for the goods list on WalletActivity. Each gesture stores
 * its layout, sets isRefresh, and posts a goods-page request from a pooled thread. The callbacks
 * wrap either the body or the exception message in a message to a Handler. The Handler ends the
 * gesture and parses the reply as GoodsInfoBean. A refresh replaces adapterDatas and a load-more
 * appends to it; either way the same list is then pushed to the adapter and to
 * WalletActivity.setNewDatas. The context passed in must be a WalletActivity.
 */
package com.drarolin.android.chs.wallet.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.drarolin.android.chs.bean.GoodsInfoBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.pullableview.PullToRefreshLayout;
import com.drarolin.android.chs.view.pullableview.PullableListView;
import com.drarolin.android.chs.wallet.WalletActivity;
import com.drarolin.android.chs.utils.JsonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyGoodsInfoListener implements PullToRefreshLayout.OnRefreshListener {
    private com.drarolin.android.chs.view.pullableview.PullableListView listView;
    private Context context;
    private WalletActivity.WallAdapter adapter;
    private final ToastUtil toastUtil;
    private final ThreadManager.ThreadPoolProxy threadPoolProxy;
    private final String memberId;
    /**
     * Message codes used between the callbacks and the Handler.
     */
    private static final int CONNECT_ERROR = 0;
    private static final int CONNECT_REFRESH_OK = 1;
    private static final int CONNECT_LOADMORE_OK = 2;
    private GoodsInfoBean goodsInfoBean;
    private PullToRefreshLayout pullToRefreshLayout;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The cast runs before the switch, so every message, errors included, needs the
            // context to be a WalletActivity; otherwise it throws ClassCastException.
            WalletActivity walletActivity = (WalletActivity)context;
            super.handleMessage(msg);
            // For errors this holds the exception's message, which may be null; it is not used in
            // that case.
            String result = (String) msg.obj;
            Gson gson = new Gson();
            switch (msg.what){
                case CONNECT_ERROR://联网失败
                    // isRefresh holds the kind of the most recent gesture, which decides whether
                    // refresh or load-more is ended.
                    if(isRefresh){
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    }else{
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        page--;//下次加载更多 再请求这一页
                    }
                    toastUtil.ToastForClient("联网失败");
                    break;
                case CONNECT_REFRESH_OK://刷新成功
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    // Clearing first makes a refresh replace the rows; on a failed or empty reply
                    // the list ends up empty.
                    adapterDatas.clear();
                    // An empty body, one that is not JSON or one with no res is a failed reply.
                    goodsInfoBean = JsonUtil.fromJson(gson, result, GoodsInfoBean.class);
                    if(goodsInfoBean == null || goodsInfoBean.res == null){
                        toastUtil.ToastForClient("联网失败");
                    }else if(goodsInfoBean.res.data != null && goodsInfoBean.res.data.size() != 0){
                        // refreshDatas keeps the server list, and its items are copied into
                        // adapterDatas.
                        refreshDatas = goodsInfoBean.res.data;
                        adapterDatas.addAll(refreshDatas);
                    }else{
                        toastUtil.ToastForClient("无数据");
                    }

                    Log.e("tag", "上啦刷新adapter;获取的数据："+adapterDatas);
                    // The same list instance goes to the adapter and to the activity, so both see
                    // later changes.
                    adapter.setNewData(adapterDatas);
                    walletActivity.setNewDatas(adapterDatas);
                    break;
                case CONNECT_LOADMORE_OK://加载更多
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    // Used only as a per-call staging list, so it is cleared before each page is
                    // appended.
                    loadMoreDatas.clear();
                    goodsInfoBean = JsonUtil.fromJson(gson, result, GoodsInfoBean.class);
                    if(goodsInfoBean == null || goodsInfoBean.res == null){
                        // Gives the page back. For example, if page 2 fails, page returns to 1,
                        // and the next load-more asks for 2 again.
                        page--;
                        toastUtil.ToastForClient("联网失败");
                    }else if(goodsInfoBean.res.data != null && goodsInfoBean.res.data.size() != 0){
                        List<GoodsInfoBean.Res.Data> data = goodsInfoBean.res.data;
                        loadMoreDatas.addAll(data);
                        adapterDatas.addAll(loadMoreDatas);
                    }else{
                        // An empty page does not roll page back. For example, if page 3 comes back
                        // empty, the next load-more asks for 4.
                        toastUtil.ToastForClient("已到最后一页");
                    }
                    Log.e("tag", "加载更过adapter的哈细致："+adapter.toString()+";获取的数据："+adapterDatas);
                    adapter.setNewData(adapterDatas);
                    walletActivity.setNewDatas(adapterDatas);
                    break;
            }
        }
    };
    /**
     * page is the last page loaded or being asked for; a failed load-more gives its page back.
     * pageSize matches the literal 3 in the refresh URL.
     */
    private int page=1,pageSize = 3;
    /**
     * The rows shown. setInitDatas can replace it with a caller's list, which is then cleared and
     * refilled in place.
     */
    private List<GoodsInfoBean.Res.Data> adapterDatas = new ArrayList<>();
    private List<GoodsInfoBean.Res.Data> refreshDatas = new ArrayList<>();
    private List<GoodsInfoBean.Res.Data> loadMoreDatas = new ArrayList<>();

    public MyGoodsInfoListener(Context context, WalletActivity.WallAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        memberId = HSGlobal.getInstance().getUserID();
        toastUtil = ToastUtil.getInstance(context);
        threadPoolProxy = ThreadManager.getInstance();
    }
    /**
     * Set on the UI thread by each gesture before its request is posted.
     */
    private boolean isRefresh;

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {//刷新
        this.pullToRefreshLayout = pullToRefreshLayout;
        isRefresh = true;
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                // A refresh always starts paging over; the URL has page 1 and size 3 written into
                // it.
                page = 1;//刷新的话page是等于1的
                String url = UrlConstantUtil.URL_queryGoodsInfoList +"?pageSize=3&page=1";
                OkHttpUtils.post()
                        .url(url)
                        .build().execute(new StringCallback() {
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
                        message.what = CONNECT_REFRESH_OK;
                        message.obj = s;
                        handler.sendMessage(message);
                    }
                });
            }
        });
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {//加载更多
        this.pullToRefreshLayout = pullToRefreshLayout;
        isRefresh = false;
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                // Incremented before the URL is built. After a refresh, page is 1, so the first
                // load-more asks for page 2.
                page++;
                String url = UrlConstantUtil.URL_queryGoodsInfoList +"?pageSize="+pageSize+"&page="+page;
                OkHttpUtils.post()
                        .url(url)
                        .build().execute(new StringCallback() {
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
     * Replaces the reference. Later refreshes clear and refill this same list, so the caller's
     * list changes too.
     */
    public void setInitDatas(List<GoodsInfoBean.Res.Data> adapterDatas) {
        this.adapterDatas = adapterDatas;
    }
}
