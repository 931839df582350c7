/*
 * Shows the signed-in member's credit report requests as a pull-to-refresh list, filtered by a
 * version panel, a status panel and a name search, and opens the next screen when a row is tapped
 * or a new report is created. Each request runs on the ThreadManager pool through OkHttpUtils and
 * reports back to handler with a Message whose what code picks the branch. handler dismisses the
 * shared progress dialog, refills the list or starts another activity. getDataFromNet reads the
 * filter state in reportType, reportStatus and search_name at request time, so the filters must be
 * set before it is called. Per-report price replies are cached in reportLists by report id, and
 * position_repordId ties a reply to the row last tapped.
 */
package com.drarolin.android.chs.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.ReportBean;
import com.drarolin.android.chs.bean.ReportPassXinBean;
import com.drarolin.android.chs.bean.ReportSaveBean;
import com.drarolin.android.chs.lielie.LieLieActivity;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.pullableview.MyAdapter;
import com.drarolin.android.chs.view.pullableview.MyListener;
import com.drarolin.android.chs.view.pullableview.PullToRefreshLayout;
import com.drarolin.android.chs.view.pullableview.PullableListView;
import com.drarolin.android.chs.utils.JsonUtil;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message.what codes that the network callbacks send to handler; CONNECT_ERROR is sent by the
     * onError of every request in this class.
     */
    private static final int CONNECT_ERROR = 0;
    private static final int CONNCT_REFRESH_OK = 1;
    private static final int CONNECT_ONE_REPORT_OK = 2;
    private static final int CONNECT_ONE_REPORT_PASSED_OK = 3;
    private static final int CONNCT_SAVE_REPORT_OK = 4;
    private static final int ONE_PASS_REPORT_OK = 5;

    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;

    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.top_search)
    private RelativeLayout top_search;

    @ViewInject(R.id.refresh_view)
    private PullToRefreshLayout refresh_view;

    @ViewInject(R.id.content_view)
    private PullableListView content_view;

    @ViewInject(R.id.tv_report_banben)
    private TextView tv_report_banben;

    @ViewInject(R.id.ll_report_banben)
    private LinearLayout ll_report_banben;

    @ViewInject(R.id.ll_report_banben_show)
    private LinearLayout ll_report_banben_show;

    @ViewInject(R.id.rg_report_banben)
    private RadioGroup rg_report_banben;

    @ViewInject(R.id.tv_report_zhuangtai)
    private TextView tv_report_zhuangtai;

    @ViewInject(R.id.ll_report_zhuangtai)
    private LinearLayout ll_report_zhuangtai;

    @ViewInject(R.id.ll_report_zhuangtai_show)
    private LinearLayout ll_report_zhuangtai_show;

    @ViewInject(R.id.rg_report_zhuangtai)
    private RadioGroup rg_report_zhuangtai;

    @ViewInject(R.id.rl_report_search)
    private LinearLayout rl_report_search;

    @ViewInject(R.id.et_report_search)
    private EditText et_report_search;

    @ViewInject(R.id.rl_report_search_clear)
    private RelativeLayout rl_report_search_clear;

    @ViewInject(R.id.rl_report_show)
    private LinearLayout rl_report_show;

    @ViewInject(R.id.rl_report_nodata)
    private RelativeLayout rl_report_nodata;

    @ViewInject(R.id.tv_report_create_report)
    private TextView tv_report_create_report;

    /**
     * Created by the first initAdapter call, so it is null until a list reply or error arrives;
     * the filter listeners check for null before passing filters to it.
     */
    private MyListener myListener;
    private MyAdapter adapter;
    /**
     * One dialog shared by every request and created lazily; handler dismisses it at the start of
     * any message, so whichever reply comes first closes it.
     */
    private ProgressDialog progressDialog;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    private ToastUtil toastUtil;
    private SPUtil spUtil;


    /**
     * The two flags track which drop-down panel is open; onClick clears one whenever it opens the
     * other, so at most one panel is shown.
     */
    private boolean isShowingBanBen = false;
    private String banbenName = "全部版本";
    private boolean isShowingZhuangTai = false;
    private String zhuangtaiName = "全部状态";

    /**
     * The list the adapter and item clicks read. A reply's own list is assigned here rather than
     * copied, so the clear() on the next list reply empties that same object.
     */
    private List<ReportBean.Data> adapterDatas = new ArrayList<ReportBean.Data>();
    /**
     * Price replies keyed by report id. Failed replies are stored too, and setNewDatas clears the
     * whole map whenever it receives a non-empty list.
     */
    private Map<String, ReportSaveBean> reportLists = new HashMap<String, ReportSaveBean>();

    /**
     * Nothing in this class changes page, so getDataFromNet always asks for the first 15 rows.
     */
    private int page = 1;//第几页数据
    private int pageSize = 15;//第几页的多少条数据
    private String reportType = "";//详情版(DETAIL), 基础版(BASE)
    private String reportStatus = "";//未提交(UNCOMMITTED), 审核中(REVIEW), 未通过(NOPASS), 已通过(PASSED)
    /**
     * Cleared in both callbacks of getDataFromNet, so a search term applies to one request only
     * and the next reload is unfiltered by name.
     */
    private String search_name = "";//根据姓名查询
    /**
     * Stays true until a list reply contains rows; after that an empty reply hides the no-data
     * view instead of showing it.
     */
    private boolean isFirstIn = true;//第一次初始化,没有数据显示
    private boolean isFirstHasData = false;//第一次有数据的时候,没有数据显示


    /**
     * Written by getDataFromNet's onResponse and read by the CONNCT_REFRESH_OK branch; msg.obj is
     * not used for the list.
     */
    private ReportBean reportBean;

    /**
     * Set on each row tap; getOneOrderDataFromNet captures it, getOneOrderPassedDataFromNet reads
     * it when its task runs, and CONNECT_ONE_REPORT_OK uses it as the cache key.
     */
    private String position_repordId = "";//当前选条目的id
    private String memberId;
    private String cellPhone;
    private String position_reportStatus;


    /**
     * The only place that changes the UI after a request; each branch decides the next screen or
     * toast from the parsed reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Gson gson = new Gson();
            switch (msg.what) {
                case CONNECT_ERROR:
                    // The adapter is bound even on failure, so the list, refresh listener and item
                    // click listener exist after a failed first load.
                    refresh_view.refreshFinish(PullToRefreshLayout.FAIL);//刷新失败
                    initAdapter();//刷新不成功的话,也刷新一下adapter
                    toastUtil.ToastForClient("联网失败");
                    break;
                case CONNCT_REFRESH_OK:
                    refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);//刷新成功
                    // Cleared before the code check, so a failed reply leaves an empty list: with
                    // 15 rows shown and a reply whose code is not "0", the list ends up with 0
                    // rows and a toast.
                    adapterDatas.clear();
                    if (reportBean != null && TextUtils.equals("0", reportBean.code)) {

                        // An empty result shows the no-data view only while no rows have ever
                        // arrived; e.g. a filter that returns nothing after an earlier full load
                        // shows an empty list instead.
                        if (reportBean.res.data == null || reportBean.res.data.size() == 0) {
                            //没有数据:只有第一次显示暂无数据
                            if (isFirstIn) {
                                rl_report_nodata.setVisibility(View.VISIBLE);
                            } else {
                                rl_report_nodata.setVisibility(View.GONE);
                            }
                        } else {
                            isFirstIn = false;
                            adapterDatas = reportBean.res.data;
                            rl_report_nodata.setVisibility(View.GONE);
                        }
                    } else {
                        // An empty reply parses to null and is shown as a failed connection.
                        toastUtil.ToastForClient(reportBean == null ? "联网失败" : reportBean.res.msg);
                    }

                    // Runs for both success and failure so the adapter and myListener always
                    // receive the current adapterDatas.
                    initAdapter();
                    break;
                case CONNECT_ONE_REPORT_PASSED_OK://单个已通过报告成功,获取到单个已通过报告
                    ReportPassXinBean saveReport2 = (ReportPassXinBean) msg.obj;
                    // The detail screen opens only when a reply came, its code is "0", data and
                    // creditNotifyModel are present and creditNotifyModel.name is non-empty.
                    if (saveReport2 != null && saveReport2.code.equals("0") && saveReport2.res.data != null
                            && saveReport2.res.data.creditNotifyModel != null && !TextUtils.isEmpty(saveReport2.res.data.creditNotifyModel.name)) {
                        Intent intentDetail = new Intent(ReportActivity.this, ReportDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("saveReport2", saveReport2);
                        intentDetail.putExtra("bundle", bundle);
                        startActivity(intentDetail);
                    } else {
                        toastUtil.ToastForClient("无征信报告，请稍后再试。");
                    }

                    break;
                case CONNECT_ONE_REPORT_OK:

                    // The report comes from the reportLists cache, keyed by position_repordId, and
                    // not from msg.obj. Two paths arrive here: a cache hit from a list click, and
                    // a fresh network reply, which is sent only while the report it was asked for
                    // is still the one last clicked.
                    ReportSaveBean reportSaveBean = reportLists.get(position_repordId);
                    if (reportSaveBean != null && TextUtils.equals("0", reportSaveBean.code)) {
                        // For each goods entry of type BASE or DETAIL, the stored price is
                        // discountPrice unless it is "0.00" or "0", in which case goodsPrice is
                        // used; e.g. discount "0.00" and price "29.9" stores "29.9", discount
                        // "19.9" stores "19.9". Other types are ignored, and a later entry of the
                        // same type overwrites an earlier one.
                        for (ReportSaveBean.GoodsInfo goodsInfo : reportSaveBean.res.data.goodsInfoLlist) {
                            String goodsType = goodsInfo.goodsType;
                            if (TextUtils.equals("BASE", goodsType)) {
                                if (TextUtils.equals("0.00", goodsInfo.discountPrice) || TextUtils.equals("0", goodsInfo.discountPrice)) {
                                    spUtil.setStringData("goodsPrice_base", goodsInfo.goodsPrice);
                                } else {
                                    spUtil.setStringData("goodsPrice_base", goodsInfo.discountPrice);
                                }
                                spUtil.setStringData("goodsId_base", goodsInfo.id);
                                spUtil.setStringData("goodsDesc_base", goodsInfo.goodsName);
                                Log.e("tag", "基础版：" + goodsInfo.id);
                            } else if (TextUtils.equals("DETAIL", goodsType)) {
                                if (TextUtils.equals("0.00", goodsInfo.discountPrice) || TextUtils.equals("0", goodsInfo.discountPrice)) {
                                    spUtil.setStringData("goodsPrice_detail", goodsInfo.goodsPrice);
                                } else {
                                    spUtil.setStringData("goodsPrice_detail", goodsInfo.discountPrice);
                                }
                                spUtil.setStringData("goodsId_detail", goodsInfo.id);
                                spUtil.setStringData("goodsDesc_detail", goodsInfo.goodsName);
                                Log.e("tag", ";详情版:" + goodsInfo.id);
                            }
                        }

                        // An existing report is opened with an empty global report id and the
                        // cached bean as the "save_bean" extra, unlike the new-report path below,
                        // which sets the new id and passes no extra.
                        HSGlobal.getInstance().setReportId("");
                        Intent intent = new Intent(mContext, LieLieActivity.class);
                        intent.putExtra("save_bean", reportSaveBean);
                        startActivity(intent);
                    } else {
                        toastUtil.ToastForClient(reportSaveBean == null ? "联网失败" : reportSaveBean.res.msg);
                    }
                    break;
                case CONNCT_SAVE_REPORT_OK:
                    // The raw reply string is parsed here, unlike the list reply, which is parsed
                    // in its callback.
                    String saveReport = (String) msg.obj;
                    ReportSaveBean reportSaveBean1 = JsonUtil.fromJson(gson, saveReport, ReportSaveBean.class);
                    // Same price rule as CONNECT_ONE_REPORT_OK: a discountPrice of "0.00" or "0"
                    // falls back to goodsPrice, and the BASE and DETAIL values go to separate
                    // keys.
                    if (reportSaveBean1 != null && TextUtils.equals(reportSaveBean1.code, "0")) {
                        String reportId = reportSaveBean1.res.data.id;//下次的请求需要这个id号
                        for (ReportSaveBean.GoodsInfo goodsInfo : reportSaveBean1.res.data.goodsInfoLlist) {
                            String goodsType = goodsInfo.goodsType;
                            if (TextUtils.equals("BASE", goodsType)) {
                                if (TextUtils.equals("0.00", goodsInfo.discountPrice) || TextUtils.equals("0", goodsInfo.discountPrice)) {
                                    spUtil.setStringData("goodsPrice_base", goodsInfo.goodsPrice);
                                } else {
                                    spUtil.setStringData("goodsPrice_base", goodsInfo.discountPrice);
                                }
                                spUtil.setStringData("goodsId_base", goodsInfo.id);
                                spUtil.setStringData("goodsDesc_base", goodsInfo.goodsName);
                            } else if (TextUtils.equals("DETAIL", goodsType)) {
                                if (TextUtils.equals("0.00", goodsInfo.discountPrice) || TextUtils.equals("0", goodsInfo.discountPrice)) {
                                    spUtil.setStringData("goodsPrice_detail", goodsInfo.goodsPrice);
                                } else {
                                    spUtil.setStringData("goodsPrice_detail", goodsInfo.discountPrice);
                                }
                                spUtil.setStringData("goodsId_detail", goodsInfo.id);
                                spUtil.setStringData("goodsDesc_detail", goodsInfo.goodsName);
                            }
                        }

                        // The new report's id is put in HSGlobal before LieLieActivity starts, so
                        // the next screen can send it with its request.
                        HSGlobal.getInstance().setReportId(reportId);
                        Intent intent = new Intent(mContext, LieLieActivity.class);
                        startActivity(intent);
                    } else {
                        toastUtil.ToastForClient(reportSaveBean1 == null ? "联网失败" : reportSaveBean1.res.msg);
                    }


                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // toastUtil, the preferences store created with the member's phone, the thread pool and
        // memberId must all be set before getDataFromNet, whose request and reply handling use
        // them.
        toastUtil = ToastUtil.getInstance(this);
        cellPhone = HSGlobal.getInstance().getCellPhone();
        spUtil = SPUtil.make(this, cellPhone);
        threadPoolProxy = ThreadManager.getInstance();
        memberId = HSGlobal.getInstance().getUserID();
        initView();
        // The first load shows the progress dialog at once; the no-data view set in initView stays
        // until the reply arrives.
        getDataFromNet();
    }

    private void initView() {
        // Must run first: every @ViewInject field is null before this call.
        x.view().inject(this);
        top_title.setText("报告中心");
        top_search.setVisibility(View.VISIBLE);
        top_back.setOnClickListener(this);
        top_search.setOnClickListener(this);
        ll_report_banben.setOnClickListener(this);
        ll_report_zhuangtai.setOnClickListener(this);
        rl_report_search_clear.setOnClickListener(this);
        tv_report_create_report.setOnClickListener(this);
        // Starts with the no-data view shown and the drop-down overlay hidden; the first list
        // reply with rows hides the no-data view.
        rl_report_nodata.setVisibility(View.VISIBLE);//初始化
        rl_report_show.setVisibility(View.GONE);//初始化
        dealViewEvent();
    }

    private void dealViewEvent() {
        // Maps the checked button to a label and reportType ("" means every version), closes the
        // panel and overlay, reloads the list, then gives both current filters to myListener.
        rg_report_banben.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_report_banben1:
                        banbenName = "全部版本";
                        reportType = "";
                        break;
                    case R.id.rb_report_banben2:
                        banbenName = "详情版";
                        reportType = "DETAIL";
                        break;
                    case R.id.rb_report_banben3:
                        banbenName = "基础版";
                        reportType = "BASE";
                        break;
                }
                isShowingBanBen = false;
                tv_report_banben.setText(banbenName);
                ll_report_banben_show.setVisibility(View.GONE);
                rl_report_show.setVisibility(View.GONE);
                getDataFromNet();//请求数据
                if (myListener != null) {
                    myListener.setTypeAndStatus(reportType, reportStatus);
                }
            }
        });


        // Same flow for status; the reload sends whatever reportType already holds, so e.g.
        // choosing DETAIL then PASSED requests detailed reports that have passed.
        rg_report_zhuangtai.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_report_zhuangtai1:
                        zhuangtaiName = "全部状态";
                        reportStatus = "";
                        break;
                    case R.id.rb_report_zhuangtai2:
                        zhuangtaiName = "未提交";
                        reportStatus = "UNCOMMITTED";
                        break;
                    case R.id.rb_report_zhuangtai3:
                        zhuangtaiName = "未通过";
                        reportStatus = "NOPASS";
                        break;
                    case R.id.rb_report_zhuangtai4:
                        zhuangtaiName = "已通过";
                        reportStatus = "PASSED";
                        break;
                    case R.id.rb_report_zhuangtai5:
                        zhuangtaiName = "审核中";
                        reportStatus = "REVIEW";
                        break;
                }
                isShowingZhuangTai = false;
                tv_report_zhuangtai.setText(zhuangtaiName);
                ll_report_zhuangtai_show.setVisibility(View.GONE);
                rl_report_show.setVisibility(View.GONE);
                getDataFromNet();//请求数据
                if (myListener != null) {
                    myListener.setTypeAndStatus(reportType, reportStatus);
                }
            }
        });



        //监听搜索软键盘的事件
        et_report_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on ACTION_DOWN of Enter, so the key-up of the same press does not run
                // the search a second time; returning false lets the EditText still get the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String search_result = et_report_search.getText().toString().trim();
                    //如果有软键盘,隐藏软键盘操作
                    InputMethodManager imm = (InputMethodManager) ReportActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View currentFocus = ReportActivity.this.getCurrentFocus();
                    if (currentFocus != null) {
                        IBinder windowToken = currentFocus.getWindowToken();
                        if (windowToken != null) {
                            imm.hideSoftInputFromWindow(windowToken, 0);
                        }
                    }
                    //把搜索区域隐藏掉
                    rl_report_search.setVisibility(View.GONE);
                    // A blank or whitespace-only term closes the search panel without a request,
                    // and the list keeps its current rows.
                    if (!TextUtils.isEmpty(search_result)) {//不为空,才进行下一步操作
                        search_name = search_result;
                        getDataFromNet();//刷新一下数据
                    }
                }
                return false;
            }
        });

        // Both panels return true from onTouch so taps on them never reach the list underneath.
        rl_report_search.setOnTouchListener(new View.OnTouchListener() {//消费掉点击事件,防止底部点击到事件


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rl_report_show.setOnTouchListener(new View.OnTouchListener() {//消费掉点击事件,防止底部点击到事件
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Handles the back button, the search toggle, the two filter panels and the create-report
        // button.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            // Opening search also closes the filter overlay, so the two areas are not shown
            // together.
            case R.id.top_search:
                //点击搜索,显示搜索区域
                rl_report_search.setVisibility(View.VISIBLE);
                rl_report_show.setVisibility(View.GONE);
                break;
            // Clearing empties the text but does not reload, so the shown list stays as it is.
            case R.id.rl_report_search_clear:
                //点击搜索取消按钮
                et_report_search.setText("");
                rl_report_search.setVisibility(View.GONE);
                break;
            // Opening the version panel first closes the status panel; the overlay rl_report_show
            // is shown or hidden together with the panel, so a second tap on the same header
            // closes both.
            case R.id.ll_report_banben:
                isShowingZhuangTai = false;
                ll_report_zhuangtai_show.setVisibility(View.GONE);
                //点击版本层级
                if (!isShowingBanBen) {//如果没显示,的话就显示
                    isShowingBanBen = true;
                    ll_report_banben_show.setVisibility(View.VISIBLE);
                    rl_report_show.setVisibility(View.VISIBLE);
                } else {//如果已经显示就隐藏
                    isShowingBanBen = false;
                    ll_report_banben_show.setVisibility(View.GONE);
                    rl_report_show.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_report_zhuangtai:
                isShowingBanBen = false;
                ll_report_banben_show.setVisibility(View.GONE);
                //点击状态层级
                if (!isShowingZhuangTai) {//如果没显示,的话就显示
                    isShowingZhuangTai = true;
                    ll_report_zhuangtai_show.setVisibility(View.VISIBLE);
                    rl_report_show.setVisibility(View.VISIBLE);
                } else {//如果已经显示就隐藏
                    isShowingZhuangTai = false;
                    ll_report_zhuangtai_show.setVisibility(View.GONE);
                    rl_report_show.setVisibility(View.GONE);
                }
                break;
            // A new report is requested only when HSGlobal's auth flag is "1". The dialog is shown
            // here because saveReqCreditReport does not show one; handler dismisses it when the
            // reply comes.
            case R.id.tv_report_create_report:
                String isAuth = HSGlobal.getInstance().getIsAuth();
                if (TextUtils.equals("1", isAuth)) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(this);
                    }
                    progressDialog.setMessage("请求报告中...");
                    progressDialog.show();
                    saveReqCreditReport();
                } else {
                    toastUtil.ToastForClient("用户认证未通过");
                }

                break;
        }
    }


    /**
     * Loads the report list with the current filters. The parsed reply goes into reportBean and
     * handler is signalled with CONNCT_REFRESH_OK, so the handler reads the field and not msg.obj.
     */
    private void getDataFromNet() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("处理数据中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_queryReqCreditReportList;
                // memberId, page, pageSize, both filters and the search name are sent on every
                // call; an empty filter string stands for "all".
                OkHttpUtils.post().url(url)
                        .addParams("memberId", memberId)
                        .addParams("page", page + "")
                        .addParams("pageSize", pageSize + "")
                        .addParams("reportType", reportType)
                        .addParams("reportStatus", reportStatus)
                        .addParams("name", search_name)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                // The search term is reset whether the request fails or succeeds.
                                search_name = "";
                                handler.sendEmptyMessage(CONNECT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                search_name = "";
                                Gson gson = new Gson();
                                reportBean = JsonUtil.fromJson(gson, s, ReportBean.class);
                                Message message = new Message();
                                message.what = CONNCT_REFRESH_OK;
                                message.obj = "";
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

    /**
     * Creates the adapter and myListener once and later only pushes the new list. The refresh
     * listener and item click listener are set again on every call.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new MyAdapter(this, adapterDatas);
            content_view.setAdapter(adapter);
        } else {
            adapter.setNewData(adapterDatas);
        }

        if (myListener == null) {
            myListener = new MyListener(this, adapter);
        }
        myListener.setInitDatas(adapterDatas);
        refresh_view.setOnRefreshListener(myListener);


        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from adapterDatas by position. Routing by status: REVIEW uses a
                // cached successful reply if one exists, PASSED fetches the passed-report detail,
                // and NOPASS, UNCOMMITTED and any other status always fetch the price again. E.g.
                // tapping a REVIEW row twice fetches once and then uses the cache.
                ReportBean.Data data = adapterDatas.get(position);
                position_repordId = data.id;
                Log.e("tag", "当前报告的id:" + position_repordId);
                position_reportStatus = data.reportStatus;
                ReportSaveBean reportSaveBean = reportLists.get(position_repordId);

                if (TextUtils.equals("REVIEW", position_reportStatus)) {
                    //如果是审核中,就去查看当前报告的详情版或者基础版price
                    if (reportSaveBean != null && TextUtils.equals("0", reportSaveBean.code)) {//以前已经查询过,都不用联网
                        handler.sendEmptyMessage(CONNECT_ONE_REPORT_OK);
                    } else {
                        getOneOrderDataFromNet();
                    }
                } else if (TextUtils.equals("NOPASS", position_reportStatus)) {//未通过
                    //如果是未通过,就去查看当前报告的详情版或者基础版price
                    getOneOrderDataFromNet();
                } else if (TextUtils.equals("PASSED", position_reportStatus)) {//已通过
                    //如果是已通过,就去查看已通过报告的详情
                    getOneOrderPassedDataFromNet();
                } else {//未提交,重新获取一下价格
                    getOneOrderDataFromNet();
                }
            }
        });

    }

    /**
     * Replaces the list that item clicks index into and applies the same no-data rule as the list
     * reply; a non-empty list also empties the price cache, so later taps fetch fresh prices.
     */
    public void setNewDatas(List<ReportBean.Data> adapterDatas) {
        this.adapterDatas = adapterDatas;
        if (adapterDatas.size() == 0) {
            if (isFirstIn) {
                rl_report_nodata.setVisibility(View.VISIBLE);
            } else {
                rl_report_nodata.setVisibility(View.GONE);
            }
        } else {
            rl_report_nodata.setVisibility(View.GONE);
            reportLists.clear();
        }
    }

    /**
     * 单个订单的价格
     */
    private void getOneOrderDataFromNet() {
        // The id is captured when the request starts, so the request and the cache key use the
        // tapped row even if another row is tapped before the reply.
        final String reportId = position_repordId;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("处理数据中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_queryReqCreditReportById;
                OkHttpUtils.post().url(url)
                        .addParams("memberId", memberId)
                        .addParams("id", reportId)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                handler.sendEmptyMessage(CONNECT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Gson gson = new Gson();
                                ReportSaveBean reportSaveBean = JsonUtil.fromJson(gson, s, ReportSaveBean.class);
                                // Every reply is cached, failed ones too. The click handler skips
                                // entries whose code is not "0", so a failure is fetched again on
                                // the next tap. A reply is cached under the report it was asked
                                // for, and opens nothing once another report has been clicked.
                                reportLists.put(reportId, reportSaveBean);
                                if (!TextUtils.equals(reportId, position_repordId)) {
                                    return;
                                }
                                Message message = new Message();
                                message.what = CONNECT_ONE_REPORT_OK;
                                message.obj = "";
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }

    /**
     * 单个已通过的订单的详情
     */
    private void getOneOrderPassedDataFromNet() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("处理数据中...");
        progressDialog.show();
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_queryResCreditReportByReqReportId;
                OkHttpUtils.post().url(url)
                        .addParams("reqReportId", position_repordId)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                handler.sendEmptyMessage(CONNECT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Gson gson = new Gson();
                                // A reply that does not parse gives null here, and handler shows
                                // the "no report" toast for it.
                                ReportPassXinBean reportPassXinBean = JsonUtil.fromJson(gson, s, ReportPassXinBean.class);
                                Message message = new Message();
                                message.what = CONNECT_ONE_REPORT_PASSED_OK;
                                message.obj = reportPassXinBean;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }


    //保存报告接口
    private void saveReqCreditReport() {
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_saveReqCreditReport;
                OkHttpUtils.post().url(url)
                        .addParams("memberId", memberId)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                handler.sendEmptyMessage(CONNECT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what = CONNCT_SAVE_REPORT_OK;
                                message.obj = s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }


    /**
     * MobclickAgent session tracking, paired with the call in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Sends the same save request with the same message code as saveReqCreditReport, so a
     * successful reply also sets the global report id and opens LieLieActivity.
     */
    private void messageIsReaded() {
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_saveReqCreditReport;
                OkHttpUtils.post().url(url)
                        .addParams("memberId", memberId)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                handler.sendEmptyMessage(CONNECT_ERROR);
                            }

                            @Override
                            public void onResponse(String s) {
                                Message message = new Message();
                                message.what = CONNCT_SAVE_REPORT_OK;
                                message.obj = s;
                                handler.sendMessage(message);
                            }
                        });
            }
        });
    }


}
