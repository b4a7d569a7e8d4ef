/*
 * Sets the preferenceManager field of a DownloadFilterDialog from an AppPreferenceManager
 * provider, following Dagger's MembersInjector contract.
 */
package com.garnevan.azbrowser.download;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadFilterDialog_MembersInjector
    implements MembersInjector<DownloadFilterDialog> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  public DownloadFilterDialog_MembersInjector(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    assert mPreferenceManagerProvider != null;
    this.preferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<DownloadFilterDialog> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    return new DownloadFilterDialog_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(DownloadFilterDialog instance) {
    // A null target fails at once with a descriptive NullPointerException instead of failing at
    // the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injection, so whether dialogs share one manager depends on
    // how the provider is scoped.
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  /**
   * The static form takes the provider directly and skips the null check on the instance.
   */
  public static void injectMPreferenceManager(
      DownloadFilterDialog instance,
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }
}
