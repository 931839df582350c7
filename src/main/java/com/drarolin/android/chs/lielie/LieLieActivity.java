/*
 * Lets the user fill in, save and submit a report made of personal details, an uploaded
 * authorization photo, optional education data and a list of certificates, and choose between a
 * base and a detail product for it. onCreate reads the user, report id and remaining counts from
 * HSGlobal and injects the views. initData then loads goods ids and prices from SPUtil, fetching
 * them when any is missing, and for a new report fills the form from a serialized save bean passed
 * in the intent. Clicks go through onClick to the photo ActionSheet, the education and certificate
 * editors, the version switch, and checkReport, which validates the fields and then saves or
 * submits. Each network call runs on the ThreadManager pool, and its OkHttp callback posts a
 * Message with a CONNCT_* code to handler, which closes the progress dialog and updates state,
 * preferences, counts or navigation; child activities return through onActivityResult, where
 * camera or gallery images are cropped and then uploaded.
 */
package com.drarolin.android.chs.lielie;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;
import com.drarolin.android.chs.bean.CommonBean;
import com.drarolin.android.chs.bean.ReportGoodsBean;
import com.drarolin.android.chs.bean.ReportSaveBean;
import com.drarolin.android.chs.bean.ZhengShuBean;
import com.drarolin.android.chs.image.ImageActivity;
import com.drarolin.android.chs.managers.MyActivityManager;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.table.Test2Table;
import com.drarolin.android.chs.utils.ConstansUtil;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.LogUtil;
import com.drarolin.android.chs.utils.SPUtil;
import com.drarolin.android.chs.utils.ToastUtil;
import com.drarolin.android.chs.utils.UrlConstantUtil;
import com.drarolin.android.chs.view.ActionSheet;
import com.drarolin.android.chs.view.ActionSheet.ActionSheetListener;
import com.drarolin.android.chs.wallet.PaySubmitResultActivity;
import com.drarolin.android.chs.wallet.PayWayActivity;
import com.drarolin.android.chs.xueli.XueLiActivity;
import com.drarolin.android.chs.zhengshu.ZhengShuActivity;
import com.soundcloud.android.crop.Crop;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 信用报告界面
 * 
 */
public class LieLieActivity extends BaseActivity implements OnClickListener, ActionSheetListener {

	/**
	 * Tag used by every Log.e call in this activity.
	 */
	private static final String TAG = "tag";

	/**
	 * Fields marked with ViewInject stay null until initView runs x.view().inject(this), so
	 * nothing may touch them before that call in onCreate.
	 */
	@ViewInject(R.id.top_back)
	private RelativeLayout top_back;
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.top_right)
	private TextView top_right;
	@ViewInject(R.id.top_submit)
	private RelativeLayout top_submit;


	/* 报告基本信息板块 */
	@ViewInject(R.id.et_confirm_name)// 姓名
	private EditText et_confirm_name;
	@ViewInject(R.id.et_confirm_shenfenzheng)// 身份证号
	private EditText et_confirm_shenfenzheng;
	@ViewInject(R.id.et_confirm_phone)// 电话号码
	private EditText et_confirm_phone;
	@ViewInject(R.id.et_confirm_zhiwei)// 职位
	private EditText et_confirm_zhiwei;
	@ViewInject(R.id.tv_confirm_checkshow1)// 查看示例
	private TextView tv_confirm_checkshow1;
	/**
	 * Hidden until a photo exists; it then shows either the server image loaded by Glide in
	 * initData or the locally cropped bitmap decoded in handler.
	 */
	@ViewInject(R.id.iv_lielie_upload_shouquanzhengshu)// 上传授权图片
	private ImageView iv_lielie_upload_shouquanzhengshu;
	/*====== 上传授权照片 ======*/
	@ViewInject(R.id.rl_confirm_upload_shenfenzheng)
	private RelativeLayout rl_confirm_upload_shenfenzheng;
	/*====== 学历信息 ======*/
	@ViewInject(R.id.rl_confirm_xueli)
	private RelativeLayout rl_confirm_xueli;
	@ViewInject(R.id.tv_xueli_ruxue)// 入学时间
	private TextView tv_xueli_ruxue;
	@ViewInject(R.id.tv_xueli_biye)// 毕业时间
	private TextView tv_xueli_biye;
	@ViewInject(R.id.tv_xueli_yuanxiao)// 院校
	private TextView tv_xueli_yuanxiao;
	@ViewInject(R.id.tv_xueli_xueli)// 学历类型
	private TextView tv_xueli_xueli;
	@ViewInject(R.id.tv_xueli_xingzhi)// 学制性质
	private TextView tv_xueli_xingzhi;
	/**
	 * Shown in place of rl_confirm_xueli once education data exists; isChangedByContent treats its
	 * visibility as the sign that education was entered.
	 */
	@ViewInject(R.id.ll_xueli_show)
	private LinearLayout ll_xueli_show;
	@ViewInject(R.id.tv_edittext_xueli)
	private TextView tv_edittext_xueli;
	/* 资格证书 */
	@ViewInject(R.id.rl_confirm_zigezhengshu)
	private RelativeLayout rl_confirm_zigezhengshu;
	/**
	 * Container for the certificate list, made visible when the first certificate is loaded or
	 * returned from ZhengShuActivity.
	 */
	@ViewInject(R.id.rl_lielie_zigezhengshu_bg)
	private LinearLayout rl_lielie_zigezhengshu_bg;
	/**
	 * Its height is set by hand in initZhengShuAdapter, as one measured row height times the
	 * number of certificates.
	 */
	@ViewInject(R.id.lv_lielie_zigelist)
	private ListView lv_lielie_zigelist;
	/* 第一个档位基础版 */
	@ViewInject(R.id.rl_lielie_jichuban)
	private RelativeLayout rl_lielie_jichuban;
	/* 第二个档位详情版 */
	@ViewInject(R.id.rl_lielie_xiangqingban)
	private RelativeLayout rl_lielie_xiangqingban;
	// 提交报告
	@ViewInject(R.id.rl_confirm_submit)
	private TextView rl_confirm_submit;
	/* 底部图标切换 */
	@ViewInject(R.id.iv_lielie_jichuban)
	private ImageView iv_lielie_jichuban;
	/**
	 * initData and onClick always show one of the two version marks and hide the other, following
	 * reportType.
	 */
	@ViewInject(R.id.iv_lielie_xiangqingban)
	private ImageView iv_lielie_xiangqingban;
	/**
	 * Status line shown for REVIEW and NOPASS reports and hidden for UNCOMMITTED ones.
	 */
	@ViewInject(R.id.tv_report_stutas)
	private TextView tv_report_stutas;

	/**
	 * Shared by the three confirmation dialogs; each show method replaces it with a new Dialog,
	 * and the button listeners dismiss whichever instance it holds at that moment.
	 */
	private Dialog dialog;// 弹窗界面
	/**
	 * Shared by saving, submitting and image upload; handler dismisses it on every message it
	 * receives.
	 */
	private ProgressDialog progressDialog;// 进度条
	private ThreadManager.ThreadPoolProxy threadPoolProxy;

	private String memberId;
	/**
	 * Used for the cached goods ids, prices and names read in initData; handler builds its own
	 * instance with the same arguments when it writes new goods data.
	 */
	private SPUtil spUtil;
	private String cellPhone;// 用户手机号，账号
	private ToastUtil toastUtil;
	private List<Test2Table> selectors;
	/**
	 * File under the external storage folder luobo, named from cellPhone. The camera writes to it,
	 * and a gallery pick is re-encoded into it, so it is the crop source in both cases.
	 */
	private Uri imageUri;// 存储图片的Uri路径
	/**
	 * Crop output in the app cache directory; uploadImageStream sends this file and handler
	 * decodes it for the preview.
	 */
	private Uri avatar_destination;// 裁剪后的图片
	/**
	 * REQUEST_CAMERA and SELECT_FILE are activity request codes, while the CONNCT_* values are
	 * Message.what codes for handler, so REQUEST_CAMERA and CONNCT_OK can both be 0 without
	 * clashing.
	 */
	private final int REQUEST_CAMERA = 0;
	private final int SELECT_FILE = 1;
	private final int CONNCT_OK = 0;
	private final int CONNCT_ERROR = 1;
	private ZhengShuAdapter zhengShuAdapter;
	/**
	 * Further Message.what codes for handler: submit reply, goods reply, goods failure and save
	 * reply.
	 */
	private final int CONNCT_SBUMIT_OK = 3;
	private final int CONNCT_GOODS_OK = 4;
	private final int CONNCT_GOODS_ERROR = 5;
	private final int CONNCT_SAVE_OK = 6;
	/**
	 * Request codes for the education and certificate editors, kept apart from the camera and
	 * gallery codes 0 and 1.
	 */
	private final int REQUEST_CODE_XUELI = 20;// 前往学历
	private final int REQUEST_CODE_ZHENGSHU = 21;// 前往证书
	/**
	 * Set once in onCreate to the current time in milliseconds as text, so every upload made
	 * during one visit to this screen sends the same name.
	 */
	private String fileName = "";// 上传图片文件的名称fileName
	/**
	 * Server-side value of the authorization photo, taken from a save bean or from the upload
	 * reply. While it is empty, checkReport refuses both save and submit.
	 */
	private String path_shouquanzhengshu = "";// 授权证书的保存路径
	/**
	 * Backing list for ZhengShuAdapter and the source of the indexed reqCreditReportCertList
	 * parameters; a list position is the zhengshu_position exchanged with ZhengShuActivity.
	 */
	private List<ZhengShuBean> zhengshuDatas = new ArrayList<ZhengShuBean>();
	/**
	 * Comes from HSGlobal, or from the save bean when HSGlobal has none; the back button treats an
	 * empty value as a new report and closes without asking.
	 */
	private String reportId = "";// 当前报告的Id，为空时为新报告
	/**
	 * The submit buttons set it to true and the back button sets it to false, so a save chosen in
	 * dialogShow passes through checkReport as a save.
	 */
	private boolean flag_isToSubmit = false;// 是报告是完成了保存还是提交给后台；true：提交，false：保存
	/* 学历及证书信息 */
	private String sp_zhuanye_mingcheng = "";
	private String sp_ruxue_shijian = "";
	private String sp_biye_shijian = "";
	private String sp_biye_yuanxiao = "";
	private String sp_xueli_leixing = "";
	private String sp_xuexi_xingzhi = "";
	private String sp_zhengshu_name = "";
	private String sp_zhengshu_code = "";
	private String sp_zhengshu_dengji = "";
	private String sp_zhengshu_jigou = "";
	/* 报告基本信息 */
	private String lielie_name = "";
	private String lielie_shenfenzheng = "";
	private String lielie_phone = "";
	private String lielie_zhiwei = "";
	private String lielie_goodsId = "";
	/**
	 * Sent as reportStatus on submit, and chooses the locked, resubmit or editable behavior in
	 * initData, onClick and the dialogs.
	 */
	private String lielie_reportStatus = "UNCOMMITTED";
	private String reportType = "DETAIL";// 默认为详情报告：BASE基础报告，DETAIL详情报告
	/* 商品信息，包括id，名字，价格 */
	private String goodsTotalPrice_base = "";
	private String goodstotalprice_detail = "";
	private String goodsId_base = "";
	private String goodsId_detail = "";
	private String goodsDesc_base = "";
	private String goodsDesc_detail = "";
	private String goodsId = "";
	private String goodsPrice = "";
	private String goodsDesc = "";
	/**
	 * Passed to ZhengShuActivity and set to false only for REVIEW reports.
	 */
	private boolean Flag_isZhengShuCanEdit = true;// 是否能编辑的辨识码

	/**
	 * Remaining counts per version, parsed once in onCreate. An empty HSGlobal value leaves 0,
	 * which makes dialogDeductNumShow open the buy dialog for that version.
	 */
	private int int_baseNumber = 0;
	private int int_detailNumber = 0;

	/**
	 * 2 × 1024 × 1024 = 2,097,152 bytes.
	 */
	private static final int IMAGE_MAX = 1024 * 1024 * 2;// 2M

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lie_lie);

		// mContext is used by the dialogs, the adapter's inflation and several intents, so it is
		// set before initView and initData.
		mContext = this;
		// Registers this activity with MyActivityManager.
		MyActivityManager.getInstance().AddActivity(this);
		toastUtil = ToastUtil.getInstance(this);
		threadPoolProxy = ThreadManager.getInstance();

		cellPhone = HSGlobal.getInstance().getCellPhone();
		spUtil = SPUtil.make(mContext, cellPhone);

		memberId = HSGlobal.getInstance().getUserID();
		reportId = HSGlobal.getInstance().getReportId();// 拿到接口返回的报告id

		long currentTime = System.currentTimeMillis();
		fileName = currentTime + "";

		String base_num = HSGlobal.getInstance().getBaseNumber();
		String detail_num = HSGlobal.getInstance().getDetailNumber();
		// Only empty values are skipped; Integer.parseInt throws NumberFormatException on any
		// other non-numeric text.
		if (!TextUtils.isEmpty(base_num)) {
			int_baseNumber = Integer.parseInt(base_num);
		}
		if (!TextUtils.isEmpty(detail_num)) {
			int_detailNumber = Integer.parseInt(detail_num);
		}

		Log.e(TAG, "onCreate报告的Id:" + reportId + "<int_baseNumber>" + int_baseNumber + "<int_detailNumber>"
				+ int_detailNumber);

		// initView must run first, because initData writes into the injected views.
		initView();
		initData();
	}

	/**
	 * 读取SharedPrefreences的数据， 初始化报告的数据
	 */
	private void initData() {
		/*
		 * 从sharedpreference里面读出基础和详情的id
		 */
		goodsId_base = spUtil.getStringData("goodsId_base", "");
		goodsId_detail = spUtil.getStringData("goodsId_detail", "");

		goodsTotalPrice_base = spUtil.getStringData("goodsPrice_base", "");
		goodstotalprice_detail = spUtil.getStringData("goodsPrice_detail", "");

		goodsDesc_base = spUtil.getStringData("goodsDesc_base", "");
		goodsDesc_detail = spUtil.getStringData("goodsDesc_detail", "");

		// If either id or either price is missing, the goods query starts and handler picks the
		// current goods when the reply arrives; otherwise the detail version, which is the default
		// reportType, is picked now.
		if (TextUtils.isEmpty(goodsId_base) || TextUtils.isEmpty(goodsId_detail)
				|| TextUtils.isEmpty(goodsTotalPrice_base) || TextUtils.isEmpty(goodstotalprice_detail)) {
			// 没有拿到goodsID， 就上网去拿
			queryGoodsInfoByReCreditReport();
		} else {
			goodsId = goodsId_detail;
			goodsPrice = goodstotalprice_detail;
			goodsDesc = goodsDesc_detail;
		}

		/*
		 * 这里可以从上个Activity传来系列化的bean对象
		 */
		if (TextUtils.isEmpty(reportId)) {
			ReportSaveBean reportSaveBean = (ReportSaveBean) getIntent().getSerializableExtra("save_bean");
			if (reportSaveBean != null) {
				top_title.setText("报告");
				ReportSaveBean.Data data = reportSaveBean.res.data;
				// From here on reportId is non-empty, so the back button and the requests treat
				// this as an existing report.
				reportId = data.id;

				et_confirm_name.setText(data.name);// 姓名
				et_confirm_shenfenzheng.setText(data.idCard);// 身份证
				et_confirm_phone.setText(data.mobile);// 电话
				et_confirm_zhiwei.setText(data.position);// 职位

				String zxsqPhoto = data.zxsqPhoto;// 授权证书
				// The stored value is a path that is appended to URL_getImage for display.
				if (!TextUtils.isEmpty(zxsqPhoto)) {
					this.path_shouquanzhengshu = zxsqPhoto;
					iv_lielie_upload_shouquanzhengshu.setVisibility(View.VISIBLE);
					// 通过Glide框架加载网络图片
					RequestManager requestManager = Glide.with(this);
					requestManager
							.load(UrlConstantUtil.URL_getImage + zxsqPhoto)
							// 图片不缓存到磁盘
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							// 跳过内存缓存 即图片不缓存到内存
							.skipMemoryCache(true)
							// 将图片放到 imageView
							.into(iv_lielie_upload_shouquanzhengshu);
				}

				// Education is shown if at least one of the five fields has text; all five are
				// then copied, empty ones included.
				if (!TextUtils.isEmpty(data.admissionDate) || 
					!TextUtils.isEmpty(data.graduationDate) || 
					!TextUtils.isEmpty(data.school) ||
					!TextUtils.isEmpty(data.education) || 
					!TextUtils.isEmpty(data.learnType)) {
					sp_ruxue_shijian = data.admissionDate;// 入学时间
					sp_biye_shijian = data.graduationDate;// 毕业时间
					sp_biye_yuanxiao = data.school;// 院校
					sp_xueli_leixing = data.education;// 学历类型
					sp_xuexi_xingzhi = data.learnType;// 学习性质

					tv_xueli_ruxue.setText(sp_ruxue_shijian);// 入学时间
					tv_xueli_biye.setText(sp_biye_shijian);// 毕业时间
					tv_xueli_yuanxiao.setText(sp_biye_yuanxiao);// 院校
					tv_xueli_xueli.setText(sp_xueli_leixing);// 学历类型
					tv_xueli_xingzhi.setText(sp_xuexi_xingzhi);// 学习性质
					// 隐藏弹窗，显示回显界面
					rl_confirm_xueli.setVisibility(View.GONE);
					ll_xueli_show.setVisibility(View.VISIBLE);
				}

				/* 加载资格证书数据 */
				if (data.reqCreditReportCertList.size() > 0) {
					rl_lielie_zigezhengshu_bg.setVisibility(View.VISIBLE);
					for (ReportSaveBean.ReqCreditReportCertList lists : data.reqCreditReportCertList) {
						ZhengShuBean zhengShuBean = new ZhengShuBean();
						zhengShuBean.name = lists.certName;
						zhengShuBean.code = lists.certCode;
						zhengShuBean.dengji = lists.certLevel;
						zhengShuBean.jigou = lists.publishingUnit;
						zhengShuBean.id = lists.id;
						zhengshuDatas.add(zhengShuBean);
						// Called once for each added certificate, so the first pass creates the
						// adapter and later passes refresh it and measure it again.
						initZhengShuAdapter();
					}
				}

				/* 开启上一层必须的页面配置，隐藏dialog */
				reportType = data.reportType;// 报告类型
				// DETAIL reassigns only goodsId here, keeping whatever price and name were set
				// above; any other type, null included, selects the base goods in full.
				if (TextUtils.equals("DETAIL", reportType)) {
					goodsId = goodsId_detail;
					iv_lielie_jichuban.setVisibility(View.GONE);
					iv_lielie_xiangqingban.setVisibility(View.VISIBLE);
				} else {// 默认为基础版
					goodsId = goodsId_base;
					goodsPrice = goodsTotalPrice_base;
					goodsDesc = goodsDesc_base;
					iv_lielie_jichuban.setVisibility(View.VISIBLE);
					iv_lielie_xiangqingban.setVisibility(View.GONE);
				}

				/* 判断后台返回的报告状态是否是UNCOMMITTED未提交，REVIEW已提交过，没审核，NOPASS审核不通过，待提交状态 */
				lielie_reportStatus = data.reportStatus;

				// REVIEW locks the form: fields lose focus, the add rows and version rows stop
				// reacting to clicks, and both submit buttons are hidden.
				if (TextUtils.equals("REVIEW", lielie_reportStatus)) {
					/*
					 * 已提交过的报告，无法编辑任何内容，资格证书，学历部分点击不可编辑，有数据不显示弹窗，没数据不显示弹窗，底部状态版不可点击
					 */
					tv_report_stutas.setVisibility(View.VISIBLE);
					tv_report_stutas.setText("您的报告正在审核中，请耐心等候");
					// 报告正在审核中，保存清空
					top_submit.setVisibility(View.GONE);
					Flag_isZhengShuCanEdit = false;
					et_confirm_name.setFocusable(false);
					et_confirm_shenfenzheng.setFocusable(false);
					et_confirm_phone.setFocusable(false);
					et_confirm_zhiwei.setFocusable(false);

					rl_confirm_upload_shenfenzheng.setClickable(false);

					rl_confirm_xueli.setClickable(false);// 添加学历
					tv_edittext_xueli.setClickable(false);// 学历回显
					tv_edittext_xueli.setVisibility(View.GONE);

					rl_confirm_zigezhengshu.setClickable(false);// 添加资格证书
					rl_confirm_zigezhengshu.setVisibility(View.GONE);

					// The adapter exists only if certificates were loaded above.
					if (zhengShuAdapter != null) {// 资格证书列表回显
						zhengShuAdapter.setAreAllItemsEnabled(false);
					}

					rl_lielie_jichuban.setClickable(false);
					rl_lielie_xiangqingban.setClickable(false);
					rl_confirm_submit.setVisibility(View.GONE);
				} else if (TextUtils.equals("NOPASS", lielie_reportStatus)) {
					/*
					 * 不通过的，可以编辑任何内容，点击关闭按钮是直接关闭，且提交后无需确认框；
					 * 底部提交，提交后进审核页，本地将次数变更
					 */
					// 不可点击底部版本选择框
					rl_lielie_jichuban.setClickable(false);
					rl_lielie_xiangqingban.setClickable(false);
					tv_report_stutas.setVisibility(View.VISIBLE);
					tv_report_stutas.setText("您的授权认证书不符，请重新提交");
				} else if (TextUtils.equals("UNCOMMITTED", lielie_reportStatus)) {
					/*
					 * 新报告，或者继续编辑的未提交前的报告， 继续编辑保存按钮， 提交报告进入支付页
					 */
					tv_report_stutas.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 找到相应控件,并监听（适配器）
	 */
	private void initView() {
		// 控件注解,实例化控件
		x.view().inject(this);

		top_title.setText("创建报告");
		top_right.setText("保存");
		// 隐藏顶部保存按钮
		top_submit.setVisibility(View.GONE);

		// 监听
		top_back.setOnClickListener(this);
		top_submit.setOnClickListener(this);
		top_submit.setClickable(true);// 设置可点击
		tv_confirm_checkshow1.setOnClickListener(this);
		rl_confirm_upload_shenfenzheng.setOnClickListener(this);
		rl_confirm_xueli.setOnClickListener(this);
		tv_edittext_xueli.setOnClickListener(this);
		rl_confirm_zigezhengshu.setOnClickListener(this);
		rl_lielie_jichuban.setOnClickListener(this);
		rl_lielie_xiangqingban.setOnClickListener(this);
		rl_confirm_submit.setOnClickListener(this);

		// All callbacks of myTextWatcher have empty bodies, so typing a name has no side effect.
		et_confirm_name.addTextChangedListener(myTextWatcher);
		/* 点击证书名称去进入编辑界面 并监听 */
		lv_lielie_zigelist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes zhengshuDatas directly; onActivityResult treats a returned
				// zhengshu_position of -1 as a new certificate and any other value as the index to
				// overwrite.
				ZhengShuBean zhengShuBean = zhengshuDatas.get(position);
				Intent intent = new Intent(mContext, ZhengShuActivity.class);
				intent.putExtra("Flag_isZhengShuCanEdit", Flag_isZhengShuCanEdit);
				intent.putExtra("zhengshu_position", position);
				intent.putExtra("zhengshu_name", zhengShuBean.name);
				intent.putExtra("zhengshu_code", zhengShuBean.code);
				intent.putExtra("zhengshu_dengji", zhengShuBean.dengji);
				startActivityForResult(intent, REQUEST_CODE_ZHENGSHU);
			}
		});
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.top_back:
			// Clearing the flag makes a save chosen in dialogShow run checkReport as a save, not a
			// submit.
			flag_isToSubmit = false;
			// 判断是新报告，还是编辑报告
			if (reportId.equals("")) {// 新报告
				finish();
			} else {// 编辑报告，判断是否有改变，是直接关闭，不是弹窗
				// 判断报告状态，若是已提交未审核，或者审核不通过，都直接关闭
				if (TextUtils.equals("REVIEW", lielie_reportStatus)
						|| TextUtils.equals("NOPASS", lielie_reportStatus)) {
					finish();
				} else {// 其他状态弹窗判断
					// 判断有没有改变
					isChangedByContent();
				}
			}
			break;
		case R.id.tv_confirm_checkshow1:
			intent = new Intent(this, ImageActivity.class);
			intent.putExtra("image_type", 3);
			startActivity(intent);
			break;
		case R.id.rl_confirm_upload_shenfenzheng:// 上传授权照片
			// 在一个已有的theme主题基础上配置对话框的显示方式（这里是专有风格），注意下面点击个人中心头像要配置
			// 这个Theme要和清单文件中，点击的activity的Theme有区别,否则出现白板，看不到dialog
			setTheme(R.style.ActionSheetStyleIOS7);
			/*
			 * createBuilder()第一个参数：上下文，用FragmentManager的activity
			 * cancels：是底部取消键的文本 titles：循环生成按钮选项，显示在除底部栏的上面位置 listener:ActionSheetListener
			 * cancelableOnTouchOutside：是否点击外部取消
			 */
			ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle("取消")
					.setOtherButtonTitles("拍照", "从相册选择").setCancelableOnTouchOutside(true).setListener(this).show();
			break;
		case R.id.rl_confirm_xueli:// 学历类型
		case R.id.tv_edittext_xueli:// 直接去编辑学历
			// The edit link sends the values now shown so XueLiActivity can prefill them, after
			// first copying them back into the sp_ fields; the add row opens it with no extras.
			if (v.getId() == R.id.tv_edittext_xueli) {
				intent = new Intent(this, XueLiActivity.class);
				sp_ruxue_shijian = tv_xueli_ruxue.getText().toString().trim();
				sp_biye_shijian = tv_xueli_biye.getText().toString().trim();
				sp_biye_yuanxiao = tv_xueli_yuanxiao.getText().toString().trim();
				sp_xueli_leixing = tv_xueli_xueli.getText().toString().trim();
				sp_xuexi_xingzhi = tv_xueli_xingzhi.getText().toString().trim();
				intent.putExtra("ruxue_shijian", sp_ruxue_shijian);
				intent.putExtra("biye_shijian", sp_biye_shijian);
				intent.putExtra("biye_yuanxiao", sp_biye_yuanxiao);
				intent.putExtra("xueli_leixing", sp_xueli_leixing);
				intent.putExtra("xuexi_xingzhi", sp_xuexi_xingzhi);
				startActivityForResult(intent, REQUEST_CODE_XUELI);
			} else {
				intent = new Intent(this, XueLiActivity.class);
				startActivityForResult(intent, REQUEST_CODE_XUELI);
			}
			break;
		case R.id.rl_confirm_zigezhengshu:// 添加资格证书
			intent = new Intent(this, ZhengShuActivity.class);
			startActivityForResult(intent, REQUEST_CODE_ZHENGSHU);
			break;
		// Switching versions changes only local state and the marks; nothing is sent until a save
		// or submit.
		case R.id.rl_lielie_xiangqingban:
			goodsId = goodsId_detail;
			goodsPrice = goodstotalprice_detail;
			goodsDesc = goodsDesc_detail;
			reportType = "DETAIL";// 详情报告
			iv_lielie_jichuban.setVisibility(View.GONE);
			iv_lielie_xiangqingban.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_lielie_jichuban:
			reportType = "BASE";// 基础报告
			goodsId = goodsId_base;
			goodsPrice = goodsTotalPrice_base;
			goodsDesc = goodsDesc_base;
			iv_lielie_jichuban.setVisibility(View.VISIBLE);
			iv_lielie_xiangqingban.setVisibility(View.GONE);
			break;
		case R.id.rl_confirm_submit:
		case R.id.top_submit:// 提交按钮，发送到后台，跳转支付界面
			// Both submit buttons set the flag, then checkReport validates the form and chooses
			// between a direct submit and the confirm dialog.
			flag_isToSubmit = true;
			checkReport();
			Log.e(TAG, "报告 类型: reportType " + reportType);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the form in a fixed order, copying each field into its lielie_ field as it goes, and
	 * stops with a toast at the first failure. Once the photo check passes, flag_isToSubmit
	 * decides between submit and save.
	 */
	public void checkReport() {
		int chars_lielie_name;
		// 姓名
		lielie_name = et_confirm_name.getText().toString().trim();
		chars_lielie_name = getLength(lielie_name);
		Log.e(TAG, "字符的长度：" + chars_lielie_name);
		// The result of getLength must lie between 4 and 10 inclusive; a result of 3 or 11 is
		// refused.
		if (chars_lielie_name < 4 || chars_lielie_name > 10) {
			toastUtil.ToastForClient("姓名有效长度为4~10个字符");
			return;
		}
		// 身份证号
		lielie_shenfenzheng = et_confirm_shenfenzheng.getText().toString().trim();
		if (TextUtils.isEmpty(lielie_shenfenzheng)) {
			toastUtil.ToastForClient("请输入身份证号");
			return;
		}
		// 身份证号的格式与验证
		String regexShenfen = "(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|X)$)";
		if (!lielie_shenfenzheng.matches(regexShenfen)) {
			toastUtil.ToastForClient("请正确输入身份证号码");
			return;
		}
		// 手机号码
		lielie_phone = et_confirm_phone.getText().toString().trim();
		if (TextUtils.isEmpty(lielie_phone)) {
			toastUtil.ToastForClient("请输入电话号码");
			return;
		}
		// 电话号码格式的验证
		String regexPhone = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
		if (!lielie_phone.matches(regexPhone)) {
			toastUtil.ToastForClient("电话号码格式错误");
			return;
		}
		// 职位
		lielie_zhiwei = et_confirm_zhiwei.getText().toString().trim();
		// The result of getLength must lie between 1 and 30 inclusive.
		if (getLength(lielie_zhiwei) < 1 || getLength(lielie_zhiwei) > 30) {
			toastUtil.ToastForClient("职位有效长度为1~30个字符");
			return;
		}
		// 授权证书
		if (TextUtils.isEmpty(path_shouquanzhengshu)) {
			toastUtil.ToastForClient("请上传授权照片");
			return;
		}
		if (flag_isToSubmit) {// 提交报告
			/* 判断当前报告是什么状态 */
			if (TextUtils.equals("NOPASS", lielie_reportStatus)) {// 不通过状态，不用弹窗
				submitReport();
			} else {// 新报告或者继续编辑 ，弹窗提交判断
				// 弹窗告诉用户是否确定提交
				dialogDeductNumShow();
			}

		} else {// 保存报告
			// 保存报告信息至服务器
			saveReportInfoToNet();
		}
	}

	/**
	 * 上传报告信息，不进入支付，仅保存信息，返回详情页
	 */
	private void saveReportInfoToNet() {
		// The dialog is created once and reused, unless uploadImageStream has since replaced it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("数据处理中...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		/* 启动线程获取网络连接实例 */
		threadPoolProxy.excute(new Runnable() {
			@Override
			public void run() {

				// 保存报告信息的URL
				String path = UrlConstantUtil.URL_updateReqCreditReportByReportIdAndSave;
				Map<String, String> params = new HashMap<String, String>();
				// A new report sends an empty id.
				params.put("id", reportId);
				params.put("memberId", memberId);// *用户中心ID
				params.put("name", lielie_name);
				params.put("idCard", lielie_shenfenzheng);
				params.put("mobile", lielie_phone);
				params.put("position", lielie_zhiwei);
				params.put("zxsqPhoto", path_shouquanzhengshu);
				/* 学历信息 */
				if (!TextUtils.isEmpty(sp_ruxue_shijian)) {
					params.put("admissionDate", sp_ruxue_shijian);
				}
				if (!TextUtils.isEmpty(sp_biye_shijian)) {
					params.put("graduationDate", sp_biye_shijian);
				}
				if (!TextUtils.isEmpty(sp_biye_yuanxiao)) {
					params.put("school", sp_biye_yuanxiao);
				}
				if (!TextUtils.isEmpty(sp_xueli_leixing)) {
					params.put("education", sp_xueli_leixing);
				}
				// Display labels are shortened before sending: both bracket forms of the general
				// label become 普通, 成人教育 becomes 成人, and other values pass unchanged. The field
				// itself is overwritten, so later requests send the short form.
				if (!TextUtils.isEmpty(sp_xuexi_xingzhi)) {
					if (TextUtils.equals("普通(统招)", sp_xuexi_xingzhi) || TextUtils.equals("普通（统招）", sp_xuexi_xingzhi)) {
						sp_xuexi_xingzhi = "普通";
					} else if (TextUtils.equals("成人教育", sp_xuexi_xingzhi)) {
						sp_xuexi_xingzhi = "成人";
					}
					params.put("learnType", sp_xuexi_xingzhi);
				}
				// Certificate i becomes up to four keys of the form
				// reqCreditReportCertList[i].field; for example the second certificate's name goes
				// under reqCreditReportCertList[1].certName. Empty fields and jigou are not sent.
				for (int i = 0; i < zhengshuDatas.size(); i++) {
					ZhengShuBean zhengShuBean = zhengshuDatas.get(i);
					if (!TextUtils.isEmpty(zhengShuBean.id)) {
						params.put("reqCreditReportCertList[" + i + "].id", zhengShuBean.id);
					}
					if (!TextUtils.isEmpty(zhengShuBean.code)) {
						params.put("reqCreditReportCertList[" + i + "].certCode", zhengShuBean.code);
					}
					if (!TextUtils.isEmpty(zhengShuBean.dengji)) {
						params.put("reqCreditReportCertList[" + i + "].certLevel", zhengShuBean.dengji);
					}
					if (!TextUtils.isEmpty(zhengShuBean.name)) {
						params.put("reqCreditReportCertList[" + i + "].certName", zhengShuBean.name);
					}
				}

				// Both callbacks only post a Message to handler, which does all the view work.
				OkHttpUtils.post().params(params).url(path).build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e) {
						Log.e(TAG, "保存报告失败返回的信息：" + e.getMessage());
						handler.sendEmptyMessage(CONNCT_ERROR);
					}

					@Override
					public void onResponse(String response) {
						Log.e(TAG, "保存报告成功返回的信息：" + response);
						Message message = new Message();
						message.what = CONNCT_SAVE_OK;
						message.obj = response;
						handler.sendMessage(message);
					}
				});

			}
		});
	}

	/**
	 * 提交报告
	 */
	public void submitReport() {
		// 开启dialog过度
		if (progressDialog == null) {
			// Shows the shared progress dialog, then updateReqCreditReport posts the full form,
			// with goodsId and reportStatus, on the pool.
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("数据处理中...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		/* 上传信息给后台的方法 */
		updateReqCreditReport();
	}

	/**
	 * ActionSheet 的监听
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	/**
	 * ActionSheet具体按钮的点击 调用照相
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Intent intent_action;

		// Both choices need this folder, because a gallery image is re-encoded into imageUri; a
		// failed mkdirs is only logged.
		File folder = new File(Environment.getExternalStorageDirectory(), "/luobo/");
		if (!folder.exists() && !folder.mkdirs()) {
			LogUtil.logE("Problem creating Image folder");
		}

		// The name is joined with no separator; with cellPhone 123 the path ends in
		// /luobo/123upLoad_touxiang.jpg.
		imageUri = Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/luobo/" + cellPhone
				+ "upLoad_touxiang.jpg");

		// Index 0 is the first other-button title, the camera; any other index opens the gallery.
		if (index == 0) {
			// 安卓自带照相
			intent_action = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to imageUri, so the REQUEST_CAMERA branch of
			// onActivityResult reads that file and does not use the returned intent.
			intent_action.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent_action, REQUEST_CAMERA);
		} else {
			// 从相册选择
			intent_action = getPhotoPickIntent();
			startActivityForResult(intent_action, SELECT_FILE);
		}

	}

	/**
	 * 获取picker前往相册的意图
	 */
	public static Intent getPhotoPickIntent() {
		// Asks for any image content through ACTION_GET_CONTENT.
		Intent intent_getimg = new Intent();
		intent_getimg.setType("image/*");
		intent_getimg.setAction(Intent.ACTION_GET_CONTENT);
		return intent_getimg;
	}

	/**
	 * 从相机，相册返回值的操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A result other than RESULT_OK, such as a cancel, is ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 拍照回调
			case REQUEST_CAMERA:
				// The camera photo is cropped square, bounded by ConstansUtil's maximum width and
				// height, into the cache file; the crop reply triggers the upload.
				avatar_destination = Uri.fromFile(new File(this.getCacheDir(), cellPhone + "cropped"));
				Crop.of(imageUri, avatar_destination).withMaxSize(ConstansUtil.IMAGE_MAX_WIDTH, ConstansUtil.IMAGE_MAX_height).asSquare().start(this);
				break;// 拍照完成

			case SELECT_FILE:
				Uri selectedImageUri = data.getData();
				Bitmap bm = null;
				// Before KitKat the file path is looked up through getPath; later versions decode
				// through a content-resolver file descriptor.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					String selectedImagePath = getPath(selectedImageUri);
					bm = BitmapFactory.decodeFile(selectedImagePath);
				} else {
					AssetFileDescriptor parcelFileDescriptor = null;
					try {
						parcelFileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImageUri, "r");
						long length = parcelFileDescriptor.getLength();
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The sample size grows with file size: a 1,000,000-byte image gives 5, so
						// about one fifth of the width and height is decoded. Below 200,000 bytes
						// the result is 0, which BitmapFactory treats as 1.
						options.inSampleSize = (int) (length / 200000);
						bm = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, options);
						parcelFileDescriptor.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (parcelFileDescriptor != null) {
							try {
								parcelFileDescriptor.close();
							} catch (IOException e) {
							}
						}
					}
				}
				if (bm != null) {
					// The bitmap is re-encoded into the camera's file so both sources crop from
					// imageUri; unlike the camera case, this crop sets no maximum size.
					boolean success = saveBmpToLocation(bm, imageUri.getPath());
					if (success) {
						// 设置裁剪好后图片的保存目录
						avatar_destination = Uri.fromFile(new File(this.getCacheDir(), cellPhone + "cropped"));
						Crop.of(imageUri, avatar_destination).asSquare().start(this);
					}
				}
				break;

			case REQUEST_CODE_ZHENGSHU:// 证书返回的值
				// The certificate section is shown before the result is read, so it appears even
				// for the first certificate.
				rl_lielie_zigezhengshu_bg.setVisibility(View.VISIBLE);// 拿到数据,显示listview列表
				Intent intent_zhengshu = data;
				int position = intent_zhengshu.getIntExtra("zhengshu_position", -1);
				sp_zhengshu_name = intent_zhengshu.getStringExtra("zhengshu_name");
				sp_zhengshu_code = intent_zhengshu.getStringExtra("zhengshu_code");
				sp_zhengshu_dengji = intent_zhengshu.getStringExtra("zhengshu_dengji");
				// -1 means ZhengShuActivity was opened from the add row; the new certificate has
				// no id until the server assigns one.
				if (-1 == position) {// 新建的
					ZhengShuBean zhengShuBean = new ZhengShuBean();
					zhengShuBean.name = sp_zhengshu_name;
					zhengShuBean.code = sp_zhengshu_code;
					zhengShuBean.dengji = sp_zhengshu_dengji;
					zhengshuDatas.add(zhengShuBean);
					initZhengShuAdapter();
				} else {
					// Overwrites name, code and level in place, keeping the existing id and jigou.
					ZhengShuBean zhengShuBean = zhengshuDatas.get(position);
					zhengShuBean.name = sp_zhengshu_name;
					zhengShuBean.code = sp_zhengshu_code;
					zhengShuBean.dengji = sp_zhengshu_dengji;
					initZhengShuAdapter();
				}
				break;

			case REQUEST_CODE_XUELI:
				Intent intent_xueli = data;
				// The returned values replace all five education fields and are shown in the
				// read-only echo.
				sp_ruxue_shijian = intent_xueli.getStringExtra("ruxue_shijian");
				sp_biye_shijian = intent_xueli.getStringExtra("biye_shijian");
				sp_biye_yuanxiao = intent_xueli.getStringExtra("biye_yuanxiao");
				sp_xueli_leixing = intent_xueli.getStringExtra("xueli_leixing");
				sp_xuexi_xingzhi = intent_xueli.getStringExtra("xuexi_xingzhi");
				tv_xueli_ruxue.setText(sp_ruxue_shijian);
				tv_xueli_biye.setText(sp_biye_shijian);
				tv_xueli_yuanxiao.setText(sp_biye_yuanxiao);
				tv_xueli_xueli.setText(sp_xueli_leixing);
				tv_xueli_xingzhi.setText(sp_xuexi_xingzhi);

				// Swaps the add row for the echo, which isChangedByContent then counts as entered
				// content.
				rl_confirm_xueli.setVisibility(View.GONE);
				ll_xueli_show.setVisibility(View.VISIBLE);
				break;

			// 裁剪的回调
			case Crop.REQUEST_CROP:
				// The cropped file's size is only logged.
				long length_file = getLengthByFile(avatar_destination.getPath());
				Log.e(TAG, "当前文件的大小：" + length_file);
				uploadImageStream();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 从Uri中获取文件路径：查询_data字段，查询不到时返回Uri自身的路径
	 * 
	 * @param uri 要查询的Uri
	 * @return 文件路径，uri为空时返回null
	 */
	public String getPath(Uri uri) {
		// Returns the _data column of the first row. When the query returns no cursor, the Uri's
		// own path is returned; a null Uri gives null.
		String res = null;
		if (uri != null) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				res = cursor.getString(column_index);
			} else {
				res = uri.getPath();
				return res;
			}
		}
		return res;
	}

	/**
	 * 保存图片
	 * 
	 * @param bmp 要保存的图片
	 * @param fileUrl 保存的文件路径
	 */
	public static boolean saveBmpToLocation(Bitmap bmp, String fileUrl) {
		// Writes JPEG at quality 30 and returns true once compress has run without throwing,
		// whatever compress itself returns.
		boolean res = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileUrl);
			bmp.compress(Bitmap.CompressFormat.JPEG, 30, fos);
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	public void uploadImageStream() {
		// A new ProgressDialog replaces the shared one on each upload, and handler dismisses this
		// one when the reply arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("图片上传中...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		threadPoolProxy.excute(new Runnable() {
			@Override
			public void run() {
				String uploadImagePath = UrlConstantUtil.URL_saveFile;
				Map<String, String> params = new HashMap<String, String>();
				params.put("memberId", memberId);
				params.put("fileName", fileName);

				// Multipart post with memberId and fileName as fields and the cropped file as part
				// uploadFile.
				OkHttpUtils.post().params(params).addFile("uploadFile", fileName, new File(avatar_destination.getPath()))
						.url(uploadImagePath).build().execute(new StringCallback() {
							@Override
							public void onError(Call call, Exception e) {
								handler.sendEmptyMessage(CONNCT_ERROR);
							}

							@Override
							public void onResponse(String response) {
								Message message = new Message();
								message.what = CONNCT_OK;
								message.obj = response;
								handler.sendMessage(message);
							}
						});
			}
		});
	}

	/**
	 * 处理网络请求返回的数据
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what; // 用于调用不同的方法
			// The dialog is closed first for every message, so each request's dialog goes away
			// whatever the outcome.
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				progressDialog.dismiss();// 关闭进度条
			}
			Gson gson = new Gson();
			switch (what) {
			// The upload succeeds only when code is the string 0; res.data is then kept as the
			// photo value for the requests, while the preview shows the local cropped file. A
			// reply that is not JSON, or lacks code or res, ends in the network-failure toast.
			case CONNCT_OK:// 上传授权证书成功了
				String response = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					JSONObject res = jsonObject.getJSONObject("res");
					if (TextUtils.equals("0", code)) {
						// 成功的返回URL
						String data = res.getString("data");
						path_shouquanzhengshu = data;
						// 显示裁剪后的本地图片
						Bitmap bitmap = BitmapFactory.decodeFile(avatar_destination.getPath());
						iv_lielie_upload_shouquanzhengshu.setVisibility(View.VISIBLE);
						iv_lielie_upload_shouquanzhengshu.setImageBitmap(bitmap);
					} else {
						String msg1 = res.getString("msg");
						toastUtil.ToastForClient(msg1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toastUtil.ToastForClient("网络连接失败");
				}
				break;
			case CONNCT_ERROR:
				toastUtil.ToastForClient("网络连接失败");
				break;
			case CONNCT_SBUMIT_OK:
				String submitReport = (String) msg.obj;
				Log.e(TAG, "提交报告返回的信息：" + submitReport);
				// A reply Gson cannot map gives null and falls to the failure toast below, as does
				// any code other than 0.
				ReportSaveBean submitReportBean = gson.fromJson(submitReport, ReportSaveBean.class);
				if (submitReportBean != null && TextUtils.equals("0", submitReportBean.code)) {
					// REVIEW means the submit used a stored count. For example, with
					// int_detailNumber 3 and DETAIL chosen, HSGlobal's detail count becomes 2; the
					// int field itself is left as it was, and the activity finishes.
					if (TextUtils.equals("REVIEW", submitReportBean.res.data.reportStatus)) {// 提交成功，扣费用，次数更新本地
						/* 动态更改值和数据源 */
						if (TextUtils.equals("DETAIL", reportType)) {// 更新详情版
							// 新报告提交成功，或者是继续编辑后的提交成功，扣的都是1次
							int detail_number = int_detailNumber - 1;
							// 本地存储更改
							HSGlobal.getInstance().setDetailNumber(detail_number + "");
						} else if (TextUtils.equals("BASE", reportType)) {
							int base_number = int_baseNumber - 1;
							HSGlobal.getInstance().setBaseNumber(base_number + "");
						}

						Intent intentSuccess = new Intent(LieLieActivity.this, PaySubmitResultActivity.class);
						intentSuccess.putExtra("Pay_result", 1);// 传递的参数，-1初始状态，1成功，2失败
						startActivity(intentSuccess);
						finish();// 结束自己页面
					} else {
						// 拿到数据,显示listview列表
						if (TextUtils.equals("UNCOMMITTED", submitReportBean.res.data.reportStatus)
								&& submitReportBean.res.data.reqCreditReportCertList.size() > 0) {
							rl_lielie_zigezhengshu_bg.setVisibility(View.VISIBLE);
							zhengshuDatas.clear();
							for (ReportSaveBean.ReqCreditReportCertList lists : submitReportBean.res.data.reqCreditReportCertList) {
								ZhengShuBean zhengShuBean = new ZhengShuBean();
								zhengShuBean.name = lists.certName;
								zhengShuBean.code = lists.certCode;
								zhengShuBean.dengji = lists.certLevel;
								zhengShuBean.jigou = lists.publishingUnit;
								zhengShuBean.id = lists.id;
								zhengshuDatas.add(zhengShuBean);
							}
						}
						// 进入支付页
						HSGlobal.getInstance().setIsFromWhrer("LieLieActivity");
						Intent intent = new Intent(mContext, PayWayActivity.class);
						Bundle bundle = new Bundle();// 存放数据
						bundle.putString("buy_mumber", "1");// 购买数量
						bundle.putString("buy_amount", goodsPrice);// 支付金钱数字
						bundle.putString("goodsName", goodsDesc);// 商品名字
						bundle.putString("goodsId", goodsId);// 商品的Id
						bundle.putString("report_id", submitReportBean.res.data.id);// 报告的Id
						bundle.putString("orderType", "PURCHASE");
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				} else {
					toastUtil.ToastForClient(submitReportBean == null ? "网络连接失败" : submitReportBean.res.msg);
				}
				break;
			case CONNCT_GOODS_OK:
				String goods = (String) msg.obj;
				// The reply is used only if it parses, has code 0 and lists at least one goods
				// entry.
				ReportGoodsBean reportGoodsBean = gson.fromJson(goods, ReportGoodsBean.class);
				if (reportGoodsBean != null && TextUtils.equals("0", reportGoodsBean.code)
						&& reportGoodsBean.res.data.size() > 0) {
					String type = "";
					SPUtil spUtil = SPUtil.make(mContext, cellPhone);
					for (ReportGoodsBean.Data newData : reportGoodsBean.res.data) {
						type = newData.goodsType;
						if (TextUtils.equals("BASE", type)) {
							goodsTotalPrice_base = newData.goodsTotalPrice;
							goodsId_base = newData.id;
							goodsDesc_base = newData.goodsName;

							// A discount of 0.00 or 0 caches the list price, and any other value
							// caches the discount price. The in-memory price always takes
							// goodsTotalPrice, so the price used now can differ from the one read
							// from the cache on the next visit.
							if (TextUtils.equals("0.00", newData.discountPrice)
									|| TextUtils.equals("0", newData.discountPrice)) {
								/* 保存基础的价格 */
								spUtil.setStringData("goodsPrice_base", newData.goodsPrice);
							} else {
								spUtil.setStringData("goodsPrice_base", newData.discountPrice);
							}
							spUtil.setStringData("goodsId_base", goodsId_base);
							spUtil.setStringData("goodsDesc_base", newData.goodsName);
						} else if (TextUtils.equals("DETAIL", type)) {
							goodstotalprice_detail = newData.goodsTotalPrice;
							goodsId_detail = newData.id;
							goodsDesc_detail = newData.goodsName;
							// 拿到价格后的初始化goodsId
							goodsId = goodsId_detail;
							// The detail version is the default selection, so receiving its goods
							// sets the current goods id, price and name to it. A base version chosen
							// or saved before the response arrived takes its goods after the loop.
							goodsPrice = goodstotalprice_detail;
							goodsDesc = newData.goodsName;
							/* 保存详情的价格 */
							if (TextUtils.equals("0.00", newData.discountPrice)
									|| TextUtils.equals("0", newData.discountPrice)) {
								spUtil.setStringData("goodsPrice_detail", newData.goodsPrice);
							} else {
								spUtil.setStringData("goodsPrice_detail", newData.discountPrice);
							}

							spUtil.setStringData("goodsId_detail", goodsId_detail);
							spUtil.setStringData("goodsDesc_detail", newData.goodsName);
						}
					}
					// After the loop, a report whose type is not DETAIL switches the current goods
					// to the base values just received.
					if (!TextUtils.equals("DETAIL", reportType)) {
						goodsId = goodsId_base;
						goodsPrice = goodsTotalPrice_base;
						goodsDesc = goodsDesc_base;
					}
					Log.e(TAG, "基础版：" + goodsId_base + ";详情版:" + goodsId_detail);
				} else {
					// On a failed reply the server's message, or a generic one if parsing failed,
					// is shown and the query is sent again at once.
					toastUtil.ToastForClient(reportGoodsBean == null ? "网络连接失败" : reportGoodsBean.res.msg);
					queryGoodsInfoByReCreditReport();
				}
				break;
			case CONNCT_GOODS_ERROR:
				// A network failure sends the query again at once, with no delay or limit.
				queryGoodsInfoByReCreditReport();
				break;
			case CONNCT_SAVE_OK:
				String saveResult = (String) msg.obj;
				CommonBean saveResultBean = gson.fromJson(saveResult, CommonBean.class);
				// finish runs before the toast, so the toast is shown as the screen closes.
				if (saveResultBean != null && TextUtils.equals("0", saveResultBean.code)) {
					// 保存成功，关闭页面
					finish();
					toastUtil.ToastForClient("保存成功");
				} else {
					toastUtil.ToastForClient("保存失败");
				}
				break;
			}
		};

	};

	/**
	 * 返回文件大小byte类型长度
	 */
	public long getLengthByFile(String path) {
		// File.length returns 0 for a path that does not exist.
		File file = new File(path);
		return file.length();
	}

	/**
	 * 初始化资格证书的adapter
	 */
	private void initZhengShuAdapter() {
		// The first call creates and attaches the adapter, and later calls only notify it.
		if (zhengShuAdapter == null) {
			zhengShuAdapter = new ZhengShuAdapter();
			lv_lielie_zigelist.setAdapter(zhengShuAdapter);
		} else {
			zhengShuAdapter.notifyDataSetChanged();
		}
		// 手动测量高度
		lv_lielie_zigelist.measure(0, 0);
		int listViewItemHeight = lv_lielie_zigelist.getMeasuredHeight();
		int allItemHeight = listViewItemHeight * zhengshuDatas.size();
		// 只能改变linearlayout的布局属性
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lv_lielie_zigelist.getLayoutParams();
		layoutParams.height = allItemHeight;
		lv_lielie_zigelist.setLayoutParams(layoutParams);
	}

	private void updateReqCreditReport() {
		// Runs on the shared ThreadManager pool; the reply reaches handler as CONNCT_SBUMIT_OK or
		// CONNCT_ERROR.
		threadPoolProxy.excute(new UpdateReqCreditReportRunnable());
	}

	private void queryGoodsInfoByReCreditReport() {
		// Called from initData when the goods cache is incomplete, and again by handler after each
		// failed goods reply.
		threadPoolProxy.excute(new QueryGoodsInfoByReCreditReport());
	}

	/**
	 * 提交报告更新数据的Runnable
	 * 
	 *
	 */
	private class UpdateReqCreditReportRunnable implements Runnable {
		public UpdateReqCreditReportRunnable() {
		}

		@Override
		public void run() {
			// 提交报告信息的URL
			String path = UrlConstantUtil.URL_updateReqCreditReportByReportId;
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", reportId);// 新建和编辑都需要
			params.put("memberId", memberId);// *用户中心ID
			params.put("name", lielie_name);
			params.put("idCard", lielie_shenfenzheng);
			params.put("mobile", lielie_phone);
			params.put("position", lielie_zhiwei);
			params.put("zxsqPhoto", path_shouquanzhengshu);
			/* 学历信息 */
			if (!TextUtils.isEmpty(sp_ruxue_shijian)) {
				params.put("admissionDate", sp_ruxue_shijian);
			}
			if (!TextUtils.isEmpty(sp_biye_shijian)) {
				params.put("graduationDate", sp_biye_shijian);
			}
			if (!TextUtils.isEmpty(sp_biye_yuanxiao)) {
				params.put("school", sp_biye_yuanxiao);
			}
			if (!TextUtils.isEmpty(sp_xueli_leixing)) {
				params.put("education", sp_xueli_leixing);
			}
			if (!TextUtils.isEmpty(sp_xuexi_xingzhi)) {
				if (TextUtils.equals("普通(统招)", sp_xuexi_xingzhi) || TextUtils.equals("普通（统招）", sp_xuexi_xingzhi)) {
					sp_xuexi_xingzhi = "普通";
				} else if (TextUtils.equals("成人教育", sp_xuexi_xingzhi)) {
					sp_xuexi_xingzhi = "成人";
				}
				params.put("learnType", sp_xuexi_xingzhi);
			}
			for (int i = 0; i < zhengshuDatas.size(); i++) {
				ZhengShuBean zhengShuBean = zhengshuDatas.get(i);
				if (!TextUtils.isEmpty(zhengShuBean.id)) {
					params.put("reqCreditReportCertList[" + i + "].id", zhengShuBean.id);
				}
				if (!TextUtils.isEmpty(zhengShuBean.code)) {
					params.put("reqCreditReportCertList[" + i + "].certCode", zhengShuBean.code);
				}
				if (!TextUtils.isEmpty(zhengShuBean.dengji)) {
					params.put("reqCreditReportCertList[" + i + "].certLevel", zhengShuBean.dengji);
				}
				if (!TextUtils.isEmpty(zhengShuBean.name)) {
					params.put("reqCreditReportCertList[" + i + "].certName", zhengShuBean.name);
				}
			}
			//提交才需要的参数goodsId
			params.put("goodsId", goodsId);
			params.put("reportStatus", lielie_reportStatus);

			OkHttpUtils.post().params(params).url(path).build().execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					Log.e(TAG, "提交报告失败返回的信息：" + e.getMessage());
					handler.sendEmptyMessage(CONNCT_ERROR);
				}

				@Override
				public void onResponse(String response) {
					Log.e(TAG, "提交报告成功返回的信息：" + response);
					Message message = new Message();
					message.what = CONNCT_SBUMIT_OK;
					message.obj = response;
					handler.sendMessage(message);
				}
			});
		}
	}

	/**
	 * 查询商品信息的runnable
	 * 
	 *
	 */
	private class QueryGoodsInfoByReCreditReport implements Runnable {
		public QueryGoodsInfoByReCreditReport() {
		}

		@Override
		public void run() {
			// 获取商品的url地址
			String path = UrlConstantUtil.URL_queryGoodsInfoByReCreditReport;
			// The goods query sends no parameters.
			Map<String, String> params = new HashMap<String, String>();
			OkHttpUtils.post().params(params).url(path).build().execute(new StringCallback() {

				@Override
				public void onError(Call call, Exception e) {
					handler.sendEmptyMessage(CONNCT_GOODS_ERROR);
				}

				@Override
				public void onResponse(String response) {
					Log.e(TAG, "获取的商品信息：" + response);
					Message message_goods = new Message();
					message_goods.what = CONNCT_GOODS_OK;
					message_goods.obj = response;
					handler.sendMessage(message_goods);
				}
			});

		}
	}

	/**
	 * *内部类
	 * 
	 * @explain 是动态加载资格证书的数据
	 */
	private class ZhengShuAdapter extends BaseAdapter {
		// ListView每个子条目是否是置灰状态吧，即不再点击
		private boolean areAllItemsEnabled = true;

		/**
		 * The Boolean is unboxed, so a null argument would throw.
		 */
		public void setAreAllItemsEnabled(Boolean areAllItemsEnabled) {
			this.areAllItemsEnabled = areAllItemsEnabled;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Read by ListView; only the REVIEW branch of initData sets it to false.
			return areAllItemsEnabled;
		}

		@Override
		public int getCount() {
			return zhengshuDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return zhengshuDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = View.inflate(LieLieActivity.this.mContext, R.layout.item_zigezhengshu_44dp, null);
			TextView tv_item_zigezhengshu_name = (TextView) view.findViewById(R.id.tv_item_zigezhengshu_name);
			TextView tv_item_zigezhengshu_show = (TextView) view.findViewById(R.id.tv_item_zigezhengshu_show);
			ZhengShuBean zhengShuBean = zhengshuDatas.get(position);
			// The label is fixed text, and each row shows only the certificate's name.
			tv_item_zigezhengshu_name.setText("证书名称");
			tv_item_zigezhengshu_show.setText(zhengShuBean.name);
			return view;
		}

	}

	/**
	 * 友盟页面统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reports this page to MobclickAgent analytics on resume and pause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 监听输入框的改变
	 */
	private TextWatcher myTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 判断界面上是否已填写内容（基本信息，授权证件，学历，资格证），有则弹窗询问是否保存修改，没有则直接关闭
	 */
	public void isChangedByContent() {
		// Uses untrimmed texts, so a field holding only spaces counts as content.
		Boolean isChangged;// 是否有改变
		String name = et_confirm_name.getText().toString();
		String shengfenzheng = et_confirm_shenfenzheng.getText().toString();
		String phone = et_confirm_phone.getText().toString();
		String zhiwei = et_confirm_zhiwei.getText().toString();

		// The report counts as empty only when all four fields and the photo are empty, education
		// is not shown and there are no certificates; any content opens the save prompt.
		if (name.equals("") && phone.equals("") && shengfenzheng.equals("") && zhiwei.equals("")
				&& path_shouquanzhengshu.equals("") && ll_xueli_show.getVisibility() != View.VISIBLE
				&& (zhengshuDatas.size() > 0 ? false : true)) {
			isChangged = false;
		} else {
			isChangged = true;
		}
		if (isChangged) {
			dialogShow();
		} else {
			finish();
		}
	}

	/**
	 * 询问是否保存修改的提示框
	 */
	private void dialogShow() {
		// Each call builds a new Dialog from the shared alert_common_report layout and stores it
		// in dialog.
		dialog = new Dialog(mContext, R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_common_report);

		TextView tv_alert_title = (TextView) dialog.findViewById(R.id.tv_alert_title);
		TextView alert_queren = (TextView) dialog.findViewById(R.id.tv_alert_quren);
		TextView alert_quxiao = (TextView) dialog.findViewById(R.id.tv_alert_quxiao);

		tv_alert_title.setText("该报告未提交，是否保存修改?");
		alert_queren.setText("保存");
		// Saving runs checkReport with the flag cleared by the back button; a failed check leaves
		// the screen open with a toast.
		alert_queren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// 保存到网络
				checkReport();
			}
		});

		// Discarding closes the screen before dismissing the dialog.
		alert_quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		/* 设置点击弹窗外部不消失，点击back可以消失 */
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.CENTER);// 设置显示在中心位置
		dialog.show();
	}

	/**
	 * 确认提交的提示框，提交后会扣除对应版本次数
	 */
	private void dialogDeductNumShow() {
		// Built from the same layout as dialogShow; the confirm button keeps the layout's own text
		// here.
		dialog = new Dialog(mContext, R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_common_report);

		TextView tv_alert_title = (TextView) dialog.findViewById(R.id.tv_alert_title);
		TextView alert_queren = (TextView) dialog.findViewById(R.id.tv_alert_quren);
		TextView alert_quxiao = (TextView) dialog.findViewById(R.id.tv_alert_quxiao);

		tv_alert_title.setText("提交后会扣除对应版本次数，确认提交？");
		alert_queren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				/* 判断当前报告是什么状态 */
				if (TextUtils.equals("NOPASS", lielie_reportStatus)) {// 不通过状态，提交免费
					submitReport();
				} else {// 新报告或者继续编辑 ，弹窗提交判断
					/* 判断当前版本次数是否足够，够则直接提交，不够则到支付界面 */
					if (TextUtils.equals("DETAIL", reportType)) {
						if (int_detailNumber >= 1) {
							submitReport();
						} else {
							dialogGoToPayShow();
						}
					} else if (TextUtils.equals("BASE", reportType)) {
						if (int_baseNumber >= 1) {
							submitReport();
						} else {
							dialogGoToPayShow();
						}
					}
				}
			}
		});

		alert_quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		/* 设置点击弹窗外部不消失，点击back可以消失 */
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.CENTER);// 设置显示在中心位置
		dialog.show();
	}

	/**
	 * 告诉用户--该版本并无相应次数，是否购买
	 */
	private void dialogGoToPayShow() {
		// Built from the same layout, with the confirm button relabeled as buy.
		dialog = new Dialog(mContext, R.style.Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_common_report);

		TextView tv_alert_title = (TextView) dialog.findViewById(R.id.tv_alert_title);
		TextView alert_queren = (TextView) dialog.findViewById(R.id.tv_alert_quren);
		TextView alert_quxiao = (TextView) dialog.findViewById(R.id.tv_alert_quxiao);

		alert_queren.setText("购买");
		tv_alert_title.setText("该版本份数不足，是否立即购买？");
		alert_queren.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Buying also goes through submitReport; when the reply's status is not REVIEW,
				// handler opens PayWayActivity with the chosen goods.
				submitReport();
			}
		});

		alert_quxiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		/* 设置点击弹窗外部不消失，点击back可以消失 */
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.CENTER);// 设置显示在中心位置
		dialog.show();
	}

	/**
	 * 点击界面时隐藏软键盘
	 * 
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent runs only for touches no view consumed; it hides the keyboard of
		// the focused view, if any, before the default handling.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
