/*
 * Declares the operations every file chooser implementation offers and picks one at runtime.
 * create asks Platform for the OS type and returns the Windows, Mac or Swing implementation. Any
 * Exception or Error thrown while detecting the OS or building the chooser is logged at debug
 * level, and the Swing chooser is returned instead. Callers set the directory, filters, selection
 * mode, title and initial file, call prepareFilters, then show an open or save dialog whose result
 * list is nullable.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

import com.fenvetro.jnlp.platform.Platform;
import com.fenvetro.jnlp.utils.OsType;
import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.filechooser.mac.TosFileChooserMac;
import com.fenvetro.tos.ui.user.util.filechooser.swing.TosFileChooserSwing;
import com.fenvetro.tos.ui.user.util.filechooser.win.TosFileChooserWin;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Platform-agnostic portable implementation of save & open file choosers.
 */
public interface TosFileChooser {
  Logging log = Logging.getLogging(TosFileChooser.class);

  static @NotNull @NonNls TosFileChooser create() {
    try {
      Platform platform = Platform.getInstance();
      OsType os = platform.getOsType();
      if (os == OsType.WINDOWS) {
        return TosFileChooserWin.create();
      } else if (os == OsType.MAC) {
        return TosFileChooserMac.create();
      } else {
        return TosFileChooserSwing.create();
      }
    } catch (Exception | Error e) {
      log.debug("Cannot create platform-specific file chooser. Swing implementation will be used. " + e);
      return TosFileChooserSwing.create();
    }
  }

  @Nullable File getLastDirectory();

  void setInitialDirectory(@Nullable File directory);

  @Nullable List<File> showOpenDialog();

  void setMultiSelectionEnabled(boolean enabled);

  void clearFilters();

  void setAcceptAllFileFilterUsed(boolean accept);

  void setFileSelectionMode(@NotNull FileChooserSelectionMode mode);

  @Nullable List<File> showSaveDialog();

  void setInitialFile(@NotNull String filePath);

  void addExtensionFilter(@NotNull FileExtensionFilter filter);

  void setFileFilter(@Nullable FileExtensionFilter filter);

  @Nullable FileExtensionFilter getSelectedFileFilter();

  /**
   * Must be invoked after adding all fileFilters by calls to
   * {@link #addExtensionFilter(FileExtensionFilter)}. Prepares file filters
   * to use with chooser.
   */
  void prepareFilters();

  void setTitle(@Nullable String title);
}
