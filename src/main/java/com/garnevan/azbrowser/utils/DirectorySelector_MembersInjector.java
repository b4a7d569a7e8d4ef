/*
 * A component creates this through create with an AppPreferenceManager provider.
 * DirectorySelector's constructor asks for injection, and initViews later reads the field to
 * choose the text colour, so injection has to finish before initViews runs.
 */
package com.garnevan.azbrowser.utils;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected preferenceManager field of a DirectorySelector from the given provider.
 */
public final class DirectorySelector_MembersInjector
    implements MembersInjector<DirectorySelector> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  public DirectorySelector_MembersInjector(
      Provider<AppPreferenceManager> preferenceManagerProvider) {
    assert preferenceManagerProvider != null;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<DirectorySelector> create(
      Provider<AppPreferenceManager> preferenceManagerProvider) {
    return new DirectorySelector_MembersInjector(preferenceManagerProvider);
  }

  @Override
  public void injectMembers(DirectorySelector instance) {
    // A null selector fails here with a clear message, not at the field write below.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  /**
   * Sets preferenceManager directly and skips the null check that injectMembers makes, so a null
   * instance throws at the field write instead.
   */
  public static void injectMPreferenceManager(
      DirectorySelector instance, Provider<AppPreferenceManager> preferenceManagerProvider) {
    instance.preferenceManager = preferenceManagerProvider.get();
  }
}
