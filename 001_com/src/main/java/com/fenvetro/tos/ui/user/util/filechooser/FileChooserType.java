/*
 * Lists the kinds of file dialog, each with a configuration node string, and decides for each kind
 * whether the chooser's last directory is remembered. By default saveInitialDirectory stores
 * chooser.getLastDirectory() in the caller's map, keyed by this constant. The five constants with
 * bodies override it to do nothing, so their dialogs never record a last-visited directory.
 * getConfigNode returns the string given at construction, which for several kinds differs from the
 * constant name; for example, EXPORT maps to "EXPORT_DIR".
 */
package com.fenvetro.tos.ui.user.util.filechooser;

import java.io.File;
import java.util.Map;

public enum FileChooserType {
  OPEN_UNIVERSAL("OPEN_UNIVERSAL") { // do nothing for universal one
    @Override
    public void saveInitialDirectory(TosFileChooser chooser, Map<FileChooserType, File> fileChooserLastVisitHashMap) {
    }
  },
  SAVE_UNIVERSAL("SAVE_UNIVERSAL") { // do nothing for universal one
    @Override
    public void saveInitialDirectory(TosFileChooser chooser, Map<FileChooserType, File> fileChooserLastVisitHashMap) {
    }
  },
  MULTISELECTION_OPEN("MULTISELECTION_OPEN") { // do nothing for universal one
    @Override
    public void saveInitialDirectory(TosFileChooser chooser, Map<FileChooserType, File> fileChooserLastVisitHashMap) {
    }
  },
  SDS_OPEN("SDS_OPEN") {
    @Override
    public void saveInitialDirectory(TosFileChooser chooser, Map<FileChooserType, File> fileChooserLastVisitHashMap) {
      // do nothing
    }
  },
  DIRECTORY_OPEN("DIRECTORY_OPEN") { // do nothing for universal one
    @Override
    public void saveInitialDirectory(TosFileChooser chooser, Map<FileChooserType, File> fileChooserLastVisitHashMap) {
    }
  },
  EXPORT("EXPORT_DIR"),
  VOICE("VOICE_DIR"),
  SYMBOL("SYMBOL_DIR"),
  SOUNDTAG("SOUNDTAG_DIR"),
  SAVEPICTURE("SAVE_PICTURE_DIR"),
  LOADPICTURE("LOAD_PICTURE_DIR"),
  SOUND("SOUND_DIR"),
  TAXLOAD("TAXLOAD_DIR"),
  TAXSAVE("TAXSAVE_DIR"),
  IMPORT_SIM("IMPORT_SIM"),
  EXPORT_SIM("EXPORT_SIM"),
  CONFIG("CONFIG_DIR"),
  CSV("CSV"),
  LOAD_SLIDE_PICTURE("LOAD_SLIDE_PICTURE_DIR"),
  LOAD_HTML("LOAD_HTML"),
  LOAD_ICONS("LOAD_ICONS"),
  LOAD_ICAL("LOAD_iCal"),
  LOAD_SVG("LOAD_SVG"),
  LOAD_ZIP("LOAD_ZIP"),
  IMPORT_CSV("IMPORT_CSV"),
  IMPORT_CSV_WITH_ALL_FILTER("IMPORT_CSV_WITH_ALL_FILTER");

  private final String configNode;

  FileChooserType(String configNode) {
    this.configNode = configNode;
  }

  /**
   * Replaces any earlier entry for this constant; the value from getLastDirectory may be null and
   * is passed to put unchanged, so the map passed in decides whether that is accepted.
   */
  public void saveInitialDirectory(TosFileChooser chooser, Map<FileChooserType, File> fileChooserLastVisitHashMap) {
    fileChooserLastVisitHashMap.put(this, chooser.getLastDirectory());
  }

  public String getConfigNode() {
    return configNode;
  }
}
