/*
 * Robolectric tests drive the invoice screens of the user centre, checking screen text, toasts and
 * backend fields through the static AppHarness helpers. Before each test, setUp registers a fresh
 * member, certifies it with "1", stores its login and recharges 500, so the invoiceable amount
 * starts at 500.00 in every test. The helpers create invoices straight on the backend, turn the
 * address wheels by dragging, count the text pixels a wheel draws and read list cells. Some tests
 * plant a broken answer with failNext just before the action that should receive it, then check
 * how the screen handles it.
 */
package com.drarolin.android.chs.usercenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.login.HomeActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invoices: the invoice screen, applying, the records and their detail. */
@RunWith(RobolectricTestRunner.class)
public class FapiaoTest {

    /**
     * JUnit builds a new instance for each test, so each test registers its own mobile number and
     * its invoices never mix with another test's.
     */
    private final String mobile = newMobile();
    private String id;

    @Before
    public void setUp() {
        begin();
        // The id returned here is needed by certify, storeLogin and recharge, and later by
        // invoice(), invoices() and account().
        id = registerMember(mobile);
        certify(id, "1");
        storeLogin(mobile, id, "1");
        recharge(id, "500");
    }

    /** Applies for an invoice through the backend; returns its id. */
    private String invoice(String price) {
        // The request is built from alternating key and value strings; the id is read from the
        // returned object, and Gson throws if that object has no "id".
        return data(service("saveInvoiceInfo", "memberId", id, "invoiceTitle", "测试科技有限公司", "invoiceContent", "服务费",
                "invoicePrice", price, "address", "上海市黄浦区中山东一路1号", "postcode", "200001",
                "contactName", "赵会计", "contactPhone", "13800000000")).getAsJsonObject().get("id").getAsString();
    }

    /** Opens the address wheels and turns them by finger to the given province, city and area indexes. */
    private static void wheels(final FapiaoApplyAvtivity apply, int... picks) {
        // The wheel dialog is only opened once the activity's isFinishProvince flag is true.
        waitFor(() -> apply.isFinishProvince);
        click(apply, R.id.rl_add_address);
        int[] ids = {R.id.WheelView1, R.id.WheelView2, R.id.WheelView3};
        // With no picks the loop is skipped, so the dialog is only opened and every wheel stays on
        // its current item; filled() and the cancel step rely on this.
        for (int i = 0; i < picks.length; i++) {
            WheelView wheel = apply.findViewById(ids[i]);
            // Each row is taken as a sixth of the wheel's height, so dy moves the picked index to
            // the centre; for example a height of 600, current item 0 and pick 30 give (0 − 30) ×
            // 600 / 6 = −3000, an upward drag.
            float y = wheel.getHeight() / 2f, dy = (wheel.getCurrentItem() - picks[i]) * wheel.getHeight() / 6f;
            // The finger first moves 40 px in the direction of dy, then the full dy, and the last
            // point is repeated; when dy is 0 every point equals y.
            drag(wheel, y, y + Math.signum(dy) * 40, y + Math.signum(dy) * 40 + dy, y + Math.signum(dy) * 40 + dy);
        }
    }

    /** Pixels of the text the wheel draws in its centre row (the row's own shading is faint). */
    private static int centreTextPixels(WheelView wheel) {
        // The wheel is drawn into an offscreen ARGB_8888 bitmap of its own size, so its pixels can
        // be read back.
        Bitmap bitmap = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(bitmap));
        // The scanned band is one row high and centred; a 600 px wheel gives row 100 and scans y
        // from 250 to 349.
        int row = wheel.getHeight() / 6, pixels = 0;
        for (int y = (wheel.getHeight() - row) / 2; y < (wheel.getHeight() + row) / 2; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only pixels with alpha above 128 are counted, so a pixel of alpha 64 adds
                // nothing.
                pixels += Color.alpha(bitmap.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        return pixels;
    }

    /** The application screen of a member with 500.00 to invoice, filled in for the given amount. */
    private static FapiaoApplyAvtivity filled(String amount) {
        // Both values are set before start, because the screen's checks on submit depend on the
        // company and the invoiceable amount.
        HSGlobal.getInstance().setCompany("测试科技有限公司");
        HSGlobal.getInstance().setFapiaoYuE("500.00");
        FapiaoApplyAvtivity apply = start(FapiaoApplyAvtivity.class);
        // The wheels are opened without turning and then confirmed, so the default address is
        // taken.
        wheels(apply);
        click(apply, R.id.textview_select_con);
        type(apply, R.id.et_fapiao_apply_jine, amount);
        type(apply, R.id.et_fapiao_apply_content, "服务费");
        type(apply, R.id.et_fapiao_apply_name, "王小明");
        type(apply, R.id.et_fapiao_apply_contact, "13912345678");
        type(apply, R.id.et_fapiao_apply_addresscode, "315000");
        type(apply, R.id.et_fapiao_apply_addressdetail, "中山东路1号");
        return apply;
    }

    private static String cell(ListView list, int row, int id) {
        // The row view is built fresh from the adapter with no view to reuse, and the text of the
        // given child is read from it.
        return text(list.getAdapter().getView(row, null, list), id);
    }

    // The invoice screen from the user centre, an application with the
    // address wheels turned by finger and drawing their names, the lowered amount, the records
    // (pending and sent, refresh, load more) and a record's detail.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invoiceIsAppliedForListedAndShown() {
        String last = null;
        // Fifteen invoices of 1 leave 500 − 15 = 485.00 to invoice; the last one is marked sent so
        // the records show a sent entry next to the new one.
        for (int i = 0; i < 15; i++) {
            last = invoice("1");
        }
        call("/admin/sendInvoice", "id", last);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.rl_home_usercenter);
        UserCenterActivity centre = opened(home, UserCenterActivity.class);
        click(centre, R.id.rl_usercenter_fapiao);
        // The activity is built by hand from the started intent so its controller is kept for the
        // pause and resume further down.
        ActivityController<UserFaPiaoActivity> screen = Robolectric.buildActivity(UserFaPiaoActivity.class,
                shadowOf(centre).getNextStartedActivity()).setup();
        UserFaPiaoActivity invoices = screen.get();
        assertEquals("485.00元", text(invoices, R.id.tv_fapiao_yue));

        click(invoices, R.id.rl_fapiao_apply);
        FapiaoApplyAvtivity apply = opened(invoices, FapiaoApplyAvtivity.class);
        assertEquals("当前最高可开485.00元", text(apply, R.id.tv_fapiao_apply_useable));
        assertEquals("测试科技有限公司", text(apply, R.id.et_fapiao_apply_title));
        // These picks are expected to show 北京市 市辖区 海淀区 once confirmed.
        wheels(apply, 30, 0, 5);
        for (int id : new int[]{R.id.WheelView1, R.id.WheelView2, R.id.WheelView3}) {
            // More than 20 opaque pixels in the centre row shows each wheel drew a name there.
            assertTrue(centreTextPixels(apply.findViewById(id)) > 20);
        }
        click(apply, R.id.textview_select_con);
        assertEquals("北京市  市辖区  海淀区", text(apply, R.id.tv_add_prinvace));
        type(apply, R.id.et_fapiao_apply_jine, "120.5");
        type(apply, R.id.et_fapiao_apply_content, "技术服务费");
        type(apply, R.id.et_fapiao_apply_name, "王小明");
        type(apply, R.id.et_fapiao_apply_contact, "13912345678");
        type(apply, R.id.et_fapiao_apply_addresscode, "315000");
        type(apply, R.id.et_fapiao_apply_addressdetail, "中山东路1号");
        click(apply, R.id.top_submit);
        waitForToast("申请开票成功");
        assertTrue(apply.isFinishing());
        // 485.00 − 120.50 leaves 364.50 on the backend.
        assertEquals("364.50", account(id, "totalBillingAmount"));
        // Pausing and resuming the kept screen makes it show the new amount, given here as 364.5元
        // without the trailing zero.
        screen.pause().resume();
        assertEquals("364.5元", text(invoices, R.id.tv_fapiao_yue));

        click(invoices, R.id.rl_fapiao_record);
        FapiaoRecordActivity records = opened(invoices, FapiaoRecordActivity.class);
        final ListView list = records.findViewById(R.id.content_view);
        // Sixteen invoices exist but the first page holds 15; the newest is at row 0, so row 1 is
        // the sent one.
        waitFor(() -> list.getCount() == 15);
        assertEquals("120.50", cell(list, 0, R.id.tv_item_record_jine));
        assertEquals("待处理", cell(list, 0, R.id.tv_item_recordt_status));
        assertEquals("已发出", cell(list, 1, R.id.tv_item_recordt_status));
        invoice("2");
        View pull = records.findViewById(R.id.refresh_view);
        drag(pull, 10, 40, 400, 400);
        // The pull-down refresh must bring the new 2.00 invoice to the top.
        waitFor(() -> "2.00".equals(cell(list, 0, R.id.tv_item_record_jine)));
        // Selecting the last of 15 rows and dragging up loads the next page: 15 + 2 = 17.
        list.setSelection(14);
        idle();
        drag(pull, 400, 370, 10, 10);
        waitFor(() -> list.getCount() == 17);
        // Position 1 is the 120.50 record, since the 2.00 invoice now holds row 0.
        list.performItemClick(null, 1, 1);
        FapiaoDetailActivity detail = opened(records, FapiaoDetailActivity.class);
        assertEquals("120.50", text(detail, R.id.tv_fapiao_detail_jine));
        assertEquals("技术服务费", text(detail, R.id.tv_fapiao_detail_content));
        assertEquals("13912345678", text(detail, R.id.tv_fapiao_detail_contact));
        assertEquals("北京市  市辖区  海淀区中山东路1号", text(detail, R.id.tv_fapiao_detail_address));
    }

    // Every check of the application in the order the code makes it; a contact number
    // of the free pattern is accepted; 取消 on the wheels keeps the confirmed address.
    @Test
    public void applicationChecksComeInOrder() {
        // An empty company is refused as uncertified before the amount is checked; then a company
        // with 0.00 is refused for the amount.
        HSGlobal.getInstance().setFapiaoYuE("100.00");
        HSGlobal.getInstance().setCompany("");
        click(start(FapiaoApplyAvtivity.class), R.id.top_submit);
        assertEquals("当前用户未认证，暂不能申请开票", ShadowToast.getTextOfLatestToast());
        HSGlobal.getInstance().setCompany("测试科技有限公司");
        HSGlobal.getInstance().setFapiaoYuE("0.00");
        click(start(FapiaoApplyAvtivity.class), R.id.top_submit);
        assertEquals("当前可开票金额为0，不能申请开票", ShadowToast.getTextOfLatestToast());

        HSGlobal.getInstance().setFapiaoYuE("100.00");
        FapiaoApplyAvtivity apply = start(FapiaoApplyAvtivity.class);
        // Each step gives the field, the text typed into it and the toast expected on submit;
        // fields keep their text, so each step passes all earlier checks and stops at the next.
        // Typing "" into the title shows the amount is checked first, "012" is refused for its
        // leading zero, and 100 equals the limit and passes it.
        Object[][] steps = {
                {R.id.et_fapiao_apply_title, "", "发票金额不能为0"},
                {R.id.et_fapiao_apply_jine, "012", "填写正确开票金额"},
                {R.id.et_fapiao_apply_jine, "100.01", "申请金额不能大于可开票金额"},
                {R.id.et_fapiao_apply_jine, "100", "请填写发票抬头"},
                {R.id.et_fapiao_apply_title, "测试科技有限公司", "请填写发票类型"},
                {R.id.et_fapiao_apply_content, "服务费", "收件人姓名有效长度为4~32个字符"},
                {R.id.et_fapiao_apply_name, "王小明", "请填写联系电话"},
                {R.id.et_fapiao_apply_contact, "12345", "联系电话格式错误"},
                {R.id.et_fapiao_apply_contact, "ext:8820-5", "邮政编码有效字符为6位"},
                {R.id.et_fapiao_apply_addresscode, "315000", "请选择邮寄地址"},
                {R.id.tv_add_prinvace, null, "请填写邮寄详细地址"},
                {R.id.et_fapiao_apply_addressdetail, new String(new char[255]).replace('\0', 'x'), "邮寄地址的有效长度为4~256个字符"},
                {R.id.et_fapiao_apply_addressdetail, "中山东路1号", "申请开票成功"}};
        for (Object[] step : steps) {
            // A null text marks the address step: 20, 1, 1 is confirmed, 0, 0, 0 is cancelled with
            // textview_select_cea, and reopening then confirming without turning must keep the
            // first address.
            if (step[1] == null) {
                wheels(apply, 20, 1, 1);
                click(apply, R.id.textview_select_con);
                wheels(apply, 0, 0, 0);
                click(apply, R.id.textview_select_cea);
                wheels(apply);
                click(apply, R.id.textview_select_con);
            } else {
                type(apply, (Integer) step[0], (String) step[1]);
            }
            click(apply, R.id.top_submit);
            waitForToast((String) step[2]);
        }
        // setUp creates no invoices, so the member's only invoice is the one just applied, with
        // the 20, 1, 1 address and the free-pattern phone.
        assertEquals("浙江省  宁波市  江北区中山东路1号", invoices().get(0).getAsJsonObject().get("address").getAsString());
        assertEquals("ext:8820-5", invoices().get(0).getAsJsonObject().get("contactPhone").getAsString());
    }

    private com.google.gson.JsonArray invoices() {
        // Lists the member's invoices straight from the backend, bypassing the screen.
        return data(service("queryInvoiceInfoList", "memberId", id)).getAsJsonArray();
    }

    // An application answered with an empty body or an error page fails with a toast.
    @Test
    public void brokenAnswerToAnApplicationIsAFailure() {
        FapiaoApplyAvtivity apply = filled("10");
        for (String body : new String[]{"", "<html>error</html>"}) {
            // The same filled screen is submitted once with an empty body and once with an error
            // page.
            failNext("saveInvoiceInfo", "", body);
            // Resetting the recorded toasts makes each round wait for its own failure toast rather
            // than the previous one.
            ShadowToast.reset();
            click(apply, R.id.top_submit);
            waitForToast("申请开票失败");
        }
        // A failed application must leave the screen open with its input.
        assertFalse(apply.isFinishing());
    }

    // The amount left is the exact difference (500.00 − 32.09).
    @Test
    public void amountLeftIsExact() {
        // 500.00 − 32.09 must show exactly 467.91.
        click(filled("32.09"), R.id.top_submit);
        waitForToast("申请开票成功");
        assertEquals("467.91元", text(start(UserFaPiaoActivity.class), R.id.tv_fapiao_yue));
    }

    // A records answer that is an error page is a failed load, both first and on a refresh.
    @Test
    public void brokenRecordsAnswerIsAFailedLoad() {
        invoice("1");
        // The first load gets the error page, so the records open with a failure toast and the
        // dialog closed.
        failNext("queryInvoiceInfoList", "", "<html>error</html>");
        FapiaoRecordActivity records = start(FapiaoRecordActivity.class);
        waitForToast("联网失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        failNext("queryInvoiceInfoList", "", "<html>error</html>");
        // The first refresh fails too; once the refreshing text is gone a second pull loads the
        // one record.
        pull(records, true);
        waitFor(() -> withText(records.getWindow().getDecorView(), "正在刷新...") == null);
        pull(records, true);
        waitFor(() -> ((ListView) records.findViewById(R.id.content_view)).getCount() == 1);
    }

    // A load-more that failed is taken again from the same page.
    @Test
    public void failedLoadMoreIsRetried() {
        // Seventeen invoices fill a first page of 15 with 2 left for the next.
        for (int i = 0; i < 17; i++) {
            invoice("1");
        }
        FapiaoRecordActivity records = start(FapiaoRecordActivity.class);
        final ListView list = records.findViewById(R.id.content_view);
        waitFor(() -> list.getCount() == 15);
        // The failure here is a status of "500" with an empty body, planted for the load-more
        // request.
        failNext("queryInvoiceInfoList", "500", "");
        pull(records, false);
        waitFor(() -> withText(records.getWindow().getDecorView(), "正在加载...") == null);
        // The second load-more must bring exactly the 2 remaining rows, so the failed page is
        // asked for again and not skipped.
        pull(records, false);
        waitFor(() -> list.getCount() == 17);
    }
}
