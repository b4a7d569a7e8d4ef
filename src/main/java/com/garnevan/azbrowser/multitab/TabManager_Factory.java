/*
 * A single enum constant acts as the factory, and every get builds a new, empty TabManager.
 */
package com.garnevan.azbrowser.multitab;

import dagger.internal.Factory;

public enum TabManager_Factory implements Factory<TabManager> {  
  INSTANCE;

  @Override 
  public TabManager get() {  
    return new TabManager();
    }

  public static Factory<TabManager> create() {  
    return INSTANCE;
  }
}
