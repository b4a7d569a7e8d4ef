/*
 * Sets the appPreferenceManager field of a SearchEngineAdapter from a Provider held since
 * construction, the work behind the inject call in the adapter's constructor. Each injection asks
 * the provider for a value once.
 */
package com.garnevan.azbrowser.browser;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchEngineAdapter_MembersInjector
    implements MembersInjector<SearchEngineAdapter> {
  private final Provider<AppPreferenceManager> mPreferenceManagerProvider;

  public SearchEngineAdapter_MembersInjector(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    // Checked only when assertions are enabled; otherwise a null provider fails at the first
    // injection.
    assert mPreferenceManagerProvider != null;
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<SearchEngineAdapter> create(
      Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    return new SearchEngineAdapter_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(SearchEngineAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.appPreferenceManager = mPreferenceManagerProvider.get();
  }

  /**
   * No null check on instance here, so a null instance fails with a plain NullPointerException on
   * the field write.
   */
  public static void injectMPreferenceManager(
      SearchEngineAdapter instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.appPreferenceManager = mPreferenceManagerProvider.get();
  }
}
