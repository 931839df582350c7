/*
 * Runs the credit-report form end to end, each test with a fresh mobile number and member. Tests
 * move through the screens a user would, then check stored state through report and account, and
 * client state through HSGlobal and the SPUtil store for that mobile. Dialogs are answered by
 * their message text, so a changed prompt or an unexpected dialog fails the step.
 */
package com.drarolin.android.chs.lielie;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.image.ImageActivity;
import com.drarolin.android.chs.login.HomeActivity;
import com.drarolin.android.chs.report.ReportCheckingActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.drarolin.android.chs.wallet.PaySubmitResultActivity;
import com.drarolin.android.chs.wallet.PayWayActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The credit-report form: create, fill, submit, pay, leave. */
@RunWith(RobolectricTestRunner.class)
public class LieLieActivityTest {

    private String mobile;

    /**
     * A new mobile per test keeps members and their reports, counts and balances from carrying
     * over between tests.
     */
    @Before
    public void setUp() {
        begin();
        mobile = newMobile();
    }

    // From Home (refused unless status "1"), the default detail version, submitted against a count
    @Test
    public void createdFromHomeAndSubmittedAgainstACount() {
        String id = registerMember(mobile);
        call("/admin/setAuth", "id", id, "isAuth", "3");
        storeLogin(mobile, id, "1");
        HomeActivity home = start(HomeActivity.class);
        // The login is stored with 1, but Home must load the server's 3 before the click, so the
        // refusal is tested against the loaded value.
        waitFor(() -> "3".equals(HSGlobal.getInstance().getIsAuth()));
        click(home, R.id.ll_home_lielie);
        assertEquals("用户认证未通过", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(home).peekNextStartedActivity() == null);

        call("/admin/setAuth", "id", id, "isAuth", "1");
        // Buys detail goods 2 at 120.00; the wait below sees the detail count arrive in HSGlobal
        // as 1.
        buy(id, "2", "120.00");
        home = start(HomeActivity.class);
        waitFor(() -> "1".equals(HSGlobal.getInstance().getDetailNumber()) && "1".equals(HSGlobal.getInstance().getIsAuth()));
        click(home, R.id.ll_home_lielie);
        LieLieActivity form = opened(home, LieLieActivity.class);
        // Opens the authorisation image screen titled 授权认证书, after which the same form is filled.
        click(form, R.id.tv_confirm_checkshow1);
        assertEquals("授权认证书", text(next(form, ImageActivity.class), R.id.top_title));
        fillReportForm(form);
        click(form, R.id.rl_confirm_submit);
        answer("提交后会扣除对应版本次数，确认提交？", R.id.tv_alert_quren);
        assertEquals("提交成功", text(opened(form, PaySubmitResultActivity.class), R.id.tv_lielie_result_content));
        assertTrue(form.isFinishing());
        // Submitting spends the count: the report is stored as REVIEW and DETAIL, and detailNumber
        // drops from 1 to 0 on the server and in HSGlobal.
        JsonObject saved = report(id, HSGlobal.getInstance().getReportId());
        assertEquals("REVIEW DETAIL 张三丰 " + ID_CARD, saved.get("reportStatus").getAsString() + " " + saved.get("reportType").getAsString()
                + " " + saved.get("name").getAsString() + " " + saved.get("idCard").getAsString());
        assertEquals("0", account(id, "detailNumber"));
        assertEquals("0", HSGlobal.getInstance().getDetailNumber());
    }

    // Goods fetched when none are stored; the basic version, with no count left, bought by balance
    @Test
    public void withoutACountTheChosenVersionIsBoughtAndPaidByBalance() {
        String id = certifiedLogin(mobile);
        recharge(id, "500");
        // HSGlobal's balance is set to the same 500.00 the server holds, so client and server
        // agree before paying.
        HSGlobal.getInstance().setTotalAmount("500.00");
        LieLieActivity form = newForm(id);
        final SPUtil sp = SPUtil.make(RuntimeEnvironment.getApplication(), mobile);
        // No goods are stored for this mobile yet, so the form fetches them. The wait ends once
        // the base goods id is saved, and the prices read back are 120.00 for detail and 50.00 for
        // base.
        waitFor(() -> !sp.getStringData("goodsId_base", "").isEmpty());
        assertEquals("120.00 详情版报告 50.00", sp.getStringData("goodsPrice_detail", "") + " "
                + sp.getStringData("goodsDesc_detail", "") + " " + sp.getStringData("goodsPrice_base", ""));
        click(form, R.id.rl_lielie_jichuban);
        fillReportForm(form);
        click(form, R.id.rl_confirm_submit);
        answer("提交后会扣除对应版本次数，确认提交？", R.id.tv_alert_quren);
        // With no base count, a second dialog offers a purchase. Confirming opens PayWayActivity
        // for one base copy at 50.00, carrying the current report id in its bundle.
        answer("该版本份数不足，是否立即购买？", R.id.tv_alert_quren);
        PayWayActivity pay = opened(form, PayWayActivity.class);
        assertEquals("基础版报告 1 份 ¥ 50.00", text(pay, R.id.tv_payway_title) + " " + text(pay, R.id.tv_payway_number)
                + " " + text(pay, R.id.tv_payway_amount));
        assertEquals(HSGlobal.getInstance().getReportId(), pay.getIntent().getBundleExtra("bundle").getString("report_id"));
        click(pay, R.id.rl_payway_yue);
        click(pay, R.id.rl_payway_zhifu);
        assertEquals("提交成功", text(opened(pay, PaySubmitResultActivity.class), R.id.tv_lielie_result_content));
        JsonObject saved = report(id, HSGlobal.getInstance().getReportId());
        assertEquals("REVIEW BASE", saved.get("reportStatus").getAsString() + " " + saved.get("reportType").getAsString());
        // Paying by balance: 500.00 − 50.00 leaves 450.00, and the bought copy is spent on this
        // report, so baseNumber ends at 0.
        assertEquals("450.00 0", account(id, "totalAmount") + " " + account(id, "baseNumber"));
    }

    // the form's checks, in the order the code makes them (a CJK character counts two)
    @Test
    public void theFormChecksItsFieldsInOrder() {
        LieLieActivity form = newForm(certifiedLogin(mobile));
        // Each row is a field, the value entered and the toast expected next. Names allow 4 to 10
        // units with a CJK character counting two: 张 is 2 and 张三丰张三a is 11, both refused. 张三丰张三 is
        // exactly 10, so the check moves on to the ID card. Eight 经理 make 32 units, over 30; one
        // 经理 is 4.
        Object[][] steps = {
                {R.id.et_confirm_name, "张", "姓名有效长度为4~10个字符"}, {R.id.et_confirm_name, "张三丰张三a", "姓名有效长度为4~10个字符"},
                {R.id.et_confirm_name, "张三丰张三", "请输入身份证号"},
                {R.id.et_confirm_shenfenzheng, "11010519491231002x", "请正确输入身份证号码"},
                {R.id.et_confirm_shenfenzheng, ID_CARD, "请输入电话号码"},
                {R.id.et_confirm_phone, "12800138000", "电话号码格式错误"},
                {R.id.et_confirm_phone, "8613800138000", "职位有效长度为1~30个字符"},
                {R.id.et_confirm_zhiwei, "经理经理经理经理经理经理经理经理", "职位有效长度为1~30个字符"},
                {R.id.et_confirm_zhiwei, "经理", "请上传授权照片"}};
        assertChecksInOrder(form, R.id.rl_confirm_submit, steps);
        // No confirmation dialog appears, since every step is stopped by a field check before
        // submitting.
        assertTrue(ShadowDialog.getLatestDialog() == null);
    }

    // Leaving the form: an empty one closes, a filled one asks, then saves the draft or leaves without saving
    @Test
    public void leavingTheFormSavesTheDraftOrNot() {
        String id = certifiedLogin(mobile);
        LieLieActivity form = newForm(id);
        // An untouched form closes without asking.
        click(form, R.id.top_back);
        assertTrue(form.isFinishing());

        form = newForm(id);
        // Read before filling, so the unsaved report can be checked afterwards and shown to keep
        // its empty name on the server.
        String reportId = HSGlobal.getInstance().getReportId();
        fillReportForm(form);
        click(form, R.id.top_back);
        answer("该报告未提交，是否保存修改?", R.id.tv_alert_quxiao);
        assertTrue(form.isFinishing());
        assertEquals("", report(id, reportId).get("name").getAsString());

        // A fresh form. Saving runs the same field checks, so a name alone stops at the missing ID
        // card.
        form = start(LieLieActivity.class);
        type(form, R.id.et_confirm_name, "李四");
        click(form, R.id.top_back);
        answer("该报告未提交，是否保存修改?", R.id.tv_alert_quren);
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        // After saveDraft the stored report stays UNCOMMITTED with name 张三丰, position 经理 and a
        // non-empty authorisation photo, and the form finishes.
        JsonObject saved = saveDraft(form, id);
        assertTrue(form.isFinishing());
        assertEquals("UNCOMMITTED 张三丰 经理", saved.get("reportStatus").getAsString() + " " + saved.get("name").getAsString()
                + " " + saved.get("position").getAsString());
        assertFalse(saved.get("zxsqPhoto").getAsString().isEmpty());
    }

    // The request-result screen and the checking screen open when started by name
    @Test
    public void resultScreenContinuesToANewReportOrGoesHome() {
        String id = certifiedLogin(mobile);
        LielieSubmitResultActivity result = start(LielieSubmitResultActivity.class);
        // Continuing opens a new form and creates an UNCOMMITTED report for it, with goods stored
        // so the detail goods id reads 2.
        click(result, R.id.tv_lielie_result_continue);
        opened(result, LieLieActivity.class);
        assertEquals("UNCOMMITTED", report(id, HSGlobal.getInstance().getReportId()).get("reportStatus").getAsString());
        assertEquals("2", SPUtil.make(RuntimeEnvironment.getApplication(), mobile).getStringData("goodsId_detail", ""));

        result = start(LielieSubmitResultActivity.class);
        click(result, R.id.tv_lielie_result_backhome);
        next(result, HomeActivity.class);

        // The checking screen must show 审核中 somewhere in its view tree.
        assertTrue(withText(start(ReportCheckingActivity.class).getWindow().getDecorView(), "审核中") != null);
    }
}
