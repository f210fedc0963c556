/*
 * Keeps a detached order editor's first order in step with the symbol property of a context
 * descriptor. The constructor can seed the editor with a given order, then listens for symbol
 * changes. Each change resolves an instrument, either from InstrumentAgent, from a parsed option
 * symbol or as a dummy. A product with a reference symbol is redirected by rewriting the property;
 * otherwise the first entity is replaced with a similar order on the new instrument. The editor
 * then resubscribes, and every order is revalidated and given a default quantity, order type and
 * stop type.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.nodetable.AbstractEntityList;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderDataFactory;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateHelper;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.util.OsiSymbolParser;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Manages detached order editor model.
 *
 * <p>The first order in the order entity list is kept on the contract of the current symbol property.
 */
public class DetachedOrderEntryModel {

    private final ContextDescriptor cd;
    private final OrderEditor orderEditor;
    private final OrderEditorModel model;

    public DetachedOrderEntryModel(ContextDescriptor cd, OrderEditor orderEditor, OrderEditorModel model, OrderData order) {
        this.cd = cd;
        this.orderEditor = orderEditor;
        this.model = model;
        // A null order leaves the editor empty, so updateDetachedOrder returns early on each
        // symbol change until some other path adds orders.
        if (order != null) {
            orderEditor.addOrders(new OrderGroupEntity(DetachedOrderEntryConfigModel.createOrderDataNodes(order)));
            orderEditor.setupSymbolSelector(order.getSymbol());
        }
        // The listener is registered after the initial orders are added and is not invoked here,
        // so only later symbol changes rewrite the first order.
        cd.addListener(SymbolProperty.KEY, key -> updateDetachedOrder());
    }

    private void updateDetachedOrder() {
        String symbol = SymbolProperty.KEY.getValue(cd);
        // A missing symbol is treated as empty. This skips the InstrumentAgent lookup and gives
        // the equals check below a non-null value.
        if (symbol == null) {
            symbol = "";
        }

        Instrument instrument = !symbol.isEmpty() ? InstrumentAgent.getInstrument(cd, symbol) : null;
        if (instrument == null) {
            instrument = createInstrumentFromSymbol(symbol);
        }
        // If symbol was changed to a product with a reference symbol, redirect to that symbol instead
        if (instrument.getType() == InstrumentType.PRODUCT) {
            String refSymbol = instrument.getRefSymbol();
            if (refSymbol != null) {
                // Writing the property notifies this same listener again with the reference
                // symbol, so this pass stops and the second pass does the work.
                SymbolProperty.KEY.setValue(cd, refSymbol);
                // Redirected symbol should be resolved by later notification.
                return;
            }
        }

        @SuppressWarnings("unchecked")
        AbstractEntityList<OrderDataNode> entityList = (AbstractEntityList<OrderDataNode>) model.getEntityList();
        if (entityList.isEmpty()) {
            return;
        }
        // When the first order already shows the resolved symbol nothing is rebuilt, which also
        // absorbs repeated notifications for an unchanged symbol.
        OrderDataNode order = entityList.get(0);
        if (symbol.equals(order.getSymbol())) {
            return;
        }
        orderEditor.setupSymbolSelector(symbol);
        // The leg's instrument is changed before createNewSimilarOrder is called, so the
        // replacement is built from an order that already carries the new instrument.
        OrderLeg leg = order.getLeg(0);
        leg.setInstrument(instrument);
        OrderDataNode newOrder = order.createNewSimilarOrder();
        newOrder.setPriceFixed(false);
        entityList.set(0, newOrder);
        // Resubscription runs once the list holds the replacement. Validation then walks all
        // orders, not just the replaced one.
        orderEditor.resubscribeOrders();
        validateOrderChanges();
    }

    /**
     * Creates instrument from symbol string. This may be a dummy instrument
     * or an option instrument if the symbol is an option symbol that can be parsed.
     * @param symbol symbol string
     * @return instrument
     */
    private static Instrument createInstrumentFromSymbol(String symbol) {
        // An option instrument is built only when SymbolUtil treats the symbol as an option and
        // OsiSymbolParser fully matches it. A NumberFormatException from the parser's getters
        // falls through to the dummy instrument.
        if (SymbolUtil.isOptionSymbol(symbol)) {
            OsiSymbolParser parser = new OsiSymbolParser(symbol);
            if (parser.matches()) {
                try {
                    int expirationDayId = parser.getExpirationDayId();
                    return Instrument.createOptionInstrument(symbol, 0, parser.getUnderlyingSymbol(),
                        100, 100, parser.getStrike(), parser.getType(), null, null,
                        expirationDayId, expirationDayId, null);
                } catch (NumberFormatException ignored) {
                }
            }
        }

        return OrderDataNode.createDummyInstrument(symbol);
    }

    private void validateOrderChanges() {
        EditorEntityAgent entityAgent = model.getEditorEntityAgent();
        for (OrderDataNode order : model.getEntityList()) {
            entityAgent.validateChanges(order);
            updateOrderDefaults(order);
        }
    }

    /**
     * Valid instruments get a default quantity plus the order and stop type that a freshly built
     * default order for that instrument receives. An invalid instrument falls back to LIMIT with
     * STD stop.
     */
    private void updateOrderDefaults(@NotNull OrderDataNode order) {
        if (order.isValidInstrument()) {
            double oldQuantity = order.getQuantity();
            double quantity = OrderEditorUtil.getDefaultQuantity(cd, order);
            // Keeps the previous sign. With an old quantity of -5 and a default of 100 the signs
            // differ, so quantity becomes -100. A default of 0 is never negated, and an old 0
            // counts as non-negative.
            if ((oldQuantity < 0) != (quantity < 0) && quantity != 0) {
                quantity = -quantity; // negate
            }
            setOrderQuantity(order, quantity);

            Instrument instrument = order.getInstrument();
            OrderDataNode defaultOrder = OrderDataNodeFactory.fromOrder(OrderDataFactory.createOrderForInstrument(instrument, Utils.isSchwabPlatform(cd)));
            // The default order carries the order's final signed quantity before the template
            // helper sets its default order and stop types. Only those two types are copied back
            // to the order.
            setOrderQuantity(defaultOrder, order.getQuantity());
            OrderTemplateHelper.applyDefaultOrderTypeAndStopType(cd, Collections.singletonList(defaultOrder));
            order.setType(defaultOrder.getType());
            order.setStopType(defaultOrder.getStopType());
        } else {
            order.setType(OrderType.LIMIT);
            order.setStopType(StopType.STD);
        }
    }

    /**
     * Writes the same quantity to each leg, then to the order itself.
     */
    private static void setOrderQuantity(OrderData order, double quantity) {
        for (OrderLeg leg : order.getLegs()) {
            leg.setQuantity(quantity);
        }
        order.setQuantity(quantity);
    }
}
