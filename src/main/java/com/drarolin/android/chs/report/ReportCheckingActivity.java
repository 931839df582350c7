/*
 * Shows the report checking screen by setting its layout once BaseActivity's onCreate has run;
 * nothing else is set up.
 */
package com.drarolin.android.chs.report;

import android.os.Bundle;

import com.drarolin.android.chs.R;
import com.drarolin.android.chs.base.BaseActivity;

public class ReportCheckingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_checking);
    }
}
