/*
 * Sets up a chooser with a fixed set of extension filters and records which filter was active when
 * a file was chosen. configure runs the base setup, sets the accept-all option, replaces any
 * existing filters with the given ones and preselects the first. fileSelected caches the chooser's
 * current filter, and getSelectedFilter then returns it.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

import com.fenvetro.tos.ui.user.util.FileExtensionFilter;

/**
 * Adds file filters
 * Select first filter if possible
 */
public class FilterFileChooserConfigurator extends FileChooserConfigurator {

  private FileExtensionFilter selectedFilter;
  private final FileExtensionFilter[] filters;

  private boolean allFilterUsed = false;

  public FilterFileChooserConfigurator(String fileName, boolean allFilterUsed, FileExtensionFilter... filters) {
    this(fileName, filters);
    this.allFilterUsed = allFilterUsed;
  }

  public FilterFileChooserConfigurator(String fileName, FileExtensionFilter... filters) {
    super(fileName);
    this.filters = filters;
  }

  @Override
  public void configure(TosFileChooser fileChooser) {
    super.configure(fileChooser);
    fileChooser.setAcceptAllFileFilterUsed(allFilterUsed);
    fileChooser.clearFilters(); // we will add our own below
    setFileFilters(fileChooser, filters);
  }

  private void setFileFilters(TosFileChooser chooser, FileExtensionFilter... filters) {
    for (FileExtensionFilter filter : filters) {
      chooser.addExtensionFilter(filter);
    }
    if (filters.length > 0) {
      chooser.setFileFilter(filters[0]); // select the first filter
    }
  }

  @Override
  public void fileSelected(TosFileChooser chooser) {
    FileExtensionFilter filter = chooser.getSelectedFileFilter();
    // A null filter leaves the earlier recorded filter in place, so getSelectedFilter returns null
    // only if no non-null filter was ever seen.
    if (filter == null)
      return;
    selectedFilter = filter;
  }

  public FileExtensionFilter getSelectedFilter() {
    return selectedFilter;
  }

}
