/*
 * Builds a one-line summary of an options time-and-sales filter and lays it out as key and value
 * labels in a panel. Each category (side, series, strike, exchange, quantity, price, conditions)
 * becomes a "Title: value" string, or null when it imposes no restriction. The non-null parts are
 * joined with "; ". If the joined text is wider than the available pixel width, the series,
 * exchange and condition lists are each replaced in turn by a count form, but only when that form
 * measures narrower. isFilterSet uses the same per-category tests to report whether any category
 * is active.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ValueLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox.ConditionFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox.ExchangeFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox.OptionsTSSideFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox.SeriesFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.StrikeFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown.QtyFilterControl;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.OptionSeriesHelper;
import com.fenvetro.tos.ui.user.util.text.Labels;
import com.fenvetro.tos.ui.user.util.text.Numeric;

import java.awt.FontMetrics;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JPanel;

public class FiltersPopupPanelHelper {
    /**
     * Text shown for a missing lower or upper bound of a strike, quantity or price range.
     */
    public static final String TEXT_MIN = Numeric.MIN;
    public static final String TEXT_MAX = Numeric.MAX;
    static final String CLEAR_ALL_FILTERS =
        LocalizerHook.getString_u("userbase.qsheet.optionstimesales.FiltersPopupPanelHelper.ClearAllFilters",
            "Clear all filters");
    /**
     * Appended after each category title and also used by textToLabels to split a category back
     * into key and value, so both sides depend on this exact text.
     */
    private static final String TITLE_POSTFIX = ": ";
    /**
     * Joins categories and is the first split point in textToLabels. List items use the different
     * FILTER_ITEM_SEPARATOR, so a multi-item value stays within one category.
     */
    private static final String FILTER_CATEGORY_SEPARATOR = "; ";
    private static final String FILTER_ITEM_SEPARATOR = ", ";
    private static final String FILTER_PERIOD_SEPARATOR = " - ";
    private static final String NO_SELECTED =
        LocalizerHook.getString_u("userbase.qsheet.optionstimesales.FiltersPopupPanelHelper.NoSelected",
            "no selected");
    /**
     * Takes the total count, then the type word: total 5 with SERIES gives "all 5 series".
     */
    private static final String ALL_SELECTED =
        LocalizerHook.getString_u("userbase.qsheet.optionstimesales.FiltersPopupPanelHelper.AllSelected",
            "all %1$d %2$s");
    /**
     * Takes the selected count, then the total: 3 and 10 give "3 from 10".
     */
    private static final String SEVERAL_SELECTED =
        LocalizerHook.getString_u("userbase.qsheet.optionstimesales.FiltersPopupPanelHelper.SeveralSelected",
            "%1$d from %2$d");
    private static final String SERIES =
        LocalizerHook.getString_u("userbase.qsheet.optionstimesales.FiltersPopupPanelHelper.Series", "series");
    private static final String EXCHANGES =
        LocalizerHook.getString_u("userbase.qsheet.optionstimesales.FiltersPopupPanelHelper.Exchanges", "exchanges");
    private static final String CONDITIONS =
        LocalizerHook.getString_u("userbase.qsheet.optionstimesales.FiltersPopupPanelHelper.Conditions", "conditions");

    /**
     * Static helpers only; no instances.
     */
    private FiltersPopupPanelHelper() {}

    /**
     * A range category counts only when its all-flag is cleared and at least one bound is
     * non-null. This matches computeStrikes, computeQty and computePrice, which return null
     * otherwise. Series, exchanges and conditions count as soon as their flag is cleared, even if
     * the selection is empty.
     */
    static boolean isFilterSet(OTSFilter filter) {
        return !filter.isBothSides() ||
            !filter.isAllSeries() ||
            (!filter.isAllStrikes() && (filter.getMinStrike() != null || filter.getMaxStrike() != null)) ||
            !filter.isAllExchanges() ||
            (!filter.isAllQuantities() && (filter.getMinQuantity() != null || filter.getMaxQuantity() != null)) ||
            (!filter.isAllPrices() && (filter.getMinPrice() != null || filter.getMaxPrice() != null)) ||
            !filter.isAllConditions();
    }

    /**
     * seriesList only supplies the total for the short series form, so null is treated as an empty
     * list. Shortening runs in a fixed order: series, then exchanges, then conditions. Each step
     * re-measures the current text, so once a step makes it fit, later categories keep their full
     * lists. For example, with 300 px available, a 420 px text shortened by series to 280 px
     * leaves exchanges and conditions in full. If all steps still leave the text too wide, it is
     * used as it is.
     */
    static JPanel filterToString(ContextDescriptor cd, OTSFilter filter, List<OptionSeries> seriesList, int availTextWidth, FontMetrics fm) {
        if (seriesList == null) {
            seriesList = Collections.emptyList();
        }
        String side = computeSide(filter);
        String fullSeries = computeFullSeries(cd, filter);
        String strike = computeStrikes(filter);
        String fullExchange = computeFullExchange(filter);
        String qty = computeQty(filter);
        String price = computePrice(filter);
        String fullConditions = computeFullConditions(filter);
        String series = fullSeries;
        String exchange = fullExchange;
        String conditions = fullConditions;
        String filterText = joinFilter(side, series, strike, exchange, qty, price, conditions);
        // The null check skips categories set to all; it also guarantees that fullSeries, which is
        // measured below, is non-null.
        if (series != null && fm.stringWidth(filterText) > availTextWidth) {
            String shortSeries = computeShortSeries(cd, filter, seriesList);
            // The short form is used only when it is strictly narrower. A single short series name
            // can be narrower than its "1 from 10" form, and in that case the full name is kept.
            if (fm.stringWidth(shortSeries) < fm.stringWidth(fullSeries)) {
                series = shortSeries;
                filterText = joinFilter(side, series, strike, exchange, qty, price, conditions);
            }
        }
        if (exchange != null && fm.stringWidth(filterText) > availTextWidth) {
            String shortExchange = computeShortExchange(filter);
            if (fm.stringWidth(shortExchange) < fm.stringWidth(fullExchange)) {
                exchange = shortExchange;
                filterText = joinFilter(side, series, strike, exchange, qty, price, conditions);
            }
        }
        if (conditions != null && fm.stringWidth(filterText) > availTextWidth) {
            String shortConditions = computeShortConditions(filter);
            if (fm.stringWidth(shortConditions) < fm.stringWidth(fullConditions)) {
                conditions = shortConditions;
                filterText = joinFilter(side, series, strike, exchange, qty, price, conditions);
            }
        }
        return textToLabels(filterText);
    }

    /**
     * Empty text gives an empty panel with no border. Otherwise each "; "-separated piece is split
     * on ": ", and the first two pieces become a KeyLabel and a ValueLabel. The two trailing
     * spaces on the value act as the gap before the next key.
     */
    private static JPanel textToLabels(String text) {
        JPanel panel = UIName.set(new JPanel(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT)), "FiltersPopupPanelHelper.3");
        if (text.isEmpty()) {
            return panel;
        }
        panel.setBorder(new SeahorseEmptyBorder(0.0F, 1.0F, 0.0F, 1.0F));
        String[] filters = text.split(FILTER_CATEGORY_SEPARATOR);
        for (String filter : filters) {
            // A piece without ": " gives fewer than two parts and adds no labels.
            String[] keyValue = filter.split(TITLE_POSTFIX);
            if (keyValue.length >= 2) {
                keyValue[0] = keyValue[0].trim();
                keyValue[1] = keyValue[1].trim();
                KeyLabel keyLabel = UIName.set(new KeyLabel(keyValue[0] + TITLE_POSTFIX), "FiltersPopupPanelHelper.2");
                ValueLabel valueLabel = UIName.set(new ValueLabel(keyValue[1] + "  "), "FiltersPopupPanelHelper.1");
                panel.add(keyLabel);
                panel.add(valueLabel);
            }
        }
        return panel;
    }

    /**
     * Null arguments are skipped, so inactive categories leave no empty slots or doubled
     * separators. If every argument is null, the result is "".
     */
    private static String joinFilter(String... args) {
        StringBuilder sb = new StringBuilder();
        for (String s : args) {
            if (s != null) {
                if (sb.length() != 0) {
                    sb.append(FILTER_CATEGORY_SEPARATOR);
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * The side value is appended with its string form and appears only when the filter is not set
     * to both sides.
     */
    private static String computeSide(OTSFilter filter) {
        if (!filter.isBothSides()) {
            StringBuilder sb = new StringBuilder();
            sb.append(OptionsTSSideFilterControl.TITLE)
                .append(TITLE_POSTFIX)
                .append(filter.getSide());
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * A null bound shows the MIN or MAX placeholder, so min 1.5 with no max gives "<title>: 1.5 -
     * " followed by TEXT_MAX. Returns null under the same condition that makes isFilterSet ignore
     * prices.
     */
    private static String computePrice(OTSFilter filter) {
        if (!filter.isAllPrices() && (filter.getMinPrice() != null || filter.getMaxPrice() != null)) {
            StringBuilder sb = new StringBuilder();
            sb.append(Labels.PRICE)
                .append(TITLE_POSTFIX)
                .append(getMinValue(filter.getMinPrice()).trim())
                .append(FILTER_PERIOD_SEPARATOR)
                .append(getMaxValue(filter.getMaxPrice()).trim());
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Same layout as computePrice, using the quantity bounds. Integers print with toString.
     */
    private static String computeQty(OTSFilter filter) {
        if (!filter.isAllQuantities() && (filter.getMinQuantity() != null || filter.getMaxQuantity() != null)) {
            StringBuilder sb = new StringBuilder();
            sb.append(QtyFilterControl.TITLE)
                .append(TITLE_POSTFIX)
                .append(getMinValue(filter.getMinQuantity()).trim())
                .append(FILTER_PERIOD_SEPARATOR)
                .append(getMaxValue(filter.getMaxQuantity()).trim());
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Same layout as computePrice, using the strike bounds. Strike values print with toString.
     */
    private static String computeStrikes(OTSFilter filter) {
        if (!filter.isAllStrikes() && (filter.getMinStrike() != null || filter.getMaxStrike() != null)) {
            StringBuilder sb = new StringBuilder();
            sb.append(StrikeFilterControl.TITLE)
                .append(TITLE_POSTFIX)
                .append(getMinValue(filter.getMinStrike()).trim())
                .append(FILTER_PERIOD_SEPARATOR)
                .append(getMaxValue(filter.getMaxStrike()).trim());
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * The available list and the selected set are both passed through
     * OptionSeriesHelper.filterSeries with the same context, so selected and total are counted on
     * the same basis.
     */
    private static String computeShortSeries(ContextDescriptor cd, OTSFilter filter, List<OptionSeries> seriesList) {
        if (!filter.isAllSeries()) {
            Collection<OptionSeries> inputSeriesList = OptionSeriesHelper.filterSeries(cd, seriesList);
            int total = inputSeriesList.size();
            Collection<OptionSeries> selectedSeriesList = OptionSeriesHelper.filterSeries(cd, filter.getSelectedSeries());
            int selected = selectedSeriesList.size();
            return computeShort(SeriesFilterControl.TITLE, selected, total, SERIES);
        } else {
            return null;
        }
    }

    /**
     * Zero is tested first, so 0 selected of 0 total gives NO_SELECTED rather than "all". If
     * selected equals total, the all form is used. Otherwise, selected 3 of total 10 gives
     * "<title>: 3 from 10".
     */
    private static String computeShort(String title, int selected, int total, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append(title).append(TITLE_POSTFIX);
        if (selected == 0) {
            sb.append(NO_SELECTED);
        } else if (selected == total) {
            sb.append(String.format(ALL_SELECTED, total, type));
        } else {
            sb.append(String.format(SEVERAL_SELECTED, selected, total));
        }
        return sb.toString();
    }

    /**
     * Lists every series left after context filtering, in the order the filtered collection yields
     * them. Each name is taken without the default namespace. An empty result shows NO_SELECTED.
     */
    private static String computeFullSeries(ContextDescriptor cd, OTSFilter filter) {
        if (!filter.isAllSeries()) {
            Collection<OptionSeries> filteredSeriesList = OptionSeriesHelper.filterSeries(cd, filter.getSelectedSeries());
            StringBuilder sb = new StringBuilder();
            sb.append(SeriesFilterControl.TITLE).append(TITLE_POSTFIX);
            if (filteredSeriesList.isEmpty()) {
                sb.append(NO_SELECTED);
            } else {
                boolean first = true;
                for (OptionSeries e : filteredSeriesList) {
                    if (!first) {
                        sb.append(FILTER_ITEM_SEPARATOR);
                    }
                    sb.append(OptionsTimeSalesPanel.getSeriesTextWithoutDefaultNamespace(e));
                    first = false;
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * The total is the number of entries in Exchange.OPTION_VALUES. The selected count is the size
     * of the stored char-code set.
     */
    private static String computeShortExchange(OTSFilter filter) {
        if (!filter.isAllExchanges()) {
            int selected = filter.getSelectedExchanges().size();
            int total = Exchange.OPTION_VALUES.size();
            return computeShort(ExchangeFilterControl.TITLE, selected, total, EXCHANGES);
        } else {
            return null;
        }
    }

    /**
     * Iterates Exchange.OPTION_VALUES rather than the selection, so names follow that list's
     * order. Only exchanges whose char code is in the selection are printed, each with its string
     * form.
     */
    private static String computeFullExchange(OTSFilter filter) {
        if (!filter.isAllExchanges()) {
            StringBuilder sb = new StringBuilder();
            sb.append(ExchangeFilterControl.TITLE).append(TITLE_POSTFIX);
            if (filter.getSelectedExchanges().isEmpty()) {
                sb.append(NO_SELECTED);
            } else {
                boolean first = true;
                for (Exchange e : Exchange.OPTION_VALUES) {
                    if (filter.getSelectedExchanges().contains(e.charCode())) {
                        if (!first) {
                            sb.append(FILTER_ITEM_SEPARATOR);
                        }
                        sb.append(e);
                        first = false;
                    }
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * The total is the length of the ConditionFilterControl.CONDITIONS array.
     */
    private static String computeShortConditions(OTSFilter filter) {
        if (!filter.isAllConditions()) {
            int selected = filter.getSelectedConditions().size();
            int total = ConditionFilterControl.CONDITIONS.length;
            return computeShort(ConditionFilterControl.TITLE, selected, total, CONDITIONS);
        } else {
            return null;
        }
    }

    /**
     * As with exchanges, iterating the CONDITIONS array fixes the output order. Only conditions
     * present in the selection are printed.
     */
    private static String computeFullConditions(OTSFilter filter) {
        if (!filter.isAllConditions()) {
            StringBuilder sb = new StringBuilder();
            sb.append(ConditionFilterControl.TITLE).append(TITLE_POSTFIX);
            if (filter.getSelectedConditions().isEmpty()) {
                sb.append(NO_SELECTED);
            } else {
                boolean first = true;
                for (String c : ConditionFilterControl.CONDITIONS) {
                    if (filter.getSelectedConditions().contains(c)) {
                        if (!first) {
                            sb.append(FILTER_ITEM_SEPARATOR);
                        }
                        sb.append(c);
                        first = false;
                    }
                }
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    private static String getMinValue(Object n) {
        return getObjectToString(n, TEXT_MIN);
    }

    private static String getMaxValue(Object n) {
        return getObjectToString(n, TEXT_MAX);
    }

    /**
     * Null returns the given placeholder. A Double is formatted with grouping off and US symbols,
     * so 1234.5 renders as "1234.5" with a dot and no thousands separator, whatever the default
     * locale. Other types fall back to toString.
     */
    private static String getObjectToString(Object n, String nullValue) {
        if (n == null) {
            return nullValue;
        }
        if (n instanceof Double) {
            DecimalFormat df = new DecimalFormat();
            df.setGroupingUsed(false);
            df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
            return df.format(n);
        }
        return n.toString();
    }
}
