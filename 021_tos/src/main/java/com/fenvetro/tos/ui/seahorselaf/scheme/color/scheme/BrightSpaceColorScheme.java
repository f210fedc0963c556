/*
 * Builds, for a palette whose color space is BRIGHT, the full set of per-control color schemes
 * that the look-and-feel asks a ColorScheme for, and hands each one out through a getter. All the
 * work happens in the constructor. It rejects other color spaces, then creates each scheme from
 * the palette. Shared pieces such as the focus, button-border, text-input-border, icon-button and
 * embedded schemes are passed by reference into the composite ones, so one object can sit inside
 * many others and behind several getters. Every getter returns a final field assigned once in the
 * constructor, so repeated calls yield the same instance.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.ColorSpace;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.BrightSchwabColorScheme;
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
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightAddWidgetButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightAudioGraphColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightBackgroundPriceValueColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightBlinkerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightCellComboBoxButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComboBoxErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComboBoxInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightDropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightDropDownTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightEmbeddedButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightErrorBalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFirstTopNavigationFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFirstTopNavigationTabsHeaderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFocusColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightFocusErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightForegroundPriceValueColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightGreenButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightHeatMapColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightHelpBalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightHistogramCanvasColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightInfoBalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightLabelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightLevelIITableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightListColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightMenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightMigCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightModalOptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightModeButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightNotModalOptionDialogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPickerCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPieChartColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPopupMenuColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPrimaryIconButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightProgressBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightRadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightRedButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightScrollBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightScrollPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightScrollPaneErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSecondTopNavigationFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSecondTopNavigationTabsHeaderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSegmentButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSegmentSeparatorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSegmentedControlColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSeparatorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightShadowBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSliderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSmartScrollBarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightSplitPaneColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableCellRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableHeaderRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableSelectedCellRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableSelectionColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableSortedHeaderRendererColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTableTextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTabsFlatButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTabsHeaderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTextInputBorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTextInputBorderErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTextInputErrorColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightThinkStuffMessageColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightToggleArrowButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightToggleColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightToolTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTraderLogColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTransparentTableColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTransparentTextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightTreeColorScheme;

/**
 * Keeps one field per getter, except where getters share an object. getOptionPaneColorScheme and
 * getModalOptionDialogColorScheme both return modalOptionDialogColorScheme.
 * getComboBoxErrorColorScheme and getCustomComboBoxErrorColorScheme both return
 * comboBoxErrorColorScheme. Several fields also alias objects held by other fields.
 */
public class BrightSpaceColorScheme extends ColorScheme {

    /**
     * Core schemes; focusColorScheme, focusErrorColorScheme and borderColorScheme are also parts
     * of many composite schemes built later in the constructor.
     */
    private final ComponentColorScheme componentColorScheme;
    private final ComponentColorScheme labelColorScheme;
    private final ComponentColorScheme panelColorScheme;
    private final FocusColorScheme focusColorScheme;
    private final FocusColorScheme focusErrorColorScheme;
    private final BorderColorScheme borderColorScheme;

    /**
     * Button, combo box and text input variants; the green and red combo boxes use different
     * button objects than greenButtonColorScheme and redButtonColorScheme.
     */
    private final ButtonColorScheme buttonColorScheme;
    private final ButtonColorScheme greenButtonColorScheme;
    private final ButtonColorScheme redButtonColorScheme;
    private final ComboBoxColorScheme flatComboBoxColorScheme;
    private final ComboBoxColorScheme comboBoxColorScheme;
    private final ComboBoxColorScheme cellComboboxColorScheme;
    private final ComboBoxColorScheme cellEditableComboboxColorScheme;
    private final ComboBoxColorScheme cellGrayedEditableComboboxColorScheme;
    private final ComboBoxColorScheme greenComboBoxColorScheme;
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

    /**
     * Container, navigation, spinner, dialog and table schemes; several fields in this block hold
     * objects that other fields also hold.
     */
    private final ScrollPaneColorScheme scrollPaneColorScheme;
    private final ScrollPaneColorScheme scrollPaneErrorColorScheme;
    private final ScrollBarColorScheme scrollBarColorScheme;
    private final SmartScrollBarColorScheme smartScrollBarColorScheme;
    private final SplitPaneColorScheme splitPaneColorScheme;
    private final ListColorScheme listColorScheme;
    private final CalendarColorScheme calendarColorScheme;
    private final CalendarColorScheme calendarPickerColorScheme;
    /**
     * Holds the same object as componentColorScheme, not a picker-specific scheme.
     */
    private final ComponentColorScheme pickerButtonColorScheme;
    private final TabbedPaneColorScheme tabbedPaneColorScheme;
    private final TabbedPaneColorScheme topNavFirstTabbedPaneColorScheme;
    private final TabbedPaneColorScheme topNavSecondTabbedPaneColorScheme;
    private final BalloonTipColorScheme infoBalloonColorScheme;
    private final BalloonTipColorScheme errorBalloonColorScheme;
    private final BalloonTipColorScheme helpBalloonColorScheme;
    private final ToggleArrowButtonColorScheme toggleArrowButtonColorScheme;
    private final DropDownPanelColorScheme dropDownPanelColorScheme;
    private final SpinnerColorScheme spinnerColorScheme;
    private final SpinnerColorScheme tableSpinnerColorScheme;
    private final SpinnerColorScheme editorSpinnerColorScheme;
    private final SpinnerColorScheme greenEditorSpinnerColorScheme;
    private final SpinnerColorScheme redEditorSpinnerColorScheme;
    /**
     * These three editor text input fields hold objects shared with other roles rather than
     * instances of their own.
     */
    private final TextInputColorScheme editorTextInputColorScheme;
    private final TextInputColorScheme greenEditorTextInputColorScheme;
    private final TextInputColorScheme redEditorTextInputColorScheme;
    private final SpinnerColorScheme grayedTableSpinnerColorScheme;
    private final SpinnerColorScheme greenTableSpinnerColorScheme;
    private final SpinnerColorScheme redTableSpinnerColorScheme;
    private final ShadowBorderColorScheme shadowBorderColorScheme;
    /**
     * Also the value returned for the option pane scheme.
     */
    private final ModalOptionDialogColorScheme modalOptionDialogColorScheme;
    private final OptionDialogColorScheme notModalOptionDialogColorScheme;
    private final ToolTipColorScheme toolTipColorScheme;
    private final ComponentColorScheme tableHeaderRendererColorScheme;
    private final ComponentColorScheme tableSortedHeaderRendererColorScheme;
    private final ComponentColorScheme tableCellRendererColorScheme;
    private final ComponentColorScheme tableSelectedCellRendererColorScheme;
    /**
     * The same object is part of all three table schemes.
     */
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
    private final PieChartColorScheme pieChartColorScheme;
    private final SegmentedControlColorScheme segmentedControlColorScheme;
    private final ButtonColorScheme segmentButtonColorScheme;
    private final SchwabColorScheme schwabColorScheme;

    /**
     * Requires a palette in the BRIGHT color space; anything else throws IllegalArgumentException
     * after super(colorPalette) has already run. The statement order matters: each blank final
     * field must be definitely assigned before it is read by simple name, so a scheme passed into
     * another has to be built above its first use, or the class no longer compiles. This holds for
     * focus, border, icon button, segment separator, shadow border and table selection. Locals
     * such as textInputBorderColorScheme must likewise stay above their users.
     */
    public BrightSpaceColorScheme(ColorPalette colorPalette) {
        super(colorPalette);
        // The check can only follow the super call, which Java requires first; a null palette
        // throws NullPointerException here at the latest.
        if (colorPalette.getColorSpace() != ColorSpace.BRIGHT)
            throw new IllegalArgumentException("Bright implementation is for bright theme");
        componentColorScheme = new BrightComponentColorScheme(colorPalette);
        labelColorScheme = new BrightLabelColorScheme(colorPalette);
        panelColorScheme = new BrightPanelColorScheme(colorPalette);
        // focusColorScheme and borderColorScheme are created before any button because the button
        // constructors take them as arguments.
        focusColorScheme = new BrightFocusColorScheme(colorPalette);
        borderColorScheme = new BrightBorderColorScheme(colorPalette);
        // The three bordered buttons take both focus and border; the flat, add-widget and primary
        // icon buttons below take only the focus scheme.
        buttonColorScheme = new BrightButtonColorScheme(colorPalette, focusColorScheme, borderColorScheme);
        greenButtonColorScheme = new BrightGreenButtonColorScheme(colorPalette, focusColorScheme, borderColorScheme);
        redButtonColorScheme = new BrightRedButtonColorScheme(colorPalette, focusColorScheme, borderColorScheme);
        flatButtonColorScheme = new BrightFlatButtonColorScheme(colorPalette, focusColorScheme);
        addWidgetButtonColorScheme = new BrightAddWidgetButtonColorScheme(colorPalette, focusColorScheme);
        // The icon button scheme gets null where the other buttons get focusColorScheme. It is
        // created before the text inputs because every text input scheme built here takes this one
        // instance.
        iconButtonColorScheme = new BrightIconButtonColorScheme(colorPalette, null);
        primaryIconButtonColorScheme = new BrightPrimaryIconButtonColorScheme(colorPalette, focusColorScheme);
        // A local border scheme for text inputs. Besides the text input, this instance goes into
        // the scroll pane, the regular and flat combo boxes, and four of the spinners. Its border
        // color also seeds doubleLineBorderColorScheme, so it must be built before all of them.
        BorderColorScheme textInputBorderColorScheme = new BrightTextInputBorderColorScheme(colorPalette);
        textInputColorScheme = new BrightTextInputColorScheme(colorPalette, focusColorScheme, textInputBorderColorScheme,
            iconButtonColorScheme);
        // The error focus scheme is created between the normal and the error text input. Only the
        // error text input, the error scroll pane and the error combo box take it.
        focusErrorColorScheme = new BrightFocusErrorColorScheme(colorPalette);
        // Error counterpart of the text-input border; the same local is reused by
        // scrollPaneErrorColorScheme and comboBoxErrorColorScheme.
        BorderColorScheme textInputBorderErrorCS = new BrightTextInputBorderErrorColorScheme(colorPalette);
        textInputErrorColorScheme = new BrightTextInputErrorColorScheme(colorPalette, focusErrorColorScheme,
            textInputBorderErrorCS, iconButtonColorScheme);

        // Radio button and toggle each take only the palette and the focus scheme.
        radioButtonColorScheme = new BrightRadioButtonColorScheme(colorPalette, focusColorScheme);

        toggleColorScheme = new BrightToggleColorScheme(colorPalette, focusColorScheme);

        // menuItemColorScheme, segmentSeparatorColorScheme and popupMenuColorScheme must precede
        // the combo boxes and tab headers that take them; the separator and blinker are not passed
        // on.
        menuItemColorScheme = new BrightMenuItemColorScheme(colorPalette);
        separatorColorScheme = new BrightSeparatorColorScheme(colorPalette);
        segmentSeparatorColorScheme = new BrightSegmentSeparatorColorScheme(colorPalette);
        popupMenuColorScheme = new BrightPopupMenuColorScheme(colorPalette);
        blinkerColorScheme = new BrightBlinkerColorScheme(colorPalette);
        // The scroll pane takes the same focus and text-input border as textInputColorScheme. The
        // error variant takes the same error pair as textInputErrorColorScheme, so a scroll pane
        // and a text input in the same state draw matching outlines.
        scrollPaneColorScheme = new BrightScrollPaneColorScheme(colorPalette, focusColorScheme, textInputBorderColorScheme);
        scrollPaneErrorColorScheme = new BrightScrollPaneErrorColorScheme(colorPalette, focusErrorColorScheme,
            textInputBorderErrorCS);
        // Scroll bar, smart scroll bar, split pane, list and both calendars are built from the
        // palette alone and are not passed into any other scheme.
        scrollBarColorScheme = new BrightScrollBarColorScheme(colorPalette);
        smartScrollBarColorScheme = new BrightSmartScrollBarColorScheme(colorPalette);
        splitPaneColorScheme = new BrightSplitPaneColorScheme(colorPalette);
        listColorScheme = new BrightListColorScheme(colorPalette);
        calendarColorScheme = new BrightCalendarColorScheme(colorPalette);
        calendarPickerColorScheme = new BrightPickerCalendarColorScheme(colorPalette);
        // An alias, not a new object: getPickerButtonColorScheme and getComponentColorScheme
        // return the same instance.
        pickerButtonColorScheme = componentColorScheme;
        toggleArrowButtonColorScheme = new BrightToggleArrowButtonColorScheme(colorPalette);
        // The drop-down panel takes the toggle arrow scheme created on the line above, so the two
        // getters expose a shared object.
        dropDownPanelColorScheme = new BrightDropDownPanelColorScheme(colorPalette, toggleArrowButtonColorScheme);

        // A text input scheme with null for both focus and border. The regular, flat and error
        // combo boxes and the base spinner take it as their embedded input, and its background
        // seeds doubleLineBorderColorScheme.
        BrightTextInputColorScheme embeddedTextInputColorScheme = new BrightTextInputColorScheme(colorPalette, null,
            null, iconButtonColorScheme);
        // One embedded button instance is the button of the regular, cell-editable, grayed cell
        // and error combo boxes. It is also the button of the base, table, editor and grayed table
        // spinners.
        BrightEmbeddedButtonColorScheme embeddedButtonColorScheme = new BrightEmbeddedButtonColorScheme(colorPalette);
        // Three more text input variants, each given only the palette and the icon button scheme.
        // As locals they reach callers only through the combo boxes and spinners that take them;
        // transpTextInputColorScheme also surfaces through the green and red editor text input
        // getters.
        TextInputColorScheme comboBoxInputColorScheme = new BrightComboBoxInputColorScheme(colorPalette, iconButtonColorScheme);
        TextInputColorScheme transpTextInputColorScheme = new BrightTransparentTextInputColorScheme(colorPalette, iconButtonColorScheme);
        TextInputColorScheme tableTextInputColorScheme = new BrightTableTextInputColorScheme(colorPalette, iconButtonColorScheme);
        // The combo box constructors receive, in order: palette, focus, button border, text-input
        // border, menu item, popup, input scheme, embedded text input and button scheme. The
        // variants below differ only in which of these they pass or leave null.
        comboBoxColorScheme = new BrightComboBoxColorScheme(colorPalette, focusColorScheme, borderColorScheme, textInputBorderColorScheme,
            menuItemColorScheme, popupMenuColorScheme, comboBoxInputColorScheme, embeddedTextInputColorScheme, embeddedButtonColorScheme);
        // Flat variant: null in the button-border slot, and flatButtonColorScheme in place of
        // embeddedButtonColorScheme as the last argument.
        flatComboBoxColorScheme = new BrightComboBoxColorScheme(colorPalette, focusColorScheme, null, textInputBorderColorScheme,
            menuItemColorScheme, popupMenuColorScheme, comboBoxInputColorScheme, embeddedTextInputColorScheme, flatButtonColorScheme);
        // Cell variant: null for focus and both borders, tableTextInputColorScheme as input and
        // transpTextInputColorScheme as embedded input. Its BrightCellComboBoxButtonColorScheme is
        // created inline and shared with nothing else.
        cellComboboxColorScheme = new BrightComboBoxColorScheme(colorPalette, null, null, null,
            menuItemColorScheme, popupMenuColorScheme, tableTextInputColorScheme, transpTextInputColorScheme,
            new BrightCellComboBoxButtonColorScheme(colorPalette));
        // Differs from the cell variant by passing transpTextInputColorScheme in the input slot
        // too, and embeddedButtonColorScheme as the button.
        cellEditableComboboxColorScheme = new BrightComboBoxColorScheme(colorPalette, null, null, null,
            menuItemColorScheme, popupMenuColorScheme, transpTextInputColorScheme, transpTextInputColorScheme, embeddedButtonColorScheme);
        // Same argument list as cellEditableComboboxColorScheme except that the input slot gets
        // tableTextInputColorScheme, the input the plain cell combo box uses.
        cellGrayedEditableComboboxColorScheme = new BrightComboBoxColorScheme(colorPalette, null, null, null,
            menuItemColorScheme, popupMenuColorScheme, tableTextInputColorScheme, transpTextInputColorScheme, embeddedButtonColorScheme);

        // A green button with null focus and border, distinct from greenButtonColorScheme above.
        // It is reused as the button of greenComboBoxColorScheme and fills all three button slots
        // of each green spinner.
        ButtonColorScheme greenModeButtonColorScheme = new BrightGreenButtonColorScheme(colorPalette, null, null);
        greenComboBoxColorScheme = new BrightComboBoxColorScheme(colorPalette, null, null, null,
            menuItemColorScheme, popupMenuColorScheme, tableTextInputColorScheme, transpTextInputColorScheme, greenModeButtonColorScheme);

        // Red counterpart of the green mode button, reused the same way by the red combo box and
        // red spinners.
        ButtonColorScheme redModeButtonColorScheme = new BrightRedButtonColorScheme(colorPalette, null, null);
        redComboBoxColorScheme = new BrightComboBoxColorScheme(colorPalette, null, null, null,
            menuItemColorScheme, popupMenuColorScheme, tableTextInputColorScheme, transpTextInputColorScheme, redModeButtonColorScheme);

        // Repeats the regular combo box's argument list except for focusErrorColorScheme and
        // textInputBorderErrorCS in the focus and text-input border slots. The result is returned
        // by two getters.
        comboBoxErrorColorScheme = new BrightComboBoxErrorColorScheme(colorPalette, focusErrorColorScheme,
            borderColorScheme, textInputBorderErrorCS, menuItemColorScheme, popupMenuColorScheme,
            comboBoxInputColorScheme, embeddedTextInputColorScheme, embeddedButtonColorScheme);
        // Each tabbed pane pairs a header scheme, which takes segmentSeparatorColorScheme, with a
        // flat button scheme, which takes focusColorScheme; the three panes differ only in the
        // classes of these two parts.
        tabbedPaneColorScheme = new TabbedPaneColorSchemeImpl(
            new BrightTabsHeaderColorScheme(colorPalette, segmentSeparatorColorScheme),
            new BrightTabsFlatButtonColorScheme(colorPalette, focusColorScheme));
        topNavFirstTabbedPaneColorScheme = new TabbedPaneColorSchemeImpl(
            new BrightFirstTopNavigationTabsHeaderColorScheme(colorPalette, segmentSeparatorColorScheme),
            new BrightFirstTopNavigationFlatButtonColorScheme(colorPalette, focusColorScheme));
        topNavSecondTabbedPaneColorScheme = new TabbedPaneColorSchemeImpl(
            new BrightSecondTopNavigationTabsHeaderColorScheme(colorPalette, segmentSeparatorColorScheme),
            new BrightSecondTopNavigationFlatButtonColorScheme(colorPalette, focusColorScheme));
        // The three balloon tip schemes are built from the palette alone, independent of each
        // other and of the rest.
        infoBalloonColorScheme = new BrightInfoBalloonTipColorScheme(colorPalette);
        errorBalloonColorScheme = new BrightErrorBalloonTipColorScheme(colorPalette);
        helpBalloonColorScheme = new BrightHelpBalloonTipColorScheme(colorPalette);

        // One mode button instance fills two button slots in each of the base, table, editor and
        // grayed table spinners.
        BrightModeButtonColorScheme modeButtonColorScheme = new BrightModeButtonColorScheme(colorPalette);

        // The double line border is given two Color values read here, once: the text-input border
        // color and the embedded text input background. Both source schemes must already exist at
        // this point.
        DoubleLineBorderColorScheme doubleLineBorderColorScheme = new DoubleLineBorderColorSchemeImpl(
            textInputBorderColorScheme.getBorderColor(), embeddedTextInputColorScheme.getTextInputBackground());
        // The three colored borders take a palette color by key (B_201, B_216 and B_237
        // respectively) plus the background of tableTextInputColorScheme, so that scheme must be
        // built first.
        DoubleLineBorderColorScheme whiteBorderColorScheme = new DoubleLineBorderColorSchemeImpl(
            colorPalette.getColor(ColorKey.B_201), tableTextInputColorScheme.getTextInputBackground());
        DoubleLineBorderColorScheme greenBorderColorScheme = new DoubleLineBorderColorSchemeImpl(
            colorPalette.getColor(ColorKey.B_216), tableTextInputColorScheme.getTextInputBackground());
        DoubleLineBorderColorScheme redBorderColorScheme = new DoubleLineBorderColorSchemeImpl(
            colorPalette.getColor(ColorKey.B_237), tableTextInputColorScheme.getTextInputBackground());

        // Spinners receive palette, focus, text-input border, two text input schemes, three button
        // schemes and a double line border. The base spinner is the only one whose first text
        // input is embeddedTextInputColorScheme.
        spinnerColorScheme = new BrightSpinnerColorScheme(colorPalette, focusColorScheme,
            textInputBorderColorScheme, embeddedTextInputColorScheme, transpTextInputColorScheme,
            embeddedButtonColorScheme, modeButtonColorScheme, modeButtonColorScheme,
            doubleLineBorderColorScheme);

        // Table spinner: identical to the base spinner apart from transpTextInputColorScheme in
        // the first text input slot.
        tableSpinnerColorScheme = new BrightSpinnerColorScheme(colorPalette, focusColorScheme,
            textInputBorderColorScheme, transpTextInputColorScheme, transpTextInputColorScheme,
            embeddedButtonColorScheme, modeButtonColorScheme, modeButtonColorScheme, doubleLineBorderColorScheme);

        // Editor spinner: the table spinner's arguments with whiteBorderColorScheme (key B_201) as
        // its border.
        editorSpinnerColorScheme = new BrightSpinnerColorScheme(colorPalette, focusColorScheme,
            textInputBorderColorScheme, transpTextInputColorScheme, transpTextInputColorScheme,
            embeddedButtonColorScheme, modeButtonColorScheme, modeButtonColorScheme, whiteBorderColorScheme);
        // The green and red editor spinners pass null for the text-input border and fill all three
        // button slots with the matching mode button. Each uses the matching colored double line
        // border.
        greenEditorSpinnerColorScheme = new BrightSpinnerColorScheme(colorPalette, focusColorScheme, null,
            transpTextInputColorScheme, transpTextInputColorScheme,
            greenModeButtonColorScheme, greenModeButtonColorScheme, greenModeButtonColorScheme, greenBorderColorScheme);
        redEditorSpinnerColorScheme = new BrightSpinnerColorScheme(colorPalette, focusColorScheme, null,
            transpTextInputColorScheme, transpTextInputColorScheme,
            redModeButtonColorScheme, redModeButtonColorScheme, redModeButtonColorScheme, redBorderColorScheme);
        // These three are aliases. The editor text input is textInputColorScheme itself, and the
        // green and red editor text inputs are both the single transpTextInputColorScheme
        // instance.
        editorTextInputColorScheme = textInputColorScheme;
        greenEditorTextInputColorScheme = transpTextInputColorScheme;
        redEditorTextInputColorScheme = transpTextInputColorScheme;
        // Grayed table spinner: tableTextInputColorScheme in the first text input slot, the
        // regular buttons, and the B_201 border.
        grayedTableSpinnerColorScheme = new BrightSpinnerColorScheme(colorPalette, focusColorScheme,
            textInputBorderColorScheme, tableTextInputColorScheme, transpTextInputColorScheme,
            embeddedButtonColorScheme, modeButtonColorScheme, modeButtonColorScheme, whiteBorderColorScheme);
        // The green and red table spinners match the green and red editor spinners except for
        // tableTextInputColorScheme in the first text input slot.
        greenTableSpinnerColorScheme = new BrightSpinnerColorScheme(colorPalette, focusColorScheme,
            null, tableTextInputColorScheme, transpTextInputColorScheme,
            greenModeButtonColorScheme, greenModeButtonColorScheme,
            greenModeButtonColorScheme, greenBorderColorScheme);
        redTableSpinnerColorScheme = new BrightSpinnerColorScheme(colorPalette, focusColorScheme,
            null, tableTextInputColorScheme, transpTextInputColorScheme,
            redModeButtonColorScheme, redModeButtonColorScheme,
            redModeButtonColorScheme, redBorderColorScheme);

        // The shadow border is created before both option dialog schemes, which share it.
        shadowBorderColorScheme = new BrightShadowBorderColorScheme(colorPalette);
        // The modal dialog scheme backs two getters: getOptionPaneColorScheme and
        // getModalOptionDialogColorScheme.
        modalOptionDialogColorScheme = new BrightModalOptionDialogColorScheme(colorPalette, shadowBorderColorScheme);
        notModalOptionDialogColorScheme = new BrightNotModalOptionDialogColorScheme(colorPalette, shadowBorderColorScheme);
        // Tooltip and the four table renderer schemes are built from the palette alone.
        toolTipColorScheme = new BrightToolTipColorScheme(colorPalette);

        tableHeaderRendererColorScheme = new BrightTableHeaderRendererColorScheme(colorPalette);
        tableSortedHeaderRendererColorScheme = new BrightTableSortedHeaderRendererColorScheme(colorPalette);
        tableCellRendererColorScheme = new BrightTableCellRendererColorScheme(colorPalette);
        tableSelectedCellRendererColorScheme = new BrightTableSelectedCellRendererColorScheme(colorPalette);

        // One selection scheme and the focus scheme are shared by the plain, transparent and
        // drop-down tables; tableSelectionColorScheme is also returned on its own.
        tableSelectionColorScheme = new BrightTableSelectionColorScheme(colorPalette);
        tableColorScheme = new BrightTableColorScheme(colorPalette, tableSelectionColorScheme, focusColorScheme);
        transparentTableColorScheme = new BrightTransparentTableColorScheme(colorPalette, tableSelectionColorScheme, focusColorScheme);
        dropDownTableColorScheme = new BrightDropDownTableColorScheme(colorPalette, tableSelectionColorScheme, focusColorScheme);
        // The progress bar reuses the button border scheme; slider and histogram take only the
        // palette.
        progressBarColorScheme = new BrightProgressBarColorScheme(colorPalette, borderColorScheme);
        sliderColorScheme = new BrightSliderColorScheme(colorPalette);
        histogramCanvasColorScheme = new BrightHistogramCanvasColorScheme(colorPalette);

        // The price value, heat map, tree, calendar, trader log, audio graph and message schemes
        // are each built from the palette alone and are not passed into any other scheme.
        backgroundPriceValueColorScheme = new BrightBackgroundPriceValueColorScheme(colorPalette);
        foregroundPriceValueColorScheme = new BrightForegroundPriceValueColorScheme(colorPalette);
        heatMapColorScheme = new BrightHeatMapColorScheme(colorPalette);
        treeColorScheme = new BrightTreeColorScheme(colorPalette);
        migCalendarColorScheme = new BrightMigCalendarColorScheme(colorPalette);
        traderLogColorScheme = new BrightTraderLogColorScheme(colorPalette);
        audioGraphColorScheme = new BrightAudioGraphColorScheme(colorPalette);
        thinkStuffMessageColorScheme = new BrightThinkStuffMessageColorScheme(colorPalette);
        // Constructed with no arguments, unlike every other scheme in this constructor.
        levelIITableColorScheme = new BrightLevelIITableColorScheme();

        pieChartColorScheme = new BrightPieChartColorScheme(colorPalette);
        // The segmented control and the segment button take the same focus and button border
        // schemes as the regular buttons.
        segmentedControlColorScheme = new BrightSegmentedControlColorScheme(colorPalette, focusColorScheme, borderColorScheme);
        segmentButtonColorScheme = new BrightSegmentButtonColorScheme(colorPalette, focusColorScheme, borderColorScheme);
        // Created last; no other scheme in this constructor takes it.
        schwabColorScheme = new BrightSchwabColorScheme(colorPalette);
    }

    /**
     * Also returned by getPickerButtonColorScheme, since the constructor aliases
     * pickerButtonColorScheme to this object.
     */
    @Override
    public ComponentColorScheme getComponentColorScheme() {
        return componentColorScheme;
    }

    /**
     * Label and panel schemes are standalone: each is built from the palette alone, and no other
     * scheme in this class takes them.
     */
    @Override
    public ComponentColorScheme getLabelColorScheme() {
        return labelColorScheme;
    }

    @Override
    public ComponentColorScheme getPanelColorScheme() {
        return panelColorScheme;
    }

    /**
     * The same object is passed into the buttons, text input, radio button, toggle, scroll pane
     * and combo boxes. It is also passed into the tab buttons, all seven spinners, the three
     * tables and the segmented controls.
     */
    @Override
    public FocusColorScheme getFocusColorScheme() {
        return focusColorScheme;
    }

    /**
     * The getter name differs from its field. This is borderColorScheme, the border taken by the
     * regular, green and red buttons, the combo box and error combo box, the progress bar and both
     * segmented schemes.
     */
    @Override
    public BorderColorScheme getButtonBorderColorScheme() {
        return borderColorScheme;
    }

    @Override
    public ButtonColorScheme getButtonColorScheme() {
        return buttonColorScheme;
    }

    /**
     * Unlike the green button inside greenComboBoxColorScheme and the green spinners, this one is
     * built with the focus and border schemes.
     */
    @Override
    public ButtonColorScheme getGreenButtonColorScheme() {
        return greenButtonColorScheme;
    }

    /**
     * Unlike the red button inside redComboBoxColorScheme and the red spinners, this one is built
     * with the focus and border schemes.
     */
    @Override
    public ButtonColorScheme getRedButtonColorScheme() {
        return redButtonColorScheme;
    }

    @Override
    public ComboBoxColorScheme getFlatComboBoxColorScheme() {
        return flatComboBoxColorScheme;
    }

    /**
     * The regular combo box; getFlatComboBoxColorScheme differs from it only in the button border
     * and button scheme arguments.
     */
    @Override
    public ComboBoxColorScheme getComboBoxColorScheme() {
        return comboBoxColorScheme;
    }

    /**
     * Same object as getCustomComboBoxErrorColorScheme returns.
     */
    @Override
    public ComboBoxColorScheme getComboBoxErrorColorScheme() {
        return comboBoxErrorColorScheme;
    }

    /**
     * The cell combo box is the only holder of its BrightCellComboBoxButtonColorScheme instance.
     */
    @Override
    public ComboBoxColorScheme getCellComboboxColorScheme() {
        return cellComboboxColorScheme;
    }

    /**
     * Also returned by getEditorTextInputColorScheme.
     */
    @Override
    public TextInputColorScheme getTextInputColorScheme() {
        return textInputColorScheme;
    }

    /**
     * Built from focusErrorColorScheme and the text-input error border, and shares
     * iconButtonColorScheme with the non-error text input.
     */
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

    /**
     * The flat button scheme also serves as the button of flatComboBoxColorScheme.
     */
    @Override
    public ButtonColorScheme getFlatButtonColorScheme() {
        return flatButtonColorScheme;
    }

    @Override
    public ButtonColorScheme getAddWidgetButtonColorScheme() {
        return addWidgetButtonColorScheme;
    }

    /**
     * Built with null in the focus slot. This single instance is embedded in every text input
     * scheme built in the constructor.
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
     * Menu item and popup schemes are also passed into each of the eight combo box schemes.
     */
    @Override
    public MenuItemColorScheme getMenuItemColorScheme() {
        return menuItemColorScheme;
    }

    @Override
    public ComponentColorScheme getSeparatorColorScheme() {
        return separatorColorScheme;
    }

    @Override
    public PopupColorScheme getPopupMenuColorScheme() {
        return popupMenuColorScheme;
    }

    @Override
    public BlinkerColorScheme getBlinkerColorScheme() {
        return blinkerColorScheme;
    }

    /**
     * The segment separator returned here is also inside the header of each of the three tabbed
     * pane schemes.
     */
    @Override
    public ComponentColorScheme getSegmentSeparatorColorScheme() {
        return segmentSeparatorColorScheme;
    }

    /**
     * Shares focusColorScheme and the text-input border with the text input scheme;
     * getScrollPaneErrorColorScheme holds the error counterparts of both.
     */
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
     * No separate picker button scheme exists: this returns componentColorScheme.
     */
    @Override
    public ComponentColorScheme getPickerButtonColorScheme() {
        return pickerButtonColorScheme;
    }

    /**
     * Each of the three tabbed pane getters returns a composite of a header and a flat button
     * scheme; only the classes of those two parts differ between them.
     */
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

    /**
     * The drop-down panel scheme holds this same toggle arrow scheme.
     */
    @Override
    public ToggleArrowButtonColorScheme getToggleArrowButtonColorScheme() {
        return toggleArrowButtonColorScheme;
    }

    @Override
    public DropDownPanelColorScheme getDropDownPanelColorScheme() {
        return dropDownPanelColorScheme;
    }

    /**
     * The base spinner uses embeddedTextInputColorScheme and transpTextInputColorScheme as its
     * text inputs and embeddedButtonColorScheme and the mode button as its buttons. Its border is
     * built from the text-input border color.
     */
    @Override
    public SpinnerColorScheme getSpinnerColorScheme() {
        return spinnerColorScheme;
    }

    /**
     * The same shadow border sits inside both option dialog schemes.
     */
    @Override
    public ShadowBorderColorScheme getShadowBorderColorScheme() {
        return shadowBorderColorScheme;
    }

    /**
     * Returns the modal dialog scheme through the OptionDialogColorScheme type; it is the object
     * getModalOptionDialogColorScheme returns.
     */
    @Override
    public OptionDialogColorScheme getOptionPaneColorScheme() {
        return modalOptionDialogColorScheme;
    }

    @Override
    public ModalOptionDialogColorScheme getModalOptionDialogColorScheme() {
        return modalOptionDialogColorScheme;
    }

    /**
     * Separate from the modal scheme, but shares its shadow border.
     */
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
     * This selection scheme is also inside the table, transparent table and drop-down table
     * schemes.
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

    /**
     * Holds the button border scheme, so it shares that object with the buttons and combo boxes.
     */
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

    @Override
    public LevelIITableColorScheme getLevelIITableColorScheme() {
        return levelIITableColorScheme;
    }

    /**
     * Green editor spinner: no text-input border, the green mode button in all three button slots,
     * and the B_216 double line border.
     */
    @Override
    public SpinnerColorScheme getGreenEditorSpinnerColorScheme() {
        return greenEditorSpinnerColorScheme;
    }

    /**
     * Red editor spinner: no text-input border, the red mode button in all three button slots, and
     * the B_237 double line border.
     */
    @Override
    public SpinnerColorScheme getRedEditorSpinnerColorScheme() {
        return redEditorSpinnerColorScheme;
    }

    /**
     * Green combo box: the cell-style null focus and borders, with the green mode button as its
     * button.
     */
    @Override
    public ComboBoxColorScheme getGreenComboBoxColorScheme() {
        return greenComboBoxColorScheme;
    }

    /**
     * Red combo box: the cell-style null focus and borders, with the red mode button as its
     * button.
     */
    @Override
    public ComboBoxColorScheme getRedComboBoxColorScheme() {
        return redComboBoxColorScheme;
    }

    /**
     * The editor spinner differs from the table spinner only in using the B_201 border instead of
     * the one derived from the text-input border.
     */
    @Override
    public SpinnerColorScheme getEditorSpinnerColorScheme() {
        return editorSpinnerColorScheme;
    }

    /**
     * Alias of transpTextInputColorScheme, the same object getRedEditorTextInputColorScheme
     * returns; neither color has a text input scheme of its own.
     */
    @Override
    public TextInputColorScheme getGreenEditorTextInputColorScheme() {
        return greenEditorTextInputColorScheme;
    }

    @Override
    public TextInputColorScheme getRedEditorTextInputColorScheme() {
        return redEditorTextInputColorScheme;
    }

    /**
     * Returns textInputColorScheme itself, so editor and regular text inputs share one object.
     */
    @Override
    public TextInputColorScheme getEditorTextInputColorScheme() {
        return editorTextInputColorScheme;
    }

    /**
     * Uses transpTextInputColorScheme for both of its text input slots.
     */
    @Override
    public ComboBoxColorScheme getCellEditableComboboxColorScheme() {
        return cellEditableComboboxColorScheme;
    }

    /**
     * Pairs tableTextInputColorScheme with embeddedButtonColorScheme.
     */
    @Override
    public ComboBoxColorScheme getCellGrayedEditableComboboxColorScheme() {
        return cellGrayedEditableComboboxColorScheme;
    }

    /**
     * Table spinner: the base spinner's arguments with transpTextInputColorScheme as its first
     * text input.
     */
    @Override
    public SpinnerColorScheme getTableSpinnerColorScheme() {
        return tableSpinnerColorScheme;
    }

    /**
     * Grayed table spinner: tableTextInputColorScheme as its first text input and the B_201 double
     * line border.
     */
    @Override
    public SpinnerColorScheme getGrayedTableSpinnerColorScheme() {
        return grayedTableSpinnerColorScheme;
    }

    /**
     * Green table spinner: the green editor spinner's setup with tableTextInputColorScheme as its
     * first text input.
     */
    @Override
    public SpinnerColorScheme getGreenTableSpinnerColorScheme() {
        return greenTableSpinnerColorScheme;
    }

    /**
     * Red table spinner: the red editor spinner's setup with tableTextInputColorScheme as its
     * first text input.
     */
    @Override
    public SpinnerColorScheme getRedTableSpinnerColorScheme() {
        return redTableSpinnerColorScheme;
    }

    /**
     * Shared by the error text input, the error scroll pane and the error combo box.
     */
    @Override
    public FocusColorScheme getFocusErrorColorScheme() {
        return focusErrorColorScheme;
    }

    /**
     * Shares the selection and focus schemes with the plain and drop-down tables.
     */
    @Override
    public TableColorScheme getTransparentTableColorScheme() {
        return transparentTableColorScheme;
    }

    /**
     * Returns comboBoxErrorColorScheme, the same object as getComboBoxErrorColorScheme.
     */
    @Override
    public ComboBoxColorScheme getCustomComboBoxErrorColorScheme() {
        return comboBoxErrorColorScheme;
    }

    @Override
    public PieChartColorScheme getPieChartColorScheme() {
        return pieChartColorScheme;
    }

    /**
     * The segmented control and the segment button take the same three arguments.
     */
    @Override
    public SegmentedControlColorScheme getSegmentedControlColorScheme() {
        return segmentedControlColorScheme;
    }

    @Override
    public ButtonColorScheme getSegmentButtonColorScheme() {
        return segmentButtonColorScheme;
    }

    /**
     * No other scheme in this class takes this one; it is reachable only here.
     */
    @Override
    public SchwabColorScheme getSchwabColorScheme() {
        return schwabColorScheme;
    }
}
