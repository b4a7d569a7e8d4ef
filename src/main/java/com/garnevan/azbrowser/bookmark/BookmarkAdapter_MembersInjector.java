/*
 * Sets the preferenceManager field of a BookmarkAdapter from a Provider, which is asked for a
 * value each time injection runs. create builds the injector, and injectMPreferenceManager does
 * the same assignment with a provider passed in.
 */
package com.garnevan.azbrowser.bookmark;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookmarkAdapter_MembersInjector
    implements MembersInjector<BookmarkAdapter> {
  private final Provider<AppPreferenceManager> preferenceManagerProvider;

  public BookmarkAdapter_MembersInjector(Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    // Checked only when the JVM runs with assertions enabled.
    assert mPreferenceManagerProvider != null;
    this.preferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<BookmarkAdapter> create(Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    return new BookmarkAdapter_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(BookmarkAdapter instance) {
    // injectMembers rejects a null adapter with NullPointerException; the static method below has
    // no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  public static void injectMPreferenceManager(BookmarkAdapter instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }
}
