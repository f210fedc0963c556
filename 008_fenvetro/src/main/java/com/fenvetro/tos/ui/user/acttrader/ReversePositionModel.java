/*
 * Builds and sends a single-leg market order that reverses the current account's position in a
 * supplied instrument, and decides whether the reverse button is enabled. getPosition feeds both.
 * It reports zero while a reverse or flatten order is already working for the instrument, which
 * disables the button and ends a non-NG-OMS reverse early. The user confirms through the supplied
 * callback unless skipConfirmation is set. The sent order is then handed to the supplied consumer.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.tags.OrderTag;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.OrderEditingModelHelper;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class ReversePositionModel {

    private final ContextDescriptor cd;
    /**
     * Selects the AT_REV_N tag instead of AT_REV.
     */
    private final boolean isNow;
    private final Supplier<Instrument> instrumentSupplier;
    /**
     * Receives the new order and the orders that will be cancelled. Returning true lets the
     * reverse proceed.
     */
    private final BiFunction<OrderData, List<OrderData>, Boolean> userConfirmationAction;
    private final Consumer<OrderData> orderSentListener;

    public ReversePositionModel(ContextDescriptor cd, boolean isNow, Supplier<Instrument> instrumentSupplier,
                                BiFunction<OrderData, List<OrderData>, Boolean> userConfirmationAction,
                                Consumer<OrderData> orderSentListener)
    {
        this.cd = cd;
        this.isNow = isNow;
        this.instrumentSupplier = instrumentSupplier;
        this.userConfirmationAction = userConfirmationAction;
        this.orderSentListener = orderSentListener;
    }

    /** reverse position */
    public void reversePosition(boolean skipConfirmation) {

        // Both account and instrument are dereferenced below, so a current account and a non-null
        // instrument are expected.
        Account account = AccountAgent.getCurrentAccount(cd);
        Instrument instrument = instrumentSupplier.get();
        double position = getPosition(account, instrument);
        OrderLeg orderLeg = new OrderLeg(instrument, 1.0);
        OrderData order = new OrderData(Spread.forInstrumentType(instrument.getType()), OrderType.MARKET);
        order.setLegs(Collections.singletonList(orderLeg));
        order.setTag(isNow ? OrderTag.AT_REV_N.getTagString() : OrderTag.AT_REV.getTagString());
        if (account.isNgOmsAccount()) {
            // NG OMS accounts mark the leg closing when long and opening otherwise. The reverse is
            // abandoned when the quantity predicted at position percent is NaN or zero.
            PositionEffect effect = position > 0   ? PositionEffect.CLOSING : PositionEffect.OPENING;
            order.getLeg(0).setPositionEffect(effect);
            double predictedQty = OrderEditingModelHelper.predictQuantity(order, account, QuantityLink.POSITION_PERCENT, 0.);
            if (Double.isNaN(predictedQty) || TosMath.isZero(predictedQty))
                return;
        } else {
            if (TosMath.isZero(position))
                return;
            // The unit leg is scaled by −2 × position. A long 100 gives −200: 100 to close and 100
            // more to go short. A short 50 gives +100.
            order.scaleQuantity(-2 * position);
        }
        // The account key must be set here, because setBillingPlan looks the account up from the
        // order.
        TradeButtonsOrderUtil.setAccountAndId(order, account.getAccountKey());

        List<OrderData> cancellableOrders = TradeButtonsOrderUtil.listAllCancellableOrders(cd, null, instrumentSupplier);
        if (skipConfirmation || userConfirmationAction.apply(order, cancellableOrders)) {
            // Every cancellable order for the instrument is cancelled first; then the billing plan
            // is set and the order is sent.
            OrderAgent.cancelOrders(cd, cancellableOrders, true);
            TradeButtonsOrderUtil.setBillingPlan(cd, order);
            OrderAgent.sendOrders(cd, Collections.singletonList(order) , true);
            orderSentListener.accept(order);
        }
    }

    public boolean isButtonEnabled() {
        Instrument instrument = instrumentSupplier.get();
        double position = getPosition(AccountAgent.getCurrentAccount(cd), instrument);
        boolean msoPermission = UserPassportProperty.lookup(cd).isAllowed(StaffPermission.MARGIN_SELLOUT_ORDER);
        boolean closingMSOOrder = TradeButtonsOrderUtil.hasClosingMSOOrder(cd,
            AccountAgent.getCurrentAccount(cd), instrument);

        // Enabled only for a nonzero position. When a closing margin sellout order is open, it
        // also requires the MARGIN_SELLOUT_ORDER permission.
        return position != 0 && (!closingMSOOrder ||  msoPermission);
    }

    private double getPosition(Account account, Instrument instrument) {
        // Zero also results from a null account or a missing total position. The position is
        // looked up by the symbol with its exchange dropped, and its underlying balance is
        // returned.
        if (instrument == null || TradeButtonsOrderUtil.hasWorkingOrderWithTag(cd, account, instrument)) {
            return 0.0;
        }

        Position position = account == null? null : account.getTotalPosition(SymbolUtil.dropExchange(instrument.getSymbol()));
        return position == null ? 0 : position.getUnderlying().getBalance();
    }
}
