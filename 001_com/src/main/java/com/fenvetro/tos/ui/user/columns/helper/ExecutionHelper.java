/*
 * Supplies order-book column values for one execution, reading everything from the ExecutionData
 * held in the inherited entity field, with rows indexed by leg offset. Leg lookups are checked
 * against the execution's leg count, so offsets past the last leg give null or UNKNOWN instead of
 * an exception. Position effects come from the originating order when the entity is a node that
 * carries one; trigger, TTL and tax-lot getters return null.
 */
package com.fenvetro.tos.ui.user.columns.helper;

import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.ExecutionLeg;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderEssence;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.columns.BunchingDataNode;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.columns.ExecutionEntityColumn;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.LinkedQuantity;
import com.fenvetro.tos.ui.user.columns.SplitFormattedValue;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

import java.util.List;

/**
 * Extracts ID, spread, price and quantity of the execution.
 */
class ExecutionHelper extends OrderBookEntityColumnHelper {

    ExecutionHelper(ContextDescriptor cd, ExecutionData entity) {
        super(cd, entity);
    }

    @Override
    public OrderSide getLegSide(int offset) {
        ExecutionLeg leg = getLeg(offset);
        // An existing leg's side is derived from its quantity by OrderSide.getOrderSide; offsets
        // past the last leg report UNKNOWN rather than null.
        return leg != null ? OrderSide.getOrderSide(leg.getQuantity()) : OrderSide.UNKNOWN;
    }

    @Override
    public TaxLotMethod getTaxLotMethod(int offset) {
        // Executions report no tax-lot method, so this is null for every leg.
        return null;
    }

    @Override
    public FormattedValue getLegQuantity(int offset) {
        ExecutionLeg leg = getLeg(offset);
        return leg != null ? FormattedValue.getDouble(leg.getQuantity(), DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP) : null;
    }

    @Override
    public LinkedQuantity getLinkedLegQuantity(int offset) {
        ExecutionLeg leg = getLeg(offset);
        // The leg's own quantity is always reported with QuantityLink.MAN, whereas OrderHelper
        // picks the link from the order.
        return leg != null ? new LinkedQuantity(leg.getQuantity(), QuantityLink.MAN) : null;
    }

    @Override
    public Object getPrice(int offset) {
        ExecutionData exec = getExecution();

        // Row 0 is the execution price, formatted with the price format SpreadUtil picks for this
        // spread and then split against the underlying instrument; the cast assumes the execution
        // is also a Composite.
        if (offset == 0) {
            DoubleFormat format = SpreadUtil.getFormat(DoubleFormatGroup.PRICE, (Composite) exec);
            FormattedValue fv = FormattedValue.getDouble(exec.getPrice(), format);
            return SplitFormattedValue.getSplitValue(cd, fv, exec.getUnderlyingInstrument());
        }
        // Row 1 carries the debit/credit value; rows from 2 on return null.
        if (offset == 1) {
            return ExecutionEntityColumn.getDebitCredit(exec);
        }
        return null;
    }

    @Override
    public Object getLabelledTrigger(int offset) {
        return null;
    }

    @Override
    public int getPriceRowCount() {
        // One price row per leg, but getPrice only fills rows 0 and 1.
        return getLegsCount();
    }

    @Override
    public OrderTTL getTTL(int offset) {
        return null;
    }

    @Override
    public String getSpread(int offset) {
        if (offset == 0) {
            ExecutionData execution = getExecution();
            List<ExecutionLeg> legs = execution.getLegs();
            // Crypto is judged by the first leg's instrument only; with no legs the spread name is
            // still shown.
            return !legs.isEmpty() && legs.get(0).getInstrument().isCrypto()
                    ? null : execution.getSpread().getLocalizedGuiName();
        }
        return null;
    }

    @Override
    public String getTrigger(int offset) {
        return null;
    }

    @Override
    public int getLegsCount() {
        return getExecution().getLegsCount();
    }

    private ExecutionData getExecution() {
        return (ExecutionData) entity;
    }

    private ExecutionLeg getLeg(int offset) {
        ExecutionData exec = getExecution();
        // Offsets at or beyond the leg count give null, which lets every per-leg getter be called
        // for rows past the end.
        return offset < exec.getLegsCount() ? exec.getLeg(offset) : null;
    }

    @Override
    public Instrument getInstrument(int leg) {
        ExecutionData exec = getExecution();
        return leg < exec.getLegsCount() ? exec.getLeg(leg).getInstrument() : null;
    }

    @Override
    public PositionEffect getPositionEffect(int index) {
        // Position effect is read from the originating order, not from the execution; an execution
        // without an attached order yields null.
        OrderLeg leg = extractOrderLeg(getExecution(), index);
        return leg != null ? leg.getPositionEffect() : null;
    }

    /**
     * Finds the leg of the original order for the execution, if the execution node
     * carries that order.
     *
     * If the original order isn't available, null is returned.
     */
    private static OrderLeg extractOrderLeg(ExecutionData exec, int offset) {
        OrderLeg orderLeg = null;

        OrderEssence order = null;
        if (exec instanceof ExecutionDataNode) {
            order = ((ExecutionDataNode) exec).getOrder();
        } else if (exec instanceof BunchingDataNode) {
            order = ((BunchingDataNode) exec).getOrder();
        }

        if (order != null) {
            // The bound comes from the execution's leg count, and the order's leg at the same
            // offset is used.
            orderLeg = offset < exec.getLegsCount() ? order.getLeg(offset) : null;
        }

        return orderLeg;
    }

    @Override
    public String getLocalizedDescription() {

        // The second flag, looked up from the user's passport properties, tells the description
        // whether to skip position effect.
        return getExecution().getLocalizedGUIDescription(false,
                OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.lookup(cd)));

    }

    @Override
    public ActionKey getStrategyMarkerAction() {
        // Overrides the base class's null so executions offer the view-strategy action on their
        // strategy marker.
        return OrderActionItem.VIEW_STRATEGY;
    }
}
