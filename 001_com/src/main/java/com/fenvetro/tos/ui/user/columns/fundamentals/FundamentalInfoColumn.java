/*
 * Builds one table column per InfoField constant, each showing a fundamental info value for a
 * chosen InfoPeriod. getInfoFundamentalColumns wraps every field in a private factory and then in
 * a ConstructibleEntityColumn, and collects them by name. The factory and getColumnForTable create
 * instances either with the CURRENT period or from a configuration string that is parsed into a
 * period. The mutable period is shared with FundamentalInfoPopup through setPeriod, and it drives
 * the value lookup, the header text, the exported data and whether the column is exportable.
 */
package com.fenvetro.tos.ui.user.columns.fundamentals;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.fundamental.InfoField;
import com.fenvetro.tos.data.fundamental.InfoPeriod;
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

public class FundamentalInfoColumn extends FundamentalEntityColumn implements FundamentalInfo, ColumnWithCustomInputs {

    /**
     * Collectors.toMap throws IllegalStateException if two wrapped columns report the same name,
     * so the returned map holds exactly one column per reported name.
     */
    public static Map<String, TosEntityColumn<FullQuoteEntity>> getInfoFundamentalColumns() {
        return Stream.of(InfoField.values())
                .map(FundamentalInfoColumnFactory::new)
                .map(ConstructibleEntityColumn::new)
                .collect(Collectors.toMap(EntityColumn::getName, Function.identity()));
    }

    /**
     * Creates new column from configuration
     */
    private FundamentalInfoColumn(@NotNull InfoField field, String configuration) {
        this(field, getPeriodFromConfiguration(configuration));
    }

    /**
     * Parses a configuration into a period: null or empty gives CURRENT; "X;AVERAGE_5_YEARS" takes
     * the text after the first ';' and gives AVERAGE_5_YEARS; otherwise the whole string is used.
     * valueOf throws IllegalArgumentException for text that is not a constant name, and "a;b;c"
     * yields "b;c", which also fails.
     */
    private static InfoPeriod getPeriodFromConfiguration(String configuration) {
        if (configuration == null || configuration.isEmpty())
            return InfoPeriod.CURRENT;
        if (configuration.contains(";"))
            return InfoPeriod.valueOf(configuration.split(";", 2)[1]);
        return InfoPeriod.valueOf(configuration);
    }

    /**
     * The pattern takes the base header as argument 1 and the localized period name as argument 2.
     */
    private static final String HEADER_WITH_VALUE = LocalizerHook.getString_u("userbase.columns.fundamentals.FundamentalInfoColumn.HeaderWithValue", "%1$s - %2$s");
    @NotNull
    private final InfoField field;
    @NotNull
    private InfoPeriod period;

    private FundamentalInfoColumn(@NotNull InfoField field) {
        this(field, InfoPeriod.CURRENT);
    }

    private FundamentalInfoColumn(@NotNull InfoField field, InfoPeriod period) {
        // The superclass receives the localized column name and the enum constant name.
        super(FundamentalNames.getColumnName(field), field.name());
        this.field = field;
        this.period = period == null ? InfoPeriod.CURRENT : period;
    }

    @Override
    protected String getExportableData() {
        // Exports the period's string form; getPeriodFromConfiguration accepts it back when it
        // matches a constant name.
        return period.toString();
    }

    @Override
    protected Object getValueAt(FundamentalEntity entity) {
        return entity.getInfoValue(field, period);
    }

    @Override
    public Object getHeaderValue() {
        // For example, a base header "H" and a period named "P" give "H - P"; the header follows
        // any later setPeriod call.
        return String.format(HEADER_WITH_VALUE, super.getHeaderValue(), FundamentalNames.getName(period));
    }

    @Override
    public EntityColumn<FullQuoteEntity> getColumnForTable() {
        // Copies both field and current period, so the new column keeps the user's customization.
        return new FundamentalInfoColumn(field, period);
    }

    @Override
    public EntityColumn<FullQuoteEntity> getColumnForTable(String customData) {
        // The custom data is parsed with the same rules as a saved configuration.
        return new FundamentalInfoColumn(field, customData);
    }

    @Override
    public QDSubscription getSubscription(String symbol) {
        return FundamentalProfileColumnHelper.getSubscription(symbol, field);
    }

    @Override
    public boolean isExportable() {
        // Columns showing CHANGE_FROM_AVERAGE are excluded from export; every other period is
        // exportable.
        return period != InfoPeriod.CHANGE_FROM_AVERAGE;
    }

    // Column-specific customization properties

    private FormPopupMenu inputs;

    @Override
    public FormPopupMenu getPopup(ContextDescriptor cd) {
        // The popup is created on first request and reused afterwards; it holds this column and
        // writes the chosen period back when hidden.
        if (inputs == null) {
            inputs = UIName.set(new FundamentalInfoPopup(this), "FundamentalInfoColumn.1");
        }
        return inputs;
    }

    @Override
    public String getCustomizationLabel() {
        return FundamentalNames.getName(getPeriod());
    }

    @NotNull
    @Override
    public InfoField getField() {
        return field;
    }

    @NotNull
    @Override
    public InfoPeriod getPeriod() {
        return period;
    }

    @Override
    public void setPeriod(@NotNull InfoPeriod period) {
        // Called by the popup when it closes; there is no null check, so callers must respect the
        // @NotNull contract.
        this.period = period;
    }

    /**
     * Creates columns for a single field, either with the default period or from a saved
     * configuration.
     */
    private static class FundamentalInfoColumnFactory implements EntityColumnFactory<FullQuoteEntity> {

        final InfoField field;

        FundamentalInfoColumnFactory(InfoField field) {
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
            return new FundamentalInfoColumn(field);
        }

        @Override
        public EntityColumn<FullQuoteEntity> getColumn(String configuration) {
            return new FundamentalInfoColumn(field, configuration);
        }
    }
}
