/*
 * Collects one education record (entry year, graduation year, school, record type and study mode)
 * and returns it to the caller as extras on a RESULT_OK intent. The fields arrive prefilled when
 * the launching intent carries a non-empty school. Years are picked on a wheel in a bottom popup
 * that getDataPick builds and showPopwindow shows, and mFlags decides which row receives the year.
 * Typing in the school field starts a server search on the thread pool. The response is parsed
 * into schoolInfosBean and passed to the main-thread handler, which lists matches in a drop-down
 * below the field.
 */
package com.drarolin.android.chs.xueli;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.SchoolInfosBean;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.ConstansUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.MyAlertDialogView;
import com.drarolin.android.chs.view.timepick.NumericWheelAdapter;
import com.drarolin.android.chs.view.timepick.OnWheelScrollListener;
import com.drarolin.android.chs.view.timepick.WheelView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as its own click listener, so one onClick switch on view id routes the back, save,
 * year-row, type-row and inline picker buttons.
 */
public class XueLiActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "tag" ;
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.top_right)
    private TextView top_right;

    @ViewInject(R.id.top_submit)
    private RelativeLayout top_submit;
    @ViewInject(R.id.rl_xueli_ruxueshijian)
    private RelativeLayout rl_xueli_ruxueshijian;

    @ViewInject(R.id.rl_xueli_biyeshijian)
    private RelativeLayout rl_xueli_biyeshijian;


    @ViewInject(R.id.rl_xueli_xuelileixing)
    private RelativeLayout rl_xueli_xuelileixing;

    @ViewInject(R.id.rl_xueli_xuexixingzhi)
    private RelativeLayout rl_xueli_xuexixingzhi;
    @ViewInject(R.id.tv_xueli_ruxueshijian)
    private TextView tv_xueli_ruxueshijian;
    @ViewInject(R.id.tv_xueli_biyeshijian)
    private TextView tv_xueli_biyeshijian;
    @ViewInject(R.id.tv_xueli_xuelileixing)
    private TextView tv_xueli_xuelileixing;
    @ViewInject(R.id.tv_xueli_xuexixingzhi)
    private TextView tv_xueli_xuexixingzhi;
    @ViewInject(R.id.ll_xueli_timer)
    private LinearLayout ll_xueli_timer;
    @ViewInject(R.id.dpPicker)
    private DatePicker dpPicker;
    @ViewInject(R.id.tv_cansale)
    private TextView tv_cansale;
    @ViewInject(R.id.tv_confirm)
    private TextView tv_confirm;
    @ViewInject(R.id.et_xueli_biyeyuanxiao)
    private EditText et_xueli_biyeyuanxiao;
    /**
     * Popup that holds the year wheel. It is rebuilt on each year-row tap and dismissed by the
     * wheel's set and cancel buttons.
     */
    PopupWindow menuWindow;
    private WheelView year;
    @ViewInject(R.id.et_xueli_zhuanyemingcheng)
    private EditText et_xueli_zhuanyemingcheng;
    /**
     * Holds the most recently chosen year text. The inline DatePicker listener, the confirm button
     * and the wheel popup all share it, and getDataPick reloads it from the row being edited.
     */
    private String time = "";
    /**
     * Working copies of the form values. initData fills them from the launching intent, and they
     * are read back from the views on save.
     */
    private  String   sp_biye_yuanxiao="";
    private  String   sp_ruxue_shijian="";
    private  String   sp_biye_shijian="";
    private  String   sp_xueli_leixing="";
    private  String   sp_xuexi_xingzhi="";
    private   String  sp_zhuanye_mingcheng="";
    /**
     * Text of the school field at the previous change. It is used to tell growing input from
     * deletion, so only growing input queries the server.
     */
    private  String   beforeString = "";
    /**
     * Set just before the code itself writes the school field, so the watcher skips the single
     * change event that write causes and starts no search.
     */
    private boolean isItemClick = false;
    private ThreadManager.ThreadPoolProxy threadPoolProxy;
    private PopupWindow popupWindow;
    private ListView listView;
    private MyAdapter myAdapter;
    /**
     * Current search matches. The adapter is built over this list and item clicks index into it,
     * so it must be replaced before the popup is rebuilt.
     */
    private List<SchoolInfosBean.School> searchDatas = new ArrayList<>();
    /**
     * Message codes the network callbacks post to the handler: success after parsing, or
     * connection failure.
     */
    private final  int CONNCT_OK=0;
    private final  int CONNCT_ERROR=1;
    /**
     * Last parsed search response. The network callback writes it and the handler reads it when
     * CONNCT_OK arrives.
     */
    private SchoolInfosBean schoolInfosBean;
    private ToastUtil toastUtil;
    /**
     * 标志 0 入学时间  1 毕业时间
     */
    private int mFlags=-1;
    /**
     * Inflater that getDataPick uses for the wheel layout.
     */
    private LayoutInflater inflater = null;
    private MyAlertDialogView myAlertDialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xue_li);
        threadPoolProxy = ThreadManager.getInstance();
        toastUtil = ToastUtil.getInstance(this);
        inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Views must be injected in initView before initData writes the prefilled values into
        // them.
        initView();
        initData();

    }

    /**
     * Prefills only when the intent carries a non-empty school; otherwise every field stays as
     * laid out, so a missing school means a new record rather than an edit.
     */
    private void initData() {
        final Intent intent = getIntent();
        if (intent!=null){
            sp_biye_yuanxiao = intent.getStringExtra("biye_yuanxiao");
            if (!TextUtils.isEmpty(sp_biye_yuanxiao)){
                sp_ruxue_shijian = intent.getStringExtra("ruxue_shijian");
                sp_biye_shijian = intent.getStringExtra("biye_shijian");
                sp_xueli_leixing = intent.getStringExtra("xueli_leixing");
                sp_xuexi_xingzhi = intent.getStringExtra("xuexi_xingzhi");
                tv_xueli_ruxueshijian.setText(sp_ruxue_shijian);
                tv_xueli_biyeshijian.setText(sp_biye_shijian);
                // Raised before the school text is set, so the watcher treats this write as a
                // selection and sends no search.
                isItemClick=true;
                et_xueli_biyeyuanxiao.setText(sp_biye_yuanxiao);
                tv_xueli_xuelileixing.setText(sp_xueli_leixing);
                tv_xueli_xuexixingzhi.setText(sp_xuexi_xingzhi);
            }
        }
    }

    /**
     * Injects the annotated fields first, because every later call here uses them, then wires the
     * listeners and sets the inline DatePicker to today.
     */
    private void initView() {
        x.view().inject(this);
        top_title.setText("添加学历");
        top_right.setText("保存");
        top_right.setTextColor(getResources().getColor(R.color.yanzhengma));
        top_submit.setVisibility(View.VISIBLE);
        top_back.setOnClickListener(this);
        top_submit.setOnClickListener(this);
        rl_xueli_ruxueshijian.setOnClickListener(this);
        rl_xueli_biyeshijian.setOnClickListener(this);
        rl_xueli_xuelileixing.setOnClickListener(this);
        rl_xueli_xuexixingzhi.setOnClickListener(this);
        et_xueli_biyeyuanxiao.addTextChangedListener(myTextWatcher);
        tv_cansale.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        Date date = new Date();
        SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdf_month = new SimpleDateFormat("MM");
        SimpleDateFormat sdf_day = new SimpleDateFormat("dd");
        int year = Integer.parseInt(sdf_year.format(date));
        int month = Integer.parseInt(sdf_month.format(date)) - 1;
        int day = Integer.parseInt(sdf_day.format(date));
        // Seeds time with the current year, so confirming the inline picker without moving it
        // still yields a year.
        time =year+"" ;
        // Hides the second and third child views inside the picker's first nested layout, leaving
        // the first one shown; the change listener records only the year in any case.
        ViewGroup viewGroup0 = (ViewGroup)dpPicker.getChildAt(0);//父布局
        ViewGroup viewGroup1 = (ViewGroup)viewGroup0.getChildAt(0);//子布局
        View m =  viewGroup1.getChildAt(1);
        View s =  viewGroup1.getChildAt(2);
        m.setVisibility(View.GONE);
        s.setVisibility(View.GONE);
        // month is zero-based here because DatePicker.init takes months 0 to 11, which is why one
        // was subtracted from the formatted MM value.
        dpPicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
                time =y+"" ;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.top_submit:
                // Re-reads every field from the views instead of using the cached strings, since
                // the year pickers write straight into the text views.
                sp_ruxue_shijian = tv_xueli_ruxueshijian.getText().toString().trim();
                sp_biye_shijian  = tv_xueli_biyeshijian.getText().toString().trim();
                sp_biye_yuanxiao = et_xueli_biyeyuanxiao.getText().toString().trim();
                sp_xueli_leixing = tv_xueli_xuelileixing.getText().toString().trim();
                sp_xuexi_xingzhi  = tv_xueli_xuexixingzhi.getText().toString().trim();
                if (TextUtils.isEmpty(sp_ruxue_shijian)){
                    toastUtil.ToastForClient("请选择入学时间");
                    return;
                }
                 if (TextUtils.isEmpty(sp_biye_shijian)){
                     toastUtil.ToastForClient("请选择毕业时间");
                     return;
                }
                // Both years start at 0. If either text is not a number, the exception is only
                // printed and the checks below run with whatever was parsed before it.
                int  ruxueshijian=0;
                int  biyeshijian=0;
                try {
                      ruxueshijian = Integer.parseInt(sp_ruxue_shijian);
                      biyeshijian = Integer.parseInt(sp_biye_shijian);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Equal years pass: entry year Y with graduation Y is accepted, and graduation Y −
                // 1 is refused.
                if (biyeshijian<ruxueshijian){
                    toastUtil.ToastForClient("入学时间要小于毕业时间");
                    return;
                }

                Date date = new Date();
                SimpleDateFormat sdf_year = new SimpleDateFormat("yyyy");
                int nianNow =  Integer.parseInt(sdf_year.format(date));
                // The entry year must be strictly before the current calendar year, so choosing
                // this year itself is refused.
                if (ruxueshijian>=nianNow){
                    toastUtil.ToastForClient("入学时间要小于当前时间");
                    return;
                }
                Log.e(TAG, "onClick:当前时间  "+nianNow );
                // getLength is applied to the trimmed school text, and any result outside 4 to 128
                // is refused.
                if (getLength(sp_biye_yuanxiao)<4||getLength(sp_biye_yuanxiao)>128){
                    toastUtil.ToastForClient("学校有效长度为4~128个字符");
                    return;
                }
                if (TextUtils.isEmpty(sp_xueli_leixing)){
                    toastUtil.ToastForClient("请选择学历类型");
                    return;
                }
                if (TextUtils.isEmpty(sp_xuexi_xingzhi)){
                    toastUtil.ToastForClient("请选择学习性质");
                    return;
                }

                // The extra keys match those read in initData, so the caller can pass a saved
                // record back in to edit it.
                Intent  intent = new Intent();
                intent.putExtra("ruxue_shijian",sp_ruxue_shijian);
                intent.putExtra("biye_shijian",sp_biye_shijian);
                intent.putExtra("biye_yuanxiao",sp_biye_yuanxiao);
                intent.putExtra("xueli_leixing",sp_xueli_leixing);
                intent.putExtra("xuexi_xingzhi",sp_xuexi_xingzhi);
                setResult(RESULT_OK,intent);
                finish();

                break;
            case R.id.rl_xueli_ruxueshijian:
                // Marks the entry row as the target and hides the keyboard before the wheel popup
                // is shown at the bottom of the screen.
                mFlags = 0;
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(tv_xueli_ruxueshijian.getWindowToken(), 0);
                showPopwindow(getDataPick());
                break;
            case R.id.rl_xueli_biyeshijian:
                // Same as the entry row but targets the graduation year; getDataPick reads mFlags,
                // so it must be set first.
                mFlags=1;
                InputMethodManager inputManager2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager2.hideSoftInputFromWindow(tv_xueli_biyeshijian.getWindowToken(), 0);
                showPopwindow(getDataPick());

                break;

            case R.id.rl_xueli_xuelileixing:
                // A new dialog view is made on each tap and passed to showBaseDialog with the
                // option list from ConstansUtil and this row's text view.
                myAlertDialogView = new MyAlertDialogView(mContext);
                myAlertDialogView.getMyDaialogTitleTextView().setText("请选择学历类型");
                showBaseDialog(ConstansUtil.mDatas_xueli_leixing, myAlertDialogView, tv_xueli_xuelileixing);
                break;
            case R.id.rl_xueli_xuexixingzhi:
                myAlertDialogView = new MyAlertDialogView(mContext);
                myAlertDialogView.getMyDaialogTitleTextView().setText("请选择学习性质");
                showBaseDialog(ConstansUtil.mDatas_xuexi_xingzhi, myAlertDialogView, tv_xueli_xuexixingzhi);
                break;
            case R.id.tv_cansale:
                ll_xueli_timer.setVisibility(View.GONE);
                break;
            // Writes the inline picker's year to the entry row only when mFlags is 0; -1 (no row
            // tapped yet) and 1 both go to the graduation row.
            case R.id.tv_confirm:
                ll_xueli_timer.setVisibility(View.GONE);
                if (mFlags==0){
                    tv_xueli_ruxueshijian.setText(time);
                }else {
                    tv_xueli_biyeshijian.setText(time);
                }

                break;
        }
    }

    /**
     * Builds the suggestion drop-down from searchDatas; selectors only sets its size. The width is
     * two thirds of the anchor and the x offset is one third, so the popup lines up with the
     * anchor's right edge.
     */
    private void showPopupWindow(final List<SchoolInfosBean.School> selectors, View showAsDropDown, TextView   textView) {
        final int width = showAsDropDown.getWidth();
        View inflate = View.inflate(mContext, R.layout.item_popupwindow_select, null);
        listView = (ListView) inflate.findViewById(R.id.lv_popupwindow_list);

         //设置数据适配器
        myAdapter = new MyAdapter(searchDatas);
        listView.setAdapter(myAdapter);
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flagged before setText so the watcher does not search again for the chosen name.
                isItemClick=true;
                et_xueli_biyeyuanxiao.setText(searchDatas.get(position).schoolName);
                popupWindow.dismiss();
            }
        });
        // A newer answer replaces the popup of an earlier one rather than covering it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = new PopupWindow();
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(inflate);
        popupWindow.setWidth(width*2/3);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        //设置高度
        listView.measure(0, 0);
        int measuredHeight = listView.getMeasuredHeight();
        int perHeightItem = measuredHeight;
        if (selectors.size()>4){
            perHeightItem = measuredHeight*4;
        }else {
            perHeightItem = measuredHeight *selectors.size();
        }

        popupWindow.setHeight(perHeightItem);
        // A freshly created window is never showing, and any old one was dismissed above, so this
        // check passes.
        if (!popupWindow.isShowing()){
            popupWindow.showAsDropDown(showAsDropDown,width/3,0);
        }

    }



    /**
     * Delegates unchanged to the base activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Adapts search results to rows that show each schoolName. getItem returns the position, not
     * the School, so callers index the list themselves, as the item click listener does.
     */
    private class MyAdapter extends BaseAdapter {

       private  List<SchoolInfosBean.School> selectors;

        public MyAdapter(List<SchoolInfosBean.School> selectors) {
            this.selectors = selectors;
        }

        @Override
        public int getCount() {
            return selectors.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates only on first use.
            if (convertView==null){
                convertView = View.inflate(mContext, R.layout.item_popupwindow_listitem,null);
            }
            TextView tv_content = (TextView) convertView.findViewById(R.id.tv_item_popupwindow_content);
            tv_content.setText(selectors.get(position).schoolName);
            return convertView;
        }

        /**
         * Swaps in a new list and asks attached views to redraw.
         */
        public void setDataChanged(List<SchoolInfosBean.School> selectors){
                this.selectors = selectors;
                notifyDataSetChanged();

        }
    }
    /**
     * Decides when typing queries the server: it skips one event after a write made by the code,
     * skips input shorter than two characters, skips deletions, and queries otherwise.
     */
    private TextWatcher myTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (isItemClick) {
                isItemClick = false;
                return;
            } else {
                String inputString = s.toString();
                // beforeString is reset only when the field empties; a lone character leaves it
                // unchanged. For example, from empty, typing a then b compares lengths 0 and 2 and
                // queries with both letters.
                if (TextUtils.isEmpty(inputString) || inputString.length() < 2) { //至少输入两个字符
                    if (TextUtils.isEmpty(inputString)) {
                        beforeString = inputString;
                    }
                    return;
                } else {
                    int before = beforeString.length();
                    int now = inputString.length();
                    // Shrinking input, such as abc to ab, updates beforeString but sends nothing,
                    // so backspacing never queries.
                    if (before > now) {  //删除的时候不执行
                        beforeString = inputString;
                        return;
                    } else { //增加的时候查询
                        beforeString = inputString;
                        //查询填充数据
                        getSchoolDataFromNet(inputString);

                    }
                }
            }

        }
    };
    /**
     * Posts the school search to the pool. OkHttpUtils runs the request, and each outcome goes to
     * the handler as a message, with the parsed response left in schoolInfosBean.
     */
    private void getSchoolDataFromNet(final String  search) {
        threadPoolProxy.excute(new Runnable() {
            @Override
            public void run() {
                String url = UrlConstantUtil.URL_querySchoolInfo;
                OkHttpUtils.post().addParams("schoolName", search).url(url).build().execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        handler.sendEmptyMessage(CONNCT_ERROR);
                    }

                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "查询学校获取数据：" + s);
                        Gson gson = new Gson();
                        // If the body is not JSON of the expected shape, Gson throws here and no
                        // message is sent.
                        schoolInfosBean = gson.fromJson(s, SchoolInfosBean.class);
                        Message message = new Message();
                        message.what = CONNCT_OK;
                        message.obj = "";
                        handler.sendMessage(message);
                    }
                });
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it handles
     * messages on that thread's looper and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case CONNCT_OK:
                    // The list is shown only for code "0" with a non-empty data list; any other
                    // answer, an empty one too, closes a popup that is already open rather than
                    // leaving stale results on screen.
                    if (schoolInfosBean != null && TextUtils.equals("0", schoolInfosBean.code) &&schoolInfosBean.res.data!=null&& schoolInfosBean.res.data.size() > 0) {
                        // The response list replaces searchDatas before showPopupWindow runs,
                        // because that method builds its adapter from this field.
                        searchDatas = schoolInfosBean.res.data;
                        hideInputBoard();
                        showPopupWindow(searchDatas, et_xueli_biyeyuanxiao, null);
                    } else {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                    break;
                // Only reports the failure through toastUtil; any open drop-down is left as it is.
                case CONNCT_ERROR:
                    toastUtil.ToastForClient("网络连接失败");
                    break;
            }
        }
    };


    // 选择时间
    private void showPopwindow(View view) {
        // Shows the given view as a full-width window anchored to the bottom. Because it is
        // focusable, it takes key events such as back while open.
        menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuWindow.setFocusable(true);
        menuWindow.setBackgroundDrawable(new BitmapDrawable());
        menuWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @SuppressWarnings("deprecation")
    private View getDataPick() {
        Calendar c = Calendar.getInstance();
        int norYear = c.get(Calendar.YEAR);
        int curYear = norYear + 20;

        View view = inflater.inflate(R.layout.datapick, null);

        year = (WheelView) view.findViewById(R.id.year);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(1950, curYear);
        year.setAdapter(numericWheelAdapter1);
        year.setLabel("年");
        year.setCyclic(true);
        year.addScrollingListener(scrollListener);
        // Preselects the year already shown in the target row, or the current year when that row
        // is empty or no row is set. Non-empty text goes through Integer.parseInt, so a
        // non-numeric value throws NumberFormatException here.
        if (mFlags==0){
            time = tv_xueli_ruxueshijian.getText().toString();
            if (time.equals("")){
                year.setCurrentItem(c.get(Calendar.YEAR) - 1950);
            }else {
                year.setCurrentItem(Integer.parseInt(time) - 1950);
            }
        } else if( mFlags==1){
            time = tv_xueli_biyeshijian.getText().toString();
            if (time.equals("")){
                year.setCurrentItem(c.get(Calendar.YEAR) - 1950);
            }else {
                year.setCurrentItem(Integer.parseInt(time) - 1950);
            }
        }else {
            year.setCurrentItem(c.get(Calendar.YEAR) - 1950);
        }
        Log.e(TAG, "getDataPick:time <> "+time );

        Button bt = (Button) view.findViewById(R.id.set);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
                // Turns the wheel index back into a year by adding 1950, reversing the offset used
                // to preselect it. The result goes to the entry row for mFlags 0 and to the
                // graduation row otherwise.
                time = (year.getCurrentItem() + 1950 ) + "";
                if (mFlags == 0) {
                    tv_xueli_ruxueshijian.setText(time);
                } else {
                    tv_xueli_biyeshijian.setText(time);
                }
            }
        });
        Button cancel = (Button) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindow.dismiss();
            }
        });
        return view;
    }

    /**
     * Both scroll callbacks are empty; the year is read from the wheel only when the set button is
     * pressed.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }
    };

    /**
     * 隐藏输入板
     */
    private void hideInputBoard() {

        // Hides the keyboard for whichever view holds focus; nothing happens when no view is
        // focused or it has no window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        if (v != null) {
            IBinder binder = v.getWindowToken();
            if (binder != null) {
                Log.e(TAG, "隐藏了键盘" );
                imm.hideSoftInputFromWindow(binder, 0);
            }
        }
    }
}
