/*
 * Holds the app's shared constants: key strings for values kept in the S.P store, keys for values
 * passed between pages and the web layer, the upload image size bound, and five option lists. The
 * static block fills the lists once, when the class is first used, and then exposes them through
 * the public mDatas_ fields. There are no methods and no per-call work, and every string constant
 * is fixed at compile time.
 */
package com.drarolin.android.chs.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存使用到的一些常量
 */
public class ConstansUtil {

	//S.P内保存的key
	public static final String SP_KEY_PHONE = "phone";
	/**
	 * Holds the same string as SP_KEY_PHONE, so reading or writing through either constant touches
	 * one stored entry.
	 */
	public static final String SP_phone  = "phone";
	public static final String SP_userID = "userID";
	public static final String SP_sex = "sex";
	public static final String SP_userName = "userName";
	public static final String SP_birthday = "birthday";
	public static final String SP_XING_MING = "xingming";
	public static final String SP_XING_BIE = "xingbie";
	public static final String SP_invitationCode = "invitationCode";
	public static final String SP_invitationCount = "invitationCount";
	public static final String SP_isAuth = "isAuth";
	public static final String SP_company = "company";
	public static final String SP_industry = "industry";
	public static final String SP_position = "position";
	public static final String SP_qyrzsqPhoto = "qyrzsqPhoto";
	public static final String SP_qyyyzzPhoto = "qyyyzzPhoto";
	public static final String SP_idCard = "idCard";//身份证号码
	public static final String SP_idCardPhoto = "idCardPhoto";//身份证正面照
	public static final String SP_facePhoto = "facePhoto";//人脸识别照
	public static final String SP_HANG_YE = "hangye";
	public static final String SP_path_touxiang = "path_touxiang";
	public static final String SP_ruxue_shijian = "ruxue_shijian";
	public static final String SP_biye_shijian = "biye_shijian";
	public static final String SP_biye_yuanxiao = "biye_yuanxiao";
	public static final String SP_zhuanye_mingcheng = "zhuanye_mingcheng";
	public static final String SP_xuexi_xingzhi = "xuexi_xingzhi";
	public static final String SP_xueli_leixing = "xueli_leixing";
	public static final String SP_zhengshu_dengji = "zhengshu_dengji";
	public static final String SP_zhengshu_code = "zhengshu_code";
	public static final String SP_zhengshu_jigou = "zhengshu_jigou";
	public static final String SP_zhengshu_position = "zhengshu_position";
	public static final String SP_zhengshu_name = "zhengshu_name";
	
	//Jsp网页与本地交互的key
	public static final String Pay_result = "Pay_result";//是否交易成功的key
	/**
	 * The key string is bean_info, which differs from the constant's name, so any lookup must use
	 * the value and not the name.
	 */
	public static final String Fapiao_bean_info = "bean_info";//个人中心-账户信息-发票信息（传递到相关的发票记录页中）的key
	/**
	 * The PAY_ constants are plain field names compared as exact strings, so their spelling and
	 * case must match on both sides of the exchange.
	 */
	public static final String PAY_id = "id";
	public static final String PAY_goodsId = "goodsId";
	public static final String PAY_goodsName = "goodsName";
	public static final String PAY_orderPayNo = "orderPayNo";
	public static final String PAY_orderType = "orderType";
	public static final String PAY_buy_price = "buy_price";
	public static final String PAY_buy_amount = "buy_amount";
	public static final String PAY_buy_mumber = "buy_mumber";
	public static final String PAY_report_id = "report_id";
	
	//个人中心-账户信息，跳转到相关页面
	public static final String Account_account_info = "account_info";
	//invoice_list-传递跳转类型到发票录入页面
	public static final String IMAGE_TYPE = "image_type";
	
	//个人中心-账户充值页面，跳转时各个fragment的标志
	public static final String UserCenter_showConfirmInfo = "showConfirmInfo";
	public static final String UserCenter_base_info = "base_info";
	public static final String UserCenter_fapiao_yue = "fapiao_yue";
	/**
	 * The Report_ keys come in pairs, a _base and a _detail form for each of goodsId, goodsPrice
	 * and goodsDesc, matching the two report tiers named in the comments.
	 */
	public static final String Report_save_bean = "save_bean";//个人中心-测评记录，保存价格类型使用
	public static final String Report_goodsId_base = "goodsId_base";//个人中心-测评记录-基础版，使用测评时，传递的值
	public static final String Report_goodsId_detail = "goodsId_detail";//个人中心-测评记录-专业版，使用测评时，传递的值
	public static final String Report_goodsPrice_base = "goodsPrice_base";//个人中心-测评记录-基础版，使用测评时，传递的值
	public static final String Report_goodsPrice_detail = "goodsPrice_detail";//个人中心-测评记录-专业版，使用测评时，传递的值
	public static final String Report_goodsDesc_base = "goodsDesc_base";//个人中心-测评记录-基础版，使用测评时，传递的值
	public static final String Report_goodsDesc_detail = "goodsDesc_detail";//个人中心-测评记录-专业版，使用测评时，传递的值
	
	//上传图片时，图片的尺寸
	public static final int IMAGE_MAX_WIDTH = 1448;
	/**
	 * This is the same bound as IMAGE_MAX_WIDTH, so the limit is a 1448 by 1448 square, and
	 * changing only one of them makes it rectangular.
	 */
	public static final int IMAGE_MAX_height = 1448;
	
	
	////------------------------------------ “职位”、“行业”等选项集合
	//职位，排序按照从小到大排列
	private static List<String> zhiwei = new ArrayList<String>();
	/**
	 * The private lists are created empty at declaration, and this runs before the static block
	 * because static field initializers and static blocks execute in source order.
	 */
	private static List<String> hangye = new ArrayList<String>();
	private static List<String> xueli_leixing = new ArrayList<String>();
	private static List<String> xuexi_xingzhi = new ArrayList<String>();
	private static List<String> zhengshu_dengji = new ArrayList<String>();
	/**
	 * These stay null until the static block ends, and class initialization finishes that block
	 * before any outside read, so callers always see them set.
	 */
	public static List<String> mDatas_zhiwei = null;
	public static List<String> mDatas_hangye = null;
	public static List<String> mDatas_xueli_leixing = null;
	public static List<String> mDatas_xuexi_xingzhi = null;
	public static List<String> mDatas_zhengshu_dengji = null;
	
	
	static{
		//初始化 ： 职位
		zhiwei.add("\u4eba\u529b\u8d44\u6e90\u4e13\u5458");//0
		// The trailing comments give list indices: entries are appended in order, so zhiwei ends
		// with 7 items at 0 to 6, and inserting one mid-list shifts every later index.
		zhiwei.add("\u4eba\u529b\u8d44\u6e90\u7ecf\u7406");//1
		zhiwei.add("\u4eba\u529b\u8d44\u6e90\u4e3b\u7ba1");//2
		zhiwei.add("\u4eba\u529b\u8d44\u6e90\u603b\u76d1");//3
		zhiwei.add("\u603b\u7ecf\u7406");//4
		zhiwei.add("\u8463\u4e8b\u957f");//5
		zhiwei.add("\u516c\u53f8\u6cd5\u4eba");//6
		
		//初始化 ： 行业
		hangye.add("\u4e92\u8054\u7f51");//0
		// hangye ends with 15 items at indices 0 to 14, so keep the index comments in step if
		// entries move.
		hangye.add("\u901a\u8baf\u7535\u5b50");//1
		hangye.add("\u91d1\u878d\u4e1a");//2
		hangye.add("\u4fdd\u9669\u4e1a");//3
		hangye.add("\u5546\u4e1a\u8d38\u6613");//4
		hangye.add("\u670d\u52a1\u6d88\u8d39");//5
		hangye.add("\u5236\u9020\u4e1a");//6
		hangye.add("\u4ea4\u901a\u8fd0\u8f93\u4e1a");//7
		hangye.add("\u533b\u7597\u884c\u4e1a");//8
		hangye.add("\u6587\u5316\u4f20\u5a92");//9
		hangye.add("\u623f\u5730\u4ea7");//10
		hangye.add("\u6559\u80b2\u57f9\u8bad");//11
		hangye.add("\u80fd\u6e90\u884c\u4e1a");//12
		hangye.add("\u519c\u6797\u7267\u6e14");//13
		hangye.add("\u5176\u4ed6");//14
		
		
		
		//初始化-学历类型
		xueli_leixing.add("\u4e13\u79d1");//0
		// xueli_leixing ends with 10 items at indices 0 to 9.
		xueli_leixing.add("\u4e13\u5347\u672c");//1
		xueli_leixing.add("\u4e13\u79d1\uff08\u9ad8\u804c\uff09");//2
		xueli_leixing.add("\u672c\u79d1");//3
		xueli_leixing.add("\u7855\u58eb\u7814\u7a76\u751f");//4
		xueli_leixing.add("\u535a\u58eb\u7814\u7a76\u751f");//5
		xueli_leixing.add("\u591c\u5927\u7535\u5927\u51fd\u5927\u666e\u901a\u73ed");//6
		xueli_leixing.add("\u7b2c\u4e8c\u4e13\u79d1");//7
		xueli_leixing.add("\u7b2c\u4e8c\u5b66\u58eb\u5b66\u4f4d");//8
		xueli_leixing.add("\u9ad8\u5347\u672c");//9
		
		//初始化-学习形式
		xuexi_xingzhi.add("\u666e\u901a(\u7edf\u62db)");//0
		// xuexi_xingzhi ends with 7 items at indices 0 to 6.
		xuexi_xingzhi.add("\u6210\u4eba\u6559\u80b2");//1
		xuexi_xingzhi.add("\u7814\u7a76\u751f");//2
		xuexi_xingzhi.add("\u5f00\u653e\u6559\u80b2");//3
		xuexi_xingzhi.add("\u7f51\u7edc\u6559\u80b2");//4
		xuexi_xingzhi.add("\u81ea\u5b66\u8003\u8bd5");//5
		xuexi_xingzhi.add("\u81ea\u8003");//6
		
		//初始化-证书等级
		zhengshu_dengji.add("\u9ad8\u7ea7");//0
		// zhengshu_dengji ends with 3 items at indices 0 to 2.
		zhengshu_dengji.add("\u4e2d\u7ea7");//1
		zhengshu_dengji.add("\u521d\u7ea7");//2
		
		
		//对外公开的选项集合
		mDatas_zhiwei = zhiwei;
		// Only references are copied, so each mDatas_ field and its private list are one object,
		// and adding or removing through the public field changes the options for every caller in
		// the process.
		mDatas_hangye = hangye;
		mDatas_xueli_leixing = xueli_leixing;
		mDatas_xuexi_xingzhi = xuexi_xingzhi;
		mDatas_zhengshu_dengji = zhengshu_dengji;
	}
	
}
