/*
 * Computes buying-power figures for an order validation from the account's margin results before
 * and after the orders, plus the effect of futures positions. The constructor fetches the original
 * and resulting securities margin results once and decides whether the orders are only closing
 * and/or only futures. addIllegalSharesIfNeeded uses these flags to add an illegal-shares
 * coefficient of -1 to a figure when warnings, low equity, equity calls or option-level limits
 * rule it out. Each option, stock and day-trade getter builds its MarginingBPNumber on first call,
 * caches it in a field, and combines the margin result value with totals from the two futures
 * getters. The class also hands out the raw securities, futures and forex margin results.
 */
package com.fenvetro.tos.math.validation.impl.data;

import com.ameritrade.jasom.margins.service.calculator.accountmethod.AccountMethods;
import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.ameritrade.jasom.margins.service.domain.Option;
import com.ameritrade.jasom.margins.service.domain.OrderPart;
import com.ameritrade.jasom.margins.service.domain.Strategy;
import com.ameritrade.jasom.margins.service.exceptions.ErrorCode;
import com.ameritrade.jasom.margins.service.exceptions.MarginsError;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.positionmargining.TDAValidationPositionMarginer;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TDAValidationData extends AbstractValidationData implements MarginResultAvailable {
    /**
     * Account equity (with MM, via the currency converter) below this amount lets a naked-position
     * warning mark a figure illegal.
     */
    protected static final int NETLIQ_LOW = 5000; // $5,000
    /**
     * Built once in the constructor from the original and resulting wrappers' securities margin
     * results and never replaced.
     */
    protected final MarginResultDecorator originalMargin;
    protected final MarginResultDecorator resultingMargin;


    /**
     * Lazily filled caches: null means not yet computed, and once set each getter returns the same
     * object on every later call.
     */
    protected MarginingBPNumber optionDeltaBp;
    protected MarginingBPNumber optionOriginalBp;
    protected MarginingBPNumber optionResultingBp;
    protected MarginingBPNumber stockOriginalBp;
    protected MarginingBPNumber stockResultingBp;
    protected MarginingBPNumber dtbpDelta;
    protected MarginingBPNumber dtbpOriginal;
    protected MarginingBPNumber dtbpResulting;
    /**
     * Set only in the constructor from the non-cancel orders; with no such orders both stay true.
     */
    protected final boolean onlyFutures;
    protected final boolean onlyClosing;
    protected MarginingBPNumber originalFuturesBp;
    protected MarginingBPNumber resultingFuturesBp;


    /**
     * Returns the first warning with the given code whose source is an OrderPart, else the first
     * warning with that code, else null. Example: [A (code X, other source), B (code X,
     * OrderPart)] gives B, while [A] alone gives A.
     */
    public static MarginsError getWarningWithOrder(List<MarginsError> warnings, ErrorCode code) {
        MarginsError ret = null;
        for (MarginsError error : warnings) {
            if (error.getErrorCode() != code)
                continue;
            if (ret == null)
                ret = error;
            // An order-sourced match wins at once, so later warnings are not checked.
            if (error.getSource() instanceof OrderPart)
                return error;
        }
        return ret;
    }

    public TDAValidationData(Account account, Collection<OrderData> originalOrders,
                             Map<String, Position> affectedPositions, Map<String, Instrument> instruments,
                             TDAValidationPositionMarginer positionMarginer,
                             CurrencyConverter currencyConverter,
                             Set<OrderFeature> orderFeatures,
                             IssuesCollector issuesCollector,
                             TosMarginingContext marginingContext,
                             CoercedStrikeCalculator coercedStrikeCalculator,
                             List<OrderData> newOrders) {
        super(account, affectedPositions, instruments, positionMarginer, currencyConverter,
                orderFeatures, issuesCollector, marginingContext, coercedStrikeCalculator,
                newOrders);
        // Both results are for the securities trading type and use the same coerced strike
        // calculator.
        originalMargin = new MarginResultDecorator(positionMarginer.getOriginalMarginWrapper().
                getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator));
        resultingMargin = new MarginResultDecorator(positionMarginer.getResultingMarginWrapper().
                getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator));
        boolean onlyC = true;
        boolean onlyF = true;
        for (OrderData od : originalOrders) {
            // Cancel orders do not count toward either flag.
            if (od.isCancel())
                continue;
            if (od.getPositionEffect() != PositionEffect.CLOSING)
                onlyC = false;
            Instrument ins = od.getUnderlyingInstrument();
            // An order with a null underlying leaves onlyFutures unchanged; only a non-future,
            // non-future-option underlying clears it.
            if (ins != null && !ins.isFuture() && !ins.isFutureOption())
                onlyF = false;
        }
        onlyFutures = onlyF;
        onlyClosing = onlyC;
    }

    /**
     * Runs its checks in order, and the first one that matches adds -1 and returns, so a figure
     * gets at most one coefficient per call. Futures-only orders skip every check.
     */
    protected void addIllegalSharesIfNeeded(MarginingBPNumber bp, MarginResultDecorator myMarginResult) {
        // skip for futures orders
        if (onlyFutures)
            return;

        MarginResult resultingTDAMargin = myMarginResult.getMarginResult();
        MarginsError nakedError = getWarningWithOrder(myMarginResult.getWarnings(), ErrorCode.NAKED_POSITION);
        // The naked-position warning counts only while equity is under NETLIQ_LOW, for example
        // 4,000 against 5,000.
        if (nakedError != null && account.getEquityWithMM(currencyConverter) < NETLIQ_LOW) {
            if (resultingTDAMargin.getProjectedAccount().getHasNakedCall()) {
                bp.addIllegalSharesCoef(-1);
                return;
            } else if (resultingTDAMargin.getProjectedAccount().getShortPutMaxLoss()
                    - resultingTDAMargin.getCurrentAccount().getShortPutMaxLoss()
                    > getOriginalOptionBP().getBPEffect()) {
                bp.addIllegalSharesCoef(-1);
                return;
            }
        }
        // Reads the resultingMargin field whatever result was passed in: with zero resulting
        // option BP and at least one opening order, any positive minimum-equity or short-option
        // equity call marks the figure.
        if (resultingMargin.getOptionBP() == 0 && !onlyClosing) {
            AccountBalance balance = resultingTDAMargin.getProjectedAccount().getAccountBalance();
            AccountMethods methods = resultingTDAMargin.getProjectedAccount().getAccountMethods();
            double minEq = methods.getMinimumEquityCallAmount(balance);
            double nakedEq = methods.getShortOptionEquityCallAmount(balance);
            if (minEq > 0 || nakedEq > 0) {
                bp.addIllegalSharesCoef(-1);
                return;
            }
        }

        com.ameritrade.jasom.margins.service.domain.Account.OptionLevel optionLevel =
                resultingTDAMargin.getCurrentAccount().getOptionLevelApproval();
        // A Full option level stops here, so the final naked check below applies only to lower
        // levels.
        if (optionLevel == com.ameritrade.jasom.margins.service.domain.Account.OptionLevel.Full)
            return;

        if (optionLevel == com.ameritrade.jasom.margins.service.domain.Account.OptionLevel.CoveredCalls) {
            // At the covered-calls level, any unallocated option among the projected strategy
            // matches is enough to mark the figure.
            for (Strategy s : resultingTDAMargin.getProjectedMatches()) {
                if (isUnallocatedOption(s)) {
                    bp.addIllegalSharesCoef(-1);
                    return;
                }
            }
        }

        // For any other non-full level, the naked warning alone now marks the figure, whatever the
        // equity.
        if(nakedError != null){
            bp.addIllegalSharesCoef(-1);
            return;
        }


    }

    /**
     * Built once: adds the original margining of each futures symbol among the account's TOS
     * positions, converted with that symbol's rate, then each position's futures value and the
     * futures subaccount balance as free coefficients.
     */
    protected MarginingBPNumber getOriginalFuturesBPNumber() {
        if (originalFuturesBp == null) {
            originalFuturesBp = new MarginingBPNumber();
            for (String symbol : account.getPositions(AccountSystem.TOS).keySet()) {
                if (!SymbolUtil.isFuturesSymbol(symbol))
                    continue;
                double rate = getConversionRate(symbol);
                positionMarginer.getOriginalMargining(symbol).accumulateBPEffect(
                        originalFuturesBp, coercedStrikeCalculator, rate);
                Position p = account.getPosition(symbol);
                // The margining effect is already added before this, so a missing position only
                // skips its value.
                if (p == null)
                    continue;

                double fpd = useFuturesMarkValue() ? p.getFuturesMarkValue() :
                        p.getFuturesCashValue();
                originalFuturesBp.addFreeCoef(fpd);
                // The NaN value is already added when the loop breaks, so the remaining futures
                // symbols are skipped but the balance below is still added.
                if (Double.isNaN(fpd)) {
                    issuesCollector.recordProblem("Futures Position Value is NaN for position:" + symbol);
                    break;
                }
            }
            double fb = account.getSummary().getFuturesSubaccountBalance();
            if (Double.isNaN(fb)) {
                issuesCollector.recordProblem("Futures subaccount balance is NaN");
            }
            // The balance is added even after it is reported as NaN.
            originalFuturesBp.addFreeCoef(fb);
        }
        return originalFuturesBp;
    }

    /**
     * Mirrors the original totals, but iterates the symbols in the instruments map and uses the
     * resulting margining for each one.
     */
    protected MarginingBPNumber getResultingFuturesBPNumber() {
        if (resultingFuturesBp == null) {
            resultingFuturesBp = new MarginingBPNumber();
            for (String symbol : instruments.keySet()) {
                if (!SymbolUtil.isFuturesSymbol(symbol))
                    continue;
                double rate = getConversionRate(symbol);
                positionMarginer.getResultingMargining(symbol).accumulateBPEffect(resultingFuturesBp,
                        coercedStrikeCalculator, rate);
                Position p = account.getPosition(symbol);
                if (p == null)
                    continue;
                double fpd = useFuturesMarkValue() ? p.getFuturesMarkValue() :
                        p.getFuturesCashValue();
                resultingFuturesBp.addFreeCoef(fpd);
                if (Double.isNaN(fpd)) {
                    issuesCollector.recordProblem("Futures Position Value is NaN for position:" + symbol);
                    break;
                }
            }
            double fb = account.getSummary().getFuturesSubaccountBalance();
            resultingFuturesBp.addFreeCoef(fb);
            if (Double.isNaN(fb)) {
                issuesCollector.recordProblem("Futures subaccount balance is NaN");
            }
        }
        return resultingFuturesBp;
    }

    /**
     * Mark value is used only when all three conditions hold; otherwise the futures cash value is
     * used.
     */
    private boolean useFuturesMarkValue() {
        return
                account.isNgOmsAccount() &&
                        account.getSummary().getMarginingMethod() == MarginingMethod.TDAML &&
                        gp.isFuturesMarkValueInBPAllowed();
    }

    @Override
    protected MarginingBPNumber getDeltaOptionBP() {
        if (optionDeltaBp == null) {
            // Example: resulting option BP 12,000 minus original 10,000 starts the delta at 2,000.
            optionDeltaBp = new MarginingBPNumber(resultingMargin.getOptionBP() - originalMargin.getOptionBP());
            addIllegalSharesIfNeeded(optionDeltaBp, resultingMargin);
            // For each futures symbol in allPositions, the resulting effect is added at +rate and
            // the original effect at -rate, leaving the futures change in the delta.
            for (String s : allPositions.keySet()) {
                if (SymbolUtil.isFuturesSymbol(s)) {
                    double rate = getConversionRate(s);
                    positionMarginer.getResultingMargining(s).accumulateBPEffect(optionDeltaBp,
                            coercedStrikeCalculator, rate);
                    positionMarginer.getOriginalMargining(s).accumulateBPEffect(optionDeltaBp,
                            coercedStrikeCalculator, -rate);
                }
            }
        }
        return optionDeltaBp;
    }

    @Override
    protected MarginingBPNumber getOriginalOptionBP() {
        if (optionOriginalBp == null) {
            // tryNode groups the problems recorded inside this block under the label, and
            // try-with-resources closes that node.
            try (IssuesCollector ignored = issuesCollector.tryNode("OriginalOption BP")) {
                optionOriginalBp = new MarginingBPNumber(originalMargin.getOptionBP());
                // Unlike the resulting getters, a NaN here does not stop the futures totals being
                // added.
                if (optionOriginalBp.isNaN()) {
                    issuesCollector.recordProblem("TDA Original BP for option is NaN");
                }
                optionOriginalBp.accumulate(getOriginalFuturesBPNumber(), 1);
            }
        }
        return optionOriginalBp;
    }

    @Override
    protected MarginingBPNumber getResultingOptionBP() {
        if (optionResultingBp == null) {
            try (IssuesCollector ignored = issuesCollector.tryNode("ResultingOption BP")) {
                double rob = resultingMargin.getOptionBP();
                optionResultingBp = new MarginingBPNumber(rob);

                // On NaN the cached number keeps only the raw value: no futures totals or
                // illegal-shares coefficient are added, and later calls return it as is.
                if (Double.isNaN(rob)) {
                    issuesCollector.recordProblem("TDA resulting option BP is NaN");
                    return optionResultingBp;
                }
                optionResultingBp.accumulate(getResultingFuturesBPNumber(), 1);
                addIllegalSharesIfNeeded(optionResultingBp, resultingMargin);
            }
        }
        return optionResultingBp;
    }

    @Override
    protected MarginingBPNumber getOriginalStockBP() {
        if (stockOriginalBp == null) {
            try (IssuesCollector ignored = issuesCollector.tryNode("OriginalStock BP")) {

                double obs = originalMargin.getStockBP();

                stockOriginalBp = new MarginingBPNumber(obs);
                if (Double.isNaN(obs)) {
                    issuesCollector.recordProblem("TDA OriginalStock BP is NaN");
                    return stockOriginalBp;
                }
                addIllegalSharesIfNeeded(stockOriginalBp, originalMargin);
                // The futures totals are weighted by the account summary's stock BP factor before
                // being added.
                stockOriginalBp.accumulate(getOriginalFuturesBPNumber(),
                        account.getSummary().getStockBPFactor());
            }
        }
        return stockOriginalBp;
    }

    @Override
    protected MarginingBPNumber getResultingStockBP() {
        if (stockResultingBp == null) {
            try (IssuesCollector ignored = issuesCollector.tryNode("ResultingStock BP")) {
                double tdaResultingStockBP = resultingMargin.getStockBP();
                stockResultingBp = new MarginingBPNumber(tdaResultingStockBP);
                if (stockResultingBp.isNaN()) {
                    issuesCollector.recordProblem("TDA ResultingStock BP is NaN");
                    return stockResultingBp;
                }
                addIllegalSharesIfNeeded(stockResultingBp, resultingMargin);
                stockResultingBp.accumulate(getResultingFuturesBPNumber(), account.getSummary().getStockBPFactor());
            }
        }
        return stockResultingBp;
    }


    @Override
    protected MarginingBPNumber getDeltaDTBP() {
        if (dtbpDelta == null) {
            // Resulting minus original, where the resulting number may already carry its own
            // futures change and illegal-shares coefficient.
            dtbpDelta = new MarginingBPNumber();
            dtbpDelta.accumulate(getResultingDTBP(), 1);
            dtbpDelta.accumulate(getOriginalDTBP(), -1);
            addIllegalSharesIfNeeded(dtbpDelta, resultingMargin);
        }
        return dtbpDelta;
    }

    @Override
    protected MarginingBPNumber getOriginalDTBP() {
        if (dtbpOriginal == null) {
            try (IssuesCollector ignored = issuesCollector.tryNode("Original DTBP")) {
                dtbpOriginal = new MarginingBPNumber(originalMargin.getDtbp());
                if (dtbpOriginal.isNaN()) {
                    issuesCollector.recordProblem("TDA Original DTBP is NaN");
                }
            }
        }
        return dtbpOriginal;
    }

    @Override
    protected MarginingBPNumber getResultingDTBP() {
        if (dtbpResulting == null) {
            try (IssuesCollector ignored = issuesCollector.tryNode("Resulting DTBP")) {
                double dtbp = resultingMargin.getDtbp();
                dtbpResulting = new MarginingBPNumber(dtbp);
                if (dtbpResulting.isNaN()) {
                    issuesCollector.recordProblem("TDA Resulting DTBP is NaN");
                    return dtbpResulting;
                }
                addIllegalSharesIfNeeded(dtbpResulting, resultingMargin);

                // When gp allows futures DTBP, the change in futures totals (resulting minus
                // original) is added, weighted by the option DTBP effect multiplier.
                if (gp.isFuturesDTBPAllowed()) {
                    double factor = MarginingHelper.getOptionDTBPEffectMultiplier();
                    dtbpResulting.accumulate(getOriginalFuturesBPNumber(), -factor);
                    dtbpResulting.accumulate(getResultingFuturesBPNumber(), factor);
                }
            }
        }
        return dtbpResulting;
    }


    @Override
    public MarginResult getMarginResult() {
        return resultingMargin.getMarginResult();
    }

    @Override
    public MarginResult getFuturesMarginResult() {
        // Returns null unless the marginer is this concrete type and the resulting account summary
        // is valid for the futures trading type.
        if (!(positionMarginer instanceof TDAValidationPositionMarginer)) {
            return null;
        }
        if (!MLTradingType.FUTURES.isValidAccount(
                ((TDAValidationPositionMarginer) positionMarginer).getResultingMarginWrapper().getTosAccount().getSummary())) {
            return null;
        }
        return ((TDAValidationPositionMarginer) positionMarginer).getResultingMarginWrapper().getMarginResult(
                MLTradingType.FUTURES, coercedStrikeCalculator, true, false);
    }

    @Override
    public MarginResult getForexMarginResult() {
        if (!(positionMarginer instanceof TDAValidationPositionMarginer)) {
            return null;
        }

        // Same guards as the futures result, but checked against the forex trading type.
        if (!MLTradingType.FOREX.isValidAccount(
                ((TDAValidationPositionMarginer) positionMarginer).getResultingMarginWrapper().getTosAccount().getSummary())) {
            return null;
        }

        return ((TDAValidationPositionMarginer) positionMarginer).getResultingMarginWrapper().getMarginResult(
                MLTradingType.FOREX, coercedStrikeCalculator);
    }

    /**
     * True only for an unallocated strategy whose component item security is an Option; used by
     * the covered-calls check.
     */
    private static boolean isUnallocatedOption(Strategy s) {
        return s.getType() == Strategy.StrategyType.Unallocated &&
                s.getComponentStrategy().getItem().getSecurity() instanceof Option;
    }

}
