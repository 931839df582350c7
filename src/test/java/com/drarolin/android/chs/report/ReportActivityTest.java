/*
 * Robolectric tests cover the report centre. Each test logs in a certified member and builds
 * reports through backend service and admin calls with make, then reads the ListView the screen
 * fills from paged replies. rows renders every adapter position as "name status" text, adding " •"
 * for an unread dot, so a whole list compares as one string. shown does the same for the child
 * views on screen. List replies arrive on background threads, so tests wait with waitFor or
 * waitForRows. Where a reply must change nothing, repliesArrived drains the app's thread pool and
 * OkHttp dispatcher first.
 */
package com.drarolin.android.chs.report;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.bean.ReportBean;
import com.drarolin.android.chs.lielie.LieLieActivity;
import com.drarolin.android.chs.login.HomeActivity;
import com.drarolin.android.chs.managers.ThreadManager;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.wallet.PaySubmitResultActivity;
import com.drarolin.android.chs.wallet.PayWayActivity;
import com.drarolin.android.chs.zhengshu.ZhengShuActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Dispatcher;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The report centre: list, filters, search, opening reports, creating one. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private String mobile;
    private String id;

    @Before
    public void setUp() {
        begin();
        mobile = newMobile();
        id = certifiedLogin(mobile);
    }

    /**
     * A report through the backend: named, then submitted for goodsId (1 base, 2 detail) when given, then reviewed when
     * result is given, with the reviewer's findings (parameter names and values).
     */
    private String make(String name, String goodsId, String result, String... findings) {
        String reportId = newReport(id);
        // Every report carries a full form, including one certificate at index 0 of
        // reqCreditReportCertList, which the form screen shows later.
        List<String> form = new ArrayList<>(Arrays.asList("id", reportId, "memberId", id, "name", name, "idCard", ID_CARD,
                "mobile", "13800138000", "position", "经理", "zxsqPhoto", "/none", "school", "北京大学", "education", "本科",
                "learnType", "普通", "admissionDate", "2010", "graduationDate", "2014",
                "reqCreditReportCertList[0].certName", "会计证", "reqCreditReportCertList[0].certCode", "A1234",
                "reqCreditReportCertList[0].certLevel", "中级"));
        // With a goodsId, the report is also given UNCOMMITTED status and sent to the submit
        // service; without one it is saved through the "AndSave" service only.
        if (goodsId != null) {
            form.addAll(Arrays.asList("goodsId", goodsId, "reportStatus", "UNCOMMITTED"));
        }
        service(goodsId == null ? "updateReqCreditReportByReportIdAndSave" : "updateReqCreditReportByReportId", form.toArray(new String[0]));
        if (result != null) {
            List<String> review = new ArrayList<>(Arrays.asList("id", reportId, "result", result));
            // Findings are appended as name and value pairs after the result.
            review.addAll(Arrays.asList(findings));
            call("/admin/review", review.toArray(new String[0]));
        }
        return reportId;
    }

    /**
     * A fresh view is built for every adapter position, not just the visible ones, so for example
     * 15 loaded rows give 15 strings even when fewer fit on screen.
     */
    private static List<String> rows(ReportActivity a) {
        ListView list = (ListView) a.findViewById(R.id.content_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(row(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String row(View row) {
        // For example, a passed unread report renders as "已过 已通过 •", and any row without a visible
        // dot has no suffix.
        return text(row, R.id.tv_item_report_name) + " " + text(row, R.id.tv_item_report_status)
                + (row.findViewById(R.id.iv_itme_report_read).getVisibility() == View.VISIBLE ? " •" : "");
    }

    /** The rows the list shows on screen: the row views it recycles. */
    private static List<String> shown(ReportActivity a) {
        // Child views are the recycled ones, so a dot left on a reused view shows up here even
        // when rows would not show it.
        ListView list = (ListView) a.findViewById(R.id.content_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(row(list.getChildAt(i)));
        }
        return rows;
    }

    private static void waitForRows(final ReportActivity a, final String rows) {
        waitFor(() -> rows.equals(rows(a).toString()));
    }

    /** Waits until every request sent so far has been answered, before the screen handles any answer. */
    private static void repliesArrived() throws Exception {
        // A task run through ThreadManager counts the latch down, so the await returns once that
        // pool has reached it.
        CountDownLatch sent = new CountDownLatch(1);
        ThreadManager.getInstance().excute(sent::countDown);
        sent.await();
        Dispatcher calls = appClient().dispatcher();
        // The loop then polls the OkHttp dispatcher every 10 ms until no call is running or
        // queued.
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
            Thread.sleep(10);
        }
    }

    private static void open(ReportActivity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.content_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((ReportBean.Data) list.getItemAtPosition(i)).name)) {
                // Child indexes count from the top of the screen, so the first visible position is
                // subtracted from the adapter position to find the clicked view.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        // The test fails with the name when no row matches it.
        fail(name);
    }

    private static void choose(ReportActivity a, int radio) {
        a.findViewById(radio).performClick();
        // idle lets the filter's request be sent after the click.
        idle();
    }

    // The list from Home, pull to refresh, load more, the unread dot on recycled rows,
    // version and status filters, one search per key press, and clear
    @Test
    public void listsRefreshesLoadsMoreFiltersAndSearches() throws Exception {
        buy(id, "1", "50.00");
        buy(id, "2", "120.00");
        // 15 drafts plus two submitted reports make 17. A page holds 15, so the first page ends at
        // 草稿3 and loading more adds 草稿2 and 草稿1.
        for (int i = 1; i <= 15; i++) {
            make("草稿" + i, null, null);
        }
        make("已过", "1", "PASSED");
        make("在审", "2", null);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.ll_home_baogao);
        ReportActivity a = next(home, ReportActivity.class);
        waitFor(() -> rows(a).size() == 15);
        // The list is newest first, and only the passed report carries the unread dot.
        assertEquals("[在审 审核中, 已过 已通过 •, 草稿15 未提交]", rows(a).subList(0, 3).toString());
        assertEquals(View.GONE, a.findViewById(R.id.rl_report_nodata).getVisibility());
        ListView list = (ListView) a.findViewById(R.id.content_view);
        // The loop drags at most 30 times and stops once row 14, the last of the first page, is on
        // screen. After each drag, every row on screen is checked so that no recycled view keeps
        // the passed report's dot.
        for (int i = 0; i < 30 && list.getLastVisiblePosition() < 14; i++) { // down the page by finger, over recycled rows
            drag(a.findViewById(R.id.refresh_view), 300, 280, 260, 240, 220, 220);
            for (String row : shown(a)) {
                assertTrue(row, !row.endsWith("•") || row.equals("已过 已通过 •"));
            }
        }
        assertEquals(14, list.getLastVisiblePosition());

        // pull with false loads the next page, and pull with true refreshes from the first page.
        pull(a, false);
        waitFor(() -> rows(a).size() == 17);
        assertEquals("草稿1 未提交", rows(a).get(16));
        click(a, R.id.ll_report_banben);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_report_banben_show).getVisibility());
        choose(a, R.id.rb_report_banben2);
        // The second version filter keeps 16 reports: a first page of 15, then 草稿1 alone on the
        // next.
        waitFor(() -> rows(a).size() == 15);
        assertEquals("详情版", text(a, R.id.tv_report_banben));
        pull(a, false);
        waitFor(() -> rows(a).size() == 16);
        assertEquals("草稿1 未提交", rows(a).get(15));
        pull(a, false);
        // A third load-more finds nothing and toasts instead.
        waitForToast("已无更多数据");
        pull(a, true);
        waitFor(() -> rows(a).size() == 15);

        click(a, R.id.ll_report_banben);
        choose(a, R.id.rb_report_banben3);
        // The third version filter leaves only the passed report.
        waitForRows(a, "[已过 已通过 •]");
        click(a, R.id.ll_report_zhuangtai);
        choose(a, R.id.rb_report_zhuangtai5);
        // Combined with the fifth status filter the list is empty, and refreshing an empty list
        // toasts that there is no new data.
        waitForRows(a, "[]");
        pull(a, true);
        waitForToast("无新数据");
        click(a, R.id.ll_report_banben);
        choose(a, R.id.rb_report_banben1);
        // Filters combine, so the first version with the fifth status shows only the report under
        // review. Then the first status restores 15 rows.
        waitForRows(a, "[在审 审核中]");
        click(a, R.id.ll_report_zhuangtai);
        choose(a, R.id.rb_report_zhuangtai1);
        waitFor(() -> rows(a).size() == 15);

        click(a, R.id.top_search);
        EditText search = (EditText) a.findViewById(R.id.et_report_search);
        search.setText("草稿12");
        // Enter reaches the field as both a down and an up event. repliesArrived lets every
        // request they caused finish before the rows are checked.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        repliesArrived();
        waitForRows(a, "[草稿12 未提交]");
        // A search hides the search bar once it is sent.
        assertEquals(View.GONE, a.findViewById(R.id.rl_report_search).getVisibility());
        click(a, R.id.top_search);
        search.setText("草稿");
        // Clear empties the text and hides the bar without searching.
        click(a, R.id.rl_report_search_clear);
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.rl_report_search).getVisibility());
    }

    // A report under review opens read-only; a rejected one keeps its version and is resubmitted free
    @Test
    public void reportsNotYetPassedOpenIntoTheForm() {
        buy(id, "4", "1000.00");
        make("在审", "2", null);
        ReportActivity a = start(ReportActivity.class);
        waitFor(() -> rows(a).size() == 1);
        open(a, "在审");
        LieLieActivity form = opened(a, LieLieActivity.class);
        assertEquals("您的报告正在审核中，请耐心等候", text(form, R.id.tv_report_stutas));
        assertEquals(View.GONE, form.findViewById(R.id.rl_confirm_submit).getVisibility());
        // Under review, the name field is not focusable and the version tile is not clickable.
        assertFalse(form.findViewById(R.id.et_confirm_name).isFocusable() || form.findViewById(R.id.rl_lielie_jichuban).isClickable());
        ((ListView) form.findViewById(R.id.lv_lielie_zigelist)).performItemClick(null, 0, 0);
        ZhengShuActivity cert = next(form, ZhengShuActivity.class);
        assertEquals("会计证", text(cert, R.id.et_zhengshu_mingcheng));
        assertEquals(View.GONE, cert.findViewById(R.id.top_submit).getVisibility());
        click(form, R.id.top_back);
        assertTrue(form.isFinishing());

        String rejected = make("退回", "2", null);
        call("/admin/review", "id", rejected, "result", "NOPASS");
        ReportActivity b = start(ReportActivity.class);
        waitFor(() -> rows(b).size() == 2);
        open(b, "退回");
        form = opened(b, LieLieActivity.class);
        assertEquals("您的授权认证书不符，请重新提交", text(form, R.id.tv_report_stutas));
        // A rejected report keeps its version, so neither version tile can be clicked.
        assertFalse(form.findViewById(R.id.rl_lielie_jichuban).isClickable() || form.findViewById(R.id.rl_lielie_xiangqingban).isClickable());
        type(form, R.id.et_confirm_zhiwei, "总监");
        click(form, R.id.rl_confirm_submit);
        assertEquals("提交成功", text(opened(form, PaySubmitResultActivity.class), R.id.tv_lielie_result_content));
        // The resubmission with a new position returns the report to REVIEW.
        assertEquals("REVIEW 总监", report(id, rejected).get("reportStatus").getAsString() + " " + report(id, rejected).get("position").getAsString());
        assertEquals("8", account(id, "detailNumber"));
    }

    // A saved basic report goes to payment with the basic goods, price and name together
    @Test
    public void aSavedBasicReportIsOrderedAtTheBasicPrice() {
        // The basic report is submitted without any basic copies bought, so submitting leads to
        // the purchase prompt.
        make("草稿", "1", null);
        ReportActivity a = start(ReportActivity.class);
        waitFor(() -> rows(a).size() == 1);
        open(a, "草稿");
        LieLieActivity form = opened(a, LieLieActivity.class);
        assertEquals(View.GONE, form.findViewById(R.id.tv_report_stutas).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_lielie_jichuban).getVisibility());
        click(form, R.id.rl_confirm_submit);
        // The first dialog confirms the deduction and the second offers a purchase, and confirming
        // both opens payment.
        answer("提交后会扣除对应版本次数，确认提交？", R.id.tv_alert_quren);
        answer("该版本份数不足，是否立即购买？", R.id.tv_alert_quren);
        PayWayActivity pay = opened(form, PayWayActivity.class);
        // Title, price 50.00 and goodsId "1" from the "bundle" extra are compared together.
        assertEquals("基础版报告 ¥ 50.00 1", text(pay, R.id.tv_payway_title) + " " + text(pay, R.id.tv_payway_amount)
                + " " + pay.getIntent().getBundleExtra("bundle").getString("goodsId"));
    }

    // Passed reports open into the detail screen, basic and detail versions, the detail
    // version with and without the reviewer's criminal record and social security findings
    @Test
    public void passedReportsOpenIntoTheDetailScreen() {
        // One basic and two detail copies are bought, one for each passed report below.
        buy(id, "1", "50.00");
        buy(id, "2", "120.00");
        buy(id, "2", "120.00");
        make("基础", "1", "PASSED");
        make("详情", "2", "PASSED");
        make("有记录", "2", "PASSED", "comparisonResult", "行政拘留十日", "caseTime", "2015-06-01",
                "company", "测试科技有限公司", "currentStatus", "正常缴纳", "timeLength", "36个月");
        ReportActivity a = start(ReportActivity.class);
        waitForRows(a, "[有记录 已通过 •, 详情 已通过 •, 基础 已通过 •]");
        // Each row holds the name, the title, the school mismatch visibility, the crime and
        // insurance texts, and then the visibilities and fields of both sections. For example, the
        // basic report has both sections GONE (8), while the report with findings shows them (0)
        // filled with the reviewer's values.
        String[][] expected = {{"基础", "报告（基础版）", "8", "", "[8, , , 8, , , ]"},
                {"详情", "报告（详情版）", "0", "无违法犯罪记录无社保记录", "[8, , , 8, , , ]"},
                {"有记录", "报告（详情版）", "0", "有违法犯罪记录有社保记录", "[0, 行政拘留十日, 2015-06-01, 0, 测试科技有限公司, 正常缴纳, 36个月]"}};
        for (String[] e : expected) {
            open(a, e[0]);
            ReportDetailActivity detail = opened(a, ReportDetailActivity.class);
            assertEquals(e[1], text(detail, R.id.top_title));
            assertEquals("身份证查询为本人 已实名认证 以上信息属实 有资格认证信息 " + e[0], text(detail, R.id.tv_report_shenfen_check_status)
                    + " " + text(detail, R.id.tv_report_shouji_check_status) + " " + text(detail, R.id.tv_report_school_check_status)
                    + " " + text(detail, R.id.tv_item_zige_check_status) + " " + text(detail, R.id.tv_report_shenfen_name));
            // The expected visibilities are the View constants written as text: "8" is GONE and
            // "0" is VISIBLE.
            assertEquals(Integer.parseInt(e[2]), detail.findViewById(R.id.ll_report_school_bushushi_bg).getVisibility());
            assertEquals(e[3], text(detail, R.id.tv_report_fanzui_jilu) + text(detail, R.id.tv_report_shebao_jilu));
            View crime = detail.findViewById(R.id.ll_report_fanzui_bg), insurance = detail.findViewById(R.id.ll_report_shebao_bg);
            assertEquals(e[4], Arrays.asList(crime.getVisibility(), text(crime, R.id.tv_report_fanzui_chulijieguo),
                    text(crime, R.id.tv_report_fanzui_anfashijian), insurance.getVisibility(), text(insurance, R.id.tv_report_shebao_danwei),
                    text(insurance, R.id.tv_report_shebao_status), text(insurance, R.id.tv_report_shebao_shichang)).toString());
        }
        click(a, R.id.ll_report_zhuangtai);
        choose(a, R.id.rb_report_zhuangtai4);
        // Opening each report cleared its dot, so the fourth status filter lists all three without
        // one.
        waitForRows(a, "[有记录 已通过, 详情 已通过, 基础 已通过]");
    }

    // Creating a report from the report centre, refused unless the status is exactly "1"
    @Test
    public void createsAReportOnlyWhenCertified() {
        // The status is set directly on HSGlobal, with no server call.
        HSGlobal.getInstance().setIsAuth("3");
        ReportActivity a = start(ReportActivity.class);
        // Waiting for the adapter makes sure the first load is handled before the tap.
        waitFor(() -> ((ListView) a.findViewById(R.id.content_view)).getAdapter() != null);
        click(a, R.id.tv_report_create_report);
        assertEquals("用户认证未通过", ShadowToast.getTextOfLatestToast());
        HSGlobal.getInstance().setIsAuth("1");
        click(a, R.id.tv_report_create_report);
        LieLieActivity form = opened(a, LieLieActivity.class);
        assertEquals("创建报告", text(form, R.id.top_title));
        // Creating opens the form and makes a new UNCOMMITTED report whose id HSGlobal holds.
        assertEquals("UNCOMMITTED", report(id, HSGlobal.getInstance().getReportId()).get("reportStatus").getAsString());
    }

    // A list reply that fails or comes back empty is a failure; the next pull loads the page it missed
    @Test
    public void listRepliesThatFailOrComeBackEmptyLeaveTheListWorking() throws Exception {
        // 16 drafts make a first page of 15 and one report on the next page.
        for (int i = 1; i <= 16; i++) {
            make("草稿" + i, null, null);
        }
        failNext("queryReqCreditReportList", "", "<html>error</html>");
        ReportActivity a = start(ReportActivity.class);
        waitForToast("联网失败");
        // A truncated HTML body and then an empty body on refresh are failures too. Each is
        // allowed to arrive and be handled before the next pull.
        failNext("queryReqCreditReportList", "", "<html>");
        pull(a, true);
        repliesArrived();
        idle();
        failNext("queryReqCreditReportList", "", "");
        pull(a, true);
        repliesArrived();
        idle();
        pull(a, true);
        waitFor(() -> rows(a).size() == 15);
        // The three load-more failures are: status 500 with no body, an empty body, and truncated
        // HTML. After them, the next load-more still brings the 16th report.
        for (String[] failure : new String[][]{{"500", ""}, {"", ""}, {"", "<html>"}}) {
            failNext("queryReqCreditReportList", failure[0], failure[1]);
            pull(a, false);
            repliesArrived();
            idle();
        }
        pull(a, false);
        waitFor(() -> rows(a).size() == 16);
        assertEquals("草稿1 未提交", rows(a).get(15));
    }

    // An empty reply on opening a report or creating one is shown as a failure
    @Test
    public void emptyRepliesOnOpeningOrCreatingAReportAreShownAsFailures() {
        buy(id, "1", "50.00");
        make("草稿", null, null);
        make("已过", "1", "PASSED");
        ReportActivity a = start(ReportActivity.class);
        waitFor(() -> rows(a).size() == 2);
        // Opening a draft queries it by id, and a truncated reply gives the failure toast.
        failNext("queryReqCreditReportById", "", "<html>");
        open(a, "草稿");
        expectToast("联网失败");
        // Opening a passed report queries its result, and an empty reply gives the no-report
        // toast.
        failNext("queryResCreditReportByReqReportId", "", "");
        open(a, "已过");
        expectToast("无征信报告，请稍后再试。");
        // Creating a report fails the same way on an empty body and on a truncated one.
        failNext("saveReqCreditReport", "", "");
        click(a, R.id.tv_report_create_report);
        expectToast("联网失败");
        failNext("saveReqCreditReport", "", "<html>");
        click(a, R.id.tv_report_create_report);
        expectToast("联网失败");
    }

    // A passed report whose education check found no school says so
    @Test
    public void aPassedReportWhoseEducationCheckFoundNoSchoolSaysSo() {
        buy(id, "2", "120.00");
        String reportId = make("学历", "2", "PASSED");
        // The real result is fetched, graduate and studyStyle are removed from its education
        // entry, and the altered reply is replayed once.
        JsonObject answer = service("queryResCreditReportByReqReportId", "reqReportId", reportId);
        JsonObject education = data(answer).getAsJsonObject().getAsJsonObject("creditNotifyModel")
                .getAsJsonObject("educationResult").getAsJsonObject("education");
        education.remove("graduate");
        education.remove("studyStyle");
        failNext("queryResCreditReportByReqReportId", "", answer.toString());
        ReportActivity a = start(ReportActivity.class);
        waitFor(() -> rows(a).size() == 1);
        open(a, "学历");
        ReportDetailActivity detail = opened(a, ReportDetailActivity.class);
        assertEquals("暂未查到学历信息", text(detail, R.id.tv_report_school_check_status));
    }
}
