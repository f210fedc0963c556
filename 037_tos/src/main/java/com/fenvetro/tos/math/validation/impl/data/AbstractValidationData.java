/*
 * Builds validation figures for an account and a set of new orders by comparing each margin before
 * and after those orders: option, stock, day-trading, forex and futures buying power, futures BP
 * effects, and futures net-liquidation requirements. Each public getter computes its value once on
 * first call and caches it in a field that stays null until then; later calls return the cached
 * value, including a cached NaN. Per-symbol margin comes from the position marginer, which is
 * asked for original or resulting margining. Money amounts are converted to the account's currency
 * with getConversionRate. NaN inputs are reported to the issues collector under a node named after
 * the value being built.
 */
package com.fenvetro.tos.math.validation.impl.data;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.margining.MarginingBPNumber;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.mrp.FuturesMarginProfileParameter;
import com.fenvetro.tos.data.mrp.FuturesMarginProfilePriorityResolver;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.enums.Currency;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.MarginingHelper;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.analysis.PnrToEprDirection;
import com.fenvetro.tos.math.analysis.SimulatedPositionHelper;
import com.fenvetro.tos.math.validation.ValidationData;
import com.fenvetro.tos.math.validation.ValidationNumberSet;
import com.fenvetro.tos.math.validation.impl.features.OrderFeature;
import com.fenvetro.tos.math.validation.impl.positionmargining.ValidationPositionMarginer;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Help class containing common implementation details for ValidationData implementations
 */
abstract class AbstractValidationData implements ValidationData {
    /**
     * Collaborators set once in the constructor; all later calculations read from them.
     */
    protected final Account account;
    protected final Map<String, Instrument> instruments;
    protected final ValidationPositionMarginer positionMarginer;
    protected final CurrencyConverter currencyConverter;
    protected final Map<String, Position> allPositions;
    protected final Set<OrderFeature> orderFeatures;
    protected final TosMarginingContext marginingContext;
    protected final GlobalParameters gp;
    protected final IssuesCollector issuesCollector;
    protected final CoercedStrikeCalculator coercedStrikeCalculator;

    /**
     * Lazily built caches: null means not yet computed, and a NaN value stays cached so it is not
     * computed again.
     */
    protected MarginNumberSet bpOption;
    protected MarginNumberSet bpStock;
    protected MarginNumberSet dtbp;
    protected MarginNumberSet bpForex;
    protected MarginNumberSet futuresMargin;
    protected MarginingBPNumber originalForexBp;
    protected MarginingBPNumber resultingForexBp;
    protected MarginingBPNumber originalFuturesMargin;
    protected MarginingBPNumber resultingFuturesMargin;
    protected Double regularFuturesBpEffect;
    protected Double futuresBpEffect;
    protected Double futuresNetLiqReq;
    protected Double futuresOptionsNetLiqReq;
    protected Double futuresIraNetLiqReq;

    /**
     * Left non-final; isSingleOrderPnrRisky only looks at the risk when this list holds exactly
     * one order.
     */
    protected List<OrderData> newOrders;
    /**
     * Holds the last PNR-risk result and is returned as is when the single-order check does not
     * apply, so it stays false unless some earlier call or subclass set it.
     */
    protected boolean isPnrRisky;

    @Override
    public boolean isSingleOrderPnrRisky() {
       // Needs exactly one new order and an account kind that MarginingHelper accepts for the
       // platform data center; with two orders or an unsuitable kind, nothing is recalculated.
       if (newOrders.size() == 1 && MarginingHelper.accountKindSuitableForPnrRiskiness(account.getKind(), gp.getPlatformDc())){
            OrderData order = newOrders.get(0);
            Instrument ui = order.getUnderlyingInstrument();
            // Only underlyings whose type reports isRBMUnderlying are checked; for any other type
            // the stored flag is returned unchanged.
            if (ui.getType().isRBMUnderlying()) {
                PositionMargining posMar = positionMarginer.getResultingMarginingForPNR(ui.getSymbol());
                // Risky means the simulated resulting margining for the underlying can reach PNR
                // in some direction; a NONE direction gives false.
                isPnrRisky = SimulatedPositionHelper.getPnrReachableDirection(posMar, coercedStrikeCalculator)
                        != PnrToEprDirection.NONE;
            }
        }
        return isPnrRisky;
    }

    protected AbstractValidationData(
        Account account,
        Map<String, Position> affectedPositions,
        Map<String, Instrument> instruments,
        ValidationPositionMarginer positionMarginer,
        CurrencyConverter currencyConverter,
        Set<OrderFeature> orderFeatures,
        IssuesCollector issuesCollector,
        TosMarginingContext marginingContext,
        CoercedStrikeCalculator coercedStrikeCalculator,
        List<OrderData> newOrders
        )
    {
        // Global parameters are read from the margining context rather than passed in separately,
        // so they always match that context.
        this.gp = marginingContext.getGlobalParameters();
        this.account = account;
        // The affected positions become allPositions, whose key set drives the forex-delta check
        // and the futures BP-effect loops.
        this.allPositions = affectedPositions;
        this.marginingContext = marginingContext;
        this.instruments = instruments;
        this.positionMarginer = positionMarginer;
        this.currencyConverter = currencyConverter;
        this.orderFeatures = orderFeatures;
        this.issuesCollector = issuesCollector;
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        this.newOrders = newOrders;
    }

    /**
     * Rate for turning an amount in the symbol's instrument currency into the currency the account
     * summary assigns to it. The symbol must be a key of instruments, otherwise the get returns
     * null and getCurrency throws. A NaN rate is recorded but still returned, so it makes any
     * product with it NaN.
     */
    protected double getConversionRate(String symbol) {
        Currency from = instruments.get(symbol).getCurrency();
        Currency to = account.getSummary().getCurrencyFor(from);
        double result = currencyConverter.getConversionRate(from, to);
        if (Double.isNaN(result))
            issuesCollector.recordProblem("ConversionRate from:" + from + " to:" + to + " is NaN");
        return result;
    }

    /**
     * Default for margin systems without option BP; getOptionBP combines these three hooks, so a
     * subclass overrides them to supply real numbers.
     */
    protected MarginingBPNumber getDeltaOptionBP() {
        // override to use other margin system
        return MarginNumberSet.NaN;
    }

    protected MarginingBPNumber getOriginalOptionBP() {
        // override to use other margin system
        return MarginNumberSet.NaN;
    }

    protected MarginingBPNumber getResultingOptionBP() {
        // override to use other margin system
        return MarginNumberSet.NaN;
    }

    /**
     * Unlike the option and day-trading deltas, the stock delta is derived here as resulting minus
     * original, so a subclass only needs to override the two stock hooks. With the NaN defaults
     * the delta is NaN too.
     */
    protected MarginingBPNumber getDeltaStockBP() {
        return new MarginingBPNumber(getResultingStockBP().getBPEffect() - getOriginalStockBP().getBPEffect());
    }

    protected MarginingBPNumber getOriginalStockBP() {
        // override to use other margin system
        return MarginNumberSet.NaN;
    }

    protected MarginingBPNumber getResultingStockBP() {
        // override to use other margin system
        return MarginNumberSet.NaN;
    }

    protected MarginingBPNumber getDeltaDTBP() {
        // override to use other margin system
        return MarginNumberSet.NaN;
    }

    protected MarginingBPNumber getOriginalDTBP() {
        // override to use other margin system
        return MarginNumberSet.NaN;
    }

    protected MarginingBPNumber getResultingDTBP() {
        // override to use other margin system
        return MarginNumberSet.NaN;
    }

    /**
     * Stays NaN unless some affected position has a forex symbol. Otherwise it accumulates the
     * resulting BP with factor 1 and the original with factor -1, i.e. resulting minus original;
     * for example 9000 and 10000 give -1000.
     */
    protected MarginingBPNumber getDeltaForexBP() {
        MarginingBPNumber deltaForexBP = MarginNumberSet.NaN;
        if (hasForexSymbols(allPositions.keySet())) {
            deltaForexBP = new MarginingBPNumber();
            deltaForexBP.accumulate(getResultingForexBP(), 1);
            deltaForexBP.accumulate(getOriginalForexBP(), -1);
        }

        return deltaForexBP;
    }

    /**
     * Original forex BP: cash plus unrealized P/L, then each GFT position's original BP effect is
     * accumulated into it at that symbol's conversion rate.
     */
    protected MarginingBPNumber getOriginalForexBP() {
        if (originalForexBp == null) {
            // The node is opened for this block and closed automatically when the try exits, so
            // problems recorded inside are grouped under OriginalForexBP.
            try (IssuesCollector i = issuesCollector.tryNode("OriginalForexBP")) {
                ForexAccountData forexAccountData = account.getSummary().getForexAccountData();
                double cash = forexAccountData.getCash();
                if (Double.isNaN(cash))
                    issuesCollector.recordProblem("Cash is NaN");
                double fxPLn = forexAccountData.getUpl();
                if (Double.isNaN(fxPLn))
                    issuesCollector.recordProblem("UPL is NaN");
                // A NaN cash or UPL is only recorded; the sum still becomes NaN and is carried
                // into the accumulation.
                MarginingBPNumber originalForexBP = new MarginingBPNumber(cash + fxPLn);
                Map<String, Position> gftPositions = account.getPositions(AccountSystem.GFT);
                for (String symbol : gftPositions.keySet()) {
                    PositionMargining originalMargining = positionMarginer.getOriginalMargining(symbol);
                    originalMargining.accumulateBPEffect(originalForexBP, coercedStrikeCalculator, getConversionRate(symbol));
                    // Unlike the resulting path, the loop does not stop on NaN, so every later GFT
                    // position is still processed and reported.
                    if (originalForexBP.isNaN()) {
                        issuesCollector.recordProblem("BP is NaN after position:" + originalMargining.getUnderlyingSymbol());
                    }
                }
                // Cached only after the loop, so the field is never seen half accumulated.
                originalForexBp = originalForexBP;
            }
        }
        return originalForexBp;
    }

    /**
     * Resulting forex BP: cash plus UPL, then the resulting BP effect of every forex symbol in
     * instruments is added at its conversion rate.
     */
    protected MarginingBPNumber getResultingForexBP() {
        if (resultingForexBp == null) {
            try (IssuesCollector i = issuesCollector.tryNode("ResultingForexBP")){
                ForexAccountData forexAccountData = account.getSummary().getForexAccountData();
                double cash = forexAccountData.getCash();
                if (Double.isNaN(cash))
                    issuesCollector.recordProblem("Cash is NaN");
                double fxPLn = forexAccountData.getUpl();
                if (Double.isNaN(fxPLn))
                    issuesCollector.recordProblem("UPL is NaN");
                // The field is assigned before accumulation, so an early return or break leaves
                // the partial value, NaN in those cases, cached for later calls.
                resultingForexBp = new MarginingBPNumber(cash + fxPLn);
                // If cash or UPL is NaN, no positions are visited and the NaN base is returned.
                if (resultingForexBp.isNaN()) {
                    return resultingForexBp;
                }
                for (String symbol : instruments.keySet()) {
                    // Non-forex instruments in the same map are skipped because they do not belong
                    // to forex BP.
                    if (SymbolUtil.isForexSymbol(symbol)) {
                        PositionMargining resultingMargining = positionMarginer.getResultingMargining(symbol);
                        resultingMargining.accumulateBPEffect(resultingForexBp, coercedStrikeCalculator, getConversionRate(symbol));
                        // Stops at the first position that makes the total NaN and names that
                        // symbol in the report.
                        if (resultingForexBp.isNaN()) {
                            issuesCollector.recordProblem("BP is NaN after position:" + symbol);
                            break;
                        }
                    }
                }
            }
        }
        return resultingForexBp;
    }

    /**
     * Resulting minus original futures margin; for example 1500 resulting and 1200 original give
     * 300.
     */
    protected MarginingBPNumber getDeltaFuturesMargin() {
        double result = getResultingFuturesMargin().getBPEffect() - getOriginalFuturesMargin().getBPEffect();
        return new MarginingBPNumber(result);
    }

    /**
     * Sums the original margin of each TOS position whose underlying instrument is a future. The
     * margin is added once per such position, without conversion rates.
     */
    protected MarginingBPNumber getOriginalFuturesMargin() {
        if (originalFuturesMargin == null){
            try (IssuesCollector i = issuesCollector.tryNode("OriginalFuturesMargin")) {
                double original = 0D;
                for (Position pos : account.getPositions(AccountSystem.TOS).values()) {
                    Instrument instrument = pos.getUnderlying().getInstrument();
                    if (instrument.getType() != InstrumentType.FUTURE)
                        continue;
                    original += positionMarginer.getOriginalMargining(instrument.getSymbol())
                            .getMargin(coercedStrikeCalculator);
                    // Once the sum is NaN every later addition stays NaN, so the loop stops and
                    // names the first symbol that caused it.
                    if (Double.isNaN(original)) {
                        issuesCollector.recordProblem("BP is NaN after the position:" + instrument.getSymbol());
                        break;
                    }
                }
                // The cache is set even when the sum is NaN or when there are no futures; with no
                // futures it is 0.
                originalFuturesMargin = new MarginingBPNumber(original);
            }
        }
        return originalFuturesMargin;
    }

    /**
     * Same summation as the original margin, but over future instruments in the instruments map,
     * using resulting margining.
     */
    protected MarginingBPNumber getResultingFuturesMargin() {
        if (resultingFuturesMargin == null) {
            try (IssuesCollector i = issuesCollector.tryNode("ResultingFuturesMargin")) {
                double result = 0D;
                for (Instrument instrument : instruments.values()) {
                    if (instrument.getType() != InstrumentType.FUTURE)
                        continue;
                    result += positionMarginer.getResultingMargining(instrument.getSymbol())
                            .getMargin(coercedStrikeCalculator);
                    if (Double.isNaN(result)){
                        issuesCollector.recordProblem("BP is NaN after the position:" + instrument.getSymbol());
                        break;
                    }
                }
                MarginingBPNumber futuresMargin = new MarginingBPNumber(result);
                resultingFuturesMargin = futuresMargin;
            }
        }
        return resultingFuturesMargin;
    }

    /**
     * These getters are final; subclasses change the numbers only through the protected hooks.
     * Each set is cached as delta, original and resulting in that order.
     */
    @Override
    public final ValidationNumberSet getOptionBP() {
        if (bpOption == null) {
            bpOption = new MarginNumberSet(getDeltaOptionBP(), getOriginalOptionBP(), getResultingOptionBP());
        }
        return bpOption;
    }

    @Override
    public final ValidationNumberSet getStockBP() {
        if (bpStock == null) {
            bpStock = new MarginNumberSet(getDeltaStockBP(), getOriginalStockBP(), getResultingStockBP());
        }
        return bpStock;
    }

    @Override
    public final ValidationNumberSet getDayTradingBP() {
        if (dtbp == null) {
            dtbp = new MarginNumberSet(getDeltaDTBP(), getOriginalDTBP(), getResultingDTBP());
        }
        return dtbp;
    }

    @Override
    public final ValidationNumberSet getForexBP() {
        if (bpForex == null) {
            bpForex = new MarginNumberSet(getDeltaForexBP(), getOriginalForexBP(), getResultingForexBP());
        }
        return bpForex;
    }

    public IssuesCollector getIssuesCollector() {
        return issuesCollector;
    }

    @Override
    public final MarginNumberSet getFuturesMargin() {
        if (futuresMargin == null) {
            MarginingBPNumber deltaFuturesMargin = getDeltaFuturesMargin();
            MarginingBPNumber originalFuturesMargin = getOriginalFuturesMargin();
            MarginingBPNumber resultingFuturesMargin = getResultingFuturesMargin();
            futuresMargin = new MarginNumberSet(deltaFuturesMargin, originalFuturesMargin, resultingFuturesMargin);
        }
        return futuresMargin;
    }

    @Override
    public double getRegularFuturesBPEffect() {
        // Starts from the full futures BP effect and removes the part caused by margin above
        // regular margin. For each futures symbol it subtracts (original margin - original regular
        // margin) * rate and adds (resulting margin - resulting regular margin) * rate. Example,
        // rate 1: effect -500, original 1200/1000, resulting 1600/1300 gives -500 - 200 + 300 =
        // -400.
        if (regularFuturesBpEffect == null) {
            // get "regular" part of the market-maker risk futures margin differences
            try (IssuesCollector i = issuesCollector.tryNode("RegularFuturesBPEffect")) {
                // Both the local and the cache start from the futures BP effect; if that is NaN,
                // the adjustment loop is skipped and NaN is cached.
                double result = regularFuturesBpEffect = getFuturesBPEffect(); // add market-maker Futures BP effect
                if (!Double.isNaN(result)) {
                    for (String smb : allPositions.keySet()) { // adjust by the difference between margin and regular margin of each futures position
                        if (SymbolUtil.isFuturesSymbol(smb)) {
                            double rate = getConversionRate(smb);
                            PositionMargining originalMargining = positionMarginer.getOriginalMargining(smb);
                            // These checks only report NaN inputs; the adjustment below still runs
                            // and makes the cached value NaN.
                            if (Double.isNaN(originalMargining.getMargin(coercedStrikeCalculator)))
                                issuesCollector.recordProblem("Original Margin is NaN");
                            if (Double.isNaN(originalMargining.getRegularMargin(coercedStrikeCalculator)))
                                issuesCollector.recordProblem("Original Regular Margin is NaN");
                            PositionMargining resultingMargining = positionMarginer.getResultingMargining(smb);
                            if (Double.isNaN(resultingMargining.getMargin(coercedStrikeCalculator)))
                                issuesCollector.recordProblem("Resulting Margin is NaN");
                            if (Double.isNaN(resultingMargining.getRegularMargin(coercedStrikeCalculator)))
                                issuesCollector.recordProblem("Resulting Regular Margin is NaN");
                            regularFuturesBpEffect -= (originalMargining.getMargin(coercedStrikeCalculator) - originalMargining.getRegularMargin(coercedStrikeCalculator)) * rate;
                            regularFuturesBpEffect += (resultingMargining.getMargin(coercedStrikeCalculator) - resultingMargining.getRegularMargin(coercedStrikeCalculator)) * rate;
                        }
                    }
                }
            }
        }
        return regularFuturesBpEffect;
    }

    @Override
    public double getFuturesBPEffect() {
        // The sum of (resulting BP effect - original BP effect) * rate over every affected futures
        // symbol.
        if (futuresBpEffect == null) {
            // get effect of the market-maker risks futures margin differences
            if  (!orderFeatures.contains(OrderFeature.FUTURES)) {
                return futuresBpEffect = Double.NaN; // no futures orders or positions
            }
            try (IssuesCollector i = issuesCollector.tryNode("FuturesBPEffect")) {
                // Zero stays the result when no affected position is a futures symbol.
                futuresBpEffect = 0.0;
                for (String smb : allPositions.keySet()) {
                    if (SymbolUtil.isFuturesSymbol(smb)) {
                        double rate = getConversionRate(smb);
                        PositionMargining originalMargining = positionMarginer.getOriginalMargining(smb);
                        PositionMargining resultingMargining = positionMarginer.getResultingMargining(smb);
                        double originalBP = originalMargining.getBPEffect(coercedStrikeCalculator);
                        if (Double.isNaN(originalBP))
                            issuesCollector.recordProblem("Original BP is NaN for symbol:" + smb);
                        double resultingBP = resultingMargining.getBPEffect(coercedStrikeCalculator);
                        if (Double.isNaN(resultingBP))
                            issuesCollector.recordProblem("Resulting BP is NaN for symbol:" + smb);
                        futuresBpEffect -= originalBP * rate;
                        futuresBpEffect += resultingBP * rate;
                        // A NaN total cannot recover, so the remaining symbols are not processed;
                        // the NaN is kept as the cached value.
                        if (Double.isNaN(futuresBpEffect))
                            break;
                    }
                }
            }
        }
        return futuresBpEffect;
    }

    @Override
    public double getFuturesNetLiqReq() {
        // The profile resolver is built from the account and margining context on the first call
        // only, because the value is cached afterwards.
        if (futuresNetLiqReq == null) {
            try (IssuesCollector i = issuesCollector.tryNode("FuturesNetLiqRequirement")) {
                FuturesMarginProfilePriorityResolver profileResolver = MarginingHelper.createFuturesMarginProfilePriorityResolver(
                    account,
                    marginingContext
                );
                // Accounts that MarginingHelper flags as TDAML futures margining read the TDAML
                // variant of the parameter; all others read the plain one.
                FuturesMarginProfileParameter parameter = MarginingHelper.isFuturesMarginingTdaml(account.getIdentity()) ?
                    FuturesMarginProfileParameter.FUTURES_NETLIQ_REQ_TDAML : FuturesMarginProfileParameter.FUTURES_NETLIQ_REQ;
                futuresNetLiqReq = profileResolver.calculateDoubleParameter(parameter);
                // A NaN result is reported together with the resolver's text form so the profiles
                // used can be seen, and the NaN stays cached.
                if (Double.isNaN(futuresNetLiqReq))
                    issuesCollector.recordProblem("Futures NetLiq Requirement is NaN, profiles:" + profileResolver);
            }
        }
        return futuresNetLiqReq;
    }

    @Override
    public double getFuturesOptionsNetLiqReq() {
        // Same resolver and TDAML choice as the futures net-liq requirement, but for the
        // futures-options parameter pair.
        if (futuresOptionsNetLiqReq == null) {
            try (IssuesCollector i = issuesCollector.tryNode("FuturesOptionsNetLiqRequirement")) {
                FuturesMarginProfilePriorityResolver profileResolver = MarginingHelper.createFuturesMarginProfilePriorityResolver(
                        account,
                        marginingContext
                );
                FuturesMarginProfileParameter parameter = MarginingHelper.isFuturesMarginingTdaml(account.getIdentity()) ?
                        FuturesMarginProfileParameter.FUTURES_OPTIONS_NETLIQ_REQ_TDAML :
                        FuturesMarginProfileParameter.FUTURES_OPTIONS_NETLIQ_REQ;
                futuresOptionsNetLiqReq = profileResolver.calculateDoubleParameter(parameter);
                if (Double.isNaN(futuresOptionsNetLiqReq))
                    issuesCollector.recordProblem("Futures Options NetLiq Requirement is NaN, profiles:" +
                            profileResolver);
            }
        }
        return futuresOptionsNetLiqReq;
    }

    @Override
    public double getFuturesIraNetLiqReq() {
        // Same pattern again for the IRA parameter pair; each of the three requirements builds its
        // own resolver.
        if (futuresIraNetLiqReq == null) {
            try (IssuesCollector i = issuesCollector.tryNode("FuturesIraNetLiqRequirement")) {
                FuturesMarginProfilePriorityResolver profileResolver = MarginingHelper.createFuturesMarginProfilePriorityResolver(
                        account,
                        marginingContext
                );
                FuturesMarginProfileParameter parameter = MarginingHelper.isFuturesMarginingTdaml(account.getIdentity()) ?
                        FuturesMarginProfileParameter.FUTURES_IRA_NETLIQ_REQ_TDAML : FuturesMarginProfileParameter.FUTURES_IRA_NETLIQ_REQ;
                futuresIraNetLiqReq = profileResolver.calculateDoubleParameter(parameter);
                if (Double.isNaN(futuresIraNetLiqReq))
                    issuesCollector.recordProblem("Futures Ira NetLiq Requirement is NaN, profiles:" +
                            profileResolver);
            }
        }
        return futuresIraNetLiqReq;
    }

    /**
     * True if any symbol is a forex symbol; an empty set gives false.
     */
    private static boolean hasForexSymbols(Set<String> symbols) {
        return symbols.stream().anyMatch(SymbolUtil::isForexSymbol);
    }
}
