/*
 * Turns a range of days of forex balance corrections into daily statements, and can fold chosen
 * correction types into merged rows. build first calls applyActualRates, which reprices
 * corrections that settle after the roll day with markup rates and recomputes the base-currency
 * values of the initial balances. It then walks the corrections from the newest day back to the
 * oldest, keeping a running statement builder, and adds BALANCE rows for each day that is left or
 * skipped. When merged types are given, matching corrections build up in per-type builders held in
 * buildersByType and currentBuilders. A day change flushes them, chaining them in sorted order
 * onto the running statement. The shared index and rollover fields link the correction loop to
 * that flush logic.
 */
package com.fenvetro.tos.data.forex.statement;

import com.fenvetro.tos.data.forex.financing.profile.FinancingProfile;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.multicurrency.MarkupCurrencyConverter;
import com.fenvetro.util.Timing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class FxStatementsBuilder {
    /**
     * Not final because applyActualRates replaces it with a copy that holds the repriced
     * corrections and balances.
     */
    private FxStatementsInitialData initialData;
    /**
     * Built from the server time zone, and used for every day-id lookup and rollover time in this
     * class.
     */
    private final Timing timing;
    private final Currency baseCurrency;
    private final FinancingProfile financingProfile;
    private final CurrencyConverter currencyConverter;
    private final MarkupCurrencyConverter markupConverter;
    private final List<ForexStatement> statements = new ArrayList<>();

    /**
     * Running statement whose balances are moved back through time as each correction is applied;
     * it is also the base that flushed merged builders are chained onto.
     */
    private ForexStatement.Builder currentStatement;
    /**
     * Stays null when build gets no merged types, and mergeNeeded uses that null to choose the
     * plain per-correction path.
     */
    private Map<FxStatementType, ForexStatement.Builder> buildersByType;
    /**
     * Builders that are merged or standalone and not yet emitted for the current day; it is
     * created only in merge mode.
     */
    private List<ForexStatement.Builder> currentBuilders;

    /**
     * Time of the latest rollover-like correction seen; 0 means none, so completeMergedBuilder
     * then keeps the builder's own time.
     */
    private long rolloverTime;
    private boolean rolloverTimePassed;
    /**
     * Position in the corrections list, shared with isPrevDayRollEntitiesExist, which scans onward
     * from it.
     */
    private int index;
    /**
     * Position of the open rollover-type builder inside currentBuilders, so it can be taken out
     * when it is carried into the previous day.
     */
    private int rollMergedBuilderIndex;

    public FxStatementsBuilder(FxStatementsInitialData initialData, Currency baseCurrency,
        FinancingProfile financingProfile, CurrencyConverter currencyConverter)
    {
        this.initialData = initialData;
        this.baseCurrency = baseCurrency;
        this.financingProfile = financingProfile;
        this.currencyConverter = currencyConverter;
        this.markupConverter = new MarkupCurrencyConverter(currencyConverter);
        this.timing = new Timing(TimeZone.getTimeZone(initialData.getServerTimeZoneId()));
    }

    public List<ForexStatement> build(List<FxStatementType> mergedTypes) {
        // Must run first, because the loop below reads the corrections and initial balances that
        // this call replaces.
        applyActualRates();

        if (mergedTypes != null && !mergedTypes.isEmpty()) {
            // EnumMap iterates in enum declaration order, and that order decides which merged type
            // claims a correction when several contain its type.
            buildersByType = new EnumMap<>(FxStatementType.class);
            for (FxStatementType type : mergedTypes) {
                buildersByType.put(type, null);
            }
            currentBuilders = new ArrayList<>();
        }

        currentStatement = new ForexStatement.Builder(initialData.getInitialBalances(), baseCurrency);
        currentStatement.setCommissionsYear(initialData.getCommissionsYear());
        // Starts the running statement at the start of the end day, taken from the CST calendar.
        currentStatement.getCorrectionBuilder().setTime(getDayStartByDayId(initialData.getEndDayId()));

        // corrections are expected to go from the newest day to the oldest one
        int currentDayId = getDayId(currentStatement.getTime());
        List<FxBalanceCorrection> corrections = initialData.getCorrections();
        int n = corrections.size();
        // Each correction on an older day first closes the newer days through processPrevDays. For
        // example, with the current day at 100 and a correction on day 97, rows for days 100, 99
        // and 98 are added before the correction is processed.
        while (index < n) {
            FxBalanceCorrection correction = corrections.get(index);
            int correctionDayId = getDayId(correction.getTime());
            if (correctionDayId == currentDayId) {
                processCorrection(correction);
            } else if (correctionDayId < currentDayId) {
                processPrevDays(correctionDayId);
                processCorrection(correction);
            } else {
                throw new IllegalStateException("Wrong order");
            }
            currentDayId = correctionDayId;
            index++;
        }
        // Flushes the last day and fills the days down to and including startDayId.
        processPrevDays(initialData.getStartDayId() - 1);
        statements.sort(ForexStatement.COMPARATOR);
        return Collections.unmodifiableList(statements);
    }

    private void processPrevDays(int nextDayId) {
        // A day is flushed only if the running statement holds a non-balance correction or merged
        // builders are pending; it is then reset to a BALANCE entry at the same time, so the gap
        // rows are plain balance rows.
        if (!currentStatement.isBalance() || (currentBuilders != null && !currentBuilders.isEmpty())) {
            generateMergedStatements();

            currentStatement.copyFrom(FxBalanceCorrection.Builder.newBuilder()
                .setType(FxStatementType.BALANCE)
                .setTime(currentStatement.getTime())
                .build());
        }

        int currentDayId = getDayId(currentStatement.getTime());
        generateMissingDays(currentDayId, nextDayId);
    }

    private void generateMissingDays(int prevDayId, int nextDayId) {
        // Adds one row per day from prevDayId down to nextDayId + 1. For example, 100 and 97 give
        // three rows, timed at the starts of days 100, 99 and 98, and equal ids give none.
        int daysNumber = prevDayId - nextDayId;
        for (int i = 0; i < daysNumber; i++) {
            currentStatement.getCorrectionBuilder().setTime(getDayStartByDayId(prevDayId - i));
            addFxStatement(currentStatement);
        }
    }

    private void generateMergedStatements() {
        // Returns early when not in merge mode, which also protects the null currentBuilders and
        // buildersByType below.
        if (!mergeNeeded() || currentBuilders.isEmpty()) {
            return;
        }

        ForexStatement.Builder rollMergedBuilder = null;
        for (Map.Entry<FxStatementType, ForexStatement.Builder> entry : buildersByType.entrySet()) {
            FxStatementType mergedType = entry.getKey();
            ForexStatement.Builder mergedBuilder = entry.getValue();

            // rollover entities of the previous day are carried over into the next merged builder
            if (mergedType.isRolloverType()
                && (rolloverTimePassed || mergedBuilder == null)
                && isPrevDayRollEntitiesExist(mergedBuilder))
            {
                // The carried builder is not emitted today. Its time moves to the previous day's
                // rollover, and it is added back after the flush to keep gathering.
                currentBuilders.remove(rollMergedBuilderIndex);
                if (currentBuilders.isEmpty()) {
                    // With nothing else left to emit, the running statement takes the carried
                    // builder's time, so the gap rows start from that day.
                    currentStatement.getCorrectionBuilder().setTime(mergedBuilder.getTime());
                }

                mergedBuilder.getCorrectionBuilder().setTime(calcPrevRolloverTime(mergedBuilder.getTime()));
                rollMergedBuilder = mergedBuilder;
            } else {
                completeMergedBuilder(mergedType, mergedBuilder);
                entry.setValue(null);
            }
        }
        rolloverTime = 0;
        currentBuilders.sort(ForexStatement.Builder.BUILDER_COMPARATOR);

        ForexStatement.Builder prevBuilder = currentStatement;
        for (ForexStatement.Builder builder : currentBuilders) {
            // Each builder is emitted with the balances and commission year that came before it,
            // then gets back its own post-merge values, which become the starting point for the
            // next builder and finally for currentStatement.
            builder.merge(prevBuilder);
            Map<Currency, FxStatementBalance.Builder> balances = builder.getBalances();
            double commissionYear = builder.getCommissionsYear();
            addFxStatement(builder
                .setBalances(prevBuilder.getBalances())
                .setCommissionsYear(prevBuilder.getCommissionsYear()));
            prevBuilder = builder.setBalances(balances).setCommissionsYear(commissionYear);
        }
        currentStatement = prevBuilder;

        currentBuilders.clear();
        if (rollMergedBuilder != null) {
            currentBuilders.add(rollMergedBuilder);
            // The carried builder is the only entry left, so its index is reset to 0.
            this.rollMergedBuilderIndex = 0;
        }
        rolloverTimePassed = false;
    }

    private boolean mergeNeeded() {
        return buildersByType != null && !buildersByType.isEmpty();
    }

    private void completeMergedBuilder(FxStatementType mergedType, ForexStatement.Builder mergedBuilder) {
        if (mergedBuilder != null) {
            mergedBuilder.getCorrectionBuilder().setType(mergedType);
            if (mergedType.isRolloverType() && rolloverTime != 0) {
                mergedBuilder.getCorrectionBuilder().setTime(rolloverTime);
            }
        }
    }

    private boolean isPrevDayRollEntitiesExist(ForexStatement.Builder mergedBuilder) {
        if (mergedBuilder == null) {
            return false;
        }

        // Scans the remaining corrections, starting with the one at index, which is still
        // unprocessed when a flush runs. The scan stops at the first one older than the previous
        // day's rollover time. Any ROLL_CLOSE, ROLL_OPEN, CONVERSION or PL_REALIZATION found
        // before that point gives true.
        long prevRolloverTime = calcPrevRolloverTime(mergedBuilder.getTime());
        int i = index;
        List<FxBalanceCorrection> corrections = initialData.getCorrections();
        int n = corrections.size();
        for (; i < n; i++) {
            FxBalanceCorrection correction = corrections.get(i);
            if (correction.getTime() < prevRolloverTime) {
                return false;
            } else if (isRolloverType(correction)) {
                return true;
            }
        }

        return false;
    }

    private long calcPrevRolloverTime(long time) {
        // Rollover time of the day before the day that contains time, as seen in the server time
        // zone.
        return FxStatementsUtil.getRolloverTimeByDayId(timing, (getDayId(time) - 1));
    }

    private void processCorrection(FxBalanceCorrection correction) {
        if (mergeNeeded()) {
            int dayId = getDayId(correction.getTime());
            boolean merged = false;

            for (Map.Entry<FxStatementType, ForexStatement.Builder> entry : buildersByType.entrySet()) {
                FxStatementType mergedType = entry.getKey();
                ForexStatement.Builder mergedBuilder = entry.getValue();

                // The first correction older than this day's rollover time closes the open
                // rollover builder, and rolloverTimePassed stops this check until the next flush
                // resets it.
                if (mergedType.isRolloverType() && !rolloverTimePassed
                    && correction.getTime() < FxStatementsUtil.getRolloverTimeByDayId(timing, dayId))
                {
                    completeMergedBuilder(mergedType, mergedBuilder);
                    entry.setValue(null);
                    mergedBuilder = null;
                    rolloverTime = 0;
                    rolloverTimePassed = true;
                } else if (mergedType.getTransferType() == TransferType.LIQUIDATION
                    && mergedBuilder != null && mergedBuilder.getTime() != correction.getTime())
                {
                    completeMergedBuilder(mergedType, mergedBuilder);
                    entry.setValue(null);
                    mergedBuilder = null;
                }

                // Only the first merged type that contains the correction's type takes it, because
                // of the break below.
                if (mergedType.contains(correction.getType())) {
                    if (mergedBuilder == null) {
                        mergedBuilder = new ForexStatement.Builder(baseCurrency);
                        mergedBuilder.getCorrectionBuilder().setTime(correction.getTime());
                        mergedBuilder.setMerged(true);

                        buildersByType.put(mergedType, mergedBuilder);
                        currentBuilders.add(mergedBuilder);

                        // Saves this builder's position so generateMergedStatements can take it
                        // out if it is carried into the previous day.
                        if (mergedType.isRolloverType()) {
                            rollMergedBuilderIndex = currentBuilders.size() - 1;
                        }
                    }

                    calcTime(mergedBuilder, correction);

                    mergedBuilder.getCorrectionBuilder()
                        .setAmount(correction.getAmount())
                        .setRate(correction.getRate(currencyConverter))
                        .setType(correction.getType())
                        .setCurrency(correction.getCurrency())
                        .setCommission(correction.getCommission())
                        .setTicketId(correction.getTicketId());

                    mergedBuilder.applyCorrection();
                    merged = true;
                    break;
                }
            }
            // A correction that no merged type claims becomes a builder of its own and is emitted
            // when the day is flushed.
            if (!merged) {
                ForexStatement.Builder builder = new ForexStatement.Builder(baseCurrency);
                builder.copyFrom(correction);
                builder.applyCorrection();

                currentBuilders.add(builder);
            }
            updateRolloverTime(correction);
        } else {
            // The row is built before applyCorrection, so it holds the balances from before this
            // correction is applied to the running builder.
            currentStatement.copyFrom(correction);
            addFxStatement(currentStatement);
            currentStatement.applyCorrection();
        }
    }

    private void updateRolloverTime(FxBalanceCorrection correction) {
        FxStatementType type = correction.getType();
        if (type == FxStatementType.ROLL_CLOSE
            || type == FxStatementType.ROLL_OPEN
            || type == FxStatementType.CONVERSION
            || type == FxStatementType.PL_REALIZATION && correction.getCurrency() != baseCurrency)
        {
            rolloverTime = correction.getTime();
        }
    }

    private static boolean isRolloverType(FxBalanceCorrection correction) {
        FxStatementType type = correction.getType();
        return type == FxStatementType.ROLL_CLOSE
            || type == FxStatementType.ROLL_OPEN
            || type == FxStatementType.CONVERSION
            || type == FxStatementType.PL_REALIZATION;
    }

    private void calcTime(ForexStatement.Builder builder, FxBalanceCorrection correction) {
        // A base-currency PL realization leaves the builder's time as it is. Since corrections
        // come newest first, other types keep moving it back to the oldest one seen.
        if (correction.getCurrency() == baseCurrency && correction.getType() == FxStatementType.PL_REALIZATION) {
            return;
        }

        builder.getCorrectionBuilder().setTime(correction.getTime());
    }

    private void addFxStatement(ForexStatement.Builder builder) {
        statements.add(builder.build());
    }

    private int getDayId(long time) {
        return timing.getByTime(time).day_id;
    }

    private static long getDayStartByDayId(int dayId) {
        // Day starts come from the CST calendar, while getDayId uses the server-zone timing.
        return Timing.CST.getById(dayId).day_start;
    }

    private void applyActualRates() {
        Map<Currency, MutableDouble> markupAmounts = new HashMap<>();
        List<FxBalanceCorrection> corrections = new ArrayList<>();
        for (FxBalanceCorrection correction : initialData.getCorrections()) {
            // Corrections that settle on or before the roll day, or that have a zero amount, keep
            // their rate. All others are repriced with the markup rate for their currency and
            // amount.
            if (correction.getSettlementDayId() <= initialData.getRollDayId()
                || ForexStatement.isZero(correction.getAmount()))
            {
                corrections.add(correction);
            } else {
                double markupRate = markupRate(correction.getCurrency(), correction.getAmount());
                collectMarkupAmounts(markupAmounts, correction, markupRate);
                corrections.add(FxBalanceCorrection.Builder.newBuilder(correction)
                    .setRate(markupRate)
                    .build());
            }
        }

        List<FxStatementBalance> initialBalances = initialData.getInitialBalances().stream()
            .map(balance -> applyActualRates(balance, markupAmounts))
            .collect(Collectors.toList());

        // Rebuilt with the same ids, time zone and commission year, so only the corrections and
        // initial balances change.
        initialData = new FxStatementsInitialData(initialData.getStartDayId(), initialData.getEndDayId(),
            initialData.getRollDayId(), initialData.getServerTimeZoneId(), initialData.getCommissionsYear(),
            corrections, initialBalances);
    }

    private void collectMarkupAmounts(Map<Currency, MutableDouble> markupAmounts, FxBalanceCorrection correction,
            double markupRate) {
        // Only currencies with a markup in the financing profile build up an amount. For example,
        // 1000 at a markup rate of 1.105 against a raw rate of 1.1 adds 5.0.
        if (financingProfile != null && financingProfile.getMarkups().get(correction.getCurrency()) != null) {
            MutableDouble amount = markupAmounts.computeIfAbsent(correction.getCurrency(), key -> new MutableDouble());
            double rawRate = getRate(correction.getCurrency());
            amount.add(correction.getAmount() * (markupRate - rawRate));
        }
    }

    private FxStatementBalance applyActualRates(FxStatementBalance balance, Map<Currency, MutableDouble> markupAmounts) {
        double balanceBase = balance.getBalanceBaseCurrency();
        // NaN marks a base-currency balance that is missing, and it is then computed from the raw
        // conversion rate.
        if (Double.isNaN(balanceBase)) {
            balanceBase = ForexStatement.calc(balance.getBalance(), getRate(balance.getCurrency()));
        }

        double uplBase = 0;
        if (!TosMath.isZero(balance.getUnrealized())) {
            MutableDouble markupContainer = markupAmounts.get(balance.getCurrency());
            double markupAmount = markupContainer == null ? 0 : markupContainer.get();

            // Spreads the collected markup over the unrealized amount. For example, a raw rate of
            // 1.1, a markup of 5.0 and an unrealized amount of 1000 give 1.105. A currency with no
            // markup entry keeps the raw rate.
            double blendedRate = getRate(balance.getCurrency()) + markupAmount / balance.getUnrealized();

            if (Double.isNaN(blendedRate)) {
                // If the blended rate is NaN, the markup rate for the unrealized amount is used
                // instead.
                blendedRate = markupRate(balance.getCurrency(), balance.getUnrealized());
            }

            uplBase = ForexStatement.calc(balance.getUnrealized(), blendedRate);
        }

        return new FxStatementBalance.Builder(balance)
            .setBalanceBaseCurrency(balanceBase)
            .setUnrealizedBaseCurrency(uplBase)
            .build(balance.getCurrency());
    }

    private double getRate(Currency source) {
        return currencyConverter.getConversionRate(source, baseCurrency);
    }

    private double markupRate(Currency source, double amount) {
        return markupConverter.calculateMarkupRate(source, baseCurrency, financingProfile, amount);
    }
}
