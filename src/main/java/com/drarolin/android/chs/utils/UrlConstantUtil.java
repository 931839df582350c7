/*
 * Builds each server endpoint as a fixed string by joining one base address with a service path.
 * The base comes from OfficalOrTestUtil.getURL(), which prefers the lbls.host system property and
 * otherwise picks one of two servers by its flag field. These static finals are evaluated once,
 * when this class is first loaded, so the property and flag must be settled before then, because
 * later changes do not reach them.
 */
package com.drarolin.android.chs.utils;

/**
 * Every URL_ constant except URL_getImage is URL_MAIN plus a relative path, which is why the paths
 * carry no leading slash: with lbls.host set to H, URL_LOGIN becomes H followed by
 * /lblsapp-service/lbls/service/login.json.
 */
public class UrlConstantUtil {
	
	/**
	 * This is computed first in source order, so every later constant that appends to it reads a
	 * filled value. URL_getImage does not use it: it reads lbls.host directly, with its own
	 * fallback host and without the /lblsapp-service/ suffix, so it stays a bare host for image
	 * loading.
	 */
	public static final String URL_MAIN = OfficalOrTestUtil.getURL();
	
	/************ 注册登录模块Url ************/
	// 发送短信校验码
	public static final String URL_sendSMS = URL_MAIN + "lbls/service/sendSMS.json";
	// 用户注册
	public static final String URL_REGIST = URL_MAIN+ "lbls/service/regist.json";
	// 用户登录
	public static final String URL_LOGIN = URL_MAIN+ "lbls/service/login.json";
	
	
	/************ 个人中心模块Url ************/
	// 修改企业版个人信息
	public static final String URL_updateMemberInfo = URL_MAIN+ "lbls/service/updateMemberInfo.json";
	// 根据企业员工id获取企业版个人信息
	public static final String URL_queryMemberInfoById = URL_MAIN+ "lbls/service/queryMemberInfoById.json";
	// 根据测评报告id查询测评相关证书字段值
	public static final String URL_queryCertificateInfo = URL_MAIN+ "lbls/service/queryCertificateInfo.json";
	// 查询所有商品+分页
	public static final String URL_queryGoodsInfoList = URL_MAIN+ "lbls/service/queryGoodsInfoList.json";
	// 根据id查询个人所具有的发票抬头的信息
	public static final String URL_queryInvoiceInfoById = URL_MAIN+ "lbls/service/queryInvoiceInfoById.json";
	// 根据个人id获取发票抬头列表
	public static final String URL_queryInvoiceInfoList = URL_MAIN+ "lbls/service/queryInvoiceInfoList.json";
	// 根据会员ID查询，账户信息
	public static final String URL_queryMemberAccountByMemberId = URL_MAIN+ "lbls/service/queryMemberAccountByMemberId.json";
	// 根据个人id获取个人邀请码信息列表
	public static final String URL_queryMemberInvitationInfoList = URL_MAIN+ "lbls/service/queryMemberInvitationInfoList.json";
	// 根据订单id查询定单信息：用于充值中的付款
	public static final String URL_queryOrderInfoById = URL_MAIN+ "lbls/service/queryOrderInfoById.json";
	// 根据测评报告id查询充值订单：用于专业测评重新付款使用
	public static final String URL_queryOrderInfoByRePay = URL_MAIN+ "lbls/service/queryOrderInfoByRePay.json";
	// 根据个人ID获取充值订单列表
	public static final String URL_queryOrderInfoList = URL_MAIN+ "lbls/service/queryOrderInfoList.json";
	// 查询充值配置项
	public static final String URL_queryRechangeConfigItems = URL_MAIN+ "lbls/service/queryRechangeConfigItems.json";
	// 根据id查询测评报告所有字段
	public static final String URL_queryReqCreditReportById = URL_MAIN+ "lbls/service/queryReqCreditReportById.json";
	// 根据个人id获取测评报告列表
	public static final String URL_queryReqCreditReportList = URL_MAIN+ "lbls/service/queryReqCreditReportList.json";
	// 根据测评报告id查询详情
	public static final String URL_queryResCreditReportByReqReportId = URL_MAIN+ "lbls/service/queryResCreditReportByReqReportId.json";
	// 查询学校名称
	public static final String URL_querySchoolInfo = URL_MAIN+ "lbls/service/querySchoolInfo.json";
	// 查询专业名称
	public static final String URL_querySchoolMajor = URL_MAIN+ "lbls/service/querySchoolMajor.json";
	// 保存意见反馈
	public static final String URL_saveFeedback = URL_MAIN+ "lbls/service/saveFeedback.json";
	// 保存发票抬头
	public static final String URL_saveInvoiceInfo = URL_MAIN+ "lbls/service/saveInvoiceInfo.json";
	// 账户消费：根据余额支付
	public static final String URL_updateOrderInfoByBalancePay = URL_MAIN+ "lbls/service/updateOrderInfoByBalancePay.json";
	// 新增充值订单
	public static final String URL_saveOrderInfo = URL_MAIN + "lbls/service/saveOrderInfo.json";
	// 完成充值支付，状态修改
	public static final String URL_updateOrderInfoByCompletionOfPayment = URL_MAIN+ "lbls/service/updateOrderInfoByCompletionOfPayment.json";
	// 保存测评报告
	public static final String URL_saveReqCreditReport = URL_MAIN+ "lbls/service/saveReqCreditReport.json";
	// 修改或者保存测评报告（依据报告id)
	public static final String URL_updateReqCreditReportByReportId = URL_MAIN+ "lbls/service/updateReqCreditReportByReportId.json";
	// 根据报告id修改并保存测评报告
	public static final String URL_updateReqCreditReportByReportIdAndSave = URL_MAIN+ "lbls/service/updateReqCreditReportByReportIdAndSave.json";
	// 根据测评报告查询需要支付的商品信息
	public static final String URL_queryGoodsInfoByReCreditReport = URL_MAIN+ "lbls/service/queryGoodsInfoByReCreditReport.json";
	// 修改测评报告付款类型
	public static final String URL_updateReqCreditReportByReportType = URL_MAIN+ "lbls/service/updateReqCreditReportByReportType.json";
	
	
	
	/************ 图片相关 ************/
	// 图片保存
	public static final String URL_saveFile = URL_MAIN+ "lbls/upload/saveFile.json";
	// 获取（加载）图片
	public static final String URL_getImage = System.getProperty("lbls.host", "http://203.0.113.2");
	
}
