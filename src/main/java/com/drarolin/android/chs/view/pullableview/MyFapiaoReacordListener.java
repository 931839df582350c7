/*
 * Drives the pull-to-refresh invoice record list. onRefresh and onLoadMore note which gesture
 * started, then hand a Runnable to the thread pool that posts memberId, page and pageSize to the
 * invoice list URL. The HTTP callbacks turn each answer into a Message for handler, and a body
 * that does not parse as a record answer is marked as an error. handler finishes the matching
 * spinner, parses the JSON with Gson, and rebuilds or extends adapterDatas. It then pushes that
 * list to both the adapter and the FapiaoRecordActivity, so the context passed in must be that
 * activity.
 */
package com.drarolin.android.chs.view.pullableview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.drarolin.android.chs.bean.FapiaoRecordBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.usercenter.FapiaoRecordActivity;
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

public class MyFapiaoReacordListener implements PullToRefreshLayout.OnRefreshListener {
	private Context context;
	private MyFapiaoRecordAdapter adapter;
	/**
	 * Set by the latest gesture. handler reads it to choose the refresh or load-more path when an
	 * error arrives.
	 */
	private boolean isRefresh;
	private PullToRefreshLayout pullToRefreshLayout;
	private final ToastUtil toastUtil;
	private ThreadManager.ThreadPoolProxy threadPoolProxy;
	private static final int CONNECT_ERROR = 0;
	private static final int CONNECT_REFRESH_OK = 1;
	private static final int CONNECT_LOADMORE_OK = 2;
	//联网结果的统一接收handler属性
	private Handler handler = new Handler() {

		// The handler is created together with the listener, so its messages run on the looper of
		// the thread that built the listener, where the views are changed.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast runs on every message, so a context of any other type fails with
			// ClassCastException.
			FapiaoRecordActivity context = (FapiaoRecordActivity) MyFapiaoReacordListener.this.context;
			String result;
			Gson gson;
			switch (msg.what) {
				case CONNECT_ERROR:
					// An error message carries no request type, so isRefresh decides which spinner
					// to finish. The success paths pass SUCCEED, and errors pass FAIL.
					if(isRefresh){
						//下拉刷新 加载失败
						MyFapiaoReacordListener.this.pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
					}else{
						MyFapiaoReacordListener.this.pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						// The page that failed is asked for again by the next load-more.
						page--;
					}
					break;
				case CONNECT_REFRESH_OK:
					MyFapiaoReacordListener.this.pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
					result = (String) msg.obj;
					gson = new Gson();
					// The list is emptied before parsing, so a refresh that returns no records
					// leaves the adapter with an empty list and shows the toast.
					adapterDatas.clear();
					fapiaoRecordBean = gson.fromJson(result, FapiaoRecordBean.class);
					if (fapiaoRecordBean.res.data == null || fapiaoRecordBean.res.data.size() == 0) {
						toastUtil.ToastForClient("无新数据");
					} else {
						refreshDatas = fapiaoRecordBean.res.data;
						adapterDatas.addAll(refreshDatas);
					}

					adapter.setNewData(adapterDatas);
					context.setNewDatas(adapterDatas);
					break;
				// For example, with 15 rows shown, a load-more page of 7 records gives 22 rows. An
				// empty page keeps the 15 rows and shows the toast.
				case CONNECT_LOADMORE_OK:
					MyFapiaoReacordListener.this.pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					result = (String) msg.obj;
					gson = new Gson();
					// Holds only the newest page. Its records are copied into adapterDatas, which
					// is the list that grows.
					loadMoreDatas.clear();
					fapiaoRecordBean = gson.fromJson(result, FapiaoRecordBean.class);
					if (fapiaoRecordBean.res.data == null || fapiaoRecordBean.res.data.size() == 0) {
						toastUtil.ToastForClient("已无更多数据");
					} else {
						loadMoreDatas.addAll(fapiaoRecordBean.res.data);
						adapterDatas.addAll(loadMoreDatas);
					}
					adapter.setNewData(adapterDatas);
					context.setNewDatas(adapterDatas);
					break;

			}
		}
	};
	private PullableListView listView;
	private FapiaoRecordBean fapiaoRecordBean;
	/**
	 * A page counter changed on pool threads. A refresh resets it to 1 and each load-more adds
	 * one, which a failed load-more takes back: after one refresh and two load-mores it is 3.
	 */
	private int page = 1;
	/**
	 * Sent as pageSize=15 with every request, together with the current page.
	 */
	private int pageSize = 15;
	private List<FapiaoRecordBean.Data> adapterDatas = new ArrayList<>();
	private List<FapiaoRecordBean.Data> refreshDatas = new ArrayList<>();
	private List<FapiaoRecordBean.Data> loadMoreDatas = new ArrayList<>();
	/**
	 * Read once in the constructor. Hashtable does not accept null values, so a null user ID makes
	 * put throw when a request is built.
	 */
	private final String memberId;
	private String reportType = "";
	private String reportStatus = "";
	private String search_name = "";

	public MyFapiaoReacordListener(Context context, MyFapiaoRecordAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
		toastUtil = ToastUtil.getInstance(context);
		threadPoolProxy = ThreadManager.getInstance();
		memberId = HSGlobal.getInstance().getUserID();
	}


	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		isRefresh = true;
		connectNetGetRefreshData();
		Log.e("tag", reportType + "<刷新>" + reportStatus);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		isRefresh = false;
		connectNetGetLoadMoreData();
		Log.e("tag", reportType + "<更多>" + reportStatus);
	}

	private void connectNetGetRefreshData() {
		threadPoolProxy.excute(new Runnable() {
			@Override
			public void run() {
				// Reset on the pool thread before the parameters are built, so a refresh always
				// asks for page 1, even after several load-mores.
				page = 1;
				String url = UrlConstantUtil.URL_queryInvoiceInfoList;
				Map<String, String> params = new Hashtable<String, String>();
				params.put("memberId",memberId);
				//请求第一页数据
				params.put("page", page + "");
				params.put("pageSize", pageSize + "");

				OkHttpUtils.post().url(url)
						.params(params)
						.build()
						.execute(new StringCallback() {
							@Override
							public void onError(Call call, Exception e) {
								// handler does not read the error text in obj. Only what picks the
								// branch.
								Message msg = new Message();
								msg.what = CONNECT_ERROR;
								msg.obj = e.getMessage();
								handler.sendMessage(msg);
							}

							@Override
							public void onResponse(String s) {
								Message msg = new Message();
								msg.what = parses(s) ? CONNECT_REFRESH_OK : CONNECT_ERROR;
								msg.obj = s;
								handler.sendMessage(msg);
							}
						});
			}
		});
	}

	private void connectNetGetLoadMoreData() {
		threadPoolProxy.excute(new Runnable() {
			@Override
			public void run() {
				// Incremented before the request is sent; handler takes it back if the request fails.
				page++;
				String url = UrlConstantUtil.URL_queryInvoiceInfoList;
				Map<String, String> params = new Hashtable<String, String>();
				params.put("memberId",memberId);
				//请求下一页数据
				params.put("page", page + "");
				params.put("pageSize", pageSize + "");

				OkHttpUtils.post().url(url)
						.params(params)
						.build()
						.execute(new StringCallback() {
							@Override
							public void onError(Call call, Exception e) {
								Message msg = new Message();
								msg.what = CONNECT_ERROR;
								msg.obj = e.getMessage();
								handler.sendMessage(msg);
							}

							@Override
							public void onResponse(String s) {
								Message msg = new Message();
								msg.what = parses(s) ? CONNECT_LOADMORE_OK : CONNECT_ERROR;
								msg.obj = s;
								handler.sendMessage(msg);
							}
						});
			}
		});
	}



	/**
	 * Whether the body is a record list answer: an empty body or one that is no JSON (an error
	 * page, a cut-off answer) is a failed request.
	 */
	private static boolean parses(String s) {
		return JsonUtil.fromJson(new Gson(), s, FapiaoRecordBean.class) != null;
	}

	/**
	 * 给存放发票记录的集合 进行赋值
	 *
	 * @param initDatas
	 */
	public void setInitDatas(List<FapiaoRecordBean.Data> initDatas) {
		// Keeps the caller's list by reference, so the clear and addAll in handler change that
		// same list.
		adapterDatas = initDatas;
	}
}
