/*
 * Groups the sizing parameters for each kind of UI control behind one interface, where every
 * getter returns a typed sub-scheme for one control or one variant of it. Several getters share a
 * return type, so variants of the same control, such as plain, flat, embedded in a table or combo
 * box, or modal versus non-modal, can be sized separately while using the same parameter set. A
 * caller picks the getter that matches both the component and where it appears. The interface
 * holds no state and needs no particular call order.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.size;

import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.BalloonTipMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.DropDownPanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeatMapSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HistogramCanvasSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MigCalendarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionDialogSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.OptionPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PanelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PieChartSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.PopupMenuSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ProgressBarSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SegmentedControlSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SeparatorSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ShadowBorderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.SliderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TabbedPaneSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableHeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TableSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ToolTipSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TreeSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.size.schwab.SchwabControlsSizeScheme;

public interface ControlsSizeScheme {
  FontScaleSizeScheme getFontScaleSizeScheme();
  LabelSizeScheme getLabelSizeScheme();
  /**
   * List cells, the selected item shown in a combo box, flat labels and table cell renderer labels
   * all use LabelSizeScheme, but each gets its own instance. This means changing one does not
   * resize ordinary labels.
   */
  LabelSizeScheme getListCellRendererSizeScheme();
  LabelSizeScheme getComboboxSelectedListCellRendererSizeScheme();
  LabelSizeScheme getFlatLabelSizeScheme();
  LabelSizeScheme getTableCellRendererLabelSizeScheme();
  ButtonSizeScheme getButtonSizeScheme();
  /**
   * Button-based parts of other controls, such as the combo box arrow and the spinner buttons, are
   * sized apart from the ordinary button. They still share the ButtonSizeScheme parameters.
   */
  ButtonSizeScheme getComboboxArrowButtonSizeScheme();
  ButtonSizeScheme getSpinnerModeButtonSizeScheme();
  ButtonSizeScheme getSpinnerUpDownButtonSizeScheme();
  ButtonSizeScheme getEmbeddedButtonSizeScheme();
  ButtonSizeScheme getFlatButtonSizeScheme();
  /**
   * Icon buttons have a plain scheme and a separate primary one, so the two styles can differ in
   * size.
   */
  ButtonSizeScheme getIconButtonSizeScheme();
  ButtonSizeScheme getPrimaryIconButtonSizeScheme();
  CheckBoxSizeScheme getCheckBoxSizeScheme();
  MenuItemSizeScheme getMenuItemSizeScheme();
  PopupMenuSizeScheme getPopupMenuSizeScheme();
  SeparatorSizeScheme getSeparatorSizeScheme();
  /**
   * Separators between segments are sized independently of ordinary separators.
   */
  SeparatorSizeScheme getSegmentSeparatorSizeScheme();
  HeaderSizeScheme getHeaderSizeScheme();
  TabbedPaneSizeScheme getTabbedPaneSizeScheme();
  BalloonTipMenuSizeScheme getBalloonTipMenuSizeScheme();
  ShadowBorderSizeScheme getShadowBorderSizeScheme();
  /**
   * Unlike getShadowBorderSizeScheme, the widget header's shadow border is described only by
   * insets, not by a full shadow border scheme.
   */
  InsetsSizeScheme getWidgetHeaderShadowBorderSizeScheme();
  OptionPaneSizeScheme getOptionPaneSizeScheme();
  /**
   * Option panes come in general, modal and non-modal forms, and option dialogs come in modal and
   * non-modal forms. Callers must choose by modality.
   */
  OptionPaneSizeScheme getModalOptionPaneSizeScheme();
  OptionPaneSizeScheme getNotModalOptionPaneSizeScheme();
  OptionDialogSizeScheme getModalOptionDialogSizeScheme();
  OptionDialogSizeScheme getNotModalOptionDialogSizeScheme();
  PanelSizeScheme getPanelSizeScheme();
  DropDownPanelSizeScheme getDropDownPanelSizeScheme();
  TableSizeScheme getTableSizeScheme();
  TableHeaderSizeScheme getTableHeaderSizeScheme();
  TextInputSizeScheme getTextInputSizeScheme();
  /**
   * Text inputs embedded as editors in table cells or combo boxes get their own
   * TextInputSizeScheme, separate from standalone text inputs.
   */
  TextInputSizeScheme getTableCellEditorTextInputSizeScheme();
  TextInputSizeScheme getComboBoxEditorTextInputSizeScheme();
  ProgressBarSizeScheme getProgressBarSizeScheme();
  SliderSizeScheme getSliderSizeScheme();
  ToolTipSizeScheme getToolTipSizeScheme();
  HistogramCanvasSizeScheme getHistogramCanvasSizeScheme();
  TreeSizeScheme getTreeSizeScheme();
  HeatMapSizeScheme getHeatMapSizeScheme();
  MigCalendarSizeScheme getMigCalendarSizeScheme();
  /**
   * The alert chart is sized through the generic LayoutSizeScheme rather than a chart-specific
   * type like the pie chart.
   */
  LayoutSizeScheme getAlertChartSizeScheme();
  PieChartSizeScheme getPieChartSizeScheme();
  SegmentedControlSizeScheme getSegmentedControlSizeScheme();
  /**
   * Gives access to a further group of control sizes defined in a subpackage, kept apart from the
   * getters above.
   */
  SchwabControlsSizeScheme getSchwabControlsSizeScheme();
}
