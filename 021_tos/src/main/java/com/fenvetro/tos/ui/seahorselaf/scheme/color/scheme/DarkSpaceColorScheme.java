/*
 * Builds the dark variant of the look-and-feel color scheme. From one ColorPalette, the
 * constructor creates the per-control schemes that the ColorScheme base class asks for and keeps
 * each one in a final field, which the overriding getters return unchanged. Many schemes are built
 * from shared parts: one focus scheme, one button border, one inner glow, one icon button, and one
 * menu item and popup pair. The constructor's order therefore matters, because each part must
 * exist before the schemes that take it. Some getters return the same object under two names; for
 * example, the modal option dialog scheme also serves as the option pane scheme. Construction
 * rejects palettes whose color space is not DARK, and after it returns no field is reassigned.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.DarkSchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.AudioGraphColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BlinkerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.CalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DoubleLineBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.FocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HeatMapColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.HistogramCanvasColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.LevelIITableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ListColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MigCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ModalOptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.OptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PieChartColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PopupColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.PriceValueColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ScrollPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SegmentedControlColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SliderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SmartScrollBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SplitPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TabbedPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ThinkStuffMessageColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleArrowButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ToolTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TraderLogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TreeColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.DoubleLineBorderColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.TabbedPaneColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.CustomDarkComboBoxErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkAddWidgetButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkAudioGraphColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkBackgroundPriceValueColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkBlinkerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkCellComboBoxButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComboBoxErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComboBoxInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkDropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkDropDownTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkEmbeddedButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkErrorBalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFirstTopNavigationFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFirstTopNavigationHeaderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkFocusErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkForegroundPriceValueColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkGreenButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkGreenInnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkHeatMapColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkHelpBalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkHistogramCanvasColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkInfoBalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkInnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkLabelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkLevelIITableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkListColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkMenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkMigCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkModalOptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkModeButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkNotModalOptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPickerCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPieChartColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPopupMenuColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPrimaryIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkRadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkRedButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkRedInnerGlowColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkScrollBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkScrollPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkScrollPaneErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSecondTopNavigationFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSecondTopNavigationTabsHeaderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSegmentButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSegmentSeparatorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSegmentedControlColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSeparatorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSliderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSmartScrollBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkSplitPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableCellRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableHeaderRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableSelectedCellRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableSelectionColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableSortedHeaderRendereColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTableTextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTabsFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTabsHeaderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTextInputBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTextInputBorderErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTextInputErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkThinkStuffMessageColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkToggleArrowButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkToolTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTraderLogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTransparentTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTransparentTextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkTreeColorScheme;

/**
 * Each control role has one instance and nothing is created lazily, so every nested scheme is
 * built when this scheme is constructed, whether or not a caller ever asks for it.
 */
public class DarkSpaceColorScheme extends ColorScheme {

    /**
     * Base component colors. This object is also stored as pickerButtonColorScheme, so those two
     * getters return one instance.
     */
    private final ComponentColorScheme componentColorScheme;
    private final ComponentColorScheme labelColorScheme;
    private final ComponentColorScheme panelColorScheme;
    /**
     * Shared by buttons, text inputs, combo boxes, scroll panes, toggles, tabs, tables and
     * spinners. focusErrorColorScheme replaces it only in the error text input, the error scroll
     * pane and the error combo box.
     */
    private final FocusColorScheme focusColorScheme;
    private final FocusColorScheme focusErrorColorScheme;
    private final BorderColorScheme buttonBorderColorScheme;
    private final ButtonColorScheme buttonColorScheme;
    private final ButtonColorScheme greenButtonColorScheme;
    private final ButtonColorScheme redButtonColorScheme;
    /**
     * The combo box variants differ only in the focus, border, input, embedded input and button
     * schemes the constructor gives them. Each of them receives the same menu item and popup
     * instances.
     */
    private final ComboBoxColorScheme flatComboBoxColorScheme;
    private final ComboBoxColorScheme comboBoxColorScheme;
    private final ComboBoxColorScheme cellComboboxColorScheme;
    private final ComboBoxColorScheme cellEditableComboboxColorScheme;
    private final ComboBoxColorScheme cellGrayedEditableComboboxColorScheme;
    private final DarkComboBoxColorScheme greenComboBoxColorScheme;
    private final ComboBoxColorScheme redComboBoxColorScheme;
    private final ComboBoxColorScheme comboBoxErrorColorScheme;
    private final TextInputColorScheme textInputColorScheme;
    private final TextInputColorScheme textInputErrorColorScheme;
    private final RadioButtonColorScheme radioButtonColorScheme;
    private final ToggleColorScheme toggleColorScheme;
    private final ButtonColorScheme flatButtonColorScheme;
    private final ButtonColorScheme addWidgetButtonColorScheme;
    private final ButtonColorScheme iconButtonColorScheme;
    private final ButtonColorScheme primaryIconButtonColorScheme;
    private final MenuItemColorScheme menuItemColorScheme;
    private final ComponentColorScheme separatorColorScheme;
    private final PopupColorScheme popupMenuColorScheme;
    private final BlinkerColorScheme blinkerColorScheme;
    private final ComponentColorScheme segmentSeparatorColorScheme;
    private final ScrollPaneColorScheme scrollPaneColorScheme;
    private final ScrollPaneColorScheme scrollPaneErrorColorScheme;
    private final ScrollBarColorScheme scrollBarColorScheme;
    private final SmartScrollBarColorScheme smartScrollBarColorScheme;
    private final SplitPaneColorScheme splitPaneColorScheme;
    private final ListColorScheme listColorScheme;
    private final CalendarColorScheme calendarColorScheme;
    private final CalendarColorScheme calendarPickerColorScheme;
    private final ComponentColorScheme pickerButtonColorScheme;
    private final TabbedPaneColorScheme tabbedPaneColorScheme;
    private final TabbedPaneColorScheme topNavFirstTabbedPaneColorScheme;
    private final TabbedPaneColorScheme topNavSecondTabbedPaneColorScheme;
    private final BalloonTipColorScheme infoBalloonColorScheme;
    private final BalloonTipColorScheme errorBalloonColorScheme;
    private final BalloonTipColorScheme helpBalloonColorScheme;
    private final ToggleArrowButtonColorScheme toggleArrowButtonColorScheme;
    private final DropDownPanelColorScheme dropDownPanelColorScheme;
    /**
     * editorSpinnerColorScheme is not a separate object; it is an alias of
     * tableSpinnerColorScheme. The green and red variants come in editor and table forms that
     * differ only in the input scheme passed for the field.
     */
    private final SpinnerColorScheme spinnerColorScheme;
    private final SpinnerColorScheme tableSpinnerColorScheme;
    private final SpinnerColorScheme editorSpinnerColorScheme;
    private final SpinnerColorScheme greenEditorSpinnerColorScheme;
    private final SpinnerColorScheme redEditorSpinnerColorScheme;
    /**
     * editorTextInputColorScheme is an alias of the transparent text input built in the
     * constructor. The green and red editor inputs are separate transparent inputs that take the
     * matching mode button in place of the icon button.
     */
    private final TextInputColorScheme editorTextInputColorScheme;
    private final TextInputColorScheme greenEditorTextInputColorScheme;
    private final TextInputColorScheme redEditorTextInputColorScheme;
    private final SpinnerColorScheme grayedTableSpinnerColorScheme;
    private final SpinnerColorScheme greenTableSpinnerColorScheme;
    private final SpinnerColorScheme redTableSpinnerColorScheme;
    private final ShadowBorderColorScheme shadowBorderColorScheme;
    private final ModalOptionDialogColorScheme modalOptionDialogColorScheme;
    private final OptionDialogColorScheme notModalOptionDialogColorScheme;
    private final ToolTipColorScheme toolTipColorScheme;
    /**
     * tableSelectionColorScheme is passed to each of the three table schemes below, so they are
     * all built on the same selection instance.
     */
    private final ComponentColorScheme tableHeaderRendererColorScheme;
    private final ComponentColorScheme tableSortedHeaderRendererColorScheme;
    private final ComponentColorScheme tableCellRendererColorScheme;
    private final ComponentColorScheme tableSelectedCellRendererColorScheme;
    private final ComponentColorScheme tableSelectionColorScheme;
    private final TableColorScheme tableColorScheme;
    private final TableColorScheme transparentTableColorScheme;
    private final TableColorScheme dropDownTableColorScheme;

    private final ProgressBarColorScheme progressBarColorScheme;
    private final SliderColorScheme sliderColorScheme;
    private final HistogramCanvasColorScheme histogramCanvasColorScheme;
    private final PriceValueColorScheme backgroundPriceValueColorScheme;
    private final PriceValueColorScheme foregroundPriceValueColorScheme;
    private final HeatMapColorScheme heatMapColorScheme;
    private final TreeColorScheme treeColorScheme;
    private final MigCalendarColorScheme migCalendarColorScheme;
    private final TraderLogColorScheme traderLogColorScheme;
    private final AudioGraphColorScheme audioGraphColorScheme;
    private final ThinkStuffMessageColorScheme thinkStuffMessageColorScheme;
    private final LevelIITableColorScheme levelIITableColorScheme;
    /**
     * Built without any focus scheme, unlike comboBoxErrorColorScheme, which takes
     * focusErrorColorScheme.
     */
    private final ComboBoxColorScheme customComboBoxErrorColorScheme;
    private final PieChartColorScheme pieChartColorScheme;
    private final SegmentedControlColorScheme segmentedControlColorScheme;
    private final ButtonColorScheme segmentButtonColorScheme;
    /**
     * A nested scheme built from the palette alone, as the last step of the constructor; no other
     * scheme here takes it.
     */
    private final SchwabColorScheme schwabColorScheme;

    /**
     * The palette given to super is the same one passed to each nested scheme, so all of them read
     * from a single palette. Each final field must be assigned exactly once, and each local helper
     * must be declared before the calls that use it. Moving a statement above one of its
     * dependencies therefore stops the class from compiling.
     */
    public DarkSpaceColorScheme(ColorPalette colorPalette) {
        // The base class receives the palette before the color space is checked, so the base
        // constructor runs even for a palette that is then rejected.
        super(colorPalette);

        // Only DARK palettes are accepted. Any other color space throws IllegalArgumentException
        // before a single nested scheme is created. A null palette fails with a
        // NullPointerException at this call at the latest.
        if (colorPalette.getColorSpace() != ColorSpace.DARK) {
            throw new IllegalArgumentException("Dark implementation is for dark theme");
        }

        // The base, label and panel schemes take only the palette and depend on nothing else built
        // here.
        this.componentColorScheme = new DarkComponentColorScheme(colorPalette);
        this.labelColorScheme = new DarkLabelColorScheme(colorPalette);
        this.panelColorScheme = new DarkPanelColorScheme(colorPalette);
        // Created first among the shared parts because every button, input, table, tab and spinner
        // scheme that takes a focus scheme receives this instance.
        this.focusColorScheme = new DarkFocusColorScheme(colorPalette);
        this.buttonBorderColorScheme = new DarkBorderColorScheme(colorPalette);
        // A local border shared by textInputColorScheme, scrollPaneColorScheme, the normal, error
        // and custom error combo boxes, and the three plain spinners. The double-line border below
        // also reads its border color.
        BorderColorScheme textInputBorderColorScheme = new DarkTextInputBorderColorScheme(colorPalette);
        // One inner glow instance serves the default button, the embedded button, the mode button
        // and the segment button.
        var innerGlowColorScheme = new DarkInnerGlowColorScheme(colorPalette);
        this.buttonColorScheme =
            new DarkButtonColorScheme(colorPalette, focusColorScheme, buttonBorderColorScheme, innerGlowColorScheme);
        // The green and red buttons follow the default button's pattern but use their own glow.
        // The same glow objects are reused later for the green and red mode buttons.
        var greenInnerGlowColorScheme = new DarkGreenInnerGlowColorScheme(colorPalette);
        this.greenButtonColorScheme =
            new DarkGreenButtonColorScheme(colorPalette, focusColorScheme, buttonBorderColorScheme,
                greenInnerGlowColorScheme);
        var redInnerGlowColorScheme = new DarkRedInnerGlowColorScheme(colorPalette);
        this.redButtonColorScheme =
            new DarkRedButtonColorScheme(colorPalette, focusColorScheme, buttonBorderColorScheme,
                redInnerGlowColorScheme);
        // The flat button also serves as the button part of flatComboBoxColorScheme.
        this.flatButtonColorScheme = new DarkFlatButtonColorScheme(colorPalette, focusColorScheme);
        this.addWidgetButtonColorScheme = new DarkAddWidgetButtonColorScheme(colorPalette, focusColorScheme);
        // The icon button gets null where the other button schemes get a focus scheme, while the
        // primary icon button gets focusColorScheme. It must exist before the text input schemes
        // that take it as their icon button.
        this.iconButtonColorScheme = new DarkIconButtonColorScheme(colorPalette, null);
        this.primaryIconButtonColorScheme = new DarkPrimaryIconButtonColorScheme(colorPalette, focusColorScheme);
        // The normal text input combines the shared focus scheme, the text input border and the
        // shared icon button.
        this.textInputColorScheme =
            new DarkTextInputColorScheme(colorPalette, focusColorScheme, textInputBorderColorScheme,
                iconButtonColorScheme);

        // The error variants mirror the normal input: focusErrorColorScheme and an error border
        // replace the focus scheme and the text input border, while the icon button stays shared.
        this.focusErrorColorScheme = new DarkFocusErrorColorScheme(colorPalette);
        BorderColorScheme textInputBorderErrorCS = new DarkTextInputBorderErrorColorScheme(colorPalette);
        this.textInputErrorColorScheme = new DarkTextInputErrorColorScheme(colorPalette, focusErrorColorScheme,
            textInputBorderErrorCS, iconButtonColorScheme);
        // Radio buttons and toggles take only the focus scheme. Menu items, separators, popups and
        // the blinker depend on the palette alone.
        this.radioButtonColorScheme = new DarkRadioButtonColorScheme(colorPalette, focusColorScheme);
        this.toggleColorScheme = new DarkToggleColorScheme(colorPalette, focusColorScheme);
        // menuItemColorScheme and popupMenuColorScheme must come before the combo boxes, because
        // each combo box variant below receives these two instances.
        this.menuItemColorScheme = new DarkMenuItemColorScheme(colorPalette);
        this.separatorColorScheme = new DarkSeparatorColorScheme(colorPalette);
        // The segment separator must be created before the three tabbed pane schemes, whose
        // headers take it.
        this.segmentSeparatorColorScheme = new DarkSegmentSeparatorColorScheme(colorPalette);
        this.popupMenuColorScheme = new DarkPopupMenuColorScheme(colorPalette);
        this.blinkerColorScheme = new DarkBlinkerColorScheme(colorPalette);
        // The scroll pane reuses the text input's focus and border pair, and its error variant
        // reuses the error pair. A scroll pane and a text input in the same state are therefore
        // built from the same border and focus objects.
        this.scrollPaneColorScheme =
            new DarkScrollPaneColorScheme(colorPalette, focusColorScheme, textInputBorderColorScheme);
        this.scrollPaneErrorColorScheme = new DarkScrollPaneErrorColorScheme(colorPalette, focusErrorColorScheme,
            textInputBorderErrorCS);
        this.scrollBarColorScheme = new DarkScrollBarColorScheme(colorPalette);
        this.smartScrollBarColorScheme = new DarkSmartScrollBarColorScheme(colorPalette);
        this.splitPaneColorScheme = new DarkSplitPaneColorScheme(colorPalette);
        this.listColorScheme = new DarkListColorScheme(colorPalette);
        this.calendarColorScheme = new DarkCalendarColorScheme(colorPalette);
        this.calendarPickerColorScheme = new DarkPickerCalendarColorScheme(colorPalette);
        // Not a new scheme: pickerButtonColorScheme holds the component scheme object itself.
        this.pickerButtonColorScheme = componentColorScheme;
        // The embedded text input passes null for both the focus scheme and the border, unlike
        // textInputColorScheme. It becomes the embedded input of the normal and error combo boxes
        // and of spinnerColorScheme, and the double-line border reads its background.
        var embeddedTextInputColorScheme =
            new DarkTextInputColorScheme(colorPalette, null, null, iconButtonColorScheme);
        // The embedded button reuses the default inner glow. It is the button in the normal,
        // error, custom error and editable-cell combo boxes and in the three plain spinners.
        var embeddedButtonColorScheme = new DarkEmbeddedButtonColorScheme(colorPalette, innerGlowColorScheme);
        // Three input schemes for combo box and table use, each wrapped around the shared icon
        // button: the combo box input, the transparent input (also exposed as
        // editorTextInputColorScheme) and the table input.
        TextInputColorScheme comboBoxInputColorScheme =
            new DarkComboBoxInputColorScheme(colorPalette, iconButtonColorScheme);
        TextInputColorScheme transpTextInputColorScheme =
            new DarkTransparentTextInputColorScheme(colorPalette, iconButtonColorScheme);
        TextInputColorScheme tableTextInputColorScheme =
            new DarkTableTextInputColorScheme(colorPalette, iconButtonColorScheme);
        // The default combo box takes the shared focus scheme, the button border and the text
        // input border, plus the combo input, embedded input and embedded button built above.
        this.comboBoxColorScheme =
            new DarkComboBoxColorScheme(colorPalette, focusColorScheme, buttonBorderColorScheme,
                textInputBorderColorScheme, menuItemColorScheme, popupMenuColorScheme, comboBoxInputColorScheme,
                embeddedTextInputColorScheme, embeddedButtonColorScheme);
        // The flat variant is the default combo box with both border schemes set to null and the
        // flat button in place of the embedded button.
        this.flatComboBoxColorScheme =
            new DarkComboBoxColorScheme(colorPalette, focusColorScheme, null, null,
                menuItemColorScheme, popupMenuColorScheme, comboBoxInputColorScheme,
                embeddedTextInputColorScheme, flatButtonColorScheme);
        // The cell variants pass null for the focus scheme and both borders, and use the table
        // input with the transparent input as the embedded one. The plain cell variant gets its
        // own cell button instance, created inline and not held by any field.
        this.cellComboboxColorScheme =
            new DarkComboBoxColorScheme(colorPalette, null, null, null, menuItemColorScheme, popupMenuColorScheme,
                tableTextInputColorScheme, transpTextInputColorScheme,
                new DarkCellComboBoxButtonColorScheme(colorPalette));
        // The editable cell combo box differs from the plain cell combo box only in using the
        // shared embedded button.
        this.cellEditableComboboxColorScheme =
            new DarkComboBoxColorScheme(colorPalette, null, null, null, menuItemColorScheme, popupMenuColorScheme,
                tableTextInputColorScheme, transpTextInputColorScheme,
                embeddedButtonColorScheme);
        // Takes the same arguments as cellEditableComboboxColorScheme, down to the same table
        // input, transparent input and embedded button objects.
        this.cellGrayedEditableComboboxColorScheme =
            new BrightComboBoxColorScheme(colorPalette, null, null, null, menuItemColorScheme,
                popupMenuColorScheme, tableTextInputColorScheme, transpTextInputColorScheme,
                embeddedButtonColorScheme);
        // The green mode button passes null for the focus scheme and the border, unlike
        // greenButtonColorScheme, but uses the same green glow. It is reused by the green combo
        // box, both green spinners and the green editor input.
        ButtonColorScheme greenModeButtonColorScheme = new DarkGreenButtonColorScheme(colorPalette, null, null, greenInnerGlowColorScheme);
        // The green and red combo boxes are cell-style combos whose button is the matching mode
        // button.
        this.greenComboBoxColorScheme =
            new DarkComboBoxColorScheme(colorPalette, null, null, null, menuItemColorScheme, popupMenuColorScheme,
                tableTextInputColorScheme, transpTextInputColorScheme, greenModeButtonColorScheme);
        // The red mode button is the counterpart of the green one and is reused in the same four
        // places for red.
        ButtonColorScheme redModeButtonColorScheme = new DarkRedButtonColorScheme(colorPalette, null, null, redInnerGlowColorScheme);
        this.redComboBoxColorScheme =
            new DarkComboBoxColorScheme(colorPalette, null, null, null, menuItemColorScheme, popupMenuColorScheme,
                tableTextInputColorScheme, transpTextInputColorScheme, redModeButtonColorScheme);
        // Takes the same arguments as comboBoxColorScheme, except that focusErrorColorScheme
        // replaces the shared focus scheme.
        this.comboBoxErrorColorScheme =
            new DarkComboBoxErrorColorScheme(colorPalette, focusErrorColorScheme, buttonBorderColorScheme,
                textInputBorderColorScheme, menuItemColorScheme, popupMenuColorScheme, comboBoxInputColorScheme,
                embeddedTextInputColorScheme, embeddedButtonColorScheme);
        // Each tabbed pane pairs a header scheme, built on the segment separator, with a flat
        // button scheme built on the shared focus scheme. The three panes differ only in which
        // header and button classes they use.
        this.tabbedPaneColorScheme = new TabbedPaneColorSchemeImpl(
                new DarkTabsHeaderColorScheme(colorPalette, segmentSeparatorColorScheme),
                new DarkTabsFlatButtonColorScheme(colorPalette, focusColorScheme));
        this.topNavFirstTabbedPaneColorScheme = new TabbedPaneColorSchemeImpl(
                new DarkFirstTopNavigationHeaderColorScheme(colorPalette, segmentSeparatorColorScheme),
                new DarkFirstTopNavigationFlatButtonColorScheme(colorPalette, focusColorScheme));
        this.topNavSecondTabbedPaneColorScheme = new TabbedPaneColorSchemeImpl(
                new DarkSecondTopNavigationTabsHeaderColorScheme(colorPalette, segmentSeparatorColorScheme),
                new DarkSecondTopNavigationFlatButtonColorScheme(colorPalette, focusColorScheme));

        // The three balloon tip schemes take only the palette and are independent of each other.
        this.infoBalloonColorScheme = new DarkInfoBalloonTipColorScheme(colorPalette);
        this.errorBalloonColorScheme = new DarkErrorBalloonTipColorScheme(colorPalette);
        this.helpBalloonColorScheme = new DarkHelpBalloonTipColorScheme(colorPalette);

        // Created before the drop-down panel, which takes it.
        this.toggleArrowButtonColorScheme = new DarkToggleArrowButtonColorScheme(colorPalette);
        this.dropDownPanelColorScheme =
            new DarkDropDownPanelColorScheme(colorPalette, toggleArrowButtonColorScheme);
        // The mode button for the plain spinners, passed in two argument slots of each one; it
        // shares the default inner glow.
        var modeButtonColorScheme = new DarkModeButtonColorScheme(colorPalette, innerGlowColorScheme);
        // Reads two colors once, here: the text input border color and the embedded input
        // background. Both source schemes must therefore already exist at this point.
        DoubleLineBorderColorScheme doubleLineBorderColorScheme =
            new DoubleLineBorderColorSchemeImpl(textInputBorderColorScheme.getBorderColor(),
                embeddedTextInputColorScheme.getTextInputBackground());
        // The green and red borders take their first color straight from the palette keys D_120
        // and D_124 and their second from the table input background. Both green spinners use the
        // green border and both red spinners use the red one.
        DoubleLineBorderColorScheme greenBorderColorScheme =
            new DoubleLineBorderColorSchemeImpl(colorPalette.getColor(ColorKey.D_120),
                tableTextInputColorScheme.getTextInputBackground());
        DoubleLineBorderColorScheme redBorderColorScheme =
            new DoubleLineBorderColorSchemeImpl(colorPalette.getColor(ColorKey.D_124),
                tableTextInputColorScheme.getTextInputBackground());
        // The plain spinner takes the shared focus scheme and text input border, the embedded
        // input, the transparent input, the embedded button, the mode button in two slots and the
        // double-line border.
        this.spinnerColorScheme =
            new DarkSpinnerColorScheme(colorPalette, focusColorScheme, textInputBorderColorScheme,
                embeddedTextInputColorScheme, transpTextInputColorScheme, embeddedButtonColorScheme,
                modeButtonColorScheme, modeButtonColorScheme,
                doubleLineBorderColorScheme);
        // Identical to spinnerColorScheme except that the transparent input replaces the embedded
        // input as the fourth argument.
        this.tableSpinnerColorScheme =
            new DarkSpinnerColorScheme(colorPalette, focusColorScheme, textInputBorderColorScheme,
                transpTextInputColorScheme, transpTextInputColorScheme, embeddedButtonColorScheme,
                modeButtonColorScheme, modeButtonColorScheme,
                doubleLineBorderColorScheme);
        // An alias: the editor spinner getter and the table spinner getter return one object.
        this.editorSpinnerColorScheme = this.tableSpinnerColorScheme;
        // The green and red editor spinners pass null for the focus scheme and the border, and
        // fill all three button slots with the matching mode button.
        this.greenEditorSpinnerColorScheme =
            new DarkSpinnerColorScheme(colorPalette, null, null, transpTextInputColorScheme,
                transpTextInputColorScheme, greenModeButtonColorScheme, greenModeButtonColorScheme,
                greenModeButtonColorScheme, greenBorderColorScheme);
        this.redEditorSpinnerColorScheme =
            new DarkSpinnerColorScheme(colorPalette, null, null, transpTextInputColorScheme,
                transpTextInputColorScheme, redModeButtonColorScheme, redModeButtonColorScheme,
                redModeButtonColorScheme, redBorderColorScheme);
        // An alias of the transparent input, so the editor input and the field inputs of the cell
        // combo boxes and spinners are one object.
        this.editorTextInputColorScheme = transpTextInputColorScheme;
        // Fresh transparent inputs whose icon button slot holds the matching mode button instead
        // of iconButtonColorScheme.
        this.greenEditorTextInputColorScheme = new DarkTransparentTextInputColorScheme(colorPalette, greenModeButtonColorScheme);
        this.redEditorTextInputColorScheme = new DarkTransparentTextInputColorScheme(colorPalette, redModeButtonColorScheme);
        // The same as tableSpinnerColorScheme except that the table input is the fourth argument.
        this.grayedTableSpinnerColorScheme =
            new DarkSpinnerColorScheme(colorPalette, focusColorScheme, textInputBorderColorScheme,
                tableTextInputColorScheme, transpTextInputColorScheme, embeddedButtonColorScheme,
                modeButtonColorScheme, modeButtonColorScheme,
                doubleLineBorderColorScheme);
        // The green and red table spinners match their editor counterparts except that the table
        // input is the fourth argument.
        this.greenTableSpinnerColorScheme =
            new DarkSpinnerColorScheme(colorPalette, null, null, tableTextInputColorScheme,
                transpTextInputColorScheme, greenModeButtonColorScheme,
                greenModeButtonColorScheme, greenModeButtonColorScheme,
                greenBorderColorScheme);
        this.redTableSpinnerColorScheme =
            new DarkSpinnerColorScheme(colorPalette, null, null, tableTextInputColorScheme,
                transpTextInputColorScheme, redModeButtonColorScheme,
                redModeButtonColorScheme, redModeButtonColorScheme,
                redBorderColorScheme);
        // The shadow border must come before both option dialog schemes, which share it.
        this.shadowBorderColorScheme = new DarkShadowBorderColorScheme(colorPalette);
        this.modalOptionDialogColorScheme = new DarkModalOptionDialogColorScheme(colorPalette, shadowBorderColorScheme);
        this.notModalOptionDialogColorScheme = new DarkNotModalOptionDialogColorScheme(colorPalette, shadowBorderColorScheme);
        this.toolTipColorScheme = new DarkToolTipColorScheme(colorPalette);
        // The header, sorted header, cell, selected cell and selection schemes depend only on the
        // palette. The selection scheme is then shared by the three table schemes.
        this.tableHeaderRendererColorScheme = new DarkTableHeaderRendererColorScheme(colorPalette);
        this.tableSortedHeaderRendererColorScheme = new DarkTableSortedHeaderRendereColorScheme(colorPalette);
        this.tableCellRendererColorScheme = new DarkTableCellRendererColorScheme(colorPalette);
        this.tableSelectedCellRendererColorScheme = new DarkTableSelectedCellRendererColorScheme(colorPalette);
        this.tableSelectionColorScheme = new DarkTableSelectionColorScheme(colorPalette);
        // All three table schemes take the same selection and focus instances and differ only in
        // class.
        this.tableColorScheme = new DarkTableColorScheme(colorPalette, tableSelectionColorScheme, focusColorScheme);
        this.transparentTableColorScheme = new DarkTransparentTableColorScheme(colorPalette, tableSelectionColorScheme,
            focusColorScheme);
        this.dropDownTableColorScheme = new DarkDropDownTableColorScheme(colorPalette, tableSelectionColorScheme,
            focusColorScheme);
        // The progress bar reuses the button border.
        this.progressBarColorScheme = new DarkProgressBarColorScheme(colorPalette, buttonBorderColorScheme);
        this.sliderColorScheme = new DarkSliderColorScheme(colorPalette);
        this.histogramCanvasColorScheme = new DarkHistogramCanvasColorScheme(colorPalette);
        this.backgroundPriceValueColorScheme = new DarkBackgroundPriceValueColorScheme(colorPalette);
        this.foregroundPriceValueColorScheme = new DarkForegroundPriceValueColorScheme(colorPalette);
        this.heatMapColorScheme = new DarkHeatMapColorScheme(colorPalette);
        this.treeColorScheme = new DarkTreeColorScheme(colorPalette);
        this.migCalendarColorScheme = new DarkMigCalendarColorScheme(colorPalette);
        this.traderLogColorScheme = new DarkTraderLogColorScheme(colorPalette);
        this.audioGraphColorScheme = new DarkAudioGraphColorScheme(colorPalette);
        this.thinkStuffMessageColorScheme = new DarkThinkStuffMessageColorScheme(colorPalette);
        // The only Dark scheme here that is built without the palette argument.
        this.levelIITableColorScheme = new DarkLevelIITableColorScheme();
        // Takes the same inputs as comboBoxErrorColorScheme, minus the focus scheme.
        this.customComboBoxErrorColorScheme = new CustomDarkComboBoxErrorColorScheme(colorPalette, buttonBorderColorScheme,
            textInputBorderColorScheme, menuItemColorScheme, popupMenuColorScheme, comboBoxInputColorScheme,
                embeddedTextInputColorScheme, embeddedButtonColorScheme);
        this.pieChartColorScheme = new DarkPieChartColorScheme(colorPalette);
        // The segmented control and the segment button share the focus scheme and the button
        // border. The segment button also uses the default inner glow, like buttonColorScheme.
        this.segmentedControlColorScheme =
            new DarkSegmentedControlColorScheme(colorPalette, focusColorScheme, buttonBorderColorScheme);
        this.segmentButtonColorScheme =
            new DarkSegmentButtonColorScheme(colorPalette, focusColorScheme, buttonBorderColorScheme,
                innerGlowColorScheme);
        // The last step; nothing built earlier takes this scheme.
        this.schwabColorScheme = new DarkSchwabColorScheme(colorPalette);
    }

    /**
     * Each getter returns the field set in the constructor, so repeated calls yield the same
     * instance.
     */
    @Override
    public ComponentColorScheme getComponentColorScheme() {
        return componentColorScheme;
    }

    @Override
    public ComponentColorScheme getLabelColorScheme() {
        return labelColorScheme;
    }

    @Override
    public ComponentColorScheme getPanelColorScheme() {
        return panelColorScheme;
    }

    /**
     * The instance returned here is the one held by the buttons, inputs, tables, tabs and spinners
     * built above, not a separate copy.
     */
    @Override
    public FocusColorScheme getFocusColorScheme() {
        return focusColorScheme;
    }

    @Override
    public BorderColorScheme getButtonBorderColorScheme() {
        return buttonBorderColorScheme;
    }

    @Override
    public ButtonColorScheme getButtonColorScheme() {
        return buttonColorScheme;
    }

    @Override
    public ButtonColorScheme getGreenButtonColorScheme() {
        return greenButtonColorScheme;
    }

    @Override
    public ButtonColorScheme getRedButtonColorScheme() {
        return redButtonColorScheme;
    }

    @Override
    public ComboBoxColorScheme getFlatComboBoxColorScheme() {
        return flatComboBoxColorScheme;
    }

    @Override
    public ComboBoxColorScheme getComboBoxColorScheme() {
        return comboBoxColorScheme;
    }

    @Override
    public ComboBoxColorScheme getComboBoxErrorColorScheme() {
        return comboBoxErrorColorScheme;
    }

    @Override
    public ComboBoxColorScheme getCellComboboxColorScheme() {
        return cellComboboxColorScheme;
    }

    @Override
    public TextInputColorScheme getTextInputColorScheme() {
        return textInputColorScheme;
    }

    @Override
    public TextInputColorScheme getTextInputErrorColorScheme() {
        return textInputErrorColorScheme;
    }

    @Override
    public RadioButtonColorScheme getRadioButtonColorScheme() {
        return radioButtonColorScheme;
    }

    @Override
    public ToggleColorScheme getToggleColorScheme() {
        return toggleColorScheme;
    }

    @Override
    public ButtonColorScheme getFlatButtonColorScheme() {
        return flatButtonColorScheme;
    }

    @Override
    public ButtonColorScheme getAddWidgetButtonColorScheme() {
        return addWidgetButtonColorScheme;
    }

    /**
     * Returns the icon button object that the text input schemes were built with.
     */
    @Override
    public ButtonColorScheme getIconButtonColorScheme() {
        return iconButtonColorScheme;
    }

    @Override
    public ButtonColorScheme getPrimaryIconButtonColorScheme() {
        return primaryIconButtonColorScheme;
    }

    /**
     * The same menu item instance that each combo box variant received.
     */
    @Override
    public MenuItemColorScheme getMenuItemColorScheme() {
        return menuItemColorScheme;
    }

    @Override
    public ComponentColorScheme getSeparatorColorScheme() {
        return separatorColorScheme;
    }

    /**
     * The same popup instance that each combo box variant received.
     */
    @Override
    public PopupColorScheme getPopupMenuColorScheme() {
        return popupMenuColorScheme;
    }

    @Override
    public BlinkerColorScheme getBlinkerColorScheme() {
        return blinkerColorScheme;
    }

    @Override
    public ComponentColorScheme getSegmentSeparatorColorScheme() {
        return segmentSeparatorColorScheme;
    }

    @Override
    public ScrollPaneColorScheme getScrollPaneColorScheme() {
        return scrollPaneColorScheme;
    }

    @Override
    public ScrollPaneColorScheme getScrollPaneErrorColorScheme() {
        return scrollPaneErrorColorScheme;
    }

    @Override
    public ScrollBarColorScheme getScrollBarColorScheme() {
        return scrollBarColorScheme;
    }

    @Override
    public SmartScrollBarColorScheme getSmartScrollBarColorScheme() {
        return smartScrollBarColorScheme;
    }

    @Override
    public SplitPaneColorScheme getSplitPaneColorScheme() {
        return splitPaneColorScheme;
    }

    @Override
    public ListColorScheme getListColorScheme() {
        return listColorScheme;
    }

    @Override
    public CalendarColorScheme getCalendarColorScheme() {
        return calendarColorScheme;
    }

    @Override
    public CalendarColorScheme getCalendarPickerColorScheme() {
        return calendarPickerColorScheme;
    }

    /**
     * Returns componentColorScheme itself. The two getters cannot return different objects unless
     * the constructor changes.
     */
    @Override
    public ComponentColorScheme getPickerButtonColorScheme() {
        return pickerButtonColorScheme;
    }

    @Override
    public TabbedPaneColorScheme getTabbedPaneColorScheme() {
        return tabbedPaneColorScheme;
    }

    @Override
    public TabbedPaneColorScheme getTopNavFirstTabbedPaneColorScheme() {
        return topNavFirstTabbedPaneColorScheme;
    }

    @Override
    public TabbedPaneColorScheme getTopNavSecondTabbedPaneColorScheme() {
        return topNavSecondTabbedPaneColorScheme;
    }

    @Override
    public BalloonTipColorScheme getInfoBalloonColorScheme() {
        return infoBalloonColorScheme;
    }

    @Override
    public BalloonTipColorScheme getErrorBalloonColorScheme() {
        return errorBalloonColorScheme;
    }

    @Override
    public BalloonTipColorScheme getHelpBalloonColorScheme() {
        return helpBalloonColorScheme;
    }

    @Override
    public ToggleArrowButtonColorScheme getToggleArrowButtonColorScheme() {
        return toggleArrowButtonColorScheme;
    }

    @Override
    public DropDownPanelColorScheme getDropDownPanelColorScheme() {
        return dropDownPanelColorScheme;
    }

    @Override
    public SpinnerColorScheme getSpinnerColorScheme() {
        return spinnerColorScheme;
    }

    @Override
    public ShadowBorderColorScheme getShadowBorderColorScheme() {
        return shadowBorderColorScheme;
    }

    /**
     * Returns the modal dialog scheme, so option panes and modal option dialogs share one object,
     * while the non-modal scheme is separate.
     */
    @Override
    public OptionDialogColorScheme getOptionPaneColorScheme() {
        return modalOptionDialogColorScheme;
    }

    @Override
    public ModalOptionDialogColorScheme getModalOptionDialogColorScheme() {
        return modalOptionDialogColorScheme;
    }

    @Override
    public OptionDialogColorScheme getNotModalOptionDialogColorScheme() {
        return notModalOptionDialogColorScheme;
    }

    @Override
    public ToolTipColorScheme getToolTipColorScheme() {
        return toolTipColorScheme;
    }

    @Override
    public ComponentColorScheme getTableHeaderRendererColorScheme() {
        return tableHeaderRendererColorScheme;
    }

    @Override
    public ComponentColorScheme getTableSortedHeaderRendererColorScheme() {
        return tableSortedHeaderRendererColorScheme;
    }

    @Override
    public ComponentColorScheme getTableCellRendererColorScheme() {
        return tableCellRendererColorScheme;
    }

    @Override
    public ComponentColorScheme getTableSelectedCellRendererColorScheme() {
        return tableSelectedCellRendererColorScheme;
    }

    /**
     * The selection scheme returned here is the one held by all three table schemes.
     */
    @Override
    public ComponentColorScheme getTableSelectionColorScheme() {
        return tableSelectionColorScheme;
    }

    @Override
    public TableColorScheme getTableColorScheme() {
        return tableColorScheme;
    }

    @Override
    public TableColorScheme getDropDownTableColorScheme() {
        return dropDownTableColorScheme;
    }

    @Override
    public ProgressBarColorScheme getProgressBarColorScheme() {
        return progressBarColorScheme;
    }

    @Override
    public SliderColorScheme getSliderColorScheme() {
        return sliderColorScheme;
    }

    @Override
    public HistogramCanvasColorScheme getHistogramCanvasColorScheme() {
        return histogramCanvasColorScheme;
    }

    @Override
    public PriceValueColorScheme getBackgroundPriceValueColorScheme() {
        return backgroundPriceValueColorScheme;
    }

    @Override
    public PriceValueColorScheme getForegroundPriceValueColorScheme() {
        return foregroundPriceValueColorScheme;
    }

    @Override
    public HeatMapColorScheme getHeatMapColorScheme() {
        return heatMapColorScheme;
    }

    @Override
    public TreeColorScheme getTreeColorScheme() {
        return treeColorScheme;
    }

    @Override
    public MigCalendarColorScheme getMigCalendarColorScheme() {
        return migCalendarColorScheme;
    }

    @Override
    public TraderLogColorScheme getTraderLogColorScheme() {
        return traderLogColorScheme;
    }

    @Override
    public AudioGraphColorScheme getAudioGraphColorScheme() {
        return audioGraphColorScheme;
    }

    @Override
    public ThinkStuffMessageColorScheme getThinkStuffMessageColorScheme() {
        return thinkStuffMessageColorScheme;
    }

    /**
     * Returns the scheme that the constructor built without the palette argument.
     */
    @Override
    public LevelIITableColorScheme getLevelIITableColorScheme() {
        return levelIITableColorScheme;
    }

    @Override
    public SpinnerColorScheme getGreenEditorSpinnerColorScheme() {
        return greenEditorSpinnerColorScheme;
    }

    @Override
    public SpinnerColorScheme getRedEditorSpinnerColorScheme() {
        return redEditorSpinnerColorScheme;
    }

    /**
     * Returns the cell-style combo box whose button is the green mode button.
     */
    @Override
    public ComboBoxColorScheme getGreenComboBoxColorScheme() {
        return greenComboBoxColorScheme;
    }

    @Override
    public ComboBoxColorScheme getRedComboBoxColorScheme() {
        return redComboBoxColorScheme;
    }

    /**
     * Returns the same object as getTableSpinnerColorScheme.
     */
    @Override
    public SpinnerColorScheme getEditorSpinnerColorScheme() {
        return editorSpinnerColorScheme;
    }

    @Override
    public TextInputColorScheme getGreenEditorTextInputColorScheme() {
        return greenEditorTextInputColorScheme;
    }

    @Override
    public TextInputColorScheme getRedEditorTextInputColorScheme() {
        return redEditorTextInputColorScheme;
    }

    /**
     * Returns the transparent input, the same object used as a field input in the cell combo boxes
     * and the spinners.
     */
    @Override
    public TextInputColorScheme getEditorTextInputColorScheme() {
        return editorTextInputColorScheme;
    }

    @Override
    public ComboBoxColorScheme getCellEditableComboboxColorScheme() {
        return cellEditableComboboxColorScheme;
    }

    /**
     * Built from the same table input, transparent input and embedded button as the editable cell
     * combo box.
     */
    @Override
    public ComboBoxColorScheme getCellGrayedEditableComboboxColorScheme() {
        return cellGrayedEditableComboboxColorScheme;
    }

    @Override
    public SpinnerColorScheme getTableSpinnerColorScheme() {
        return tableSpinnerColorScheme;
    }

    /**
     * Like the table spinner, but with the table input as the field input.
     */
    @Override
    public SpinnerColorScheme getGrayedTableSpinnerColorScheme() {
        return grayedTableSpinnerColorScheme;
    }

    /**
     * Shares the green mode button and the green double-line border with the green editor spinner.
     */
    @Override
    public SpinnerColorScheme getGreenTableSpinnerColorScheme() {
        return greenTableSpinnerColorScheme;
    }

    @Override
    public SpinnerColorScheme getRedTableSpinnerColorScheme() {
        return redTableSpinnerColorScheme;
    }

    /**
     * The error focus scheme shared by the error text input, the error scroll pane and the error
     * combo box.
     */
    @Override
    public FocusColorScheme getFocusErrorColorScheme() {
        return focusErrorColorScheme;
    }

    @Override
    public TableColorScheme getTransparentTableColorScheme() {
        return transparentTableColorScheme;
    }

    /**
     * Returns the combo box scheme built without any focus scheme.
     */
    @Override
    public ComboBoxColorScheme getCustomComboBoxErrorColorScheme() {
        return customComboBoxErrorColorScheme;
    }

    @Override
    public PieChartColorScheme getPieChartColorScheme() {
        return pieChartColorScheme;
    }

    @Override
    public SegmentedControlColorScheme getSegmentedControlColorScheme() {
        return segmentedControlColorScheme;
    }

    @Override
    public ButtonColorScheme getSegmentButtonColorScheme() {
        return segmentButtonColorScheme;
    }

    /**
     * Returns the nested scheme built last in the constructor.
     */
    @Override
    public SchwabColorScheme getSchwabColorScheme() {
        return schwabColorScheme;
    }
}
