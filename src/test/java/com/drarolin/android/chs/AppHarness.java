package com.drarolin.android.chs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarolin.android.chs.lielie.LieLieActivity;
import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import lbls.server.LblsServer;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend replacement (started once per JVM, before the app's URL
 * constants load), calls to it and its operator endpoints, waiting for the app's replies, and the
 * steps on screens that more than one test class takes.
 */
public final class AppHarness {

    public static final String ID_CARD = "11010519491231002X";
    private static int mobiles = (int) (System.nanoTime() % 10000000);

    private AppHarness() {
    }

    /** Starts the backend once and resets what the app keeps in memory between tests. */
    public static void begin() {
        if (System.getProperty("lbls.host") == null) {
            System.setProperty("lbls.host", "http://127.0.0.1:" + LblsServer.start(0).port());
        }
        try {
            Field instance = HSGlobal.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        ShadowToast.reset();
        Robolectric.setupContentProvider(MediaScanner.class, "media");
    }

    /**
     * The device's media provider, as far as starting the camera needs it: Android hands a file://
     * camera output to it to scan, and the scanned file keeps its file:// address here.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    public static String newMobile() {
        return String.format("138%08d", ++mobiles % 100000000);
    }

    /** POSTs a form to the backend (path below lbls.host) and returns the answer's envelope. */
    public static JsonObject call(String path, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("lbls.host") + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static JsonObject service(String name, String... keyValues) {
        return call("/lblsapp-service/lbls/service/" + name + ".json", keyValues);
    }

    public static JsonElement data(JsonObject answer) {
        return answer.getAsJsonObject("res").get("data");
    }

    /** The next call of the service answers HTTP status with body as it is (a failing backend). */
    public static void failNext(String name, String status, String body) {
        call("/admin/failNext", "name", name, "status", status, "body", body);
    }

    public static String smsCode(String mobile) {
        return data(call("/admin/smsCode", "mobile", mobile)).getAsString();
    }

    /** Registers a member through the backend and returns its id. */
    public static String registerMember(String mobile) {
        service("sendSMS", "mobile", mobile);
        return data(service("regist", "mobile", mobile, "verifyCode", smsCode(mobile))).getAsJsonObject().get("id").getAsString();
    }

    /** Stores a login as RegisterActivity and LoginActivity do, so the app starts logged in. */
    public static void storeLogin(String mobile, String id, String isAuth) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("phone", Context.MODE_PRIVATE).edit().putString("memberID", id).putString("phone", mobile).commit();
        SPUtil sp = SPUtil.make(context, mobile);
        sp.setStringData("phone", mobile);
        sp.setStringData("userID", id);
        sp.setStringData("isAuth", isAuth);
        HSGlobal.getInstance().setCellPhone(mobile);
        HSGlobal.getInstance().setUserID(id);
        HSGlobal.getInstance().setIsAuth(isAuth);
    }

    /** A certified member (status "1"), logged in. */
    public static String certifiedLogin(String mobile) {
        String id = registerMember(mobile);
        certify(id, "1");
        storeLogin(mobile, id, "1");
        HSGlobal.getInstance().setCompany("测试科技有限公司");
        return id;
    }

    /** A logged-in member, not certified. */
    public static String uncertifiedLogin() {
        String mobile = newMobile();
        String id = registerMember(mobile);
        storeLogin(mobile, id, "0");
        return id;
    }

    /**
     * A member who sent the certification data (the backend stores the company only with such a
     * submission) and whose status the operator then set.
     */
    public static void certify(String id, String isAuth) {
        service("updateMemberInfo", "id", id, "realName", "张三丰", "idCard", ID_CARD, "company", "测试科技有限公司",
                "position", "总经理", "idCardPhoto", "/files/id.jpg", "qyyyzzPhoto", "/files/licence.jpg", "qyrzsqPhoto", "");
        call("/admin/setAuth", "id", id, "isAuth", isAuth);
    }

    public static JsonObject memberInfo(String id) {
        return data(service("queryMemberInfoById", "id", id)).getAsJsonObject();
    }

    public static String account(String memberId, String key) {
        return data(service("queryMemberAccountByMemberId", "memberId", memberId)).getAsJsonObject().get(key).getAsString();
    }

    /** An Alipay recharge, paid as the pay centre's notify would: balance and invoiceable amount rise by the total. */
    public static void recharge(String memberId, String total) {
        call("/admin/payOrder", "id", data(service("saveOrderInfo", "memberId", memberId, "orderPayType", "ALIPAY",
                "orderType", "RECHARGE", "orderTotal", total)).getAsJsonObject().get("id").getAsString());
    }

    /** Buys one of the goods (1 base, 2 detail, 4 ten details) by Alipay, paid as the pay centre would. */
    public static void buy(String memberId, String goodsId, String total) {
        JsonObject order = data(service("saveOrderInfo", "memberId", memberId, "orderPayType", "ALIPAY",
                "orderType", "PURCHASE", "orderTotal", total, "orderItemsList[0].buyNumber", "1",
                "orderItemsList[0].goodsId", goodsId)).getAsJsonObject();
        call("/admin/payOrder", "id", order.get("id").getAsString());
    }

    /** A new empty report of the member; returns its id. */
    public static String newReport(String memberId) {
        return data(service("saveReqCreditReport", "memberId", memberId)).getAsJsonObject().get("id").getAsString();
    }

    public static JsonObject newestOrder(String memberId) {
        return data(service("queryOrderInfoList", "memberId", memberId, "page", "1", "pageSize", "1")).getAsJsonArray().get(0).getAsJsonObject();
    }

    /** The HTTP client the app's requests go through (the okhttputils stand-in's). */
    public static OkHttpClient appClient() throws ReflectiveOperationException {
        Field client = OkHttpUtils.class.getDeclaredField("CLIENT");
        client.setAccessible(true);
        return (OkHttpClient) client.get(null);
    }

    public static JsonObject report(String memberId, String id) {
        return data(service("queryReqCreditReportById", "memberId", memberId, "id", id)).getAsJsonObject();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's replies come from other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
            assertTrue("condition not met in time", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the toast, then clears the toasts so the next expectation sees only newer ones. */
    public static void expectToast(String text) {
        waitForToast(text);
        ShadowToast.reset();
    }

    /**
     * Takes the steps in order, each {field id, text, toast}: types the text into the field, submits
     * with the given button and checks that the submit gave that toast (the step's text names a failure).
     */
    public static void assertChecksInOrder(Activity screen, int submit, Object[][] steps) {
        for (Object[] step : steps) {
            type(screen, (Integer) step[0], (String) step[1]);
            ShadowToast.reset();
            click(screen, submit);
            assertEquals(step[1] + "", step[2], ShadowToast.getTextOfLatestToast());
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent == intent) {
            shadowOf(from).getNextStartedActivityForResult(); // the same start, also listed with the starts for a result
        }
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return start(expected, intent);
    }

    /** Checks that the activity from starts next in a new task that clears the old one. */
    public static void assertStartedInANewTask(Activity from) {
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, shadowOf(from).peekNextStartedActivity().getFlags() & flags);
    }

    /** Waits until the activity from starts one of class cls next (its request answered), and starts it. */
    public static <T extends Activity> T opened(final Activity from, final Class<T> cls) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return next(from, cls);
    }

    /** Starts the screen the caller asked a result of, acts on it, and hands its result back, waiting for each step. */
    public static <T extends Activity> T forResult(final Activity caller, Class<T> cls, Consumer<T> act) {
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        final T child = next(caller, cls);
        act.accept(child);
        waitFor(child::isFinishing);
        shadowOf(caller).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
        return child;
    }

    /**
     * Starts the screen that from has already asked a result of, without waiting; {@link #handBack}
     * returns its result.
     */
    public static <T extends Activity> T forResult(Activity from, Class<T> cls) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), request.getComponent().getClassName());
        return start(cls, request);
    }

    /** Hands the screen's result back to the one that asked for it; the screen must have finished already. */
    public static void handBack(Activity from, Activity to) {
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle();
    }

    /**
     * Plays the part of the camera, the gallery or the crop screen for the request the activity
     * started last: writes a small JPEG where that screen would and answers RESULT_OK.
     */
    public static void answerPicture(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue("no request for a picture", request != null);
        if (shadowOf(activity).peekNextStartedActivity() == request.intent) {
            shadowOf(activity).getNextStartedActivity(); // the same start, also listed with the plain starts
        }
        Intent intent = request.intent;
        try {
            Intent result = new Intent();
            if (Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
                File picked = File.createTempFile("picked", ".jpg");
                writeJpeg(picked);
                result.setData(Uri.fromFile(picked));
            } else {
                writeJpeg(new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            }
            shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    private static void writeJpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view under root that shows the given text. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Submits the certification screen as it is filled. */
    public static void submitCertification(Activity confirm) {
        click(confirm, R.id.rl_confirm_submit);
    }

    /** Taps a button of the dialog shown last, after checking that it asks the given question. */
    public static void answer(String question, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.tv_alert_title)).getText().toString());
        dialog.findViewById(button).performClick();
        idle();
    }

    private static ListView listOfLatestDialog() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_listview);
    }

    /** Taps the entry at position of the list dialog shown last, and returns its text. */
    public static String pick(int position) {
        ListView list = listOfLatestDialog();
        list.performItemClick(null, position, position);
        idle();
        return (String) list.getItemAtPosition(position);
    }

    /** Taps every entry with the given text of the list dialog shown last. */
    public static void pick(String entry) {
        ListView list = listOfLatestDialog();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** A touch drag on the view through the given heights: down at the first, up at the last. */
    public static void drag(View view, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
        }
        idle();
    }

    /** Pulls the refresh layout down (refresh) from the list's top or up (load more) from its end. */
    public static void pull(Activity activity, boolean down) {
        ListView list = activity.findViewById(R.id.content_view);
        list.setSelection(down ? 0 : list.getCount() - 1);
        idle();
        drag(activity.findViewById(R.id.refresh_view), down ? new float[]{10, 40, 400, 400} : new float[]{400, 370, 10, 10});
    }

    // ------------------------------------------------------------------ the credit-report form

    /** A form for a new report, as the create buttons leave it. */
    public static LieLieActivity newForm(String memberId) {
        HSGlobal.getInstance().setReportId(newReport(memberId));
        return start(LieLieActivity.class);
    }

    /** Fills the report form, leaves it and saves the draft; returns the report as saved. */
    public static JsonObject saveDraft(LieLieActivity form, String memberId) {
        fillReportForm(form);
        click(form, R.id.top_back);
        answer("该报告未提交，是否保存修改?", R.id.tv_alert_quren);
        waitForToast("保存成功");
        return report(memberId, HSGlobal.getInstance().getReportId());
    }

    public static void fillReportForm(Activity form) {
        type(form, R.id.et_confirm_name, "张三丰");
        type(form, R.id.et_confirm_shenfenzheng, ID_CARD);
        type(form, R.id.et_confirm_phone, "13800138000");
        type(form, R.id.et_confirm_zhiwei, "经理");
        uploadAuthorisationPhoto(form);
    }

    /** Camera, crop, upload. */
    private static void uploadAuthorisationPhoto(final Activity form) {
        click(form, R.id.rl_confirm_upload_shenfenzheng);
        withText(form.getWindow().getDecorView(), "拍照").performClick();
        idle();
        answerPicture(form);
        answerPicture(form);
        waitFor(() -> form.findViewById(R.id.iv_lielie_upload_shouquanzhengshu).getVisibility() == View.VISIBLE);
    }
}
