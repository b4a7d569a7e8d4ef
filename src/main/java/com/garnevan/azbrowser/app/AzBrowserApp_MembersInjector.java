/*
 * Fills AzBrowserApp's preferenceManager field from a provider that is handed in at construction.
 * The component creates it once through create() and calls injectMembers for each application
 * object it is asked to inject. The static helper sets the same field for callers that hold their
 * own provider.
 */
package com.garnevan.azbrowser.app;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AzBrowserApp_MembersInjector implements MembersInjector<AzBrowserApp> {
  private final Provider<AppPreferenceManager> mPreferenceManagerProvider;

  public AzBrowserApp_MembersInjector(Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    assert mPreferenceManagerProvider != null;
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<AzBrowserApp> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    return new AzBrowserApp_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(AzBrowserApp instance) {
    // Rejects a null target with a NullPointerException before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // get() is called on every injection, so whether repeated injections share one manager depends
    // on the provider passed in.
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }

  /**
   * Writes the field directly and skips the null check that injectMembers makes.
   */
  public static void injectMPreferenceManager(
      AzBrowserApp instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }
}
