/*
 * Holds the chooser settings shared by the platform-specific implementations as plain fields and
 * leaves showing the dialog to subclasses. The setters only record values, and getLastDirectory
 * returns the initial directory exactly as it was set. getAllFilters builds the filter list a
 * subclass presents. deriveSwingFileChooser copies the whole recorded state into a new Swing
 * chooser.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.filechooser.swing.TosFileChooserSwing;
import com.fenvetro.tos.ui.user.util.pictures.PredefinedFileFilters;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public abstract class TosFileChooserNativeBase implements TosFileChooser {
  protected File initialDirectory;
  protected boolean multiSelectionEnabled;
  protected boolean acceptAllFileFilterUsed;
  protected FileChooserSelectionMode mode;
  protected String initialFile;

  @Override
  public @Nullable File getLastDirectory() {
    return initialDirectory;
  }

  @Override
  public void setInitialDirectory(@Nullable File directory) {
    this.initialDirectory = directory;
  }

  @Override
  public void setMultiSelectionEnabled(boolean enabled) {
    this.multiSelectionEnabled = enabled;
  }

  /**
   * Also clears the selection, so a filter chosen earlier cannot stay selected while it is missing
   * from the list.
   */
  @Override
  public void clearFilters() {
    filters.clear();
    fileFilter = null;
  }

  @Override
  public void setAcceptAllFileFilterUsed(boolean accept) {
    this.acceptAllFileFilterUsed = accept;
  }

  @Override
  public void setFileSelectionMode(@NotNull FileChooserSelectionMode mode) {
    this.mode = Objects.requireNonNull(mode, "mode");
  }

  @Override
  public void setInitialFile(@NotNull String filePath) {
    this.initialFile = filePath;
  }

  protected final List<FileExtensionFilter> filters = new ArrayList<>();

  @Override
  public void addExtensionFilter(@NotNull FileExtensionFilter filter) {
    this.filters.add(Objects.requireNonNull(filter, "filter"));
  }

  protected FileExtensionFilter fileFilter;

  @Override
  public void setFileFilter(@Nullable FileExtensionFilter filter) {
    this.fileFilter = filter;
  }

  @Override
  public @Nullable FileExtensionFilter getSelectedFileFilter() {
    return fileFilter;
  }

  @Override
  public void prepareFilters() {
    // select the first filter when none is selected
    if (fileFilter == null && !filters.isEmpty()) {
      // A filter set through setFileFilter is kept even if it was never added; with no filters
      // added, fileFilter stays null.
      fileFilter = filters.get(0);
    }
  }

  protected String title;

  @Override
  public void setTitle(@Nullable String title) {
    this.title = title;
  }

  /**
   * With accept-all on and ALL_FILES not already present, returns a new list with ALL_FILES first,
   * so [txt, csv] becomes [ALL_FILES, txt, csv]. Otherwise it returns a read-only view of the live
   * list, so later addExtensionFilter calls show through.
   */
  @NotNull
  protected List<FileExtensionFilter> getAllFilters() {
    if (acceptAllFileFilterUsed && !filters.contains(PredefinedFileFilters.ALL_FILES)) {
      List<FileExtensionFilter> result = new ArrayList<>(filters.size() + 1);
      result.add(PredefinedFileFilters.ALL_FILES);
      result.addAll(filters);
      return result;
    }
    return Collections.unmodifiableList(filters);
  }

  /**
   * The filters are added before the selection is set, and prepareFilters runs last, as its
   * contract requires; initialFile is copied only when non-null because setInitialFile takes a
   * not-null path.
   */
  protected TosFileChooser deriveSwingFileChooser() {
    TosFileChooser swingFileChooser = TosFileChooserSwing.create();
    swingFileChooser.setFileSelectionMode(mode);
    swingFileChooser.setInitialDirectory(initialDirectory);
    swingFileChooser.setMultiSelectionEnabled(multiSelectionEnabled);
    swingFileChooser.setAcceptAllFileFilterUsed(acceptAllFileFilterUsed);
    if (initialFile != null) {
      swingFileChooser.setInitialFile(initialFile);
    }
    filters.forEach(swingFileChooser::addExtensionFilter);
    swingFileChooser.setFileFilter(fileFilter);
    swingFileChooser.setTitle(title);
    swingFileChooser.prepareFilters();
    return swingFileChooser;
  }
}
