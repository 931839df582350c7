/*
 * Drives MainActivity's web view through one sequence: the first page load, a back press that
 * navigates within page history, and a file chooser whose picked result is routed to the page's
 * callback. A final back press then closes the activity. The Robolectric shadow supplies the
 * history, counts goBack calls and delivers the activity result.
 */
package com.drarolin.android.chs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.drarolin.android.chs.wapper.TBSWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web shell. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void loadsItsPageWalksBackAndHandsPickedFilesToThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TBSWrapper web = (TBSWrapper) activity.findViewById(R.id.wvUt);
        assertEquals("http://m.app.example", shadowOf(web).getLastLoadedUrl());

        // Two history entries make going back possible, so the next press is expected to call
        // goBack once and leave the activity open.
        shadowOf(web).pushEntryToHistory("http://m.app.example");
        shadowOf(web).pushEntryToHistory("http://m.app.example/page2"); // the page navigated
        back(activity);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // A one-slot array lets the anonymous callback record what the page receives; null means
        // nothing has arrived yet.
        final Uri[][] received = {null};
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        };
        ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) { received[0] = value; }
        };
        // Returning true claims the chooser request, and the activity is then expected to have
        // started a GET_CONTENT intent for a result.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, params));
        ShadowActivity shadow = shadowOf(activity);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());

        Uri picked = Uri.parse("content://media/external/images/1");
        // Request code 7 is not the chooser's, so fetchActivityResult returns false and the page
        // callback is left untouched.
        assertFalse(web.fetchActivityResult(7, Activity.RESULT_OK, new Intent().setData(picked))); // not its request
        assertNull(received[0]);
        // Delivered through the shadow with the chooser's own intent, the result reaches the
        // callback as a one-element array holding the picked Uri.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received[0]);

        // The goBack count stays at 1, so this press did not navigate the page and finished the
        // activity instead.
        back(activity);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends a full key press, down then up, through the activity's normal key dispatch.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
