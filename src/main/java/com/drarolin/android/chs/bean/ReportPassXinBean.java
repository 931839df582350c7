/*
 * Response for a credit-report check. Its result data carries a code and message, the report as
 * submitted with its certificate list, and a notify model that groups the separate checks. These
 * checks cover mobile real-name, ID card photo, bad records, social security, professional
 * certificates and education. Each check wraps its detail object together with a queryState
 * string.
 */
package com.drarolin.android.chs.bean;

import java.io.Serializable;
import java.util.List;

public class ReportPassXinBean implements Serializable{

	/**
	 * String fields in these classes start as empty strings when built through their constructors;
	 * list and object fields have no default and stay null until set.
	 */
	public String code = "";
	public Res res;

	/**
	 * Each nested class is an inner class that holds a reference to its enclosing
	 * ReportPassXinBean, so Java serialization of any of them also writes the outer object. This
	 * is why the outer class implements Serializable too.
	 */
	public class Res implements Serializable {
		public String msg = "";
		public Data data;
	}

	public class Data implements Serializable {
		public String rc = "";
		public String msg = "";
		public ResCreditReport resCreditReport;
		public CreditNotifyModel creditNotifyModel;
	}

	public class ResCreditReport implements Serializable {
		public String name = "";
		public String admissionDate = "";
		public String graduationDate = "";
		public String school = "";
		public String education = "";
		public String learnType = "";
		public String reportType = "";
		public String reportStatus = "";
		public List<ReqCreditReportCertList> reqCreditReportCertList;
	}

	/**
	 * Groups the results of each separate check for one person, identified by name, ID card number
	 * and mobile number.
	 */
	public class CreditNotifyModel implements Serializable {
		public String name = "";
		public String idCard = "";
		public String mobile = "";
		public MobileAuthResult mobileAuthResult;
		public IdCardPhotoResult idCardPhotoResult;
		public PersonBadInfoResult personBadInfoResult;
		public SocialSecurityResult socialSecurityResult;
		public ProfessionalCertsResult professionalCertsResult;
		public EducationResult educationResult;
	}

	public class ReqCreditReportCertList implements Serializable {
		public String id = "";
		public String certCode = "";
		public String certLevel = "";
		public String certName = "";
		public String publishingUnit = "";
		public String reqReportId = "";
		public String createdTime = "";
	}

	// 手机实名认证
	public class MobileAuthResult implements Serializable {
		public MobileAuth mobileAuth;
		/**
		 * queryState sits beside the detail object, so a caller can read the query outcome even
		 * when mobileAuth is null.
		 */
		public String queryState = "";
	}

	// 身份证认证
	public class IdCardPhotoResult implements Serializable {
		public IdCardPhoto idCardPhoto;
		public String queryState = "";
	}

	// 人行不良记录
	public class PersonBadInfoResult implements Serializable {
		public PersonBadInfo personBadInfo;
		public String queryState = "";
	}

	// 社保信息
	public class SocialSecurityResult implements Serializable {
		public SocialSecurity socialSecurity;
		public String queryState = "";
	}

	// 手机实名认证详细信息
	public class MobileAuth implements Serializable {
		// 运营商手机实名认证结果
		public String msg = "";
		// 运营商
		public String type = "";
		// 手机归属地省市
		public String typeLocation = "";
	}

	// 身份证认证详细信息
	public class IdCardPhoto implements Serializable {
		public String bornDate = "";
		public String bornLocation = "";
		public String photo = "";
		public String msg = "";
	}

	// 人行不良记录
	public class PersonBadInfo implements Serializable {
		public String comparisonResult = "";
		public String queryState = "";
		/**
		 * caseTime is a list of plain strings, with no wrapper class.
		 */
		public List<String> caseTime;
	}

	// 社保信息
	public class SocialSecurity implements Serializable {
		public String company = "";
		public String currentStatus = "";
		public String entryTime = "";
		public String timeLength = "";
		public String openTime = "";
		public String dimissionHistory = "";
		public String queryState = "";
	}

	/**
	 * EntInfoResult, DishonestyResult, ExecutedResult and P2pBlackResult are not referenced from
	 * CreditNotifyModel. Their list element classes declare no fields.
	 */
	public class EntInfoResult implements Serializable {
		public List<FrList> frList;
		public List<ManagementList> managementList;
		public List<ShareholderList> shareholderList;
	}

	public class FrList implements Serializable {
	}

	public class ShareholderList implements Serializable {
	}

	public class ManagementList implements Serializable {
	}

	// 职业证书列表
	public class ProfessionalCertsResult implements Serializable {
		public String queryState = "";
		public List<ProfessionalCertsList> professionalCertsList;
	}

	public class ProfessionalCertsList implements Serializable {
		public String certificateID = "";
		public String clevel = "";
		public String issueDate = "";
		public String occupation = "";
	}

	// 学历信息
	public class EducationResult implements Serializable {
		public String queryState = "";
		public Education education;
	}

	public class Education implements Serializable {
		// 毕(结)业时间
		public String graduateTime = "";
		// 毕(结)业学校
		public String graduate = "";
		// 学历证书编号
		public String educationDegree = "";
		// 学制
		public String studyStyle = "";
		public String specialityName = "";
		// 入学日期
		public String enrolDate = "";
		// 学习结果
		public String studyResult = "";
	}

	/**
	 * Unlike the other result classes, the queryState fields here have no empty-string default.
	 */
	public class DishonestyResult implements Serializable {
		public String queryState;
		public List<DishonestyList> dishonestyList;
	}

	public class DishonestyList implements Serializable {
	}

	public class ExecutedResult implements Serializable {
		public String queryState;
		public List<ExecutedList> executedList;
	}

	// 被执行失信列表
	public class ExecutedList implements Serializable {
	}

	public class P2pBlackResult implements Serializable {
		public String queryState;
		public List<P2pBlackList> p2pBlackList;
	}

	// p2p黑名单列表
	public class P2pBlackList implements Serializable {
	}

}
