/*
 * Fills the preferenceManager field of a SettingFragment with an AppPreferenceManager taken from a
 * Dagger Provider. injectMembers uses the provider held since construction. The static
 * injectMPreferenceManager takes a provider on each call and does not check the target for null.
 */
package com.garnevan.azbrowser.setting;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingFragment_MembersInjector implements MembersInjector<SettingFragment> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  public SettingFragment_MembersInjector(
      Provider<AppPreferenceManager> preferenceManagerProvider) {
    // This check runs only when Java assertions are enabled; otherwise a null provider fails
    // later, on the first injection.
    assert preferenceManagerProvider != null;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public void injectMembers(SettingFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  public static MembersInjector<SettingFragment> create(
      Provider<AppPreferenceManager> preferenceManagerProvider) {
    return new SettingFragment_MembersInjector(preferenceManagerProvider);
  }

  public static void injectMPreferenceManager(
      SettingFragment instance, Provider<AppPreferenceManager> preferenceManagerProvider) {
    instance.preferenceManager = preferenceManagerProvider.get();
  }
}
