/*
 * Holds everything one analysis run reads. The analysed symbol instrument with its parameters, the
 * options model, the interest settings and the beta-weight and stress flags are fixed at
 * construction. Dates, price rule, steps, account, margin, net-liq and commission flags, and the
 * lists of positions, balances and trades can change through setters. It also serves as an
 * AnalysisMarginContextDataProvider, exposing EPR price holders per underlying and PM special
 * rules through a replaceable function. isMarginRequired and isShowMarginAtEprEnabled combine the
 * flags with the account id, account kind and margining strategy.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.mrp.TDAPMSpecialRule;
import com.fenvetro.tos.enums.AccountKind;
import com.fenvetro.tos.math.OptionsModel;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * The mutable class representing input data for analysis.
 */
public class AnalysisArgument implements AnalysisMarginContextDataProvider {
    private final boolean betaWeight;
    private final boolean stressMode;

    private final Instrument symbolInstrument;
    private final AnalysisParameters symbolParam;
    private final boolean interestFixed;

    private final double interestRate;

    private final OptionsModel optionsModel;

    /**
     * Default price rule until setPriceRule replaces it.
     */
    private AnalysisPriceRule rule = AnalysisPriceRule.LIVE_PRICE;
    private double volatilityStep;
    private int daysStep;

    private long time;
    /**
     * Both day fields are epoch milliseconds taken from AnalysisCalculator.today() when the object
     * is built, not when they are read.
     */
    private long calculationDay = AnalysisCalculator.today().getTime();
    private ProbabilityType probabilityType;
    private long probabilityDay = AnalysisCalculator.today().getTime();

    /**
     * NaN until setPrice is called.
     */
    private double price = Double.NaN;

    private boolean commissionsRequired;

    private Account account;
    private boolean marginRequired;
    private boolean netLiqRequired;
    private GlobalParameters gp = GlobalParameters.DEFAULT;
    private MarginingContextStrategy marginingContextStrategy = MarginingContextStrategy.DEFAULT;

    private List<Position> marginedPositions = Collections.emptyList();
    private List<Balance> balances = Collections.emptyList();
    private List<ForexAnalysisDataProvider> forexBalances = Collections.emptyList();

    private List<OrderData> positionCloseTrades = Collections.emptyList();
    private List<OrderData> simulatedTrades = Collections.emptyList();
    private List<OrderData> exerciseTrades = Collections.emptyList();

    private Map<String, AnalysisEprPriceHolder> pnrAccomplishableUnderlyingToEprs = Collections.emptyMap();

    /**
     * Default returns an empty rule list for any account and symbol.
     */
    private BiFunction<AccountSummary, String, Collection<TDAPMSpecialRule>> pmSpecialRulesFunction = (acc, symbol) -> Collections.emptyList();

    /**
     * Copies every field by reference, so the copy shares its lists, map, function, account and
     * parameters with the source. Calling a setter on the copy replaces only the copy's reference.
     * Changes made inside a shared mutable list are visible to both objects.
     */
    public AnalysisArgument(AnalysisArgument argument) {
        this.betaWeight = argument.betaWeight;
        this.stressMode = argument.stressMode;
        this.symbolInstrument = argument.symbolInstrument;
        this.symbolParam = argument.symbolParam;
        this.interestFixed = argument.interestFixed;
        this.interestRate = argument.interestRate;
        this.optionsModel = argument.optionsModel;
        this.rule = argument.rule;
        this.volatilityStep = argument.volatilityStep;
        this.daysStep = argument.daysStep;
        this.time = argument.time;
        this.calculationDay = argument.calculationDay;
        this.probabilityType = argument.probabilityType;
        this.probabilityDay = argument.probabilityDay;
        this.price = argument.price;
        this.commissionsRequired = argument.commissionsRequired;
        this.account = argument.account;
        this.marginRequired = argument.marginRequired;
        this.netLiqRequired = argument.netLiqRequired;
        this.gp = argument.gp;
        this.marginedPositions = argument.marginedPositions;
        this.balances = argument.balances;
        this.forexBalances = argument.forexBalances;
        this.positionCloseTrades = argument.positionCloseTrades;
        this.simulatedTrades = argument.simulatedTrades;
        this.exerciseTrades = argument.exerciseTrades;
        this.pnrAccomplishableUnderlyingToEprs = argument.pnrAccomplishableUnderlyingToEprs;
        this.pmSpecialRulesFunction = argument.pmSpecialRulesFunction;
        this.marginingContextStrategy = argument.marginingContextStrategy;
    }

    /**
     * Every field not set here keeps its declared default: LIVE_PRICE rule, NaN price, today's
     * dates, empty collections and the DEFAULT strategy and global parameters.
     */
    public AnalysisArgument(boolean betaWeight, Instrument symbolInstrument, AnalysisParameters symbolParam,
                            OptionsModel optionsModel, boolean interestFixed, double interestRate, boolean stressMode) {
        this.betaWeight = betaWeight;
        this.stressMode = stressMode;
        this.symbolInstrument = symbolInstrument;
        this.symbolParam = symbolParam;
        this.optionsModel = optionsModel;
        this.interestFixed = interestFixed;
        this.interestRate = interestRate;
    }

    public long getCalculationDay() {
        return calculationDay;
    }

    /**
     * The Date overload converts to milliseconds and delegates to the long setter.
     */
    public void setCalculationDay(@NotNull Date calculationDay) {
        setCalculationDay(calculationDay.getTime());
    }

    public void setCalculationDay(long calculationDay) {
        this.calculationDay = calculationDay;
    }

    public long getProbabilityDay() {
        return probabilityDay;
    }

    public void setProbabilityDay(@NotNull Date probabilityDay) {
        this.probabilityDay = probabilityDay.getTime();
    }

    public ProbabilityType getProbabilityType() {
        return probabilityType;
    }

    public void setProbabilityType(ProbabilityType probabilityType) {
        this.probabilityType = probabilityType;
    }

    @NotNull
    public AnalysisPriceRule getRule() {
        return rule;
    }

    public void setPriceRule(@NotNull AnalysisPriceRule rule) {
        this.rule = rule;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isMarginRequired() {
        // The flag alone is not enough: an account whose id is -1 disables margin even when
        // marginRequired is true. With no account, the flag decides.
        return marginRequired && (account == null || account.getAccountId() != -1);
    }

    public void setMarginRequired(boolean marginRequired) {
        this.marginRequired = marginRequired;
    }

    public boolean isShowMarginAtEprEnabled() {
        // All four conditions must hold: the strategy is ANALYZE, which only enableEprPriceMoves
        // or a copy sets; margin is required; the symbol is eligible; and the account is absent or
        // is of kind RB_MARGIN, MARGIN or DAY_TRADE.
        return marginingContextStrategy == MarginingContextStrategy.ANALYZE &&
                isMarginRequired() &&
                symbolEligibleForEprPriceMoves() &&
                (account == null ||
                        account.getKind() == AccountKind.RB_MARGIN ||
                        account.getKind() == AccountKind.MARGIN ||
                        account.getKind() == AccountKind.DAY_TRADE);
    }

    private boolean symbolEligibleForEprPriceMoves() {
        // A missing symbol instrument counts as eligible. Otherwise only equities and equity
        // options are.
        return symbolInstrument == null ||
                symbolInstrument.isEquity() ||
                symbolInstrument.isEquityOption();
    }

    /**
     * One-way switch: nothing in this class sets the strategy back to DEFAULT.
     */
    public void enableEprPriceMoves() {
        this.marginingContextStrategy = MarginingContextStrategy.ANALYZE;
    }

    public void setPmSpecialRulesFunction(BiFunction<AccountSummary, String, Collection<TDAPMSpecialRule>> pmSpecialRulesFunction) {
        this.pmSpecialRulesFunction = pmSpecialRulesFunction;
    }

    public void setPnrAccomplishableUnderlyings(Map<String, AnalysisEprPriceHolder> pnrAccomplishableUnderlyings) {
        // Stores an unmodifiable view, not a copy, so later changes the caller makes to its own
        // map still show through.
        pnrAccomplishableUnderlyingToEprs = Collections.unmodifiableMap(pnrAccomplishableUnderlyings);
    }

    public boolean isNetLiqRequired() {
        return netLiqRequired;
    }

    public void setNetLiqRequired(boolean netLiqRequired) {
        this.netLiqRequired = netLiqRequired;
    }

    @NotNull
    public GlobalParameters getGlobalParameters() {
        return gp;
    }

    public void setGlobalParameters(@NotNull GlobalParameters gp) {
        this.gp = gp;
    }

    public boolean isCommissionsRequired() {
        return commissionsRequired;
    }

    public void setCommissionsRequired(boolean commissionsRequired) {
        this.commissionsRequired = commissionsRequired;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    @NotNull
    public List<Balance> getBalances() {
        return balances;
    }

    public void setBalances(@NotNull List<Balance> balances) {
        this.balances = balances;
    }

    @NotNull
    public List<ForexAnalysisDataProvider> getForexBalances() {
        return forexBalances;
    }

    public void setForexBalances(@NotNull List<ForexAnalysisDataProvider> forexBalances) {
        this.forexBalances = forexBalances;
    }

    @NotNull
    public List<OrderData> getPositionCloseTrades() {
        return positionCloseTrades;
    }

    public void setPositionCloseTrades(@NotNull List<OrderData> positionCloseTrades) {
        this.positionCloseTrades = positionCloseTrades;
    }

    @NotNull
    public List<OrderData> getSimulatedTrades() {
        return simulatedTrades;
    }

    public void setSimulatedTrades(@NotNull List<OrderData> simulatedTrades) {
        this.simulatedTrades = simulatedTrades;
    }

    @NotNull
    public List<OrderData> getExerciseTrades() {
        return exerciseTrades;
    }

    public void setExerciseTrades(@NotNull List<OrderData> exerciseTrades) {
        this.exerciseTrades = exerciseTrades;
    }

    @NotNull
    public List<Position> getMarginedPositions() {
        return marginedPositions;
    }

    public void setMarginedPositions(@NotNull List<Position> marginedPositions) {
        // Like the EPR map this is wrapped in an unmodifiable view, while the other list setters
        // store the list exactly as given.
        this.marginedPositions = Collections.unmodifiableList(marginedPositions);
    }

    public boolean isForex() {
        return symbolInstrument != null && symbolInstrument.isForex();
    }

    public boolean isProduct() {
        return symbolInstrument != null && symbolInstrument.isProduct();
    }

    public boolean isBetaWeight() {
        return betaWeight;
    }

    public boolean isStressMode() {
        return stressMode;
    }

    public String getSymbol() {
        // Returns null when there is no symbol instrument; AnalysisCachingPricing skips such
        // arguments when building its symbol map.
        return symbolInstrument == null ? null : symbolInstrument.getSymbol();
    }

    public Instrument getSymbolInstrument() {
        return symbolInstrument;
    }

    public AnalysisParameters getSymbolParam() {
        return symbolParam;
    }

    public boolean isInterestFixed() {
        return interestFixed;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public OptionsModel getOptionsModel() {
        return optionsModel;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getVolatilityStep() {
        return volatilityStep;
    }

    public void setVolatilityStep(double volatilityStep) {
        this.volatilityStep = volatilityStep;
    }

    public int getDaysStep() {
        return daysStep;
    }

    public void setDaysStep(int daysStep) {
        this.daysStep = daysStep;
    }

    public MarginingContextStrategy getMarginingContextStrategy() {
        return marginingContextStrategy;
    }

    @Override
    public Map<String, AnalysisEprPriceHolder> getPnrAccomplishableUnderlyingToEprs() {
        // Wraps the already unmodifiable stored view again, so callers cannot modify the returned
        // map.
        return Collections.unmodifiableMap(pnrAccomplishableUnderlyingToEprs);
    }

    @Override
    public Collection<TDAPMSpecialRule> getPmSpecialRules(AccountSummary account, String symbol) {
        // Result comes entirely from the function given to setPmSpecialRulesFunction, or an empty
        // list by default.
        return pmSpecialRulesFunction.apply(account, symbol);
    }
}
