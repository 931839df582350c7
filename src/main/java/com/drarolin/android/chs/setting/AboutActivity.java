/*
 * Shows an about screen with a title, a back button that finishes the activity, and the app's
 * version name. onCreate sets the layout, injects the annotated views, then reads the version from
 * PackageManager. The version text is set only when a name was found; otherwise the layout's own
 * text stays.
 */
package com.drarolin.android.chs.setting;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 关于我们
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.top_back)
    private RelativeLayout top_back;
    @ViewInject(R.id.top_title)
    private TextView top_title;

    @ViewInject(R.id.tv_abount_version)
    private TextView tv_abount_version;

    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must come after setContentView, since injection finds views in that layout, and before
        // the version text is set, which uses an injected field.
        initView();

        getVersionInfo();
        if (versionName != null) {
            tv_abount_version.setText(versionName);
        }


    }

    private void initView() {
        x.view().inject(this);
        top_title.setText("关于我们");
        top_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取版本号等信息
     */
    private void getVersionInfo() {
        // 获取package manager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        String packageName = this.getPackageName();
        // Flag 0 asks for the basic package record, which already carries versionName.
        int flags = 0;
        PackageInfo packageInfo = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags);
            applicationInfo = packageManager.getApplicationInfo(packageName,
                    flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Stays null when the package lookup throws, which leaves versionName null.
        if (packageInfo != null) {
            versionName = packageInfo.versionName;

        }
    }

}
