/*
 * A preferences form for a portfolio-performance widget. It lets the user pick a comparison
 * symbol, an aggregation period and two colours: one for the portfolio line and one for the
 * benchmark area. The symbol comes either from a fixed list in a combo or, when the Custom entry
 * is chosen, from a SymbolSelector shown beside it. The chosen symbol is stored in a private copy
 * of the context descriptor under SymbolProperty.KEY, and each change to that property is
 * validated and reported to the ValidationListener. The owner fills the form with the set* methods
 * and reads it back with the get* methods.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.portfolioperformance;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerButton;
import com.fenvetro.tos.gui.widgets.colorpicker.ColorPickerListenerAdapter;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SeahorseBox;
import com.fenvetro.tos.ui.seahorselaf.controls.colorpicker.SeahorseColorPickers;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ValidationListener;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.PopupPosition;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolValidator;
import com.fenvetro.tos.ui.user.watchlist.WatchListMenuMode;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

class PortfolioPerformancesPreferencePanel extends JPanel {

    private static final String COMPARE_TO = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfolioperformance.PortfolioPerformancesPreferencePanel.CompareTo",
        "Compare to:");
    private static final String AGGREGATION = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfolioperformance.PortfolioPerformancesPreferencePanel.Aggregation",
        "Aggregation:");
    private static final String PORTFOLIO = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfolioperformance.PortfolioPerformancesPreferencePanel.Portfolio",
        "Portfolio:");
    private static final String SYMBOL = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfolioperformance.PortfolioPerformancesPreferencePanel.Symbol",
        "Symbol:");
    private static final String BENCHMARK = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfolioperformance.PortfolioPerformancesPreferencePanel.Benchmark",
        "Benchmark:");
    /**
     * Besides being a label, this localized text is the last item of the symbol combo and marks
     * custom entry; both the combo listener and setSymbol compare against it with equals.
     */
    private static final String CUSTOM_SYMBOL = LocalizerHook.getString_u(
        "userbase.homescreentab.widgets.portfolioperformance.PortfolioPerformancesPreferencePanel.CustomSymbol",
        "Custom");

    /**
     * Package-visible so callers can share the period the combo starts with.
     */
    static final ChartAggregationPeriod DEFAULT_AGGREGATION = ChartAggregationPeriod.DAY;

    /**
     * Every entry except the last is an actual symbol; the last is the Custom marker.
     */
    @NonNls
    private static final String[] PREDEFINED_SYMBOLS = {
        "$COMP", "DJX", "MNX", "NDX", "OEX", "OTX", "SOX", "SPX", "VII", "VXO", "XAU", "XMI",
        CUSTOM_SYMBOL};
    private static final ChartAggregationPeriod[] AGGREGATION_PERIODS = {
        ChartAggregationPeriod.DAY, ChartAggregationPeriod.DAY2, ChartAggregationPeriod.DAY3,
        ChartAggregationPeriod.DAY4, ChartAggregationPeriod.WEEK, ChartAggregationPeriod.MONTH
    };
    /**
     * Each colour getter is resolved against the panel's current look and feel once, in the
     * constructor, to give a picker its starting colour.
     */
    private static final ResourceGetter<Color> LINE_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_152, ColorKey.B_210);
    private static final ResourceGetter<Color> AREA_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_148, ColorKey.B_226);

    /**
     * The symbol itself is read from this descriptor, not from the combo, so a custom symbol typed
     * into the selector is what getSymbol returns.
     */
    private final ContextDescriptor symbolSelectorCd;

    private final JComboBox<String> symbolCombo =
        UIName.set(new JComboBox<>(PREDEFINED_SYMBOLS), "PortfolioPerformancesPreferencePanel.1");
    private final JComboBox<ChartAggregationPeriod> aggregationCombo;

    private final ColorPickerButton lineColorPicker;
    private final ColorPickerButton areaColorPicker;
    private final JComponent symbolSelectorComponent;
    private final JLabel symbolLabel;

    PortfolioPerformancesPreferencePanel(ContextDescriptor cd, ValidationListener validationListener) {
        super(new GridBagLayout());

        // This is set before the action listener is added, so it does not write into the
        // descriptor; the descriptor is seeded separately below.
        symbolCombo.setSelectedItem("SPX");

        aggregationCombo = UIName.set(
            new JComboBox<>(AGGREGATION_PERIODS), "PortfolioPerformancesPreferencePanel.6");
        aggregationCombo.setSelectedItem(DEFAULT_AGGREGATION);

        symbolSelectorCd = new ContextDescriptor(cd);
        symbolSelectorCd.bind(SymbolProperty.KEY);
        // Every change of the symbol property goes through validateSymbol, and the resulting list
        // of messages is passed to the listener.
        symbolSelectorCd.addListener(SymbolProperty.KEY, key -> {
            String symbol = SymbolProperty.KEY.getValue(symbolSelectorCd);
            validationListener.validated(validateSymbol(symbol));
        });
        // The seed happens after the listener is registered, so the initial value is validated
        // too, and before the selector is built, so the selector starts on it.
        SymbolProperty.KEY.setValue(symbolSelectorCd, "SPX");
        SymbolSelector symbolSelector =
            new SymbolSelector(symbolSelectorCd, SymbolValidator.COMPOSITE,
                               PopupPosition.FLOATING, false, WatchListMenuMode.NO_MENU);
        symbolSelectorComponent = symbolSelector.getSelectorComponent();

        symbolLabel = UIName.set(new JLabel(SYMBOL), "PortfolioPerformancesPreferencePanel.5");

        // Hidden at first because the starting symbol is a predefined one.
        updateSymbolSelector(false);
        // Choosing Custom writes null so that the user must type a symbol, which the validator
        // then reports as empty until they do. Choosing for example NDX writes NDX and hides the
        // selector.
        symbolCombo.addActionListener(ae -> {
            String symbol = (String) symbolCombo.getSelectedItem();
            boolean isCustomSymbol = CUSTOM_SYMBOL.equals(symbol);
            SymbolProperty.KEY.setValue(symbolSelectorCd, isCustomSymbol ? null : symbol);
            updateSymbolSelector(isCustomSymbol);
        });

        // The cast assumes the factory returns a ColorPickerButton. The picked colours are read on
        // demand through the getters, not through the listener.
        JButton lineColorPickerButton = SeahorseColorPickers.createColorPickerButton(
            this, resolveColor(LINE_COLOR_GETTER), new ColorPickerListenerAdapter());
        lineColorPicker = (ColorPickerButton) lineColorPickerButton;

        JButton areaColorPickerButton = SeahorseColorPickers.createColorPickerButton(
            this, resolveColor(AREA_COLOR_GETTER), new ColorPickerListenerAdapter());
        areaColorPicker = (ColorPickerButton) areaColorPickerButton;

        // Column 0 holds the compare-to label and combo, the aggregation label and combo, and the
        // portfolio label and line-colour picker, separated by struts in rows 2 and 5. Column 2
        // holds the symbol label and selector in rows 0 and 1, and the benchmark label and area
        // picker in rows 6 and 7. Glue with weightx 1 in column 3 takes the extra width, so the
        // other columns keep their preferred widths and stay at the leading edge.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;

        add(UIName.set(new JLabel(COMPARE_TO), "PortfolioPerformancesPreferencePanel.4"), gbc);

        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(symbolCombo, gbc);

        gbc.gridy = 2;
        add(SeahorseBox.createVerticalInnerFormStrut(), gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy = 3;
        add(UIName.set(new JLabel(AGGREGATION), "PortfolioPerformancesPreferencePanel.7"), gbc);

        gbc.gridy = 4;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(aggregationCombo, gbc);

        gbc.gridy = 5;
        add(SeahorseBox.createVerticalInnerFormStrut(), gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy = 6;
        add(UIName.set(new JLabel(PORTFOLIO), "PortfolioPerformancesPreferencePanel.2"), gbc);

        gbc.gridy = 7;
        add(lineColorPickerButton, gbc);

        gbc.gridy = 0;
        gbc.gridx = 1;
        add(SeahorseBox.createHorizontalInnerFormStrut());

        gbc.gridx = 2;
        add(symbolLabel, gbc);

        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(symbolSelector.getSelectorComponent(), gbc);

        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy = 6;
        add(UIName.set(new JLabel(BENCHMARK), "PortfolioPerformancesPreferencePanel.3"), gbc);

        gbc.gridy = 7;
        add(areaColorPickerButton, gbc);

        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.weightx = 1;
        add(Box.createHorizontalGlue(), gbc);
    }

    /**
     * An empty list means the symbol is valid; otherwise the list holds a single message.
     */
    private List<String> validateSymbol(String symbol) {
        if (Util.isEmpty(symbol)) {
            return Collections.singletonList("Symbol is empty");
        }
        return Collections.emptyList();
    }


    /**
     * The label and the selector are always shown or hidden together.
     */
    private void updateSymbolSelector(boolean isCustomSymbol) {
        symbolSelectorComponent.setVisible(isCustomSymbol);
        symbolLabel.setVisible(isCustomSymbol);
    }

    private Color resolveColor(ResourceGetter<Color> getter) {
        return LAFUtil.resolve(LAFUtil.getCurrent(this), getter);
    }

    /**
     * May be null after Custom is chosen and before a symbol is typed.
     */
    String getSymbol() {
        return SymbolProperty.KEY.getValue(symbolSelectorCd);
    }

    ChartAggregationPeriod getAggregationPeriod() {
        return (ChartAggregationPeriod) aggregationCombo.getSelectedItem();
    }

    Color getLineColor() {
        return lineColorPicker.getColor();
    }

    Color getAreaColor() {
        return areaColorPicker.getColor();
    }

    void setLineColor(Color lineColor) {
        lineColorPicker.setColor(lineColor);
    }

    void setAreaColor(Color areaColor) {
        areaColorPicker.setColor(areaColor);
    }

    /**
     * For example, "SPX" selects SPX in the combo and hides the selector, while "AAPL", which is
     * not in the list, selects Custom and shows the selector holding AAPL. The combo is set first
     * because its action listener may write null for Custom. Writing the property afterwards keeps
     * the real symbol.
     */
    void setSymbol(@NonNls String symbol) {
        boolean isCustomSymbol = Arrays.stream(PREDEFINED_SYMBOLS).noneMatch(s -> s.equals(symbol));
        symbolCombo.setSelectedItem(isCustomSymbol ? CUSTOM_SYMBOL : symbol);

        SymbolProperty.KEY.setValue(symbolSelectorCd, symbol);
        updateSymbolSelector(isCustomSymbol);
    }

    void setAggregationPeriod(ChartAggregationPeriod aggregationPeriod) {
        aggregationCombo.setSelectedItem(aggregationPeriod);
    }
}
