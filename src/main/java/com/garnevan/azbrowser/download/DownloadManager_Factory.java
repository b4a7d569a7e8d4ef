/*
 * Builds DownloadManager instances for Dagger from a Context provider.
 */
package com.garnevan.azbrowser.download;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadManager_Factory implements Factory<DownloadManager> {
  private final Provider<Context> contextProvider;

  public DownloadManager_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadManager get() {
    // Each call constructs a new DownloadManager, so its constructor's database work, including
    // pausing unfinished tasks, runs again every time.
    return new DownloadManager(contextProvider.get());
  }

  public static Factory<DownloadManager> create(Provider<Context> contextProvider) {
    return new DownloadManager_Factory(contextProvider);
  }
}
