/*
 * Confirms and sends the orders held by an order editor. executeAction takes the selected orders,
 * capped at MAX_ORDER_GROUP_COUNT, and stops if no account is selected or the connection is not
 * up. It then applies the group marker, fills in missing tags from the UI location and snapshots
 * the orders before handing everything to an OrderConfirmationDialog that does the processing. The
 * editor's controller is told when that dialog is created and again once processing returns.
 * isActionAvailable rechecks account tradability, editor type, instruments and, for lone orders,
 * prices.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.data.tags.OrderTagProvider;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.SchwabAccountUtil;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.tface.TraderInterfacePanel;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

public class OrderConfirmAndSendActionItem extends AbstractActionItem {
    public OrderConfirmAndSendActionItem() {
        super(ACTION_NAME);
    }

    @Override
    public void executeAction(ActionContext action_context) {
        // The availability checks are repeated on execution, and failing any of them does nothing,
        // with no message.
        if(!isActionAvailable(action_context))
            return;

        // getOrders returns null when the data container is something other than an OrderEditor,
        // so both null and empty mean there is nothing to send.
        List<OrderDataNode> orders = getOrders(action_context);
        if (orders == null || orders.isEmpty()) {
            return;
        }
        // isActionAvailable has already required an OrderEditor container, so this cast does not
        // fail on this path.
        final OrderEditor orderEditor = (OrderEditor)action_context.getDataContainer();
        final ContextDescriptor cd = action_context.getContextDescriptor();
        Component parent = getParent(cd, action_context);

        Account account = AccountAgent.getCurrentAccount(cd);
        // A missing account and an account id of 0 are both treated as "no account selected"; the
        // dialog helper informs the user and the orders stay untouched.
        if (account == null || CurrentAccountProperty.KEY.getAccountId(cd) == 0) {
            OrderConfirmationDialog.processAccountIsntSelected(parent, orderEditor);
            return;
        }

        // Any status other than CONNECTED, including reconnecting, aborts with an error before
        // orders are marked or tagged.
        if(ConnectionStatus.KEY.getValue(cd) != ConnectionStatus.CONNECTED) {
            Dialogs.showError(parent, DISCONNECTED);
            return;
        }

        // The controller may be null, so both controller notifications below are guarded.
        OrderEditor.OrderEditorController controller = orderEditor == null ? null : orderEditor.getOrderEditorController();
        OrderGroupMarker selected_marker = getOrderGroupMarker(action_context, orders);
        // The marker is stamped onto every order before the dialog sees them; only
        // OrderEditorTable also gets its base order providers injected.
        if (selected_marker != null) {
            selected_marker.markOrders(orders);
            if (orderEditor instanceof OrderEditorTable)
                ((OrderEditorTable)orderEditor).injectBaseOrderProviders(orders);
        }
        OrderGroupMarker template_marker = null;
        // SavedOrders reuse the selected marker; other editors supply the marker of their current
        // group, read with stop_editing false.
        if (orderEditor != null)
            template_marker = orderEditor instanceof SavedOrders ?
                    selected_marker :
                    orderEditor.getOrderGroup(false).getMarker();

        {
            // orders without a tag get the tag of the UI they were sent from
            String leftGadget = TraderInterfacePanel.GADGET_IN_LEFT_PANEL.getValue(cd);
            String panelKey = DesktopUtils.PANEL_KEY.getValue(cd);
            String gadgetName = CompositeGadget.GADGET_IN_PANEL.getValue(cd);
            // The tag combines the left-panel gadget, the panel key and the gadget in the panel;
            // orders that already carry a tag keep it.
            String uiTag = OrderTagProvider.getUITag(leftGadget, panelKey, gadgetName);
            for (OrderDataNode order : orders)
                if (order.getTag() == null)
                    order.setTag(uiTag);
        }

        // copy of the orders as they were before confirmation
        List<OrderDataNode> orders_copy = SimpleConfirmationPanel.copyOrders(orders);

        // Computed from the tagged orders, so it reflects the same list the dialog receives.
        PositionsSubgroup subgroup = getSubgroup(orders);
        // The dialog gets its own copy of the context descriptor, plus the live orders and the
        // pre-confirmation copy.
        OrderConfirmationDialog ocd = new OrderConfirmationDialog(
                new ContextDescriptor(cd),
                new OrderGroupEntity(template_marker, orders),
                orderEditor, selected_marker, parent,
                orders_copy, subgroup, this::createOrderConfirmationDialogView);
        // Created is signalled before processing and closed after doOrdersProcessing returns, so
        // the controller brackets the whole dialog session.
        if (controller != null)
            controller.confirmationDialogCreated(ocd);

        ocd.doOrdersProcessing(action_context, parent);

        if (controller != null)
            controller.confirmationDialogClosed();
    }

    private static final String ACTION_NAME =
            LocalizerHook.getString_u("userbase.oeditor.OrderConfirmAndSendActionItem.ActionName", "Confirm and send");

    private static final String DISCONNECTED =
        LocalizerHook.getString_u("userbase.oeditor.OrderConfirmAndSendActionItem.Disconnected",
                "Cannot confirm and send order while reconnecting. Please try again later");

    /**
     * Passed to the dialog as a method reference, so a subclass can override this to supply a
     * different view.
     */
    protected OcdView createOrderConfirmationDialogView(ContextDescriptor parentCD, Component parent) {
        return new OrderConfirmationDialogView(parentCD, parent);
    }

    @Override
    public boolean isActionAvailable(ActionContext action_context) {
        // Accounts that the account utility reports as non-tradable or SOMS never get this action.
        if (SchwabAccountUtil.isCurrentAccountNonTradableOrSOMS(action_context.getContextDescriptor()))
            return false;

        if (!(action_context.getDataContainer() instanceof OrderEditor))
            return false;

        // The untruncated list is checked here; truncation happens only in getOrders at execution.
        List<OrderDataNode> orders = OrderActionItem.getOrders(action_context);
        if (!OrderActionItem.orderExistsAndInstrumentsValid(orders))
            return false;

        try {
            // Prices are verified only when the marker is ALONE, checking the first order; an
            // InvalidStructureException disables the action instead of propagating.
            if (getOrderGroupMarker(action_context, orders) == OrderGroupMarker.ALONE)
                orders.get(0).verifyPricesUI();
        } catch (InvalidStructureException e) {
            return false;
        }

        return super.isActionAvailable(action_context);
    }

    /**
     * A null editor or a single order yields ALONE; SavedOrders look up the group containing the
     * first order; other editors report their own marker.
     */
    private OrderGroupMarker getOrderGroupMarker(ActionContext action_context, List<OrderDataNode> orders) {
        OrderEditor orderEditor = (OrderEditor) action_context.getDataContainer();
        return orderEditor == null || orders.size() == 1 ? OrderGroupMarker.ALONE :
                orderEditor instanceof SavedOrders ?
                        ((SavedOrders)orderEditor).getGroupByOrder(orders.get(0)).getMarker() :
                        orderEditor.getGroupMarker();
    }

    /**
     * A null container is allowed through and only a non-editor container yields null.
     */
    private static List<OrderDataNode> getOrders(ActionContext action_context) {
        if (action_context.getDataContainer() != null && !(action_context.getDataContainer() instanceof OrderEditor))
            return null;

        List<OrderDataNode> orders = new ArrayList<>(OrderActionItem.getOrders(action_context)); // should be truncated

        // Truncation example: with 10 orders and the limit of 8, indices 0 to 7 are returned as a
        // view over the fresh ArrayList copy.
        if (orders.size() > OrderEditor.MAX_ORDER_GROUP_COUNT) {
            return orders.subList(0, OrderEditor.MAX_ORDER_GROUP_COUNT);
        } else {
            return orders;
        }
    }

    private static Component getParent(ContextDescriptor cd, ActionContext action_context) {
        // A mouse-triggered action starts from the event source; otherwise the detached frame
        // found in the context is the starting point.
        Component parent = action_context.getMouseEvent() == null ? DetachedFrame.lookup(cd) :
                (Component) action_context.getMouseEvent().getSource();

        // climb up to the window or to the enclosing OrderEntryAndSavedPanel
        while (parent != null && parent.getParent() != null && !(parent instanceof Window) &&
                !(parent instanceof OrderEntryAndSavedPanel)) {
            parent = parent.getParent();
        }

        return parent;
    }

    /**
     * The shared subgroup is returned only when every order has the same subgroup id and that
     * subgroup is defined; otherwise an unallocated subgroup is built for the first order's
     * account. For example, ids 3, 3 and 5 give the unallocated subgroup.
     */
    private static PositionsSubgroup getSubgroup(List<OrderDataNode> orders) {
        if (orders.isEmpty()) {
            return PositionsSubgroup.UNDEFINED;
        }
        PositionsSubgroup result = orders.get(0).getSubgroup();
        int aid = orders.get(0).getAccountId();
        for (OrderDataNode order : orders) {
            if (result.getSubgroupId() != order.getSubgroup().getSubgroupId()) {
                return PositionsSubgroup.createUnallocatedSubgroup(aid);
            }
        }
        if (!PositionsSubgroup.isDefined(result)) {
            return PositionsSubgroup.createUnallocatedSubgroup(aid);
        }
        return result;
    }
}
