package com.drarolin.android.chs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarolin.android.chs.utils.HSGlobal;
import com.drarolin.android.chs.utils.SPUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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

import javax.imageio.ImageIO;

import lbls.server.LblsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend replacement (started once per JVM, before the app's URL
 * constants load), calls to it and its operator endpoints, and waiting for the app's replies.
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
        call("/admin/setAuth", "id", id, "isAuth", "1");
        service("updateMemberInfo", "id", id, "realName", "张三丰", "company", "测试科技有限公司");
        storeLogin(mobile, id, "1");
        HSGlobal.getInstance().setCompany("测试科技有限公司");
        return id;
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
        return ((TextView) activity.findViewById(id)).getText().toString();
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
}
