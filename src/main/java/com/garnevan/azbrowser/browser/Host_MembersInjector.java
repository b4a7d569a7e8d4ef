/*
 * Sets the preferenceManager field of a Host from a Provider held since construction, asking it
 * for a value once per injection; Host's constructor relies on it before any lookup.
 */
package com.garnevan.azbrowser.browser;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Host_MembersInjector implements MembersInjector<Host> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  public Host_MembersInjector(Provider<AppPreferenceManager> mAppPreferenceManagerProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails at the first
    // injection.
    assert mAppPreferenceManagerProvider != null;
    this.preferenceManagerProvider = mAppPreferenceManagerProvider;
  }

  public static MembersInjector<Host> create(
      Provider<AppPreferenceManager> mAppPreferenceManagerProvider) {
    return new Host_MembersInjector(mAppPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(Host instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  /**
   * No null check on instance here, so a null instance fails with a plain NullPointerException on
   * the field write.
   */
  public static void injectMAppPreferenceManager(
      Host instance, Provider<AppPreferenceManager> mAppPreferenceManagerProvider) {
    instance.preferenceManager = mAppPreferenceManagerProvider.get();
  }
}
