/*
 * Groups fundamental FieldType values into rows of valuation and growth-rate metrics, each row
 * naming the field for its current value and for its three- and five-year averages. Valuation rows
 * go through the three-argument constructor, so their three-year field is null. A static index
 * built at class load maps every non-null field back to its row, which fromFieldType reads.
 * InfoPeriod uses the same package-private getters to learn which period a field stands for.
 */
package com.fenvetro.tos.data.fundamental;

import com.fenvetro.tos.qdext.DoubleFormat;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum InfoField {
    /**
     * Valuation rows take no three-year field, so supports3YearAvg reports false for them.
     */
    PRICE_TO_EARNINGS_RATIO(Group.VALUATION, FieldType.PRICE_TO_EARNINGS_RATIO_CURRENT, FieldType.PRICE_TO_EARNINGS_RATIO_5YR),
    PRICE_TO_CASH_FLOW_RATIO(Group.VALUATION, FieldType.PRICE_TO_CASH_FLOW_RATIO_CURRENT, FieldType.PRICE_TO_CASH_FLOW_RATIO_5YR),
    PRICE_TO_BOOK_VALUE_RATIO(Group.VALUATION, FieldType.PRICE_TO_BOOK_VALUE_RATIO_CURRENT, FieldType.PRICE_TO_BOOK_VALUE_RATIO_5YR),
    MARKET_CAP_TO_COMMON_EQUITY_RATIO(Group.VALUATION, FieldType.MARKET_CAPITALIZATION_TO_COMMON_EQUITY_RATIO_CURRENT,
            FieldType.MARKET_CAPITALIZATION_TO_COMMON_EQUITY_RATIO_5YR),
    DIVIDEND_YIELD(Group.VALUATION, FieldType.DIVIDEND_YIELD_CURRENT, FieldType.DIVIDEND_YIELD_5YR),
    DIVIDEND_PAYOUT_PER_SHARE(Group.VALUATION, FieldType.DIVIDEND_PAYOUT_PER_SHARE_CURRENT, FieldType.DIVIDEND_PAYOUT_PER_SHARE_5YR),
    /**
     * Growth-rate rows supply all three fields, with the current field first.
     */
    REVENUE(Group.GROWTH_RATES, FieldType.REVENUE_ANNUAL, FieldType.REVENUE_3YR, FieldType.REVENUE_5YR),
    NET_INCOME(Group.GROWTH_RATES, FieldType.NET_INCOME_ANNUAL, FieldType.NET_INCOME_3YR, FieldType.NET_INCOME_5YR),
    EARNINGS_PER_SHARE(Group.GROWTH_RATES, FieldType.EARNINGS_PER_SHARE_CURRENT, FieldType.EARNINGS_PER_SHARE_3YR, FieldType.EARNINGS_PER_SHARE_5YR),
    DIVIDENDS_PER_SHARE(Group.GROWTH_RATES, FieldType.DIVIDENDS_PER_SHARE_CURRENT, FieldType.DIVIDENDS_PER_SHARE_3YR, FieldType.DIVIDENDS_PER_SHARE_5YR),
    BOOK_VALUE_PER_SHARE_GROWTH(Group.GROWTH_RATES, FieldType.BOOK_VALUE_PER_SHARE_ANNUAL, FieldType.BOOK_VALUE_PER_SHARE_3YR, FieldType.BOOK_VALUE_PER_SHARE_5YR);

    public enum Group {
        VALUATION,
        GROWTH_RATES
    }

    private final FieldType currentField;
    private final FieldType threeYearField;
    private final FieldType fiveYearField;
    private final Group group;
    private static final Map<FieldType, InfoField> FIELD_TYPE_TO_INFO_MAP = new EnumMap<>(FieldType.class);

    static {
        // Null fields must be filtered out because EnumMap rejects null keys. Within one line,
        // toMap throws if two rows share a field. Across the three lines, a field used twice would
        // keep the row from the later line.
        FIELD_TYPE_TO_INFO_MAP.putAll(Arrays.stream(InfoField.values()).filter(t -> t.getCurrentField() != null).collect(Collectors.toMap(InfoField::getCurrentField, Function.identity())));
        FIELD_TYPE_TO_INFO_MAP.putAll(Arrays.stream(InfoField.values()).filter(t -> t.getThreeYearField() != null).collect(Collectors.toMap(InfoField::getThreeYearField, Function.identity())));
        FIELD_TYPE_TO_INFO_MAP.putAll(Arrays.stream(InfoField.values()).filter(t -> t.getFiveYearField() != null).collect(Collectors.toMap(InfoField::getFiveYearField, Function.identity())));
    }

    FieldType getCurrentField() {
        return currentField;
    }

    FieldType getThreeYearField() {
        return threeYearField;
    }

    FieldType getFiveYearField() {
        return fiveYearField;
    }

    InfoField(Group group, FieldType currentField, FieldType fiveYearField) {
        this(group, currentField, null, fiveYearField);
    }

    InfoField(Group group, FieldType currentField, FieldType threeYearField, FieldType fiveYearField) {
        this.currentField = currentField;
        this.threeYearField = threeYearField;
        this.fiveYearField = fiveYearField;
        this.group = group;
    }

    /**
     * Every row gets the same format, since the method is static.
     */
    public static DoubleFormat getFormat() {
        return DoubleFormat.DOUBLE5;
    }

    public boolean supports3YearAvg() {
        return threeYearField != null;
    }

    public Group getGroup() {
        return group;
    }

    /**
     * Returns null when type is not a field of any row.
     */
    public static InfoField fromFieldType(FieldType type) {
        return FIELD_TYPE_TO_INFO_MAP.get(type);
    }
}
