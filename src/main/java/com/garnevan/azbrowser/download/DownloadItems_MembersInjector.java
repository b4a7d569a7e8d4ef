/*
 * Sets the downloadManager field of a DownloadItems list from a DownloadManager provider,
 * following Dagger's MembersInjector contract.
 */
package com.garnevan.azbrowser.download;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadItems_MembersInjector implements MembersInjector<DownloadItems> {
  private final Provider<DownloadManager> downloadManagerProvider;

  public DownloadItems_MembersInjector(Provider<DownloadManager> mDownloadManagerProvider) {
    assert mDownloadManagerProvider != null;
    this.downloadManagerProvider = mDownloadManagerProvider;
  }

  public static MembersInjector<DownloadItems> create(
      Provider<DownloadManager> mDownloadManagerProvider) {
    return new DownloadItems_MembersInjector(mDownloadManagerProvider);
  }

  @Override
  public void injectMembers(DownloadItems instance) {
    // A null target fails at once with a NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.downloadManager = downloadManagerProvider.get();
  }

  /**
   * The static form takes the provider directly and does not check the instance for null.
   */
  public static void injectMDownloadManager(
      DownloadItems instance, Provider<DownloadManager> mDownloadManagerProvider) {
    instance.downloadManager = mDownloadManagerProvider.get();
  }
}
