/*
 * Shows a credit report screen that compares what the user submitted with third-party verification
 * results, coloring each verdict green or red. onCreate sets the layout, has xUtils inject every
 * @ViewInject field and wires the back button. getDataFromReport then reads a serialized
 * ReportPassXinBean from the launching Intent and fills each section in a fixed order: report
 * type, ID card, phone, education, qualification certificates, criminal record and social
 * security. The report type sets the starting visibility of the sections, and later sections may
 * hide their own block again when the third-party data is negative or empty. Two inner
 * BaseAdapters render the submitted and third-party certificate lists, and a download helper
 * copies a file fetched through Glide while a ProgressDialog shows the percentage.
 */
package com.drarolin.android.chs.report;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.ReportPassXinBean;
import com.drarolin.android.chs.view.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Implements View.OnClickListener itself so the back button can route its click to onClick; every
 * view field below stays null until initView runs the xUtils injection.
 */
public class ReportDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;
    /**
     * Whole deserialized report; read only in getDataFromReport, where res.data holds both the
     * third-party model and the submitted report.
     */
    private ReportPassXinBean reportPassXinBean;
    //获取bean中得数据
    private ReportPassXinBean.CreditNotifyModel creditNotifyModel;
    /**
     * Submitted side of the report: name, school fields, certificate list and reportType come from
     * here, while creditNotifyModel carries the third-party results.
     */
    private ReportPassXinBean.ResCreditReport resCreditReport;
    private static final int CONNECT_ERROR = 0;
    private static final int CONNECT_OK = 1;

    //学历校验相关
    @ViewInject(R.id.tv_report_school_data_laiyuan)
    private TextView tv_report_school_data_laiyuan;//第三方数据来源
    @ViewInject(R.id.tv_report_school_name)
    private TextView tv_report_school_name;//用户认证提交的--填写学校
    @ViewInject(R.id.tv_report_school_time)
    private TextView tv_report_school_time;//用户认证提交的--填写就读时间
    @ViewInject(R.id.tv_report_school_xueli)
    private TextView tv_report_school_xueli;//用户认证提交的--填写学历
    @ViewInject(R.id.tv_report_school_xingzhi)
    private TextView tv_report_school_xingzhi;//用户认证提交的--填写学习性质

    /**
     * Made visible whenever creditNotifyModel exists, whatever the report type.
     */
    @ViewInject(R.id.ll_report_school_bg)
    private LinearLayout ll_report_school_bg;//获取数据的布局

    @ViewInject(R.id.tv_report_school_check_status)
    private TextView tv_report_school_check_status;//第三方学历核验状态
    @ViewInject(R.id.tv_report_school_check_name)
    private TextView tv_report_school_check_name;//第三方数据--学校
    @ViewInject(R.id.tv_report_school_check_time)
    private TextView tv_report_school_check_time;//第三方数据--时间
    @ViewInject(R.id.tv_report_school_check_zhuanye)
    private TextView tv_report_school_check_zhuanye;//第三方数据--专业
    @ViewInject(R.id.tv_report_school_check_xueli)
    private TextView tv_report_school_check_xueli;//第三方数据--学历
    @ViewInject(R.id.tv_report_school_check_xingzhi)
    private TextView tv_report_school_check_xingzhi;//第三方数据--学习性质

    /**
     * Starts as an empty list and is later replaced by reference with the report's own list, so
     * this field and the adapter built on it point at the same list object.
     */
    private List<ReportPassXinBean.ReqCreditReportCertList> datas_all = new ArrayList<>();
    private List<ReportPassXinBean.ProfessionalCertsList> datas_check = new ArrayList<>();

    @ViewInject(R.id.lv_report_zigelist)
    private ListView lv_report_zigelist;//用户填写的资格数据
    /**
     * Shown or hidden by reportType, and its height is set by hand in getDataFromReport after its
     * adapter is attached.
     */
    @ViewInject(R.id.lv_report_zigelist_bushushi)
    private ListView lv_report_zigelist_bushushi;//第三方数据来源--部署版本
    /**
     * Both adapters are created lazily by initAdapter and initZiGeAdapter; a null value means that
     * list never got an adapter, which the height-sizing code checks before measuring.
     */
    private ZiGeAdapter ziGeAdapter;
    private ZiGeBuShuShiAdapter ziGeBuShuShiAdapter;

    //认证结果
    @ViewInject(R.id.ci_report_shenfen_check_touxiang)
    private CircleImageView ci_report_shenfen_check_touxiang;//第三方身份证核验状态--数据
    @ViewInject(R.id.tv_report_shenfen_check_status)
    private TextView tv_report_shenfen_check_status;//第三方身份证核验状态
    @ViewInject(R.id.tv_report_shenfen_check_name)
    private TextView tv_report_shenfen_check_name;//第三方身份证核验状态--名字
    @ViewInject(R.id.tv_report_shenfen_check_birth)
    private TextView tv_report_shenfen_check_birth;//第三方身份证核验状态--出生日期
    @ViewInject(R.id.tv_report_shenfen_check_address)
    private TextView tv_report_shenfen_check_address;//第三方身份证核验状态--住址
    @ViewInject(R.id.tv_report_shouji_name)
    private TextView tv_report_shouji_name;//用户填写手机认证--姓名
    @ViewInject(R.id.tv_report_shouji_phone)
    private TextView tv_report_shouji_phone;//用户填写手机认证--手机号
    @ViewInject(R.id.tv_report_shouji_check_status)
    private TextView tv_report_shouji_check_status;//第三方数据-手机号状态
    @ViewInject(R.id.tv_report_phone_data_laiyuan)
    private TextView tv_report_phone_data_laiyuan;//电信核查--第三方数据来源

    //犯罪记录
    @ViewInject(R.id.tv_report_fanzui_jilu)
    private TextView tv_report_fanzui_jilu;//犯罪记录--核查状态
    @ViewInject(R.id.tv_report_fanzui_chulijieguo)
    private TextView tv_report_fanzui_chulijieguo;//犯罪记录-处理结果
    @ViewInject(R.id.tv_report_fanzui_anfashijian)
    private TextView tv_report_fanzui_anfashijian;//犯罪记录-案发时间
    @ViewInject(R.id.ll_report_fanzui_bg)
    private LinearLayout ll_report_fanzui_bg;//案发记录背景--隐藏与显示

    //资格认证
    @ViewInject(R.id.tv_item_zige_check_status)
    private TextView tv_item_zige_check_status;//资格认证(是否有证书的核验)
    @ViewInject(R.id.ll_report_zige_bg)
    private LinearLayout ll_report_zige_bg;//资格认证背景--隐藏与显示

    //社保认证
    @ViewInject(R.id.tv_report_shebao_jilu)
    private TextView tv_report_shebao_jilu;//是否有社保记录
    @ViewInject(R.id.tv_report_shebao_danwei)
    private TextView tv_report_shebao_danwei;//当前工作单位
    @ViewInject(R.id.tv_report_shebao_status)
    private TextView tv_report_shebao_status;//当前状态(缴纳时间)
    @ViewInject(R.id.tv_report_shebao_shichang)
    private TextView tv_report_shebao_shichang;//缴纳时长
    @ViewInject(R.id.ll_report_shebao_bg)
    private LinearLayout ll_report_shebao_bg;//社保数据的背景--隐藏与显示

    //学历部署版--隐藏与显示
    @ViewInject(R.id.ll_report_school_bushushi_bg)
    private LinearLayout ll_report_school_bushushi_bg;

    /**
     * Set from resCreditReport.reportType; only "DETAIL" and "BASE" change section visibility.
     */
    private String reportType = "";//显示的报告类型
    /**
     * Shared across downLoadFile calls: created on the first call and reconfigured on each later
     * one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        // Order matters: injection needs the content view in place, and getDataFromReport writes
        // to injected fields, which are still null before initView.
        initView();
        getDataFromReport();
    }

    private void initView() {
        // Fills every @ViewInject field of this class, including the ID-card fields declared
        // further down after onClick.
        x.view().inject(this);
        top_title.setText("报告");
        top_back.setOnClickListener(this);
    }

    public void getDataFromReport() {
        Intent intentDetail = getIntent();
        // Expects the launching Intent to carry a Bundle under "bundle" holding the report as a
        // Serializable under "saveReport2".
        Bundle bundle = intentDetail.getBundleExtra("bundle");
        reportPassXinBean = (ReportPassXinBean) bundle.getSerializable("saveReport2");

        // Requires res.data and resCreditReport to be present; only creditNotifyModel is tested
        // for null below, and when it is null only the title and the type-based visibility are
        // applied.
        creditNotifyModel = reportPassXinBean.res.data.creditNotifyModel;//获取第三方数据
        resCreditReport = reportPassXinBean.res.data.resCreditReport;

        //根据要显示的报告类型动态显示
        reportType = resCreditReport.reportType;
        // DETAIL shows the social security, criminal record, third-party qualification and
        // third-party education blocks, and BASE hides them. These are only starting states, since
        // later sections may hide the same blocks again. Any other type keeps the layout's default
        // visibility and the plain title.
        if (TextUtils.equals("DETAIL", reportType)) {//详情版
            top_title.setText("报告（详情版）");
            ll_report_shebao_bg.setVisibility(View.VISIBLE);
            ll_report_fanzui_bg.setVisibility(View.VISIBLE);
            lv_report_zigelist_bushushi.setVisibility(View.VISIBLE);
            ll_report_school_bushushi_bg.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("BASE", reportType)) {//基础版
            top_title.setText("报告（基础版）");
            ll_report_shebao_bg.setVisibility(View.GONE);
            ll_report_fanzui_bg.setVisibility(View.GONE);
            lv_report_zigelist_bushushi.setVisibility(View.GONE);
            ll_report_school_bushushi_bg.setVisibility(View.GONE);
        } else {
            top_title.setText("报告");
        }

        if (creditNotifyModel != null) {
//          身份证核验
            String name = resCreditReport.name;//姓名
            // Concatenating with "" makes a null value display as the text "null" instead of
            // throwing.
            tv_report_shenfen_name.setText(name + "");
            String idCard = creditNotifyModel.idCard;//身份证号码
            tv_report_shenfen_shenfenzhenghao.setText(idCard + "");
            // The verdict rests only on the photo check message: exactly "一致" gives the green
            // self-match text, and any other value, null included, gives red. Without
            // idCardPhotoResult or idCardPhoto, the status, photo and third-party name, birth date
            // and address all keep what the layout set.
            if (creditNotifyModel.idCardPhotoResult != null) {
                if (creditNotifyModel.idCardPhotoResult.idCardPhoto != null) {
                    String msgidCardPhoto = creditNotifyModel.idCardPhotoResult.idCardPhoto.msg;
                    if (TextUtils.equals("一致", msgidCardPhoto)) {
                        tv_report_shenfen_check_status.setText("身份证查询为本人");
                        tv_report_shenfen_check_status.setTextColor(getResources().getColor(R.color.lvse));
                    } else {
                        tv_report_shenfen_check_status.setText("身份证查询非本人");
                        tv_report_shenfen_check_status.setTextColor(getResources().getColor(R.color.hongse));
                    }
                    String photo = creditNotifyModel.idCardPhotoResult.idCardPhoto.photo;
                    // The photo URL is bound through xUtils only when non-empty, so the avatar
                    // keeps its layout image otherwise.
                    if (!TextUtils.isEmpty(photo)) {
                        x.image().bind(ci_report_shenfen_check_touxiang, photo);
                    }
                    tv_report_shenfen_check_name.setText(""+creditNotifyModel.name);
                    tv_report_shenfen_check_birth.setText(""+creditNotifyModel.idCardPhotoResult.idCardPhoto.bornDate);
                    tv_report_shenfen_check_address.setText(""+creditNotifyModel.idCardPhotoResult.idCardPhoto.bornLocation);
                }
            }
//            手机号认证结果
            tv_report_shouji_name.setText(name + "");//姓名
            String mobile = creditNotifyModel.mobile;//手机号码
            tv_report_shouji_phone.setText(mobile + "");
            // Same rule as the ID card: only the exact message "一致" counts as real-name verified,
            // and without mobileAuthResult or mobileAuth the status view is left untouched.
            if (creditNotifyModel.mobileAuthResult != null) {
                if (creditNotifyModel.mobileAuthResult.mobileAuth != null) {
                    String msgmobileAuth = creditNotifyModel.mobileAuthResult.mobileAuth.msg;
                    if (TextUtils.equals("一致", msgmobileAuth)) {
                        tv_report_shouji_check_status.setText("已实名认证");
                        tv_report_shouji_check_status.setTextColor(getResources().getColor(R.color.lvse));
                    } else {
                        tv_report_shouji_check_status.setText("未实名认证");
                        tv_report_shouji_check_status.setTextColor(getResources().getColor(R.color.hongse));
                    }
                }
            }
//            学历认证，用户和第三方比较
            String loacl_school = resCreditReport.school;//填写学校
            String loacl_admissionDate = resCreditReport.admissionDate;//填写学校开始时间
            String loacl_graduationDate = resCreditReport.graduationDate;//填写学校毕业时间
            String loacl_education = resCreditReport.education;//填写学历
            String loacl_learnType = resCreditReport.learnType;//填写学习方式
            // The submitted education block is shown whenever creditNotifyModel exists, even when
            // no third-party education result follows.
            ll_report_school_bg.setVisibility(View.VISIBLE);
            tv_report_school_name.setText(loacl_school + "");
            // Both dates are trimmed, so both must be non-null. The time line is written only when
            // both are non-blank, so "2012" and "2016" become "2012年-2016年".
            if (!TextUtils.isEmpty(loacl_admissionDate.trim()) && !TextUtils.isEmpty(loacl_graduationDate.trim())) {
                tv_report_school_time.setText(loacl_admissionDate + "年-" + loacl_graduationDate + "年");//时间
            }
            tv_report_school_xueli.setText(loacl_education + "");
            tv_report_school_xingzhi.setText(loacl_learnType + "");
            if (creditNotifyModel.educationResult != null) {
//            第三方数据
                if (creditNotifyModel.educationResult.education != null) {
                    // Five third-party values are compared with the submitted ones after trimming;
                    // specialityName is only displayed, because the submitted report has no major
                    // to compare it with.
                    ReportPassXinBean.EducationResult educationResult = creditNotifyModel.educationResult;
                    String net_graduate = educationResult.education.graduate;//学校
                    String net_enrolDate = educationResult.education.enrolDate;//入学时间
                    String net_graduateTime = educationResult.education.graduateTime;//毕业时间
                    String net_specialityName = educationResult.education.specialityName;//专业
                    String net_educationDegree = educationResult.education.educationDegree;//学历
                    String net_studyStyle = educationResult.education.studyStyle;//学习方式
//                    判断本地上传和第三方是否属实
                    // A third-party field that is missing (null) makes the data not match.
                    if (net_graduate != null && net_enrolDate != null && net_graduateTime != null && net_educationDegree != null && net_studyStyle != null
                            && TextUtils.equals(loacl_school.trim(), net_graduate.trim()) && TextUtils.equals(loacl_admissionDate.trim(), net_enrolDate.trim()) &&
                            TextUtils.equals(loacl_graduationDate.trim(), net_graduateTime.trim()) && TextUtils.equals(loacl_education.trim(), net_educationDegree.trim())
                            && TextUtils.equals(loacl_learnType.trim(), net_studyStyle.trim())) {
                        // Reached only when all five third-party values are non-null and each
                        // equals its submitted counterpart after trim, so " A " matches "A". A
                        // single differing or missing field, such as studyStyle, sends the status
                        // to the red branch.
                        tv_report_school_check_status.setText("以上信息属实");
                        tv_report_school_check_status.setTextColor(getResources().getColor(R.color.lvse));
                    } else {
                        tv_report_school_check_status.setText("以上信息不属实");
                        tv_report_school_check_status.setTextColor(getResources().getColor(R.color.hongse));
                    }
//                            具体的第三方数据
                    tv_report_school_check_name.setText(net_graduate + "");
                    // The third-party time is written only when both dates are non-empty;
                    // otherwise the view keeps its layout text.
                    if (!TextUtils.isEmpty(net_enrolDate) && !TextUtils.isEmpty(net_graduateTime)) {
                        tv_report_school_check_time.setText(net_enrolDate + "年-" + net_graduateTime + "年");//时间
                    }
                    tv_report_school_check_zhuanye.setText(net_specialityName + "");
                    tv_report_school_check_xueli.setText(net_educationDegree + "");
                    tv_report_school_check_xingzhi.setText(net_studyStyle + "");
                    // An empty or null school overrides the verdict set above with a green
                    // not-found message and hides the third-party education block, even in DETAIL.
                    if (TextUtils.isEmpty(net_graduate)) {
                        tv_report_school_check_status.setText("暂未查到学历信息");
                        tv_report_school_check_status.setTextColor(getResources().getColor(R.color.lvse));
                        ll_report_school_bushushi_bg.setVisibility(View.GONE);
                    }
                }
            }

//          资格核验
//          用户填写--基础版、详情版
            List<ReportPassXinBean.ReqCreditReportCertList> reqCreditReportCertList = resCreditReport.reqCreditReportCertList;
            // The qualification block is made visible before the third-party result is checked, so
            // it shows even when professionalCertsResult is null.
            ll_report_zige_bg.setVisibility(View.VISIBLE);
            // Everything below needs both the third-party result and its list. If either is
            // missing, neither list gets an adapter and no status text is set.
            if (creditNotifyModel.professionalCertsResult != null) {
//              第三方--详情版
                if (creditNotifyModel.professionalCertsResult.professionalCertsList != null) {
                    List<ReportPassXinBean.ProfessionalCertsList> professionalCertsList = creditNotifyModel.professionalCertsResult.professionalCertsList;
                    // The two branches differ only in whether the submitted list is bound: an
                    // empty submitted list leaves lv_report_zigelist without an adapter. In both
                    // branches a non-empty third-party list is bound and the status reads
                    // "有资格认证信息"; otherwise it reads "无资格认证信息". The submitted list must be
                    // non-null.
                    if (reqCreditReportCertList.size() == 0) {
                        if (professionalCertsList.size() != 0) {
                            // datas_check becomes the same list object as professionalCertsList,
                            // and its size drives the height computed below.
                            datas_check = professionalCertsList;
                            initZiGeAdapter(lv_report_zigelist_bushushi, datas_check);
                            tv_item_zige_check_status.setText("有资格认证信息");
                        } else {
                            tv_item_zige_check_status.setText("无资格认证信息");
                        }
                    } else {
                        datas_all = reqCreditReportCertList;//界面赋值--基础版
                        initAdapter();
                        if (professionalCertsList.size() != 0) {
                            datas_check = professionalCertsList;
                            initZiGeAdapter(lv_report_zigelist_bushushi, datas_check);
                            tv_item_zige_check_status.setText("有资格认证信息");
                        } else {
                            tv_item_zige_check_status.setText("无资格认证信息");
                        }
                    }

                    // Sizes the list so all rows fit without scrolling inside it. The height the
                    // list reports when measured with no constraint is multiplied by the row
                    // count, so 150 px measured with 3 certificates gives 450 px. The cast
                    // requires the list's parent to be a LinearLayout.
                    if (ziGeBuShuShiAdapter != null && lv_report_zigelist_bushushi != null) {//第三方数据
                        lv_report_zigelist_bushushi.measure(0, 0);//不能省略，否则无法正确调用getMeasuredHeight()，无法获得正确结果
                        int measuredHeight = lv_report_zigelist_bushushi.getMeasuredHeight();//获取其中一条条目的高度
                        int height_bushushi = measuredHeight * datas_check.size();//每个条目的高度乘以条目的总条数得到要设置的高度
                        LinearLayout.LayoutParams params_bushushi = (LinearLayout.LayoutParams) lv_report_zigelist_bushushi.getLayoutParams();
                        params_bushushi.height = height_bushushi;
                        lv_report_zigelist_bushushi.setLayoutParams(params_bushushi);
                        Log.e("tag", "<measuredHeight>" + measuredHeight + "<height_bushushi>" + height_bushushi);
                    }
                    // Same sizing for the submitted list, using the count in datas_all. It is
                    // skipped when the submitted list was empty, because no ZiGeAdapter exists
                    // then.
                    if (ziGeAdapter != null && lv_report_zigelist != null) {//用户填写
                        lv_report_zigelist.measure(0, 0);//不能省略，否则无法正确调用getMeasuredHeight()，无法获得正确结果
                        int measuredHeight = lv_report_zigelist.getMeasuredHeight();//获取其中一条条目的高度
                        int height_tianxie = measuredHeight * datas_all.size();//每个条目的高度乘以条目的总条数得到要设置的高度
                        LinearLayout.LayoutParams params_bushushi = (LinearLayout.LayoutParams) lv_report_zigelist.getLayoutParams();
                        params_bushushi.height = height_tianxie;
                        lv_report_zigelist.setLayoutParams(params_bushushi);
                        Log.e("tag", "<measuredHeight>" + measuredHeight + "<height_tianxie>" + height_tianxie);
                    }
                }

            }

//          犯罪记录
            if (creditNotifyModel.personBadInfoResult != null) {
                if (creditNotifyModel.personBadInfoResult.personBadInfo != null) {
                    // The state is read from the result wrapper, not from personBadInfo. "SUCCESS"
                    // means a record was found: red text, the comparison result and, when caseTime
                    // has entries, only the first case time, which requires caseTime to be
                    // non-null. Any other state, empty included, shows the green no-record text
                    // and hides the detail block, overriding the VISIBLE set for DETAIL.
                    String queryStatepersonBad = creditNotifyModel.personBadInfoResult.queryState;
                    if (!TextUtils.isEmpty(queryStatepersonBad) && TextUtils.equals("SUCCESS", queryStatepersonBad)) {
                        tv_report_fanzui_jilu.setText("有违法犯罪记录");
                        tv_report_fanzui_jilu.setTextColor(getResources().getColor(R.color.hongse));
                        tv_report_fanzui_chulijieguo.setText(creditNotifyModel.personBadInfoResult.personBadInfo.comparisonResult + "");
                        List<String> caseTime = creditNotifyModel.personBadInfoResult.personBadInfo.caseTime;
                        if (caseTime.size() != 0) {
                            tv_report_fanzui_anfashijian.setText(caseTime.get(0) + "");
                        }
                    } else {
                        tv_report_fanzui_jilu.setText("无违法犯罪记录");
                        tv_report_fanzui_jilu.setTextColor(getResources().getColor(R.color.lvse));
                        ll_report_fanzui_bg.setVisibility(View.GONE);
                    }
                }
            }


//          社保
            if (creditNotifyModel.socialSecurityResult != null) {
                if (creditNotifyModel.socialSecurityResult.socialSecurity != null) {
                    // Here "SUCCESS" means a social security record exists and is shown in green
                    // with company, current status and duration. Any other state shows the red
                    // no-record text and hides the detail block, even in DETAIL.
                    String queryStatesocialSecurity = creditNotifyModel.socialSecurityResult.queryState;
                    if (!TextUtils.isEmpty(queryStatesocialSecurity) && TextUtils.equals("SUCCESS", queryStatesocialSecurity)) {
                        tv_report_shebao_jilu.setText("有社保记录");
                        tv_report_shebao_jilu.setTextColor(getResources().getColor(R.color.lvse));
                        // Unlike the sections above, these values are passed without + "", so a
                        // null value shows as empty text rather than "null".
                        tv_report_shebao_danwei.setText(creditNotifyModel.socialSecurityResult.socialSecurity.company);
                        tv_report_shebao_status.setText(creditNotifyModel.socialSecurityResult.socialSecurity.currentStatus);
                        tv_report_shebao_shichang.setText(creditNotifyModel.socialSecurityResult.socialSecurity.timeLength);
                    } else {
                        tv_report_shebao_jilu.setText("无社保记录");
                        tv_report_shebao_jilu.setTextColor(getResources().getColor(R.color.hongse));
                        ll_report_shebao_bg.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from any other view sent here fall through and
        // do nothing.
        switch (v.getId()) {
            case R.id.top_back://退出返回上一级
                finish();
                break;
        }
    }

    //        身份证相关
    @ViewInject(R.id.tv_report_shenfen_name)
    private TextView tv_report_shenfen_name;//姓名
    /**
     * Injected by the same x.view().inject call in initView, even though they are declared after
     * the methods that use them.
     */
    @ViewInject(R.id.tv_report_shenfen_shenfenzhenghao)
    private TextView tv_report_shenfen_shenfenzhenghao;//身份证号码
    @ViewInject(R.id.tv_report_shenfen_data_laiyuan)
    private TextView tv_report_shenfen_data_laiyuan;//第三方数据来源

    /**
     * The first call creates ZiGeAdapter on datas_all and attaches it; later calls hand the
     * existing adapter the current datas_all and refresh. It runs only after datas_all has been
     * replaced by the submitted list.
     */
    private void initAdapter() {//用户填写--基础版
        if (ziGeAdapter == null) {
            ziGeAdapter = new ZiGeAdapter(datas_all);
            lv_report_zigelist.setAdapter(ziGeAdapter);
        } else {
            ziGeAdapter.setDataChanged(datas_all);
        }
    }

    /**
     * The parameters shadow the fields of the same names, so the adapter receives whatever list is
     * passed in; the only caller passes the fields themselves. The adapter is created once and
     * refreshed on later calls.
     */
    private void initZiGeAdapter(ListView lv_report_zigelist_bushushi, List<ReportPassXinBean.ProfessionalCertsList> datas_check) {//第三方数据--详情版
        if (ziGeBuShuShiAdapter == null) {
            ziGeBuShuShiAdapter = new ZiGeBuShuShiAdapter(datas_check);
            lv_report_zigelist_bushushi.setAdapter(ziGeBuShuShiAdapter);
        } else {
            ziGeBuShuShiAdapter.setDataChanged(datas_check);
        }
    }

    /**
     * Glide's downloadOnly(...).get() waits until the file has been fetched into Glide's cache and
     * returns it. The method then copies that file in 1 KB chunks to dowmLoadPath, updating the
     * dialog's percentage after each chunk.
     */
    private void downLoadFile(String url, String dowmLoadPath) {
        try {
            // The dialog is reused between calls and reset to 0 out of 100 each time before it is
            // shown.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("准备下载");
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();

            // 通过Glide下载文件并返回本地文件
            File sourceFile = Glide.with(mContext)
                    .load(url)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get();
            // available() on a local file stream gives its remaining size, which serves as the
            // total for the percentage.
            FileInputStream fis = new FileInputStream(sourceFile);//字节流输入
            int totalLength = fis.available();//文件总长度
            int currentLength = 0;//当前的进度
            byte buf[] = new byte[1024];
            int len;

            File targetFile = new File(dowmLoadPath);
            FileOutputStream fos = new FileOutputStream(targetFile);//字节流输出
            progressDialog.setMessage("文件下载中");
            while ((len = fis.read(buf)) != -1) {
                currentLength += len;
                // The long multiplication keeps the product from overflowing int on large files.
                // For example, 3,072 of 4,096 bytes gives 307,200 / 4,096 = 75.
                int baifenshu = (int) (currentLength * 100L / totalLength);//少了100就出现长度为0的情况
                if (progressDialog != null) {
                    progressDialog.setProgress(baifenshu);
                }
                fos.write(buf, 0, len);
            }
            fos.close();
            fis.close();
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from the Glide fetch to the copy, dismisses the dialog and shows a
            // non-cancelable alert that only its button closes.
            if (progressDialog != null) {
                progressDialog.dismiss();
                new AlertDialog.Builder(mContext)
                        .setMessage("下载失败，请稍后再试！")
                        .setPositiveButton("了解", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * Glide Target whose only real work is driving its own ProgressDialog: onStart creates and
     * shows it, while onLoadStarted and onLoadFailed update or dismiss it only if it already
     * exists. The other callbacks do nothing, and getRequest returns null, so a request passed to
     * setRequest is not kept.
     */
    private class DownFileTarget implements Target {
        /**
         * Separate from the activity's progressDialog and null until onStart runs.
         */
        private ProgressDialog progressDialog;

        @Override
        public void onLoadStarted(Drawable placeholder) {
            if (progressDialog != null) {
                progressDialog.setMessage("开始下载");
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // The message is set just before dismissal, so it is replaced and then closed in the
            // same call.
            if (progressDialog != null) {
                progressDialog.setMessage("下载失败，请稍后再试");
                progressDialog.dismiss();
            }
        }

        @Override
        public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
        }

        @Override
        public void getSize(SizeReadyCallback cb) {

        }

        @Override
        public void setRequest(Request request) {

        }

        @Override
        public Request getRequest() {
            return null;
        }

        /**
         * Unlike downLoadFile, this leaves the dialog's maximum unset.
         */
        @Override
        public void onStart() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("准备下载");
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }
    }

    /**
     * Lists third-party professional certificates, one item_report_detail_zige_bushushi row per
     * entry, using the view-holder pattern.
     */
    private class ZiGeBuShuShiAdapter extends BaseAdapter {
        private List<ReportPassXinBean.ProfessionalCertsList> zigebushushiDatas;

        /**
         * Keeps the passed list by reference, so changes to that list appear on the next refresh.
         */
        public ZiGeBuShuShiAdapter(List<ReportPassXinBean.ProfessionalCertsList> data) {
            this.zigebushushiDatas = data;
        }

        @Override
        public int getCount() {
            // Requires a non-null list; an empty list shows no rows.
            return zigebushushiDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZiGeBuShuShiHolder ziGeBuShuShiHolder;
            // A new row is inflated and its four TextViews are looked up once and cached in the
            // tag; recycled rows skip the lookups and reuse the holder.
            if (convertView == null) {
                ziGeBuShuShiHolder = new ZiGeBuShuShiHolder();
                convertView = View.inflate(mContext, R.layout.item_report_detail_zige_bushushi, null);
                ziGeBuShuShiHolder.tv_item_zige_bushushi_leixing = (TextView) convertView.findViewById(R.id.tv_item_zige_bushushi_leixing);//第三方-类型
                ziGeBuShuShiHolder.tv_item_zige_bushushi_bianhao = (TextView) convertView.findViewById(R.id.tv_item_zige_bushushi_bianhao);//编号
                ziGeBuShuShiHolder.tv_item_zige_bushushi_leibie = (TextView) convertView.findViewById(R.id.tv_item_zige_bushushi_leibie);//类别
                ziGeBuShuShiHolder.tv_item_zige_bushushi_pingding_riqi = (TextView) convertView.findViewById(R.id.tv_item_zige_bushushi_pingding_riqi);//评定日期
                convertView.setTag(ziGeBuShuShiHolder);
            } else {
                ziGeBuShuShiHolder = (ZiGeBuShuShiHolder) convertView.getTag();
            }
            // The third-party occupation, certificateID, clevel and issueDate fill the type,
            // number, category and date views in that order.
            ReportPassXinBean.ProfessionalCertsList professionalCertsList = zigebushushiDatas.get(position);
            ziGeBuShuShiHolder.tv_item_zige_bushushi_leixing.setText(professionalCertsList.occupation);
            ziGeBuShuShiHolder.tv_item_zige_bushushi_bianhao.setText(professionalCertsList.certificateID);
            ziGeBuShuShiHolder.tv_item_zige_bushushi_leibie.setText(professionalCertsList.clevel);
            ziGeBuShuShiHolder.tv_item_zige_bushushi_pingding_riqi.setText(professionalCertsList.issueDate);

            return convertView;
        }

        /**
         * Swaps in the new list by reference and asks the ListView to redraw; initZiGeAdapter uses
         * this when the adapter already exists.
         */
        public void setDataChanged(List<ReportPassXinBean.ProfessionalCertsList> datas) {
            this.zigebushushiDatas = datas;
            notifyDataSetChanged();
        }

        private class ZiGeBuShuShiHolder {
            private TextView tv_item_zige_bushushi_leixing;//第三方-类型
            private TextView tv_item_zige_bushushi_bianhao;//编号
            private TextView tv_item_zige_bushushi_leibie;//类别
            private TextView tv_item_zige_bushushi_pingding_riqi;//评定日期
        }
    }

    /**
     * Lists the user-submitted certificates in item_report_detail_zige rows; it has the same
     * structure as ZiGeBuShuShiAdapter but binds different fields.
     */
    private class ZiGeAdapter extends BaseAdapter {
        private List<ReportPassXinBean.ReqCreditReportCertList> zigeDatas;

        public ZiGeAdapter(List<ReportPassXinBean.ReqCreditReportCertList> data) {
            this.zigeDatas = data;
        }

        @Override
        public int getCount() {
            // Requires a non-null list; it is only created after a non-empty submitted list has
            // been assigned to datas_all.
            return zigeDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZiGeHolder ziGeHolder;
            // A fresh row is inflated and its views are cached in a ZiGeHolder tag, so recycled
            // rows avoid repeating findViewById.
            if (convertView == null) {
                ziGeHolder = new ZiGeHolder();
                convertView = View.inflate(mContext, R.layout.item_report_detail_zige, null);
                ziGeHolder.tv_item_zige_leixing = (TextView) convertView.findViewById(R.id.tv_item_zige_leixing);//类型
                ziGeHolder.tv_item_zige_bianhao = (TextView) convertView.findViewById(R.id.tv_item_zige_bianhao);//编号
                ziGeHolder.tv_item_zige_leibie = (TextView) convertView.findViewById(R.id.tv_item_zige_leibie);//类别
                ziGeHolder.tv_item_zige_pingding_riqi = (TextView) convertView.findViewById(R.id.tv_item_zige_pingding_riqi);//评定日期
                convertView.setTag(ziGeHolder);
            } else {
                ziGeHolder = (ZiGeHolder) convertView.getTag();
            }
            // certName, certCode, certLevel and createdTime fill the type, number, category and
            // date views in that order.
            ReportPassXinBean.ReqCreditReportCertList reqCreditReportCertList = zigeDatas.get(position);
            ziGeHolder.tv_item_zige_leixing.setText(reqCreditReportCertList.certName);
            ziGeHolder.tv_item_zige_bianhao.setText(reqCreditReportCertList.certCode);
            ziGeHolder.tv_item_zige_leibie.setText(reqCreditReportCertList.certLevel);
            ziGeHolder.tv_item_zige_pingding_riqi.setText(reqCreditReportCertList.createdTime);
            return convertView;
        }

        /**
         * Replaces the list by reference and refreshes; initAdapter uses this when the adapter
         * already exists.
         */
        public void setDataChanged(List<ReportPassXinBean.ReqCreditReportCertList> datas) {
            this.zigeDatas = datas;
            notifyDataSetChanged();
        }

        private class ZiGeHolder {
            private TextView tv_item_zige_leixing;//类型
            private TextView tv_item_zige_bianhao;//编号
            private TextView tv_item_zige_leibie;//类别
            private TextView tv_item_zige_pingding_riqi;//评定日期
        }
    }
}
