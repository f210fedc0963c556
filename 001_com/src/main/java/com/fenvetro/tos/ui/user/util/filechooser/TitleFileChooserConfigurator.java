/*
 * Sets up a chooser by running the base setup for a file name and then setting the dialog title;
 * the one-argument constructor passes an empty file name.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

public class TitleFileChooserConfigurator extends FileChooserConfigurator {

  private final String title;

  public TitleFileChooserConfigurator(String title) {
    this("", title);
  }

  public TitleFileChooserConfigurator(String fileName, String title) {
    super(fileName);
    this.title = title;
  }

  @Override
  public void configure(TosFileChooser fileChooser) {
    super.configure(fileChooser);
    fileChooser.setTitle(title);
  }
}
