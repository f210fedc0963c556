package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.margining.CoercedStrikeCalculator;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.math.GreekSet;
import com.fenvetro.tos.math.analysis.PriceVolatilityAndGreeks;
import com.fenvetro.tos.math.analysis.Pricer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteUpdateType;
import com.fenvetro.tos.ui.user.oeditor.EditorEntityAgent;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModelListener;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Map;

/**
 * Order agent for the analysis editor. It prices simulated order legs against the analysis model
 * and exposes flags that tell listeners why an update happened.
 */
public class SimulationEntityAgent extends EditorEntityAgent implements AnalysisModelListener {

    private final AnalysisModel model;
    private final CoercedStrikeCalculator coercedStrikeCalculator;
    private boolean analysisEvent;
    private boolean softQuoteEvent;
    private boolean eventProcessingChanged;
    /**
     * False by default, so no order is priced until setEventProcessingEnabled(true) is called.
     */
    private boolean eventProcessingEnabled;

    public SimulationEntityAgent(ContextDescriptor cd, AnalysisModel model, CoercedStrikeCalculator coercedStrikeCalculator) {
        super(cd);
        this.model = model;
        //noinspection ThisEscapedInObjectConstruction
        this.model.addAnalysisModelListener(this);
        this.coercedStrikeCalculator = coercedStrikeCalculator;
        updateSimulationParams();
    }

    @Override
    protected void completeOrderCalculation(OrderDataNode o) {
        // Do nothing, if event processing is disabled
        if (!eventProcessingEnabled) return;

        // Nothing to price for an order without legs
        if (o.getLegsCount() == 0) return;
        // Leg greeks are summed, each weighted by instrument DV times leg quantity. For example,
        // DV 100 and quantity -2 adds that leg's greeks times -200.
        GreekSet greeks = new GreekSet();
        for (int i = 0; i < o.getLegsCount(); i++) {
            OrderLeg leg = o.getLeg(i);
            PriceVolatilityAndGreeks pag = Pricer.priceInstrument(model.createAnalysisArgument(), leg.getInstrument(), o.getAnalysisParameters(i), coercedStrikeCalculator);
            greeks.add(pag.getGreekSet(), leg.getInstrument().getDV() * leg.getQuantity());
        }
        // The previous simulated greeks are replaced as a whole, not merged.
        o.simulated_greeks = greeks;
    }

    /**
     * The full list of the analysis orders, which filtered views of one symbol's trades are built on.
     */
    @Override
    public OrderEditorEntityList getEntityList() {
        return entityList;
    }

    public boolean isAnalysisEvent() {
        return analysisEvent;
    }

    public boolean isSoftQuoteEvent() {
        return softQuoteEvent;
    }

    @Override
    public void fullQuotesUpdated(FullQuoteUpdateType updateType, Map<String, FullQuote> updates) {
        // The flag is true only during the super call, so listeners notified synchronously can
        // read it. The finally block clears it even if the update throws.
        try {
            // Any update other than INSTRUMENT is treated as a soft quote event
            softQuoteEvent = updateType != FullQuoteUpdateType.INSTRUMENT;
            super.fullQuotesUpdated(updateType, updates);
        } finally {
            softQuoteEvent = false;
        }
    }

    @Override
    protected boolean subscribeOnOrderClassSymbol(OrderDataNode order) {
        // Saved orders requested for loading are also subscribed on their order class symbol
        return order.saved_order && order.load_requested || super.subscribeOnOrderClassSymbol(order);
    }

    @Override
    public void analysisParametersChanged(boolean hardReset) {
        // Soft resets do not reprice orders.
        if (hardReset) {
            try {
                analysisEvent = true;
                updateSimulationParams();
            } finally {
                analysisEvent = false;
            }
        }
    }

    public void updateSimulationParams() {
        // Do nothing, if event processing is disabled
        if (!eventProcessingEnabled) return;

        // iterate in reverse order
        for (int i = entityList.size(); --i >= 0;) {
            completeOrderCalculation(entityList.get(i));
        }
        // A single list-changed event is fired after all orders are repriced.
        entityList.fireEntityListChanged(null);
    }

    @Override
    protected void preUpdateOrder(OrderDataNode o) {
        // Non-exercise orders are simulated as limit orders
        if (!o.getSpread().isExercise())
            o.setType(OrderType.LIMIT);
    }

    /**
     * The flag is stored before the update, so enabling reprices every order immediately. When
     * disabling, updateSimulationParams returns early and fires no event.
     */
    public void setEventProcessingEnabled(boolean eventProcessingEnabled) {
        this.eventProcessingEnabled = eventProcessingEnabled;

        try {
            // Readable through isEventProcessingChanged only while the repricing caused by this
            // call runs.
            eventProcessingChanged = true;
            updateSimulationParams();
        } finally {
            eventProcessingChanged = false;
        }
    }

    public boolean isEventProcessingChanged() {
        return eventProcessingChanged;
    }

    @Override
    protected void validateOrder(OrderDataNode o) {
        boolean saved_order = o.saved_order;
        o.saved_order = saved_order && instrumentAgent.getInitializedInstrumentClass(o.getUnderlyingSymbol()) == null; // keep saved status only while the instrument class is not initialized
        super.validateOrder(o);
        // Resubscribe later if the order lost its saved status while using an unknown instrument
        if (saved_order && !o.saved_order && o.order_uses_unknown_instrument)
            resubscribeLater();
    }

    @Override
    protected void setOrderPrice(OrderDataNode o) {
        // Saved orders keep their stored price; only unsaved orders get a price from the base
        // agent.
        if (!o.saved_order)
            super.setOrderPrice(o);
    }
}
