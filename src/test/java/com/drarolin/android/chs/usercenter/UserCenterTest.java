/*
 * Robolectric tests of the user centre as a member reaches it from Home, checking both what the
 * screens show and what the backend stores. setUp only registers a member; each test sets the
 * certification state it needs with certify and passes the matching isAuth to centre(), which
 * stores the login and opens the centre. Tests then walk from the centre into profile detail,
 * certification, feedback and settings, and check the saved values through memberInfo.
 */
package com.drarolin.android.chs.usercenter;

import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.drarolin.android.chs.AppHarness;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.login.HomeActivity;
import com.drarolin.android.chs.login.UserConfirmActivity;
import com.drarolin.android.chs.setting.AboutActivity;
import com.drarolin.android.chs.setting.XieYiActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre, profile detail, certification from there, feedback and settings. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * A new instance per test gives each test its own mobile number and member.
     */
    private final String mobile = newMobile();
    private String id;

    @Before
    public void setUp() {
        begin();
        id = registerMember(mobile);
    }

    /** The user centre as the member reaches it: Home, then "我的". */
    private UserCenterActivity centre(String isAuth) {
        // The login, with the given certification state, is stored before Home starts, so the
        // centre opens already showing that state.
        storeLogin(mobile, id, isAuth);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.rl_home_usercenter);
        return opened(home, UserCenterActivity.class);
    }

    // Summary; the detail screen uploads an avatar, sets gender, industry and
    // name, saves them on the server and hands them back; the avatar is then the server's file.
    @Test
    public void profileIsEditedSavedAndShownInTheSummary() {
        // The recharge makes both the balance and the invoiceable amount show 500.00元.
        recharge(id, "500");
        UserCenterActivity centre = centre("0");
        assertEquals("未设置", text(centre, R.id.tv_usercenter_info_name));
        assertEquals("未认证", text(centre, R.id.tv_usercenter_info_status));
        assertEquals("立刻认证", text(centre, R.id.tv_usercenter_info_reconfirm));
        assertEquals("500.00元", text(centre, R.id.tv_usercenter_yue));
        assertEquals("500.00元", text(centre, R.id.tv_usercenter_fapiao));

        click(centre, R.id.rl_usercenter_info_bg);
        // The block runs on the opened detail screen; the assertions after it read the centre
        // again, and its name already shows the saved value.
        forResult(centre, UserDetailActivity.class, detail -> {
            click(detail, R.id.rl_user_detail_photo);
            withText(detail.getWindow().getDecorView(), "拍照").performClick();
            idle();
            answerPicture(detail); // camera
            answerPicture(detail); // crop
            // The next click waits until the latest dialog is no longer showing.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            click(detail, R.id.rl_user_detail_gender);
            pick("女");
            click(detail, R.id.rl_user_detail_hangye);
            pick("金融业");
            type(detail, R.id.et_save_name, "李四光");
            click(detail, R.id.top_submit);
        });
        assertEquals("李四光", text(centre, R.id.tv_usercenter_info_name));
        JsonObject m = memberInfo(id);
        assertEquals("李四光", m.get("realName").getAsString());
        assertEquals("FEMALE", m.get("sex").getAsString());
        assertEquals("金融业", m.get("industry").getAsString());
        // The saved photo is a path under /files/ on the server, not the local file.
        assertTrue(m.get("facePhoto").getAsString().startsWith("/files/"));

        // The centre is opened again so it loads the avatar from the saved photo path.
        final ImageView avatar = centre("0").findViewById(R.id.ci_image_touxiang);
        waitFor(() -> avatar.getDrawable() instanceof GlideDrawable); // fetched from lbls.host + facePhoto
    }

    // "重新认证" of a refused member opens certification; after the submit the centre shows "审核中".
    @Test
    public void certificationFromTheCentreShowsInReview() {
        // Status "2" is shown in the centre as 未通过, with the reconfirm link.
        certify(id, "2");
        UserCenterActivity centre = centre("2");
        assertEquals("未通过", text(centre, R.id.tv_usercenter_info_status));
        click(centre, R.id.tv_usercenter_info_reconfirm);
        // The certification form is filled and submitted by the shared harness step.
        forResult(centre, UserConfirmActivity.class, AppHarness::submitCertification);
        assertEquals("审核中", text(centre, R.id.tv_usercenter_info_status));
        assertEquals(View.GONE, centre.findViewById(R.id.tv_usercenter_info_reconfirm).getVisibility());
        // After the submit the company is held globally, and the backend status is "3", which the
        // centre shows as 审核中.
        assertEquals("测试科技有限公司", HSGlobal.getInstance().getCompany());
        assertEquals("3", memberInfo(id).get("isAuth").getAsString());
    }

    // Status "0" may edit but can't view the certification; a certified
    // member can't edit and sees the certification read-only.
    @Test
    public void certificationInfoIsReadOnlyAndRefusedBeforeCertification() {
        // An uncertified member sees the submit button and may edit, but viewing certification is
        // refused with a toast.
        UserDetailActivity detail = detail(centre("0"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.top_submit).getVisibility());
        click(detail, R.id.rl_user_detail_confirm);
        assertEquals("当前用户暂未认证，无法查看", ShadowToast.getTextOfLatestToast());

        certify(id, "1");
        UserCenterActivity centre = centre("1");
        // A certified member has no status label in the centre.
        assertEquals(View.GONE, centre.findViewById(R.id.tv_usercenter_info_status).getVisibility());
        detail = detail(centre);
        // The detail screen is read-only here: no submit and a gender row that can't be clicked.
        assertEquals(View.GONE, detail.findViewById(R.id.top_submit).getVisibility());
        assertFalse(detail.findViewById(R.id.rl_user_detail_gender).isClickable());
        click(detail, R.id.rl_user_detail_confirm);
        UserConfirmActivity confirm = opened(detail, UserConfirmActivity.class);
        assertEquals("认证信息", text(confirm, R.id.top_title));
        assertEquals("测试科技有限公司", text(confirm, R.id.et_confirm_company_name));
        assertFalse(confirm.findViewById(R.id.et_confirm_name).isEnabled());
        // The certification screen opens titled 认证信息, filled from the server, with fields disabled
        // and no submit row.
        assertEquals(View.GONE, confirm.findViewById(R.id.rl_confirm_submit).getVisibility());
    }

    private static UserDetailActivity detail(UserCenterActivity centre) {
        // Opens the profile detail from the centre's header row.
        click(centre, R.id.rl_usercenter_info_bg);
        return opened(centre, UserDetailActivity.class);
    }

    // Feedback: empty text refused, text saved on the server.
    @Test
    public void feedbackIsRefusedEmptyAndSaved() {
        UserCenterActivity centre = centre("0");
        click(centre, R.id.rl_usercenter_fankui);
        UserFankuiActivity feedback = opened(centre, UserFankuiActivity.class);
        // An empty submit is refused before anything is sent.
        click(feedback, R.id.top_submit);
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_fankui_content, "希望增加发票电子版");
        click(feedback, R.id.top_submit);
        // The screen closes only after the server confirms with 提交成功.
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
    }

    // Settings open About (the app's version) and the agreement.
    @Test
    public void settingsOpenAboutAndTheAgreement() {
        UserCenterActivity centre = centre("0");
        click(centre, R.id.rl_usercenter_setting);
        UserSettingActivity settings = opened(centre, UserSettingActivity.class);
        click(settings, R.id.rl_setting_about);
        // About shows the app's version, expected as "1.0".
        assertEquals("1.0", text(opened(settings, AboutActivity.class), R.id.tv_abount_version));
        click(settings, R.id.rl_setting_xieyi);
        WebView page = opened(settings, XieYiActivity.class).findViewById(R.id.wv_xieyi);
        // The agreement is a local HTML asset loaded into the WebView.
        assertEquals("file:///android_asset/luoboxieyi.html", shadowOf(page).getLastLoadedUrl());
    }
}
