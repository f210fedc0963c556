/*
 * Builds a Swing look and feel on top of Metal whose whole appearance comes from one settings
 * object. The constructor turns the settings into a color scheme and a controls size scheme, then
 * into font size and font resolvers built on them, and finally creates the UI singleton holder and
 * properties tracker with a reference to this instance; UI delegates reach all of these through
 * the getters. getDefaults layers this look and feel's delegate class names and component values
 * over the Metal table, adding Command-key clipboard bindings on Mac. initialize and uninitialize
 * swap process-wide Swing state in and out and must be called as a pair.
 */
package com.fenvetro.tos.ui.seahorselaf;

import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.gui.widgets.ui.LogarithmicSliderUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.SeahorseUISingletonHolder;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseToggleArrowButtonUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.calendar.SeahorseMigCalendarUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.colorchooser.SeahorseColorChooserUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.properties.SeahorsePropertiesTracker;
import com.fenvetro.tos.ui.seahorselaf.commonui.divider.SeahorseSplitPaneUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.divider.fat.SeahorseFatSplitPaneUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.list.SeahorseListUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorseCheckBoxMenuItemUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorseMenuItemUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorseMenuUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorsePopupMenuUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.menu.SeahorseRadioButtonMenuItemUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.optionpane.SeahorseOptionPaneUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorseDropDownPanelUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorseGradientPanelUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorsePanelUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.panel.SeahorseRootPaneUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.percentbar.SeahorseColoredPercentBarUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.piechart.SeahorsePieChartUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.progressbar.SeahorseProgressBarUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton.SeahorseCheckBoxUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton.SeahorseRadioButtonUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabButtonUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabCheckBoxUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabComboBoxUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabExtraComboBoxUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabLabelUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabMenuItemUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabPasswordFieldUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabPopupMenuUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabProgressBarUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabTextAreaUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabTextFieldUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabUIStyle;
import com.fenvetro.tos.ui.seahorselaf.commonui.scroll.SeahorseScrollBarUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.scroll.SeahorseScrollPaneUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.scroll.SeahorseSmartScrollBarUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.scroll.SeahorseViewportUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.segment.SeahorseSegmentedControlUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.separator.SeahorseSeparatorUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.slider.SeahorseLogarithmicSliderUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.slider.SeahorseMultiThumbSliderUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.slider.SeahorseRangeSliderUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.slider.SeahorseSliderUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableHeaderUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.tabs.SeahorseTabbedPaneUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseFormattedTextFieldUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorsePasswordFieldUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseTextAreaUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.textinput.SeahorseTextFieldUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.textpane.SeahorseEditorPaneUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.textpane.SeahorseTextPaneUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.toggle.SeahorseToggleUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.tooltip.SeahorseTooltipUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.tree.SeahorseTreeUI;
import com.fenvetro.tos.ui.seahorselaf.controls.sysmessages.SeahorseDialogsFactory;
import com.fenvetro.tos.ui.seahorselaf.osdependent.OsFeatureChecker;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.BrightSpaceColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.ColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.DarkSpaceColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontResolverImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolverImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.ControlsSizeSchemes;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.NormalControlsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.RoomyControlsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.TightControlsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.SeahorseMenuSelectionManager;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.SeahorsePopupFactory;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.util.Arrays;
import java.util.function.Function;

import javax.swing.InputMap;
import javax.swing.PopupFactory;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

import static java.awt.event.InputEvent.META_DOWN_MASK;
import static java.awt.event.KeyEvent.VK_A;
import static java.awt.event.KeyEvent.VK_C;
import static java.awt.event.KeyEvent.VK_V;
import static java.awt.event.KeyEvent.VK_X;
import static javax.swing.KeyStroke.getKeyStroke;

/**
 * The schemes and resolvers are fixed at construction, so a settings change means building a new
 * instance through createWithNewSettings rather than mutating this one.
 */
public class SeahorseLookAndFeel extends MetalLookAndFeel {

    /**
     * Keys of the text components' focus input maps, which on Mac receive Command-key copy, paste,
     * cut and select-all bindings using the text editor kit's action names.
     */
    private static final String[] SIMPLE_INPUT_MAP_RESOURCE_NAMES = new String[]{
        "TextField.focusInputMap",
        "EditorPane.focusInputMap",
        "TextArea.focusInputMap",
        "FormattedTextField.focusInputMap",
        "TextPane.focusInputMap",
        "PasswordField.focusInputMap"
    };

    /**
     * Keys of the list, tree and table input maps, which on Mac receive only copy, paste and cut,
     * bound to the transfer handler action names those components use; select-all is not added
     * here.
     */
    private static final String[] COMPLEX_INPUT_MAP_RESOURCE_NAMES = new String[]{
        "List.focusInputMap",
        "Tree.focusInputMap",
        "Table.ancestorInputMap"
    };

    private final SeahorseLookAndFeelSettings settings;
    private final Function<SeahorseLookAndFeelSettings, ? extends SeahorseLookAndFeel> sameTypeFactory;

    private final ColorScheme colorScheme;
    private final ControlsSizeScheme controlsSizeScheme;
    private final FontResolver fontResolver;
    private final FontSizeResolver fontSizeResolver;
    private final SeahorseUISingletonHolder uiSingletons;
    private final SeahorsePropertiesTracker propertiesTracker;

    /**
     * Returned by SeahorseMenuSelectionManager.install in initialize and handed back to uninstall
     * in uninitialize, so it is only meaningful between those two calls.
     */
    private Object oldMenuSelectionManager;
    /**
     * Registered with the AWT toolkit in initialize and removed in uninitialize; before initialize
     * it is null, and removing a null listener is a no-op for the toolkit.
     */
    private AWTEventListener mouseAWTListener;

    public SeahorseLookAndFeel(SeahorseLookAndFeelSettings settings) {
        // Passing this class's own constructor makes createWithNewSettings reproduce the base
        // type; a subclass must call the protected constructor with its own constructor reference
        // or it will get base instances back.
        this(settings, SeahorseLookAndFeel::new);
    }

    // sameTypeFactory builds an instance of the same concrete L&F type for createWithNewSettings()
    protected SeahorseLookAndFeel(
        SeahorseLookAndFeelSettings settings,
        Function<SeahorseLookAndFeelSettings, ? extends SeahorseLookAndFeel> sameTypeFactory) {

        // The order below matters: the font size resolver reads the font scale scheme from the
        // controls size scheme, and the font resolver needs the font size resolver, so the schemes
        // must exist first.
        this.settings = settings;
        this.sameTypeFactory = sameTypeFactory;

        // createColorScheme, createControlsSizeScheme and setupDefaults are overridable but run
        // inside this constructor, so a subclass override runs before the subclass's own fields
        // are initialized and must not rely on them.
        colorScheme = createColorScheme(settings.getColorPalette());

        controlsSizeScheme = createControlsSizeScheme(settings.getControlsSizeScheme());

        fontSizeResolver =
            new FontSizeResolverImpl(
                settings.getScaleScheme(),
                controlsSizeScheme.getFontScaleSizeScheme());

        fontResolver =
            new FontResolverImpl(
                fontSizeResolver,
                settings.isUseSystemFonts(),
                settings.isEnglishLanguage());

        // Both helpers receive this instance while it is still being constructed; by this point
        // every scheme and resolver field is already assigned, so they can read those through the
        // getters.
        uiSingletons = new SeahorseUISingletonHolder(this);

        propertiesTracker = new SeahorsePropertiesTracker(this);

        // Runs last so that it sees every field assigned above.
        setupDefaults();
    }

    public SeahorseLookAndFeel createWithNewSettings(SeahorseLookAndFeelSettings settings) {
        // Uses the factory captured at construction, so the result has the same concrete type as
        // this instance, with all schemes rebuilt from the new settings.
        return sameTypeFactory.apply(settings);
    }

    protected void setupDefaults() {
        // Runs on every construction, so each new instance hands Dialogs a fresh dialogs factory
        // even if that instance is never installed with the UI manager.
        Dialogs.setDialogsFactory(new SeahorseDialogsFactory());
    }

    // Color palette can have different color schemes depending on the Color Space
    protected ColorScheme createColorScheme(ColorPalette colorPalette) {
        // Only a DARK color space selects the dark scheme; every other color space falls through
        // to the bright scheme.
        switch (colorPalette.getColorSpace()) {
            case DARK:
                return new DarkSpaceColorScheme(colorPalette);
            default:
                return new BrightSpaceColorScheme(colorPalette);
        }
    }

    protected ControlsSizeScheme createControlsSizeScheme(ControlsSizeSchemes controlsSizeScheme) {
        // Only the three listed sizes are supported; any other value throws
        // IllegalArgumentException, and a null value throws NullPointerException from the switch
        // itself.
        switch (controlsSizeScheme) {
            case NORMAL:
                return new NormalControlsSizeScheme();
            case TIGHT:
                return new TightControlsSizeScheme();
            case ROOMY:
                return new RoomyControlsSizeScheme();
            default:
                throw new IllegalArgumentException("Not implemented for " + controlsSizeScheme);
        }
    }

    @Override
    public String getName() {
        // The class part comes from getClass(), so a subclass gets its own name automatically; the
        // scale scheme name is appended so that differently scaled instances can be told apart.
        return "TOS Seahorse " + getClass() + " L&F"
            + ", font size " + settings.getScaleScheme().getName();
    }

    @Override
    public String getID() {
        // The ID depends only on the concrete class and the scale scheme name, so two instances
        // that differ only in color palette or controls size report the same ID.
        return "TOSSeahorse" + getClass() + settings.getScaleScheme().getName();
    }

    @Override
    public String getDescription() {
        return getName();
    }

    @Override
    public boolean isNativeLookAndFeel() {
        return false; // Always false
    }

    @Override
    public boolean isSupportedLookAndFeel() {
        return true; // Always true
    }

    public SeahorseLookAndFeelSettings getSettings() {
        return settings;
    }

    public ColorPalette getColorPalette() {
        return settings.getColorPalette();
    }

    public ScaleScheme getScaleScheme() {
        return settings.getScaleScheme();
    }

    public SchwabUIStyle getSchwabUIStyle() {
        return settings.getSchwabUIStyle();
    }

    public boolean isBlueUIStyle() {
        // Identity comparison is enough because the style is an enum constant; a null style gives
        // false.
        return getSchwabUIStyle() == SchwabUIStyle.BLUE;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    public SchwabColorScheme getSchwabColorScheme() {
        return colorScheme.getSchwabColorScheme();
    }

    public ControlsSizeScheme getControlsSizeScheme() {
        return controlsSizeScheme;
    }

    public SchwabControlsSizeScheme getSchwabControlsSizeScheme() {
        return controlsSizeScheme.getSchwabControlsSizeScheme();
    }

    public FontResolver getFontResolver() {
        return fontResolver;
    }

    public FontSizeResolver getFontSizeResolver() {
        return fontSizeResolver;
    }

    public SeahorseUISingletonHolder getUiSingletons() {
        return uiSingletons;
    }

    public SeahorsePropertiesTracker getPropertiesTracker() {
        return propertiesTracker;
    }

    @Override
    public UIDefaults getDefaults() {
        // Metal fills the table first, so the entries added below overwrite any Metal keys they
        // share, and the input maps edited by setHotKeyBindings already exist.
        UIDefaults defaults = super.getDefaults();
        // Class defaults go in before component defaults; the two calls touch different keys, so
        // their order only matters to subclasses that override either one.
        putSeahorseClassDefaults(defaults);
        putSeahorseComponentDefaults(defaults);
        return defaults;
    }

    @Override
    public void initialize() {
        // Metal's own setup runs before the global Swing state below is replaced.
        super.initialize();
        try {
            // This replaces the process-wide popup factory for every component, not only for those
            // using this look and feel.
            PopupFactory.setSharedInstance(new SeahorsePopupFactory());
            oldMenuSelectionManager = SeahorseMenuSelectionManager.install();
            // Tooltip delays are in milliseconds: 400 ms before a tip appears and 6400 ms before
            // it is dismissed, and they apply to every component in the process.
            ToolTipManager.sharedInstance().setInitialDelay(400);
            ToolTipManager.sharedInstance().setDismissDelay(6400);
            mouseAWTListener = new SeahorseMouseAWTListener();
            // The listener receives only mouse events from the whole application, not key or focus
            // events.
            Toolkit.getDefaultToolkit().addAWTEventListener(mouseAWTListener, AWTEvent.MOUSE_EVENT_MASK);
        } catch (Exception e) {
            // Any failure during setup is rethrown unchecked, so the look and feel is not
            // installed half-configured without the caller knowing.
            throw new RuntimeException("Failed to initialize SeahorseLookAndFeel", e);
        }
    }

    @Override
    public void uninitialize() {
        try {
            // Installs a new default PopupFactory rather than whichever factory was active before
            // initialize.
            PopupFactory.setSharedInstance(new PopupFactory());
            // Needs the value saved by initialize; calling uninitialize without a prior initialize
            // passes null here.
            SeahorseMenuSelectionManager.uninstall(oldMenuSelectionManager);
            Toolkit.getDefaultToolkit().removeAWTEventListener(mouseAWTListener);
        } catch (Exception e) {
            // If any step above throws, the exception propagates and super.uninitialize below is
            // never reached.
            throw new RuntimeException("Fail while uninstalling SeahorseLookAndFeel", e);
        }
        // Metal's teardown runs last, mirroring initialize, where it ran first.
        super.uninitialize();
    }

    protected void putSeahorseClassDefaults(UIDefaults table) {
        // putDefaults replaces existing entries, so each delegate key here overrides the Metal
        // class for that UI ID. The ClassLoader entry is the one UIDefaults uses to load UI
        // classes, so every delegate listed here is loaded through this look and feel's class
        // loader.
        table.putDefaults(new Object[]{
            "LogarithmicSliderUI", LogarithmicSliderUI.class.getName(),
            "ClassLoader", SeahorseLookAndFeel.class.getClassLoader(),
            "RootPaneUI", SeahorseRootPaneUI.class.getName(),
            // Misc
            "PanelUI", SeahorsePanelUI.class.getName(),
            "TabbedPaneUI", SeahorseTabbedPaneUI.class.getName(),
            // Text input
            "LabelUI", SeahorseLabelUI.class.getName(),
            "TextFieldUI", SeahorseTextFieldUI.class.getName(),
            "FormattedTextFieldUI", SeahorseFormattedTextFieldUI.class.getName(),
            "PasswordFieldUI", SeahorsePasswordFieldUI.class.getName(),
            // Buttons
            "ButtonUI", SeahorseButtonUI.class.getName(),
            "ComboBoxUI", SeahorseComboBoxUI.class.getName(),
            "RadioButtonUI", SeahorseRadioButtonUI.class.getName(),
            "CheckBoxUI", SeahorseCheckBoxUI.class.getName(),
            "MenuItemUI", SeahorseMenuItemUI.class.getName(),
            "RadioButtonMenuItemUI", SeahorseRadioButtonMenuItemUI.class.getName(),
            "CheckBoxMenuItemUI", SeahorseCheckBoxMenuItemUI.class.getName(),
            "MenuUI", SeahorseMenuUI.class.getName(),
            "PopupMenuUI", SeahorsePopupMenuUI.class.getName(),
            "ToggleUI", SeahorseToggleUI.class.getName(),
            "ToggleButtonUI", SeahorseButtonUI.class.getName(),
            "SeparatorUI", SeahorseSeparatorUI.class.getName(),
            "PopupMenuSeparatorUI", SeahorseSeparatorUI.class.getName(),
            // ScrollBar-ScrollPane
            "ScrollBarUI", SeahorseScrollBarUI.class.getName(),
            "SmartScrollBarUI", SeahorseSmartScrollBarUI.class.getName(),
            "ScrollPaneUI", SeahorseScrollPaneUI.class.getName(),
            "ViewportUI", SeahorseViewportUI.class.getName(),
            "SplitPaneUI", SeahorseSplitPaneUI.class.getName(),
            "ListUI", SeahorseListUI.class.getName(),
            "ToolTipUI", SeahorseTooltipUI.class.getName(),
            "TextPaneUI", SeahorseTextPaneUI.class.getName(),
            "EditorPaneUI", SeahorseEditorPaneUI.class.getName(),
            // Toggle & twist
            "ToggleArrowButtonUI", SeahorseToggleArrowButtonUI.class.getName(),
            "DropDownPanelUI", SeahorseDropDownPanelUI.class.getName(),
            // Spin-OptionPane-TextArea-Table
            "SpinnerUI", SeahorseSpinnerUI.class.getName(),
            "OptionPaneUI", SeahorseOptionPaneUI.class.getName(),
            "TextAreaUI", SeahorseTextAreaUI.class.getName(),
            "TableUI", SeahorseTableUI.class.getName(),
            "TableHeaderUI", SeahorseTableHeaderUI.class.getName(),
            // Progress Bar
            "ProgressBarUI", SeahorseProgressBarUI.class.getName(),
            "SliderUI", SeahorseSliderUI.class.getName(),
            "RangeSliderUI", SeahorseRangeSliderUI.class.getName(),
            "MultiThumbSliderUI", SeahorseMultiThumbSliderUI.class.getName(),
            "LogarithmicSliderUI", SeahorseLogarithmicSliderUI.class.getName(),
            "TreeUI", SeahorseTreeUI.class.getName(),
            "MigCalendarUI", SeahorseMigCalendarUI.class.getName(),
            "SeahorseFatSplitPaneUI", SeahorseFatSplitPaneUI.class.getName(),
            "ColorChooserUI", SeahorseColorChooserUI.class.getName(),
            "GradientPanelUI", SeahorseGradientPanelUI.class.getName(),
            "ColoredPercentBarUI", SeahorseColoredPercentBarUI.class.getName(),
            "PieChartUI", SeahorsePieChartUI.class.getName(),
            "SegmentedControlUI", SeahorseSegmentedControlUI.class.getName(),
            //-----------------------------------------------------------------
            // Schwab
            //-----------------------------------------------------------------
            "SchwabButtonUI", SchwabButtonUI.class.getName(),
            "SchwabCheckBoxUI", SchwabCheckBoxUI.class.getName(),
            "SchwabComboBoxUI", SchwabComboBoxUI.class.getName(),
            "SchwabExtraComboBoxUI", SchwabExtraComboBoxUI.class.getName(),
            "SchwabLabelUI", SchwabLabelUI.class.getName(),
            "SchwabMenuItemUI", SchwabMenuItemUI.class.getName(),
            "SchwabPasswordFieldUI", SchwabPasswordFieldUI.class.getName(),
            "SchwabPopupMenuUI", SchwabPopupMenuUI.class.getName(),
            "SchwabProgressBarUI", SchwabProgressBarUI.class.getName(),
            "SchwabTextAreaUI", SchwabTextAreaUI.class.getName(),
            "SchwabTextFieldUI", SchwabTextFieldUI.class.getName()
        });
    }

    protected void putSeahorseComponentDefaults(UIDefaults table) {

        // Runs before the putDefaults below and edits input maps that Metal already placed in the
        // table.
        setHotKeyBindings(table);

        table.putDefaults(new Object[]{
            "Menu.submenuPopupOffsetX", -fontSizeResolver.convertFontSizeToPixels(0.4f),
            "Menu.submenuPopupOffsetY", -fontSizeResolver.convertFontSizeToPixels(0.75f),

            "Toggle.focusInputMap", new UIDefaults.LazyInputMap(new Object[]{
                "released SPACE", "switch"
            }),

            "ScrollBar.width", fontSizeResolver.convertFontSizeToPixels(1.2f),

            "Table.scrollPaneBorder", null,
            "Table.scrollPaneCornerComponent", null,
            "Tree.paintLines", Boolean.FALSE,
            "RootPane.plainDialogBorder", SeahorseRootPaneUI.CHILD_FRAME_BORDER
        });
    }

    private static void setHotKeyBindings(UIDefaults table) {
        // On any other operating system the Metal input maps are left untouched and keep their
        // Control-key bindings.
        if (OsFeatureChecker.isMac()) {
            // Pairs alternate keystroke then action name, the layout that loadKeyBindings reads;
            // META_DOWN_MASK is the Command key on Mac.
            Object[] simpleKeybindings = {
                getKeyStroke(VK_C, META_DOWN_MASK), "copy-to-clipboard",
                getKeyStroke(VK_V, META_DOWN_MASK), "paste-from-clipboard",
                getKeyStroke(VK_X, META_DOWN_MASK), "cut-to-clipboard",
                getKeyStroke(VK_A, META_DOWN_MASK), "select-all"
            };

            Object[] complexKeybindings = {
                getKeyStroke(VK_C, META_DOWN_MASK), "copy",
                getKeyStroke(VK_V, META_DOWN_MASK), "paste",
                getKeyStroke(VK_X, META_DOWN_MASK), "cut"
            };

            // table.get resolves each lazy input map and stores the resolved map back in the
            // table, so the bindings added here land in the stored map instead of in a throwaway
            // copy. loadKeyBindings adds each pair to the map without removing the existing
            // Control-key entries.
            Arrays.stream(SIMPLE_INPUT_MAP_RESOURCE_NAMES)
                .map(table::get)
                .forEach(map -> loadKeyBindings((InputMap) (map), simpleKeybindings));

            // The cast assumes each listed key resolves to an InputMap, as the Metal defaults
            // provide after super.getDefaults has run.
            Arrays.stream(COMPLEX_INPUT_MAP_RESOURCE_NAMES)
                .map(table::get)
                .forEach(map -> loadKeyBindings((InputMap) (map), complexKeybindings));
        }
    }

}
