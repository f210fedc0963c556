/*
 * Keeps the script editor's settings in step between a saved Preferences store and live properties
 * held on a ContextDescriptor. bindKey registers every property key on the descriptor with its
 * default, configure loads the saved values into those keys, and storeConfiguration writes them
 * back and drops legacy preference names. Each instance serves one WindowType: takeEditorSettings
 * snapshots the context into an EditorSettings and assignEditorSettings writes a changed snapshot
 * back. Font, side panel, autocomplete and popup-help values are shared by every window type on a
 * context, while editor size and divider values are kept separately per WindowType.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.BooleanKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.thinkscript.data.ScriptSource;
import com.fenvetro.tos.thinkscript.gui.EditorSettings;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfiguration;
import com.fenvetro.tos.thinkscript.gui.ScriptEditorConfigurationProvider;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.fullquote.CustomQuoteFormulaDialog;
import com.fenvetro.tos.ui.user.shortcuts.ShortcutId;
import com.torbevel.tos.ui.user.techchart.TosConfigurationProvider;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NonNls;

/**
 * The keys are static, so all providers built on the same descriptor read and write the same
 * shared values; only the window-size keys differ, chosen through windowType.
 */
public class ThinkScriptEditorConfigurationProvider implements ScriptEditorConfigurationProvider {
    @NonNls
    private static final String DEFAULT_FONT_FAMILY = "Monospaced";
    private static final int DEFAULT_FONT_SIZE = 16;
    private static final String DEFAULT_SIDE_PANEL = "Reference";

    // Old preference keys, removed when the configuration is stored
    @NonNls
    private static final String OLD_PREF_TOOLS_KEY = "SHOW_FORMULA_KEYBOARD";
    @NonNls
    private static final String OLD_PREF_AUTOCOMPLETE_KEY = "ALERT_AUTOCOMPLETE";
    @NonNls
    private static final String OLD_PREF_POPUP_HELP_KEY = "ALERT_POPUP_HELP";

    /**
     * Declared with no default of its own, because getSidePanelChoice reads it with an explicit
     * null default to tell an absent preference from a stored false.
     */
    private static final Node<Boolean> PREF_TOOLS_KEY = Node.ofBoolean("THINK_SCRIPT_SHOW_FORMULA_KEYBOARD");
    /**
     * Each Node names a saved preference with its default, and the PropertyKey declared beside it
     * holds the live value on the context; configure copies Node to key and storeConfiguration
     * copies key back to Node.
     */
    private static final Node<Boolean> PREF_AUTOCOMPLETE_KEY =
        Node.ofBoolean("THINK_SCRIPT_ALERT_AUTOCOMPLETE", true);
    private static final BooleanKey AUTOCOMPLETE_KEY = new BooleanKey();
    private static final Node<Boolean> PREF_POPUP_HELP_KEY =
        Node.ofBoolean("THINK_SCRIPT_ALERT_POPUP_HELP", true);
    private static final BooleanKey POPUP_HELP_KEY = new BooleanKey();

    private static final Node<String> PREF_EDITOR_FONT_FAMILY =
        Node.ofString("THINK_SCRIPT_EDITOR_FONT_FAMILY", DEFAULT_FONT_FAMILY);
    private static final PropertyKey<String> FONT_FAMILY = new PropertyKey<>();
    private static final Node<Integer> PREF_EDITOR_FONT_SIZE =
        Node.ofInteger("THINK_SCRIPT_EDITOR_FONT_SIZE", DEFAULT_FONT_SIZE);
    private static final PropertyKey<Integer> FONT_SIZE = new PropertyKey<>();
    private static final Node<String> PREF_SIDE_PANEL =
        Node.ofString("THINK_SCRIPT_SIDE_PANEL", DEFAULT_SIDE_PANEL);
    private static final PropertyKey<String> SIDE_PANEL = new PropertyKey<>();

    /**
     * Has no live key: it is only read when deriving the side panel choice and is removed on every
     * store.
     */
    private static final Node<Boolean> PREF_EDITOR_HIDE_REFERENCE =
        Node.ofBoolean("THINK_SCRIPT_EDITOR_HIDE_REFERENCE");

    /**
     * Loaded, stored and bound like the others but not carried in EditorSettings, so
     * takeEditorSettings and assignEditorSettings leave it untouched.
     */
    public static final Node<Boolean> PREF_UD_WARNING_KEY = Node.ofBoolean("UD_WARNING", true);
    public static final BooleanKey UD_WARNING_KEY = new BooleanKey();

    /**
     * The pattern editor defaults 1000, 800 and 400 are repeated as literals in bindKey, so
     * changing one here needs the same change there for a freshly bound context to match an empty
     * preference store.
     */
    private static final Node<Integer> PREF_PATTERN_EDITOR_WIDTH =
        Node.ofInteger("PATTERN_EDITOR_WIDTH", 1000);
    private static final PropertyKey<Integer> PATTERN_EDITOR_WIDTH = new PropertyKey<>();

    private static final Node<Integer> PREF_PATTERN_EDITOR_HEIGHT =
        Node.ofInteger("PATTERN_EDITOR_HEIGHT", 800);
    private static final PropertyKey<Integer> PATTERN_EDITOR_HEIGHT = new PropertyKey<>();

    private static final Node<Integer> PREF_PATTERN_EDITOR_DIVIDER =
        Node.ofInteger("PATTERN_EDITOR_DIVIDER", 400);
    private static final PropertyKey<Integer> PATTERN_EDITOR_DIVIDER = new PropertyKey<>();

    private final ContextDescriptor cd;
    private final WindowType windowType;

    /**
     * Every method looks its value up through cd at call time, so the editor sees the context's
     * current reference URL, user studies and shortcut assignments rather than values fixed when
     * the provider was built.
     */
    private final ScriptEditorConfiguration scriptEditorConfiguration = new ScriptEditorConfiguration() {
        @Override
        public String getThinkscriptReferenceUrl() {
            return TosConfigurationProvider.getThinkscriptReferenceUrl(cd);
        }

        @Override
        public ScriptSource getScriptSource() {
            return CustomQuoteFormulaDialog.getUserStudies(cd);
        }

        public KeyStroke getAutoCompleteShortCut() {
            return TosConfigurationProvider.getKeyStroke(cd, ShortcutId.THINKSCRIPT_EDITOR_AUTOCOMPLETE);
        }

        public KeyStroke getHelpShortCut() {
            return TosConfigurationProvider.getKeyStroke(cd, ShortcutId.THINKSCRIPT_EDITOR_HELP);
        }

        public KeyStroke getUndoShortCut() {
            return TosConfigurationProvider.getKeyStroke(cd, ShortcutId.THINKSCRIPT_EDITOR_UNDO);
        }
    };

    public ThinkScriptEditorConfigurationProvider(ContextDescriptor cd, WindowType windowType) {
        this.cd = cd;
        this.windowType = windowType;
    }

    @Override
    public ScriptEditorConfiguration takeScriptEditorConfiguration() {
        return scriptEditorConfiguration;
    }

    @Override
    public EditorSettings takeEditorSettings() {
        // A new EditorSettings is built on each call. Arguments follow the constructor order, with
        // popup help before autocomplete, which differs from the order of the setters in
        // assignEditorSettings; match the constructor when adding a field.
        Boolean popupHelp = POPUP_HELP_KEY.getValue(cd);
        return new EditorSettings(
            popupHelp,
            AUTOCOMPLETE_KEY.getValue(cd),
            SIDE_PANEL.getValue(cd),
            FONT_FAMILY.getValue(cd),
            FONT_SIZE.getValue(cd),
            windowType.width.getValue(cd),
            windowType.height.getValue(cd),
            windowType.sidePanelWidth.getValue(cd),
            windowType.helpDividerLocation.getValue(cd),
            windowType.errorPanelHeight.getValue(cd),
            PATTERN_EDITOR_WIDTH.getValue(cd),
            PATTERN_EDITOR_HEIGHT.getValue(cd),
            PATTERN_EDITOR_DIVIDER.getValue(cd)
        );
    }

    @Override
    public void assignEditorSettings(EditorSettings settings) {
        // A null snapshot is rejected before anything is read or written.
        if (settings == null)
            throw new IllegalArgumentException("Editor Settings can't be null");
        // The current snapshot is compared through EditorSettings.equals; when nothing differs, no
        // key is written. Otherwise all thirteen values are written, including ones that did not
        // change.
        EditorSettings oldSettings = takeEditorSettings();
        if (!settings.equals(oldSettings)) {
            SIDE_PANEL.setValue(cd, settings.getSidePanelChoice());
            AUTOCOMPLETE_KEY.setValue(cd, settings.isAutocompleteOnDelay());
            POPUP_HELP_KEY.setValue(cd, settings.isHelpOnDelay());
            FONT_FAMILY.setValue(cd, settings.getFontFamily());
            FONT_SIZE.setValue(cd, settings.getFontSize());
            windowType.width.setValue(cd, settings.getEditorWidth());
            windowType.height.setValue(cd, settings.getEditorHeight());
            windowType.sidePanelWidth.setValue(cd, settings.getSidePanelWidth());
            windowType.helpDividerLocation.setValue(cd, settings.getHelpDividerLocation());
            windowType.errorPanelHeight.setValue(cd, settings.getErrorPanelHeight());
            PATTERN_EDITOR_WIDTH.setValue(cd, settings.getPatternEditorWidth());
            PATTERN_EDITOR_HEIGHT.setValue(cd, settings.getPatternEditorHeight());
            PATTERN_EDITOR_DIVIDER.setValue(cd, settings.getPatternEditorDivider());
        }
    }

    /**
     * Shared values are set once, then the five size values for every WindowType, then the pattern
     * editor values; typed Nodes supply their own defaults when a preference is absent.
     */
    public static void configure(ContextDescriptor cd, Preferences prefs) {
        // The side panel comes from getSidePanelChoice rather than straight from PREF_SIDE_PANEL,
        // so legacy preferences can still override it.
        SIDE_PANEL.setValue(cd, getSidePanelChoice(prefs));
        AUTOCOMPLETE_KEY.setValue(cd, prefs.get(PREF_AUTOCOMPLETE_KEY));
        POPUP_HELP_KEY.setValue(cd, prefs.get(PREF_POPUP_HELP_KEY));
        UD_WARNING_KEY.setValue(cd, prefs.get(PREF_UD_WARNING_KEY));
        FONT_FAMILY.setValue(cd, prefs.get(PREF_EDITOR_FONT_FAMILY));
        FONT_SIZE.setValue(cd, prefs.get(PREF_EDITOR_FONT_SIZE));
        // Window sizes are stored under string names built by WindowType and are parsed to int
        // through configureProperty, which falls back to each type's default.
        for (WindowType type : WindowType.values()) {
            configureProperty(cd, prefs, type.width, type.prefWidth, type.defaultWidth);
            configureProperty(cd, prefs, type.height, type.prefHeight, type.defaultHeight);
            configureProperty(cd, prefs, type.sidePanelWidth, type.prefSidePanelWidth, type.defaultSidePanelWidth);
            configureProperty(cd, prefs, type.helpDividerLocation, type.prefHelpDividerLocation, type.defaultHelpDividerLocation);
            configureProperty(cd, prefs, type.errorPanelHeight, type.prefErrorPanelHeight, type.defaultErrorPanelHeight);
        }
        PATTERN_EDITOR_WIDTH.setValue(cd, prefs.get(PREF_PATTERN_EDITOR_WIDTH));
        PATTERN_EDITOR_HEIGHT.setValue(cd, prefs.get(PREF_PATTERN_EDITOR_HEIGHT));
        PATTERN_EDITOR_DIVIDER.setValue(cd, prefs.get(PREF_PATTERN_EDITOR_DIVIDER));
    }

    private static String getSidePanelChoice(Preferences prefs) {
        // With neither legacy preference present, the stored side panel value is returned, or
        // "Reference" when none is saved.
        String result = prefs.get(PREF_SIDE_PANEL);
        // The older tools and hide-reference preferences take precedence when present
        Boolean tools = prefs.get(PREF_TOOLS_KEY, null);
        Boolean hideReference = prefs.get(PREF_EDITOR_HIDE_REFERENCE, null);
        if (tools != null || hideReference != null) {
            // Worked cases: hideReference false gives "Reference" whatever tools holds;
            // hideReference absent or true with tools true gives "Inspector"; tools false or
            // absent with hideReference true gives null.
            if (hideReference != null && !hideReference)
                result = DEFAULT_SIDE_PANEL;
            else if (tools != null && tools)
                result = "Inspector";
            else
                result = null;
        }
        return result;
    }

    private static void configureProperty(ContextDescriptor cd, Preferences prefs, PropertyKey<Integer> key,
                                          String prefOptionName, int defaultValue)
    {
        try {
            // The default is turned into text and parsed back, so for CHART with no saved width
            // "1000" becomes 1000, while a saved "abc" or an empty string throws
            // NumberFormatException and the catch sets 1000 directly.
            key.setValue(cd,  Integer.parseInt(prefs.get(prefOptionName, "" + defaultValue)));
        } catch (NumberFormatException ignored) {
            key.setValue(cd, defaultValue);
        }
    }

    /**
     * Window sizes are written as strings because configureProperty reads them back as text and
     * parses them.
     */
    public static void storeConfiguration(ContextDescriptor cd, Preferences prefs) {
        prefs.put(PREF_SIDE_PANEL, SIDE_PANEL.getValue(cd));
        prefs.put(PREF_AUTOCOMPLETE_KEY, AUTOCOMPLETE_KEY.getValue(cd));
        prefs.put(PREF_POPUP_HELP_KEY, POPUP_HELP_KEY.getValue(cd));
        prefs.put(PREF_UD_WARNING_KEY, UD_WARNING_KEY.getValue(cd));
        prefs.put(PREF_EDITOR_FONT_FAMILY, FONT_FAMILY.getValue(cd));
        prefs.put(PREF_EDITOR_FONT_SIZE, FONT_SIZE.getValue(cd));
        for (WindowType type : WindowType.values()) {
            prefs.put(type.prefWidth, type.width.getValue(cd).toString());
            prefs.put(type.prefHeight, type.height.getValue(cd).toString());
            prefs.put(type.prefSidePanelWidth, type.sidePanelWidth.getValue(cd).toString());
            prefs.put(type.prefHelpDividerLocation, type.helpDividerLocation.getValue(cd).toString());
            prefs.put(type.prefErrorPanelHeight, type.errorPanelHeight.getValue(cd).toString());
        }
        prefs.put(PREF_PATTERN_EDITOR_WIDTH, PATTERN_EDITOR_WIDTH.getValue(cd));
        prefs.put(PREF_PATTERN_EDITOR_HEIGHT, PATTERN_EDITOR_HEIGHT.getValue(cd));
        prefs.put(PREF_PATTERN_EDITOR_DIVIDER, PATTERN_EDITOR_DIVIDER.getValue(cd));

        // Drop the old preference keys
        prefs.remove(OLD_PREF_AUTOCOMPLETE_KEY);
        prefs.remove(OLD_PREF_POPUP_HELP_KEY);
        prefs.remove(OLD_PREF_TOOLS_KEY);
        // The newer tools and hide-reference names are removed too, since their effect now lives
        // in the saved side panel value; after one store getSidePanelChoice finds neither and uses
        // PREF_SIDE_PANEL alone.
        prefs.remove(PREF_TOOLS_KEY.getName());
        prefs.remove(PREF_EDITOR_HIDE_REFERENCE.getName());
    }

    /**
     * Each key is bound on the descriptor before its value is set, and the values given equal the
     * Node defaults, so a bound context and an empty preference store start out with the same
     * settings.
     */
    public static void bindKey(ContextDescriptor cd) {
        cd.bind(AUTOCOMPLETE_KEY);
        AUTOCOMPLETE_KEY.setValue(cd, true);
        cd.bind(POPUP_HELP_KEY);
        POPUP_HELP_KEY.setValue(cd, true);
        cd.bind(FONT_FAMILY);
        FONT_FAMILY.setValue(cd, DEFAULT_FONT_FAMILY);
        cd.bind(FONT_SIZE);
        FONT_SIZE.setValue(cd, DEFAULT_FONT_SIZE);
        cd.bind(SIDE_PANEL);
        SIDE_PANEL.setValue(cd, DEFAULT_SIDE_PANEL);
        // Every WindowType owns separate keys, so each one is bound and given its own defaults in
        // turn.
        for (WindowType type : WindowType.values()) {
            cd.bind(type.width);
            type.width.setValue(cd, type.defaultWidth);
            cd.bind(type.height);
            type.height.setValue(cd, type.defaultHeight);
            cd.bind(type.sidePanelWidth);
            type.sidePanelWidth.setValue(cd, type.defaultSidePanelWidth);
            cd.bind(type.helpDividerLocation);
            type.helpDividerLocation.setValue(cd, type.defaultHelpDividerLocation);
            cd.bind(type.errorPanelHeight);
            type.errorPanelHeight.setValue(cd, type.defaultErrorPanelHeight);
        }
        cd.bind(UD_WARNING_KEY);
        UD_WARNING_KEY.setValue(cd, true);
        cd.bind(PATTERN_EDITOR_WIDTH);
        PATTERN_EDITOR_WIDTH.setValue(cd, 1000);
        cd.bind(PATTERN_EDITOR_HEIGHT);
        PATTERN_EDITOR_HEIGHT.setValue(cd, 800);
        cd.bind(PATTERN_EDITOR_DIVIDER);
        PATTERN_EDITOR_DIVIDER.setValue(cd, 400);
    }

    /**
     * Each constant carries a preference-name prefix and default editor width and height. CHART
     * has an empty prefix, so its width is saved as "THINK_SCRIPT_EDITOR_WIDTH", while
     * STUDY_ALERTS saves "ALERTS_THINK_SCRIPT_EDITOR_WIDTH"; ORDER_CONDITIONS shares the 850 by
     * 530 defaults of STUDY_ALERTS.
     */
    public enum WindowType {
        CHART("", 1000, 400),
        STUDY_ALERTS("ALERTS_", 850, 530),
        ORDER_CONDITIONS("ORDER_", 850, 530),
        STUDY_FILTERS("FILTERS_", 1000, 400),
        CUSTOM_QUOTES("CUSTOM_QUOTES_", 1000, 400);

        @NonNls
        private static final String WIDTH_POSTFIX = "THINK_SCRIPT_EDITOR_WIDTH";
        @NonNls
        private static final String HEIGHT_POSTFIX = "THINK_SCRIPT_EDITOR_HEIGHT";
        @NonNls
        private static final String SIDE_DIVIDER_LOCATION_POSTFIX = "THINK_SCRIPT_SIDE_PANEL_WIDTH";
        @NonNls
        private static final String ERROR_DIVIDER_LOCATION_POSTFIX = "THINK_SCRIPT_ERROR_PANEL_HEIGHT";
        @NonNls
        private static final String HELP_DIVIDER_LOCATION_POSTFIX = "THINK_SCRIPT_HELP_DIVIDER_LOCATION";

        private final int defaultWidth;
        private final int defaultHeight;
        private final int defaultSidePanelWidth;
        private final int defaultHelpDividerLocation;
        private final int defaultErrorPanelHeight;

        /**
         * These are instance fields, so every constant gets its own five key objects and the sizes
         * of different window types never overwrite each other on a context.
         */
        private final PropertyKey<Integer> width = new PropertyKey<>();
        private final PropertyKey<Integer> height = new PropertyKey<>();
        private final PropertyKey<Integer> sidePanelWidth = new PropertyKey<>();
        private final PropertyKey<Integer> helpDividerLocation = new PropertyKey<>();
        private final PropertyKey<Integer> errorPanelHeight = new PropertyKey<>();

        private final String prefWidth;
        private final String prefHeight;
        private final String prefSidePanelWidth;
        private final String prefHelpDividerLocation;
        private final String prefErrorPanelHeight;

        WindowType(String prefix, int defaultWidth, int defaultHeight) {
            this.defaultWidth = defaultWidth;
            this.defaultHeight = defaultHeight;
            prefWidth = prefix + WIDTH_POSTFIX;
            prefHeight = prefix + HEIGHT_POSTFIX;
            // The side panel width and error panel height names use the postfixes called divider
            // locations; the saved names come from those constants, so renaming a field here does
            // not change what is stored.
            prefSidePanelWidth = prefix + SIDE_DIVIDER_LOCATION_POSTFIX;
            prefHelpDividerLocation = prefix + HELP_DIVIDER_LOCATION_POSTFIX;
            prefErrorPanelHeight = prefix + ERROR_DIVIDER_LOCATION_POSTFIX;

            // The side panel width and help divider defaults are derived from the default width
            // and height by EditorSettings, while the error panel height is fixed at 65 for every
            // type.
            defaultSidePanelWidth = EditorSettings.calcSidePanelWidth(defaultWidth);
            defaultHelpDividerLocation = EditorSettings.calcHelpDividerLocation(defaultHeight);
            defaultErrorPanelHeight = 65;
        }
    }
}
