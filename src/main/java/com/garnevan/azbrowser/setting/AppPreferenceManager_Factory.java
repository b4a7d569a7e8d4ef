/*
 * Dagger factory that builds a new AppPreferenceManager from the context provider on each get
 * call; being in the same package lets it reach the package-private constructor.
 */
package com.garnevan.azbrowser.setting;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppPreferenceManager_Factory implements Factory<AppPreferenceManager> {
  private final Provider<Context> contextProvider;

  public AppPreferenceManager_Factory(Provider<Context> contextProvider) {
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppPreferenceManager get() {
    return new AppPreferenceManager(contextProvider.get());
  }

  public static Factory<AppPreferenceManager> create(Provider<Context> contextProvider) {
    return new AppPreferenceManager_Factory(contextProvider);
  }
}
