/*
 * Shows the user agreement screen: a fixed title, a WebView that loads a bundled HTML file from
 * the app's assets, and a back button that finishes the activity.
 */
package com.drarolin.android.chs.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class XieYiActivity extends BaseActivity {

    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.top_back)
    private RelativeLayout rl_top_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);

        x.view().inject(this);
        top_title.setText("用户协议");
        WebView webView=(WebView)findViewById(R.id.wv_xieyi);
        // The android_asset path points the WebView at a file packaged in the app's assets folder,
        // so no network is needed.
        webView.loadUrl("file:///android_asset/luoboxieyi.html");
        WebSettings webSettings = webView.getSettings();
        // Shrinks the page text one step below the default size.
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        rl_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only forwards to BaseActivity; nothing extra happens on resume or pause.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
