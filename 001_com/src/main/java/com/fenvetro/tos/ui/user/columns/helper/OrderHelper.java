/*
 * Supplies order-book column values for one OrderData, reading legs, prices and links from the
 * order and from helpers built on each call (OrderFormatter, OrderEditingModel,
 * OrderEditingHelper). Leg getters check the offset against the order's leg count and return null
 * past the end. The spread column spans several rows: row 0 is the spread name, and later rows
 * list the reference, trigger and group links in that fixed order, with getSpreadCount taking the
 * extra row count from OrderEntityColumnUtil.
 */
package com.fenvetro.tos.ui.user.columns.helper;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PositionEffect;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.TaxLotMethod;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.LinkedQuantity;
import com.fenvetro.tos.ui.user.columns.OrderEntityColumn;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.format.OrderFormatter;
import com.fenvetro.tos.util.format.OrderFormatterFactory;
import com.fenvetro.tos.util.orderconfirmation.OrderConfirmationUtil;

/**
 * Extracts ID, spread, price and quantity of the OrderLeg for OrderData.
 */
class OrderHelper extends OrderBookEntityColumnHelper {

    OrderHelper(ContextDescriptor cd, OrderData entity) {
        super(cd, entity);
    }

    @Override
    public String getStatus() {
        String status = super.getStatus();
        OrderData order = getOrder();
        String comments = order.getGUIComments();
        // Any non-null comment, including an empty one, is appended after a colon.
        if (comments != null) {
            status += ": " + comments;
        }
        return status;
    }

    @Override
    public String getSpread(int offset) {
        if (offset != 0) {
            OrderFormatter fmt = OrderFormatterFactory.getFormatter(getOrder());
            // Each present link (id above zero) takes one row, and the && short-circuit keeps
            // absent links from decrementing the offset. Example: no ref id, trigger 17, group 5:
            // offset 1 skips ref, drops to 0 at trigger and returns the trigger text; offset 2
            // drops to 1 at trigger and to 0 at group.
            if (fmt.getRefOrderId() > 0 && --offset == 0) {
                return String.format(REF_ORDER, fmt.getRefOrderId());
            }
            if (fmt.getTriggerOrderId() > 0 && --offset == 0) {
                return String.format(TRIGGER_BY, fmt.getTriggerOrderId());
            }
            if (fmt.getOrderGroupId() > 0 && --offset == 0) {
                // Group rows show the group type's string form followed by the group id.
                return fmt.getOrderGroupType() + " #" + fmt.getOrderGroupId();
            }
            // Offsets past the last present link give null.
            return null;
        }
        OrderData order = getOrder();
        // Crypto orders show no spread name on row 0.
        return OrderData.isCrypto(order) ? null : order.getSpread().getLocalizedGuiName();
    }

    /**
     * Each format string has one %d placeholder, filled with an order id in getSpread.
     */
    public static final String REF_ORDER = LocalizerHook.getString_u(
            "userbase.columns.helper.OrderHelper.RefOrder", "RE #%d");
    public static final String TRIGGER_BY = LocalizerHook.getString_u(
            "userbase.columns.helper.OrderHelper.TriggerBy", "TRG BY #%d");

    @Override
    public String getTrigger(int offset) {
        OrderFormatter fmt = OrderFormatterFactory.getFormatter(getOrder());
        // Only pair groups show a trigger, and only on row 0: the condition operator, then " @"
        // and the pair price.
        if (offset == 0 && fmt.getOrderGroupType() == OrderGroupType.PAIR)
            return fmt.getConditionOperator() + " @" + fmt.getPairPrice();
        return null;
    }

    @Override
    public OrderSide getLegSide(int offset) {
        OrderLeg leg = getLeg(offset);
        return leg != null ? leg.getOrderSide() : null;
    }

    @Override
    public TaxLotMethod getTaxLotMethod(int offset) {
        OrderLeg leg = getLeg(offset);
        return leg != null ? leg.getTaxLotMethod() : null;
    }

    @Override
    public FormattedValue getLegQuantity(int offset) {
        OrderData order = getOrder();
        OrderLeg leg = offset < order.getLegsCount() ? order.getLeg(offset) : null;
        // AMOUNT orders pass the quantity to FormattedValue.getValue with a "~" marker instead of
        // the quantity number format used otherwise.
        return leg != null ? (order.getType() == OrderType.AMOUNT ?
            FormattedValue.getValue(leg.getQuantity(), "~") : FormattedValue.getDouble(leg.getQuantity(),
            DoubleFormat.QUANTITY_WITH_SEPARATOR_MAX4DP)) : null;
    }

    @Override
    public LinkedQuantity getLinkedLegQuantity(int offset) {
        OrderData  order = getOrder();
        OrderLeg leg = offset < order.getLegsCount() ? order.getLeg(offset) : null;
        if (leg == null)
            return null;
        // The order of checks matters: AMOUNT orders always show a manual per-leg value; then
        // manual or activated linked quantities show each leg's quantity; otherwise only row 0
        // shows the order-level quantity offset with the order's link type, and other legs get
        // null.
        if (order.getType() == OrderType.AMOUNT) {
            return new LinkedQuantity(FormattedValue.getValue(leg.getQuantity(), "~"), QuantityLink.MAN);
        }
        if (order.getQuantityLink() == QuantityLink.MAN || order.isLinkedQtyActivated()) {
            return new LinkedQuantity(leg.getQuantity(), QuantityLink.MAN);
        }
        return offset == 0 ? new LinkedQuantity(order.getQuantityOffset(), order.getQuantityLink()) : null;
    }

    @Override
    public Object getPrice(int offset) {
        // Price labelling is delegated to OrderEntityColumn with the context descriptor and row
        // offset.
        return OrderEntityColumn.getLabeledPrice(cd, getOrder(), offset, true);
    }

    @Override
    public Object getLabelledTrigger(int offset) {
        // Built from getTrigger, so only row 0 of a pair order has trigger text to label.
        return OrderEntityColumn.getLabeledTrigger(getOrder(), getTrigger(offset));
    }

    @Override
    public int getPriceRowCount() {
        // Price rows follow the editing model's link-price-rule rows, not the leg count.
        return OrderEditingModel.getInstance(getOrder()).getLinkPriceRulesRowsCount();
    }

    @Override
    public OrderTTL getTTL(int offset) {
        // TTL appears only on the first row.
        return offset == 0 ? getOrder().getTTL() : null;
    }

    @Override
    public int getLegsCount() {
        return getOrder().getLegsCount();
    }

    @Override
    public int getSpreadCount() {
        return OrderEntityColumnUtil.getExtraSpreadValueCount(getOrder());
    }

    private OrderData getOrder() {
        return (OrderData) entity;
    }

    private OrderLeg getLeg(int offset) {
        OrderData order = getOrder();
        return offset < order.getLegsCount() ? order.getLeg(offset) : null;
    }

    @Override
    public Instrument getInstrument(int leg) {
        OrderData order = getOrder();
        return leg < order.getLegsCount() ? order.getLeg(leg).getInstrument() : null;
    }

    @Override
    public PositionEffect getPositionEffect(int index) {
        // A new provider is built on each call, and the editing helper it returns for this order
        // supplies the position effect for the index.
        OrderEditingHelperProvider provider = new OrderEditingHelperProvider();
        OrderEditingHelper editingHelper = provider.getHelper((OrderData) entity);
        return editingHelper.getPositionEffect(index);
    }

    @Override
    public String getLocalizedDescription() {

        OrderData order = getOrder();
        // The flags match ExecutionHelper: false first, then the skip-position-effect setting
        // looked up from the user's passport.
        return order.getLocalizedGUIDescription(false,
                OrderConfirmationUtil.isSkipPositionEffect(UserPassportProperty.lookup(cd)));

    }

    @Override
    public boolean isSellout() {
        // Sellout state comes from the order, overriding the base class's false.
        return getOrder().isSellout();
    }

    @Override
    public ActionKey getStrategyMarkerAction() {
        return OrderActionItem.VIEW_STRATEGY;
    }
}
