/*
 * Introduction shown once, on the first open of the app. Its only button closes it; leaving by
 * that button or by back is reported to analytics.
 */
package com.garnevan.azbrowser;

import android.os.Bundle;
import android.view.View;

import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.utils.AnalyticsUtils;

public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AzBrowserApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_intro);

        findViewById(R.id.intro_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.send(IntroActivity.this, AnalyticsUtils.CATEGORY_WATCH_INTRO,
                        AnalyticsUtils.ACTION_SKIP_WHEN_SEE_ALL);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        AnalyticsUtils.send(this, AnalyticsUtils.CATEGORY_WATCH_INTRO,
                AnalyticsUtils.ACTION_SKIP_WHEN_NOT_SEE_ALL);
        super.onBackPressed();
    }
}
