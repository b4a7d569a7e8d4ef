/*
 * Dagger MembersInjector for DownloadActivity, holding one provider for the preference manager and
 * one for the DownloadManager. injectMembers first passes the preference manager to
 * BaseActivity_MembersInjector for the inherited field, then fills downloadManager from its own
 * provider.
 */
package com.garnevan.azbrowser.download;

import com.garnevan.azbrowser.BaseActivity_MembersInjector;
import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadActivity_MembersInjector implements MembersInjector<DownloadActivity> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  public DownloadActivity_MembersInjector(
      Provider<AppPreferenceManager> mPreferenceManagerProvider,
      Provider<DownloadManager> mDownloadManagerProvider) {
    // These assert checks run only when Java assertions are enabled. Otherwise a null provider is
    // stored and fails later at get().
    assert mPreferenceManagerProvider != null;
    this.preferenceManagerProvider = mPreferenceManagerProvider;
    assert mDownloadManagerProvider != null;
    this.downloadManagerProvider = mDownloadManagerProvider;
  }

  public static MembersInjector<DownloadActivity> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider,
      Provider<DownloadManager> mDownloadManagerProvider) {
    return new DownloadActivity_MembersInjector(mPreferenceManagerProvider, mDownloadManagerProvider);
  }

  @Override
  public void injectMembers(DownloadActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    BaseActivity_MembersInjector.injectMPreferenceManager(instance, preferenceManagerProvider);
    instance.downloadManager = downloadManagerProvider.get();
  }

  /**
   * Sets only downloadManager, by calling get() on the given provider, and leaves the inherited
   * preference manager untouched.
   */
  public static void injectMDownloadManager(
      DownloadActivity instance, Provider<DownloadManager> mDownloadManagerProvider) {
    instance.downloadManager = mDownloadManagerProvider.get();
  }
}
