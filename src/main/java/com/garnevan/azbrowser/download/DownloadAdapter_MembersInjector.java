/*
 * Sets the @Inject preferenceManager field of a DownloadAdapter from a Provider, asking the
 * Provider for a value on each injection. The static injectMPreferenceManager does the same for a
 * given provider without an injector instance.
 */
package com.garnevan.azbrowser.download;

import com.garnevan.azbrowser.setting.AppPreferenceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadAdapter_MembersInjector implements MembersInjector<DownloadAdapter> {
  private final Provider<AppPreferenceManager> mPreferenceManagerProvider;

  public DownloadAdapter_MembersInjector(Provider<AppPreferenceManager> mPreferenceManagerProvider) {  
    // The assert runs only when assertions are enabled; otherwise a null provider fails later, in
    // injectMembers.
    assert mPreferenceManagerProvider != null;
    this.mPreferenceManagerProvider = mPreferenceManagerProvider;
  }

  public static MembersInjector<DownloadAdapter> create(Provider<AppPreferenceManager> mPreferenceManagerProvider) {  
      return new DownloadAdapter_MembersInjector(mPreferenceManagerProvider);
  }

  @Override
  public void injectMembers(DownloadAdapter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A null adapter has already failed above with a NullPointerException that names the cause.
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }

  /**
   * Unlike injectMembers there is no null check, so a null instance throws NullPointerException on
   * the field write.
   */
  public static void injectMPreferenceManager(DownloadAdapter instance, Provider<AppPreferenceManager> mPreferenceManagerProvider) {
    instance.preferenceManager = mPreferenceManagerProvider.get();
  }
}
