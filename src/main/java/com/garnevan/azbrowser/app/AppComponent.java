/*
 * Declares every class that receives shared objects from one application-wide injection graph
 * built from AppModule. Each inject method takes an already-constructed object, such as an
 * activity, service, view or adapter, and fills its @Inject fields. The objects are not created
 * through this interface. AzBrowserApp builds the graph once in onCreate and exposes it through a
 * static getter. Callers are then expected to pass themselves to the matching inject method before
 * they use any injected field.
 */
package com.garnevan.azbrowser.app;

import com.garnevan.azbrowser.BaseActivity;
import com.garnevan.azbrowser.IntroActivity;
import com.garnevan.azbrowser.MainActivity;
import com.garnevan.azbrowser.bookmark.BookmarkAdapter;
import com.garnevan.azbrowser.browser.CustomWebView;
import com.garnevan.azbrowser.browser.CustomWebViewClient;
import com.garnevan.azbrowser.browser.Host;
import com.garnevan.azbrowser.browser.SearchEngineAdapter;
import com.garnevan.azbrowser.download.DownloadActivity;
import com.garnevan.azbrowser.download.DownloadAdapter;
import com.garnevan.azbrowser.download.DownloadFilterDialog;
import com.garnevan.azbrowser.download.DownloadItems;
import com.garnevan.azbrowser.download.DownloadService;
import com.garnevan.azbrowser.download.core.mainWorker.AsyncStartDownload;
import com.garnevan.azbrowser.multitab.TabManagerActivity;
import com.garnevan.azbrowser.multitab.TabManagerAdapter;
import com.garnevan.azbrowser.player.PlayerService;
import com.garnevan.azbrowser.setting.DirectoryPreference;
import com.garnevan.azbrowser.setting.SettingFragment;
import com.garnevan.azbrowser.utils.DirectorySelector;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {AppModule.class})
public interface AppComponent {
    // Injection follows the declared parameter type. For example, passing a subclass of
    // BaseActivity to inject(BaseActivity) fills only the fields that BaseActivity declares, so a
    // new injectable class needs its own method here.
    void inject(Host host);

    void inject(MainActivity mainActivity);

    void inject(BaseActivity baseActivity);

    void inject(AzBrowserApp azBrowserApp);

    void inject(CustomWebView customWebView);

    void inject(IntroActivity activity);

    void inject(PlayerService playerService);

    void inject(DownloadService downloadService);

    void inject(DownloadActivity activity);

    void inject(SettingFragment fragment);

    void inject(AsyncStartDownload asyncStartDownload);

    void inject(TabManagerActivity tabManagerActivity);

    void inject(CustomWebViewClient customWebViewClient);

    void inject(BookmarkAdapter bookmarkAdapter);

    void inject(DirectorySelector directorySelector);

    void inject(DownloadAdapter downloadAdapter);

    void inject(DownloadFilterDialog downloadFilterDialog);

    void inject(TabManagerAdapter tabManagerAdapter);

    void inject(DownloadItems downloadItems);

    void inject(DirectoryPreference directoryPreference);

    void inject(SearchEngineAdapter searchEngineAdapter);
}
