/*
 * Builds the context-menu entry for closing the selected positions. Up to ten closing orders come
 * from the best-order search over the balances. Each is turned into an editable node with the
 * default order type and a price from the quote, and its quantity may be truncated. Each node is
 * then wrapped in a named group. When moveToEditor is set and the first order is equity, future or
 * forex, a "with STOP" group and an OCO bracket group are added, priced at fixed offsets from the
 * quote. Clicking a menu item marks the orders as closing, tags them and dispatches the group
 * through ActionRegistry.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.analytics.order.OrderOriginAction;
import com.fenvetro.tos.analytics.order.OrderOriginActionOptions;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.Balance;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.tags.OrderTagProvider;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.orders.template.ComplexOrderGroupTemplate;
import com.fenvetro.tos.orders.template.PredefinedOrderGroupTemplates;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsAgent;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteAgent;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderGroupEntity;
import com.fenvetro.tos.ui.user.oeditor.OrderTemplateContextImpl;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateHelper;
import com.fenvetro.tos.ui.user.tface.TraderInterfacePanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PriceIncrementsUtil;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.util.BestOrderSearch;
import com.fenvetro.tos.util.OrderGroupMarker;
import com.dxfeed.glossary.PriceIncrements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class PositionCloseActionItem extends PositionActionItem {
    /**
     * Cap on the number of closing orders asked of BestOrderSearch in getClosingOrders.
     */
    private static final int MAX_CLOSING_TRADES = 10;

    /**
     * Limit first, stop second: getClosingOrderGroups relies on this order when it prices the
     * bracket's order 0 and order 1.
     */
    private static final ComplexOrderGroupTemplate CLOSE_OCO = ComplexOrderGroupTemplate.prepareTemplate(OrderGroupMarker.OCO,
        Arrays.asList(PredefinedOrderGroupTemplates.BASE_LIMIT, PredefinedOrderGroupTemplates.BASE_STOP));

    /**
     * A single stop order under a null marker, so it forms no OCO link.
     */
    private static final ComplexOrderGroupTemplate CLOSE_STOP =
        ComplexOrderGroupTemplate.prepareTemplate(null, Arrays.asList(PredefinedOrderGroupTemplates.BASE_STOP));

    private static final String CLOSE = LocalizerHook.getString_u("userbase.pstate.PositionCloseActionItem.Close", "Close: ");
    private static final String WITH_STOP = LocalizerHook.getString_u("userbase.pstate.PositionCloseActionItem.WithStop", "with STOP");
    private static final String WITH_OCO_BRACKET = LocalizerHook.getString_u("userbase.pstate.PositionCloseActionItem.WithOcoBracket", "with OCO Bracket");

    /**
     * Enables three things: a direct single "Close: " item instead of a submenu, the stop and OCO
     * variants, and the shift-click immediate send.
     */
    private final boolean moveToEditor;

    /**
     * Every order built here is recorded with the origin action POSITION_CREATE_CLOSING_ORDER.
     */
    public PositionCloseActionItem(String name, ActionKey orderActionKey, boolean moveToEditor) {
        super(builder().setName(name).setOrderActionKey(orderActionKey).setOrderOriginAction(OrderOriginAction.POSITION_CREATE_CLOSING_ORDER));
        this.moveToEditor = moveToEditor;
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        List<Balance> balances = actionContext.getBalances();
        if (balances.isEmpty())
            return null;

        AccountKey accountKey = null;
        ContextDescriptor cd = actionContext.getContextDescriptor();
        // An account key is passed on only when the context holds exactly one account; otherwise
        // it stays null and setAccountKey does nothing.
        if (actionContext.getAccountKeys().size() == 1)
            accountKey = actionContext.getAccountKeys().get(0);

        PositionsSubgroup subgroup = PositionsGroupsAgent.getSubgroupForBalances(cd, balances);
        List<OrderGroupItem> orderGroups = getClosingOrderGroups(cd, balances, subgroup);
        if (orderGroups.isEmpty())
            return null;

        // Each group gets its account and its manual linked quantity before any menu item is
        // built, so clicks dispatch groups already filled in.
        for (OrderGroupItem orderGroup : orderGroups) {
            setAccountKey(cd, orderGroup, accountKey);
            setLinkedQuantity(orderGroup);
        }

        // With a single non-option group, a plain item labelled "Close: " plus the group name
        // replaces the submenu.
        if (moveToEditor && orderGroups.size() == 1 && !getOrderInstrument(orderGroups.get(0).getOrder(0)).isOption()) {
            return createMenuItem(cd, orderGroups.get(0), CLOSE);
        }

        JMenu menu = UIName.set(new JMenu(name), "PositionCloseActionItem.1");
        for (OrderGroupItem orderGroup : orderGroups) {
            menu.add(createMenuItem(cd, orderGroup, ""));
        }
        return menu;
    }

    private static Instrument getOrderInstrument(OrderData order) {
        return order.getLegsCount() > 0 ? order.getLeg(0).getInstrument() : null;
    }

    /**
     * Stores each order's current quantity as its manual (MAN) linked quantity.
     */
    private static void setLinkedQuantity(OrderGroupEntity orderGroup) {
        for (OrderDataNode order : orderGroup.getOrders()){
            double manualQty = order.getQuantity();
            order.setLinkedQuantity(QuantityLink.MAN, manualQty);
        }

    }

    /**
     * Writes the key only if one was given and the current account id is -1.
     */
    private static void setAccountKey(ContextDescriptor cd, OrderGroupEntity orderGroup, AccountKey accountKey) {
        if (accountKey == null)
            return;
        // only applies when no single account is currently selected
        if(CurrentAccountProperty.KEY.getAccountId(cd) != -1)
            return;

        for (OrderDataNode order : orderGroup.getOrders()) {
            order.setAccountKey(accountKey);
        }
    }

    /**
     * The true argument and allow4dpInQty are passed straight to getBestOrders along with the cap
     * of ten.
     */
    public static OrderData[] getClosingOrders(List<Balance> balances, boolean allow4dpInQty) {
        return BestOrderSearch.VISIBLE.getBestOrders(balances, MAX_CLOSING_TRADES, true, allow4dpInQty);
    }

    public List<OrderGroupItem> getClosingOrderGroups(ContextDescriptor cd, List<Balance> balances, PositionsSubgroup subgroup) {
        // Schwab platform contexts allow four decimal places in quantity.
        List<OrderDataNode> bestOrders = convertOrders(cd, getClosingOrders(balances, Utils.isSchwabPlatform(cd)));
        if (bestOrders.isEmpty())
            return Collections.emptyList();

        List<OrderGroupItem> groups = new ArrayList<>();
        for (OrderDataNode order : bestOrders) {
            // Each menu group holds a tracked order with origin option CLOSE. The untracked node
            // stays in bestOrders and serves as the template base below.
            order = createTrackedOrder(order, cd, OrderOriginActionOptions.CLOSE);
            groups.add(new OrderGroupItem(order, subgroup));
        }

        if (!moveToEditor)
            return groups;

        // Only the first best order seeds the stop and OCO variants, even when several positions
        // were selected.
        OrderDataNode baseOrder = bestOrders.get(0);
        InstrumentType instType = getOrderInstrument(baseOrder).getType();
        if (!(instType.isEquity() || instType == InstrumentType.FUTURE || instType == InstrumentType.FOREX))
            return groups;

        double price = FullQuoteAgent.calculatePrice(cd, baseOrder);
        // A negative base quantity sets reverse, which mirrors both the price offsets and the
        // template direction.
        boolean reverse = Math.signum(baseOrder.getQuantity()) < 0;
        AccountKey accountKey = CurrentAccountProperty.KEY.getAccountKey(cd);

        OrderGroup closeStopGroup = CLOSE_STOP.createOrderGroup(new OrderTemplateContextImpl(cd, accountKey), Collections.singletonList(baseOrder), reverse);
        OrderGroupEntity closeStopGroupEntity = new OrderGroupEntity(closeStopGroup.getMarker(),
                toTrackedOrders(closeStopGroup.getOrders(), cd, OrderOriginActionOptions.WITH_STOP));
        if (closeStopGroupEntity != null) {
            OrderGroupItem stopGroupItem = new OrderGroupItem(WITH_STOP, closeStopGroupEntity, subgroup);
            // The stop sits one offset above the quote, or below it when reversed. For example,
            // with an equity quote of 50.00 and an increment of 0.01, the stop is 51.00, or 49.00
            // when reversed.
            setFixedPrice(cd, stopGroupItem.getOrder(0), price, +1, reverse);
            OrderTemplateHelper.applyDefaulStopType(cd, stopGroupItem.getOrder(0));
            groups.add(stopGroupItem);
        }

        OrderGroup closeOCOGroup = CLOSE_OCO.createOrderGroup(new OrderTemplateContextImpl(cd, accountKey), Collections.singletonList(baseOrder), reverse);
        OrderGroupEntity closeOCOEntity = new OrderGroupEntity(closeOCOGroup.getMarker(),
                toTrackedOrders(closeOCOGroup.getOrders(), cd, OrderOriginActionOptions.WITH_OCO));
        if (closeOCOEntity != null) {
            OrderGroupItem ocoGroupItem = new OrderGroupItem(WITH_OCO_BRACKET, closeOCOEntity, subgroup);
            // The bracket's limit (order 0) is placed one offset on the opposite side from its
            // stop (order 1). With a quote of 50.00, that gives a limit of 49.00 and a stop of
            // 51.00.
            setFixedPrice(cd, ocoGroupItem.getOrder(0), price, -1, reverse);
            setFixedPrice(cd, ocoGroupItem.getOrder(1), price, +1, reverse);
            OrderTemplateHelper.applyDefaulStopType(cd, ocoGroupItem.getOrder(1));
            groups.add(ocoGroupItem);
        }

        return groups;
    }

    protected List<OrderDataNode> toTrackedOrders(List<? extends OrderData> orderDataList, ContextDescriptor cd, OrderOriginActionOptions actionOptions) {
        return orderDataList.stream()
                .map(orderData -> createTrackedOrder(orderData, cd, actionOptions))
                .collect(Collectors.toList());
    }

    /**
     * Computes basePrice plus the offset (minus it when reverse), rounds to the instrument's
     * minimum increment and stores it as the stop or limit price. It then marks the price as
     * fixed.
     */
    private static void setFixedPrice(ContextDescriptor cd, OrderDataNode order, double basePrice, double priceOffset, boolean reverse) {
        PriceIncrements pi = PriceIncrementsUtil.getMinimumPriceIncrements(cd, order);
        // For forex the unit offset becomes 100 increments. With an increment of 0.0001, an offset
        // of +1 becomes 0.01, so a quote of 1.2000 gives 1.2100.
        if (getOrderInstrument(order).getType() == InstrumentType.FOREX)
            priceOffset = priceOffset * 100 * pi.getPriceIncrement();
        double price = pi.roundPrice(basePrice + (reverse ? -priceOffset : priceOffset));
        if (order.isStop())
            order.setStopPrice(price);
        else
            order.setPrice(price);
        order.setPriceFixed(true);
    }

    /**
     * Wraps each raw order in a node and applies the default order and stop types. It then fills
     * whichever of the price and stop-price fields the chosen type uses with the quote-derived
     * price.
     */
    private static List<OrderDataNode> convertOrders(ContextDescriptor cd, OrderData... orders) {
        List<OrderDataNode> result = new ArrayList<OrderDataNode>();
        for (OrderData order : orders) {
            OrderDataNode orderDataNode = new OrderDataNode(order);
            OrderTemplateHelper.applyDefaultOrderTypeAndStopType(cd, Collections.singletonList(orderDataNode));
            double price = FullQuoteAgent.calculatePrice(cd, orderDataNode);
            if (orderDataNode.getType().hasPrice()) {
                orderDataNode.setPrice(price);
            }
            if (orderDataNode.getType().hasStopPrice()) {
                orderDataNode.setStopPrice(price);
            }
            result.add(orderDataNode);
        }
        // Quantities are truncated only in TDA mode or for admin users, and only when the platform
        // DC is not SCHW.
        if ((Utils.isTDAMode(cd) || Utils.isAdminUser(cd)) &&
                GlobalParametersProperty.getGlobalParameters(cd).getPlatformDc() != PlatformDcType.SCHW) {
            roundQuantity(result);
        }
        return result;
    }

    /**
     * Truncates every leg's quantity, then calls fillQuantity on the order once its legs have
     * changed.
     */
    private static void roundQuantity(List<OrderDataNode> orders) {
        for (OrderDataNode data : orders) {
            for (OrderLeg leg : data.getLegs()) {
                double quantity = dropFraction(leg.getQuantity());
                leg.setQuantity(quantity);
            }
            data.fillQuantity();
        }
    }

    /**
     * The cast truncates toward zero: 12.7 becomes 12 and -3.5 becomes -3. Values beyond the long
     * range saturate at Long.MIN_VALUE or Long.MAX_VALUE.
     */
    private static double dropFraction(double quantity){
        return (long) quantity;
    }

    /**
     * The menu label is the prefix followed by the group name. All order mutation happens in the
     * click listener, not when the menu is built.
     */
    private JMenuItem createMenuItem(ContextDescriptor cd, OrderGroupItem orderGroup, String prefix) {
        JMenuItem item = UIName.set(new JMenuItem(prefix + orderGroup.getName()), "PositionCloseActionItem.2");
        item.addActionListener(e -> {
            // Orders whose underlying is forex are not flagged as closing.
            for (OrderDataNode node : orderGroup.getOrders()) {
                if (!node.getUnderlyingInstrument().isForex())
                    node.setClosing(true);
            }

            String leftPanelGadget = TraderInterfacePanel.GADGET_IN_LEFT_PANEL.getValue(cd);
            String panelKey = DesktopUtils.PANEL_KEY.getValue(cd);
            String gadgetInPanel = CompositeGadget.GADGET_IN_PANEL.getValue(cd);
            // The tag is built from the left-panel gadget, the panel key and the gadget in the
            // panel of the current context.
            String tag = OrderTagProvider.getUITag(leftPanelGadget, panelKey, gadgetInPanel);
            // An existing tag is kept, so only orders still untagged get the UI tag.
            for (OrderDataNode order : orderGroup.getOrders()) {
                if (order.getTag() == null)
                    order.setTag(tag);
            }

            // Immediate send needs all four conditions; otherwise the group goes to the configured
            // orderActionKey.
            boolean sendImmediate = moveToEditor
                && SymbolOrderActionItem.isShiftPressed(e) // <user pressed shift key>
                && UserProperties.get(cd, UserProperty.ORDER_AUTO_SEND) // <shift shortcut is enabled>
                && orderGroup.getOrders().size() == 1; // <only one order>

            if (sendImmediate)
                ActionRegistry.executeAction(cd, OrderActionItem.CONFIRM_AND_SEND, orderGroup);
            else
                ActionRegistry.executeAction(cd, orderActionKey, orderGroup);
        });
        return item;
    }

    /**
     * An order group with a menu label. The single-order form takes its label from the order's
     * localized description, while the wrapping form takes an explicit label and keeps the marker,
     * orders and lock state. Both forms attach every order to the positions subgroup.
     */
    private static class OrderGroupItem extends OrderGroupEntity {
        private final String name;

        private OrderGroupItem(OrderDataNode order, PositionsSubgroup subgroup) {
            super(Collections.singleton(order));
            this.name = order.getLocalizedGUIDescription(false, true);
            order.setSubgroup(subgroup);
        }

        private OrderGroupItem(String name, OrderGroupEntity group, PositionsSubgroup subgroup) {
            super(group.getMarker(), group.getOrders(), group.isLocked());
            this.name = name;
            for (OrderDataNode node : group.getOrders()) {
                node.setSubgroup(subgroup);
            }
        }

        public String getName() {
            return name;
        }

        /**
         * Indexes the group's order list; for the bracket, 0 is the limit and 1 is the stop.
         */
        public OrderDataNode getOrder(int index) {
            return getOrders().get(index);
        }
    }
}
