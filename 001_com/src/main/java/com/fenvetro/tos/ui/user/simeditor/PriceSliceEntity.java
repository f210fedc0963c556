/*
 * Holds one price slice of an analysis: a simulated underlying price, a price rule, and the last
 * calculation result delivered for them. Recalculation builds an AnalysisArgument from the model's
 * defaults plus this slice's price, rule and PNR-accomplishable underlyings, then hands it to the
 * model together with this entity. Stress mode skips the argument and calls calculateUmdr instead.
 * setResult stores the result and takes the stock price, forex view and PNR map from it. Greeks,
 * P/L, margin and BP effect are read from that result, falling back to NaN, null, false, an empty
 * list or USD until a result is set.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.ameritrade.jasom.margins.service.domain.Security;
import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingResult;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.MarginingMethod;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.math.AbstractInstrumentPricing;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.PositionMarginContext;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.RiskBasedMarginingResult;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.math.analysis.AnalysisArgument;
import com.fenvetro.tos.math.analysis.AnalysisCachingPricing;
import com.fenvetro.tos.math.analysis.AnalysisCalculationResult;
import com.fenvetro.tos.math.analysis.AnalysisEprPriceHolder;
import com.fenvetro.tos.math.analysis.AnalysisPriceRule;
import com.fenvetro.tos.math.analysis.AnalysisPriceRuleOffsetMode;
import com.fenvetro.tos.math.analysis.Pricer;
import com.fenvetro.tos.tda.margin.mapping.MLSecurityMapper;
import com.fenvetro.tos.ui.user.pstate.ForexPositionEntity;
import com.fenvetro.tos.ui.user.pstate.GreeksEntity;
import com.fenvetro.tos.ui.user.pstate.PLEntity;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.thread.AnalysisCalculationListener;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class PriceSliceEntity implements GreeksEntity, PLEntity {
    private final AnalysisModel model;
    private final CoercedStrikeCalculator coercedStrikeCalculator;
    private double stockPrice;
    private AnalysisPriceRule rule = AnalysisPriceRule.LIVE_PRICE;
    /**
     * Rule that was in effect before the most recent change of offset mode; offset-only edits
     * within one mode leave it unchanged.
     */
    private AnalysisPriceRule previousModeRule = AnalysisPriceRule.LIVE_PRICE;
    /**
     * Raised by markForRecalculation, which setResult triggers when the PNR underlying key set
     * changes; only resetRecalculationFlag clears it.
     */
    private boolean recalculationRequired;
    private AnalysisCalculationResult result;

    private ForexPositionEntity forexPositionEntity = ForexPositionEntity.EMPTY;

    /**
     * Underlying symbol to EPR price holder, copied into every AnalysisArgument; empty until the
     * first result arrives.
     */
    private Map<String, AnalysisEprPriceHolder> pnrAccomplishableUnderlyingToEprs = Collections.emptyMap();

    public PriceSliceEntity(AnalysisModel model, CoercedStrikeCalculator coercedStrikeCalculator) {
        this.model = model;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
    }

    public double getStockPrice() {
        return stockPrice;
    }

    public void setStockPrice(double stockPrice) {
        this.stockPrice = stockPrice;
    }

    public AnalysisPriceRule getPriceRule() {
        return rule;
    }

    private void setPnrAccomplishableUnderlyings(Map<String, AnalysisEprPriceHolder> newPnrUnderlyings) {
        // The old key set is captured before the field is replaced. Only keys are compared, so {A}
        // to {A, B} marks recalculation, while {A} with a new holder for A does not.
        Set<String> previousPnrUnderlyings = pnrAccomplishableUnderlyingToEprs.keySet();
        pnrAccomplishableUnderlyingToEprs = Collections.unmodifiableMap(newPnrUnderlyings);
        if (!CollectionUtils.isEqualCollection(previousPnrUnderlyings, newPnrUnderlyings.keySet())) {
            markForRecalculation();
        }
    }

    public void setPriceRule(AnalysisPriceRule priceRule) {
        // Example: moving from an EPR-mode rule to a rule in another mode stores the EPR rule
        // here; a later offset change in the new mode keeps it.
        if (rule.getOffsetMode() != priceRule.getOffsetMode())
            previousModeRule = rule;
        rule = priceRule;
        // Runs after the assignment, so a new EPR-mode rule may have its offset rewritten at once.
        normalizeOffset();
    }

    public AnalysisPriceRule getPreviousModeRule() {
        return previousModeRule;
    }
    /**
     * Order matters: the forex view is built from the result's account, converter and positions.
     * The stock price is taken from the result before the PNR map is swapped. A null result throws
     * at result.getAccount().
     */
    public void setResult(AnalysisCalculationResult result) {
        this.result = result;
        forexPositionEntity = ForexPositionEntity.getInstance(result.getAccount(), result.getCurrencyConverter(),
                result.getPositions(),
                this);
        // Overwrites any price set earlier through setStockPrice.
        setStockPrice(result.getPrice());
        Map<String, AnalysisEprPriceHolder> newPnrUnderlyings = result.getPnrAccomplishableUnderlyings();
        setPnrAccomplishableUnderlyings(newPnrUnderlyings);
    }

    @Override
    public Currency getCurrency() {
        // USD is the default until a result exists.
        return result != null ? result.getCurrency() : Currency.USD;
    }

    public boolean isForex() {
        return ForexPositionEntity.isForex(this);
    }

    public Instrument getUnderlyingInstrument() {
        if (result == null)
            return null;
        List<Position> positionList = result.getPositions();
        if (positionList == null || positionList.isEmpty())
            return null;
        // Uses the underlying of the first position only.
        return positionList.get(0).getUnderlying().getInstrument();
    }

    public String getSymbol() {
        return model.getWeightedSymbol();
    }

    /**
     * The model's offset is clamped to the given range and applied through setPriceRule, so EPR
     * normalization still follows. Example: model offset 12, range 0 to 10 gives 10. Because the
     * maximum is applied last, min 5 with max 3 gives 3.
     */
    public void recalculateOffset(double minOffset, double maxOffset) {
        double offset = model.calculateOffset(createAnalysisArgument());
        offset = Math.max(offset, minOffset);
        offset = Math.min(offset, maxOffset);
        setPriceRule(getPriceRule().withOffset(offset));
    }

    public void recalculate() {
        recalculateImpl(null);
    }

    public void recalculateAndNotify(AnalysisCalculationListener listeners) {
        recalculateImpl(Collections.singleton(listeners));
    }

    /**
     * A null listener set selects the model's two-argument calculate; stress mode passes the set,
     * null or not, straight to calculateUmdr.
     */
    private void recalculateImpl(@Nullable Set<AnalysisCalculationListener> listeners) {
        // Normalizes first so the argument built below carries the corrected offset.
        normalizeOffset();
        if (model.isStressMode()) {
            model.calculateUmdr(this, listeners);
        } else {
            AnalysisArgument analysisArgument = createAnalysisArgument();
            if (listeners == null) {
                model.calculate(analysisArgument, this);
            } else {
                model.calculate(analysisArgument, this, listeners);
            }
        }
    }

    public boolean isRecalculationRequired() {
        return recalculationRequired;
    }

    public void resetRecalculationFlag() {
        recalculationRequired = false;
    }

    public void markForRecalculation() {
        recalculationRequired = true;
    }

    /**
     * Starts from the model's argument, then overrides price, rule and PNR map with this slice's
     * values.
     */
    private AnalysisArgument createAnalysisArgument() {
        AnalysisArgument argument = model.createAnalysisArgument();
        argument.setPrice(getStockPrice());
        argument.setPriceRule(getPriceRule());
        argument.setPnrAccomplishableUnderlyings(pnrAccomplishableUnderlyingToEprs);
        return argument;
    }

    public List<PositionMargining> getPositionMarginings() {
        return result == null ? Collections.<PositionMargining>emptyList() : result.getPositionMarginings();
    }

    public List<Position> getPositions() {
        // Positions come from the model rather than the stored result, so they are available
        // before any calculation.
        return model.getMarginedPositions();
    }

    public Collection<OrderDataNode> getSimulatedTrades() {
        return model.getActiveTrades();
    }

    public ForexPositionEntity getForexPositionEntity() {
        return forexPositionEntity;
    }

    public AbstractInstrumentPricing getPricing() {
        return result == null ? AnalysisCachingPricing.NAN : result.getPricing();
    }

    @Override
    public double getDelta() {
        return result == null ? Double.NaN : result.getGreeks().getDelta();
    }

    @Override
    public double getGamma() {
        return result == null ? Double.NaN : result.getGreeks().getGamma();
    }

    @Override
    public double getTheta() {
        return result == null ? Double.NaN : result.getGreeks().getTheta();
    }

    @Override
    public double getVega() {
        return result == null ? Double.NaN : result.getGreeks().getVega();
    }

    @Override
    public double getPLOpen(PlDisplayMethod plDisplayMethod) {
        return result == null ? Double.NaN : result.getPLOpen();
    }

    @Override
    public double getPLPercent(PlDisplayMethod plDisplayMethod) {
        return result == null ? Double.NaN : result.getPLPercent();
    }

    @Override
    public double getPLDay() {
        return result == null ? Double.NaN : result.getPLDay();
    }

    @Override
    public double getPLYear() {
        return result == null ? Double.NaN : result.getPLYear();
    }

    public Account getAccount() {
        return result == null ? null : result.getAccount();
    }

    public double getNetLiq() {
        return result == null ? Double.NaN : result.getNetLiq();
    }

    public double getMargin() {
        return result == null ? Double.NaN : result.getMargin();
    }

    public double getBPEffect() {
        return result == null ? Double.NaN : result.getBPEffect();
    }

    public boolean isIntradayFuturesMarginingApplied() {
        if (result == null) {
            return false;
        }
        // Intraday futures margining is inferred whenever the margin differs from the regular
        // margin under TosMath.equals.
        return !TosMath.equals(result.getMargin(), result.getRegularMargin());
    }
    public boolean isStressMode() {
        return model.isStressMode();
    }

    /**
     * Scales the risk-based result's margin for the instrument by qty over that result's own
     * quantity. Example: margin 500 for quantity 10 and qty 4 gives 500 * 4 / 10 = 200. A qty of 0
     * returns 0 before any lookup. If no risk-based result is found, the value is NaN.
     */
    public double getMargin(Instrument instrument, double qty) {
        if (qty == 0)
            return 0;
        RiskBasedMarginingResult r = findRiskBasedResult(instrument);
        return (r == null) ? Double.NaN :
                r.getMargin(instrument, coercedStrikeCalculator) * qty / r.getQuantity(instrument, coercedStrikeCalculator);
    }

    /**
     * Same scaling as getMargin(Instrument, double), applied to the BP effect.
     */
    public double getBPEffect(Instrument instrument, double qty) {
        if (qty == 0)
            return 0;
        RiskBasedMarginingResult r = findRiskBasedResult(instrument);
        return (r == null) ? Double.NaN :
                r.getBPEffect(instrument, coercedStrikeCalculator) * qty / r.getQuantity(instrument, coercedStrikeCalculator);
    }

    /**
     * Sums the margin of every position margining whose underlying matches, giving 0.0 when none
     * match. Objects.equals lets a null underlying match marginings with a null symbol.
     */
    public double getMargin(String underlying) {
        if (result == null)
            return Double.NaN;

        double margin = 0.0;
        // Unlike getBPEffect(String), this also returns NaN when the result has no position list.
        if (result.getPositions() == null)
            return Double.NaN;

        for (PositionMargining pm : result.getPositionMarginings()) {
            if (!Objects.equals(pm.getUnderlyingSymbol(), underlying)) {
                continue;
            }

            margin += pm.getMargin(coercedStrikeCalculator);
        }
        return margin;
    }

    /**
     * Sums matching BP effects. No check is made on the result's position list.
     */
    public double getBPEffect(String underlying) {
        if (result == null)
            return Double.NaN;

        double bpEffect = 0.0;
        for (PositionMargining pm : result.getPositionMarginings()) {
            if (!Objects.equals(pm.getUnderlyingSymbol(), underlying)) {
                continue;
            }

            bpEffect += pm.getBPEffect(coercedStrikeCalculator);
        }
        return bpEffect;
    }

    /**
     * Returns true as soon as any margining on this underlying reports intraday futures margining.
     */
    public boolean isIntradayFuturesMarginingApplied(String underlying) {
        if (result == null)
            return false;

        for (PositionMargining pm : result.getPositionMarginings()) {
            if (Objects.equals(pm.getUnderlyingSymbol(), underlying) &&
                    MarginingHelper.isIntradayFuturesMarginingApplied(pm, coercedStrikeCalculator))
                return true;
        }
        return false;
    }

    /**
     * Gives implied volatility only for positions that pass hasTDAPosition; all other cases give
     * NaN.
     */
    public double getVolatility(AccountKey accountKey, Instrument instrument) {
        if (!hasTDAPosition(accountKey, instrument))
            return Double.NaN;
        Security security = findSecurity(instrument);
        return security == null ? Double.NaN : security.getQuote().getImpliedVolatility();
    }

    public double getYield(AccountKey accountKey, Instrument instrument) {
        if (!hasTDAPosition(accountKey, instrument))
            return Double.NaN;
        Security security = findSecurity(instrument);
        return security == null ? Double.NaN : security.getQuote().getImpliedYield();
    }

    /**
     * The result check comes first because findSecurity dereferences result without a null check.
     * Future options and non-options are excluded, as are accounts with a different key or a
     * margining method other than TDAML.
     */
    private boolean hasTDAPosition(AccountKey accountKey, Instrument instrument) {
        if (result == null)
            return false;
        if (!instrument.isOption())
            return false;
        if (instrument.isFutureOption())
            return false;
        return getAccount() != null && Objects.equals(getAccount().getAccountKey(), accountKey) && getAccount().getMarginingMethod() == MarginingMethod.TDAML;
    }

    @Nullable
    private Security findSecurity(Instrument instrument) {
        // Builds the security from the first margining whose underlying matches, through its
        // wrapper's security mapper, and returns null if none match.
        for (PositionMargining pm : result.getPositionMarginings()) {
            PositionMarginContext pmc = pm.getPositionMarginContext();
            if (!Objects.equals(pm.getUnderlyingSymbol(), instrument.getUnderlyingSymbol())) {
                continue;
            }
            final TDAMarginWrapper tdaMarginWrapper = pmc.getWrapper();
            final MLSecurityMapper securityMapper = tdaMarginWrapper.getAccountMapper(pmc.getGlobalParameters(), coercedStrikeCalculator).getSecurityMapper();
            return securityMapper.createSecurity(instrument);
        }
        return null;
    }
    private RiskBasedMarginingResult findRiskBasedResult(Instrument instrument) {
        // Returns null when there is no result or account, when the account id is -1, or when the
        // instrument has no price (NaN).
        if (result == null || result.getAccount() == null || result.getAccount().getAccountId() == -1 || Double.isNaN(result.getPricing().getPrice(instrument))) {
            return null;
        }

        for (PositionMargining p : result.getPositionMarginings()) {
            if (!Objects.equals(p.getUnderlyingSymbol(), instrument.getUnderlyingSymbol())) {
                continue;
            }
            MarginingResult r = p.getResult();
            // Matching marginings with other result types are skipped, so a later margining on the
            // same underlying can still supply the risk-based result.
            if (r instanceof RiskBasedMarginingResult) {
                return (RiskBasedMarginingResult) r;
            }
        }
        return null;
    }

    /**
     * Acts only in EPR offset mode. If the current offset prices the underlying below zero, the
     * rule's offset is replaced with one that Pricer.calcOffset derives from an argument priced at
     * 0. previousModeRule is left untouched.
     */
    private void normalizeOffset() {
        if (rule.getOffsetMode() == AnalysisPriceRuleOffsetMode.EPR) {
            AnalysisArgument argument = createAnalysisArgument();
            double price = Pricer.calcPrice(argument, Pricer.getInitialPrice(argument));
            if (price < 0) {
                argument.setPrice(0);
                rule = rule.withOffset(Pricer.calcOffset(argument));
            }
        }
    }
}
