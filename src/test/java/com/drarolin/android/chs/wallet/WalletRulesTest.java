/*
 * Checks single rules of the wallet and payment screens: the recharge amount checks, the 1..99
 * quantity bound in the buy popup, and the pay-way checks on amount, balance and order type. It
 * also covers the result screen's buttons and back key, and row views reused by the goods adapter.
 * Where a screen reacts to real input, tap sends touch events through the window and keys sends
 * key events to the focused view, so item clicks and typed amounts follow the same path as on a
 * device. Each test starts from begin() and ends with PayTask reset to answer unpaid.
 */
package com.drarolin.android.chs.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.bean.GoodsInfoBean;
import com.drarolin.android.chs.login.HomeActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the wallet and payment jobs rest on: amount checks, the quantity bound, the balance, recycled rows. */
@RunWith(RobolectricTestRunner.class)
public class WalletRulesTest {

    @Before
    public void setUp() {
        begin();
    }

    @After
    public void tearDown() {
        PayTask.answerPaidForTest(false);
    }

    /** A finger tap through the window at the middle of the view's part on screen. */
    private static void tap(View view) {
        // Uses the visible rect, not the view's full bounds, so a cell partly off screen is hit on
        // its shown part.
        Rect on = new Rect();
        view.getGlobalVisibleRect(on);
        long t = SystemClock.uptimeMillis();
        float x = on.exactCenterX(), y = on.exactCenterY();
        // A down and an up at the same point 50 ms apart form a tap. They go to the root view, so
        // the list's own touch handling decides the click.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration())); // a list clicks its item after that
    }

    /** Types on the keyboard into the focused view: digits, or "<" to delete. */
    private static void keys(Activity activity, String typed) {
        for (char c : typed.toCharArray()) {
            // '<' maps to delete. A digit d maps to KEYCODE_0 + d, so '5' gives KEYCODE_5, since
            // the digit key codes are consecutive.
            int code = c == '<' ? KeyEvent.KEYCODE_DEL : KeyEvent.KEYCODE_0 + (c - '0');
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        // One idle after all the keys runs the work they posted.
        idle();
    }

    @Test // nothing chosen, range, format, then the button's state, in this order; a typed amount paid by Alipay
    public void rechargeAmountChecks() {
        String id = uncertifiedLogin();
        ChongzhiActivity top = start(ChongzhiActivity.class);
        final GridView grid = (GridView) top.findViewById(R.id.gv_gridView);
        waitFor(() -> grid.getChildCount() == 6);
        // With no amount chosen, the pay button shows neither a toast nor the pay-way popup.
        click(top, R.id.rl_chongzhi_zhifu);
        assertNull(ShadowToast.getLatestToast());
        assertNull(popup());

        // Cell 5 is the free-entry cell, and tapping it focuses it so the keys type into it. The
        // value 50 is below the 100..10000 range.
        tap(grid.getChildAt(5));
        keys(top, "50");
        click(top, R.id.rl_chongzhi_zhifu);
        assertEquals("充值金额必须在100-10000之间", ShadowToast.getTextOfLatestToast());
        // Two deletes clear "50", then "0150" is typed. Its value 150 is in range, but this text
        // fails the format check.
        keys(top, "<<0150");
        click(top, R.id.rl_chongzhi_zhifu);
        assertEquals("请正确填写充值金额", ShadowToast.getTextOfLatestToast());

        tap(grid.getChildAt(0)); // ¥100, then the emptied free-entry cell
        tap(grid.getChildAt(5));
        // With the free-entry cell chosen but empty, the pay button opens no popup.
        click(top, R.id.rl_chongzhi_zhifu);
        assertNull(popup());
        keys(top, "150");
        click(top, R.id.rl_chongzhi_zhifu);
        withText(popup().getContentView(), "支付宝支付").performClick();
        waitForToast("支付失败");
        JsonObject order = newestOrder(id);
        // The typed 150 becomes a recharge order of 150.00 even though Alipay answered unpaid.
        assertEquals("RECHARGE 150.00", order.get("orderType").getAsString() + " " + order.get("orderTotal").getAsString());
    }

    @Test // more amounts than the screen holds: the last one on screen, then a typed amount after scrolling to the edit cell
    public void rechargeGridLongerThanTheScreen() {
        String id = uncertifiedLogin();
        // Builds a config reply of 30 amounts, 100 then 200 up to 3000, more than the screen
        // shows.
        StringBuilder amounts = new StringBuilder("{\"code\":\"0\",\"res\":{\"msg\":\"\",\"data\":[\"100\"");
        for (int i = 2; i <= 30; i++) {
            amounts.append(",\"").append(i * 100).append('"');
        }
        // Here failNext supplies a well-formed reply, so the grid gets these amounts instead of
        // the default six.
        failNext("queryRechangeConfigItems", "", amounts + "]}}");
        ChongzhiActivity top = start(ChongzhiActivity.class);
        final GridView grid = (GridView) top.findViewById(R.id.gv_gridView);
        waitFor(() -> grid.getChildCount() > 0);
        View last = grid.getChildAt(grid.getChildCount() - 1);
        // substring(1) drops the leading currency sign, so a cell reading "¥1200" would give
        // "1200", and the order total should then read "1200.00".
        String amount = text(last, R.id.tv_item_chongzhi_amount).substring(1);
        tap(last);
        click(top, R.id.rl_chongzhi_zhifu);
        withText(popup().getContentView(), "支付宝支付").performClick();
        expectToast("支付失败");
        assertEquals(amount + ".00", newestOrder(id).get("orderTotal").getAsString());

        // Drags at most five times, stopping once the last position is visible. The cell after the
        // amounts is the edit cell.
        for (int i = 0; i < 5 && grid.getLastVisiblePosition() < grid.getCount() - 1; i++) {
            drag(grid, 300, 250, 10, 10);
        }
        tap(grid.getChildAt(grid.getChildCount() - 1)); // the edit cell
        keys(top, "150");
        click(top, R.id.rl_chongzhi_zhifu);
        withText(popup().getContentView(), "支付宝支付").performClick();
        waitForToast("支付失败");
        assertEquals("150.00", newestOrder(id).get("orderTotal").getAsString());
    }

    @Test // the quantity stays within 1..99 and the total follows it
    public void quantityStaysWithinOneTo99() {
        uncertifiedLogin();
        WalletActivity wallet = start(WalletActivity.class);
        final ListView list = (ListView) wallet.findViewById(R.id.content_view);
        waitFor(() -> list.getChildCount() == 3);
        // Row 0 is the goods at 50, so 99 copies total 4950.0.
        tap(list.getChildAt(0).findViewById(R.id.rl_item_buyBtn));
        View pop = popup().getContentView();
        View remove = pop.findViewById(R.id.iv_pop_wallet_buy_remove), add = pop.findViewById(R.id.iv_pop_wallet_buy_add);
        // Remove at quantity 1 keeps 1, and 98 adds then reach 99.
        remove.performClick();
        assertEquals("1", text(pop, R.id.et_wallet_buy_mumber));
        for (int i = 0; i < 98; i++) {
            add.performClick();
        }
        assertEquals("99", text(pop, R.id.et_wallet_buy_mumber));
        assertEquals("4950.0", text(pop, R.id.tv_pop_wallet_buy_amount));
        // One more add shows the over-99 toast and leaves 99, while remove still works from the
        // bound.
        add.performClick();
        assertEquals("份数不能大于99", ShadowToast.getTextOfLatestToast());
        assertEquals("99", text(pop, R.id.et_wallet_buy_mumber));
        remove.performClick();
        assertEquals("98", text(pop, R.id.et_wallet_buy_mumber));
    }

    private static PayWayActivity payWay(String from, String amount, String orderType) {
        // The payment screen reads its origin from HSGlobal and its order from the "bundle" extra.
        // The order is one copy, with price and total both the given amount, goods id "2" and pay
        // number "ZF1".
        HSGlobal.getInstance().setIsFromWhrer(from);
        Bundle b = new Bundle();
        for (String[] kv : new String[][]{{"buy_mumber", "1"}, {"buy_price", amount}, {"buy_amount", amount},
                {"goodsName", ""}, {"goodsId", "2"}, {"orderType", orderType}, {"orderPayNo", "ZF1"}, {"id", "1"}}) {
            b.putString(kv[0], kv[1]);
        }
        return start(PayWayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayWayActivity.class).putExtra("bundle", b));
    }

    @Test // an amount is needed, the balance must cover it, a recharge is never paid from it
    public void payWayRules() {
        uncertifiedLogin();
        HSGlobal.getInstance().setTotalAmount("100.00");
        // An amount of 0.00 fails the minimum check on paying.
        PayWayActivity pay = payWay("WalletActivity", "0.00", "PURCHASE");
        click(pay, R.id.rl_payway_zhifu);
        assertEquals("订单金额最小为0.01", ShadowToast.getTextOfLatestToast());

        // 120.0 exceeds the 100.00 balance set above, so paying from the balance is refused.
        pay = payWay("WalletActivity", "120.0", "PURCHASE");
        click(pay, R.id.rl_payway_yue);
        click(pay, R.id.rl_payway_zhifu);
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());

        // For a recharge order from the order centre, choosing the balance is refused, and the pay
        // button still goes by Alipay.
        pay = payWay("WalletRecordActivity", "100", "RECHARGE");
        assertEquals("充值", text(pay, R.id.tv_payway_title));
        click(pay, R.id.rl_payway_yue);
        assertEquals("充值不允许用余额支付", ShadowToast.getTextOfLatestToast());
        click(pay, R.id.rl_payway_zhifu); // still Alipay, with the order's own pay number
        waitForToast("支付失败");
    }

    @Test // creating a report needs certification; system back goes by origin
    public void resultScreenRules() {
        uncertifiedLogin();
        // Pay_result 1 shows the waiting text. Continuing from it needs a certified member.
        Intent submitted = new Intent(RuntimeEnvironment.getApplication(), PaySubmitResultActivity.class).putExtra("Pay_result", 1);
        PaySubmitResultActivity result = start(PaySubmitResultActivity.class, submitted);
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_lielie_result_wait).getVisibility());
        click(result, R.id.tv_lielie_result_continue);
        assertEquals("用户认证未通过", ShadowToast.getTextOfLatestToast());

        // With LieLieActivity as the origin, back starts Home. With an empty origin, a fresh
        // result screen just finishes and starts nothing.
        HSGlobal.getInstance().setIsFromWhrer("LieLieActivity");
        result.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        HSGlobal.getInstance().setIsFromWhrer("");
        result = start(PaySubmitResultActivity.class, submitted);
        result.onBackPressed();
        assertTrue(result.isFinishing());
        assertNull(shadowOf(result).getNextStartedActivity());
    }

    @Test // a recycled row shows only what its own item has (the order rows: WalletJobsTest)
    public void recycledRowsKeepNoStaleState() {
        uncertifiedLogin();
        WalletActivity wallet = start(WalletActivity.class);
        // Lenient Gson JSON with two goods: the first has an empty remark, the second a non-empty
        // one.
        List<GoodsInfoBean.Res.Data> goods = new Gson().fromJson("{res:{data:[{goodsName:a,goodsPrice:'1',discountPrice:'0',remark:''},"
                + "{goodsName:b,goodsPrice:'2',discountPrice:'0',remark:'说明'}]}}", GoodsInfoBean.class).res.data;
        // WallAdapter is an inner class, so it is created on the wallet instance.
        WalletActivity.WallAdapter goodsAdapter = wallet.new WallAdapter(wallet, goods);
        View row = goodsAdapter.getView(0, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.tv_item_remark).getVisibility());
        // Passing the first row back as convertView reuses it. Its hidden remark must come back
        // visible with the second item's text.
        row = goodsAdapter.getView(1, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_item_remark).getVisibility());
        assertEquals("说明", text(row, R.id.tv_item_remark));
    }
}
