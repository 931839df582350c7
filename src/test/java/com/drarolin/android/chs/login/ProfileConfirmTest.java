/*
 * Robolectric tests play the two screens that follow registration tap by tap: the profile form
 * (name, gender, industry, avatar) and the certification form (name, ID card, company, position,
 * document photos). Results are checked against the server's member record and the per-phone
 * store. setUp registers a fresh member and stores its login with status "0". pick drives the list
 * dialogs, and photo plays the camera-or-gallery, crop and upload chain that every image row goes
 * through. Validation toasts are checked in the order the submit raises them, so each step fills
 * in only the field the previous toast asked for.
 */
package com.drarolin.android.chs.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarolin.android.chs.AppHarness;
import com.drarolin.android.chs.R;
import com.drarolin.android.chs.image.ImageActivity;
import com.drarolin.android.chs.utils.ConstansUtil;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;

import static com.drarolin.android.chs.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile after registering and the certification. */
@RunWith(RobolectricTestRunner.class)
public class ProfileConfirmTest {

    private String mobile;
    private String id;

    @Before
    public void setUp() {
        begin();
        mobile = newMobile();
        id = registerMember(mobile);
        storeLogin(mobile, id, "0"); // as registering leaves it
    }

    /** Picks the item at position in the list dialog shown last, checking its title and that it closes; returns the item's text. */
    private static String pick(String title, int position) {
        // The dialog is captured before the pick so that it can afterwards be checked to have
        // closed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.mydialog_title)).getText().toString());
        String picked = AppHarness.pick(position);
        assertFalse(dialog.isShowing());
        return picked;
    }

    /** Taps an upload row, chooses camera or gallery in the sheet, plays that screen and the crop, waits for the upload; returns the photo's file. */
    private static File photo(Activity activity, int row, String source) {
        click(activity, row);
        // The chooser is found by its button text inside the activity's decor view, and idle lets
        // the chosen screen start.
        withText(activity.getWindow().getDecorView(), source).performClick();
        idle();
        // The first answerPicture plays the camera or gallery result. The second, after the crop
        // intent is checked, plays the crop's result, which starts the upload.
        answerPicture(activity);
        // either way the crop screen gets the file the camera writes (the gallery's pick is saved there)
        Intent crop = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // For every row and source, the crop's data URI names the same file: the cell phone
        // followed by upLoad_touxiang.jpg, in a folder named luobo.
        File file = new File(crop.getData().getPath());
        assertEquals("luobo/" + HSGlobal.getInstance().getCellPhone() + "upLoad_touxiang.jpg", file.getParentFile().getName() + "/" + file.getName());
        // A non-empty file shows that the picture was written before the crop started.
        assertTrue(file.length() > 0);
        answerPicture(activity);
        // The upload's progress dialog is the latest dialog, and its closing marks the end of the
        // upload.
        final Dialog upload = ShadowDialog.getLatestDialog();
        waitFor(() -> !upload.isShowing());
        return file;
    }

    private static void assertStartedHome(Activity from) {
        // A profile or certification screen must both start Home in a new task and finish itself.
        assertStartedInANewTask(from);
        assertTrue(from.isFinishing());
    }

    @Test
    public void avatarFromCameraAndGalleryThenSaveSendsTheProfile() throws Exception {
        RegisterPersonInfoActivity info = start(RegisterPersonInfoActivity.class);
        assertEquals("注册信息", text(info, R.id.top_title));
        // Each submit on the incomplete form stops at the first missing field: name, then gender,
        // then industry.
        click(info, R.id.rl_login_login);
        expectToast("请填写姓名");
        type(info, R.id.et_save_name, "李四");
        click(info, R.id.rl_login_login);
        expectToast("请选择性别");
        click(info, R.id.rl_register_gender);
        assertEquals(pick("请选择性别", 1), text(info, R.id.tv_register_gender));
        click(info, R.id.rl_login_login);
        expectToast("请选择行业");
        click(info, R.id.rl_register_hangye);
        String industry = pick("请选择行业", 14);
        // The industry dialog lists ConstansUtil.mDatas_hangye in order, so position 14 yields its
        // 15th entry.
        assertEquals(ConstansUtil.mDatas_hangye.get(14), industry);

        ImageView avatar = (ImageView) info.findViewById(R.id.iv_regist_save_touxiang);
        // The old drawable reference is kept to prove that the gallery path replaced the avatar
        // image.
        Object before = avatar.getDrawable();
        photo(info, R.id.iv_regist_save_touxiang, "从相册选择");
        assertTrue(avatar.getDrawable() != before);
        // The camera path runs second, so its photo is the one the save sends.
        photo(info, R.id.iv_regist_save_touxiang, "拍照");

        click(info, R.id.rl_login_login);
        opened(info, UserConfirmActivity.class);
        JsonObject m = memberInfo(id);
        // Gender position 1 reaches the server as FEMALE, next to the typed name and the picked
        // industry.
        assertEquals("李四FEMALE" + industry, m.get("realName").getAsString() + m.get("sex").getAsString() + m.get("industry").getAsString());
        String face = m.get("facePhoto").getAsString();
        assertTrue(face, face.endsWith("_touxiang"));
        // The size of the cropped file in the cache dir, named from the mobile plus "cropped",
        // must equal the size served at the face path, so the uploaded bytes are the cropped ones.
        long cropped = new File(info.getCacheDir(), mobile + "cropped").length();
        assertEquals(cropped, new URL(System.getProperty("lbls.host") + face).openConnection().getContentLengthLong());
    }

    @Test
    public void skipAndBackKeepTheFilledFieldsLocally() {
        RegisterPersonInfoActivity info = start(RegisterPersonInfoActivity.class);
        type(info, R.id.et_save_name, "王五");
        click(info, R.id.rl_register_gender);
        pick("请选择性别", 2);
        // Skipping opens certification while the profile screen stays open, and the typed name and
        // picked gender are kept locally.
        click(info, R.id.top_submit);
        next(info, UserConfirmActivity.class);
        assertFalse(info.isFinishing());
        SPUtil sp = SPUtil.make(RuntimeEnvironment.getApplication(), mobile);
        assertEquals("王五保密", sp.getStringData("xingming", "") + sp.getStringData("xingbie", ""));
        // Industry was not picked before the skip, so it is stored empty.
        assertEquals("", sp.getStringData("hangye", ""));

        click(info, R.id.rl_register_hangye);
        String industry = pick("请选择行业", 0);
        // Going back finishes the screen and stores the industry picked after the skip.
        click(info, R.id.top_back);
        assertTrue(info.isFinishing());
        assertEquals(industry, sp.getStringData("hangye", ""));
        // Nothing reached the server, so the server's realName is still empty.
        assertEquals("", memberInfo(id).get("realName").getAsString());
    }

    @Test // the checks in their order and the server's refusal
    public void certificationChecksUploadsAndSubmits() {
        UserConfirmActivity confirm = start(UserConfirmActivity.class); // as the profile screen starts it
        assertEquals("用户认证", text(confirm, R.id.top_title));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.top_submit).getVisibility());
        click(confirm, R.id.rl_confirm_submit);
        expectToast("姓名有效长度为4~10个字符");
        type(confirm, R.id.et_confirm_name, "张三丰张三丰"); // a CJK character counts 2
        click(confirm, R.id.rl_confirm_submit);
        expectToast("姓名有效长度为4~10个字符");
        // With CJK characters counted as 2, six characters give 12, which is above 10, while two
        // characters give 4, which is accepted.
        type(confirm, R.id.et_confirm_name, "张三");
        click(confirm, R.id.rl_confirm_submit);
        expectToast("请输入身份证");
        // This 19-character number fails the format check, and ID_CARD from the harness then
        // passes it.
        type(confirm, R.id.et_confirm_shenfenzheng, "110105194912310021X");
        click(confirm, R.id.rl_confirm_submit);
        expectToast("请正确输入身份证号码");
        type(confirm, R.id.et_confirm_shenfenzheng, ID_CARD);
        // "abc" counts 3, below the minimum of 4, while four CJK characters count 8.
        type(confirm, R.id.et_confirm_company_name, "abc");
        click(confirm, R.id.rl_confirm_submit);
        expectToast("公司有效长度为4~128个字符");
        type(confirm, R.id.et_confirm_company_name, "测试科技");
        click(confirm, R.id.rl_confirm_submit);
        expectToast("请选择职位");
        click(confirm, R.id.rl_confirm_zhiwei);
        String position = pick("请选择职位", 6);
        assertEquals(ConstansUtil.mDatas_zhiwei.get(6), text(confirm, R.id.tv_confirm_zhiwei));
        click(confirm, R.id.rl_confirm_submit);
        expectToast("请上传身份证照");

        photo(confirm, R.id.rl_confirm_upload_shenfenzheng, "拍照");
        // After the ID card upload only its thumbnail shows, and the licence thumbnail stays GONE.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.iv_confirm_upload_shenfenzheng).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.iv__confirm_upload_yingyezhizhao).getVisibility());
        click(confirm, R.id.rl_confirm_submit);
        // The ID card photo alone is refused, so the licence and the authorisation certificate are
        // uploaded next.
        expectToast("两种认证方式请任选一种");
        photo(confirm, R.id.rl_confirm_upload_yingyezhizhao, "从相册选择");
        photo(confirm, R.id.rl_confirm_upload_shouquanzhengshu, "拍照");
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.iv__confirm_upload_shouquanzhengshu).getVisibility());

        call("/admin/setAuth", "id", id, "isAuth", "3"); // submitted already, from elsewhere
        // The submit consults the server's current status, so a "3" set elsewhere blocks it and
        // the screen stays open.
        click(confirm, R.id.rl_confirm_submit);
        expectToast("认证审核中，请勿重复提交");
        assertFalse(confirm.isFinishing());
        call("/admin/setAuth", "id", id, "isAuth", "0");
        click(confirm, R.id.rl_confirm_submit);
        // With the status back at "0", the submit goes through and the screen finishes.
        waitFor(confirm::isFinishing);
        assertStartedHome(confirm);
        JsonObject m = memberInfo(id);
        // One concatenated comparison checks the new status together with all four text fields.
        assertEquals("3张三" + ID_CARD + "测试科技" + position, m.get("isAuth").getAsString() + m.get("realName").getAsString()
                + m.get("idCard").getAsString() + m.get("company").getAsString() + m.get("position").getAsString());
        // Each document is stored under a path ending in its own row's suffix.
        assertTrue(m.get("idCardPhoto").getAsString().endsWith("_shenfenzheng"));
        assertTrue(m.get("qyyyzzPhoto").getAsString().endsWith("_yingyezhizhao"));
        assertTrue(m.get("qyrzsqPhoto").getAsString().endsWith("_shouquanzhengshu"));
        // The new status is also written to the per-phone store.
        assertEquals("3", SPUtil.make(RuntimeEnvironment.getApplication(), mobile).getStringData("isAuth", ""));

        HomeActivity home = next(confirm, HomeActivity.class);
        waitFor(() -> "测试科技".equals(SPUtil.make(home, mobile).getStringData("company", ""))); // the server's answer
        // The label shows the pending status that the server returned after the submit.
        assertEquals("帐号认证中", text(home, R.id.tv_home_status));
        assertEquals("3", HSGlobal.getInstance().getIsAuth());
    }

    @Test // the document photos stay in the app's own storage
    public void documentPhotosStayInTheAppsOwnStorage() {
        UserConfirmActivity confirm = start(UserConfirmActivity.class);
        for (String source : new String[]{"拍照", "从相册选择"}) {
            File file = photo(confirm, R.id.rl_confirm_upload_shenfenzheng, source);
            // For both sources, the file lies under getExternalFilesDir(null), the app-specific
            // external directory.
            assertTrue(file.getPath(), file.getPath().startsWith(confirm.getExternalFilesDir(null).getPath()));
        }
    }

    @Test // a submit answered with an empty body, an error page or a refusal without res fails; the next goes through
    public void brokenSubmitRepliesReadAsFailures() {
        // Status "2" makes the home label open certification already filled from the certified
        // record, so the form can be submitted without typing.
        certify(id, "2");
        storeLogin(mobile, id, "2");
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.tv_home_status);
        UserConfirmActivity confirm = opened(home, UserConfirmActivity.class);
        // Each body counts as a failure: an empty body, an HTML page, and JSON without res. Each
        // gives the same toast and leaves the screen open.
        for (String body : new String[]{"", "<html>error</html>", "{\"code\":\"1\"}"}) {
            failNext("updateMemberInfo", "", body);
            click(confirm, R.id.rl_confirm_submit);
            expectToast("网络连接失败");
        }
        assertFalse(confirm.isFinishing());
        // A submit with no failure queued goes through and moves the server's status to "3".
        click(confirm, R.id.rl_confirm_submit);
        waitFor(confirm::isFinishing);
        assertEquals("3", memberInfo(id).get("isAuth").getAsString());
    }

    @Test
    public void samplePhotosSkipAndBack() {
        UserConfirmActivity confirm = start(UserConfirmActivity.class);
        int[] links = {R.id.tv_confirm_checkshow1, R.id.tv_confirm_checkshow2, R.id.tv_confirm_checkshow3};
        String[] titles = {"手持身份证照", "企业营业执照", "企业授权认证书"};
        // Each sample link opens ImageActivity with its document's title and an image, and back
        // closes it again.
        for (int i = 0; i < 3; i++) {
            click(confirm, links[i]);
            ImageActivity sample = next(confirm, ImageActivity.class);
            assertEquals(titles[i], text(sample, R.id.top_title));
            assertNotNull(((ImageView) sample.findViewById(R.id.iv_image)).getDrawable());
            click(sample, R.id.top_back);
            assertTrue(sample.isFinishing());
        }
        // Skipping from certification goes straight to Home in a new task.
        click(confirm, R.id.top_submit);
        assertStartedHome(confirm);
        next(confirm, HomeActivity.class);

        confirm = start(UserConfirmActivity.class);
        // Back only finishes the screen and starts nothing.
        click(confirm, R.id.top_back);
        assertTrue(confirm.isFinishing());
        assertTrue(shadowOf(confirm).peekNextStartedActivity() == null);
    }
}
