/*
 * Base of every screen: fills the shared preference manager, applies the app theme (dark 0,
 * light 1) before the subclass sets its layout, and keeps the status bar hidden or shown as
 * fullScreen says. Subclasses adapt their own views in setUIResourcesBasedOnAppTheme, called once
 * onCreate has bound them, and their menu items in setMenuResourcesBasedOnAppTheme, called from
 * onCreateOptionsMenu, which they call last.
 */
package com.garnevan.azbrowser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.WindowManager;

import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.setting.AppPreferenceManager;

import javax.inject.Inject;

public class BaseActivity extends AppCompatActivity {
    @Inject
    protected AppPreferenceManager mPreferenceManager;

    protected int mAppTheme;
    protected boolean fullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AzBrowserApp.getAppComponent().inject(this);
        mAppTheme = mPreferenceManager.getAppTheme();
        setTheme(mAppTheme == 1 ? R.style.AppTheme_Light : R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        fullScreen = mPreferenceManager.getHideStatusBarEnabled();
        setFullscreen();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setUIResourcesBasedOnAppTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setMenuResourcesBasedOnAppTheme();
        return super.onCreateOptionsMenu(menu);
    }

    protected void setFullscreen() {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected void setUIResourcesBasedOnAppTheme() {
    }

    protected void setMenuResourcesBasedOnAppTheme() {
    }
}
