/*
 * Turns edits made in the wizard view into changes on an order data node, then tells registered
 * delegates to redraw. Every listener checks ignoreChanges first. notifyDelegates raises this flag
 * while delegates run, so view updates caused by a redraw are not fed back as new edits. Most
 * edits go through an editing helper obtained for the order, and price-related edits may also
 * recompute a floating price from quotes. When editable and the order has at least one leg, a
 * quote subscription on the first leg's symbol keeps a non-fixed price current and triggers
 * price-only refreshes.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.ForexFeed;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteListener;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.columns.LinkedQuantity;
import com.fenvetro.tos.ui.user.columns.order.TosOrderEditingHelper;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeEditingModel;
import com.fenvetro.tos.ui.user.util.OrderPriceMode;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.delegate.NoArgsVoidDelegate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;

/**
 * Controller part in MVC pattern for order wizard panel
 *
 * There we listening all changes in presentation and modifying a data node according to those changes and
 * other conditions shared with a presentation.
 */
public class OrderWizardPresenter {

    private final OrderEditingHelperProvider orderEditingHelperProvider = new OrderEditingHelperProvider();
    /**
     * Copy-on-write lists, so iterating in notifyDelegates sees a stable snapshot.
     */
    private final List<NoArgsVoidDelegate> refreshDelegates = new CopyOnWriteArrayList<NoArgsVoidDelegate>();
    private final List<NoArgsVoidDelegate> priceRefreshDelegates = new CopyOnWriteArrayList<NoArgsVoidDelegate>();
    /**
     * Holds each leg's quantity divided by the order quantity, captured the first time a quantity
     * edit arrives while the order quantity is nonzero.
     */
    private final List<Double> legQuantities = new ArrayList<Double>();

    private final OrderDataNode order;
    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;

    /**
     * True only while delegates run in notifyDelegates. Listeners return early while it is set.
     */
    private volatile boolean ignoreChanges;
    /**
     * Side of the order when the leg ratios were captured. Only read once the order quantity has
     * dropped to zero.
     */
    private volatile boolean lastDirectionIsBuy;

    public OrderWizardPresenter(OrderDataNode order,
                                ContextDescriptor cd,
                                boolean editable,
                                Collection<? extends NoArgsVoidDelegate> refreshDelegates,
                                Collection<? extends NoArgsVoidDelegate> priceRefreshDelegates) {

        this.order = order;
        this.refreshDelegates.addAll(refreshDelegates);
        this.priceRefreshDelegates.addAll(priceRefreshDelegates);
        // Copies the descriptor so that release detaches this presenter's own copy. The copy is
        // then passed to the editing helper, account lookup and quote agent.
        this.cd = new ContextDescriptor(cd);
        this.instrumentAgent = new InstrumentAgent(cd);

        // A read-only wizard takes no quote subscription, so its price is never recomputed from
        // quotes here.
        if (editable) initFullQuoteListener();
    }

    public void release() {
        cd.detachFromParent();
    }

    public OrderWizardViewListener<OrderSide> getDirectionChangeListener() {
        return new OrderWizardViewListener<OrderSide>() {
            public void dataChanged(OrderSide direction) {
                if (ignoreChanges) return;
                // A positive quantity means buy and a negative one means sell. A zero quantity is
                // ignored for both sides, so reverseDirection only runs when the chosen side
                // differs from the current sign.
                if (OrderSide.BUY == direction && order.getQuantity() >= 0d)
                    return; // that is not direction change
                if (OrderSide.SELL == direction && order.getQuantity() <= 0d)
                    return; // that is not direction change
                orderEditingHelperProvider.getHelper(order).reverseDirection();
                notifyView();
            }
        };
    }

    public ActionListener getSpecialInstructionListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (ignoreChanges) return;
                orderEditingHelperProvider.getHelper(order).setSpecialInstruction(
                        (OrderSpecialInstruction)((JComboBox)e.getSource()).getSelectedItem());
                notifyView();
            }
        };
    }

    public ActionListener getTtlListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (ignoreChanges) return;
                orderEditingHelperProvider.getHelper(order).setOrderTtl((OrderTTL)((JComboBox)e.getSource()).getSelectedItem());
                notifyView();
            }
        };
    }

    public OrderWizardViewListener<OrderType> getOrderTypeListener() {
        return new OrderWizardViewListener<OrderType>() {
            public void dataChanged(OrderType newOrderType) {
                if (ignoreChanges) return;
                // Wraps the provider's helper with this presenter's descriptor before the order
                // type is applied through OrderDataNodeEditingModel.
                OrderEditingHelper helper = new TosOrderEditingHelper(cd,
                        orderEditingHelperProvider.getHelper(order));
                OrderDataNodeEditingModel.setOrderType(helper, newOrderType, order, 0);
                notifyView();
            }
        };
    }

    public OrderWizardViewListener<LinkedQuantity> getQuantityListener() {
        return new OrderWizardViewListenerImp<LinkedQuantity>() {

            public void process(LinkedQuantity newLQuantity) {
                Account account = AccountAgent.getCurrentAccount(cd);
                // Converts the linked value into a plain quantity, using the current account and
                // the quantity link.
                double newQuantity = com.fenvetro.tos.util.OrderEditingModelHelper.predictQuantity(order, account,
                        newLQuantity.getQuantityLink(), newLQuantity.doubleValue());

                // Ratios are captured only once, because the list is never cleared here. For
                // example, an order of -10 with legs -10 and +20 stores 1.0 and -2.0, and
                // lastDirectionIsBuy becomes false.
                if (order.getQuantity() != 0d && legQuantities.isEmpty()) {
                    double orderQuantity = order.getQuantity();
                    lastDirectionIsBuy = orderQuantity > 0d;

                    for (OrderLeg leg: order.getLegs()) {
                        legQuantities.add(leg.getQuantity() / orderQuantity);
                    }
                }

                if (order.getQuantity() == 0d) {
                    // The multiplier is -1 when exactly one of lastDirectionIsBuy and (newQuantity
                    // compares below zero) is true, and 1 otherwise. The comparison binds before
                    // the XOR.
                    int directionMultiplier = lastDirectionIsBuy ^ TosMath.compare(newQuantity, 0d) < 0? -1: 1;

                    for (int i = 0; i < order.getLegsCount(); i++) {
                        // Legs beyond the stored ratios use newQuantity as is. With ratio 0.5 and
                        // newQuantity 4, the leg base is 2 before the sign is applied.
                        double legQuantity = legQuantities.size() > i?
                                newQuantity * legQuantities.get(i): newQuantity;
                        order.getLeg(i).setQuantity(legQuantity * directionMultiplier);
                    }
                }

                // Passes the raw link and value as well as the predicted quantity, so the helper
                // can keep the link.
                orderEditingHelperProvider.getHelper(order).setLinkedQuantity(
                        newLQuantity.getQuantityLink(), newLQuantity.doubleValue(), newQuantity);
            }
        };
    }

    public OrderWizardViewListener<Double> getLimitPriceListener() {
        return new DoubleOrderWizardViewListener() {

            public void process(Double newPrice) {
                // The price goes to the limit offset, while the stop listener below uses the
                // order-dependent stop offset.
                OrderDataNodeEditingModel.setPrice(newPrice, order, OrderEditingModelHelper.getLimitOffset());
            }
        };
    }

    public OrderWizardViewListener<Double> getStopPriceListener() {
        return new DoubleOrderWizardViewListener() {

            public void process(Double newPrice) {
                OrderDataNodeEditingModel.setPrice(newPrice, order, OrderEditingModelHelper.getStopOffset(order));
            }
        };
    }

    public OrderWizardViewListener<OrderPriceMode> getPriceModeListener() {
        return new OrderWizardViewListener<OrderPriceMode>() {

            public void dataChanged(OrderPriceMode newValue) {
                if (ignoreChanges) return;
                // Captured before the mode changes, so that only a switch from fixed to floating
                // triggers a fresh price from quotes.
                boolean priceWasFixed = order.isPriceFixed();

                OrderDataNodeEditingModel.setPriceMode(order, newValue);

                if (priceWasFixed && !order.isPriceFixed()) updateOrderPrice();
                notifyView();
            }
        };
    }

    public OrderWizardViewListener<PriceLink> getLimitLinkListener() {
        return new PriceLinkOrderWizardViewListener() {
            public void process(PriceLink newPriceLink) {
                // A null link is not applied. The base class still calls notifyView after process
                // returns.
                if (newPriceLink == null) return;
                orderEditingHelperProvider.getHelper(order).setPriceLink(OrderEditingModelHelper.getLimitOffset(), newPriceLink);
             }
         };
    }

    public OrderWizardViewListener<PriceLink> getStopLinkListener() {
        return new PriceLinkOrderWizardViewListener() {
            public void process(PriceLink newPriceLink) {
                if (newPriceLink == null) return;
                orderEditingHelperProvider.getHelper(order).setPriceLink(OrderEditingModelHelper.getStopOffset(order), newPriceLink);
            }
        };
    }

    public OrderWizardViewListener<StopType> getStopTypeListener() {
        return new OrderWizardViewListener<StopType>() {
            public void dataChanged(StopType newStopType) {
                // A null stop type returns before notifyView, unlike the price link listeners.
                if (ignoreChanges || newStopType == null) return;
                orderEditingHelperProvider.getHelper(order).setRulesStopType(
                        OrderEditingModelHelper.getStopOffset(order), newStopType);
                notifyView();
            }
        };
    }

    public ActionListener getForexFeedListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ForexFeed newValue = (ForexFeed)((JComboBox)e.getSource()).getSelectedItem();
                // Selecting the feed that is already set does nothing, which avoids a needless
                // instrument lookup.
                if (ignoreChanges || newValue == null ||
                        order.getForexFeed() == newValue) return;
                boolean changed = updateForexFeed(newValue);
                if (changed)
                    notifyView();
            }
        };
    }

    private void initFullQuoteListener() {
        // With no legs there is no symbol to subscribe to, so no quote listener is installed.
        if (order.getLegsCount() < 1) return;
        FullQuoteAgent fullQuoteAgent = new FullQuoteAgent(cd);
        fullQuoteAgent.setListener(new FullQuoteListener() {
            public void fullQuotesUpdated(FullQuoteUpdateType update_type, Map<String, FullQuote> updates) {
                // Quote callbacks are expected on the thread that Threads.checkThread accepts.
                // This is checked only when assertions are enabled.
                assert Threads.checkThread();
                // A floating price has just been recomputed, so only the price delegates run.
                if (updateOrderPrice()) {
                    notifyViewPrice();
                    return;
                }
                // For a triggered order whose limit or stop link follows the base order price, a
                // floating trigger order's price changes the derived price, so a price refresh is
                // requested.
                if (order.getTriggerOrderId() != 0 && (
                        order.getPriceLink() == PriceLink.BASE_ORDER_PRICE ||
                        order.getStopPriceLink() == PriceLink.BASE_ORDER_PRICE)) {
                    OrderDataNode triggerOrder = order.getTriggerOrder();
                    if (triggerOrder != null && !triggerOrder.isPriceFixed())
                        notifyViewPrice();
                }
            }
        });
        // Only the first leg's symbol is subscribed, even for multi-leg orders.
        fullQuoteAgent.setSubscription(Collections.singleton(order.getLeg(0).getInstrument().getSymbol()));
    }

    private void notifyView() {
        notifyDelegates(refreshDelegates);
    }

    private void notifyViewPrice() {
        notifyDelegates(priceRefreshDelegates);
    }

    /**
     * Raising the flag before the calls keeps redraws from re-entering the listeners as new edits.
     */
    private void notifyDelegates(Collection<NoArgsVoidDelegate> d) {
        ignoreChanges = true;
        for (NoArgsVoidDelegate delegate : d)
            delegate.call();
        ignoreChanges = false;
    }

    /**
     * Template for plain value listeners: it skips while refreshing, applies the edit in process,
     * then redraws.
     */
    private abstract class OrderWizardViewListenerImp<T> implements OrderWizardViewListener<T> {

        public void dataChanged(T newValue) {
            if (ignoreChanges) return;
            process(newValue);
            notifyView();
        }

        public abstract void process(T newValue);
    }

    private abstract class DoubleOrderWizardViewListener extends OrderWizardViewListenerImp<Double> {
    }

    /**
     * Like the base template, but after process it recomputes a floating price when the link
     * switches to MAN, before redrawing.
     */
    private abstract class PriceLinkOrderWizardViewListener implements OrderWizardViewListener<PriceLink> {
        public void dataChanged(PriceLink newPriceLink) {
             if (ignoreChanges) return;
             process(newPriceLink);
             if (newPriceLink == PriceLink.MAN && !order.isPriceFixed()) updateOrderPrice();
             notifyView();
         }

        public abstract void process(PriceLink newPriceLink);
    }

    /**
     * Returns true whenever the price is not fixed, even if the computed value is unchanged. Both
     * the limit and the stop price get the same quote-derived value.
     */
    private boolean updateOrderPrice() {
        if (!order.isPriceFixed()) {
            double newPrice = FullQuoteAgent.calculatePrice(cd, order);
            order.setPrice(newPrice);
            order.setStopPrice(newPrice);
            return true;
        }
        return false;
    }

    private boolean updateForexFeed(ForexFeed newValue) {
        // Only single-leg forex orders can switch feeds. The symbol is rewritten for the new feed
        // and looked up as an instrument.
        if (order.getSpread().isForex() && order.getLegsCount() == 1) {
            Instrument inst = instrumentAgent.getInstrument(newValue.updateSymbol(order.getSymbol()));
            if (inst != null) {
                order.getLeg(0).setInstrument(inst);
                updateOrderPrice();
                return true;
            } else {
                // The instrument for the rewritten symbol was not found, so the leg keeps its
                // instrument and the caller skips the redraw.
                return false;
            }
        } else {
            return false;
        }
    }

    public OrderWizardViewListener<TaxLotMethod> getTaxLotListener() {
        return new OrderWizardViewListener<TaxLotMethod>() {

            public void dataChanged(TaxLotMethod taxLotMethod) {
                if (ignoreChanges) return;
                // DEFAULT is stored as null on every leg, so no explicit method is recorded.
                if (taxLotMethod == TaxLotMethod.DEFAULT) taxLotMethod = null;
                for (OrderLeg leg: order.getLegs()) {
                    leg.setTaxLotMethod(taxLotMethod);
                }
                notifyView();
            }
        };
    }
}
