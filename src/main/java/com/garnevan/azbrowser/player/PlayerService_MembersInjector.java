/*
 * Dagger members injector for PlayerService: each injection takes an AppPreferenceManager from the
 * provider given at construction and assigns it to the service's preferences field.
 */
package com.garnevan.azbrowser.player;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayerService_MembersInjector implements MembersInjector<PlayerService> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  public PlayerService_MembersInjector(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    // The assert runs only when assertions are enabled; otherwise a null provider fails later, at
    // injection time.
    assert mPreferenceManagerProvider != null;
    this.preferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<PlayerService> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    return new PlayerService_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(PlayerService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferences = preferenceManagerProvider.get();
  }

  public static void injectMPreferenceManager(
      PlayerService instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    // Same assignment as injectMembers, without its null check, for a caller that holds its own
    // provider.
    instance.preferences = mPreferenceManagerProvider.get();
  }
}
