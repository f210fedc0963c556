/*
 * Keeps one application-wide UserScriptsStorage built over a TosScriptConfigurationProvider, so
 * every caller shares the same script repository.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.toschart.script.UserScriptsStorage;

public class UserScriptsStorageSingleton {
  /**
   * Volatile so a storage assigned by one thread is visible to readers on others.
   */
  private static volatile UserScriptsStorage userScriptsStorage;

  private UserScriptsStorageSingleton() {
  }

  public static UserScriptsStorage getInstance(ContextDescriptor cd) {
    // The storage is created once; later calls ignore the passed context
    if (userScriptsStorage == null) {
      userScriptsStorage = new UserScriptsStorage(new TosScriptConfigurationProvider(cd));
    }
    return userScriptsStorage;
  }
}
