/*
 * A BalanceEntity that stands for several position entities shown as one combined row. The
 * constructor builds an OrderData with one leg per entity (its first instrument and balance),
 * sorted, and derives the spread type from those legs; that order then supplies the quantity, DV,
 * description and whether the row is a futures spread. Greeks and market change are plain sums,
 * net liq and P/L are summed through CurrencySumCalculator into the composite's currency, and
 * prices are weighted by balance. Offset 0 means the composite itself and offset n means the n-th
 * entity. updateEntities replaces the entities but keeps the order built at construction.
 */
package com.fenvetro.tos.ui.user.pstate.grouping;

import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.multicurrency.CurrencyConverter;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.user.acttrader.ActiveTraderUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.util.multicurrency.CurrencySumCalculator;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.multicurrency.CurrencyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * Entity representing a composition of several single position entities.
 */
public class CompositeBalanceEntity extends BalanceEntity {
    private final CurrencyConverter currencyConverter;
    private final List<BalanceEntity> entities;

    private final OrderData order;

    CompositeBalanceEntity(CurrencyConverter currencyConverter, List<BalanceEntity> entities,
                           @Nullable Function<String, @Nullable FullQuoteEntity> fullQuoteEntityFunction) {
        super(null, currencyConverter, null, PositionsSubgroup.UNDEFINED, fullQuoteEntityFunction);
        this.currencyConverter = currencyConverter;
        // The list is copied, so updateEntities can clear and refill it without touching the
        // caller's list.
        this.entities = new ArrayList<>(entities);
        List<OrderLeg> legs = new ArrayList<>();
        for (BalanceEntity entity : entities)
            legs.add(new OrderLeg(entity.getInstrument(0), entity.getBalance()));

        // Legs are sorted before the spread is derived, so the order's legs and the futures symbol
        // follow LEG_COMPARATOR rather than the order of the entities.
        legs.sort(CompositeLeg.LEG_COMPARATOR);
        Spread spread = ActiveTraderUtil.spreadByLegs(legs);
        order = new OrderData(spread, OrderType.MARKET, legs);

        // Each entity is given two dividers: its balance times the composite order's DV, and its
        // balance times its own DV.
        for (BalanceEntity entity : entities)
            entity.setPriceDividers(entity.getBalance() * order.getDV(), entity.getBalance() * entity.getDV());

        // The currency can be found only once the entity list is filled.
        updateCurrency();
    }

    void updateEntities(List<BalanceEntity> entities) {
        this.entities.clear();
        this.entities.addAll(entities);
        updateCurrency();
    }

    protected void updateCurrency() {
        currency = CurrencyUtil.findEntityCurrency(entities, getAccount() != null ? getAccount().getSummary() : null);
    }

    public String getDescription() {
        return String.valueOf(order.getSpread());
    }

    @Override
    public double getBalance() {
        return order.getQuantity();
    }

    public OrderData getOrderData() {
        // Null when the order has no legs, which happens when the entity list was empty at
        // construction.
        return order.getLegsCount() > 0 ? new OrderData(order) : null;
    }

    @Override
    public double getMarketPrice() {
        // The sum of weighted price times balance is divided by the order quantity; e.g. prices 2
        // and 1 with balances 1 and -1 and quantity 1 give (2 - 1) / 1 = 1. With a zero quantity
        // the raw sum is returned.
        double result = 0;
        for (BalanceEntity entity : entities)
            result += entity.getWeightedMarketPrice() * entity.getBalance();
        if (!TosMath.isZero(order.getQuantity()))
            result /= order.getQuantity();
        return result;
    }

    @Override
    public double getMarketChange() {
        double result = 0;
        // Unlike getMarketPrice, there is no balance factor and no division here.
        for (BalanceEntity entity : entities)
            result += entity.getWeightedMarketChange();
        return result;
    }

    @Override
    public double getNetLiq() {
        // Each entity's net liq is added with the entity, so the calculator can convert it into
        // the composite's currency.
        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (BalanceEntity entity : entities)
            calc.add(entity.getNetLiq(), entity);
        return calc.getResult();
    }

    @Override
    public double getDelta() {
        double result = 0;
        for (BalanceEntity entity : entities)
            result += entity.getDelta();
        return result;
    }

    @Override
    public double getGamma() {
        double result = 0;
        for (BalanceEntity entity : entities)
            result += entity.getGamma();
        return result;
    }

    @Override
    public double getTheta() {
        double result = 0;
        for (BalanceEntity entity : entities)
            result += entity.getTheta();
        return result;
    }

    @Override
    public double getVega() {
        double result = 0;
        for (BalanceEntity entity : entities)
            result += entity.getVega();
        return result;
    }

    /**
     * For composite entities, compute weighted open price
     */
    @Override
    public double getOpenPrice() {
        return getCompositePrice(BalanceEntity::getOpenPrice);
    }

    /**
     * Sum of price times balance times DV, divided by order quantity times order DV; a zero in
     * either divisor is replaced by 1. Example: open prices 3.0 and 1.0, balances 1 and -1, DV 100
     * each, order quantity 1 and DV 100: (300 - 100) / 100 = 2.0.
     */
    private double getCompositePrice(ToDoubleFunction<BalanceEntity> priceFunction) {
        double result = entities.stream().mapToDouble(e -> priceFunction.applyAsDouble(e) * e.getBalance() * e.getDV()).sum();
        double orderQuantity = order.getQuantity();
        double orderDV = order.getDV();

        if (TosMath.isZero(orderQuantity))
            orderQuantity = 1.0;

        if (TosMath.isZero(orderDV))
            orderDV = 1.0;

        return result / (orderQuantity * orderDV);
    }

    @Override
    public double getPLOpen(PlDisplayMethod plDisplayMethod) {
        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (BalanceEntity entity : entities)
            calc.add(entity.getPLOpen(plDisplayMethod), entity);
        return calc.getResult();
    }

    @Override
    public double getPLDay() {
        CurrencySumCalculator calc = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (BalanceEntity entity : entities)
            calc.add(entity.getPLDay(), entity);
        return calc.getResult();
    }

    @Override
    public double getPLPercent(PlDisplayMethod plDisplayMethod) {
        List<Balance> balances = getBalances();
        // NaN marks an empty composite; 0 is returned when either sum is zero, so no division by
        // zero can occur.
        if (balances.isEmpty())
            return Double.NaN;
        CurrencySumCalculator calcPlOpen = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        CurrencySumCalculator calcAbsOpen = CurrencySumCalculator.getInstance(currencyConverter, getCurrency());
        for (Balance bal : balances) {
            double open_cost = bal.getOpenCost(plDisplayMethod);
            calcPlOpen.add(bal.getValue() - open_cost, bal);
            calcAbsOpen.add(Math.abs(open_cost), bal);
        }
        double pl_open = calcPlOpen.getResult();
        double abs_open_cost = calcAbsOpen.getResult();
        // A ratio, not scaled by 100: a P/L of 50 on an absolute open cost of 200 gives 0.25.
        return pl_open != 0 && abs_open_cost != 0 ? pl_open / abs_open_cost : 0;
    }

    @Override
    public boolean hasWorkingOrders() {
        for (BalanceEntity entity : entities) {
            if (entity.hasWorkingOrders()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getLength() {
        // One row for the composite plus one per entity, matching offsets 0 to entities.size().
        return 1 + entities.size();
    }

    @Override
    public List<Balance> getBalances() {
        List<Balance> balances = new ArrayList<>();
        for (BalanceEntity entity : entities)
            balances.addAll(entity.getBalances());
        return balances;
    }

    @Override
    public long getOrderID() {
        // The first entity's order id stands for the whole composite; 0 when there are no
        // entities.
        return !entities.isEmpty() ? entities.get(0).getOrderID() : 0;
    }

    @Override
    public @Nullable Instrument getInstrument() {
        if (entities.isEmpty())
            return null;
        Instrument instrument = entities.get(0).getInstrument();
        // For a futures spread the root instrument of the first entity is returned instead of the
        // instrument itself.
        return order.getSpread().isFutures() && instrument != null ? instrument.getRootInstrument() : instrument;
    }

    @Override
    public @Nullable Instrument getInstrument(int offset) {
        BalanceEntity entity = getEntity(offset);
        // Offsets of 0 or below fall back to the composite's own instrument.
        return entity != null ? entity.getInstrument() : getInstrument();
    }

    @Override
    public String getSymbol() {
        // A futures spread is shown as "=" followed by the formatted order legs.
        if (order.getSpread().isFutures())
            return "=" + DataFormatters.DEFAULT.appendSpreadLegs(new StringBuilder(), order.getLegs()).toString();
        else
            return super.getSymbol();
    }

    @Override
    public String getSymbol(int offset) {
        BalanceEntity entity = getEntity(offset);
        return entity != null ? entity.getSymbol() : getSymbol();
    }

    @Override
    public List<String> getSymbols() {
        return entities.stream().map(BalanceEntity::getSymbol).collect(Collectors.toList());
    }

    /**
     * Can't return one underlying position for composite entity.
     * Returns the first position. May be null
     */
    @Override
    public Position getPosition() {
        return !entities.isEmpty() ? entities.get(0).getPosition() : null;
    }

    @Override
    public double[] getBetaPrices() {
        // Beta prices of all entities are joined into one array, in entity order.
        List<Double> result = new ArrayList<>();
        for (BalanceEntity entity : entities) {
            double[] prices = entity.getBetaPrices();
            for (double price : prices)
                result.add(price);
        }
        double[] arr = new double[result.size()];
        for (int i = 0; i < arr.length; i++)
            arr[i] = result.get(i);
        return arr;
    }

    /**
     * Offset &gt; 0 here means that we need to find n-th symbol among several underlying position entities
     */
    @Nullable
    public BalanceEntity getEntity(int offset) {
        // for composite entity, symbols start from the 2nd one (offset 1), offset 2 points to the 2nd position, etc
        return offset > 0 ? entities.get(offset - 1) : null;
    }

    @Override
    public PositionsSubgroup getPositionsSubgroup() {
        if (entities.isEmpty())
            return PositionsSubgroup.UNDEFINED;
        // A subgroup is returned only if every entity has the same subgroup id; one mismatch gives
        // UNDEFINED.
        PositionsSubgroup subgroup = entities.get(0).getPositionsSubgroup();
        for (BalanceEntity entity : entities) {
            PositionsSubgroup entitySubgroup = entity.getPositionsSubgroup();
            if (subgroup.getSubgroupId() != entitySubgroup.getSubgroupId())
                return PositionsSubgroup.UNDEFINED;
        }
        return subgroup;
    }

    @Override
    public @NonNls String toString() {
        return "CBE[" +
            (getInstrument(0) != null ? getInstrument(0).getUnderlyingSymbol() + " " : "") +
            getDescription() + "]" +
            (getOrderID() != 0 ? " order ID:" + getOrderID() : "");
    }
}
