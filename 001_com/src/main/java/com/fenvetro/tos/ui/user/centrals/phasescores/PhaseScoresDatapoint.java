/*
 * Builds, when the class loads, a registry of the datapoints a phase score can be calculated from:
 * fifteen named constants, each with its own GUI name and description, and then one entry for each
 * qualifying Full Quote column. Each instance registers itself in a map keyed by code and in an
 * ordered list from its constructor. All constructors are private and run only during static
 * initialization, so the registry is complete and does not change once the class is loaded. Code,
 * column and instrument-column lookups all resolve through the map, and instances are compared by
 * identity.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.tos.ColumnCategory;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.InstrumentColumn;
import com.fenvetro.tos.ui.user.fullquote.FullQuotePanel;
import com.fenvetro.tos.ui.user.tables.TosEntityColumn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Represents the datapoint that can be used to calculate the Score value 
 * 
 */
public class PhaseScoresDatapoint {
    /**
     * Must be declared above the constants because static fields initialize in text order, and
     * each constant's constructor writes into this map and the list below. A datapoint with a
     * duplicate code replaces the earlier one here, while the list keeps both.
     */
    private static final Map<String, PhaseScoresDatapoint> VALUES_MAP = new HashMap<>();
    /**
     * Holds registration order: the fifteen constants first, then the column-based datapoints in
     * the order their codes appear in CONFIGURABLE_LAF.
     */
    private static final List<PhaseScoresDatapoint> VALUES_LIST = new ArrayList<>();

    /**
     * Fixed datapoints carry their own GUI name and description and a null column, and every one
     * of their codes starts with PS_.
     */
    public static final PhaseScoresDatapoint VOLUME_RATIO_5_30_DAY = new PhaseScoresDatapoint("PS_VOLUME_RATIO_5_30_DAY", DatapointGuiName.VOLUME_RATIO_5_30_DAY, DatapointDescription.VOLUME_RATIO_5_30_DAY);
    public static final PhaseScoresDatapoint PE_RATIO = new PhaseScoresDatapoint("PS_PE_RATIO", DatapointGuiName.PE_RATIO, DatapointDescription.PE_RATIO);
    public static final PhaseScoresDatapoint ACCUMULATION_DISTRIBUTION = new PhaseScoresDatapoint("PS_ACCUMULATION_DISTRIBUTION", DatapointGuiName.ACCUMULATION_DISTRIBUTION, DatapointDescription.ACCUMULATION_DISTRIBUTION);
    public static final PhaseScoresDatapoint LONG_TERM_DEBT_TO_CAPITAL = new PhaseScoresDatapoint("PS_LONG_TERM_DEBT_TO_CAPITAL", DatapointGuiName.LONG_TERM_DEBT_TO_CAPITAL, DatapointDescription.LONG_TERM_DEBT_TO_CAPITAL);
    public static final PhaseScoresDatapoint PRICE_RANK = new PhaseScoresDatapoint("PS_PRICE_RANK", DatapointGuiName.PRICE_RANK, DatapointDescription.PRICE_RANK);
    public static final PhaseScoresDatapoint PRICE_PATTERN = new PhaseScoresDatapoint("PS_PRICE_PATTERN", DatapointGuiName.PRICE_PATTERN, DatapointDescription.PRICE_PATTERN);
    public static final PhaseScoresDatapoint VOLATILITY = new PhaseScoresDatapoint("PS_VOLATILITY", DatapointGuiName.VOLATILITY, DatapointDescription.VOLATILITY);
    public static final PhaseScoresDatapoint EPS_TTM = new PhaseScoresDatapoint("PS_EPS_TTM", DatapointGuiName.EPS_TTM, DatapointDescription.EPS_TTM);
    public static final PhaseScoresDatapoint EST_EARNINGS_DATE = new PhaseScoresDatapoint("PS_EST_EARNINGS_DATE", DatapointGuiName.EST_EARNINGS_DATE, DatapointDescription.EST_EARNINGS_DATE);
    public static final PhaseScoresDatapoint DIVIDEND_YIELD = new PhaseScoresDatapoint("PS_DIVIDEND_YIELD", DatapointGuiName.DIVIDEND_YIELD, DatapointDescription.DIVIDEND_YIELD);
    public static final PhaseScoresDatapoint ANNUAL_DIV_INCREASES = new PhaseScoresDatapoint("PS_ANNUAL_DIV_INCREASES", DatapointGuiName.ANNUAL_DIV_INCREASES, DatapointDescription.ANNUAL_DIV_INCREASES);
    public static final PhaseScoresDatapoint ANNUAL_DIVIDEND_GROWTH_RATE = new PhaseScoresDatapoint("PS_ANNUAL_DIVIDEND_GROWTH_RATE", DatapointGuiName.ANNUAL_DIVIDEND_GROWTH_RATE, DatapointDescription.ANNUAL_DIVIDEND_GROWTH_RATE);
    public static final PhaseScoresDatapoint FREE_CASH_FLOW_GROWTH = new PhaseScoresDatapoint("PS_FREE_CASH_FLOW_GROWTH", DatapointGuiName.FREE_CASH_FLOW_GROWTH, DatapointDescription.FREE_CASH_FLOW_GROWTH);
    public static final PhaseScoresDatapoint DIV_PAYOUT_RATIO = new PhaseScoresDatapoint("PS_DIV_PAYOUT_RATIO", DatapointGuiName.DIV_PAYOUT_RATIO, DatapointDescription.DIV_PAYOUT_RATIO);
    public static final PhaseScoresDatapoint RETURN_ON_EQUITY = new PhaseScoresDatapoint("PS_RETURN_ON_EQUITY", DatapointGuiName.RETURN_ON_EQUITY, DatapointDescription.RETURN_ON_EQUITY);

    private final String code;
    private final String guiName;
    private final String description;
    /**
     * This is null for the fixed constants; isFullQuoteColumnBased tests exactly this field.
     */
    private final TosEntityColumn<FullQuoteEntity> fullQuoteColumn;

    /*
     * Load Full Quote columns that may be used to calculate score.
     * Column selection criteria: category should be allowed, column should not be excluded.
     */
    static {
        Set<ColumnCategory> supportedCategories = EnumSet.of(ColumnCategory.PORTFOLIO, ColumnCategory.QUOTE_BASIC,
            ColumnCategory.QUOTE_OPTIONS, ColumnCategory.QUOTE_OPTIONABLE, ColumnCategory.CUSTOM, ColumnCategory.INSTRUMENT);
        // CONFIGURABLE_LAF is a comma-separated list of column codes. Each code is expected to be
        // a key of getColumns(), because the column looked up for it is dereferenced at once.
        String[] supportedColumnCodes = FullQuotePanel.CONFIGURABLE_LAF.split(",");

        // These columns are skipped even when their category is supported.
        Set<TosEntityColumn<FullQuoteEntity>> excludedColumns = new HashSet<>(Arrays.asList(
            FullQuoteColumn.SYMBOL_COLUMN, FullQuoteColumn.NOTES_COLUMN, FullQuoteColumn.QUOTE_TREND_COLUMN,
            FullQuoteColumn.STRENGTH_METER_COLUMN, FullQuoteColumn.BIDX_COLUMN, FullQuoteColumn.ASKX_COLUMN,
            FullQuoteColumn.LASTX_COLUMN, FullQuoteColumn.STRIKE_COLUMN, FullQuoteColumn.EXTRINSIC_COLUMN,
            FullQuoteColumn.INTRINSIC_COLUMN, FullQuoteColumn.MAX_COVERED_RETURN_COLUMN,
            FullQuoteColumn.COVERED_RETURN_COLUMN, FullQuoteColumn.PROB_OF_TOUCHING_COLUMN,
            FullQuoteColumn.PROB_OTM_COLUMN, FullQuoteColumn.ROR_COLUMN, FullQuoteColumn.ROC_COLUMN,
            FullQuoteColumn.PERCENT_OUT_THE_MONEY, FullQuoteColumn.PERCENT_IN_THE_COLUMN,
            FullQuoteColumn.PROB_OF_EXPIRING_COLUMN, FullQuoteColumn.MRKT_MKR_MOVE_COLUMN));

        Map<String, TosEntityColumn<FullQuoteEntity>> allColumns = FullQuoteColumn.getColumns();
        for (String code : supportedColumnCodes) {
            TosEntityColumn<FullQuoteEntity> column = allColumns.get(code);
            if (supportedCategories.contains(column.getColumnCategory()) && !excludedColumns.contains(column)) {
                // The result is not stored here; the constructor registers it under the column's
                // name, with a null GUI name and description.
                new PhaseScoresDatapoint(column);
            }
        }
    }

    private PhaseScoresDatapoint(@NonNls String code, String guiName, String description) {
        this(code, guiName, description, null);
    }

    private PhaseScoresDatapoint(TosEntityColumn<FullQuoteEntity> fullQuoteColumn) {
        this(fullQuoteColumn.getName(), null, null, fullQuoteColumn);
    }

    private PhaseScoresDatapoint(@NonNls String code, String guiName, String description,
        TosEntityColumn<FullQuoteEntity> fullQuoteColumn)
    {
        this.code = code;
        this.guiName = guiName;
        this.description = description;
        this.fullQuoteColumn = fullQuoteColumn;

        // Every constructor path ends here, so no instance exists outside the registry.
        VALUES_MAP.put(code, this);
        VALUES_LIST.add(this);
    }

    public String getGuiName() {
        // Column-based datapoints read their label from the column on each call, because their
        // stored guiName is null.
        return isFullQuoteColumnBased() ? fullQuoteColumn.getGuiName() : guiName;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        // Only the fixed constants have a description; column-based ones always give null.
        return isFullQuoteColumnBased()? null : description;
    }

    public TosEntityColumn<FullQuoteEntity> getFullQuoteColumn() {
        return fullQuoteColumn;
    }

    public boolean isFullQuoteColumnBased() {
        return fullQuoteColumn != null;
    }

    public static List<PhaseScoresDatapoint> values() {
        // Read-only view of the registration list, which nothing changes after class
        // initialization.
        return Collections.unmodifiableList(VALUES_LIST);
    }

    public static PhaseScoresDatapoint fromCode(String code) {
        // Gives null for an unknown code; for example, fromCode("PS_PE_RATIO") returns PE_RATIO.
        return VALUES_MAP.get(code);
    }

    public static PhaseScoresDatapoint fromFullQuoteColumn(TosEntityColumn<FullQuoteEntity> column) {
        // Uses the column's name, which is the same value used as the code when column-based
        // datapoints were registered.
        return fromCode(column.getName());
    }

    public static PhaseScoresDatapoint fromInstrumentFullQuoteColumn(InstrumentColumn column) {
        // Looks up the name with an "I." prefix, so it finds something only if a datapoint was
        // registered under that prefixed code, and gives null otherwise.
        return fromCode("I." + column.getName());
    }
}
