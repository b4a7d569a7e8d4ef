/*
 * Dagger member injector for MainActivity: it keeps one provider per injected field and, on each
 * injectMembers call, draws one value from each in a fixed order. The inherited preference manager
 * is written first through the base activity's static setter, then the two fields MainActivity
 * declares, so base and subclass fields are filled in the same pass.
 */
package com.garnevan.azbrowser;

import com.garnevan.azbrowser.download.DownloadManager;
import com.garnevan.azbrowser.multitab.TabManager;
import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the injected fields of MainActivity: the preference manager through the base activity
 * injector, then the download manager and the tab manager.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  private final Provider<TabManager> tabManagerProvider;

  public MainActivity_MembersInjector(
      Provider<AppPreferenceManager> mPreferenceManagerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<TabManager> tabManagerProvider) {
    // These asserts only run when assertions are enabled; without them a null provider is stored
    // and only fails later, with a NullPointerException on get() inside injectMembers.
    assert mPreferenceManagerProvider != null;
    this.preferenceManagerProvider = mPreferenceManagerProvider;
    assert downloadManagerProvider != null;
    this.downloadManagerProvider = downloadManagerProvider;
    assert tabManagerProvider != null;
    this.tabManagerProvider = tabManagerProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider,
      Provider<DownloadManager> downloadManagerProvider,
      Provider<TabManager> tabManagerProvider) {
    return new MainActivity_MembersInjector(
        mPreferenceManagerProvider, downloadManagerProvider, tabManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each get() may return a new or a shared object, depending on how the component scopes that
    // binding.
    BaseActivity_MembersInjector.injectMPreferenceManager(instance, preferenceManagerProvider);
    instance.downloadManager = downloadManagerProvider.get();
    instance.tabManager = tabManagerProvider.get();
  }
}
