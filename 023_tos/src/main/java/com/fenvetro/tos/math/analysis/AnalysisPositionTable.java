/*
 * Builds the position set for a what-if analysis of one account and serves its margining through
 * the PositionTable interface. The constructor clones the account's position for each margined
 * underlying and gathers close, simulated and exercise trades into one list. For forex it folds
 * those trades into the position balances and passes no trade list on. Margining is created
 * lazily: the first call that needs it builds an AnalysisMarginingFactory. That factory's account
 * context lays the analysed positions over the account's other positions, picks a margining
 * context by strategy, and may swap in a TDA margin wrapper built from ML mappers.
 */
package com.fenvetro.tos.math.analysis;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.BalanceAdjustment;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.TDAMarginWrapper;
import com.fenvetro.tos.data.forex.ForexAccountData;
import com.fenvetro.tos.data.margin.PositionTable;
import com.fenvetro.tos.enums.AccountSystem;
import com.fenvetro.tos.math.AccountMarginContext;
import com.fenvetro.tos.math.AnalysisMarginingFactory;
import com.fenvetro.tos.math.PositionMargining;
import com.fenvetro.tos.math.TosMarginingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.tda.margin.mapping.MLAccountMapper;
import com.fenvetro.tos.tda.margin.mapping.MLOrderMapper;
import com.fenvetro.tos.tda.margin.mapping.MLPositionMapper;
import com.fenvetro.tos.tda.margin.mapping.enums.MLTradingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalysisPositionTable implements PositionTable {
    private final AnalysisArgument argument;
    private final AnalysisCachingPricing pricing;
    private final ParametersProvider parametersProvider;
    /**
     * recalcualteForex recalculates this object, not the account's own forex data.
     */
    private final ForexAccountData analysisForexAccountData;

    private final List<Position> positions;
    /**
     * Trade list handed to createMargining for every position; empty in forex analysis, where the
     * trades are carried in the balances instead.
     */
    private final List<OrderData> activeTrades;
    private final CurrencyConverter currencyConverter;
    private final CoercedStrikeCalculator coercedStrikeCalculator;

    private final TosMarginingContext marginingContext;

    /**
     * Created on first use by getMarginingFactory and reused afterwards, so its account context is
     * built only once.
     */
    private AnalysisMarginingFactory factory;

    public AnalysisPositionTable(AnalysisArgument argument, TosMarginingContext marginingContext, CurrencyConverter currencyConverter,
                                 ParametersProvider parametersProvider, AnalysisCachingPricing pricing, CoercedStrikeCalculator coercedStrikeCalculator)
    {
        this.argument = argument;
        this.currencyConverter = currencyConverter;
        this.parametersProvider = parametersProvider;
        this.marginingContext = marginingContext;
        this.coercedStrikeCalculator = coercedStrikeCalculator;

        this.pricing = pricing;

        // Capacity is the sum of the three lists; the order is close trades, then simulated
        // trades, then exercise trades.
        List<OrderData> activeTrades = new ArrayList<OrderData>(
            argument.getPositionCloseTrades().size() + argument.getSimulatedTrades().size() + argument.getExerciseTrades().size());
        activeTrades.addAll(argument.getPositionCloseTrades());
        activeTrades.addAll(argument.getSimulatedTrades());
        activeTrades.addAll(argument.getExerciseTrades());
        // For forex the combined list survives only as the local variable, used for the balance
        // folding below.
        this.activeTrades = argument.isForex() ? Collections.<OrderData>emptyList() : activeTrades;

        positions = new ArrayList<Position>(argument.getMarginedPositions().size());
        for (int i = 0, n = argument.getMarginedPositions().size(); i < n; i++) {
            // Only the margined position's underlying symbol and instrument are used; the analysed
            // position starts from the account's holding for that underlying.
            Position originalPosition = argument.getAccount().getTotalPosition(argument.getMarginedPositions().get(i).getUnderlyingSymbol());
            originalPosition = originalPosition == null ? //if original position is missing in account, create empty position
                new Position(argument.getMarginedPositions().get(i).getUnderlyingInstrument()) : originalPosition;
            Position position;

            // This reads the local list, which is filled even for forex, so each forex position
            // gets all trades added to its balance.
            if (argument.isForex() && !activeTrades.isEmpty()) {
                position = createNewForexPosition(originalPosition, activeTrades);
            } else
                position = originalPosition.clone();
            // Each analysed position carries the account key, which getEffectivePositions later
            // asserts.
            position.setAccountKey(argument.getAccount().getAccountKey());
            position.setCoercedStrikeCalculator(coercedStrikeCalculator);
            positions.add(position);
        }

        // give every trade without an id a unique negative id
        int i = -1;
        // Iterates the field, so forex trades get no ids; id-less trades get -1, -2 and so on in
        // list order, e.g. ids 7, 0, 0 become 7, -1, -2.
        for (OrderData t : this.activeTrades) {
            if (t.getOrderId() == 0) {
                t.setOrderId(i--);
            }
        }

        // make copy of forex data because it will be recalculated
        analysisForexAccountData = new ForexAccountData(argument.getAccount().getForexAccountData());
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    /**
     * Uses the account summary and the account's GFT-system positions, not the analysed positions.
     */
    public void recalcualteForex() {
        analysisForexAccountData.recalculate(
            argument.getAccount().getSummary(), argument.getAccount().getPositionsBySystem(AccountSystem.GFT),
            pricing, currencyConverter);
    }

    @Override
    public Position getPosition(int index) {
        return positions.get(index);
    }

    @Override
    public PositionMargining getMargining(int i) {
        // Each call re-runs createMargining for position i with the shared trade list and the EPR
        // flag, then returns that position's projected margining.
        boolean showRiskAtEpr = argument.isShowMarginAtEprEnabled();
        positions.get(i).createMargining(getMarginingFactory(), activeTrades, showRiskAtEpr);
        return positions.get(i).getProjectedMargining();
    }

    private Position createNewForexPosition(Position pos, List<OrderData> trades) {
        Balance bal = pos.getUnderlying();
        List<BalanceAdjustment> adjNew = new ArrayList<BalanceAdjustment>(bal.getAdjustmentCount() + trades.size());
        if (bal.getAdjustmentCount() != 0) {
            adjNew.addAll(bal.getAdjustments());
        }
        // The new quantity is the balance plus every trade quantity, e.g. balance 100 with trades
        // +50 and -30 gives 120, and each trade appends one adjustment.
        double qty = bal.getBalance();
        for (OrderData trade : trades) {
            qty += trade.getQuantity();
            BalanceAdjustment balAdj = new BalanceAdjustment.Builder()
                .setTime(trade.getTime())
                .setAmount(trade.getQuantity())
                .setCost(trade.getLimitCost(coercedStrikeCalculator))
                .build();
            adjNew.add(balAdj);
        }
        // The clone receives the rebuilt balance holding the summed quantity and the extended
        // adjustment list.
        Position posNew = pos.clone();
        posNew.putBalance(new Balance.Builder(bal)
            .setBalance(qty)
            .setAdjustments(adjNew)
            .build());
        return posNew;
    }

    public double getProjectedNetLiq() {
        // NaN signals that net liquidation was not requested.
        if(!argument.isNetLiqRequired())
            return Double.NaN;
        AccountMarginContext c = getMarginingFactory().getAccountMarginingContext();
        // With no positions the context gets a null position context and no forex data; otherwise
        // it reads the first position's projected margining, as getMargining(0) returns it, plus
        // the forex copy.
        if (positions.isEmpty()) {
            return c.getProjectedNetLiq(null);
        }
        return c.getProjectedNetLiq(positions.get(0).getProjectedMargining().getPositionMarginContext(), analysisForexAccountData);
    }

    public Account getAccount() {
        return argument.getAccount();
    }

    private AnalysisMarginingFactory getMarginingFactory() {
        if (factory == null)
            factory = new AnalysisMarginingFactory(argument.getAccount(), createAccountMarginingContext());
        return factory;
    }

    private AccountMarginContext createAccountMarginingContext() {
        // Effective positions are computed once and shared by the context and any replacement
        // wrapper.
        Collection<Position> effectivePositions = getEffectivePositions(argument.getAccount(), positions);
        TosMarginingContext mc = getAnalyzeMarginingContext();
        // The context starts with the account's own TDA margin wrapper and prices through
        // AnalysisPricingParametersPreparer, so analysis volatility, rates and day offsets apply.
        AccountMarginContext amc = new AccountMarginContext(currencyConverter, mc,
            argument.getAccount().getSummary())
            .setWrapper(argument.getAccount().getTDAMarginWrapper(currencyConverter, mc))
            .setPositions(effectivePositions)
            .setParametersPreparer(new AnalysisPricingParametersPreparer(argument, parametersProvider))
            .setPricing(pricing)
            .setCoercedStrikeCalculator(coercedStrikeCalculator);

        // replace the account's wrapper when the account is valid for any ML trading type
        if (shouldCreateTDAMarginWrapper(argument.getAccount().getSummary()))
            amc.setWrapper(createTDAMarginWrapper(effectivePositions, mc));
        return amc;
    }

    private static boolean shouldCreateTDAMarginWrapper(AccountSummary accountSummary) {
        // True when at least one ML trading type accepts the account summary.
        return Arrays.stream(MLTradingType.values()).anyMatch(type -> type.isValidAccount(accountSummary));
    }

    private TDAMarginWrapper createTDAMarginWrapper(Collection<Position> effectivePositions, TosMarginingContext mc) {
        GlobalParameters gp = argument.getGlobalParameters();
        MLAccountMapper accountMapper = createAccountMapper(effectivePositions, mc);
        // The helper receives the unwrapped margining context field, while the account mapper
        // receives mc.
        SimulatedPositionHelper sp = new SimulatedPositionHelper(marginingContext, gp, argument.getAccount(), activeTrades, currencyConverter);
        return sp.createTDAMarginWrapper(effectivePositions, accountMapper);
    }

    private MLAccountMapper createAccountMapper(Collection<Position> effectivePositions, TosMarginingContext mc) {
        // One security mapper is shared by the position mapper and the order mapper.
        AnalysisMLSecurityMapper securityMapper = new AnalysisMLSecurityMapper(
            argument, pricing, mc, parametersProvider, coercedStrikeCalculator, currencyConverter);
        MLPositionMapper positionMapper = new MLPositionMapper(securityMapper, argument.getAccount().getSummary());
        MLOrderMapper orderMapper = new MLOrderMapper(argument.getAccount().getSummary(), securityMapper);
        // Orders are mapped from the effective positions before the account mapper is built.
        orderMapper.mapOrders(null, null, effectivePositions);
        return new MLAccountMapper(currencyConverter, mc, argument.getAccount().getSummary(), effectivePositions,
            pricing, securityMapper, positionMapper, orderMapper);
    }

    private static Collection<Position> getEffectivePositions(Account account, Collection<Position> positions) {
        // Copies the account's position map, then puts each analysed position under its underlying
        // symbol, replacing any entry with that key.
        Map<String, Position> effectivePositions = new HashMap<String, Position>(account.getTotalPositions());
        for (Position p : positions) {
            // Checked only when assertions are enabled.
            assert TosMath.equals(p.getAccountKey(), account.getAccountKey());
            effectivePositions.put(p.getUnderlyingSymbol(), p);
        }
        return effectivePositions.values();
    }

    private TosMarginingContext getAnalyzeMarginingContext() {
        // ANALYZE wraps the context with the analysis argument; DEFAULT uses it as given.
        if (argument.getMarginingContextStrategy() == MarginingContextStrategy.ANALYZE)
            return new AnalysisMarginingContextWrapper(marginingContext, argument);
        return marginingContext;
    }
}
