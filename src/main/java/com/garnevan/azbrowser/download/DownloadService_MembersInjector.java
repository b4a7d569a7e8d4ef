/*
 * Fills the two injected fields of a DownloadService from Dagger providers. injectMembers takes
 * one value from each provider and assigns it, and the two static methods set a single field from
 * a provider the caller passes in. Each provider's get is called at injection time, so the service
 * keeps whatever the providers return at that moment.
 */
package com.garnevan.azbrowser.download;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadService_MembersInjector
    implements MembersInjector<DownloadService> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  private final Provider<DownloadManager> downloadManagerProvider;

  public DownloadService_MembersInjector(
      Provider<AppPreferenceManager> mPreferenceManagerProvider,
      Provider<DownloadManager> mDownloadManagerProvider) {
    // These assertions run only when assertions are enabled; with them off, a null provider is
    // stored and the failure surfaces later, when injectMembers calls get on it.
    assert mPreferenceManagerProvider != null;
    this.preferenceManagerProvider = mPreferenceManagerProvider;
    assert mDownloadManagerProvider != null;
    this.downloadManagerProvider = mDownloadManagerProvider;
  }

  public static MembersInjector<DownloadService> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider,
      Provider<DownloadManager> mDownloadManagerProvider) {
    return new DownloadService_MembersInjector(
        mPreferenceManagerProvider, mDownloadManagerProvider);
  }

  @Override
  public void injectMembers(DownloadService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferenceManager = preferenceManagerProvider.get();
    instance.downloadManager = downloadManagerProvider.get();
  }

  public static void injectMPreferenceManager(
      DownloadService instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }

  public static void injectMDownloadManager(
      DownloadService instance, Provider<DownloadManager> mDownloadManagerProvider) {
    instance.downloadManager = mDownloadManagerProvider.get();
  }
}
