/*
 * Supplies the shared behaviour of order-related context-menu actions: static helpers pick orders,
 * alerts and new similar orders out of an ActionContext's composites, and a set of ActionKeys
 * fixes menu grouping and ordering weights. Subclasses are built through the self-typed Builder,
 * which supplies the editor and symbol keys, and the second constructor also registers the item
 * with ActionRegistry. createActionMenu filters composites through isActionAvailable and
 * checkAvailability, then yields one item or a submenu with one item per composite.
 * setOrdersForEditing wraps the chosen orders, groups them and hands them to the editor found
 * through editor_key.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.CompositeLeg;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderEssence;
import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.enums.OrderKind;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionItem;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.util.OrderAvailabilityChecker;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.OrderDataNodeFactory;
import com.fenvetro.tos.ui.user.util.ShareOrderTemplateActionItem;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.slide.orderentry.DetachedOrderEntryLayout;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public abstract class OrderActionItem extends AbstractActionItem {
    /**
     * Returns the first composite in the context, or null when there are none, so callers that act
     * on one target only see the head of a multi-selection.
     */
    public static Composite<?> getComposite(ActionContext action_context) {
        return action_context.getComposites().isEmpty() ? null : action_context.getComposites().get(0);
    }

    /**
     * Alert nodes are excluded even though they may be order data; any composite that is not
     * OrderData, including null from an empty context, also yields null.
     */
    public static OrderData getOrder(ActionContext action_context) {
        Composite<?> o = getComposite(action_context);
        if (o instanceof OrderDataNode && ((OrderDataNode) o).isAlert()) {
            return null;
        }
        return o instanceof OrderData ? (OrderData) o : null;
    }

    /**
     * When no composite is an alert, the context's list is returned as it is; otherwise a new
     * unmodifiable list is built that keeps every other element in order. Example: [order A, alert
     * B, order C] gives [A, C].
     */
    public static List<OrderDataNode> getOrders(ActionContext action_context) {
        List composites = action_context.getComposites();
        boolean all_orders = true;
        for (Object o : composites) {
            if (o instanceof OrderDataNode && ((OrderDataNode) o).isAlert()) {
                all_orders = false;
                break;
            }
        }
        if (all_orders) {
            return composites;
        }
        List<OrderDataNode> orders = new ArrayList<>();
        for (Object o : composites) {
            if (o instanceof OrderDataNode && ((OrderDataNode) o).isAlert()) {
                continue;
            }
            orders.add((OrderDataNode) o);
        }
        return Collections.unmodifiableList(orders);
    }
    
    /**
     * True only for a non-empty collection whose OrderDataNode members all report a valid
     * instrument; elements of other types are skipped, so a non-empty collection holding no
     * OrderDataNode at all also passes.
     */
    public static boolean orderExistsAndInstrumentsValid(Collection<? extends Composite<?>> orders) {
        return !orders.isEmpty() && orders.stream()
            .filter(o -> o instanceof OrderDataNode)
            .map(o -> (OrderDataNode) o)
            .allMatch(OrderDataNode::isValidInstrument);
    }

    protected static boolean isSimpleOrder(ActionContext context) {
        Object container = context.getDataContainer();
        // The group marker comes from an OrderEditor container; a null container or one of any
        // other type counts as ALONE.
        OrderGroupMarker marker = container instanceof OrderEditor ? ((OrderEditor) container).getGroupMarker() :
            OrderGroupMarker.ALONE; // container can be null or other
        // An order inside any group is never simple, whatever its legs.
        if (marker != OrderGroupMarker.ALONE) {
            return false;
        }
        List<? extends Composite<?>> orders = getOrders(context);
        // Requires exactly one non-alert order, and that order must also pass isSingleLegOrder.
        return orders.size() == 1 && isSingleLegOrder(orders.get(0));
    }

    /**
     * Needs exactly one leg, and a cancel order is rejected even when it has a single leg.
     */
    public static boolean isSingleLegOrder(Composite<?> order) {
        if (order.getLegs().size() != 1) {
            return false;
        }
        if (order instanceof OrderEssence && ((OrderEssence) order).getKind() == OrderKind.CANCEL) {
            return false;
        }
        return true;
    }

    /**
     * Reuses an existing node or wraps plain order data in a new one, so callers always get a
     * node.
     */
    private static OrderDataNode getOrderDataNode(OrderData orderData) {
        return orderData instanceof OrderDataNode ? (OrderDataNode) orderData : new OrderDataNode(orderData);
    }

    /**
     * Only order book entities can build a similar order; every other composite, and null, gives
     * null.
     */
    public static OrderData createNewSimilarOrder(Composite<?> composite) {
        if (composite instanceof OrderBookEntity) {
            return ((OrderBookEntity) composite).createNewSimilarOrder();
        } else {
            return null;
        }
    }

    /**
     * Composites that cannot produce a similar order are dropped, so the result keeps selection
     * order but may be shorter than the selection or empty.
     */
    public static List<OrderData> createNewSimilarOrders(ActionContext action_context) {
        List<Composite<?>> composites = action_context.getComposites();
        List<OrderData> result = new ArrayList<>();
        for (Composite<?> composite : composites) {
            OrderData order = createNewSimilarOrder(composite);
            if (order != null) {
                result.add(order);
            }
        }
        return result;
    }

    public static OrderDataNode getAlert(ActionContext action_context) {
        Composite<?> composite = getComposite(action_context);
        return getAlert(composite);
    }

    /**
     * An existing alert node is returned unchanged; order data, and the parent order of an
     * execution, are turned into a new alert built from a freshly created similar order; an
     * execution without an order, any other type, and null give null.
     */
    public static OrderDataNode getAlert(Composite<?> composite) {
        if (composite instanceof OrderDataNode && ((OrderDataNode) composite).isAlert()) {
            return (OrderDataNode) composite;
        }
        if (composite instanceof OrderData) {
            return OrderDataNodeFactory.createOrderAsAlert(((OrderBookEntity) composite).createNewSimilarOrder());
        } else if (composite instanceof ExecutionDataNode) {
            ExecutionDataNode edn = (ExecutionDataNode) composite;
            if (edn.getOrder() != null) {
                return OrderDataNodeFactory.createOrderAsAlert(
                    edn.getOrder().createNewSimilarOrder());
            }
            return null;
        } else {
            return null;
        }
    }

    public static Builder<? extends Builder<?>> builder() {
        return new Builder<>();
    }

    /**
     * Self-typed builder: T is the concrete builder type, so setters inherited by subclasses
     * return that subclass and a chain can continue with the subclass's own setters.
     */
    public static class Builder<T extends Builder<T>> extends AbstractActionItem.Builder<T> {
        protected PropertyKey<OrderEditor> editorKey;
        protected ActionKey symbolKey;

        public Builder() {}


        public T setEditorKey(PropertyKey<OrderEditor> editorKey) {
            this.editorKey = editorKey;
            return getThis();
        }

        public T setSymbolKey(ActionKey symbolKey) {
            this.symbolKey = symbolKey;
            return getThis();
        }

        @Override
        protected T getThis() {
            // Unchecked cast that holds as long as each subclass declares itself as T.
            return (T) this;
        }
    }

    /**
     * Both keys are copied from the builder and stay null if the matching setter was never called.
     */
    protected final PropertyKey<OrderEditor> editor_key;
    protected final ActionKey symbol_key;


    protected OrderActionItem(Builder<?> builder) {
        super(builder);

        this.editor_key = builder.editorKey;
        this.symbol_key = builder.symbolKey;
    }

    /**
     * Registers this item under the builder's symbol key for the given context descriptor, after
     * the delegated constructor has assigned the fields.
     */
    protected OrderActionItem(Builder<?> builder, ContextDescriptor cd) {
        this(builder);

        ActionRegistry.registerAction(cd, builder.symbolKey, this);
    }


    /**
     * Running counter for the weights below: a key written with "weight = n" sets the counter to n
     * and takes n, and a key written with "weight++" takes the current counter and then advances
     * it by one. Static initializers run in declaration order, so each weight++ depends on the
     * keys above it; keys given a bare literal, such as VIEW_STRATEGY and COPY_CELL, leave the
     * counter alone.
     */
    public static int weight;

    //All items that are NOT in a groups are in ORDER group
    public static final ActionKey VIEW_STRATEGY = new ActionKey("VIEW_STRATEGY", ActionGroup.ORDER, 99);
    public static final ActionKey CONFIRM_AND_SEND = new ActionKey("CONFIRM_AND_SEND", ActionGroup.ORDER, weight = 100);
    public static final ActionKey REVIEW_ORDER = new ActionKey("REVIEW_ORDER", ActionGroup.ORDER, weight = 101);
    public static final ActionKey CANCEL_ORDER = new ActionKey("CANCEL_ORDER", ActionGroup.ORDER, weight = 105);
    public static final ActionKey CANCEL_ORDER_GROUP = new ActionKey("CANCEL_ORDER_GROUP", ActionGroup.ORDER, weight++);
    public static final ActionKey CANCEL_ENTIRE_ORDER_ALLOCATION = new ActionKey("CANCEL_ENTIRE_ORDER_ALLOCATION", ActionGroup.ORDER, weight++);
    public static final ActionKey REPLACE_ORDER = new ActionKey("REPLACE_ORDER", ActionGroup.ORDER, weight++);
    public static final ActionKey DETACH = new ActionKey("DETACH", ActionGroup.ORDER, weight++);

    public static final ActionKey EDIT_NOTES = new ActionKey("EDIT_NOTES", ActionGroup.ORDER, weight = 200);

    public static final ActionKey COPY_SELECTION = new ActionKey("COPY_SELECTION", ActionGroup.ORDER, weight = 320);

    public static final ActionKey MOVE_TO_SAVED = new ActionKey("MOVE_TO_SAVED", ActionGroup.ORDER, weight++);
    public static final ActionKey MOVE_GROUP_TO_SAVED = new ActionKey("MOVE_GROUP_TO_SAVED", ActionGroup.ORDER, weight++);
    public static final ActionKey MOVE_TO_EDITOR = new ActionKey("MOVE_TO_EDITOR", ActionGroup.ORDER, weight++);
    public static final ActionKey MOVE_TO_ANALYZE = new ActionKey("MOVE_TO_ANALYZE", ActionGroup.ORDER, weight++);

    public static final ActionKey DELETE = new ActionKey("DELETE", ActionGroup.ORDER, weight = 399);

    public static final ActionKey COPY_CELL = new ActionKey("COPY_CELL", ActionGroup.ORDER, 400);
    public static final ActionKey COPY = new ActionKey("COPY", ActionGroup.ORDER, weight = 401);

    public static final ActionKey ORDER_DETAILS = new ActionKey("ORDER_DETAILS", ActionGroup.ORDER, weight = 410);
    public static final ActionKey ORDER_DETAILS_AND_FILLS = new ActionKey("ORDER_DETAILS_AND_FILLS", ActionGroup.ORDER, weight++);
    public static final ActionKey ORDER_ROUTING = new ActionKey("ORDER_ROUTING", ActionGroup.ORDER, weight++);
    public static final ActionKey ORDER_INVESTIGATE_VS_QUOTES = new ActionKey("ORDER_INVESTIGATE_VS_QUOTES", ActionGroup.ORDER, weight++);
    public static final ActionKey ORDER_DETAILS_AND_EXECUTIONS = new ActionKey("ORDER_DETAILS_AND_EXECUTIONS", ActionGroup.ORDER, weight++);

    public static final ActionKey CREATE_SIMILAR_ADVANCED_ORDER = new ActionKey("CREATE_SIMILAR_ADVANCED_ORDER", ActionGroup.ORDER, weight++);
    public static final ActionKey CREATE_OPPOSITE_ADVANCED_ORDER = new ActionKey("CREATE_OPPOSITE_ADVANCED_ORDER", ActionGroup.ORDER, weight++);
    public static final ActionKey CREATE_SIMILAR_ORDER = new ActionKey("CREATE_SIMILAR_ORDER", ActionGroup.ORDER, weight++);
    public static final ActionKey CREATE_OPPOSITE_ORDER = new ActionKey("CREATE_OPPOSITE_ORDER", ActionGroup.ORDER, weight++);
    public static final ActionKey CREATE_SIMILAR_OCO_GROUP = new ActionKey("CREATE_SIMILAR_OCO_GROUP", ActionGroup.ORDER, weight++);
    public static final ActionKey CREATE_OPPOSITE_OCO_GROUP = new ActionKey("CREATE_OPPOSITE_OCO_GROUP", ActionGroup.ORDER, weight++);

    public static final ActionKey ANALYZE_SIMILAR_TRADE = new ActionKey("ANALYZE_SIMILAR_TRADE", ActionGroup.ORDER, weight++);
    public static final ActionKey ANALYZE_OPPOSITE_TRADE = new ActionKey("ANALYZE_OPPOSITE_TRADE", ActionGroup.ORDER, weight++);

    public static final ActionKey REROUTE_ORDER = new ActionKey("REROUTE_ORDER", ActionGroup.ORDER, weight++);

    public static final ActionKey CREATE_SIMILAR_1ST_TRG_OCO_GROUP = new ActionKey("CREATE_SIMILAR_1ST_TRG_OCO_GROUP", ActionGroup.ORDER, weight++);

    public static final ActionKey CREATE_ORDER_STATUS_REQUEST = new ActionKey("CREATE_ORDER_STATUS_REQUEST", ActionGroup.ORDER, weight++);

    public static final ActionKey CREATE_SIMILAR_PAIR_GROUP = new ActionKey("CREATE_SIMILAR_PAIR_GROUP", ActionGroup.ORDER, weight++);
    public static final ActionKey CREATE_OPPOSITE_PAIR_GROUP = new ActionKey("CREATE_OPPOSITE_PAIR_GROUP", ActionGroup.ORDER, weight++);

    public static final ActionKey SHARE_ORDER = new ActionKey("SHARE_ORDER", ActionGroup.ORDER, weight = 600);
    public static final ActionKey SHARE_ORDER_TEMPLATE = new ActionKey("SHARE_ORDER_TEMPLATE", ActionGroup.ORDER, weight = 610);

    public static final ActionKey CUSTOM_ORDER_GROUPS = new ActionKey("CUSTOM_ORDER_GROUPS", ActionGroup.ORDER, weight = 700);

    public static final ActionKey ALLOCATE_TRADE = new ActionKey("ALLOCATE_TRADE", ActionGroup.ORDER, weight = 705);
    public static final ActionKey VIEW_ALLOCATION_GROUP = new ActionKey("VIEW_ALLOCATION_GROUP", ActionGroup.ORDER, weight = 706);

    public static final ActionKey REGIONAL_QUOTES = new ActionKey("REGIONAL_QUOTES", ActionGroup.ORDER, weight = 800);

    public static final ActionKey EXPLAIN_MSO_ORDER = new ActionKey("EXPLAIN_MSO_ORDER", ActionGroup.ORDER, weight++);
    

    /**
     * Single shared instance of the share-template action.
     */
    public static final ActionItem SHARE_ORDER_TEMPLATE_ACTION = new ShareOrderTemplateActionItem();


    /**
     * Hook for subclasses to adapt each order before it reaches the editor; the default only makes
     * sure the order is an OrderDataNode.
     */
    protected OrderDataNode prepareOrderForEditing(OrderData new_order) {
        return getOrderDataNode(new_order);
    }

    // return submenu with items for every order
    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        List<Composite<?>> composites = action_context.getComposites();
        if (composites.isEmpty()) {
            return null;
        }
        if (!isActionAvailable(action_context)) {
            return null;
        }
        List<JMenuItem> items = new ArrayList<>();
        // Each available composite gets its own item built from a context holding only that
        // composite, so enablement and execution act on it alone.
        for (Composite<?> data : composites) {  // try to leave just one menu item
                                        // if none of item is available return null
            if (!checkAvailability(action_context, data)) {
                continue;
            }
            ActionContext ac = new ActionContext(action_context.getContextDescriptor(),
                action_context.getBaseActionGroup(), action_context.getActionKey(),
                data, action_context.getDataContainer(), action_context.getMouseEvent());

            JMenuItem mi = createSimpleActionMenu(ac);  // get simple item for the single composite
            mi.setText(getTargetPresentation(data));
            mi.setEnabled(isEnabledFor(ac, data));
            items.add(mi);
            // Stops collecting at MAX_MENU_ITEM_COUNT, so a very large selection cannot produce an
            // unbounded submenu.
            if (items.size() >= MAX_MENU_ITEM_COUNT) {
                break;
            }
        }

        if (items.isEmpty()) {
            return null;
        }

        // A lone item drops its per-composite label and takes the action's name, so a one-order
        // result looks like a plain action. Example: three selected orders of which two pass
        // checkAvailability produce a submenu of two entries; if only one passes, that single item
        // is returned directly.
        if (items.size() == 1) {    // single item menu
            JMenuItem item = items.get(0);
            item.setText(getName(action_context));
            return item;
        }

        JMenu menu = UIName.set(new JMenu(getName(action_context)), "OrderActionItem.1");
        for (JMenuItem item : items) {      // menu with many items
            menu.add(item);
        }
        Util.disableInactiveMenuRecursively(menu);
        return menu;
    }

    @Override
    public boolean isActionAvailable(ActionContext context) {
        // Any alert in the selection makes the action available at once, skipping both the
        // instrument check and the superclass check.
        boolean isAlert = context.getComposites().stream()
            .filter(OrderDataNode.class::isInstance)
            .map(OrderDataNode.class::cast)
            .anyMatch(OrderDataNode::isAlert);
        if (isAlert) {
            return true;
        }

        List<OrderDataNode> orders = getOrders(context);
        // Without alerts, at least one order must be present and every instrument valid before the
        // superclass rules are consulted.
        if (!orderExistsAndInstrumentsValid(orders)) {
            return false;
        }
        return super.isActionAvailable(context);
    }

    protected String getTargetPresentation(Composite<?> composite) { // text of the menu item for the composite
        // String.valueOf turns a null composite into the text "null" rather than throwing.
        return String.valueOf(composite);
    }

    /**
     * Default enablement accepts any non-null composite; subclasses can narrow it.
     */
    protected boolean isEnabledFor(ActionContext action_context, Composite<?> composite) {
        return composite != null;
    }

    protected boolean isAvailableFor(ActionContext action_context, Composite<?> composite) {
        return composite != null;
    }

    /**
     * Wraps each new order through prepareOrderForEditing, takes an underlying symbol from the
     * orders, groups them and delivers them to the editor resolved from editor_key, which must
     * have been set in the builder because it is dereferenced here.
     */
    protected void setOrdersForEditing(ActionContext action_context, Collection<? extends OrderData> new_orders) {
        Collection<OrderDataNode> orders = new ArrayList<>();
        String underlying_symbol = null;
        boolean allPair = true;
        for (OrderData new_order : new_orders) {
            // One non-pair order is enough to stop the orders from being grouped as a pair.
            if (!new_order.isPair()) {
                allPair = false;
            }
            OrderDataNode order = prepareOrderForEditing(new_order);
            orders.add(order);
            // The check repeats while the symbol is still null, so a later order supplies it when
            // earlier ones have none.
            if (underlying_symbol == null) {    // get first symbol for its underlying symbol
                underlying_symbol = order.getUnderlyingSymbol();
            }
        }
        ContextDescriptor cd = action_context.getContextDescriptor();
        OrderEditor editor = editor_key.getValue(cd);
        OrderGroupEntity group;
        // Exactly two orders that are both pairs form a PAIR group; otherwise the marker of an
        // OrderGroup in the context data is kept, or null when the data is not a group. An empty
        // collection falls into the second branch because its size is not two.
        if (new_orders.size() == 2 && allPair) {
            group = new OrderGroupEntity(OrderGroupMarker.PAIR, orders);
        } else {
            OrderGroupMarker marker = action_context.getData() instanceof OrderGroup ?
                ((OrderGroup) action_context.getData()).getMarker() : null;
            group = new OrderGroupEntity(marker, orders);
        }
        OrdersForEditingStrategy strategy = OrdersForEditingStrategy.create(this, action_context);
        // The symbol action runs before the editor is filled, and receives a null symbol when no
        // order had one.
        strategy.executeSymbolAction(symbol_key, underlying_symbol);
        // An alert dialog receives the original context instead of the built group; an editor that
        // is neither an alert dialog nor a Component gets nothing.
        if (editor instanceof AlertEditorDialog) {
            ((AlertEditorDialog) editor).showDialog(action_context); // put order
                // wrapped to an alert to a dialog as an alert
        } else if (editor instanceof Component) {
            strategy.addOrdersToEditor(editor, group);    // add group of orders to order editor
        }
    }

    protected static boolean isDetachedOrderEntry(ActionContext context) {
        // True when the context descriptor belongs to a detached order-entry frame.
        return DetachedOrderEntryLayout.isDetachedFrame(context.getContextDescriptor());
    }

    protected boolean isDetachedSimilarOrderAction(ActionContext context) {
        // Identity comparison: only the two shared similar and opposite order instances qualify,
        // and only inside a detached frame.
        return (this == OrderSimilarActionItem.SIMILAR_ORDER || this == OrderSimilarActionItem.OPPOSITE_ORDER) &&
            isDetachedOrderEntry(context);
    }

    protected boolean checkAvailability(ActionContext actionContext, Composite<?> composite) {
        // Without a context descriptor the per-instrument check cannot run, so only the item's own
        // availability rule decides.
        if (actionContext.getContextDescriptor() == null) {
            return isAvailableFor(actionContext, composite);
        }
        // A new checker is made per call; legs are checked in turn, and the first non-null error
        // message rejects the composite without looking at the remaining legs.
        OrderAvailabilityChecker availabilityChecker = new OrderAvailabilityChecker();
        for (CompositeLeg leg : composite.getLegs()) {
            String errorMessage = availabilityChecker.check(leg.getInstrument(), actionContext.getContextDescriptor());
            if (errorMessage != null) {
                return false;
            }
        }
        return isAvailableFor(actionContext, composite);
    }

    /**
     * Upper bound on entries in a per-composite submenu.
     */
    private static final int MAX_MENU_ITEM_COUNT = 50;
}
