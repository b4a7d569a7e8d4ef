/*
 * Sets up the process-wide application object. The constructor installs a crash handler that
 * passes every uncaught exception on to the handler that was installed before it. onCreate builds
 * the analytics tracker first. It then publishes the instance and builds the injection graph, and
 * finally injects its own preference field. Other classes reach the graph only through the static
 * getters, which return null until onCreate has run.
 */
package com.garnevan.azbrowser.app;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.setting.AppPreferenceManager;

import javax.inject.Inject;

public class AzBrowserApp extends Application {

    private static AzBrowserApp instance;
    private static AppComponent appComponent;

    private Tracker tracker;

    public static AzBrowserApp getInstance() {
        return instance;
    }

    /**
     * Captured in the constructor before the replacement is installed, so the delegate is the
     * previous default and never this handler itself.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    private Thread.UncaughtExceptionHandler uncaughtHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    defaultExceptionHandler.uncaughtException(thread, ex);
                }
            };

    @Inject AppPreferenceManager preferenceManager;

    public AzBrowserApp() {
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The tracker is built first, before instance and appComponent are set. Setting
        // appComponent before inject(this) is required, because injection runs through the
        // component just stored.
        getTracker();
        instance = this;
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
        appComponent.inject(this);
    }

    /**
     * Builds the tracker lazily on first call. Synchronization makes concurrent first calls share
     * one tracker instead of each creating its own.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(this);
            googleAnalytics.enableAutoActivityReports(this);
            tracker = googleAnalytics.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }
}
