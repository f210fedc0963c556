/*
 * Declares the color scheme getters that the look and feel's controls read from, and holds the
 * palette given at construction. A concrete subclass must supply every getter. Many getters share
 * a return type and differ only by variant: plain, error, green, red, grayed, editor or table.
 * Code written against one type can therefore take any of that type's variants.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme;

import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.scheme.schwab.SchwabColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.AudioGraphColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BalloonTipColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BlinkerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.CalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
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

/**
 * All per-control color schemes of one look and feel, built from a single palette. Subclasses
 * such as BrightSpaceColorScheme and DarkSpaceColorScheme build each control scheme from the
 * palette handed to the constructor.
 */
public abstract class ColorScheme {

    /**
     * Final and without a setter: a scheme keeps one palette for its whole life, and another
     * palette needs another scheme object.
     */
    private final ColorPalette colorPalette;

    /**
     * Protected, so only a subclass creates a scheme; the palette is stored as passed, with no
     * null check here.
     */
    protected ColorScheme(ColorPalette colorPalette) {
        this.colorPalette = colorPalette;
    }

    /**
     * Returns the palette this scheme was built from.
     */
    public ColorPalette getColorPalette() {
        // Returns the stored reference itself, the constructor's argument.
        return colorPalette;
    }

    /**
     * The general component scheme. The label and panel getters return the same
     * ComponentColorScheme type, as do the separator, segment separator, picker button and table
     * renderer getters further down.
     */
    public abstract ComponentColorScheme getComponentColorScheme();

    public abstract ComponentColorScheme getLabelColorScheme();

    public abstract ComponentColorScheme getPanelColorScheme();

    /**
     * Its error variant, getFocusErrorColorScheme, has the same type.
     */
    public abstract FocusColorScheme getFocusColorScheme();

    /**
     * The button border has a BorderColorScheme type of its own, apart from the ButtonColorScheme
     * getters.
     */
    public abstract BorderColorScheme getButtonBorderColorScheme();

    /**
     * ButtonColorScheme is also returned by the green, red, flat, add-widget, icon, primary icon
     * and segment button getters, so a button can change variant by changing only the getter.
     */
    public abstract ButtonColorScheme getButtonColorScheme();

    public abstract ButtonColorScheme getGreenButtonColorScheme();

    public abstract ButtonColorScheme getRedButtonColorScheme();

    /**
     * ComboBoxColorScheme comes in flat, plain, error and cell variants here. Green, red,
     * cell-editable, grayed cell-editable and custom error variants of the same type follow
     * further down.
     */
    public abstract ComboBoxColorScheme getFlatComboBoxColorScheme();

    public abstract ComboBoxColorScheme getComboBoxColorScheme();

    public abstract ComboBoxColorScheme getComboBoxErrorColorScheme();

    public abstract ComboBoxColorScheme getCellComboboxColorScheme();

    /**
     * Text input has plain and error variants here; the green, red and editor variants further
     * down share this type.
     */
    public abstract TextInputColorScheme getTextInputColorScheme();

    public abstract TextInputColorScheme getTextInputErrorColorScheme();

    /**
     * Radio buttons and toggles each have a scheme type of their own.
     */
    public abstract RadioButtonColorScheme getRadioButtonColorScheme();

    public abstract ToggleColorScheme getToggleColorScheme();

    public abstract ButtonColorScheme getFlatButtonColorScheme();

    public abstract ButtonColorScheme getAddWidgetButtonColorScheme();

    public abstract ButtonColorScheme getIconButtonColorScheme();

    public abstract ButtonColorScheme getPrimaryIconButtonColorScheme();

    /**
     * Menu items and popup menus have separate scheme types.
     */
    public abstract MenuItemColorScheme getMenuItemColorScheme();

    public abstract ComponentColorScheme getSeparatorColorScheme();

    public abstract PopupColorScheme getPopupMenuColorScheme();

    public abstract BlinkerColorScheme getBlinkerColorScheme();

    public abstract ComponentColorScheme getSegmentSeparatorColorScheme();

    /**
     * Scroll panes have plain and error variants of one type. Scroll bars and smart scroll bars
     * each have their own type.
     */
    public abstract ScrollPaneColorScheme getScrollPaneColorScheme();

    public abstract ScrollPaneColorScheme getScrollPaneErrorColorScheme();

    public abstract ScrollBarColorScheme getScrollBarColorScheme();

    public abstract SmartScrollBarColorScheme getSmartScrollBarColorScheme();

    public abstract SplitPaneColorScheme getSplitPaneColorScheme();

    public abstract ListColorScheme getListColorScheme();

    /**
     * The calendar and the calendar picker share CalendarColorScheme. The picker's button uses a
     * plain ComponentColorScheme.
     */
    public abstract CalendarColorScheme getCalendarColorScheme();

    public abstract CalendarColorScheme getCalendarPickerColorScheme();

    public abstract ComponentColorScheme getPickerButtonColorScheme();

    /**
     * Three tabbed pane variants share one type: plain and the first and second top navigation
     * levels.
     */
    public abstract TabbedPaneColorScheme getTabbedPaneColorScheme();

    public abstract TabbedPaneColorScheme getTopNavFirstTabbedPaneColorScheme();

    public abstract TabbedPaneColorScheme getTopNavSecondTabbedPaneColorScheme();

    /**
     * Info, error and help balloons share BalloonTipColorScheme.
     */
    public abstract BalloonTipColorScheme getInfoBalloonColorScheme();

    public abstract BalloonTipColorScheme getErrorBalloonColorScheme();

    public abstract BalloonTipColorScheme getHelpBalloonColorScheme();

    public abstract ToggleArrowButtonColorScheme getToggleArrowButtonColorScheme();

    public abstract DropDownPanelColorScheme getDropDownPanelColorScheme();

    /**
     * getSpinnerColorScheme is the base spinner variant. Editor, green editor, red editor, table,
     * grayed table, green table and red table spinner variants of the same type follow further
     * down.
     */
    public abstract SpinnerColorScheme getSpinnerColorScheme();

    public abstract ShadowBorderColorScheme getShadowBorderColorScheme();

    /**
     * The option pane and the non-modal option dialog share OptionDialogColorScheme. The modal
     * dialog has a ModalOptionDialogColorScheme type of its own.
     */
    public abstract OptionDialogColorScheme getOptionPaneColorScheme();

    public abstract ModalOptionDialogColorScheme getModalOptionDialogColorScheme();

    public abstract OptionDialogColorScheme getNotModalOptionDialogColorScheme();

    public abstract ToolTipColorScheme getToolTipColorScheme();

    /**
     * Table header, sorted header, cell, selected cell and selection schemes are all
     * ComponentColorScheme. The sorted and selected states each get a getter of their own beside
     * the plain one.
     */
    public abstract ComponentColorScheme getTableHeaderRendererColorScheme();

    public abstract ComponentColorScheme getTableSortedHeaderRendererColorScheme();

    public abstract ComponentColorScheme getTableCellRendererColorScheme();

    public abstract ComponentColorScheme getTableSelectedCellRendererColorScheme();

    public abstract ComponentColorScheme getTableSelectionColorScheme();

    /**
     * TableColorScheme has plain, drop-down and transparent variants. SpanTableUI reads its grid
     * line colors from this type through getHGridColor and getVGridColor, and uses the table's
     * grid color where these return null.
     */
    public abstract TableColorScheme getTableColorScheme();

    public abstract TableColorScheme getDropDownTableColorScheme();

    public abstract ProgressBarColorScheme getProgressBarColorScheme();

    public abstract SliderColorScheme getSliderColorScheme();

    public abstract HistogramCanvasColorScheme getHistogramCanvasColorScheme();

    /**
     * Background and foreground price values share PriceValueColorScheme.
     */
    public abstract PriceValueColorScheme getBackgroundPriceValueColorScheme();

    public abstract PriceValueColorScheme getForegroundPriceValueColorScheme();

    public abstract HeatMapColorScheme getHeatMapColorScheme();

    public abstract TreeColorScheme getTreeColorScheme();

    public abstract MigCalendarColorScheme getMigCalendarColorScheme();

    public abstract TraderLogColorScheme getTraderLogColorScheme();

    public abstract AudioGraphColorScheme getAudioGraphColorScheme();

    public abstract ThinkStuffMessageColorScheme getThinkStuffMessageColorScheme();

    public abstract LevelIITableColorScheme getLevelIITableColorScheme();

    public abstract SpinnerColorScheme getGreenEditorSpinnerColorScheme();

    public abstract SpinnerColorScheme getRedEditorSpinnerColorScheme();

    public abstract ComboBoxColorScheme getGreenComboBoxColorScheme();

    public abstract ComboBoxColorScheme getRedComboBoxColorScheme();

    public abstract SpinnerColorScheme getEditorSpinnerColorScheme();

    public abstract TextInputColorScheme getGreenEditorTextInputColorScheme();

    public abstract TextInputColorScheme getRedEditorTextInputColorScheme();

    public abstract TextInputColorScheme getEditorTextInputColorScheme();

    public abstract ComboBoxColorScheme getCellEditableComboboxColorScheme();

    public abstract ComboBoxColorScheme getCellGrayedEditableComboboxColorScheme();

    public abstract SpinnerColorScheme getTableSpinnerColorScheme();

    public abstract SpinnerColorScheme getGrayedTableSpinnerColorScheme();

    public abstract SpinnerColorScheme getGreenTableSpinnerColorScheme();

    public abstract SpinnerColorScheme getRedTableSpinnerColorScheme();

    public abstract FocusColorScheme getFocusErrorColorScheme();

    public abstract TableColorScheme getTransparentTableColorScheme();

    public abstract ComboBoxColorScheme getCustomComboBoxErrorColorScheme();

    public abstract PieChartColorScheme getPieChartColorScheme();

    public abstract SegmentedControlColorScheme getSegmentedControlColorScheme();

    public abstract ButtonColorScheme getSegmentButtonColorScheme();

    /**
     * Returns a scheme type from a subpackage of its own rather than one of the control scheme
     * types.
     */
    public abstract SchwabColorScheme getSchwabColorScheme();
}
