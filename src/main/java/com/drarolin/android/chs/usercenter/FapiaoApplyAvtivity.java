/*
 * Lets a user fill in and send an invoice request, with a three-level province, city and area
 * picker for the mailing address. On create, a pool thread reads pcd.json, sorts its entries by
 * level and builds a province name array, a map from province name to city names and a map from
 * province plus city name to area names; setting a volatile flag then lets the picker open.
 * Submitting checks the fields in a fixed order and stops at the first failure with a toast. It
 * then posts the form from a pool thread and passes the reply to a main-thread handler as a
 * message. The three wheels share the current names and positions through updateCities,
 * updateAreas and onChanged, and a saved copy of the positions lets cancel put them back.
 */
package com.drarolin.android.chs.usercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.CommonBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.wheel.OnWheelChangedListener;
import com.drarolin.android.chs.view.wheel.WheelView;
import com.drarolin.android.chs.view.wheel.adapters.ArrayWheelAdapter;
import com.drarolin.android.chs.utils.JsonUtil;
import com.drarolin.android.chs.utils.Arith;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.io.InputStream;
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

/**
 * 发票申请页面
 */

public class FapiaoApplyAvtivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.top_right)
    private TextView top_right;
    @ViewInject(R.id.top_submit)
    private RelativeLayout top_submit;
    @ViewInject(R.id.tv_fapiao_apply_useable)
    private TextView tv_fapiao_apply_useable;
    //发票金额
    @ViewInject(R.id.et_fapiao_apply_jine)
    private EditText et_fapiao_apply_jine;
    //发票抬头
    @ViewInject(R.id.et_fapiao_apply_title)
    private EditText et_fapiao_apply_title;
    //发票类型
    @ViewInject(R.id.et_fapiao_apply_content)
    private EditText et_fapiao_apply_content;
    //收件人姓名
    @ViewInject(R.id.et_fapiao_apply_name)
    private EditText et_fapiao_apply_name;
    //联系电话
    @ViewInject(R.id.et_fapiao_apply_contact)
    private EditText et_fapiao_apply_contact;
    //邮政编码
    @ViewInject(R.id.et_fapiao_apply_addresscode)
    private EditText et_fapiao_apply_addresscode;
    //详细地址
    @ViewInject(R.id.et_fapiao_apply_addressdetail)
    private EditText et_fapiao_apply_addressdetail;
    //发票抬头
    private String company;
    //发票金额
    private String apply_jine;
    //发票抬头
    private String apply_title;
    //发票类型
    private String apply_content;
    //收件人姓名
    private String apply_name;
    //联系电话
    private String apply_contact;
    //邮政编码
    private String apply_addresscode;
    //详细地址
    private String apply_addressdetail;
    //快递地址
    private String apply_address;

    /**
     * Set during validation in onClick and kept so the handler can work out the new balance from
     * the same two numbers once the server accepts the request.
     */
    private double applyAmount;
    private double availableAmount;

    private String memberId;
    /**
     * Available amount as text from HSGlobal; it is both shown to the user and parsed as the upper
     * bound for the requested amount.
     */
    private String fapiaoYuE;
    private ToastUtil toastUtil;


    /**
     * Created on the first submit and reused after that; the handler dismisses it on either
     * outcome.
     */
    private ProgressDialog progressDialog;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    /**
     * Message codes sent from the request callback to the handler; only these two are sent.
     */
    private final int CONNCT_ERROR = 1;
    private final int CONNCT_UPDATA_OK = 3;

    @ViewInject(R.id.relativeLayoutBack)
    private RelativeLayout relativeLayoutBack;
    @ViewInject(R.id.rl_add_address)
    private RelativeLayout rl_add_address;
    @ViewInject(R.id.tv_add_prinvace)
    private TextView tv_add_prinvace;

    /**
     * Holds the whole parsed file only until initDatas has split it into the three level lists.
     */
    private JSONArray mJsonObj;//json解析存储总数组
    /**
     * Province names in reverse file order; the picker's first wheel shows this array and its
     * positions index it.
     */
    private String[] mProvinceDatas;//第一级数组
    //第一级列表
    private List<JSONObject> objList1 = new ArrayList();
    //第二级列表
    private List<JSONObject> objList2 = new ArrayList();
    //第三级列表
    private List<JSONObject> objList3 = new ArrayList();

    /**
     * A province name with no cities gets a single blank entry the first time updateCities sees
     * it.
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<>();//第二级数组
    /**
     * Keyed by province name followed directly by city name, so the same city name under two
     * provinces keeps two lists.
     */
    private Map<String, String[]> mAreaDatasMap = new HashMap<>();//第三级数组

    private String mCurrentProviceName = "";//当前省的名称
    private String mCurrentCityName = "";//当前市的名称
    private String mCurrentAreaName = "";//当前区的名称

    /**
     * Live wheel positions, changed as the user scrolls; they also choose the start rows when the
     * picker opens.
     */
    private int mCurrentProvicePosition = 0;
    private int mCurrentCityPosition = 0;
    private int mCurrentAreaPosition = 0;

    /**
     * Copy of the live positions taken when the picker opens, so cancel can put the wheels and
     * fields back.
     */
    private int mCurrentProvicePosition1 = 0;
    private int mCurrentCityPosition1 = 0;
    private int mCurrentAreaPosition1 = 0;

    @ViewInject(R.id.relativeLayout_dialog)
    private RelativeLayout relativeLayout_dialog;
    @ViewInject(R.id.WheelView1)
    private WheelView WheelView1;
    @ViewInject(R.id.WheelView2)
    private WheelView WheelView2;
    @ViewInject(R.id.WheelView3)
    private WheelView WheelView3;
    @ViewInject(R.id.textview_select_cea)
    private TextView textview_select_cea;
    @ViewInject(R.id.textview_select_con)
    private TextView textview_select_con;

    /**
     * Written on the pool thread and read in onClick on the main thread. Volatile, so the main
     * thread that reads true also sees the lists and maps built before it was set.
     */
    volatile boolean isFinishProvince = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view must be injected (in initView) before the region data finishes loading, because
        // opening the picker touches the wheels.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fapiao_apply);
        toastUtil = ToastUtil.getInstance(this);
        threadPoolProxy = ThreadManager.getInstance();

        memberId = HSGlobal.getInstance().getUserID();

        initView();
        // Parsing runs off the main thread in this order, since each step reads what the step
        // before it built; the flag is set last.
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                initJsonData();
                initDatas();
                initDatas1();
                initDatas2();

                isFinishProvince = true;
            }
        });
    }

    /**
     * 解析省市区的Json数据
     */
    private void initJsonData() {

        try {
            StringBuffer sb = new StringBuffer();
            // Reads the file through the class loader with an assets/ path prefix instead of
            // through an asset manager.
            InputStream is = getClassLoader().getResourceAsStream("assets/" + "pcd.json");

            // Reads the stream in 9 KB chunks and decodes each chunk as UTF-8 before appending it.
            byte[] buf = new byte[1024 * 9];
            int len;
            while ((len = is.read(buf)) != -1) {
                sb.append(new String(buf, 0, len, "utf-8"));
            }
            is.close();

            // The file's top level must be a JSON array; on an IO or parse error the exception is
            // only printed.
            mJsonObj = new JSONArray(sb.toString());


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 创建保存数据的数组
     */
    private void initDatas() {

        // Each entry goes to the list for its level; entries with any other level are dropped, and
        // an entry without a level string throws inside the try and is skipped alone.
        for (int i = 0; i < mJsonObj.length(); i++) {
            try {
                JSONObject jsonObject = mJsonObj.getJSONObject(i);
                String Level = jsonObject.getString("level");
                if (Level.equals("1")) {
                    objList1.add(jsonObject);
                }
                if (Level.equals("2")) {
                    objList2.add(jsonObject);
                }
                if (Level.equals("3")) {
                    objList3.add(jsonObject);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Drops the parsed array once its objects are held by the level lists.
        mJsonObj = null;
    }

    /**
     * 保存省级数据，
     * 将二级数据都存入以【省】名称为key的hashmap中
     */
    private void initDatas1() {

        // Province names are stored back to front: with three provinces, list item 0 goes to index
        // 2 and item 2 to index 0.
        mProvinceDatas = new String[objList1.size()];
        for (int i = 0; i < objList1.size(); i++) {
            JSONObject jsonObject = objList1.get(i);
            try {
                String Name = jsonObject.getString("name");
                String Id = jsonObject.getString("id");
                mProvinceDatas[objList1.size() - 1 - i] = Name;
                // Moves the start province to this row only when the current name contains this
                // one; the names start empty.
                if (mCurrentProviceName.contains(Name)) {
                    mCurrentProvicePosition = objList1.size() - 1 - i;
                    Log.e("tag", "mCurrentProvicePosition<>" + mCurrentProvicePosition);
                }

                // Cities are matched to this province by comparing each level-2 parentId with the
                // province id, a full scan of the level-2 list per province.
                List<String> shi = new ArrayList<>();
                shi.clear();
                for (int j = 0; j < objList2.size(); j++) {
                    JSONObject jsonObject2 = objList2.get(j);
                    String parentId = jsonObject2.getString("parentId");

                    if (parentId.equals(Id)) {
                        String Name2 = jsonObject2.getString("name");
                        shi.add(Name2);
                    }
                }
                // indexOf gives the first city with a matching name, so only the first of two
                // same-named cities can become the start row.
                if (shi.contains(mCurrentCityName)) {
                    mCurrentCityPosition = shi.indexOf(mCurrentCityName);
                    Log.e("tag", "mCurrentCityPosition<>" + mCurrentCityPosition);
                }
                String[] strings = shi.toArray(new String[shi.size()]);
                // A second province with the same name replaces the earlier city list.
                mCitisDatasMap.put(Name, strings);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 保存市级数据，
     * 将三级数据都存入以【市】名称为key的hashmap中
     */
    private void initDatas2() {
        for (int i = 0; i < objList2.size(); i++) {
            JSONObject jsonObject = objList2.get(i);
            try {
                String Name = jsonObject.getString("name");
                String Id2 = jsonObject.getString("id");
                // Cities of different provinces share names (市辖区), so areas are keyed by the
                // province's name and the city's.
                String provinceName = "", provinceId = jsonObject.getString("parentId");
                // No break, so if two provinces share an id the later one's name is used; if none
                // matches, the key is just the city name.
                for (JSONObject province : objList1) {
                    if (province.getString("id").equals(provinceId)) {
                        provinceName = province.getString("name");
                    }
                }

                // Areas come from a full scan of the level-3 list, matched on parentId equal to
                // this city's id.
                List<String> qus = new ArrayList<>();
                qus.clear();
                for (int j = 0; j < objList3.size(); j++) {
                    JSONObject jsonObject3 = objList3.get(j);
                    String parentId = jsonObject3.getString("parentId");
                    if (parentId.equals(Id2)) {
                        String Name3 = jsonObject3.getString("name");
                        qus.add(Name3);
                    }
                }
                // Same first-match rule as for cities; the last city whose list holds the name
                // decides the start area position.
                if (qus.contains(mCurrentAreaName)) {
                    mCurrentAreaPosition = qus.indexOf(mCurrentAreaName);
                    Log.e("tag", "mCurrentAreaPosition<>" + mCurrentAreaPosition);
                }
                String[] arr = qus.toArray(new String[qus.size()]);
                // For a province named A and a city named B the key is "AB", the same form
                // updateAreas and onChanged build from the current names.
                mAreaDatasMap.put(provinceName + Name, arr);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void initView() {
        // Fills every @ViewInject field, so no view field may be used before this call.
        x.view().inject(this);

        top_title.setText("发票填写");
        top_right.setText("提交");
        top_submit.setVisibility(View.VISIBLE);

        top_back.setOnClickListener(this);
        top_submit.setOnClickListener(this);
        textview_select_cea.setOnClickListener(this);
        textview_select_con.setOnClickListener(this);
        rl_add_address.setOnClickListener(this);

        // Shows the available amount exactly as stored, with no formatting.
        fapiaoYuE = HSGlobal.getInstance().getFapiaoYuE();
        tv_fapiao_apply_useable.setText("当前最高可开" + fapiaoYuE + "元");

        // A non-empty company fills the invoice title field in advance; an empty one also blocks
        // submitting in onClick.
        company = HSGlobal.getInstance().getCompany();
        if (!TextUtils.isEmpty(company)) {
            et_fapiao_apply_title.setText(company);
        }
    }

    @Override
    public void onClick(View v) {
        // Back, submit, both picker buttons and the address row all come here, told apart by view
        // id.
        switch (v.getId()) {
            case R.id.top_back://返回键
                finish();
                break;
            case R.id.top_submit://提交
                // Checks run in this order and each failure returns at once, so the user sees only
                // the first problem.
                if (TextUtils.isEmpty(company)) {//判断是否是企业用户
                    toastUtil.ToastForClient("当前用户未认证，暂不能申请开票");
                    return;
                }
                apply_jine = et_fapiao_apply_jine.getText().toString().trim();//判断开票金额
                // Plain string compare, so only the exact texts "0", "0.00" and "0.0" (what this
                // screen stores after the whole amount is applied for) are blocked here.
                if (TextUtils.equals("0", fapiaoYuE) || TextUtils.equals("0.00", fapiaoYuE) || TextUtils.equals("0.0", fapiaoYuE)) {
                    toastUtil.ToastForClient("当前可开票金额为0，不能申请开票");
                    return;
                }
                // An empty amount and a zero one (0, 0.0, 0.00) get the same message.
                if (TextUtils.isEmpty(apply_jine) || apply_jine.matches("^0(\\.0{1,2})?$")) {
                    toastUtil.ToastForClient("发票金额不能为0");
                    return;
                } else {
                    // Accepts 0 or up to ten digits with no leading zero, then an optional one or
                    // two decimals: "12.5" and "0.75" pass, "012", "12." and "12.345" fail.
                    String Decimal = "^(([1-9]\\d{0,9})|0)(\\.\\d{1,2})?$";
                    boolean decimal = apply_jine.matches(Decimal);
                    if (!decimal) {
                        toastUtil.ToastForClient("填写正确开票金额");
                        return;
                    }
                    // Both values are parsed as doubles; an amount equal to the available amount
                    // passes, since only a larger one is rejected.
                    applyAmount = Double.parseDouble(apply_jine);
                    availableAmount = Double.parseDouble(fapiaoYuE);
                    if (applyAmount > availableAmount) {
                        toastUtil.ToastForClient("申请金额不能大于可开票金额");
                        return;
                    }
                }
                apply_title = et_fapiao_apply_title.getText().toString().trim();//发票抬头
                if (TextUtils.isEmpty(apply_title)) {
                    toastUtil.ToastForClient("请填写发票抬头");
                    return;
                }
                apply_content = et_fapiao_apply_content.getText().toString().trim();//发票类型
                if (TextUtils.isEmpty(apply_content)) {
                    toastUtil.ToastForClient("请填写发票类型");
                    return;
                }
                apply_name = et_fapiao_apply_name.getText().toString().trim();//收件人姓名
                // The name's length measured by getLength must be between 4 and 32, both ends
                // included.
                if (getLength(apply_name) < 4 || getLength(apply_name) > 32) {
                    toastUtil.ToastForClient("收件人姓名有效长度为4~32个字符");
                    return;
                }
                apply_contact = et_fapiao_apply_contact.getText().toString().trim();//联系电话
                if (TextUtils.isEmpty(apply_contact)) {
                    toastUtil.ToastForClient("请填写联系电话");
                    return;
                } else {
                    // The number passes if any one of the three patterns matches; for example
                    // "abc123" fails the phone patterns but passes the third.
                    String mobilexp = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";//手机规则
                    String telexp = "^(0[0-9]{2,3}\\-)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?$";//固话规则
                    String selfcode = "^[\\x21-\\x7E]{6,20}$";//自定义
                    boolean mobile = apply_contact.matches(mobilexp);
                    boolean tel = apply_contact.matches(telexp);
                    boolean self = apply_contact.matches(selfcode);

                    // Rejected only when all three patterns fail.
                    if (!mobile && !tel && !self) {
                        toastUtil.ToastForClient("联系电话格式错误");
                        return;
                    }
                }
                apply_addresscode = et_fapiao_apply_addresscode.getText().toString().trim();//邮政编码
                // The postcode passes only when getLength returns exactly 6.
                if (getLength(apply_addresscode) != 6) {
                    toastUtil.ToastForClient("邮政编码有效字符为6位");
                    return;
                }
                // Holds the picker's names joined with two spaces; trim removes the trailing
                // spaces left when the area or city is blank.
                apply_address = tv_add_prinvace.getText().toString().trim();//快递地址
                if (TextUtils.isEmpty(apply_address)) {
                    toastUtil.ToastForClient("请选择邮寄地址");
                    return;
                }
                apply_addressdetail = et_fapiao_apply_addressdetail.getText().toString().trim();//详细地址
                if (TextUtils.isEmpty(apply_addressdetail)) {
                    toastUtil.ToastForClient("请填写邮寄详细地址");
                    return;
                }
                // The province-city-area text and the detailed address are measured together with
                // nothing between them, the same string that is sent as the address.
                if (getLength(apply_address + apply_addressdetail) < 4 || getLength(apply_address + apply_addressdetail) > 256) {
                    toastUtil.ToastForClient("邮寄地址的有效长度为4~256个字符");
                    return;
                }
                // The dialog is shown before the request starts and is closed only by the handler.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                }
                progressDialog.setMessage("处理数据中...");
                progressDialog.show();

                // The runnable reads the apply_ fields set above, so they must all be filled
                // before it is queued.
                threadPoolProxy.excute(new ApplyFapiaoRunnable());
                break;
            case R.id.rl_add_address://选取地址
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so it does not cover the wheels.
                imm2.hideSoftInputFromWindow(tv_add_prinvace.getWindowToken(), 0);//强制隐藏键盘

                // Until the pool thread sets the flag, a tap on the address row does nothing after
                // hiding the keyboard.
                if (isFinishProvince) {

                    // Saves the current positions before any scrolling, for cancel to restore.
                    mCurrentProvicePosition1 = mCurrentProvicePosition;
                    mCurrentCityPosition1 = mCurrentCityPosition;
                    mCurrentAreaPosition1 = mCurrentAreaPosition;

                    relativeLayoutBack.setVisibility(View.VISIBLE);
                    relativeLayout_dialog.setVisibility(View.VISIBLE);
                    // The province wheel is rebuilt from the reversed name array at each opening
                    // and set to the saved province position.
                    WheelView1.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
                    WheelView1.setCurrentItem(mCurrentProvicePosition);
                    WheelView1.addChangingListener(this);
                    WheelView2.addChangingListener(this);
                    WheelView3.addChangingListener(this);
                    WheelView1.setVisibleItems(6);
                    WheelView2.setVisibleItems(6);
                    WheelView3.setVisibleItems(6);

                    // updateCities reads the province wheel and rebuilds the city and area wheels
                    // from it, so the names match the wheels before any scrolling.
                    updateCities();
                    updateAreas();
                }

                break;
            case R.id.textview_select_cea:

                relativeLayoutBack.setVisibility(View.GONE);
                relativeLayout_dialog.setVisibility(View.GONE);

                // Puts the wheels and the live positions back to the copy taken when the picker
                // opened; the address text is left as it was.
                WheelView1.setCurrentItem(mCurrentProvicePosition1);
                WheelView2.setCurrentItem(mCurrentCityPosition1);
                WheelView3.setCurrentItem(mCurrentAreaPosition1);

                mCurrentProvicePosition = mCurrentProvicePosition1;
                mCurrentCityPosition = mCurrentCityPosition1;
                mCurrentAreaPosition = mCurrentAreaPosition1;

                // Lets the next city-wheel change keep the area position once, as onChanged shows.
                isFirst = true;

                break;

            case R.id.textview_select_con:
                relativeLayoutBack.setVisibility(View.GONE);
                relativeLayout_dialog.setVisibility(View.GONE);
                // For province P, city C and area A the text is "P  C  A"; this is the address
                // text checked and sent on submit.
                String s = mCurrentProviceName + "  " + mCurrentCityName + "  " + mCurrentAreaName;
                tv_add_prinvace.setText(s);
                break;
        }
    }

    /**
     * 线程任务，申请发票
     */
    private class ApplyFapiaoRunnable implements Runnable {

        @Override
        public void run() {
            // Runs on a pool thread; the reply is handed to the main-thread handler rather than
            // used here.
            String url = UrlConstantUtil.URL_saveInvoiceInfo;
            // invoicePrice is sent as the typed text, and the address as the picker text and
            // detailed address joined with nothing between them.
            Map<String, String> params = new HashMap<>();
            params.put("memberId", memberId);
            params.put("invoiceTitle", apply_title);
            params.put("invoiceContent", apply_content);
            params.put("invoicePrice", apply_jine);
            params.put("address", apply_address + apply_addressdetail);
            params.put("postcode", apply_addresscode);
            params.put("contactName", apply_name);
            params.put("contactPhone", apply_contact);
            OkHttpUtils
                    .post()
                    .params(params)
                    .url(url)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // A failed request only sends the error code; the handler then closes
                            // the dialog and shows a network message.
                            handler.sendEmptyMessage(CONNCT_ERROR);
                        }

                        @Override
                        public void onResponse(String s) {
                            // The raw reply string rides in the message for the handler to parse.
                            Message message = new Message();
                            message.what = CONNCT_UPDATA_OK;
                            message.obj = s;
                            handler.sendMessage(message);
                        }
                    });
        }
    }
// ------------------发票申请结束

    private Handler handler = new Handler() {
        // Runs on the looper of the thread that built the activity and closes the progress dialog
        // before either case is handled.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A new Gson is made for each message and passed to JsonUtil for parsing.
            Gson gson = new Gson();
            switch (what) {
                case CONNCT_ERROR://发票申请，网络错误
                    toastUtil.ToastForClient("网络连接失败");
                    break;
                case CONNCT_UPDATA_OK://发票申请
                    String updataMember = (String) msg.obj;
                    CommonBean updataMemberBean = JsonUtil.fromJson(gson, updataMember, CommonBean.class);
                    if (updataMemberBean != null) {
                        // A code of "0" means success; any other code, or a reply that does not
                        // parse, falls through to the failure toast.
                        if (TextUtils.equals("0", updataMemberBean.code)) {
                            toastUtil.ToastForClient("申请开票成功");
                            HSGlobal global = HSGlobal.getInstance();
                            // The new balance is worked out locally, exactly in decimal, and stored
                            // in Double.toString form. For example, 100 − 30.5 gives "69.5", 500 −
                            // 32.09 gives "467.91" and 50 − 50 gives "0.0".
                            String yue = Arith.sub(availableAmount, applyAmount) + "";
                            global.setFapiaoYuE(yue);
                            FapiaoApplyAvtivity.this.finish();
                            break;
                        }
                    }
                    // Shows the server's own message when the reply parsed, or a fixed failure
                    // text when it did not.
                    toastUtil.ToastForClient(updataMemberBean == null ? "申请开票失败" : updataMemberBean.res.msg);
                    break;
            }
        }
    };// 连接结束

    /**
     * 改变城市列表
     */
    private void updateCities() {
        // Province wheel position indexes the reversed name array, the same order the wheel was
        // built from.
        int pCurrent = WheelView1.getCurrentItem();//得到当前省级列表的数字，从上到下，从0到N
        mCurrentProvicePosition = pCurrent;
        mCurrentProviceName = mProvinceDatas[pCurrent];//根据数字得到省的名称
        // City list is found by province name, so it depends on the names built in initDatas1.
        String[] cities = mCitisDatasMap.get(mCurrentProviceName);//根据省的名称取出市级列表数组

        if (cities == null || cities.length == 0) {
            // A single blank row keeps the city wheel non-empty when a province has no cities;
            // it is stored, so updateAreas reads the same row.
            cities = new String[]{""};
            mCitisDatasMap.put(mCurrentProviceName, cities);
        }

        // The city wheel gets a new adapter each time, then is moved to mCurrentCityPosition,
        // which onChanged sets to 0 after a province change.
        WheelView2.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));//市级列表重新装载新的市数组
        // The city position must fall inside the new list; the reset to 0 on a province change
        // keeps it there.
        WheelView2.setCurrentItem(mCurrentCityPosition);

        updateAreas();
    }

    private boolean isFirst = true;

    /**
     * 改变地区列表
     */
    private void updateAreas() {
        // Reads whatever row the city wheel now shows, so updateCities must set that wheel first.
        int pCurrent = WheelView2.getCurrentItem();
        mCurrentCityPosition = pCurrent;
        // Looks the list up again from the map instead of from the wheel adapter; updateCities has
        // made sure an entry exists.
        mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
        // The key is province name followed by city name, built the same way as in initDatas2.
        String[] areas = mAreaDatasMap.get(mCurrentProviceName + mCurrentCityName);

        if (areas == null || areas.length == 0) {
            // This blank row is used only for this wheel and is not stored in the map.
            areas = new String[]{""};
            mCurrentAreaName = "";
        }

        // Rebuilds the area wheel, then moves it to mCurrentAreaPosition, which must be a valid
        // row in the new list.
        WheelView3.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        WheelView3.setCurrentItem(mCurrentAreaPosition);
        // After a blank fallback this sets the area name to the blank row again.
        mCurrentAreaName = areas[mCurrentAreaPosition];
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        // Each wheel resets only the wheels below it: a province change resets city and area to 0,
        // a city change resets the area.
        if (wheel == WheelView1) {
            mCurrentCityPosition = 0;
            mCurrentAreaPosition = 0;
            updateCities();
        } else if (wheel == WheelView2) {
            // The first city change after the picker opens or is cancelled keeps the area
            // position; every later one resets it to 0.
            if (isFirst) {
                isFirst = false;
            } else {
                mCurrentAreaPosition = 0;
            }
            updateAreas();
        } else if (wheel == WheelView3) {
            // An area change only updates the area's position and name; nothing below it needs
            // rebuilding.
            mCurrentAreaPosition = newValue;
            // Reads the area list from the map under the current province and city names instead
            // of from the wheel adapter.
            mCurrentAreaName = mAreaDatasMap.get(mCurrentProviceName + mCurrentCityName)[mCurrentAreaPosition];
        }
    }


    //*********************  点击键盘之外的区域键盘消失
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取输入法管理
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        // 如果有焦点控件则隐藏输入法
        View currentFocus = this.getCurrentFocus();
        // The activity gets touch events only when no view used them, so a tap on empty space
        // hides the keyboard while a field still has focus.
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The event still goes to the base class, so hiding the keyboard never consumes the touch.
        return super.onTouchEvent(event);
    }
}
