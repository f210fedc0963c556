/*
 * Holds the state of a two-legged pair trade and keeps it in sync with one composite symbol on the
 * shared context. A symbol set on the main context is split into a buy side and a sell side. Each
 * side has its own context and instrument resolver. Edits to either side, or quantity changes
 * reported through createQtyListener, rebuild the composite and write it back, with two event
 * guards stopping the two directions from retriggering each other. isValidState checks inputs in
 * order and builds trial orders, createOrders turns the state into two market orders sharing one
 * trading condition, and registered listeners hear of each change.
 */
package com.fenvetro.tos.ui.user.pairstrading;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.acttrader.InstrumentResolver;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.pcontext.GlobalTimingConfigurationProperty;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Model to store pair trading state.
 */
public class PairsTradingModel {
    /**
     * Localized messages returned by isValidState; the second argument is the fallback text.
     */
    private static final String DATA_IS_LOADING = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.DataIsLoading",
                                                                            "Data is loading");
    private static final String PRICE_NOT_SPECIFIED = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.PriceNotSpecified",
                                                                                "Price not specified");
    private static final String LINKED_SYMBOL_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.LinkedSymbolError",
                                                                                "Linked symbol is not valid for pair trading");
    private static final String LEFT_SYMBOL_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.LeftSymbolError",
                                                                              "Left symbol not specified");
    private static final String RIGHT_SYMBOL_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.RightSymbolError",
                                                                               "Right symbol not specified");
    private static final String SAME_SYMBOLS_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.SameSymbolsError",
                                                                                "Left and right symbols should be different");
    private static final String LEFT_QUANTITY_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.LeftQuantityError",
                                                                                "Left quantity is zero");
    private static final String RIGHT_QUANTITY_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.RightQuantityError",
                                                                                 "Right quantity is zero");
    private static final String CONTRACT_QUANTITY_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.ContractQuantityError",
                                                                                    "Contract quantity is zero");
    private static final String FF_OPTION_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.TwoFutureOptionsAreNotValid",
                                                                                "Two future options are not valid for pair trading");
    private static final String FE_OPTION_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.FeOptionError",
                                                                            "Future option and equity option are not valid for pair trading");
    private static final String EF_OPTIONS_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.EfOptionsError",
                                                                             "Equity option and future option are not valid for pair trading");
    private static final String MARKET_IS_CLOSED_ERROR = LocalizerHook.getString_u("clientbase.pairstrading.PairsTradingModel.MarketIsClosedError",
                                                                                   "Market is closed for one of selected instruments");
    /**
     * The main context carrying the composite symbol. buyCd and sellCd each hold one side's single
     * symbol, and buyCd also holds the contract quantity read by getTotalQty.
     */
    private final ContextDescriptor cd;
    private final ContextDescriptor buyCd;
    private final ContextDescriptor sellCd;
    private final PropertyKey<String> symbolPropertyKey;
    /**
     * internalSymbolChange is entered while symbolUpdated writes the composite to cd, so
     * parseSymbol ignores that echo. startSymbolChange is entered while parseSymbol fills the
     * sides, so symbolUpdated does not rebuild from half-set sides.
     */
    private final EventController internalSymbolChange = new EventController();
    private final EventController startSymbolChange = new EventController();
    private final InstrumentResolver buyIr;
    private final InstrumentResolver sellIr;
    private final Set<PropertyListener> qtyListeners = new HashSet<>();
    private final List<Listener> modelListeners = new ArrayList<>(1);
    /**
     * price starts at 0.0; isValidState treats only NaN as not specified.
     */
    private double price;
    private ConditionOperator condition = ConditionOperator.LESS_OR_EQUAL;
    /**
     * Per-side ratio weights, multiplied by the contract quantity when legs are built; parseSymbol
     * resets both to 1.
     */
    private double buyQty;
    private double sellQty;
    /**
     * Message of the last verification failure in createOrders, returned by isValidState when its
     * trial build fails.
     */
    private String errorMessage;

    public PairsTradingModel(ContextDescriptor cd, PropertyKey<String> symbolPropertyKey) {
        this.cd = cd;
        this.symbolPropertyKey = symbolPropertyKey;
        // Each side gets its own context built from cd, so the two sides can hold different values
        // for the same symbol key.
        buyCd = new ContextDescriptor(cd);
        sellCd = new ContextDescriptor(cd);
        initCD(buyCd);
        initCD(sellCd);
        // Quantity changes on the buy context are forwarded to every registered quantity listener.
        buyCd.addListener(QuantityUpDownModel.QTY_VALUE_KEY, key ->
            qtyListeners.forEach(listener -> listener.propertyFired(key)));
        buyIr = new InstrumentResolver(buyCd, symbolPropertyKey);
        sellIr = new InstrumentResolver(sellCd, symbolPropertyKey);
        // Resolution of either side's instrument is reported to model listeners with that side,
        // since isValidState and createOrders need both instruments.
        buyIr.setListener(instrument -> fireInstrumentResolved(OrderSide.BUY));
        sellIr.setListener(instrument -> fireInstrumentResolved(OrderSide.SELL));
        // Registered after both sides are wired, so an external symbol change on cd is split into
        // the sides.
        cd.addListener(symbolPropertyKey, key -> parseSymbol());
    }

    /**
     * Returns a listener that rebuilds the composite symbol whenever a quantity control changes;
     * each returned listener has its own guard.
     */
    public ChangeListener createQtyListener() {
        return new ChangeListener() {
            private final EventController ec = new EventController();

            @Override
            public void stateChanged(ChangeEvent e) {
                // prevent stack overflow
                if (ec.busy())
                    return;

                // Entered before symbolUpdated, so a change event that the call itself causes to
                // reach this listener again is dropped by the busy check above.
                ec.enter();
                symbolUpdated();
                ec.leave();
            }
        };
    }

    /**
     * Binds the symbol key on a side context and rebuilds the composite whenever that side's
     * symbol changes.
     */
    private void initCD(ContextDescriptor cd) {
        cd.bind(symbolPropertyKey);
        cd.addListener(symbolPropertyKey, key -> symbolUpdated());
    }

    /**
     * Builds the composite from the two sides: the buy symbol with weight buyQty and the sell
     * symbol with weight minus sellQty. For example, buy A qty 2 and sell B qty 3 give components
     * A at 2 and B at -3. A side without a symbol is left out, and if both are missing the result
     * is null.
     */
    private void symbolUpdated() {
        // Skipped while parseSymbol is filling the sides; otherwise setting the first side would
        // overwrite cd before the second side is set.
        if (startSymbolChange.busy())
            return;
        final String buySymbol = getBuySymbol();
        final String sellSymbol = getSellSymbol();
        final CompositeSymbol.Builder symbol = new CompositeSymbol.Builder();
        if (buySymbol != null)
            symbol.add(buySymbol, getBuyQty());
        if (sellSymbol != null)
            symbol.add(sellSymbol, -getSellQty());
        String symbolString = symbol.toString();
        if (symbolString.isEmpty())
            symbolString = null;
        // Marks the write as internal so the cd listener does not parse it back into the sides.
        internalSymbolChange.enter();
        try {
            // check symbol, to prevent fires events twice
            if (!TosMath.equals(symbolString, symbolPropertyKey.getValue(cd)))
                symbolPropertyKey.setValue(cd, symbolString);
        } finally {
            internalSymbolChange.leave();
        }
        // Fired even when cd was already equal and left unchanged.
        fireModelEvent(Listener::symbolChanged);
    }

    public double getBuyQty() {
        return buyQty;
    }

    public void setBuyQty(double buyQty) {
        // Double.compare treats NaN as equal to NaN, so setting NaN again fires no event, while
        // 0.0 and -0.0 count as different.
        if (Double.compare(this.buyQty, buyQty) == 0)
            return;
        this.buyQty = buyQty;
        fireModelEvent(Listener::buyQtyChanged);
    }

    public double getSellQty() {
        return sellQty;
    }

    public void setSellQty(double sellQty) {
        if (Double.compare(this.sellQty, sellQty) == 0)
            return;
        this.sellQty = sellQty;
        fireModelEvent(Listener::sellQtyChanged);
    }

    private String getSellSymbol() {
        return symbolPropertyKey.getValue(sellCd);
    }

    private String getBuySymbol() {
        return symbolPropertyKey.getValue(buyCd);
    }

    /**
     * Returns null when the pair can be traded, else the message of the first failed check. Checks
     * run from plain inputs, through instrument data, to a trial build of the orders and then
     * market timing.
     */
    public String isValidState() {
        if (Double.isNaN(price))
            return PRICE_NOT_SPECIFIED;
        final String buySymbol = getBuySymbol();
        final String sellSymbol = getSellSymbol();
        // Both sides empty while cd still has a symbol means parseSymbol rejected the composite,
        // for example three components or two with the same sign.
        if (buySymbol == null && sellSymbol == null && symbolPropertyKey.getValue(cd) != null)
            return LINKED_SYMBOL_ERROR;
        if (buySymbol == null)
            return LEFT_SYMBOL_ERROR;
        if (sellSymbol == null)
            return RIGHT_SYMBOL_ERROR;
        if (buySymbol.equals(sellSymbol))
            return SAME_SYMBOLS_ERROR;
        if (getBuyQty() == 0)
            return LEFT_QUANTITY_ERROR;
        if (getSellQty() == 0)
            return RIGHT_QUANTITY_ERROR;
        // Contract quantity comes from buyCd; a zero multiplier gives zero-quantity legs even with
        // nonzero ratios.
        if (getTotalQty() == 0)
            return CONTRACT_QUANTITY_ERROR;
        Instrument buyInstrument = buyIr.getInstrument();
        Instrument sellInstrument = sellIr.getInstrument();
        // The resolvers have not yet delivered the instruments; instrumentResolved events tell
        // listeners when to check again.
        if (buyInstrument == null || sellInstrument == null)
            return DATA_IS_LOADING;
        if (buyInstrument.isFutureOption()) {
            if (sellInstrument.isFutureOption())
                return FF_OPTION_ERROR;
            if (sellInstrument.isNonFutureOption())
                return FE_OPTION_ERROR;
        }
        if (buyInstrument.isNonFutureOption() && sellInstrument.isFutureOption())
            return EF_OPTIONS_ERROR;
        // Instruments are known at this point, so a null result means verification failed and
        // errorMessage holds its text.
        OrderGroupEntity group = createOrders(true);
        if (group == null) {
            return errorMessage;
        }
        if (!PairTradingCondition.isTradeable(GlobalTimingConfigurationProperty.getTimingContext(cd), Arrays.asList(new Instrument[] {
            buyIr.getInstrument(), sellIr.getInstrument()}))) {
            return MARKET_IS_CLOSED_ERROR;
        }
        return null;
    }

    /**
     * Splits the composite symbol on cd into the buy and sell sides.
     */
    private void parseSymbol() {
        // Ignores writes made by symbolUpdated, and nested calls caused by the side updates below.
        if (internalSymbolChange.busy() || startSymbolChange.busy())
            return;
        final CompositeSymbol symbol = CompositeSymbol.parseSymbol(symbolPropertyKey.getValue(cd));
        startSymbolChange.enter();
        try {
            // Both sides are cleared and quantities reset to 1 before filling, so components of an
            // earlier symbol never linger.
            symbolPropertyKey.setValue(buyCd, null);
            symbolPropertyKey.setValue(sellCd, null);
            symbolUpdated();
            // reset values
            setBuyQty(1);
            setSellQty(1);
            if (symbol == null)
                return;
            // The first positive weight goes to buy and the first zero-or-negative weight goes to
            // sell, truncated to an integer with a minimum of 1. A at 3 and B at -2.5 give buy A
            // qty 3 and sell B qty 2; weight 0.4 gives qty 1.
            for (final CompositeSymbol.Component component : symbol) {
                // there to two symbols with same sign or more
                final double weight = component.getWeight();
                if (weight > 0 && getBuySymbol() == null) {
                    symbolPropertyKey.setValue(buyCd, component.getSymbol());
                    setBuyQty(Math.max((int) (weight), 1));
                } else if (weight <= 0 && getSellSymbol() == null) {
                    symbolPropertyKey.setValue(sellCd, component.getSymbol());
                    setSellQty(Math.max((int) (-weight), 1));
                } else {
                    // A third component, or a second one of the same sign, clears both sides;
                    // isValidState then reports this as a linked symbol error.
                    symbolPropertyKey.setValue(buyCd, null);
                    symbolPropertyKey.setValue(sellCd, null);
                    return;
                }
            }
        } finally {
            // Released on every exit, including the early returns above.
            startSymbolChange.leave();
        }
    }

    public ContextDescriptor getCd() {
        return cd;
    }

    public ContextDescriptor getBuyCd() {
        return buyCd;
    }

    public ContextDescriptor getSellCd() {
        return sellCd;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        if (Double.compare(this.price, price) == 0)
            return;
        this.price = price;
        fireModelEvent(Listener::priceChanged);
    }

    public ConditionOperator getCondition() {
        return condition;
    }

    public void setCondition(ConditionOperator condition) {
        if (this.condition == condition)
            return;
        this.condition = condition;
        fireModelEvent(Listener::conditionChanged);
    }

    /**
     * Builds the pair as two single-leg market orders, with leg quantity equal to ratio times
     * contract quantity. Buy 2, sell 3 and total 5 give +10 and -15; with isBuy false the signs
     * flip to -10 and +15. Returns null if an instrument is unresolved or any order fails
     * verification.
     */
    public OrderGroupEntity createOrders(boolean isBuy) {
        Instrument buyInstrument = buyIr.getInstrument();
        Instrument sellInstrument = sellIr.getInstrument();
        if (buyInstrument == null || sellInstrument == null)
            return null;

        final OrderLeg buyLeg = new OrderLeg(buyInstrument, getBuyQty() * getTotalQty());
        final OrderLeg sellLeg = new OrderLeg(sellInstrument, -getSellQty() * getTotalQty());
        // The condition keeps the per-unit ratio and is not flipped for the sell direction; both
        // orders share this one instance.
        final PairTradingCondition ptc =
            new PairTradingCondition(buyInstrument, sellInstrument, getBuyQty(), -getSellQty(), 0L, 0L, price, condition);

        // reverse quantities for sell
        if (!isBuy) {
            buyLeg.setQuantity(-buyLeg.getQuantity());
            sellLeg.setQuantity(-sellLeg.getQuantity());
        }

        final List<OrderLeg> buyLegs = Collections.singletonList(buyLeg);
        final OrderData buyOrder = new OrderData(SpreadUtil.getSpread(buyLegs), OrderType.MARKET, buyLegs);
        buyOrder.setOrderGroupType(OrderGroupType.PAIR);
        buyOrder.setPairTradingCondition(ptc);
        final List<OrderLeg> sellLegs = Collections.singletonList(sellLeg);
        final OrderData sellOrder = new OrderData(SpreadUtil.getSpread(sellLegs), OrderType.MARKET, sellLegs);
        sellOrder.setOrderGroupType(OrderGroupType.PAIR);
        sellOrder.setPairTradingCondition(ptc);

        final List<OrderDataNode> orders = new ArrayList<>();
        orders.add(new OrderDataNode(buyOrder));
        orders.add(new OrderDataNode(sellOrder));
        final OrderGroupEntity result = new OrderGroupEntity(OrderGroupMarker.PAIR, orders);
        // Orders are normalized and marked as a pair group before each is verified against the
        // timing context of cd.
        result.getOrders().forEach(OrderData::normalize);
        result.getMarker().markOrders(result.getOrders());
        try {
            for (OrderDataNode order : result.getOrders()) {
                order.verify(GlobalTimingConfigurationProperty.getTimingContext(cd));
            }
        } catch (InvalidStructureException e) {
            errorMessage = e.getMessage();
            return null;
        }
        return result;
    }

    /**
     * Contract multiplier read from the quantity model stored on buyCd.
     */
    public double getTotalQty() {
        return QuantityUpDownModel.KEY.getValue(buyCd).getDoubleValue();
    }

    public void addModelListener(Listener listener) {
        modelListeners.add(listener);
    }

    public void removeModelListener(Listener listener) {
        modelListeners.remove(listener);
    }

    /**
     * Applies the event to each listener in registration order.
     */
    protected void fireModelEvent(Consumer<Listener> event) {
        for (Listener listener : modelListeners) {
            event.accept(listener);
        }
    }

    protected void fireInstrumentResolved(OrderSide side) {
        for (Listener listener : modelListeners) {
            listener.instrumentResolved(side);
        }
    }

    /**
     * Only priceChanged must be implemented; the other callbacks default to doing nothing.
     */
    public interface Listener  {
        void priceChanged();
        default void conditionChanged() {}
        default void buyQtyChanged() {}
        default void sellQtyChanged() {}
        default void symbolChanged() {}
        default void instrumentResolved(OrderSide side) {}
    }
}
