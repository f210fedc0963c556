/*
 * Shows file dialogs for each FileChooserType and remembers the last directory used for each type
 * across sessions. A public call picks open or save mode and a configurator; showDialog builds a
 * fresh DirFixedFileChooser, applies the fixed per-type settings and the remembered directory,
 * then lets the configurator adjust it. While the dialog is open, other windows are disabled and
 * lose always-on-top; both are restored before the configurator's fileSelected hook runs. The
 * directory map is static and shared by all callers; loadConfiguration fills it from Preferences
 * and storeConfiguration writes it back.
 */
package com.fenvetro.tos.ui.user.util.filechooser;

import com.fenvetro.tos.export.targets.FileExporter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.pictures.PredefinedFileFilters;
import com.fenvetro.tos.ui.user.util.text.Buttons;

import java.awt.Window;
import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

/**
 * Centralizes file chooser preferences and remembered directories.
 *
 * @configrootnode CONFIG
 */
public class FileChooserManager implements ConfigurableLayout {
    /**
     * Shared instance; all the state it works on is in static maps, so every instance sees the
     * same directories.
     */
    public static final FileChooserManager INSTANCE = new FileChooserManager();
    /**
     * Remembered directory per type, which may be null. loadConfiguration sets an entry for every
     * type, showDialog passes the map to the type after each dialog, and configure reads it as the
     * initial directory.
     */
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    private static final AbstractMap<FileChooserType, File> FILECHOOSER_DIR_MAP = new EnumMap<>(FileChooserType.class);
    /**
     * Fixed dialog settings per type, filled once in the static block; a type with no entry gets
     * only its initial directory from configure.
     */
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    private static final AbstractMap<FileChooserType, FileChooserPreferences> FILECHOOSER_PREF_MAP = new EnumMap<>(FileChooserType.class);

    /**
     * Each label is looked up by key when the class loads, with the English text given as the
     * fallback.
     */
    private static final String CHOOSE_YOUR_TAX_WORKSHEET_CSV = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseYourTaxWorksheetCsv", "Choose your Tax Worksheet (.csv)");
    private static final String CHOOSE_SIMULATED_TRADES_FILE_TO_IMPORT_FROM = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseSimulatedTradesFileToImportFrom", "Choose Simulated Trades file to import from");
    private static final String CHOOSE_FILE_TO_EXPORT_SIMULATED_TRADES_TO = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseFileToExportSimulatedTradesTo", "Choose file to export Simulated Trades to");
    private static final String CHOOSE_CONFIGURATION_FILE = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseConfigurationFile", "Choose configuration file");
    private static final String EXPORT_TO_CSV_FORMAT = LocalizerHook.getString_u("userbase.util.FileChooserManager.ExportToCsvFormat", "Export to CSV format");
    private static final String CHOOSE_IMAGE_FILE = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseImageFile", "Choose image file");
    private static final String CHOOSE_HTML_FILE = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseHtmlFile", "Choose html file");
    private static final String CHOOSE_ICON_IMAGE_FILE = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseIconImageFile", "Choose icon image file");
    private static final String CHOOSE_I_CAL_EVENTS_FILE = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseICalEventsFile", "Choose iCal events file");
    private static final String CHOOSE_SVG_IMAGE_FILE = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseSvgImageFile", "Choose SVG image file");
    private static final String CHOOSE_ZIP_ARCHIVE_FILE = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseZipArchiveFile", "Choose zip archive file");
    private static final String IMPORT_FROM_CSV_FILE = LocalizerHook.getString_u("userbase.util.FileChooserManager.ImportFromCsvFile", "Import from CSV file");
    private static final String OPEN = LocalizerHook.getString_u("userbase.util.FileChooserManager.Open", "Open");
    private static final String CHOOSE_DIRECTORY = LocalizerHook.getString_u("userbase.util.FileChooserManager.ChooseDirectory", "Choose directory");

    /**
     * Takes one %s argument, the name of the file that would be overwritten.
     */
    public static final String OVERWRITE_FILE_MESSAGE_PATTERN = LocalizerHook.getString_u("userbase.util.FileChooserManager.OverwriteFileMessagePattern", "%s already exists. Are you sure you want to overwrite it?");

    static {
        // One filter per exporter, in EXPORTERS order;
        // ExporterFileChooserConfigurator.chooseExporter maps the selected filter back by equality
        // against the same toExtentionFilter results.
        FileExtensionFilter[] exportFilters = new FileExtensionFilter[FileExporter.EXPORTERS.length];
        for (int i = 0; i < FileExporter.EXPORTERS.length; i++) {
            exportFilters[i] = FileExporter.EXPORTERS[i].toExtentionFilter();
        }

        // The arguments are title, multi-selection, selection mode, default filter, accept-all
        // flag, then the choosable filters. EXPORT has choosable filters but a false flag, so
        // configure turns the accept-all option off.
        FILECHOOSER_PREF_MAP.put(FileChooserType.EXPORT, new FileChooserPreferences(null, false, FileChooserSelectionMode.FILE, null, false, exportFilters));
        FILECHOOSER_PREF_MAP.put(FileChooserType.VOICE, new FileChooserPreferences(null, false, FileChooserSelectionMode.FILE, PredefinedFileFilters.WAV, false));
        // No default filter and no choosable filters, so configure forces the accept-all option on
        // whatever the flag says.
        FILECHOOSER_PREF_MAP.put(FileChooserType.SYMBOL, new FileChooserPreferences(null, false, FileChooserSelectionMode.FILE, null, false));
        FILECHOOSER_PREF_MAP.put(FileChooserType.SOUNDTAG, new FileChooserPreferences(null, false, FileChooserSelectionMode.FILE, null, false, PredefinedFileFilters.SOUND));
        FILECHOOSER_PREF_MAP.put(FileChooserType.SOUND, new FileChooserPreferences(null, false, FileChooserSelectionMode.FILE, null, false, PredefinedFileFilters.SOUND));
        FILECHOOSER_PREF_MAP.put(FileChooserType.SAVEPICTURE, new FileChooserPreferences(null, false, FileChooserSelectionMode.FILE, null, false));
        FILECHOOSER_PREF_MAP.put(FileChooserType.LOADPICTURE, new FileChooserPreferences(null, false, FileChooserSelectionMode.FILE, null, false));
        FILECHOOSER_PREF_MAP.put(FileChooserType.TAXLOAD, new FileChooserPreferences(CHOOSE_YOUR_TAX_WORKSHEET_CSV, false, FileChooserSelectionMode.FILE, null, false, PredefinedFileFilters.CSV));
        FILECHOOSER_PREF_MAP.put(FileChooserType.TAXSAVE, new FileChooserPreferences(null, false, FileChooserSelectionMode.FILE, null, false));
        FILECHOOSER_PREF_MAP.put(FileChooserType.IMPORT_SIM, new FileChooserPreferences(CHOOSE_SIMULATED_TRADES_FILE_TO_IMPORT_FROM, false, FileChooserSelectionMode.FILE, null, false));
        // A default filter and a true flag, so the accept-all option stays available next to plain
        // text.
        FILECHOOSER_PREF_MAP.put(FileChooserType.EXPORT_SIM, new FileChooserPreferences(CHOOSE_FILE_TO_EXPORT_SIMULATED_TRADES_TO, false, FileChooserSelectionMode.FILE, PredefinedFileFilters.PLAIN_TEXT, true));
        FILECHOOSER_PREF_MAP.put(FileChooserType.CONFIG, new FileChooserPreferences(CHOOSE_CONFIGURATION_FILE, false, FileChooserSelectionMode.FILE, PredefinedFileFilters.XML, false));
        // CSV is both the default filter and the only choosable one, and the accept-all option is
        // hidden.
        FILECHOOSER_PREF_MAP.put(FileChooserType.CSV, new FileChooserPreferences(EXPORT_TO_CSV_FORMAT, false, FileChooserSelectionMode.FILE, PredefinedFileFilters.CSV, false, PredefinedFileFilters.CSV));
        FILECHOOSER_PREF_MAP.put(FileChooserType.LOAD_SLIDE_PICTURE, new FileChooserPreferences(CHOOSE_IMAGE_FILE, false, FileChooserSelectionMode.FILE, null, false, PredefinedFileFilters.IMAGE_FILTERS_WITH_ALL_OPTION));
        FILECHOOSER_PREF_MAP.put(FileChooserType.LOAD_HTML, new FileChooserPreferences(CHOOSE_HTML_FILE, false, FileChooserSelectionMode.FILE, null, false, PredefinedFileFilters.HTML_FILTERS));
        FILECHOOSER_PREF_MAP.put(FileChooserType.LOAD_ICONS, new FileChooserPreferences(CHOOSE_ICON_IMAGE_FILE, false, FileChooserSelectionMode.FILE, null, false, PredefinedFileFilters.IMAGE_FILTERS_WITH_ALL_OPTION));
        FILECHOOSER_PREF_MAP.put(FileChooserType.LOAD_ICAL, new FileChooserPreferences(CHOOSE_I_CAL_EVENTS_FILE, false, FileChooserSelectionMode.FILE, null, false, PredefinedFileFilters.ICAL_FILTERS));
        FILECHOOSER_PREF_MAP.put(FileChooserType.LOAD_SVG, new FileChooserPreferences(CHOOSE_SVG_IMAGE_FILE, false, FileChooserSelectionMode.FILE, PredefinedFileFilters.SVG, false, PredefinedFileFilters.SVG_FILTERS));
        FILECHOOSER_PREF_MAP.put(FileChooserType.LOAD_ZIP, new FileChooserPreferences(CHOOSE_ZIP_ARCHIVE_FILE, false, FileChooserSelectionMode.FILE, null, false, PredefinedFileFilters.ZIP_FILTERS));
        FILECHOOSER_PREF_MAP.put(FileChooserType.IMPORT_CSV, new FileChooserPreferences(IMPORT_FROM_CSV_FILE, false, FileChooserSelectionMode.FILE, PredefinedFileFilters.CSV, false, PredefinedFileFilters.CSV));
        // Differs from IMPORT_CSV only in the accept-all flag, which is true here.
        FILECHOOSER_PREF_MAP.put(FileChooserType.IMPORT_CSV_WITH_ALL_FILTER,  new FileChooserPreferences(IMPORT_FROM_CSV_FILE, false, FileChooserSelectionMode.FILE, PredefinedFileFilters.CSV, true, PredefinedFileFilters.CSV));
        FILECHOOSER_PREF_MAP.put(FileChooserType.SAVE_UNIVERSAL, new FileChooserPreferences(Buttons.SAVE, false, FileChooserSelectionMode.FILE, null, false));
        FILECHOOSER_PREF_MAP.put(FileChooserType.OPEN_UNIVERSAL, new FileChooserPreferences(OPEN, false, FileChooserSelectionMode.FILE, null, false));
        // The only type with multi-selection enabled; every other entry passes false.
        FILECHOOSER_PREF_MAP.put(FileChooserType.MULTISELECTION_OPEN, new FileChooserPreferences(OPEN, true, FileChooserSelectionMode.FILE, null, false));
        FILECHOOSER_PREF_MAP.put(FileChooserType.SDS_OPEN, new FileChooserPreferences(OPEN, false, FileChooserSelectionMode.FILE, null, false, PredefinedFileFilters.SDS));
        // The only type in DIRECTORY mode, so this dialog returns directories instead of files.
        FILECHOOSER_PREF_MAP.put(FileChooserType.DIRECTORY_OPEN, new FileChooserPreferences(CHOOSE_DIRECTORY, false, FileChooserSelectionMode.DIRECTORY, null, false));

    }

    /**
     * Runs the configurator before any window is touched, then shows the dialog in the requested
     * mode and returns its result, which may be null.
     */
    private static List<File> showFileChooser(TosFileChooser chooser, FileChooserOpenMode mode, FileChooserConfigurator configurator) {
        configurator.configure(chooser);

        List<Window> wasOnTop = new ArrayList<>();
        List<Window> wasEnabled = new ArrayList<>();
        // Every enabled window is disabled and every always-on-top window loses that flag while
        // the dialog is open. Only windows changed here are recorded, so the restore loops touch
        // no other windows.
        for (Window window : Window.getWindows()) {
            if (window.isEnabled()) {
                wasEnabled.add(window);
                window.setEnabled(false);
            }
            if (window.isAlwaysOnTop()) {
                wasOnTop.add(window);
                window.setAlwaysOnTop(false);
            }
        }

        List<File> result = mode == FileChooserOpenMode.OPEN ? chooser.showOpenDialog() : chooser.showSaveDialog();

        // Always-on-top is restored first, then each recorded window is re-enabled and brought to
        // the front in the order Window.getWindows returned them.
        for (Window window : wasOnTop) {
            window.setAlwaysOnTop(true);
        }
        for (Window frame : wasEnabled) {
            frame.setEnabled(true);
            frame.toFront();
        }

        // Runs after the windows are restored and whether or not the user chose a file;
        // ExporterFileChooserConfigurator relies on the chooser's selected filter at this point.
        configurator.fileSelected(chooser);
        return result;
    }

    /**
     * Chooses between showOpenDialog and showSaveDialog on the chooser.
     */
    private enum FileChooserOpenMode {
        OPEN,
        SAVE,
    }

    /**
     * Builds a new chooser for each call, so settings never carry over between dialogs except
     * through FILECHOOSER_DIR_MAP.
     */
    private static List<File> showDialog(FileChooserType type, FileChooserConfigurator configurator, FileChooserOpenMode mode) {
        TosFileChooser chooser = getFileChooser(type);
        List<File> result = showFileChooser(chooser, mode, configurator);
        // Passes the chooser and the shared directory map to the type after the dialog has closed,
        // by which time DirFixedFileChooser has already updated the chooser's initial directory.
        type.saveInitialDirectory(chooser, FILECHOOSER_DIR_MAP);
        return result;
    }

    public List<File> showOpenDialog(FileChooserType type) {
        // The empty file name still reaches setInitialFile, because only null is skipped; the full
        // list is returned, which may be null or hold several files.
        return showDialog(type, new FileChooserConfigurator(""), FileChooserOpenMode.OPEN);
    }

    public File showSingleFileOpenDialog(FileChooserType type, FileChooserConfigurator configurator) {
        // Shows an open dialog but returns only the first file of the result, or null when the
        // result is null.
        return getSingleFile(showDialog(type, configurator, FileChooserOpenMode.OPEN));
    }

    public File showSingleFileOpenDialog(FileChooserType type, String initial) {
        return showSingleFileOpenDialog(type, new FileChooserConfigurator(initial));
    }

    public File showSingleFileOpenDialog(FileChooserType type) {
        // The String cast selects the String overload; null means no initial file is set.
        return showSingleFileOpenDialog(type, (String)null);
    }

    public File showSaveDialog(FileChooserType type, FileChooserConfigurator configurator) {
        // Same single-file reduction as showSingleFileOpenDialog, but in save mode.
        return getSingleFile(showDialog(type, configurator, FileChooserOpenMode.SAVE));
    }

    public File showSaveDialog(FileChooserType type, String initial) {
        return showSaveDialog(type, new FileChooserConfigurator(initial));
    }

    public File showSaveDialog(FileChooserType type) {
        // The String cast picks the overload; a null initial name leaves the chooser's file name
        // unset.
        return showSaveDialog(type, (String)null);
    }

    @Override
    public void configure(Preferences node) {
        // The layout configuration hook only loads; storing happens through storeConfiguration.
        loadConfiguration(node);
    }

    /**
     * Load Configuration from prefs into fileChooserDirMap.
     */
    public void loadConfiguration(Preferences prefs) {
        // Writes an entry for every type, replacing earlier values. A missing key reads as "" and
        // becomes null, as does a path that is not an existing directory.
        for (FileChooserType chooser : FileChooserType.values()) {
            File dir = loadCheckDirectory(prefs.get(chooser.getConfigNode(), ""));
            FILECHOOSER_DIR_MAP.put(chooser, dir);
        }
    }

    /**
     * Store Configuration from fileChooserDirMap into prefs.
     */
    @SuppressWarnings("Convert2streamapi")
    @Override
    public void storeConfiguration(Preferences prefs) {
        // Null directories are skipped, so for those types nothing is put into prefs.
        for (Map.Entry<FileChooserType, File> chooser : FILECHOOSER_DIR_MAP.entrySet()) {
            File dir = chooser.getValue();
            if (dir != null) {
                // Stored as an absolute path so a relative directory still resolves the same way
                // when it is read back.
                prefs.put(chooser.getKey().getConfigNode(), dir.getAbsolutePath());
            }
        }
    }

    @NonNls
    @Override
    public String getLayoutName() {
        // A fixed name, matching the CONFIG root node in the class Javadoc.
        return "CONFIG";
    }

    /**
     * Returns TosFileChooser with all necessary properties set up for opening/saving file/s.
     *
     * @param fileChooserType the fileChooserType
     * @return a configured TosFileChooser.
     */
    private static TosFileChooser getFileChooser(FileChooserType fileChooserType) {

        // The wrapper makes the chooser update its own initial directory from the dialog result
        // after each dialog.
        TosFileChooser fileChooser = DirFixedFileChooser.create();
        configure(fileChooser, fileChooserType);

        return fileChooser;
    }

    /**
     * Configure a TosFileChooser for this application.
     *
     * @param fileChooser the file chooser
     * @param fileChooserType the file chooser type
     */
    private static void configure(TosFileChooser fileChooser, FileChooserType fileChooserType) {
        // Null for a type not put in the static block; then only the initial directory below is
        // applied.
        FileChooserPreferences preferences = FILECHOOSER_PREF_MAP.get(fileChooserType);

        if (preferences != null) {
            // set up fileChooser according to the preferences of its type.
            if (preferences.dialogTitle != null)
                fileChooser.setTitle(preferences.dialogTitle);

            fileChooser.setMultiSelectionEnabled(preferences.multiSelectionEnabled);
            fileChooser.setFileSelectionMode(preferences.selectionMode);

            // The default filter is set before the choosable filters are added.
            if (preferences.fileFilter != null) {
                fileChooser.setFileFilter(preferences.fileFilter);
            }

            if (preferences.choosableFilters.length > 0) {
                for (FileExtensionFilter filter : preferences.choosableFilters) {
                    fileChooser.addExtensionFilter(filter);
                }
            }

            // The accept-all option is forced on when the type has no filters at all, and
            // otherwise follows the flag; for example, SYMBOL gives true, EXPORT gives false and
            // EXPORT_SIM gives true.
            if (preferences.fileFilter == null && preferences.choosableFilters.length <= 0) {
                fileChooser.setAcceptAllFileFilterUsed(true);
            } else {
                fileChooser.setAcceptAllFileFilterUsed(preferences.acceptAllFilters);
            }
        }

        // Applied for every type, with or without preferences; it is null until loadConfiguration
        // or an earlier dialog has filled the entry.
        fileChooser.setInitialDirectory(FILECHOOSER_DIR_MAP.get(fileChooserType));
    }

    /**
     * Returns a valid directory or null.
     */
    private static File loadCheckDirectory(String defaultDir) {
        // An empty string means no directory was stored for the type.
        if (defaultDir.isEmpty()) {
            return null;
        }
        File f = new File(defaultDir);
        // A path that no longer exists, or that names a file, gives null, so no stale directory is
        // used.
        if (f.exists() && f.isDirectory()) {
            return f;
        }
        return null;
    }

    public static boolean isFileChoosed(File file) {
        return file != null;
    }

    /**
     * Unlike isFileChoosed, this also treats an empty list as nothing chosen.
     */
    public static boolean isFilesChoosed(List<File> files) {
        return files != null && !files.isEmpty();
    }

    private static File getSingleFile(List<File> files) {
        // Returns the first element of a non-null list, or null when the dialog returned null.
        return files != null ? files.get(0) : null;
    }

    /**
     * Immutable per-type dialog settings, read only by configure.
     */
    private static class FileChooserPreferences {
        private final String dialogTitle;
        private final boolean multiSelectionEnabled;
        private final FileChooserSelectionMode selectionMode;
        private final FileExtensionFilter fileFilter;
        /**
         * Read by configure only when the type has a default filter or choosable filters;
         * otherwise the accept-all option is forced on.
         */
        private final boolean acceptAllFilters;
        /**
         * From varargs, so an entry that lists no filters gets an empty array, and configure's
         * length checks treat it as no filters.
         */
        private final FileExtensionFilter[] choosableFilters;

        FileChooserPreferences(String dialogTitle, boolean multiSelectionEnabled, FileChooserSelectionMode selectionMode, FileExtensionFilter fileFilter, boolean acceptAllFilters, FileExtensionFilter... choosableFilters) {
            this.dialogTitle = dialogTitle;
            this.multiSelectionEnabled = multiSelectionEnabled;
            this.selectionMode = selectionMode;
            this.fileFilter = fileFilter;
            this.acceptAllFilters = acceptAllFilters;
            this.choosableFilters = choosableFilters;
        }
    }
}
