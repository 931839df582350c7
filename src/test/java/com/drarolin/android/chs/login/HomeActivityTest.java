/*
 * Robolectric tests drive the home screen against the test backend through the static AppHarness
 * helpers. Each test registers a fresh member, stores a login for it, starts HomeActivity and then
 * waits on the HSGlobal singleton or the per-phone SPUtil store, because the screen's replies
 * arrive off the main thread. Server state is shaped beforehand with admin calls such as setAuth,
 * recharge and certify. failNext replaces one upcoming reply to drive the failure paths. setUp
 * calls begin before registerMember, so the member is registered in the state begin leaves.
 */
package com.drarolin.android.chs.login;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.drarolin.android.chs.AppHarness;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.lielie.LieLieActivity;
import com.drarolin.android.chs.usercenter.UserCenterActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: status label, account, user centre, certification, message icon, push receiver. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * JUnit builds a new instance for every test method, so each test draws its own mobile and
     * therefore gets its own per-phone store.
     */
    private final String mobile = newMobile();
    private String id;

    @Before
    public void setUp() {
        begin();
        id = registerMember(mobile);
    }

    // The label is drawn from the status the server returns, not the one stored before.
    @Test
    public void labelFollowsTheServersStatus() {
        // The stored status is "0" in every case, so a label that matches the expected text can
        // only have come from the server's reply.
        storeLogin(mobile, id, "0");
        // Each pair is a server status and the label it should produce, with "" standing for a
        // hidden label; for example "1" hides the label, and the comparison below maps any
        // non-visible label to "".
        String[][] cases = {{"3", "帐号认证中"}, {"2", "重新认证账号"}, {"0", "认证该帐号"}, {"1", ""}};
        for (final String[] c : cases) {
            call("/admin/setAuth", "id", id, "isAuth", c[0]);
            HomeActivity home = start(HomeActivity.class);
            // Home fetches the status asynchronously, so waiting until HSGlobal holds this case's
            // status makes sure the label was set from this start's reply and not from the
            // previous iteration's.
            waitFor(() -> c[0].equals(HSGlobal.getInstance().getIsAuth()));
            TextView label = home.findViewById(R.id.tv_home_status);
            assertEquals(c[1], label.getVisibility() == View.VISIBLE ? label.getText().toString() : "");
            // Only statuses "0" and "2" leave the label clickable; "3" and "1" do not.
            assertEquals(c[0].equals("0") || c[0].equals("2"), label.isClickable());
        }
        // After the loop, the last server status, "1", has also been written under isAuth in the
        // per-phone store.
        assertEquals("1", SPUtil.make(app(), mobile).getStringData("isAuth", ""));
    }

    // The account is stored, cached, and replayed from the cache when the server can't be reached.
    @Test
    public void accountIsCachedAndReplayedWhenTheServerCannotBeReached() throws Exception {
        // A recharge of 500 must appear with two decimals, as "500.00", in the total amount.
        recharge(id, "500");
        storeLogin(mobile, id, "0");
        start(HomeActivity.class);
        waitFor(() -> "500.00".equals(HSGlobal.getInstance().getTotalAmount()));
        assertEquals("0", HSGlobal.getInstance().getBaseNumber());
        // The whole account reply is cached as text under account_info, and the second half of
        // this test replays it from there.
        assertTrue(SPUtil.make(app(), mobile).getStringData("account_info", "").contains("500.00"));

        begin();
        storeLogin(mobile, id, "0");
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so any request routed through it is refused at once.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Pooled connections are evicted, so no connection opened before the proxy change can
        // reach the server without going through the dead proxy.
        appClient().connectionPool().evictAll();
        // An empty nonProxyHosts exempts no host, local ones included, from the proxy.
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        try {
            start(HomeActivity.class);
            // The failure toast appears, and after it the cached 500.00 is still replayed into
            // HSGlobal.
            waitForToast("网络连接失败");
            waitFor(() -> "500.00".equals(HSGlobal.getInstance().getTotalAmount()));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
    }

    // After the process restarts (global state lost), Home replays the cache of the phone's own store.
    @Test
    public void afterARestartTheAccountCacheOfThePhoneIsReplayed() {
        recharge(id, "500");
        storeLogin(mobile, id, "0");
        start(HomeActivity.class);
        waitFor(() -> "500.00".equals(HSGlobal.getInstance().getTotalAmount()));
        begin(); // only the stored login and the phone's store are left
        // The account query is answered with status 500 and an empty body, so the 500.00 can only
        // come from the per-phone cache written by the first start.
        failNext("queryMemberAccountByMemberId", "500", "");
        start(HomeActivity.class);
        waitFor(() -> "500.00".equals(HSGlobal.getInstance().getTotalAmount()));
    }

    // A reply that is no JSON, or a refusal without res, opens nothing and Home stays.
    @Test
    public void brokenRepliesOpenNothing() {
        certify(id, "1");
        storeLogin(mobile, id, "1");
        HomeActivity home = start(HomeActivity.class);
        // Waiting until the company name is stored shows that Home's own startup request has been
        // answered, so the failures queued below hit the taps and not that request.
        waitFor(() -> "测试科技有限公司".equals(SPUtil.make(app(), mobile).getStringData("company", "")));
        // Each entry names the request to fail and the body to answer it with. A "query" request
        // is made by the user-centre row and a save by the report tile. The last body is valid
        // JSON but has no res.
        String[][] taps = {{"queryMemberInfoById", "<html>error</html>"}, {"saveReqCreditReport", "<html>error</html>"},
                {"saveReqCreditReport", "{\"code\":\"1\"}"}};
        for (String[] tap : taps) {
            failNext(tap[0], "", tap[1]);
            click(home, tap[0].startsWith("query") ? R.id.rl_home_usercenter : R.id.ll_home_lielie);
            // The progress dialog closing marks the end of the failed request, and only then is
            // the next failure queued.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        // None of the three taps started an activity.
        assertTrue(shadowOf(home).peekNextStartedActivity() == null);
    }

    // A passed status sent with two decimals, which the label reads as passed, opens the report form.
    @Test
    public void passedStatusWithTwoDecimalsOpensTheReportForm() {
        certify(id, "1");
        storeLogin(mobile, id, "1");
        // The real server reply is fetched and only its isAuth is rewritten to "1.00" before being
        // replayed once, so the rest of the reply stays genuine.
        JsonObject reply = service("queryMemberInfoById", "id", id);
        reply.getAsJsonObject("res").getAsJsonObject("data").addProperty("isAuth", "1.00");
        failNext("queryMemberInfoById", "", reply.toString());
        HomeActivity home = start(HomeActivity.class);
        waitFor(() -> "1.00".equals(HSGlobal.getInstance().getIsAuth()));
        // For "1.00" the label is hidden, just as it is for "1".
        assertEquals(View.GONE, home.findViewById(R.id.tv_home_status).getVisibility());
        click(home, R.id.ll_home_lielie);
        opened(home, LieLieActivity.class);
    }

    // "我的" and "邀请朋友" open the user centre with the member's fresh data.
    @Test
    public void userCentreAndInviteOpenTheUserCentre() {
        certify(id, "1");
        storeLogin(mobile, id, "1");
        final HomeActivity home = start(HomeActivity.class);
        // Both buttons open the same screen, and each pass checks that a fresh user centre shows
        // the member's name from the server.
        for (int button : new int[]{R.id.rl_home_usercenter, R.id.ll_home_yaoqing}) {
            click(home, button);
            UserCenterActivity centre = opened(home, UserCenterActivity.class);
            assertEquals("张三丰", text(centre, R.id.tv_usercenter_info_name));
        }
    }

    // The label of status "0" opens certification; after the submit it reads "帐号认证中".
    @Test
    public void labelOpensCertificationAndThenShowsPending() {
        certify(id, "0");
        storeLogin(mobile, id, "0");
        final HomeActivity home = start(HomeActivity.class);
        assertEquals("认证该帐号", text(home, R.id.tv_home_status));
        click(home, R.id.tv_home_status);
        // forResult plays the certification screen with the harness's submitCertification and
        // hands its result back to Home, which updates the label without a restart.
        forResult(home, UserConfirmActivity.class, AppHarness::submitCertification);
        assertEquals("帐号认证中", text(home, R.id.tv_home_status));
        assertFalse(home.findViewById(R.id.tv_home_status).isClickable());
        // The submit moved the server's status to "3".
        assertEquals("3", memberInfo(id).get("isAuth").getAsString());
    }

    // The message icon vibrates for 2 s (or says there is no vibrator); the receiver
    // registered by Home takes the push broadcast until Home is destroyed.
    @Test
    public void messageIconVibratesAndTheReceiverTakesPushMessages() {
        storeLogin(mobile, id, "0");
        // The controller is kept so the activity can be destroyed at the end, which checks that
        // the receiver is unregistered.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
        click(home, R.id.rl_home_message);
        assertEquals("有振动器", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(vibrator).isVibrating());
        // The vibration lasts 2000 ms.
        assertEquals(2000, shadowOf(vibrator).getMilliseconds());
        // With the vibrator removed, the same tap gives the no-vibrator toast instead.
        shadowOf(vibrator).setHasVibrator(false);
        click(home, R.id.rl_home_message);
        assertEquals("设备无振动器", ShadowToast.getTextOfLatestToast());

        Intent push = new Intent(HomeActivity.MESSAGE_RECEIVED_ACTION).putExtra(HomeActivity.KEY_EXTRAS, "{\"n\":1}");
        home.sendBroadcast(push);
        // idle lets the broadcast be delivered before the log is checked.
        idle();
        assertTrue(logged("主页收到的极光推送信息：{\"n\":1}"));
        controller.destroy();
        // After destroy, no receiver in the application matches the push intent.
        assertTrue(shadowOf(home.getApplication()).getReceiversForIntent(push).isEmpty());
    }

    /**
     * Scans the log entries Robolectric captured for tag "tag" and returns true on the first exact
     * message match, or false if there is none.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("tag")) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Robolectric application context, used to open the per-phone stores.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
