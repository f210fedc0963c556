/*
 * Provides one table column per CompanyProfileField, reading a company profile value from the
 * fundamental entity attached to a quote row. getValueAt separates three cases: no row or no
 * fundamental entity gives null, while a present entity with no value gives the NA_DOUBLE
 * placeholder. Sorting maps that placeholder, and any value that is not Comparable, to NA. Export
 * is disabled only for the business description field.
 */
package com.fenvetro.tos.ui.user.columns.fundamentals;

import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.tos.data.fundamental.CompanyProfileField;
import com.fenvetro.tos.data.fundamentals.FundamentalProfileColumnHelper;
import com.fenvetro.tos.qd.QDSubscription;
import com.fenvetro.tos.ui.user.centrals.fundamentals.FundamentalEntity;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.tables.ComparableValue;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class FundamentalProfileColumn extends FundamentalEntityColumn {

    @NotNull
    private final CompanyProfileField field;

    /**
     * Collects by getName, which returns the field's constant name, so each map key equals the
     * profile field's name.
     */
    public static Map<String, TosEntityColumn<FullQuoteEntity>> getProfileFundamentalColumns() {
        return Stream.of(CompanyProfileField.values())
                .map(FundamentalProfileColumn::new)
                .collect(Collectors.toMap(EntityColumn::getName, Function.identity()));
    }

    private FundamentalProfileColumn(@NotNull CompanyProfileField field) {
        super(FundamentalNames.getName(field), field.name());
        this.field = field;
    }

    @Override
    public String getName() {
        return field.name();
    }

    @Override
    protected String getExportableData() {
        // Profile columns have no per-column customization, so there is nothing to export.
        return "";
    }

    @Override
    public Object getValueAt(FullQuoteEntity entity) {
        if (entity == null)
            return null;
        FundamentalEntity fundamentalEntity = entity.getFundamentalEntity();
        if (fundamentalEntity != null) {
            Object value = getValueAt(fundamentalEntity);
            // A loaded entity lacking this value shows NA_DOUBLE, while a row with no fundamental
            // entity returns null.
            return value == null ? FormattedValue.NA_DOUBLE : value;
        }
        return null;
    }

    @Override
    protected Object getValueAt(FundamentalEntity entity) {
        return entity.getProfileValue(field);
    }

    @Override
    public ComparableValue getComparableAt(FullQuoteEntity entity, ComparableValue value) {
        Object rawValue = getValueAt(entity);
        // Checked before Comparable so a FormattedValue such as the NA placeholder is treated as
        // NA whatever it implements; null also falls to NA.
        if (rawValue instanceof FormattedValue) {
            value.setNA();
        } else if (rawValue instanceof Comparable) {
            value.set((Comparable) rawValue);
        } else {
            value.setNA();
        }
        return value;
    }

    @Override
    public boolean isExportable() {
        // Only the business description column is excluded from export.
        return field != CompanyProfileField.COMPANY_BUSINESS_DESCRIPTION;
    }

    @Override
    public QDSubscription getSubscription(String symbol) {
        return FundamentalProfileColumnHelper.getSubscription(symbol, field);
    }
}
