/*
 * Runs the app under Robolectric from a plain main method: main brings up the LblsServer and
 * publishes its address as the lbls.host system property, then runs the start test through JUnit.
 * The test launches one activity and drains the main looper for about a second. It then reads the
 * decor view, printing its tree and drawing it into a PNG.
 */
package com.drarolin.android.chs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import lbls.server.LblsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its Robolectric host (not a test: surefire does not pick it up). It starts the
 * backend replacement on a loopback port, launches the launcher activity, or the one named by
 * -Dactivity=, prints the texts the screen shows and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        LblsServer server = LblsServer.start(0);
        // Set before JUnit runs, so the property is in place when the activity starts. The port is
        // whatever the server reports after being asked for 0.
        System.setProperty("lbls.host", "http://127.0.0.1:" + server.port());
        Result result = JUnitCore.runClasses(AppStart.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // The exit code carries the result: 0 only when every test in the class passed, otherwise
        // 1.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        // An empty property, the default, means the package's launcher intent. Any other value is
        // taken as a class name in that package and builds an explicit intent.
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.drarolin.android.chs")
                : new Intent().setClassName("com.drarolin.android.chs", name);
        // The class is loaded from the intent's component, so one path serves both cases.
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // 40 rounds of idling, each followed by a 25 ms sleep, give about one second for work done
        // off the main thread to post back and run before the screen is read.
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk in which a view that is not VISIBLE is skipped with its whole subtree.
     * WebView is tested before ViewGroup because a WebView is also a ViewGroup, so its last loaded
     * URL is printed instead of descending into it. A TextView with empty text prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  [page] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
