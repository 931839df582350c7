/*
 * WebView with JavaScript on and a plain WebViewClient, so links load inside this view. When the
 * page opens a file input, the chrome client keeps the page's callback and starts the chooser
 * intent from the hosting activity. That activity must pass its results to fetchActivityResult,
 * which answers the callback once and clears it.
 */
package com.drarolin.android.chs.wapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页容器：页面内跳转留在本控件中，页面的文件选择由宿主Activity的结果交回
 */
public class TBSWrapper extends WebView {

    /**
     * Request code that fetchActivityResult matches to pick out the chooser's result.
     */
    public static final int REQUEST_FILE_CHOOSER = 0x5401;

    private ValueCallback<Uri[]> filePathCallback;

    public TBSWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A chooser still waiting is answered with null before being replaced, so the page
                // is not left waiting.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                ((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                // True tells WebView that the callback will be answered.
                return true;
            }
        });
    }

    /**
     * Hands a file picked for the page's file input back to the page; a cancel hands back nothing.
     * Results of requests this view did not start are ignored.
     */
    public boolean fetchActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return false;
        }
        // A cancel, or a result with no data or no URI, answers null.
        Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(picked == null ? null : new Uri[]{picked});
        // Cleared so a repeated result cannot answer the page twice.
        filePathCallback = null;
        return true;
    }
}
