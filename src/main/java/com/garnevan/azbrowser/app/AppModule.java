/*
 * Supplies the running AzBrowserApp to the injection graph, both as an Application and as a
 * Context.
 */
package com.garnevan.azbrowser.app;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {
    private final AzBrowserApp azBrowserApp;

    public AppModule(AzBrowserApp azBrowserApp) {
        this.azBrowserApp = azBrowserApp;
    }

    @Provides
    public Application provideApplication() {
        return azBrowserApp;
    }

    @Provides
    public Context provideContext() {
        // Gives the application-wide context rather than an activity's, so objects built from it
        // can outlive any one screen.
        return azBrowserApp.getApplicationContext();
    }
}
