package com.garnevan.azbrowser.setting;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.garnevan.azbrowser.BaseActivity;
import com.garnevan.azbrowser.R;

/**
 * Hosts SettingFragment. It always closes with RESULT_OK, so MainActivity re-reads the search
 * engine, theme and text size that may have changed here.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setResult(RESULT_OK);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a recreate (theme change) the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.setting_container, new SettingFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setUIResourcesBasedOnAppTheme() {
        if (mAppTheme == 1) {
            findViewById(R.id.setting_container).setBackgroundResource(R.color.light_gray);
        }
    }
}
