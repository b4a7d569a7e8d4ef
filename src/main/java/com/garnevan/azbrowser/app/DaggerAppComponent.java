/*
 * Implements AppComponent by wiring one fixed graph at construction. The builder must receive an
 * AppModule. initialize then creates the context provider from it, wraps the preference manager,
 * download manager and tab manager factories so each is built once, and hands those providers to
 * one members injector per injectable type. Each inject method only forwards to its stored
 * injector, so all objects injected through one component share the same three managers. The graph
 * is never rebuilt; every field is assigned exactly once in initialize.
 */
package com.garnevan.azbrowser.app;

import android.content.Context;

import com.garnevan.azbrowser.BaseActivity;
import com.garnevan.azbrowser.BaseActivity_MembersInjector;
import com.garnevan.azbrowser.IntroActivity;
import com.garnevan.azbrowser.IntroActivity_MembersInjector;
import com.garnevan.azbrowser.MainActivity;
import com.garnevan.azbrowser.MainActivity_MembersInjector;
import com.garnevan.azbrowser.bookmark.BookmarkAdapter;
import com.garnevan.azbrowser.bookmark.BookmarkAdapter_MembersInjector;
import com.garnevan.azbrowser.browser.CustomWebView;
import com.garnevan.azbrowser.browser.CustomWebViewClient;
import com.garnevan.azbrowser.browser.CustomWebViewClient_MembersInjector;
import com.garnevan.azbrowser.browser.CustomWebView_MembersInjector;
import com.garnevan.azbrowser.browser.Host;
import com.garnevan.azbrowser.browser.Host_MembersInjector;
import com.garnevan.azbrowser.browser.SearchEngineAdapter;
import com.garnevan.azbrowser.browser.SearchEngineAdapter_MembersInjector;
import com.garnevan.azbrowser.download.DownloadActivity;
import com.garnevan.azbrowser.download.DownloadActivity_MembersInjector;
import com.garnevan.azbrowser.download.DownloadAdapter;
import com.garnevan.azbrowser.download.DownloadAdapter_MembersInjector;
import com.garnevan.azbrowser.download.DownloadFilterDialog;
import com.garnevan.azbrowser.download.DownloadFilterDialog_MembersInjector;
import com.garnevan.azbrowser.download.DownloadItems;
import com.garnevan.azbrowser.download.DownloadItems_MembersInjector;
import com.garnevan.azbrowser.download.DownloadManager;
import com.garnevan.azbrowser.download.DownloadManager_Factory;
import com.garnevan.azbrowser.download.DownloadService;
import com.garnevan.azbrowser.download.DownloadService_MembersInjector;
import com.garnevan.azbrowser.download.core.mainWorker.AsyncStartDownload;
import com.garnevan.azbrowser.download.core.mainWorker.AsyncStartDownload_MembersInjector;
import com.garnevan.azbrowser.multitab.TabManager;
import com.garnevan.azbrowser.multitab.TabManagerActivity;
import com.garnevan.azbrowser.multitab.TabManagerActivity_MembersInjector;
import com.garnevan.azbrowser.multitab.TabManagerAdapter;
import com.garnevan.azbrowser.multitab.TabManagerAdapter_MembersInjector;
import com.garnevan.azbrowser.multitab.TabManager_Factory;
import com.garnevan.azbrowser.player.PlayerService;
import com.garnevan.azbrowser.player.PlayerService_MembersInjector;
import com.garnevan.azbrowser.setting.AppPreferenceManager;
import com.garnevan.azbrowser.setting.AppPreferenceManager_Factory;
import com.garnevan.azbrowser.setting.DirectoryPreference;
import com.garnevan.azbrowser.setting.DirectoryPreference_MembersInjector;
import com.garnevan.azbrowser.setting.SettingFragment;
import com.garnevan.azbrowser.setting.SettingFragment_MembersInjector;
import com.garnevan.azbrowser.utils.DirectorySelector;
import com.garnevan.azbrowser.utils.DirectorySelector_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Unscoped, so each request calls the module's provideContext again; it always returns the same
   * application context.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Wrapped in DoubleCheck, so the first get() builds the manager and every later get() on this
   * component returns that same instance. This is why every injected class sees the same
   * preferences object.
   */
  private Provider<AppPreferenceManager> appPreferenceManagerProvider;

  /**
   * One injector per type, created once and reused for every inject call of that type.
   */
  private MembersInjector<Host> hostMembersInjector;

  private Provider<DownloadManager> downloadManagerProvider;

  private Provider<TabManager> tabManagerProvider;

  private MembersInjector<MainActivity> mainActivityMembersInjector;

  private MembersInjector<BaseActivity> baseActivityMembersInjector;

  private MembersInjector<AzBrowserApp> azBrowserAppMembersInjector;

  private MembersInjector<CustomWebView> customWebViewMembersInjector;

  private MembersInjector<IntroActivity> introActivityMembersInjector;

  private MembersInjector<PlayerService> playerServiceMembersInjector;

  private MembersInjector<DownloadService> downloadServiceMembersInjector;

  private MembersInjector<DownloadActivity> downloadActivityMembersInjector;

  private MembersInjector<SettingFragment> settingFragmentMembersInjector;

  private MembersInjector<AsyncStartDownload> asyncStartDownloadMembersInjector;

  private MembersInjector<TabManagerActivity> tabManagerActivityMembersInjector;

  private MembersInjector<CustomWebViewClient> customWebViewClientMembersInjector;

  private MembersInjector<BookmarkAdapter> bookmarkAdapterMembersInjector;

  private MembersInjector<DirectorySelector> directorySelectorMembersInjector;

  private MembersInjector<DownloadAdapter> downloadAdapterMembersInjector;

  private MembersInjector<DownloadFilterDialog> downloadFilterDialogMembersInjector;

  private MembersInjector<TabManagerAdapter> tabManagerAdapterMembersInjector;

  private MembersInjector<DownloadItems> downloadItemsMembersInjector;

  private MembersInjector<DirectoryPreference> directoryPreferenceMembersInjector;

  private MembersInjector<SearchEngineAdapter> searchEngineAdapterMembersInjector;

  /**
   * Private, so a component can be obtained only through Builder.build, which first checks that
   * the module is set.
   */
  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Each builder yields a separate component with its own singletons; the application keeps
   * exactly one.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each provider is assigned before any injector that takes it. Reordering
   * would hand null providers to the create methods and leave those fields unfillable.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.provideContextProvider = AppModule_ProvideContextFactory.create(builder.appModule);

    // Built from the application context, so the single shared manager never holds an activity.
    this.appPreferenceManagerProvider =
        DoubleCheck.provider(AppPreferenceManager_Factory.create(provideContextProvider));

    this.hostMembersInjector = Host_MembersInjector.create(appPreferenceManagerProvider);

    // Also built from the application context and double-checked, so the download service,
    // activity, items and async starter all share one manager.
    this.downloadManagerProvider =
        DoubleCheck.provider(DownloadManager_Factory.create(provideContextProvider));

    // The factory takes no inputs, and DoubleCheck makes the tab manager a single shared instance.
    // This lets MainActivity, TabManagerActivity and TabManagerAdapter all see the same tabs.
    this.tabManagerProvider = DoubleCheck.provider(TabManager_Factory.create());

    // MainActivity is the one type that receives all three shared managers.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            appPreferenceManagerProvider, downloadManagerProvider, tabManagerProvider);

    this.baseActivityMembersInjector =
        BaseActivity_MembersInjector.create(appPreferenceManagerProvider);

    this.azBrowserAppMembersInjector =
        AzBrowserApp_MembersInjector.create(appPreferenceManagerProvider);

    this.customWebViewMembersInjector =
        CustomWebView_MembersInjector.create(appPreferenceManagerProvider);

    this.introActivityMembersInjector =
        IntroActivity_MembersInjector.create(appPreferenceManagerProvider);

    this.playerServiceMembersInjector =
        PlayerService_MembersInjector.create(appPreferenceManagerProvider);

    // The download service and the download activity take the same pair of providers, so both
    // observe the same download manager state.
    this.downloadServiceMembersInjector =
        DownloadService_MembersInjector.create(
            appPreferenceManagerProvider, downloadManagerProvider);

    this.downloadActivityMembersInjector =
        DownloadActivity_MembersInjector.create(
            appPreferenceManagerProvider, downloadManagerProvider);

    this.settingFragmentMembersInjector =
        SettingFragment_MembersInjector.create(appPreferenceManagerProvider);

    // AsyncStartDownload receives only the download manager and no preference provider.
    this.asyncStartDownloadMembersInjector =
        AsyncStartDownload_MembersInjector.create(downloadManagerProvider);

    this.tabManagerActivityMembersInjector =
        TabManagerActivity_MembersInjector.create(
            appPreferenceManagerProvider, tabManagerProvider);

    this.customWebViewClientMembersInjector =
        CustomWebViewClient_MembersInjector.create(appPreferenceManagerProvider);

    this.bookmarkAdapterMembersInjector =
        BookmarkAdapter_MembersInjector.create(appPreferenceManagerProvider);

    this.directorySelectorMembersInjector =
        DirectorySelector_MembersInjector.create(appPreferenceManagerProvider);

    this.downloadAdapterMembersInjector =
        DownloadAdapter_MembersInjector.create(appPreferenceManagerProvider);

    this.downloadFilterDialogMembersInjector =
        DownloadFilterDialog_MembersInjector.create(appPreferenceManagerProvider);

    // The arguments come in the order tab manager, then preferences, unlike the other injectors,
    // because they must match the order of this injector's create parameters.
    this.tabManagerAdapterMembersInjector =
        TabManagerAdapter_MembersInjector.create(tabManagerProvider, appPreferenceManagerProvider);

    // DownloadItems likewise receives only the download manager.
    this.downloadItemsMembersInjector =
        DownloadItems_MembersInjector.create(downloadManagerProvider);

    this.directoryPreferenceMembersInjector =
        DirectoryPreference_MembersInjector.create(appPreferenceManagerProvider);

    this.searchEngineAdapterMembersInjector =
        SearchEngineAdapter_MembersInjector.create(appPreferenceManagerProvider);
  }

  /**
   * Every inject method forwards straight to the stored injector for its type; a null argument is
   * rejected there with a NullPointerException.
   */
  @Override
  public void inject(Host host) {
    hostMembersInjector.injectMembers(host);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  /**
   * Fills only BaseActivity's fields. MainActivity, for example, still needs inject(MainActivity)
   * to receive its download and tab managers.
   */
  @Override
  public void inject(BaseActivity baseActivity) {
    baseActivityMembersInjector.injectMembers(baseActivity);
  }

  /**
   * Called from AzBrowserApp.onCreate right after the component is stored, which sets the
   * application's preference field to the shared manager.
   */
  @Override
  public void inject(AzBrowserApp azBrowserApp) {
    azBrowserAppMembersInjector.injectMembers(azBrowserApp);
  }

  @Override
  public void inject(CustomWebView customWebView) {
    customWebViewMembersInjector.injectMembers(customWebView);
  }

  @Override
  public void inject(IntroActivity activity) {
    introActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(PlayerService playerService) {
    playerServiceMembersInjector.injectMembers(playerService);
  }

  @Override
  public void inject(DownloadService downloadService) {
    downloadServiceMembersInjector.injectMembers(downloadService);
  }

  @Override
  public void inject(DownloadActivity activity) {
    downloadActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(SettingFragment fragment) {
    settingFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(AsyncStartDownload asyncStartDownload) {
    asyncStartDownloadMembersInjector.injectMembers(asyncStartDownload);
  }

  @Override
  public void inject(TabManagerActivity tabManagerActivity) {
    tabManagerActivityMembersInjector.injectMembers(tabManagerActivity);
  }

  @Override
  public void inject(CustomWebViewClient customWebViewClient) {
    customWebViewClientMembersInjector.injectMembers(customWebViewClient);
  }

  @Override
  public void inject(BookmarkAdapter bookmarkAdapter) {
    bookmarkAdapterMembersInjector.injectMembers(bookmarkAdapter);
  }

  @Override
  public void inject(DirectorySelector directorySelector) {
    directorySelectorMembersInjector.injectMembers(directorySelector);
  }

  @Override
  public void inject(DownloadAdapter downloadAdapter) {
    downloadAdapterMembersInjector.injectMembers(downloadAdapter);
  }

  @Override
  public void inject(DownloadFilterDialog downloadFilterDialog) {
    downloadFilterDialogMembersInjector.injectMembers(downloadFilterDialog);
  }

  @Override
  public void inject(TabManagerAdapter tabManagerAdapter) {
    tabManagerAdapterMembersInjector.injectMembers(tabManagerAdapter);
  }

  @Override
  public void inject(DownloadItems downloadItems) {
    downloadItemsMembersInjector.injectMembers(downloadItems);
  }

  @Override
  public void inject(DirectoryPreference directoryPreference) {
    directoryPreferenceMembersInjector.injectMembers(directoryPreference);
  }

  @Override
  public void inject(SearchEngineAdapter searchEngineAdapter) {
    searchEngineAdapterMembersInjector.injectMembers(searchEngineAdapter);
  }

  /**
   * Collects the one required module before construction, because initialize reads
   * builder.appModule to create the context provider.
   */
  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    /**
     * Fails with IllegalStateException, naming AppModule, if appModule was never called. A missing
     * module is therefore caught here rather than later inside a provider.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Rejects a null module at once through Preconditions.checkNotNull and returns the same
     * builder, so calls can be chained as in AzBrowserApp.onCreate.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
