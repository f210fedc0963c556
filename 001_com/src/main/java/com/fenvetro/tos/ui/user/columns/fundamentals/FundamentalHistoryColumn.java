/*
 * Builds one configurable table column per history field, each showing that field's value from the
 * quote's fundamental data for a chosen reporting period and period type. The static map seeds the
 * column set through small factories; a factory makes either a default column or one parsed from a
 * saved "periodType;period" string, the same form getExportableData writes. The period and type
 * live in the column and are changed through its cached popup, which writes them back when it
 * hides. Header text, value lookup and exportability read both values, and the subscription reads
 * the period type.
 */
package com.fenvetro.tos.ui.user.columns.fundamentals;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriod;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.data.fundamentals.FundamentalProfileColumnHelper;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qd.QDSubscription;
import com.fenvetro.tos.ui.controls.popup.FormPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.ConstructibleEntityColumn;
import com.fenvetro.tos.ui.user.columns.EntityColumnFactory;
import com.fenvetro.tos.ui.user.fullquote.ColumnWithCustomInputs;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * The <code>FundamentalHistoryColumn</code> renders and exports historical data values
 * stored in {@link FundamentalEntity}.
 * By default, when created by factories, it uses {@link HistoryPeriod#CURRENT} as period
 * to show value of some field.
 * Default {@link HistoryPeriodType#ANNUAL} period type always can be applied.
 * <p>
 * The configurable columns set contains several fundamental columns, one for each available field.
 * These columns have some common functionality:<ul>
 * <li style='margin: 1em;'> common serialization and deserialization routines;</li>
 * <li style='margin: 1em;'> special cell renderers and export implementation;</li>
 * <li style='margin: 1em;'> have popup with possibility to change a reporting period.</li>
 * </ul>
 */
public class FundamentalHistoryColumn extends FundamentalEntityColumn implements FundamentalHistory, ColumnWithCustomInputs {

    /**
     * Creates one factory per HistoryField, wraps each in a ConstructibleEntityColumn and keys the
     * map by that column's name.
     */
    public static Map<String, TosEntityColumn<FullQuoteEntity>> getHistoryFundamentalColumns() {
        return Stream.of(HistoryField.values())
            .map(FundamentalHistoryColumnFactory::new)
            .map(ConstructibleEntityColumn::new)
            .collect(Collectors.toMap(EntityColumn::getName, Function.identity()));
    }

    /**
     * Restores a column from saved parameters; null, or text without the separator, gives the
     * defaults CURRENT and ANNUAL.
     */
    private FundamentalHistoryColumn(@NotNull HistoryField field, String parameters) {
        this(field, getPeriodFromConfiguration(parameters), getPeriodTypeFromConfiguration(parameters));
    }

    /**
     * Reads the part before the first separator, so "ANNUAL;CURRENT" yields ANNUAL; an unknown
     * name makes valueOf throw IllegalArgumentException.
     */
    private static HistoryPeriodType getPeriodTypeFromConfiguration(String parameters) {
        return parameters == null || !parameters.contains(PARAMETERS_SEPARATOR) ? HistoryPeriodType.ANNUAL :
            HistoryPeriodType.valueOf(parameters.split(PARAMETERS_SEPARATOR, 2)[0]);
    }

    /**
     * Reads the part after the first separator, so "ANNUAL;CURRENT" yields CURRENT; the split
     * limit of 2 keeps later separators in this part, and an empty or extra-separated part is
     * rejected by valueOf.
     */
    private static HistoryPeriod getPeriodFromConfiguration(String parameters) {
        return parameters == null || !parameters.contains(PARAMETERS_SEPARATOR) ? HistoryPeriod.CURRENT :
            HistoryPeriod.valueOf(parameters.split(PARAMETERS_SEPARATOR, 2)[1]);
    }

    /**
     * Localized header pattern: the first argument is the base header, the second the period
     * label.
     */
    private static final String HEADER_WITH_VALUE =
        LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalHistoryColumn.HeaderWithValue",
            "%1$s - %2$s");
    @NotNull
    private final HistoryField field;
    @NotNull
    private HistoryPeriod period;
    @NotNull
    private HistoryPeriodType periodType;
    /**
     * Created on the first getPopup call and reused afterwards; null until then.
     */
    private FundamentalHistoryPopup inputs;

    private FundamentalHistoryColumn(@NotNull HistoryField field) {
        this(field, HistoryPeriod.CURRENT, HistoryPeriodType.ANNUAL);
    }

    /**
     * A null period becomes CURRENT, and the period type is forced to ANNUAL for fields not
     * reported quarterly, whatever was requested, so a saved non-annual type never sticks to such
     * a field.
     */
    private FundamentalHistoryColumn(@NotNull HistoryField field, HistoryPeriod period, HistoryPeriodType periodType) {
        super(FundamentalNames.getColumnName(field), field.name());
        this.field = field;
        this.period = period == null ? HistoryPeriod.CURRENT : period;
        this.periodType = periodType == null || !field.isReportedQuarterly() ? HistoryPeriodType.ANNUAL : periodType;
    }

    @Override
    protected String getExportableData() {
        // Writes type first and period second, the order the two parsers read back, e.g.
        // "ANNUAL;CURRENT".
        return periodType.name() + PARAMETERS_SEPARATOR + period.name();
    }

    @Override
    protected Object getValueAt(FundamentalEntity fundamentalEntity) {
        // HISTORY_TREND asks for a trend over the period type; any other period asks for a single
        // value at that period.
        return period == HistoryPeriod.HISTORY_TREND ? fundamentalEntity.getHistoryTrend(field, periodType) :
            fundamentalEntity.getHistoryValue(field, period, periodType);
    }

    @Override
    public boolean isExportable() {
        // Trend cells are left out of export; every other period exports through the inherited
        // export method.
        return period != HistoryPeriod.HISTORY_TREND;
    }

    /**
     * @return column header's value to be shown as column header name.
     */
    @Override
    public Object getHeaderValue() {
        // With the default pattern the header reads as the base header, a dash, then the period
        // label built with the flag set to true; the popup's period list passes false.
        return String.format(HEADER_WITH_VALUE, super.getHeaderValue(),
            FundamentalNames.getNameWithPeriod(period, periodType, true));
    }

    @Override
    public EntityColumn<FullQuoteEntity> getColumnForTable() {
        // Gives the table a new column carrying the current period and type; the copy builds its
        // own popup when first asked.
        return new FundamentalHistoryColumn(field, period, periodType);
    }

    @Override
    public EntityColumn<FullQuoteEntity> getColumnForTable(String customData) {
        // customData is parsed exactly like saved parameters, in the "periodType;period" form.
        return new FundamentalHistoryColumn(field, customData);
    }

    @Override
    public QDSubscription getSubscription(String symbol) {
        // Depends on the field and period type only, so changing the period alone doesn't change
        // the subscription.
        return FundamentalProfileColumnHelper.getSubscription(symbol, field, periodType);
    }

    @Override
    public FormPopupMenu getPopup(ContextDescriptor cd) {
        // The popup is bound to this column and writes its selections back here when it hides.
        if (inputs == null) {
            inputs = UIName.set(new FundamentalHistoryPopup(this), "FundamentalHistoryColumn.1");
        }
        return inputs;
    }

    @Override
    public String getCustomizationLabel() {
        return FundamentalNames.getName(getPeriod(), getPeriodType());
    }

    @Override
    public @NotNull HistoryField getField() {
        return field;
    }

    @Override
    public @NotNull HistoryPeriod getPeriod() {
        return period;
    }

    @Override
    public @NotNull HistoryPeriodType getPeriodType() {
        return periodType;
    }

    @Override
    public void setPeriod(@NotNull HistoryPeriod period) {
        this.period = period;
    }

    /**
     * Stores the value as given; the constructor's ANNUAL rule still holds because the popup calls
     * this only for fields reported quarterly.
     */
    @Override
    public void setPeriodType(@NotNull HistoryPeriodType periodType) {
        this.periodType = periodType;
    }

    /**
     * One factory per field, used by the static map; its name and gui name match what the column
     * constructor passes to the base class.
     */
    private static class FundamentalHistoryColumnFactory implements EntityColumnFactory<FullQuoteEntity> {
        final HistoryField field;

        FundamentalHistoryColumnFactory(HistoryField field) {
            this.field = field;
        }

        @Override
        public String getName() {
            return field.name();
        }

        @Override
        public String getGuiName() {
            return FundamentalNames.getColumnName(field);
        }

        @Override
        public ColumnCategory getCategory() {
            return ColumnCategory.QUOTE_FUNDAMENTAL;
        }

        @Override
        public EntityColumn<FullQuoteEntity> getColumn() {
            return new FundamentalHistoryColumn(field);
        }

        @Override
        public EntityColumn<FullQuoteEntity> getColumn(String parameters) {
            // Parameters follow the same "periodType;period" rules as the restoring constructor.
            return new FundamentalHistoryColumn(field, parameters);
        }
    }
}
