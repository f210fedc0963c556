package com.fenvetro.tos.ui.user.browser;

import com.fenvetro.logging.Logging;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
abstract class DataDirectory {
  protected static final Logging log = Logging.getLogging(DataDirectory.class);

  protected DataDirectory() {}

  /** Return path of the created data directory. */
  @NotNull
  abstract String getPath();

  /** Release lock for the directory without deleting it. */
  abstract void release();

  /** Release lock for the directory and delete it. */
  abstract void delete();

  @NotNull
  static DataDirectory create() {
    DataDirectory dataDir = createImpl();
    log.debug("Data directory has been chosen: " + dataDir.getPath());
    return dataDir;
  }

  @NotNull
  private static DataDirectory createImpl() {
    // Indexed directories 0 to 24 are tried, and the first non-null result is used.
    for (int i = 0; i < 25; i++) {
      LockedDataDirectory dir = LockedDataDirectory.create(i);
      if (dir != null) {
        return dir;
      }
    }
    // If all 25 indexes fail, a random directory is used, so create never returns null.
    return new RandomDataDirectory();
  }

  /** Return default name of the data directory. */
  public static String getDefaultDataDirName() {
    return "login-browser-data-" + JXBrowserConstants.getPlatformDependentVersion();
  }

  public static String getDataDirName(int index) {
    String str = getDefaultDataDirName() + "-%d";
    // For example, index 3 gives the default name followed by "-3".
    return String.format(str, index);
  }
}
