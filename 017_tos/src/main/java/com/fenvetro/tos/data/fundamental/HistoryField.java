/*
 * Lists the fundamental fields that have a history, pairing each with its FieldType, the
 * DoubleFormat for its values and whether it is reported quarterly. fromFieldType looks up an
 * entry by FieldType through a map built once from all constants.
 */
package com.fenvetro.tos.data.fundamental;

import com.fenvetro.tos.qdext.DoubleFormat;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum HistoryField {
    EARNINGS_PER_SHARE_TTM(FieldType.EARNINGS_PER_SHARE_TTM, DoubleFormat.MONEY, true),
    DIVIDENDS_PER_SHARE_TTM(FieldType.DIVIDENDS_PER_SHARE_TTM, DoubleFormat.MONEY, true),
    BOOK_VALUE_PER_SHARE(FieldType.BOOK_VALUE_PER_SHARE, DoubleFormat.MONEY, false),
    /**
     * The two-argument constructor leaves reportedQuarterly false, the same as the explicit false
     * on BOOK_VALUE_PER_SHARE.
     */
    CASH_FLOW_PER_SHARE_CURRENT(FieldType.CASH_FLOW_PER_SHARE_CURRENT, DoubleFormat.MONEY),
    FREE_CASH_FLOW_PER_SHARE(FieldType.FREE_CASH_FLOW_PER_SHARE, DoubleFormat.MONEY),
    SALES_PER_SHARE(FieldType.SALES_PER_SHARE, DoubleFormat.MONEY),

    RETURN_ON_EQUITY(FieldType.RETURN_ON_EQUITY, DoubleFormat.DOUBLE5, true),
    RETURN_ON_ASSETS(FieldType.RETURN_ON_ASSETS, DoubleFormat.DOUBLE5, true),
    GROSS_PROFIT_MARGIN(FieldType.GROSS_PROFIT_MARGIN, DoubleFormat.DOUBLE5, true),
    OPERATING_PROFIT_MARGIN(FieldType.OPERATING_PROFIT_MARGIN, DoubleFormat.DOUBLE5, true),
    TAX_RATE(FieldType.TAX_RATE, DoubleFormat.DOUBLE5, true),
    INTEREST_RATE(FieldType.INTEREST_RATE_ESTIMATED_AVG, DoubleFormat.DOUBLE5),
    NET_PROFIT_MARGIN(FieldType.NET_PROFIT_MARGIN, DoubleFormat.DOUBLE5, true),
    TOTAL_ASSET_TURNOVER(FieldType.TOTAL_ASSET_TURNOVER, DoubleFormat.DOUBLE5, true),
    INVENTORY_TURNOVER(FieldType.INVENTORY_TURNOVER, DoubleFormat.DOUBLE5),
    LONG_TERM_DEBT_TO_CAPITAL(FieldType.LONG_TERM_DEBT_TO_CAPITAL, DoubleFormat.DOUBLE5),
    FINANCIAL_LEVERAGE(FieldType.FINANCIAL_LEVERAGE, DoubleFormat.DOUBLE5, true),
    FIXED_CHARGE_COVERAGE_RATIO(FieldType.FIXED_CHARGE_COVERAGE_RATIO, DoubleFormat.DOUBLE5, true),
    DIVIDEND_PAYOUT(FieldType.DIVIDEND_PAYOUT, DoubleFormat.DOUBLE5),
    QUICK_RATIO(FieldType.QUICK_RATIO, DoubleFormat.DOUBLE5),
    CURRENT_RATIO(FieldType.CURRENT_RATIO, DoubleFormat.DOUBLE5, true),
    ;


    private final FieldType associatedType;
    private final DoubleFormat format;
    private final boolean reportedQuarterly;

    /**
     * Collectors.toMap throws IllegalStateException on a repeated key, so two constants sharing a
     * FieldType would make class initialization fail. This field is declared after the constants,
     * so values() is complete when it runs.
     */
    private static final Map<FieldType, HistoryField> FIELD_TYPE_TO_HISTORY_MAP =
            Arrays.stream(HistoryField.values()).collect(Collectors.toMap(HistoryField::getAssociatedType, Function.identity()));

    HistoryField(FieldType type, DoubleFormat format) {
        this(type, format, false);
    }

    HistoryField(FieldType type, DoubleFormat format, boolean reportedQuarterly) {
        associatedType = type;
        this.format = format;
        this.reportedQuarterly = reportedQuarterly;
    }

    public DoubleFormat getFormat() {
        return format;
    }

    public boolean isReportedQuarterly() {
        return reportedQuarterly;
    }

    /**
     * Returns null for a FieldType with no history entry, so callers must check the result before
     * using it.
     */
    public static HistoryField fromFieldType(FieldType type) {
        return FIELD_TYPE_TO_HISTORY_MAP.get(type);
    }

    /**
     * Private; its only use in the class is as the key extractor for FIELD_TYPE_TO_HISTORY_MAP.
     */
    private FieldType getAssociatedType() {
        return associatedType;
    }
}
