/*
 * Keeps a list of order-editor nodes subscribed to the market, instrument-class and script data
 * they need, and reprices them as that data arrives. Every node added through
 * OrderEditorEntityList first runs preUpdateOrder and validateChanges, and each list change then
 * calls resubscribe, which rebuilds three subscriptions from the current contents. Quote, script
 * and account callbacks find the affected nodes, rerun validation or pricing, and fire a list
 * change. When a non-market price changes, a 200 ms timer refreshes that row three times. When an
 * order stops using an unknown instrument, one deferred resubscribe is queued.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.ArrayEntityList;
import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.QuoteValueProvider;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.alert.PortfolioFieldsValueCalculator;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorAgent;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorListener;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderPricing;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.pcontext.CurrencyConverterProperty;
import com.fenvetro.tos.ui.user.util.FullQuoteBetaAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EditorEntityAgent implements ScriptCalculatorListener, AccountListener, FullQuoteListener {

    // ==================== instance fields ====================

    protected final ContextDescriptor cd;
    protected final FullQuoteBetaAgent fullQuoteAgent;
    protected final InstrumentAgent instrumentAgent;
    protected final ScriptCalculatorAgent scriptCalculatorAgent;
    protected final AccountAgent accountAgent;
    /**
     * OrderEditorEntityList is an inner class, so its overrides call validateChanges, resubscribe
     * and replaceAllowed on the agent that created it; a list passed to the two-argument
     * constructor stays bound to its own creating agent.
     */
    protected OrderEditorEntityList entityList = new OrderEditorEntityList();
    /**
     * True while a deferred resubscribe is pending, so repeated requests before it runs collapse
     * into one.
     */
    private boolean resubscribeLaterQueued;

    // ==================== constructor and instance methods ====================

    public EditorEntityAgent(ContextDescriptor cd, OrderEditorEntityList entityList) {
        // this(cd) first builds a default list; it is then replaced by the caller's list.
        this(cd);
        this.entityList = entityList;
    }

    /**
     * createInstrumentAgent is overridable and runs during construction, so an override executes
     * before any subclass field initializers have run.
     */
    public EditorEntityAgent(ContextDescriptor cd) {
        this.cd = cd;
        this.fullQuoteAgent = new FullQuoteBetaAgent(cd);
        this.instrumentAgent = createInstrumentAgent();
        this.scriptCalculatorAgent = new ScriptCalculatorAgent(cd);
        this.accountAgent = new AccountAgent(cd);
        // The agent registers itself on all three agents, so their callbacks arrive at
        // valueUpdated, accountChanged and fullQuotesUpdated below.
        fullQuoteAgent.setListener(this);
        scriptCalculatorAgent.setListener(this);
        accountAgent.setListener(this);
    }

    public InstrumentAgent getInstrumentAgent() {
        return instrumentAgent;
    }

    public EntityList<OrderDataNode> getEntityList() {
        return entityList;
    }

    /**
     * Set new orders to observer subscription.
     */
    public void setEntities(Collection<OrderDataNode> c) {
        // The list validates and prices each node before storing it; resubscribe afterwards makes
        // the subscriptions match the new contents.
        entityList.setEntities(c);
        resubscribe();
    }

    /**
     * Add new orders to observer subscription.
     */
    public void addEntities(Collection<OrderDataNode> c) {
        entityList.addAll(c);
        resubscribe();
    }

    /**
     * Add new order to observer subscription.
     */
    public void addEntity(OrderDataNode entity) {
        entityList.add(entity);
        resubscribe();
    }

    /**
     * Remove orders from observer subscription.
     */
    public void removeEntity(OrderDataNode entity) {
        // An entity not in the list leaves it unchanged, but the subscriptions are still rebuilt.
        int idx = entityList.getEntityIndex(entity);
        if (idx != -1) {
            entityList.remove(idx);
        }
        resubscribe();
    }

    /**
     * Remove orders from observer subscription.
     */
    public void removeEntities(Collection<OrderDataNode> entities) {
        // Removal runs no validation; only the subscriptions are rebuilt.
        entityList.removeAll(entities);
        resubscribe();
    }

    protected InstrumentAgent createInstrumentAgent() {
        return new InstrumentAgent(cd);
    }

    protected void resubscribe() {
        // Holds order nodes and plain symbol strings together, and is a list, so a symbol used by
        // several conditions appears more than once.
        Collection<Serializable> subscription = new ArrayList<Serializable>();
        Set<String> iclassSubscription = new HashSet<String>();
        Set<String> calculatorSubscription = new HashSet<String>();

        for (int i = entityList.size(); --i >= 0; ) {
            OrderDataNode order = entityList.get(i);

            // Portfolio alerts and nodes with an invalid instrument are skipped whole, including
            // their conditions and script key.
            if (!isOrderValidForSubscription(order)) {
                continue;
            }

            subscription.add(order);
            String symbolAndExpression = order.getScriptCalculatorKey();

            if (symbolAndExpression != null) {
                calculatorSubscription.add(symbolAndExpression);
            }

            if (subscribeOnOrderClassSymbol(order)) {
                // Only the underlying's class symbol is added here; condition symbols add theirs
                // below whether or not they are futures.
                iclassSubscription.add(InstrumentAgent.getClassSymbol(order.getUnderlyingSymbol()));
            }

            for (OrderCondition condition : order.getConditions()) {
                String symbol = condition.getInstrument().getUnderlyingSymbol();
                subscription.add(symbol);
                iclassSubscription.add(InstrumentAgent.getClassSymbol(symbol));
            }
        }

        // All three collections are rebuilt on every call and handed over whole.
        instrumentAgent.setSubscription(iclassSubscription);
        fullQuoteAgent.setSubscription(subscription);
        scriptCalculatorAgent.setSubscription(calculatorSubscription);
    }

    protected boolean isOrderValidForSubscription(OrderDataNode order) {
        return !order.isPortfolioAlert() && order.isValidInstrument();
    }

    protected boolean subscribeOnOrderClassSymbol(OrderDataNode order) {
        // Only futures orders are subscribed to their instrument class here.
        return order.getUnderlyingInstrument() != null && order.getUnderlyingInstrument().isFuture();
    }

    /**
     * The first call schedules resubscribeInvokedLater and sets the flag; later calls return until
     * it runs, so several orders becoming valid in one quote batch cause one rebuild.
     */
    protected void resubscribeLater() {
        if (resubscribeLaterQueued) {
            return;
        }
        Threads.invokeLater(this::resubscribeInvokedLater);
        resubscribeLaterQueued = true;
    }

    private void resubscribeInvokedLater() {
        // The flag is cleared before rebuilding, so a resubscribeLater triggered during the
        // rebuild schedules a fresh run.
        resubscribeLaterQueued = false;
        resubscribe();
    }

    /**
     * Validate order changes.
     */
    public void validateChanges(OrderDataNode order) {
        // validateOrder must run first because it sets order_uses_unknown_instrument, which
        // setOrderPrice reads to skip pricing; the expected underlying price is computed only for
        // a valid instrument.
        validateOrder(order);
        setOrderPrice(order);
        if (order.isValidInstrument()) {
            completeOrderCalculation(order);
        }
    }

    // ==================== ScriptCalculatorListener implementation ====================

    @Override
    public void valueUpdated(String symbol, double value) {
        // Every node is repriced on any script update, but a list change fires only if some node's
        // script key equals the symbol; a null key never matches.
        boolean updated = false;
        for (int i = 0; i < entityList.size(); i++) {
            OrderDataNode order = entityList.get(i);
            updated |= symbol.equals(order.getScriptCalculatorKey());
            setOrderPrice(order);
        }
        if (updated) {
            entityList.fireEntityListChanged(null);
        }
    }

    // ==================== FullQuoteListener implementation ====================

    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // Visual-only updates change no order data, so no node is revalidated.
        if (updateType.isVisual()) {
            // Ignore visual notifications
            return;
        }
        int i = entityList.size();
        while (--i >= 0) {
            OrderDataNode order = entityList.get(i);
            // A node matches if its underlying, any leg symbol, or any condition or
            // cancel-condition underlying is in the update map; each loop stops at the first
            // match.
            boolean found = updates.containsKey(order.getUnderlyingSymbol());
            for (int j = 0; j < order.getLegsCount() && !found; j++) {
                found = updates.containsKey(order.getLeg(j).getInstrument().getSymbol());
            }
            for (OrderCondition oc : order.getConditions()) {
                if (found) {
                    break;
                }
                found = updates.containsKey(oc.getInstrument().getUnderlyingSymbol());
            }
            for (OrderCondition oc : order.getCancelConditions()) {
                if (found) {
                    break;
                }
                found = updates.containsKey(oc.getInstrument().getUnderlyingSymbol());
            }
            if (found) {
                validateChanges(order);
            }
        }
        // Fires one change for the whole batch, even when no node matched.
        entityList.fireEntityListChanged(null);
    }

    protected void validateOrder(OrderDataNode o) {
        // symbolIc maps every symbol the order touches to its instrument class; a symbol shared by
        // several conditions ends up as a single key.
        OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
        OrderEditingHelper editingHelper = provider.getHelper(o);
        Map<String, InstrumentClass> symbolIc = new HashMap<String, InstrumentClass>();
        symbolIc.put(o.getUnderlyingSymbol(), InstrumentAgent.getInstrumentClass(cd, o.getUnderlyingSymbol()));
        for (OrderCondition oc : o.getConditions()) {
            symbolIc.put(oc.getInstrument().getUnderlyingSymbol(), InstrumentAgent.getInstrumentClass(cd, oc.getInstrument().getUnderlyingSymbol()));
        }
        for (OrderCondition oc : o.getCancelConditions()) {
            symbolIc.put(oc.getInstrument().getUnderlyingSymbol(), InstrumentAgent.getInstrumentClass(cd, oc.getInstrument().getUnderlyingSymbol()));
        }
        // Remembered so the change from unknown to known can be detected below.
        boolean oldUnknown = o.order_uses_unknown_instrument;

        // Saved orders are never flagged; other orders are flagged only when validation with
        // conditions fails.
        o.order_uses_unknown_instrument =
                !editingHelper.validateOrderWithConditions(symbolIc, true) &&
                        !o.saved_order;

        // Resubscribing is deferred because this runs inside list mutations and quote callbacks; a
        // node that was skipped as invalid may now qualify.
        if (oldUnknown && !o.order_uses_unknown_instrument) {
            resubscribeLater();
        }
    }

    protected void setOrderPrice(OrderDataNode o) {
        // Unknown instruments and fixed prices keep the current price, and no blink happens.
        if (o.order_uses_unknown_instrument || o.isPriceFixed()) {
            return;
        }
        double oldPrice = o.getPrice();
        // Alerts take their threshold from getValue; other orders are priced from quotes unless
        // linked to BASE_ORDER_PRICE, which leaves the price as it is.
        if (o.isAlert()) {
            double price = getValue(o);
            o.setPrice(price);
        } else if (o.getPriceLink() != PriceLink.BASE_ORDER_PRICE) {
            double newPrice = FullQuoteAgent.calculatePrice(cd, o);
            o.setPrice(newPrice);
        }
        // Stop prices are recalculated for stop types except trailing stops, unless the stop price
        // is linked to the base order price.
        if (o.getType().hasStopPrice() && !o.getType().isTrailStop() && o.getStopPriceLink() != PriceLink.BASE_ORDER_PRICE) {
            o.setStopPrice(FullQuoteAgent.calculatePrice(cd, o));
        }
        // Market orders never blink, and neither does a price equal to the old one by
        // TosMath.equals.
        if (o.getType() == OrderType.MARKET)
            return;
        if (TosMath.equals(oldPrice, o.getPrice()))
            return;
        blink(o);
    }

    public double getValue(OrderDataNode o) {
        // The raw field value is negated first and then clamped, so an inverted P/L field with raw
        // value 3 becomes -3 and then 0.
        AlertData alert = o.convertAsIsAlert();
        double value = AlertData.calculateFieldValue(alert.getField(), alert, getQuoteValueProvider(o, alert, scriptCalculatorAgent, cd));
        if (alert.shouldUseInvertThreshold()) {
            value = -value;
        }
        if (alert.getField().isProfitLossField()) {
            value = Math.max(value, 0);
        }
        return value;
    }

    /**
     * No order or script calculator is passed, so only the quote branch of the provider has the
     * data it reads.
     */
    public static QuoteValueProvider getQuoteValueProvider(ContextDescriptor cd, Composite<?> composite) {
        return getQuoteValueProvider(null, composite, null, cd);
    }

    private static QuoteValueProvider getQuoteValueProvider(final OrderDataNode o, final Composite<?> composite,
                                                            final ScriptCalculatorAgent scriptCalculator, final ContextDescriptor cd) {
        // The provider is evaluated lazily; each call picks a source by field and, for quote
        // fields, by component index.
        return (component_index, field) -> {

            // Portfolio fields come from the order's account and are converted with the context's
            // currency converter.
            if (field.isPortfolio()) {
                final Account account = AccountAgent.getAccount(cd, o.getAccountKey());
                return PortfolioFieldsValueCalculator.getFieldValue(account, CurrencyConverterProperty.getCurrencyConverter(cd), field);
            }

            // HIGH_LOW, VOLUME and every non-thinkScript field read quotes; remaining thinkScript
            // fields read the script calculator under the order's key.
            if (field == AlertField.HIGH_LOW || field == AlertField.VOLUME || !field.isThinkScriptAlert()) {
                FullQuote full_quote;
                // Futures spread orders are quoted as a whole. Other orders quote a leg, and
                // HIGH_LOW always uses leg 0 because its component index selects high or low
                // instead.
                if (o != null && o.isFuturesSpreadOrder()) {
                    full_quote = FullQuoteAgent.getFullQuote(cd, o);
                } else {
                    full_quote = FullQuoteAgent.getFullQuote(cd, ((CompositeLeg) composite.getLegs().get(
                            field == AlertField.HIGH_LOW ? 0 : component_index)).getInstrument().getSymbol());
                }

                if (field == AlertField.ASK) {
                    return full_quote.getAsk();
                }

                if (field == AlertField.BID) {
                    return full_quote.getBid();
                }

                if (field == AlertField.LAST) {
                    return full_quote.getLast();
                }

                if (field == AlertField.MARK) {
                    return full_quote.getMark(Utils.getOms(cd));
                }

                if (field == AlertField.IMPL_VOL) {
                    return full_quote.getVolatility(Utils.getOms(cd));
                }

                if (field == AlertField.DELTA) {
                    return full_quote.getGreeks(Utils.getOms(cd)).getDelta();
                }

                if (field == AlertField.VOL_INDEX) {
                    return full_quote.getVolatilityIndex();
                }

                if (field == AlertField.FRONT_VOL) {
                    return full_quote.getFrontVolatility();
                }

                if (field == AlertField.BACK_VOL) {
                    return full_quote.getBackVolatility();
                }

                if (field == AlertField.VOL_DIFF) {
                    return full_quote.getVolatilityDifference();
                }

                if (field == AlertField.SIZZLE_IDX) {
                    return full_quote.getOptionVolumeIndex();
                }

                if (field == AlertField.CLOSE) {
                    return full_quote.getYesterdayClose();
                }

                if (field == AlertField.LAST_OFF_CLOSE) {
                    return full_quote.getLast();
                }

                if (field == AlertField.VOLUME) {
                    return full_quote.getVolume();
                }

                if (field == AlertField.HIGH_LOW) {
                    // Component 0 gives the historical high; any other index gives the low.
                    return component_index == 0 ? full_quote.getHistoricalHigh() : full_quote.getHistoricalLow();
                }

                // A quote field not matched above is rejected with an exception.
                throw new IllegalArgumentException("Alert field '" + field.toString() + "' is not supported.");
            }
            return scriptCalculator.getValue(o.getScriptCalculatorKey());
        };
    }

    /**
     * Hook; when it returns false, OrderEditorEntityList drops replacements entirely.
     */
    protected boolean replaceAllowed() {
        return true;
    }

    protected void blink(OrderDataNode o) {
        // Scans by identity; a node not in the list, such as one still being added, gets no blink.
        int i = entityList.size();

        //noinspection StatementWithEmptyBody
        while (--i >= 0 && entityList.get(i) != o) {
        }
        if (i < 0) {
            return;
        }
        // With a count of 3 and a 200 ms period, the row refreshes about three times over roughly
        // 600 ms. The new timer replaces any earlier one, which then stops itself on its next
        // tick.
        o.blink_price_counter = 3;
        o.blink_price_timer = Threads.createTimer(200, event -> onTimer(o, event));
        o.blink_price_timer.start();
    }

    protected void onTimer(OrderDataNode o, ActionEvent ae) {
        // A timer that is no longer the node's current one stops at once.
        Timer timer = (Timer) ae.getSource();

        if (o.blink_price_timer != timer) {
            timer.stop();
            return;
        }

        // Finds the node by identity; row equals size when it has left the list.
        int row = -1;
        do {
            row++;
        } while (row < entityList.size() && entityList.get(row) != o);

        // Ticks count 3 to 2 to 1 to 0, and the third tick stops the timer. Each tick's
        // replaceEntity(o, o) goes through OrderEditorEntityList, so it also revalidates and
        // resubscribes.
        if (row < entityList.size() && !o.isPriceFixed()) {
            if (--o.blink_price_counter <= 0) {
                o.blink_price_counter = 0;
                o.blink_price_timer = null;
                timer.stop();
            }
            entityList.replaceEntity(o, o);
            return;
        }
        // A removed node or a fixed price ends blinking at once, without a final refresh.
        o.blink_price_counter = 0;
        o.blink_price_timer = null;
        timer.stop();
    }

    // ==================== AccountListener implementation ====================

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        for (OrderDataNode order : entityList) {
            // Only nodes whose alert field is a portfolio field and whose account key matches are
            // revalidated.
            if (order.getAlertField().isPortfolio() && order.getAccountKey().equals(account.getAccountKey())) {
                validateChanges(order);
            }
        }
    }

    // ==================== inner classes OrderEditorEntityList ====================

    public class OrderEditorEntityList extends ArrayEntityList<OrderDataNode> {

        /**
         * When replaceAllowed is false the replacement is dropped entirely. resubscribe runs
         * after super stores the new entity, so it subscribes the new one.
         */
        @Override
        public void replaceEntity(OrderDataNode previousEntity, OrderDataNode newEntity) {
            if (replaceAllowed()) {
                // The new entity is validated and priced before it is stored.
                validateChanges(newEntity);
                super.replaceEntity(previousEntity, newEntity);
                resubscribe();
            }
        }

        @Override
        public void setEntities(Collection<OrderDataNode> c) {
            // Nodes are prepared and validated before super stores them, so a node not already in
            // the list gets no blink on insertion.
            for (OrderDataNode node : c) {
                preUpdateOrder(node);
                validateChanges(node);
            }
            super.setEntities(c);
        }

        @Override
        public boolean addAll(Collection<? extends OrderDataNode> c) {
            // Same preparation as setEntities, applied before the nodes are appended.
            for (OrderDataNode node : c) {
                preUpdateOrder(node);
                validateChanges(node);
            }
            return super.addAll(c);
        }

        @Override
        public boolean add(OrderDataNode entity) {
            preUpdateOrder(entity);
            validateChanges(entity);
            return super.add(entity);
        }
    }

    /**
     * Runs only for orders with a valid instrument, from validateChanges.
     */
    protected void completeOrderCalculation(OrderDataNode order) {
        OrderPricing.calculateExpectedUnderlyingPrice(cd, order);
    }

    /**
     * No-op hook, called before validation for every node added through the list.
     */
    protected void preUpdateOrder(OrderDataNode o) {
        // to be overridden
    }
}
