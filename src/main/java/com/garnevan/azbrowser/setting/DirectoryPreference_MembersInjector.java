/*
 * Fills the preferenceManager field of a DirectoryPreference with an AppPreferenceManager taken
 * from a Dagger Provider. injectMembers uses the provider held since construction. The static
 * injectMPreferenceManager takes a provider on each call and does not check the target for null.
 */
package com.garnevan.azbrowser.setting;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DirectoryPreference_MembersInjector
    implements MembersInjector<DirectoryPreference> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  public DirectoryPreference_MembersInjector(
      Provider<AppPreferenceManager> preferenceManagerProvider) {
    // This check runs only when Java assertions are enabled; otherwise a null provider fails
    // later, on the first injection.
    assert preferenceManagerProvider != null;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  @Override
  public void injectMembers(DirectoryPreference instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  public static MembersInjector<DirectoryPreference> create(
      Provider<AppPreferenceManager> preferenceManagerProvider) {
    return new DirectoryPreference_MembersInjector(preferenceManagerProvider);
  }

  public static void injectMPreferenceManager(
      DirectoryPreference instance, Provider<AppPreferenceManager> preferenceManagerProvider) {
    instance.preferenceManager = preferenceManagerProvider.get();
  }
}
