/*
 * Holds the current user's data as strings in one process-wide instance: identity, auth state,
 * report counts, balances and the invoice amount. Screens write the server's values through the
 * setters and read them back through the getters. Every field starts as "", and a null passed in
 * is stored as "", so reads never need a null check. Each field is volatile on its own, so a
 * reader sees the latest write to that field, but no lock ties several fields together.
 */
package com.drarolin.android.chs.utils;

/**
 * 全局用户信息（只在内存中，进程结束后由SP恢复）
 */
public class HSGlobal {

	/**
	 * Lazily creates the single shared instance; synchronized so two threads calling at once
	 * cannot each create one.
	 */
	public static synchronized HSGlobal getInstance() {
		if (instance == null)
			instance = new HSGlobal();
		return instance;
	}

	/**
	 * Created by getInstance on its first call and kept for the life of the process.
	 */
	private static HSGlobal instance = null;

	// Read on pool threads too, so every field is volatile. Getters never return null: a null
	// from the server is kept as "".
	private volatile String userID = "";
	private volatile String cellPhone = "";
	private volatile String isAuth = "";
	private volatile String userName = "";
	private volatile String invitationCount = "";
	private volatile String invitationCode = "";
	private volatile String company = "";
	private volatile String reportId = "";
	private volatile String baseNumber = "";
	private volatile String detailNumber = "";
	private volatile String totalAmount = "";
	private volatile String totalBillingAmount = "";
	private volatile String fapiaoYuE = "";
	private volatile String isFromWhrer = "";
	private volatile String verifyCode = "";

	/**
	 * Maps null to "" and leaves every other value, "" included, unchanged.
	 */
	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public String getUserID() { return userID; }
	/**
	 * Setters store the value as given apart from null, with no trimming or checking.
	 */
	public void setUserID(String userID) { this.userID = orEmpty(userID); }

	public String getCellPhone() { return cellPhone; }
	public void setCellPhone(String cellPhone) { this.cellPhone = orEmpty(cellPhone); }

	//认证状态：0未认证 1已认证 2未通过 3审核中
	public String getIsAuth() { return isAuth; }
	public void setIsAuth(String isAuth) { this.isAuth = orEmpty(isAuth); }

	public void setUserName(String userName) { this.userName = orEmpty(userName); }

	public void setInvitationCount(String invitationCount) { this.invitationCount = orEmpty(invitationCount); }

	public void setInvitationCode(String invitationCode) { this.invitationCode = orEmpty(invitationCode); }

	public String getCompany() { return company; }
	public void setCompany(String company) { this.company = orEmpty(company); }

	//正在创建的报告id
	public String getReportId() { return reportId; }
	public void setReportId(String reportId) { this.reportId = orEmpty(reportId); }

	//基础版、详情版剩余份数
	public String getBaseNumber() { return baseNumber; }
	/**
	 * Counts are kept as text, so callers must parse them before doing arithmetic.
	 */
	public void setBaseNumber(String baseNumber) { this.baseNumber = orEmpty(baseNumber); }

	public String getDetailNumber() { return detailNumber; }
	public void setDetailNumber(String detailNumber) { this.detailNumber = orEmpty(detailNumber); }

	//账户余额
	public String getTotalAmount() { return totalAmount; }
	public void setTotalAmount(String totalAmount) { this.totalAmount = orEmpty(totalAmount); }

	public void setTotalBillingAmount(String totalBillingAmount) { this.totalBillingAmount = orEmpty(totalBillingAmount); }

	//可开发票金额
	public String getFapiaoYuE() { return fapiaoYuE; }
	public void setFapiaoYuE(String fapiaoYuE) { this.fapiaoYuE = orEmpty(fapiaoYuE); }

	//支付的来源页面
	public String getIsFromWhrer() { return isFromWhrer; }
	public void setIsFromWhrer(String isFromWhrer) { this.isFromWhrer = orEmpty(isFromWhrer); }

	/**
	 * The code has a setter only; the login screen writes it before sending its request.
	 */
	public void setVerifyCode(String verifyCode) { this.verifyCode = orEmpty(verifyCode); }
}
