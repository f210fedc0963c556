/*
 * Builds a vertical form for the quote widget's settings: a symbol selector, a chart/value toggle,
 * and one row holding the aggregation combo and a color picker. setData copies a
 * QuoteWidgetPreferences into the controls, and getData reads the controls back into a new
 * instance, so the panel's state lives only in its controls and its child context. The aggregation
 * and color controls are usable only in chart view, and this is recomputed on every toggle change.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.quote;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerButton;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListenerAdapter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomComboBox;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.Toggle;
import com.fenvetro.tos.ui.seahorselaf.controls.toggle.TogglePosition;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The configuration panel that allows to set user preferences of "Quote" widget.
 */
class QuotePreferencesPanel extends JPanel {
  /**
   * Localized label texts, resolved once when the class loads.
   */
  private static final String SYMBOL =
    LocalizerHook.getString_u("userbase.homescreentab.widgets.quote.QuotePreferencesPanel.Symbol", "Symbol:");
  private static final String VIEW_AS =
      LocalizerHook.getString_u("userbase.homescreentab.widgets.quote.QuotePreferencesPanel.ViewAs", "View as:");
  private static final String VALUE =
      LocalizerHook.getString_u("userbase.homescreentab.widgets.quote.QuotePreferencesPanel.Value", "Value");
  private static final String CHART =
      LocalizerHook.getString_u("userbase.homescreentab.widgets.quote.QuotePreferencesPanel.Chart", "Chart");
  public static final String AGGREGATION =
      LocalizerHook.getString_u("userbase.homescreentab.widgets.quote.QuotePreferencesPanel.Aggregation", "Aggregation:");
  public static final String COLOR =
      LocalizerHook.getString_u("userbase.homescreentab.widgets.quote.QuotePreferencesPanel.Color", "Color:");

  private final Toggle viewToggle;
  private final CustomComboBox<ChartAggregationPeriod> aggregationPeriodCombo;
  /**
   * Child context that holds the symbol being edited. The selector writes to it, and setData and
   * getData access it.
   */
  private final ContextDescriptor symbolSelectorCd;
  private final ColorPickerButton colorPicker;
  private final JComponent colorPickerComponent;

  public QuotePreferencesPanel(ContextDescriptor cd) {
    super(new SeahorseVerticalLineLayout(0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.LEFT));

    add(UIName.set(new JLabel(SYMBOL), "QuotePreferencesPanel.5"));
    add(SeahorseBox.createVerticalStrut(0.5f));
    // Binding the symbol property on a child descriptor gives the selector its own symbol value,
    // which is the one setData writes and getData reads.
    symbolSelectorCd = new ContextDescriptor(cd);
    symbolSelectorCd.bind(SymbolProperty.KEY);
    SymbolSelector symbolSelector = new SymbolSelector(
      symbolSelectorCd, SymbolValidator.COMPOSITE, PopupPosition.FLOATING, false, WatchListMenuMode.NO_MENU);
    add(symbolSelector.getSelectorComponent());
    add(SeahorseBox.createVerticalStrut(1));

    add(UIName.set(new JLabel(VIEW_AS), "QuotePreferencesPanel.1"));
    add(SeahorseBox.createVerticalStrut(0.5f));
    // Chart is the first option, and below this point TogglePosition.LEFT always means chart view.
    viewToggle = UIName.set(new Toggle(CHART, VALUE), "QuotePreferencesPanel.7");
    add(viewToggle);
    // Recomputes which controls are enabled each time the view changes.
    viewToggle.addChangeListener(e -> updateControlsEnabled());
    add(SeahorseBox.createVerticalStrut(1));

    CustomLabel aggregationLabel = UIName.set(new CustomLabel(AGGREGATION), "QuotePreferencesPanel.6");
    aggregationLabel.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(10f, null));
    aggregationPeriodCombo = UIName.set(
        new CustomComboBox<>(ChartSettingsValues.allAggregationPeriods()), "QuotePreferencesPanel.3");
    aggregationPeriodCombo.setLayoutSizeSchemeGetter(new SimpleLayoutSizeSchemeGetter(10f, null));

    JLabel colorLabel = UIName.set(new JLabel(COLOR), "QuotePreferencesPanel.2");
    colorPickerComponent = SeahorseColorPickers.createColorPickerButton(this, new ColorPickerListenerAdapter());
    // The cast requires the factory to return a ColorPickerButton. The plain component reference
    // is kept for enabling, and the cast one for reading and setting the color.
    colorPicker = (ColorPickerButton) colorPickerComponent;

    // Labels and controls go in two rows with the same order, aggregation first and then color.
    add(createLine(aggregationLabel, colorLabel));
    add(SeahorseBox.createVerticalStrut(0.5f));
    add(createLine(aggregationPeriodCombo, colorPickerComponent));

    // Applies the enabled state for the toggle's starting position.
    updateControlsEnabled();
  }

  /**
   * Each component is followed by a one-unit horizontal strut, the last one included, so n
   * components give 2n children.
   */
  private static JComponent createLine(JComponent... components) {
    JComponent panel = (JComponent) UIName.set(new JPanel(new SeahorseOneLineFlowLayout(
      OneLineFlowLayout.Align.LEFT, false, 0, 0)), "QuotePreferencesPanel.4");
    for (JComponent c : components) {
      panel.add(c);
      panel.add(SeahorseBox.createHorizontalStrut(1));
    }
    return panel;
  }

  private void updateControlsEnabled() {
    // True only in chart view (LEFT). Value view disables both chart-only controls.
    boolean enabled = viewToggle.getPosition() == TogglePosition.LEFT;
    aggregationPeriodCombo.setEnabled(enabled);
    colorPickerComponent.setEnabled(enabled);
  }

  /**
   * chartView true maps to LEFT and false to RIGHT, the inverse of getData, so a round trip keeps
   * the same view flag.
   */
  public void setData(QuoteWidgetPreferences preferences) {
    SymbolProperty.KEY.setValue(symbolSelectorCd, preferences.getSymbol());
    viewToggle.setPosition(preferences.isChartView() ? TogglePosition.LEFT : TogglePosition.RIGHT);
    aggregationPeriodCombo.setSelectedItem(preferences.getAggregationPeriod());
    colorPicker.setColor(preferences.getColor());
  }

  /**
   * Builds a fresh preferences object from the current control state on every call.
   */
  public QuoteWidgetPreferences getData() {
    String symbol = SymbolProperty.KEY.getValue(symbolSelectorCd);
    boolean chartView = viewToggle.getPosition() == TogglePosition.LEFT;
    // The cast relies on the combo holding only the ChartAggregationPeriod items it was built
    // with.
    ChartAggregationPeriod aggregationPeriod = (ChartAggregationPeriod) aggregationPeriodCombo.getSelectedItem();
    Color color = colorPicker.getColor();
    return new QuoteWidgetPreferences(chartView, symbol, aggregationPeriod, color);
  }
}
