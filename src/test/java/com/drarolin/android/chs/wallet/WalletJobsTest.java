/*
 * Runs the wallet, recharge, payment and order-centre flows end to end. Each test seeds members,
 * balances and orders through the harness's service and admin calls, drives the screens by clicks
 * and pulls, and checks both what the screens show and what the backend then holds. Alipay
 * payments go through PayTask, whose test answer is unpaid unless a test switches it. A paid
 * answer alone does not change the account, so the tests confirm the order with "/admin/payOrder"
 * before checking balances or counts. failNext makes the next reply of one service fail, which the
 * failure tests use to check the toasts and that a failed page is asked for again.
 */
package com.drarolin.android.chs.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.bean.ReportSaveBean;
import com.drarolin.android.chs.lielie.LieLieActivity;
import com.drarolin.android.chs.login.HomeActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, recharge, payment and order-centre jobs, through the app's screens and the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Before
    public void setUp() {
        // Resets the harness state before each test.
        begin();
    }

    @After
    public void tearDown() {
        // A test that switches PayTask to answer paid would otherwise leak that answer into later
        // tests.
        PayTask.answerPaidForTest(false);
    }

    @Test
    public void walletShowsBalanceCountsAndGoodsThatRefreshAndLoadMore() {
        String id = uncertifiedLogin();
        recharge(id, "123.45");
        // Two of goods 1 at 50.00 each, paid from the balance, leave 123.45 - 100 = 23.45. The
        // wallet shows this split as "23" and ".45", with the bought quantity 2 in
        // tv_wallet_jichu.
        service("saveOrderInfo", "memberId", id, "orderPayType", "BALANCE", "orderType", "PURCHASE",
                "orderItemsList[0].goodsId", "1", "orderItemsList[0].buyNumber", "2");
        final WalletActivity wallet = start(WalletActivity.class);
        final ListView list = (ListView) wallet.findViewById(R.id.content_view);
        // Waits until both the balance fraction and the first page of three goods rows are shown,
        // before reading either.
        waitFor(() -> text(wallet, R.id.tv_wallet_yue_yu).equals(".45") && list.getChildCount() == 3);
        assertEquals("23", text(wallet, R.id.tv_wallet_yue_zheng));
        assertEquals("2", text(wallet, R.id.tv_wallet_jichu));
        assertEquals("0", text(wallet, R.id.tv_wallet_xiangqing));

        // Row 0 has no discount, so its discount price is hidden and its price is not struck
        // through. Row 1 shows its price 150.00 struck through next to the discount price 120.00.
        View plain = list.getChildAt(0), discounted = list.getChildAt(1);
        assertEquals("基础版报告", text(plain, R.id.tv_item_name));
        assertEquals("身份、手机、学历与资格证书核验", text(plain, R.id.tv_item_remark));
        assertEquals(View.GONE, plain.findViewById(R.id.tv_item_discountPrice).getVisibility());
        assertEquals(0, ((TextView) plain.findViewById(R.id.tv_item_goodsPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("¥ 150.00", text(discounted, R.id.tv_item_goodsPrice));
        assertEquals("¥ 120.00", text(discounted, R.id.tv_item_discountPrice));
        assertEquals(View.VISIBLE, discounted.findViewById(R.id.tv_item_discountPrice).getVisibility());
        assertTrue((((TextView) discounted.findViewById(R.id.tv_item_goodsPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // A pull with false loads the next page, which adds one row (3 to 4). The next such pull
        // finds no more rows and shows the last-page toast. A pull with true refreshes back to the
        // first page of three.
        pull(wallet, false);
        waitFor(() -> list.getAdapter().getCount() == 4);
        pull(wallet, false);
        waitForToast("已到最后一页");
        pull(wallet, true);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test // from the wallet, a new order paid from the balance; then back to a new wallet
    public void buyGoodsAndPayFromTheBalance() {
        String id = uncertifiedLogin();
        recharge(id, "300");
        final WalletActivity wallet = start(WalletActivity.class);
        final ListView list = (ListView) wallet.findViewById(R.id.content_view);
        // Also waits for the balance held in HSGlobal, which the payment screen shows as the
        // available balance.
        waitFor(() -> list.getChildCount() == 3 && HSGlobal.getInstance().getTotalAmount().equals("300.00"));
        // Row 1 is the discounted goods, so the popup's unit price is 120.00. One press of add
        // raises the quantity to 2 and the total to 240.0.
        list.getChildAt(1).findViewById(R.id.rl_item_buyBtn).performClick();
        View pop = popup().getContentView();
        assertEquals("详情版报告", text(pop, R.id.tv_pop_wallet_buy_title));
        assertEquals("120.00", text(pop, R.id.tv_pop_wallet_buy_money));
        assertEquals("120.0", text(pop, R.id.tv_pop_wallet_buy_amount));
        pop.findViewById(R.id.iv_pop_wallet_buy_add).performClick();
        assertEquals("240.0", text(pop, R.id.tv_pop_wallet_buy_amount));
        pop.findViewById(R.id.tv_pop_wallet_buy_btn).performClick();

        PayWayActivity pay = next(wallet, PayWayActivity.class);
        assertEquals("详情版报告", text(pay, R.id.tv_payway_title));
        assertEquals("2 份", text(pay, R.id.tv_payway_number));
        assertEquals("¥ 240.0", text(pay, R.id.tv_payway_amount));
        assertEquals("可用余额 ¥300.00", text(pay, R.id.tv_pay_yue));
        // Picks the balance before paying. With no choice made, the payment goes by Alipay, as the
        // report-form test shows.
        click(pay, R.id.rl_payway_yue);
        click(pay, R.id.rl_payway_zhifu);
        PaySubmitResultActivity result = opened(pay, PaySubmitResultActivity.class);
        assertEquals("支付成功", text(result, R.id.tv_lielie_result_content));
        assertEquals("马上创建报告", text(result, R.id.tv_lielie_result_continue));

        // Back from the result opens a new wallet, which reads 300 - 240 = 60 and shows the two
        // bought reports in tv_wallet_xiangqing.
        result.onBackPressed();
        final WalletActivity again = next(result, WalletActivity.class);
        waitFor(() -> text(again, R.id.tv_wallet_yue_zheng).equals("60"));
        assertEquals("2", text(again, R.id.tv_wallet_xiangqing));
    }

    @Test // a preset amount by Alipay: unpaid, then paid
    public void rechargeByAlipay() {
        String id = uncertifiedLogin();
        WalletActivity wallet = start(WalletActivity.class);
        click(wallet, R.id.rl_wallet_chongzhi);
        ChongzhiActivity top = next(wallet, ChongzhiActivity.class);
        final GridView grid = (GridView) top.findViewById(R.id.gv_gridView);
        // The grid holds six amount cells, with ¥500 at position 1.
        waitFor(() -> grid.getChildCount() == 6);
        assertEquals("¥500", text(grid.getChildAt(1), R.id.tv_item_chongzhi_amount));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // PayTask answers unpaid by default, so this first attempt ends in the failure toast.
        click(top, R.id.rl_chongzhi_zhifu);
        withText(popup().getContentView(), "支付宝支付").performClick();
        waitForToast("支付失败");

        PayTask.answerPaidForTest(true);
        click(top, R.id.rl_chongzhi_zhifu);
        withText(popup().getContentView(), "支付宝支付").performClick();
        PaySubmitResultActivity result = opened(top, PaySubmitResultActivity.class);
        assertEquals("支付成功", text(result, R.id.tv_lielie_result_content));
        // The paid answer alone leaves the balance at 0.00. Only the admin confirmation of the
        // newest order, the recharge, credits the 500.00.
        assertEquals("0.00", account(id, "totalAmount"));
        JsonObject order = newestOrder(id);
        assertEquals("RECHARGE", order.get("orderType").getAsString());
        call("/admin/payOrder", "orderPayNo", order.get("orderPayNo").getAsString());
        assertEquals("500.00", account(id, "totalAmount"));

        // Going home starts HomeActivity with FLAG_ACTIVITY_CLEAR_TASK, so the screens below it
        // are cleared from the task.
        click(result, R.id.tv_lielie_result_backhome);
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test // orders pending, expired and closed; one paid from the order centre (Alipay, paid); then back to a new order centre
    public void orderCentreListsPagesAndPaysAPendingOrder() {
        String id = uncertifiedLogin();
        recharge(id, "200");
        String[] orders = new String[5];
        // Saves five unpaid Alipay orders, each for one of goods 1. The last one saved is the
        // newest, and its pay number is the one confirmed later.
        for (int i = 0; i < 5; i++) {
            orders[i] = data(service("saveOrderInfo", "memberId", id, "orderPayType", "ALIPAY", "orderType", "PURCHASE",
                    "orderItemsList[0].goodsId", "1", "orderItemsList[0].buyNumber", "1")).getAsJsonObject().get("id").getAsString();
        }
        String payNo = newestOrder(id).get("orderPayNo").getAsString();
        WalletActivity wallet = start(WalletActivity.class);
        click(wallet, R.id.top_submit);
        WalletRecordActivity record = next(wallet, WalletRecordActivity.class);
        final ListView list = (ListView) record.findViewById(R.id.content_view);
        // The first page holds five rows. The list is newest first, so row 0 is the last order
        // saved, still pending and showing its pay button.
        waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 5);
        View row = list.getChildAt(0);
        assertEquals("待支付", text(row, R.id.item_record_status_text));
        assertEquals("购买", text(row, R.id.item_record_orderType));
        assertEquals("基础版报告* 1", text(row, R.id.item_record_goodsName_tv));
        assertEquals("50.00", text(row, R.id.item_record_orderTotal));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_record_pay).getVisibility());

        // Load-more brings a sixth order on a second page, and the following pull finds the end.
        pull(record, false);
        waitFor(() -> list.getAdapter().getCount() == 6);
        pull(record, false);
        waitForToast("已到最后一页");
        // With newest first, orders[3] sits at row 1 and orders[2] at row 2. After the refresh,
        // row 1 should show the OVERDUE text and row 2 the CLOSED text.
        call("/admin/endOrder", "id", orders[3], "status", "OVERDUE");
        call("/admin/endOrder", "id", orders[2], "status", "CLOSED");
        pull(record, true);
        waitFor(() -> list.getAdapter().getCount() == 5);
        // setSelection scrolls each row into view, and the child index is offset by the first
        // visible position. These rows reuse views that showed pending orders, so the check covers
        // hiding the pay button and item_record_line on recycled views.
        for (int i = 1; i < 3; i++) { // down the list, over row views that showed pending orders
            list.setSelection(i);
            idle();
            View ended = list.getChildAt(i - list.getFirstVisiblePosition());
            assertEquals(i == 1 ? "已过期" : "已完结", text(ended, R.id.item_record_status_text));
            assertEquals(View.GONE, ended.findViewById(R.id.item_record_pay).getVisibility());
            assertEquals(View.GONE, ended.findViewById(R.id.item_record_line).getVisibility());
        }
        // Scrolls back so that child 0 is the newest pending order again.
        list.setSelection(0);
        idle();

        // The row's pay button opens the payment screen with that order's 50.00 total.
        list.getChildAt(0).findViewById(R.id.item_record_pay).performClick();
        PayWayActivity pay = next(record, PayWayActivity.class);
        assertEquals("¥ 50.00", text(pay, R.id.tv_payway_amount));
        PayTask.answerPaidForTest(true);
        click(pay, R.id.rl_payway_zhifu);
        PaySubmitResultActivity result = opened(pay, PaySubmitResultActivity.class);
        assertEquals("支付成功", text(result, R.id.tv_lielie_result_content));
        // Confirming the pay number saved earlier, which belongs to this order, raises the
        // member's baseNumber to 1.
        call("/admin/payOrder", "orderPayNo", payNo);
        assertEquals("1", account(id, "baseNumber"));

        // Back from the result opens a fresh order centre. Its top row now shows the paid status
        // and no pay button.
        result.onBackPressed();
        final WalletRecordActivity again = next(result, WalletRecordActivity.class);
        final ListView list2 = (ListView) again.findViewById(R.id.content_view);
        waitFor(() -> list2.getChildCount() > 0 && list2.getAdapter().getCount() == 5);
        assertEquals("已支付", text(list2.getChildAt(0), R.id.item_record_status_text));
        assertEquals(View.GONE, list2.getChildAt(0).findViewById(R.id.item_record_pay).getVisibility());
        // The back button finishes the order centre with RESULT_OK.
        click(again, R.id.top_back);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test // from the report form to payment: Alipay unpaid, then the balance after the Alipay attempt
    public void reportFormPaysByBalanceAfterAnAlipayAttempt() {
        String mobile = newMobile();
        String id = certifiedLogin(mobile);
        recharge(id, "200");
        HSGlobal.getInstance().setTotalAmount("200.00"); // as Home's account reply leaves it
        String report = newReport(id);
        // Fills the report's fields on the backend, then reads it back as the bean the form is
        // opened with.
        service("updateReqCreditReportByReportIdAndSave", "id", report, "memberId", id, "name", "李四光明",
                "idCard", ID_CARD, "mobile", "13800138000", "position", "经理", "zxsqPhoto", "/upload/sq.jpg");
        ReportSaveBean saved = new Gson().fromJson(service("queryReqCreditReportById", "memberId", id, "id", report), ReportSaveBean.class);
        final SPUtil sp = SPUtil.make(RuntimeEnvironment.getApplication(), mobile);
        LieLieActivity form = start(LieLieActivity.class, new Intent(RuntimeEnvironment.getApplication(), LieLieActivity.class).putExtra("save_bean", saved));
        // Waits for the form to store the detailed goods id in the per-mobile SPUtil store before
        // submitting.
        waitFor(() -> !sp.getStringData("goodsId_detail", "").isEmpty());
        click(form, R.id.rl_confirm_submit);
        // Two confirmations in turn: the first dialog, then the buy dialog, which leads to the
        // payment screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_quren).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_quren).performClick(); // 购买

        PayWayActivity pay = opened(form, PayWayActivity.class);
        // The detailed report costs the discounted 120.00.
        assertEquals("¥ 120.00", text(pay, R.id.tv_payway_amount));
        // No pay way has been chosen yet, so this goes by Alipay, which answers unpaid.
        click(pay, R.id.rl_payway_zhifu);
        waitForToast("支付失败");
        click(pay, R.id.rl_payway_yue);
        click(pay, R.id.rl_payway_zhifu);
        // Paying from the balance submits the report. 200 - 120 leaves 80.00, and the report moves
        // to REVIEW.
        PaySubmitResultActivity result = opened(pay, PaySubmitResultActivity.class);
        assertEquals("提交成功", text(result, R.id.tv_lielie_result_content));
        assertEquals("创建报告", text(result, R.id.tv_lielie_result_continue));
        assertEquals("80.00", account(id, "totalAmount"));
        assertEquals("REVIEW", report(id, report).get("reportStatus").getAsString());

        // Continuing opens a new form for a new report, so the global report id becomes a fresh,
        // non-empty one.
        click(result, R.id.tv_lielie_result_continue);
        opened(result, LieLieActivity.class);
        assertNotEquals(report, HSGlobal.getInstance().getReportId());
        assertTrue(!HSGlobal.getInstance().getReportId().isEmpty());
    }

    @Test // a broken goods reply (empty, or a page that is not JSON) shows a failure; a later pull loads the goods
    public void brokenGoodsRepliesShowAFailure() {
        uncertifiedLogin();
        // The first load gets an empty reply and the second an error page. Both show the same
        // network-failure toast, and the list stays empty.
        failNext("queryGoodsInfoList", "", "");
        start(WalletActivity.class);
        expectToast("网络连接失败");
        failNext("queryGoodsInfoList", "", "<html>error</html>");
        WalletActivity wallet = start(WalletActivity.class);
        final ListView list = (ListView) wallet.findViewById(R.id.content_view);
        expectToast("网络连接失败");
        assertEquals(0, list.getAdapter().getCount());
        // A refresh answered by an error page shows a different failure toast. The next refresh,
        // with no failure set, loads the three goods.
        failNext("queryGoodsInfoList", "", "<html>error</html>");
        pull(wallet, true);
        expectToast("联网失败");
        pull(wallet, true);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    /** A load-more answered by a page that is not JSON, then by HTTP 500: each ends with a failure toast. */
    private static void loadMoreFailsTwice(Activity screen, String service) {
        failNext(service, "", "<html>error</html>");
        pull(screen, false);
        expectToast("联网失败");
        // The second failure is HTTP 500 with an empty body, so both a bad body and a bad status
        // are covered.
        failNext(service, "500", "");
        pull(screen, false);
        expectToast("联网失败");
    }

    @Test // a load-more that failed (a page that is not JSON, a network error) asks for the same page again
    public void goodsLoadMoreRetriesTheFailedPage() {
        uncertifiedLogin();
        WalletActivity wallet = start(WalletActivity.class);
        final ListView list = (ListView) wallet.findViewById(R.id.content_view);
        waitFor(() -> list.getChildCount() == 3);
        loadMoreFailsTwice(wallet, "queryGoodsInfoList");
        // Had the failures advanced the page number, this pull would ask past the second page.
        // Reaching four rows shows that the second page was asked for again.
        pull(wallet, false);
        waitFor(() -> list.getAdapter().getCount() == 4);
    }

    /** Saves the member that many orders and opens the order centre, once its first answer is in. */
    private static WalletRecordActivity orderCentre(String id, int orders) {
        // Each order is one of goods 1 by Alipay, left unpaid.
        for (int i = 0; i < orders; i++) {
            service("saveOrderInfo", "memberId", id, "orderPayType", "ALIPAY", "orderType", "PURCHASE",
                    "orderItemsList[0].goodsId", "1", "orderItemsList[0].buyNumber", "1");
        }
        final WalletRecordActivity record = start(WalletRecordActivity.class);
        // A non-null adapter marks that the first order answer was handled, even when it left the
        // list empty.
        waitFor(() -> ((ListView) record.findViewById(R.id.content_view)).getAdapter() != null);
        return record;
    }

    @Test // an order page whose load-more failed (not JSON, a network error) is asked for again
    public void orderLoadMoreRetriesTheFailedPage() {
        // Six orders give a first page of five and a second page of one.
        WalletRecordActivity record = orderCentre(uncertifiedLogin(), 6);
        final ListView list = (ListView) record.findViewById(R.id.content_view);
        waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getCount() == 5);
        loadMoreFailsTwice(record, "queryOrderInfoList");
        pull(record, false);
        // Six rows show the failed second page was requested again rather than skipped.
        waitFor(() -> list.getAdapter().getCount() == 6);
    }

    @Test // an order list that is not JSON (an error page) leaves the list empty; a pull brings the orders
    public void orderListThatIsNotJsonLeavesTheListEmpty() {
        String id = uncertifiedLogin();
        // Set before the order centre opens, so its very first list query gets the error page.
        failNext("queryOrderInfoList", "", "<html>error</html>");
        WalletRecordActivity record = orderCentre(id, 1);
        final ListView list = (ListView) record.findViewById(R.id.content_view);
        assertEquals(0, list.getAdapter().getCount());
        failNext("queryOrderInfoList", "", "<html>error</html>");
        // A refresh hit by the same failure shows the failure toast. The next refresh loads the
        // single order.
        pull(record, true);
        expectToast("联网失败");
        pull(record, true);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void transactionDetailOpensByNameAndGoesBack() {
        // Opens without a login. Only the title and the back button are checked.
        WalletRecordDetailActivity detail = start(WalletRecordDetailActivity.class);
        assertEquals("交易明细", text(detail, R.id.top_title));
        click(detail, R.id.top_back);
        assertTrue(detail.isFinishing());
    }
}
