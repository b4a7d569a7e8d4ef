/*
 * Dagger members injector for AsyncStartDownload. A component builds it through create with a
 * DownloadManager provider, then passes each task to injectMembers so that its downloadManager
 * field is set before the task uses it.
 */
package com.garnevan.azbrowser.download.core.mainWorker;

import com.garnevan.azbrowser.download.DownloadManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the download manager field of a start task from the provider.
 */
public final class AsyncStartDownload_MembersInjector
    implements MembersInjector<AsyncStartDownload> {
  private final Provider<DownloadManager> downloadManagerProvider;

  public AsyncStartDownload_MembersInjector(Provider<DownloadManager> mDownloadManagerProvider) {
    // The assert runs only when the JVM has assertions on; without them a null provider is stored
    // and throws at the first get().
    assert mDownloadManagerProvider != null;
    this.downloadManagerProvider = mDownloadManagerProvider;
  }

  public static MembersInjector<AsyncStartDownload> create(
      Provider<DownloadManager> mDownloadManagerProvider) {
    return new AsyncStartDownload_MembersInjector(mDownloadManagerProvider);
  }

  @Override
  public void injectMembers(AsyncStartDownload instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.downloadManager = downloadManagerProvider.get();
  }

  /**
   * Sets downloadManager with no null check on the instance. It asks the provider again on every
   * call, so whether tasks share one manager depends on the provider.
   */
  public static void injectMDownloadManager(
      AsyncStartDownload instance, Provider<DownloadManager> mDownloadManagerProvider) {
    instance.downloadManager = mDownloadManagerProvider.get();
  }
}
