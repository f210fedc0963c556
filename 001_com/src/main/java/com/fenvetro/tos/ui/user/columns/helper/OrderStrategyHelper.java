/*
 * Supplies order-book column values for an OrderStrategy, which here contributes only a status and
 * a description. Every leg, price, spread, trigger and TTL getter returns null, zero or UNKNOWN,
 * so callers that size rows by getLegsCount or getPriceRowCount get none.
 */
package com.fenvetro.tos.ui.user.columns.helper;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.OrderStrategy;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.LinkedQuantity;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

/**
 * Column helper for OrderStrategy; a strategy shows status and description but no legs, prices or spreads.
 */
public class OrderStrategyHelper extends OrderBookEntityColumnHelper {

    OrderStrategyHelper(ContextDescriptor cd, OrderStrategy entity) {
        super(cd, entity);
    }

    @Override
    public String getStatus() {
        String status = super.getStatus();
        OrderStrategy order = getOrderStrategy();
        String comments = order.getGUIComments();
        // Unlike OrderHelper, empty comments are skipped, so the status never ends in a bare
        // colon.
        if (comments != null && comments.length() > 0) {
            status += ": " + comments;
        }
        return status;
    }

    @Override
    public OrderSide getLegSide(int offset) {
        // Side is UNKNOWN rather than null, the same value ExecutionHelper gives for a leg past
        // the end.
        return OrderSide.UNKNOWN;
    }

    @Override
    public TaxLotMethod getTaxLotMethod(int offset) {
        return null;
    }

    @Override
    public FormattedValue getLegQuantity(int offset) {
        return null;
    }

    @Override
    public LinkedQuantity getLinkedLegQuantity(int offset) {
        return null;
    }

    @Override
    public Object getPrice(int offset) {
        return null;
    }

    @Override
    public Object getLabelledTrigger(int offset) {
        return null;
    }

    @Override
    public int getPriceRowCount() {
         // Strategies have no price rows.
         return 0;
    }

    @Override
    public OrderTTL getTTL(int offset) {
        return null;
    }

    @Override
    public String getSpread(int offset) {
        return null;
    }

    @Override
    public String getTrigger(int offset) {
        return null;
    }

    @Override
    public int getLegsCount() {
        // With zero legs, no offset refers to a real leg.
        return 0;
    }

    @Override
    public Instrument getInstrument(int leg) {
        return null;
    }

    @Override
    public PositionEffect getPositionEffect(int index) {
        return null;
    }

    private OrderStrategy getOrderStrategy() {
        return (OrderStrategy) entity;
    }

    @Override
    public Object getLocalizedDescription() {

        // The strategy's description takes only the skip-position-effect flag from the user's
        // passport properties.
        return getOrderStrategy().getLocalizedGUIDescription(

                OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.lookup(cd)));

    }
}
