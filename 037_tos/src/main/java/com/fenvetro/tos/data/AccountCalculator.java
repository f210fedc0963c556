/*
 * Computes an account's margin and running values (buying power, net liq, cash, commissions, forex
 * data and futures margin) and stores them in the account's calculated running values. The
 * remargin path gives every position new margining through one shared PositionMarginingFactory,
 * rebuilds the cross-position calculator and then runs recalculate. Recalculate keeps the existing
 * margining: it refreshes TOS position margins, builds a Calculation from account margin and forex
 * data, adds futures margin totals, and applies the update in one step. Margining method NONE cuts
 * both paths short, so only net liq is filled. For TDAML accounts the securities figures, and when
 * futures margining is full TDAML the futures figures too, come from MarginResult objects from the
 * account's TDAMarginWrapper; otherwise a TOSPositionAggregator sums positions in two passes.
 */
package com.fenvetro.tos.data;

import com.ameritrade.jasom.margins.service.domain.AccountBalance;
import com.ameritrade.jasom.margins.service.domain.MarginResult;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResultType;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.margin.Calculation;
import com.fenvetro.tos.data.margin.PositionAggregator;
import com.fenvetro.tos.data.margin.PositionTable;
import com.fenvetro.tos.data.margin.ProjectedPositionTable;
import com.fenvetro.tos.data.margin.TDAMLFuturesPositionAggregator;
import com.fenvetro.tos.data.margin.TOSPositionAggregator;
import com.fenvetro.tos.data.risks.RiskField;
import com.fenvetro.tos.data.risks.RiskValues;
import com.fenvetro.tos.data.tda.TDAAccountData;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.AccountType;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.math.AccountMarginContext;
import com.fenvetro.tos.math.CrossPositionMarginingCalculator;
import com.fenvetro.tos.math.InstrumentPricing;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.tda.TDANetLiqCalculator;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.tda.margin.mapping.MLMappingHelper;
import com.fenvetro.tos.tda.margin.mapping.MLRulesCache;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * AccountCalculator recalculates account margin and running values.
 */
public class AccountCalculator {
    /**
     * When true and the other checks in useFuturesMarkValue pass, futures BP adds the aggregator's
     * futures mark value instead of the precalculated futures position value; the one-argument
     * constructor sets it to false.
     */
    private final boolean useFuturesMarkValueInBP;
    /**
     * Handed to every margining, aggregation and risk call in this class, so all positions are
     * margined with the same coerced-strike calculator.
     */
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    /** #TODO: all constructions should be replaced with the other constructor where useFuturesMarkValueInBP passed directly */
    @Deprecated
    public AccountCalculator(CoercedStrikeCalculator coercedStrikeCalculator) {
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        useFuturesMarkValueInBP = false;
    }

    public AccountCalculator(CoercedStrikeCalculator coercedStrikeCalculator, boolean useFuturesMarkValueInBP) {
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        this.useFuturesMarkValueInBP = useFuturesMarkValueInBP;
    }

    /**
     * Recalculate margin (if required) and running values of account.
     */
    public void remargin(boolean doRemargin, Account account, CurrencyConverter currencyConverter,
        TosMarginingContext marginingContext, MarginingResultType type, boolean forcePnrCalculation)
    {
        // A force-remargin flag on the summary triggers a full remargin even when the caller asked
        // only for a recalculation; otherwise the existing position margining is reused.
        if (doRemargin || account.getSummary().isForceRemargin()) {
            remargin(currencyConverter, marginingContext, account, type, forcePnrCalculation);
        } else {
            recalculate(currencyConverter, marginingContext, account, forcePnrCalculation);
        }
    }

    /**
     * Remargin all positions and recalculate running values, using provided {@code currencyConverter}.
     */
    public void remargin(CurrencyConverter currencyConverter, TosMarginingContext marginingContext, Account account,
        MarginingResultType type, boolean forcePnrCalculation)
    {
        // With no margining method, positions are reset and only net liq is written; no
        // Calculation is built and the other running values are not touched.
        if (account.getMarginingMethod() == MarginingMethod.NONE) {
            resetToGreenMargining(account, currencyConverter);
            return;
        }
        // All three profiles (margin, forex and futures) are refreshed before the wrapper is
        // fetched and any margining is created.
        refreshMarginProfiles(account);

        TDAMarginWrapper tdaMarginWrapper = account.getTDAMarginWrapper(currencyConverter, marginingContext);

        // The wrapper is cleared for this account only under TDAML, and before positions are
        // remargined through it.
        if (account.getMarginingMethod() == MarginingMethod.TDAML) {
            tdaMarginWrapper.clear(account);
        }

        // ALL includes every system, so TOS and GFT positions both get new margining, while the
        // cross-position calculator built below takes TOS positions only.
        Collection<Position> all_positions = account.getPositionsBySystem(AccountSystem.ALL);
        AccountMarginContext amc = new AccountMarginContext(currencyConverter, marginingContext, account.getSummary())
            .setPositions(all_positions)
            .setType(type)
            .setWrapper(tdaMarginWrapper)
            .setCoercedStrikeCalculator(coercedStrikeCalculator);
        // A single context is shared, so every position is margined against the same position
        // list, result type, wrapper and coerced-strike calculator.
        PositionMarginingFactory marginingFactory = new PositionMarginingFactory(account, amc);

        for (Position position : all_positions) {
            position.createMargining(marginingFactory, Collections.emptyList(), forcePnrCalculation);
        }
        // The calculator collects each TOS position's projected margining when it is built, so it
        // has to be built after createMargining has run for every position.
        initCrossPositionMarginCalculator(account);
        // A remargin finishes with the same running-value recalculation that the non-remargin path
        // uses.
        recalculate(currencyConverter, marginingContext, account, forcePnrCalculation);
    }

    private static void refreshMarginProfiles(Account account) {
        account.getSummary().getMarginProfile().forceProfileRefresh();
        account.getSummary().getForexMarginProfile().forceProfileRefresh();
        account.getSummary().getFuturesMarginProfile().forceProfileRefresh();
    }

    /**
     * Recalculate running values of account, using provided {@code currencyConverter}.
     *
     * @param currencyConverter currency converter that is used to convert instrument prices from their native
     *        currency to account currency
     * @param marginingContext margining data used in calculations
     * @param account target account
     */
    public void recalculate(CurrencyConverter currencyConverter, TosMarginingContext marginingContext, Account account) {
        // Same as the four-argument overload with forcePnrCalculation set to false.
        recalculate(currencyConverter, marginingContext, account, false);
    }

    public void recalculate(CurrencyConverter currencyConverter, TosMarginingContext marginingContext, Account account,
        boolean forcePnrCalculation)
    {
        // Same short cut as in remargin: net liq is computed from the summary and TOS positions,
        // and nothing else is written.
        if (account.getMarginingMethod() == MarginingMethod.NONE) {
            fillNetLiq(account, currencyConverter);
            return;
        }
        // TOS position margins and the cross-position margin are refreshed before the aggregators
        // and risk sums below read the positions.
        recalculateTOSPositionMargin(account);
        Calculation update = calculateRunningValues(currencyConverter, marginingContext, account, forcePnrCalculation);
        recalculateFuturesMargin(account, update, currencyConverter);
        // The Calculation is applied only at the end, after futures margin has been added to it,
        // so running values change in one step.
        account.getCalculatedRunningValues().update(update);
    }

    private Calculation calculateRunningValues(CurrencyConverter currencyConverter, TosMarginingContext marginingContext,
        Account account, boolean forcePnrCalculation)
    {
        Calculation update = calculateAccountMargin(currencyConverter, marginingContext, account, forcePnrCalculation);
        calculateForex(update, account, currencyConverter);
        // The working-orders flag is true only when the order book has at least one working order.
        update.setHasWorkingOrders(!account.getOrderBook().getWorkingOrders().isEmpty());
        update.setHasFuturesOrFutureOptions(account.findFuturesOrFutureOptions());
        update.setHasFutureOptions(account.findFutureOptions());
        return update;
    }

    private void calculateForex(Calculation update, Account account, CurrencyConverter currencyConverter) {
        // Forex uses GFT positions only. Under TDAML forex margining each position is remargined
        // first; otherwise its current margin is used as it is.
        Collection<Position> positions = account.getPositionsBySystem(AccountSystem.GFT);
        if (account.getForexMarginingMethod() == MarginingMethod.TDAML)
            positions.forEach(position -> position.recalculateTDAMargin(coercedStrikeCalculator));
        // The ForexAccountData object held in the current running values is recalculated in place
        // and then placed in the update, so both refer to the same object.
        ForexAccountData forexData = account.getCalculatedRunningValues().getForexAccountData();
        forexData.recalculate(account.getSummary(), positions, InstrumentPricing.DEFAULT, currencyConverter);
        update.setForexAccountData(forexData);
    }

    public Calculation calculateAccountMargin(
        CurrencyConverter currencyConverter, TosMarginingContext marginingContext, Account account, boolean forcePnrCalculation)
    {
        Calculation update = new Calculation();
        // Only TOS positions are wrapped in the projected table here, because GFT positions are
        // handled separately by calculateForex.
        Collection<Position> tos_positions = account.getPositionsBySystem(AccountSystem.TOS);
        calculateAccountMargin(
            currencyConverter, marginingContext, update, account, new ProjectedPositionTable(tos_positions), InstrumentPricing.DEFAULT, forcePnrCalculation);
        return update;
    }

    /**
     * Positions and pricing are parameters, so the same calculation runs on any PositionTable and
     * InstrumentPricing; results are written into the caller's update.
     */
    public void calculateAccountMargin(CurrencyConverter currencyConverter, TosMarginingContext marginingContext,
        Calculation update, Account account, PositionTable positions, InstrumentPricing pricing, boolean forcePnrCalculation)
    {
        AccountSummary accountSummary = account.getSummary();
        Currency target = accountSummary.getCurrency();
        double cash = 0;
        double unsettled = 0;
        double commission_day = 0;
        double commission_year = 0;
        // Each balance is converted from its own currency into the account currency and summed.
        // For example, a USD account with 1000 USD and 500 in a currency at rate 1.2 gets cash
        // 1600.
        for (CashBalance cb : accountSummary.getCashBalances()) {
            Currency source = cb.getCurrency();
            cash += currencyConverter.convert(source, target, cb.getBalance());
            unsettled += currencyConverter.convert(source, target, cb.getUnsettled());
            commission_day += currencyConverter.convert(source, target, cb.getCommissionsDay());
            commission_year += currencyConverter.convert(source, target, cb.getCommissionsYear());
        }

        update.setCommissions(commission_day, commission_year);

        // Assigned in both branches and read again after them, when cash is set for accounts that
        // are not TDA_REAL.
        PositionAggregator aggregator;

        if (accountSummary.getMarginingMethod() == MarginingMethod.TDAML) {
            // Under full TDAML futures margining, futures figures come from the FUTURES margin
            // result. Otherwise a TOS aggregator sums futures positions only and adds the futures
            // subaccount balance to its option BP and net liq.
            if (MarginingHelper.isFuturesMarginingFullTdaml(accountSummary)) {
                MarginResult futuresMarginResult = account.getTDAMarginWrapper(currencyConverter, marginingContext)
                    .getMarginResult(MLTradingType.FUTURES, coercedStrikeCalculator, forcePnrCalculation);

                aggregator = new TDAMLFuturesPositionAggregator(currencyConverter, target, pricing, futuresMarginResult,
                    positions);
            } else {
                aggregator = new TOSPositionAggregator(currencyConverter, target, pricing, coercedStrikeCalculator);
                aggregator.aggregate(positions, TOSPositionAggregator.FUTURES_ONLY);
                aggregator.addOptionBP(accountSummary.getFuturesSubaccountBalance());
                aggregator.addNetLiq(accountSummary.getFuturesSubaccountBalance());
            }

            // The rules cache is set up from the summary before calculatedTDAMargin requests the
            // SECURITIES margin result.
            MLRulesCache.getInstance(marginingContext).setUp(accountSummary);
            calculatedTDAMargin(account, currencyConverter, marginingContext,
                aggregator, update, forcePnrCalculation);

        } else {
            // One aggregator is used for two passes. After the FUTURES_ONLY pass its net liq
            // covers futures alone and is kept as futures net liq; the EXCEPT_FUTURES pass then
            // adds the other positions, and the code below reads its values as totals.
            aggregator = new TOSPositionAggregator(currencyConverter, target, pricing, coercedStrikeCalculator);
            aggregator.aggregate(positions, TOSPositionAggregator.FUTURES_ONLY);
            // For example, futures positions worth 2000, a subaccount balance of 5000 and sweeps
            // of 1000 give a futures net liq of 6000.
            double futuresNetLiq = aggregator.getNetLiq()
                + accountSummary.getFuturesSubaccountBalance() - accountSummary.getFuturesSweeps();
            update.setFuturesNetLiq(futuresNetLiq);
            aggregator.aggregate(positions, TOSPositionAggregator.EXCEPT_FUTURES);
            // Option BP is cash plus the BP adjustment plus the aggregated option BP and the
            // futures cash value.
            double option_bp = cash + accountSummary.getBPAdjustment();
            option_bp += aggregator.getOptionBP() + aggregator.getFuturesCashValue();
            update.setOptionBP(option_bp);
            double dtbp = accountSummary.getDTBPRemaining() + accountSummary.getBPAdjustment();
            dtbp += aggregator.getDTBP();
            update.setDTBP(dtbp);
            // Net liq includes unsettled cash and all aggregated positions. For example, cash
            // 10000, unsettled 500 and aggregated 8000 give 18500, and with futures net liq 6000
            // the equity net liq is 12500.
            double netLiq = cash + unsettled;
            netLiq += aggregator.getNetLiq();
            update.setNetLiq(buildNetLiq(netLiq, accountSummary, currencyConverter));
            // EquityNetLiq excludes futures net liq
            update.setEquityNetLiq(netLiq - futuresNetLiq);
            update.setTotalCash(cash + aggregator.getFuturesCashValue());
            update.setUnsettledCashBalance(unsettled);
        }
        // For accounts that are not TDA_REAL, cash and cash balance come from the converted cash
        // sum and the aggregator's futures cash value; in the TDAML branch this replaces the
        // values calculatedTDAMargin set.
        if (account.getType() != AccountType.TDA_REAL) {
            double futuresCashValue = aggregator.getFuturesCashValue();
            update.setCash(cash + futuresCashValue, futuresCashValue);
            update.setCashBalance(cash);
        }
    }

    private boolean useFuturesMarkValue(TosMarginingContext marginingContext, Account account) {
        // All four must hold: the constructor flag, an NgOms account, TDAML margining on the
        // summary, and a global parameter that allows futures mark value in BP.
        return useFuturesMarkValueInBP
                && account.isNgOmsAccount()
                && account.getSummary().getMarginingMethod() == MarginingMethod.TDAML
                && marginingContext.getGlobalParameters().isFuturesMarkValueInBPAllowed();
    }

    private TDAAccountData createTDAAccountData(MarginResult marginResult, PositionAggregator futuresAggregator,
                                                Account account, boolean useFuturesMarkValue) {
        // Account data is read from the projected account of the SECURITIES result, while
        // calculatedTDAMargin takes net liq from the current account.
        AccountBalance accountBalance = marginResult.getProjectedAccount().getAccountBalance();

        TDAAccountData tdaAccountData = account.getTdaAccountData();
        // The builder starts from the account's existing data when there is any, so fields not set
        // below come from that data.
        TDAAccountData.Builder tdaAccountBuilder = tdaAccountData != null ? new TDAAccountData.Builder(tdaAccountData) : new TDAAccountData.Builder();

        boolean ngOmsAccount = account.getAccountKey().isNgOmsAccount();

        double futuresBP = getFutureBp(futuresAggregator, account, useFuturesMarkValue);
        // Futures BP is scaled by the summary's stock BP factor for stock BP but is added unscaled
        // to available funds. For example, stock BP 20000, futures BP 3000 and factor 2 give
        // 26000.
        double stockBP = MLMappingHelper.getStockBP(marginResult) + futuresBP * account.getSummary().getStockBPFactor();
        tdaAccountBuilder.setStockBP(stockBP);
        // Withdrawal funds are set only for NgOms cash accounts, which take both figures from the
        // MMF-inclusive cash amounts; every other account uses the available funds amount for
        // trading.
        if (ngOmsAccount) {
            if (account.getKind().isMargin()) {
                tdaAccountBuilder.setAvailableFundsForTradingWithMmf(accountBalance.getAvailableFundsAmount() + futuresBP);
            } else {
                tdaAccountBuilder.setAvailableFundsForTradingWithMmf(accountBalance.getCashAvailableTradingWithMMF() + futuresBP);
                tdaAccountBuilder.setAvailableFundsForWithdrawalWithMmf(accountBalance.getCashAvailableWithdrawalWithMMF() + futuresBP);
            }
        } else {
            tdaAccountBuilder.setAvailableFundsForTradingWithMmf(accountBalance.getAvailableFundsAmount() + futuresBP);
        }

        double moneyMarketBalance = accountBalance.getMoneyMarketFundAmount();
        tdaAccountBuilder.setMoneyMarketBalance(moneyMarketBalance);
        tdaAccountBuilder.setFuturesBP(futuresBP);
        tdaAccountBuilder.setLongMarginableValue(accountBalance.getLongMarginValue());
        tdaAccountBuilder.setShortMarginableValue(accountBalance.getShortMarginValue());
        if (ngOmsAccount && account.getKind().isMargin()) {
            // temporarily add cash subaccount balance and money market to equity while reading equity values
            double extraCash = account.getCashSubaccountBalance() + moneyMarketBalance;
            accountBalance.addEquity(extraCash);
            tdaAccountBuilder.setMarginEquity(accountBalance.getEquityAmount());
            // The percentage is scaled by 100, so a fraction of 0.35 is stored as 35.
            tdaAccountBuilder.setEquityPercentage(accountBalance.getEquityPercentage() * 100d);
            accountBalance.addEquity(-extraCash);
        } else {
            tdaAccountBuilder.setMarginEquity(accountBalance.getEquityAmount());
            tdaAccountBuilder.setEquityPercentage(accountBalance.getEquityPercentage() * 100d);
        }
        tdaAccountBuilder.setMaintenanceRequirement(accountBalance.getMaintenanceRequirementAmount());
        // All four margin-call entries are built from the same summary and projected balance.
        MarginCallDataBuilder marginCallDataBuilder = new MarginCallDataBuilder(account.getSummary(), accountBalance);
        tdaAccountBuilder.setMaintenanceCall(marginCallDataBuilder.buildMaintenanceCallData());
        tdaAccountBuilder.setRegulationCall(marginCallDataBuilder.buildRegTCallData());
        tdaAccountBuilder.setDayEquityCall(marginCallDataBuilder.buildEquityCallData());
        tdaAccountBuilder.setDayTradingCall(marginCallDataBuilder.buildDTBPCallData());
        tdaAccountBuilder.setLongStockValue(calculateLongMarketValueBySecurityType(marginResult.getProjectedAccount().getPositions()));
        return tdaAccountBuilder.build();
    }

    /**
     * Sums real-time long market value over projected positions whose security type is exactly
     * "Equity", skipping the single CUSIP given in the literal.
     */
    private static double calculateLongMarketValueBySecurityType(List<com.ameritrade.jasom.margins.service.domain.Position> positions) {
            double totalLongMarketValue = 0;
            for (com.ameritrade.jasom.margins.service.domain.Position position : positions) {
                if ("Equity".equals(position.getSecurity().getType()) && !"87399E998".equals(position.getSecurity().getCusip())) {
                    Double tmp = position.getRealTimeLongMarketValue();
                    totalLongMarketValue += tmp;
                }
            }
            return totalLongMarketValue;
    }

    /**
     * Futures net liq is the aggregator's net liq minus sweeps, and equity net liq is the current
     * liquidation value plus sweeps, so sweeps shift between the two parts but leave the total
     * unchanged. For example, aggregator 6000, sweeps 1000 and liquidation 20000 give 5000, 21000
     * and 26000.
     */
    private void calculatedTDAMargin(Account account, CurrencyConverter currencyConverter,
        TosMarginingContext marginingContext, PositionAggregator futuresAggregator, Calculation update, boolean forcePnrCalculation)
    {
        MarginResult marginResult = account.getTDAMarginWrapper(currencyConverter, marginingContext)
            .getMarginResult(MLTradingType.SECURITIES, coercedStrikeCalculator, forcePnrCalculation);
        AccountBalance accountBalance = marginResult.getCurrentAccount().getAccountBalance();
        AccountSummary summary = account.getSummary();

        double futuresNetLiq = futuresAggregator.getNetLiq() - summary.getFuturesSweeps();
        double equityNetLiq = accountBalance.getLiquidationValue() + summary.getFuturesSweeps();
        double netLiq = equityNetLiq + futuresNetLiq;
        // Computed once and used both for the account data and for option BP, so stock BP and
        // option BP include the same futures BP.
        boolean useFuturesMarkValue = useFuturesMarkValue(marginingContext, account);
        TDAAccountData tdaAccountData = createTDAAccountData(marginResult, futuresAggregator, account, useFuturesMarkValue);
        update.setTdaAccountData(tdaAccountData);

        double futuresCashValue = getPreCalculatedFuturesPositionValue(futuresAggregator, account);
        update.setOptionBP(MLMappingHelper.getOptionBP(marginResult)
                + getFutureBp(futuresAggregator, account, useFuturesMarkValue));
        update.setDTBP(MLMappingHelper.getDTBP(marginResult) + futuresAggregator.getDTBP());
        update.setNetLiq(buildNetLiq(netLiq, summary, currencyConverter));
        update.setFuturesNetLiq(futuresNetLiq);
        update.setEquityNetLiq(equityNetLiq);

        StoredRunningValues storedRV = account.getStoredRunningValues();
        // Cash comes from the stored running values rather than from the summary's cash balances;
        // total cash also adds the money market fund amount.
        double cash = storedRV.calculateTotalCashBalance();
        update.setCashBalance(cash);
        update.setCash(cash + futuresCashValue, futuresCashValue);
        update.setTotalCash(cash + futuresCashValue + accountBalance.getMoneyMarketFundAmount());
        // Only cash accounts get an unsettled balance here: net cash minus cash available for
        // trading with MMF.
        if(account.getKind().isCash()) {
            update.setUnsettledCashBalance(accountBalance.getNetCashAmount() - accountBalance.getCashAvailableTradingWithMMF());
        }
    }

    /**
     * Resets green margining of all positions and fills NetLiq.
     *
     * @param account to reset
     */
    private static void resetToGreenMargining(Account account, CurrencyConverter currencyConverter) {
        Collection<Position> positions = account.getPositionsBySystem(AccountSystem.ALL);
        for (Position position : positions) {
            position.resetGreenMargining();
        }
        fillNetLiq(account, currencyConverter);
    }

    private static void fillNetLiq(Account account, CurrencyConverter currencyConverter) {
        // Net liq comes from TDANetLiqCalculator over the summary and TOS positions, and only the
        // net liq of the calculated running values is written.
        double netLiq = TDANetLiqCalculator.calculate(account.getSummary(),
            account.getPositionsBySystem(AccountSystem.TOS));
        account.getCalculatedRunningValues().setNetLiq(buildNetLiq(netLiq, account.getSummary(), currencyConverter));
    }

    public static double[] buildNetLiq(double netLiq, AccountSummary summary, CurrencyConverter currencyConverter) {
        // Slot 0 holds the net liq passed in, and every higher slot is read from the summary in
        // the account currency. With a count of 3, for example, slots 2 and 1 come from the
        // summary and slot 0 is the argument.
        double[] netLiqs = new double[summary.getNetLiqCount()];
        netLiqs[0] = netLiq;
        for (int i = netLiqs.length - 1; i > 0; i--) {
            netLiqs[i] = summary.getNetLiq(i, currencyConverter, summary.getCurrency());
        }
        return netLiqs;
    }

    private void recalculateFuturesMargin(Account account, Calculation update, CurrencyConverter currencyConverter) {
        // Futures margin and regular futures margin are summed over TOS positions, each converted
        // to the account currency with its own conversion rate.
        RiskValues risks = new RiskValues(account);
        for (Position pos: account.getPositionsBySystem(AccountSystem.TOS))
            addPositionRisks(risks, pos, account, currencyConverter);
        update.setFuturesMargin(risks.getValue(RiskField.FUTURES_MARGIN));
        update.setRegularFuturesMargin(risks.getValue(RiskField.REGULAR_FUTURES_MARGIN));
    }

    private void addPositionRisks(RiskValues risks, Position pos, Account account, CurrencyConverter currencyConverter) {
        Currency target = account.getCurrency();
        double rate = currencyConverter.getConversionRate(pos.getCurrency(), target);
        addRisksTo(risks, pos, rate);
    }

    private void addRisksTo(RiskValues risks, Position position, double rate) {
        Instrument instrument = position.getUnderlying().getInstrument();
        // A forex underlying sets both futures margin fields to NaN and adds nothing for this
        // position.
        if (instrument.isForex()) {
            risks.setValue(RiskField.FUTURES_MARGIN, Double.NaN);
            risks.setValue(RiskField.REGULAR_FUTURES_MARGIN, Double.NaN);
            return;
        }
        // Futures add their margin and projected regular margin scaled by the rate; for example, a
        // margin of 4000 at rate 0.8 adds 3200. Other instruments add zero.
        if (instrument.isFuture()) {
            double margin = position.getMargin();
            double regularMargin = position.getProjectedMargining().getRegularMargin(coercedStrikeCalculator);
            risks.addValue(RiskField.FUTURES_MARGIN, rate * margin);
            risks.addValue(RiskField.REGULAR_FUTURES_MARGIN, rate * regularMargin);
        } else {
            risks.addValue(RiskField.FUTURES_MARGIN, 0.0);
            risks.addValue(RiskField.REGULAR_FUTURES_MARGIN, 0.0);
        }
    }

    private void recalculateTOSPositionMargin(Account account) {
        // Recalculate TOS position margins
        for (Position position : account.getPositionsBySystem(AccountSystem.TOS)) {
            position.recalculateTDAMargin(coercedStrikeCalculator);
        }
        recalculateCrossPositionMargin(account);
    }

    private void recalculateCrossPositionMargin(Account account) {
        // Built on first use when recalculate runs on an account that has no calculator yet.
        if (account.cross_position_mc == null)
            initCrossPositionMarginCalculator(account);
        account.cross_position_mc.recalculateCrossPositionMargin();
    }

    private void initCrossPositionMarginCalculator(Account account) {
        Collection<Position> tos_positions = account.getPositionsBySystem(AccountSystem.TOS);
        // Only the projected margining of TOS positions takes part in cross-position margining.
        List<PositionMargining> marginings = new ArrayList<PositionMargining>(tos_positions.size());
        for (Position position : tos_positions)
            marginings.add(position.getProjectedMargining());
        account.cross_position_mc = new CrossPositionMarginingCalculator(
            account.getSummary(), marginings, coercedStrikeCalculator);
    }

    private static double getFutureBp(PositionAggregator futuresAggregator, Account account,
                                         boolean useFuturesMarkValue) {
        // Futures BP starts from the aggregator's option BP. Unless futures margining is full
        // TDAML, it also adds either the futures mark value or the precalculated futures position
        // value.
        double futureBp = futuresAggregator.getOptionBP();
        if (!MarginingHelper.isFuturesMarginingFullTdaml(account.getSummary())) {
            futureBp += useFuturesMarkValue ?
                    futuresAggregator.getFuturesMarkValue()
                    : getPreCalculatedFuturesPositionValue(futuresAggregator, account);
        }
        return futureBp;
    }

    private static double getPreCalculatedFuturesPositionValue(PositionAggregator futuresAggregator, Account account) {
        // NgOms accounts compute the value from account balances as futures cash swept minus
        // futures subaccount balance (for example 7000 - 5000 = 2000); other accounts use the
        // aggregator's futures cash value.
        return account.isNgOmsAccount() ?
                account.getFuturesCashSweeped() - account.getFuturesSubaccountBalance()
                : futuresAggregator.getFuturesCashValue();
    }
}
