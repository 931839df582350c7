/*
 * Robolectric tests cover the splash, register and login screens and the agreement page.
 * Registering and logging in must leave the same login in three places: the "phone" preferences
 * file, the per-phone SPUtil store and the HSGlobal singleton. assertStored checks all three
 * together. SMS codes come from the harness's smsCode for the given mobile. failNext breaks one
 * SMS or register reply to check that it reads as a network failure.
 */
package com.drarolin.android.chs.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.setting.XieYiActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, register, log in and the agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {

    @Before
    public void setUp() {
        begin();
    }

    /** The login as Register and Login store it: the "phone" file, the per-phone store and HSGlobal. */
    private static void assertStored(String mobile, String id, String isAuth) {
        SharedPreferences phone = RuntimeEnvironment.getApplication().getSharedPreferences("phone", Context.MODE_PRIVATE);
        assertEquals(id, phone.getString("memberID", ""));
        assertEquals(mobile, phone.getString("phone", ""));
        SPUtil sp = SPUtil.make(RuntimeEnvironment.getApplication(), mobile);
        // The three values are concatenated so that one comparison checks them all, and the
        // invitation code must be exactly 6 characters long.
        assertEquals(mobile + id + isAuth, sp.getStringData("phone", "") + sp.getStringData("userID", "") + sp.getStringData("isAuth", ""));
        assertEquals(6, sp.getStringData("invitationCode", "").length());
        assertGlobal(mobile, id, isAuth);
    }

    private static void assertGlobal(String mobile, String id, String isAuth) {
        // HSGlobal is checked on its own where only global state is restored, as after a splash
        // resume.
        assertEquals(mobile + id + isAuth, HSGlobal.getInstance().getCellPhone() + HSGlobal.getInstance().getUserID() + HSGlobal.getInstance().getIsAuth());
    }

    @Test
    public void splashStaysWithoutALoginAndResumesASavedOne() {
        SplashActivity splash = start(SplashActivity.class);
        // With no stored login, the splash stays and offers both register and login.
        assertFalse(splash.isFinishing());
        click(splash, R.id.ll_splash_register);
        next(splash, RegisterActivity.class);
        click(splash, R.id.ll_splash_login);
        next(splash, LoginActivity.class);

        String mobile = newMobile();
        String id = registerMember(mobile);
        call("/admin/setAuth", "id", id, "isAuth", "2");
        storeLogin(mobile, id, "2");
        begin(); // the app starts afresh: only the stored login is left
        splash = start(SplashActivity.class);
        // With a stored login, the splash fills HSGlobal from it, starts Home in a new task and
        // finishes itself.
        assertTrue(splash.isFinishing());
        assertGlobal(mobile, id, "2");
        assertStartedInANewTask(splash);
        HomeActivity home = next(splash, HomeActivity.class);
        // Home shows the label for status "2", which was set on the server before the login was
        // stored.
        assertEquals("重新认证账号", text(home, R.id.tv_home_status));
    }

    @Test
    public void registersWithTheSmsCodeAndShowsTheAgreement() {
        SplashActivity splash = start(SplashActivity.class);
        click(splash, R.id.ll_splash_register);
        RegisterActivity register = next(splash, RegisterActivity.class);
        assertEquals("注册", text(register, R.id.top_title));
        click(register, R.id.tv_register_send_vertifycode);
        expectToast("电话号码不能为空");
        // An 11-digit number can still fail the format check.
        type(register, R.id.et_register_phone, "12345678901");
        click(register, R.id.tv_register_send_vertifycode);
        expectToast("电话号码格式错误");

        String mobile = newMobile();
        // Dropping the first digit leaves a number one digit short, which keeps the button
        // unclickable even with a code typed.
        type(register, R.id.et_register_phone, mobile.substring(1));
        type(register, R.id.et_register_vertifycode, "1234");
        View button = register.findViewById(R.id.rl_register_bg);
        assertFalse(button.isClickable()); // 10 characters of phone
        type(register, R.id.et_register_phone, mobile);
        click(register, R.id.tv_register_send_vertifycode);
        expectToast("获取验证码成功");
        // After a send, the button counts down from 59s.
        assertEquals("59s", text(register, R.id.tv_register_send_vertifycode));
        // idleFor advances the main looper's clock by 60 s, so the countdown ends and the send
        // label returns without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("发送验证码", text(register, R.id.tv_register_send_vertifycode));

        assertTrue(button.isClickable());
        // The code "1234" typed earlier is wrong.
        click(register, R.id.rl_register_bg);
        expectToast("验证码错误或已失效");
        type(register, R.id.et_register_vertifycode, smsCode(mobile));
        click(register, R.id.rl_register_bg);
        opened(register, RegisterPersonInfoActivity.class);
        // The new id is read from HSGlobal, and the server's record for that id must carry the
        // mobile.
        String id = HSGlobal.getInstance().getUserID();
        assertEquals(mobile, memberInfo(id).get("mobile").getAsString());
        assertStored(mobile, id, "0");
        // The register screen stays open under the profile screen, which lets the same button be
        // tapped again below.
        assertFalse(register.isFinishing());

        click(register, R.id.rl_register_bg); // the same mobile again
        expectToast("该手机号已注册，请直接登录");

        click(register, R.id.tv_register_userprotocol);
        XieYiActivity agreement = next(register, XieYiActivity.class);
        assertEquals("用户协议", text(agreement, R.id.top_title));
        WebView page = (WebView) agreement.findViewById(R.id.wv_xieyi);
        // The agreement is a page bundled in the app's assets.
        assertEquals("file:///android_asset/luoboxieyi.html", shadowOf(page).getLastLoadedUrl());
        click(agreement, R.id.top_back);
        assertTrue(agreement.isFinishing());
    }

    @Test // an SMS or register reply that is no JSON, or a refusal without res, reads as a network failure
    public void brokenRepliesReadAsNetworkFailures() {
        // Each body uses a fresh register screen, and both the SMS request and the regist request
        // fail with the same toast.
        for (String body : new String[]{"<html>error</html>", "{\"code\":\"1\"}"}) {
            RegisterActivity register = start(RegisterActivity.class);
            type(register, R.id.et_register_phone, newMobile());
            type(register, R.id.et_register_vertifycode, "1234");
            failNext("sendSMS", "", body);
            click(register, R.id.tv_register_send_vertifycode);
            expectToast("网络连接失败");
            failNext("regist", "", body);
            click(register, R.id.rl_register_bg);
            expectToast("网络连接失败");
        }
    }

    @Test
    public void logsInWithTheSmsCodeAndStoresTheLoginAsRegisterDoes() {
        SplashActivity splash = start(SplashActivity.class);
        click(splash, R.id.ll_splash_login);
        LoginActivity login = next(splash, LoginActivity.class);
        click(login, R.id.tv_login_login);
        expectToast("电话号码不能为空");
        type(login, R.id.et_login_phone, "1380000");
        click(login, R.id.tv_login_login);
        expectToast("电话号码格式错误");

        String stranger = newMobile();
        type(login, R.id.et_login_phone, stranger);
        // A well-formed number without a code is stopped locally before any registration check.
        click(login, R.id.tv_login_login);
        expectToast("请输入验证码");
        click(login, R.id.tv_login_send_vertifycode);
        expectToast("获取验证码成功");
        type(login, R.id.et_login_vertifycode, smsCode(stranger));
        click(login, R.id.tv_login_login);
        // A correct code for an unregistered number is refused because the number is not
        // registered.
        expectToast("该手机号未注册，请先注册");

        String mobile = newMobile();
        String id = registerMember(mobile);
        // The server status is set to "1" before the login, so the login must store "1".
        call("/admin/setAuth", "id", id, "isAuth", "1");
        type(login, R.id.et_login_phone, mobile);
        click(login, R.id.tv_login_send_vertifycode);
        expectToast("获取验证码成功");
        type(login, R.id.et_login_vertifycode, "1");
        click(login, R.id.tv_login_login);
        expectToast("验证码错误或已失效");
        type(login, R.id.et_login_vertifycode, smsCode(mobile));
        click(login, R.id.tv_login_login);
        // A successful login finishes the screen, stores the login as registering does, and opens
        // Home in a new task with the label hidden for status "1".
        waitFor(login::isFinishing);
        assertStored(mobile, id, "1");
        assertStartedInANewTask(login);
        HomeActivity home = next(login, HomeActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.tv_home_status).getVisibility());
    }
}
