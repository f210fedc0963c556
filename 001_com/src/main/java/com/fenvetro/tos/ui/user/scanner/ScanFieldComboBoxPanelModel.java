package com.fenvetro.tos.ui.user.scanner;

import com.fenvetro.tos.data.fundamental.FundamentalType;
import com.fenvetro.tos.data.fundamental.FundamentalsValueType;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.formula.ScannerField;
import com.fenvetro.tos.ui.user.columns.fundamentals.FundamentalNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The {@code ScanFieldComboBoxPanelModel} stores the state of the query constraint in the
 * scanner panel that consists of two combo boxes and a button.
 * <ul>
 *  <li> The first combo box allows to choose {@link ScannerField} item for creating an expression
 *      or to choose {@link FundamentalType} and display additional widgets for fundamental values.</li>
 *  <li> {@link ScanFieldFundamentalsButton button} shows a popup menu with additional widgets to configure
 *  the value of the expression.
 *  <ul>
 *     <li> {@code HistoryPeriodType} are values, such as {@code HistoryPeriodType.ANNUAL} and
 *     {@code HistoryPeriodType.QUARTERLY}, which indicate one of two historical periods. </li>
 *     <li> {@code FundamentalsValueType} are types of calculations presented to the user. The average
 *     value types use values from several previous periods to calculate the value.</li>
 *  </ul>
 *
 *  The model monitors the correctness of the differing combination of data in the panel.</li>
 *  After being processed by the model, the labels are generated for display in a text fields located next
 *  to the calculated expression.
 * </ul>
 * @see ScanFieldComboBoxPanel
 */
public class ScanFieldComboBoxPanelModel {
    /**
     * Builds "value (period)"; for example, "X" and "Y" give "X (Y)".
     */
    private static final String COMPOSITE_LABEL_FORMAT =
        LocalizerHook.getString_u("userbase.scanner.ScanFieldComboBoxPanelModel.CompositeLabelFormat", "%s (%s)");
    /**
     * Computed once at class load. The same unmodifiable list is returned by
     * getSortedFundamentalTypes.
     */
    private static final Collection<FundamentalType> SORTED_FUNDAMENTAL_TYPES = FundamentalType.getValuesForScanner()
        .stream()
        .sorted(Comparator.comparing(FundamentalType::getColumnGuiName))
        .collect(Collectors.toUnmodifiableList());

    private static final Collection<HistoryPeriodType> HISTORY_PERIOD_TYPES =
        List.of(HistoryPeriodType.ANNUAL, HistoryPeriodType.QUARTERLY);

    /**
     * Historical types always offer these seven value types. Average types come only from
     * prepareValueTypesForInfoData.
     */
    private static final Collection<FundamentalsValueType> VALUE_TYPES_FOR_HISTORICAL_DATA =
        List.of(
            FundamentalsValueType.CURRENT,
            FundamentalsValueType.OVER_PREVIOUS,
            FundamentalsValueType.HISTORY_1,
            FundamentalsValueType.HISTORY_2,
            FundamentalsValueType.HISTORY_3,
            FundamentalsValueType.HISTORY_4,
            FundamentalsValueType.HISTORY_5
        );

    /**
     * Only one listener is held. It must be set before any setter runs, since
     * fireFundamentalFieldsChanged calls it without a null check.
     */
    private ScanFieldComboBoxPanelModel.Listener listener;

    private FilterProcessorPanelModel.FilterLabel filterLabel;
    private FundamentalType fundamentalType;
    /**
     * A new model starts with the annual period and the current value.
     */
    private HistoryPeriodType periodType = HistoryPeriodType.ANNUAL;
    private FundamentalsValueType valueType = FundamentalsValueType.CURRENT;

    ScanFieldComboBoxPanelModel() {
    }

    public FilterProcessorPanelModel.FilterLabel getFilterLabel() {
        return filterLabel;
    }

    public void setFilterLabel(FilterProcessorPanelModel.FilterLabel filterLabel) {
        this.filterLabel = filterLabel;
    }

    public FundamentalType getFundamentalType() {
        return fundamentalType;
    }

    public void setFundamentalType(FundamentalType newFundamentalType) {
        // The old state is captured before the type changes, so it can be compared with the new
        // type.
        final boolean wasHistorical = FundamentalType.isHistorical(fundamentalType);
        final boolean wasQuarterly =
            periodType != null && periodType == HistoryPeriodType.QUARTERLY;
        final boolean wasThreeYears =
            valueType != null && valueType == FundamentalsValueType.AVERAGE_3_YEARS;
        fundamentalType = newFundamentalType;
        // A reset is needed in three cases: the type switches between historical and
        // non-historical, a quarterly period stays on a type not reported quarterly, or a 3-year
        // average stays on a type without one.
        final boolean isHistoryInconsistent =
            (wasHistorical ^ FundamentalType.isHistorical(fundamentalType)) ||
                (wasQuarterly && !fundamentalType.isReportedQuarterly());
        final boolean isThreeYearsInconsistent = wasThreeYears && !fundamentalType.isSupports3YearAvg();
        if (isHistoryInconsistent || isThreeYearsInconsistent) {
            valueType = FundamentalsValueType.CURRENT;
            // A non-historical new type, or dropping a 3-year average, leaves the period unset.
            // A historical new type gets the annual period.
            periodType = (!FundamentalType.isHistorical(fundamentalType) || isThreeYearsInconsistent) ?
                null :
                HistoryPeriodType.ANNUAL;
        }
        // Fires even when nothing was reset, so the listener sees every type change.
        fireFundamentalFieldsChanged();
    }

    public HistoryPeriodType getPeriodType() {
        return periodType;
    }

    public FundamentalsValueType getValueType() {
        return valueType;
    }

    /**
     * Sets the periodType and valueType values together and notifies the listener once.
     */
    public void setPeriodAndValueTypes(HistoryPeriodType periodType, FundamentalsValueType valueType) {
        // No consistency check is made; the pair is stored as given.
        this.periodType = periodType;
        this.valueType = valueType;
        fireFundamentalFieldsChanged();
    }

    public FundamentalsSelection getCurrentSelection() {
        return new FundamentalsSelection(fundamentalType, periodType, valueType);
    }

    public void setCurrentSelection(FundamentalsSelection selection) {
        // Copied as is, without the consistency checks of setFundamentalType.
        periodType = selection.periodType;
        valueType = selection.value;
        fundamentalType = selection.type;
        fireFundamentalFieldsChanged();
    }

    public void setFundamentalFieldsFromScannerField(ScannerField field) {
        // A missing type falls back to book value per share and a missing value type to CURRENT. A
        // missing period stays null.
        FundamentalType type = ScannerField.getFundamentalType(field).orElse(FundamentalType.BOOK_VALUE_PER_SHARE);
        HistoryPeriodType period = ScannerField.getPeriodType(field).orElse(null);
        FundamentalsValueType val = ScannerField.getFundamentalsValueType(field).orElse(FundamentalsValueType.CURRENT);
        setCurrentSelection(new FundamentalsSelection(type, period, val));
    }

    public Optional<ScannerField> getScannerFieldFromFundamentalFields() {
        Optional<String> name = ScannerField.createFundamentalName(
            fundamentalType,
            periodType,
            valueType);
        // Empty when the combination has no name or no scanner field has that name.
        return name.isPresent() ? ScannerField.find(name.get()) : Optional.empty();
    }

    public void setPeriodTypeIfNull() {
        // Fills the default without notifying the listener.
        if (periodType == null) {
            periodType = HistoryPeriodType.ANNUAL;
        }
    }

    public void setValueTypeIfNull() {
        // Fills the default without notifying the listener.
        if (valueType == null) {
            valueType = FundamentalsValueType.CURRENT;
        }
    }

    public void addModelListener(ScanFieldComboBoxPanelModel.Listener listener) {
        this.listener = listener;
    }

    public void fireFundamentalFieldsChanged() {
        listener.fundamentalFieldChanged();
    }

    public Collection<String> getLabels() {
        Collection<String> paramList = new ArrayList<>();
        // With no value type there are no labels.
        if (valueType == null) {
            return paramList;
        }
        if (periodType == null) {
            // Without a period, the annual display name is used on its own.
            paramList.add(valueType.getAnnualDisplayName());
        } else {
            paramList.add(String.format(
                COMPOSITE_LABEL_FORMAT,
                valueType.getDisplayName(periodType),
                FundamentalNames.getName(periodType)));
        }
        return paramList;
    }

    public Collection<FundamentalType> getSortedFundamentalTypes() {
        return SORTED_FUNDAMENTAL_TYPES;
    }

    public Collection<HistoryPeriodType> getPeriodTypes() {
        return HISTORY_PERIOD_TYPES;
    }

    public Collection<FundamentalsValueType> getValueTypes() {
        // Historical types get the fixed list; all others get a list built for the type.
        return fundamentalType != null && FundamentalType.isHistorical(fundamentalType)
            ? VALUE_TYPES_FOR_HISTORICAL_DATA
            : prepareValueTypesForInfoData();
    }

    private Collection<FundamentalsValueType> prepareValueTypesForInfoData() {
        Collection<FundamentalsValueType> valueTypesForInfoData = new ArrayList<>();
        valueTypesForInfoData.add(FundamentalsValueType.CURRENT);
        // Without a type the result is empty, not just CURRENT.
        if (fundamentalType == null) {
            return Collections.emptyList();
        }

        // Growth rates get the 5-year average and, where supported, the 3-year one. Valuations get
        // only the 5-year average, and other types only CURRENT.
        if (FundamentalType.isGrowthRate(fundamentalType)) {
            // 3-year average is not available for some growth rate fundamental types
            if (fundamentalType.isSupports3YearAvg()) {
                valueTypesForInfoData.add(FundamentalsValueType.AVERAGE_3_YEARS);
            }
            valueTypesForInfoData.add(FundamentalsValueType.AVERAGE_5_YEARS);
        } else if (FundamentalType.isValuation(fundamentalType)) {
            valueTypesForInfoData.add(FundamentalsValueType.AVERAGE_5_YEARS);
        }
        return valueTypesForInfoData;
    }

    public static class ScanFieldItem {
        /**
         * Cache keyed by field. Entries are never removed, so each field keeps one item for the
         * life of the class.
         */
        private static final Map<ScannerField, ScanFieldItem> ITEMS =
            new HashMap<>();

        private final ScannerField scanField;

        public ScanFieldItem(ScannerField scanField) {
            this.scanField = scanField;
        }

        public ScannerField getScanField() {
            return scanField;
        }

        public static ScanFieldItem getScanFieldItem(ScannerField scanField) {
            ScanFieldItem item = ITEMS.get(scanField);
            if (item == null) {
                // Created on first request and reused afterwards, so selection by field finds the
                // same instance that was added to the combo.
                ITEMS.put(scanField, item = new ScanFieldItem(scanField));
            }
            return item;
        }

        @Override public int hashCode() {
            return 17 + 37 * scanField.hashCode();
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof ScanFieldItem))
                return false;
            // Two items are equal when their fields have the same ordinal.
            return scanField.ordinal() == ((ScanFieldItem)obj).scanField.ordinal();
        }

        public String toString() {
            // This text is what the combo displays.
            return scanField.getGuiName();
        }
    }

    public interface Listener {
        void fundamentalFieldChanged();
    }

    /**
     * Plain mutable holder; none of its fields is checked for null.
     */
    public static class FundamentalsSelection {
        public FundamentalType type;
        public HistoryPeriodType periodType;
        public FundamentalsValueType value;

        public FundamentalsSelection(
            FundamentalType type,
            HistoryPeriodType periodType,
            FundamentalsValueType value)
        {
            this.type = type;
            this.periodType = periodType;
            this.value = value;
        }
    }
}
