/*
 * Builds the built-in phase score layout once, when the class loads. There are two top-level
 * groups. The growth group holds three second-level groups, and the income group holds one.
 * Display names are resolved first. Each second-level group is then given its datapoint records
 * and attached to its parent, and the two parents are gathered into TOP_LEVEL_GROUPS. Everything
 * is deep-locked at the very end. The order matters because the setters run the editability check,
 * so all filling has to happen before the lock.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.columns.FullQuoteColumn;
import com.fenvetro.tos.ui.user.columns.InstrumentColumn;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PhaseScoresDefaults {

    /**
     * The name constants are declared above the static block, so Java initializes them first and
     * they are already set when the groups are built.
     */
    private static final String COMPANYS_GROWTH_NAME =
            LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresDefaults.CompanysGrowthName",
                    "Company's Growth");

    private static final String INCOME_NAME =
            LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresDefaults.IncomeName",
                    "Income");

    private static final String GROWTH_PHASE_1_NAME =
            LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresDefaults.GrowthPhase1Name",
                    "Growth Phase 1");

    private static final String GROWTH_PHASE_2_NAME =
            LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresDefaults.GrowthPhase2Name",
                    "Growth Phase 2");

    private static final String STOCK_HIGHLIGHTS_NAME =
            LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresDefaults.StockHighlightsName",
                    "Stock Highlights");

    private static final String INCOME_PHASE_1_NAME =
            LocalizerHook.getString_u("userbase.centrals.phasescores.PhaseScoresDefaults.IncomePhase1Name",
                    "Income Phase 1");

    /**
     * These are assigned only inside the static block, after the names are ready.
     */
    private static final PhaseScoresSecondLevelGroup GROWTH_PHASE_1;
    private static final PhaseScoresSecondLevelGroup GROWTH_PHASE_2;
    private static final PhaseScoresSecondLevelGroup GROWTH_STOCK_HIGHLIGHTS;
    private static final PhaseScoresSecondLevelGroup INCOME_PHASE_1;

    private static final PhaseScoresTopLevelGroup COMPANYS_GROWTH;
    private static final PhaseScoresTopLevelGroup INCOME;

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing top-level groups throws
     * UnsupportedOperationException.
     */
    public static final List<PhaseScoresTopLevelGroup> TOP_LEVEL_GROUPS;

    static {
        // The true flag marks every group built here as built-in, and the serializer writes that
        // flag as BUILT_IN.
        GROWTH_PHASE_1 = new PhaseScoresSecondLevelGroup(GROWTH_PHASE_1_NAME, true);
        GROWTH_PHASE_1.setDatapointRecords(Arrays.asList(
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.VOLUME_RATIO_5_30_DAY),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.ACCUMULATION_DISTRIBUTION),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.LONG_TERM_DEBT_TO_CAPITAL),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.PRICE_RANK)
        ));

        GROWTH_PHASE_2 = new PhaseScoresSecondLevelGroup(GROWTH_PHASE_2_NAME, true);
        GROWTH_PHASE_2.setDatapointRecords(Collections.singletonList(
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.PRICE_PATTERN)
        ));

        // Some records use named datapoint constants and others are built from quote column
        // definitions. Both kinds end up as records in one ordered list.
        GROWTH_STOCK_HIGHLIGHTS = new PhaseScoresSecondLevelGroup(STOCK_HIGHLIGHTS_NAME, true);
        GROWTH_STOCK_HIGHLIGHTS.setDatapointRecords(Arrays.asList(
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.fromInstrumentFullQuoteColumn(InstrumentColumn.IND_SECTOR_COLUMN)),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.PE_RATIO),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.fromFullQuoteColumn(FullQuoteColumn._52HIGH_COLUMN)),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.fromFullQuoteColumn(FullQuoteColumn._52LOW_COLUMN)),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.EPS_TTM),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.fromFullQuoteColumn(FullQuoteColumn.SHARES_COLUMN)),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.EST_EARNINGS_DATE),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.DIVIDEND_YIELD),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.fromFullQuoteColumn(FullQuoteColumn.CLOSE_COLUMN))
        ));

        INCOME_PHASE_1 = new PhaseScoresSecondLevelGroup(INCOME_PHASE_1_NAME, true);
        // DIVIDEND_YIELD also appears in the stock highlights group, but each group gets its own
        // record instance, so the two are separate objects.
        INCOME_PHASE_1.setDatapointRecords(Arrays.asList(
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.DIVIDEND_YIELD),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.ANNUAL_DIV_INCREASES),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.ANNUAL_DIVIDEND_GROWTH_RATE),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.FREE_CASH_FLOW_GROWTH),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.DIV_PAYOUT_RATIO),
                new PhaseScoresDatapointRecord(PhaseScoresDatapoint.RETURN_ON_EQUITY)
        ));

        // The top-level groups are created after their second-level groups so that each parent
        // receives fully filled children.
        COMPANYS_GROWTH = new PhaseScoresTopLevelGroup(COMPANYS_GROWTH_NAME, true);
        COMPANYS_GROWTH.setSecondLevelGroups(Arrays.asList(GROWTH_PHASE_1, GROWTH_PHASE_2, GROWTH_STOCK_HIGHLIGHTS));

        INCOME = new PhaseScoresTopLevelGroup(INCOME_NAME, true);
        INCOME.setSecondLevelGroups(Collections.singletonList(INCOME_PHASE_1));

        // Locking is the last step, once every setDatapointRecords and setSecondLevelGroups call
        // above has run.
        TOP_LEVEL_GROUPS = Arrays.asList(COMPANYS_GROWTH, INCOME);

        // built-in defaults must never be modified
        TOP_LEVEL_GROUPS.forEach(PhaseScoresTopLevelGroup::deepLockEditing);
    }

    /**
     * The class only holds static data and is never instantiated.
     */
    private PhaseScoresDefaults() {}

}
