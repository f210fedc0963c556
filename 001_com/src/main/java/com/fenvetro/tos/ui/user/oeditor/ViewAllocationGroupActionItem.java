/*
 * Adds an order action that opens a popup listing the allocation group of the clicked order or
 * execution. The constructor stores LiveAllocationOrdersProvider::new under a factory key on its
 * context. executeAction reads that factory back and gives it, with the group, to
 * ViewAllocationGroupPanel, which is shown in a DetailsPopupMenu anchored at the clicked
 * component. Both executeAction and createActionMenu go through isAllowed. It requires a
 * resolvable allocation group whose master and slave accounts all appear in the user's account
 * summaries, matched by NG OMS account ID or plain account ID depending on the group.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.allocation.OrderAllocationGroup;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.AccountSummary;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.ExecutionData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.util.LongMap;
import com.fenvetro.util.LongSet;

import java.awt.event.MouseEvent;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JMenuItem;

public class ViewAllocationGroupActionItem extends OrderActionItem {
    private static final String NAME =
        LocalizerHook.getString_u("userbase.oeditor.ViewAllocationGroupActionItem.Name", "View allocation group");
    private static final String TITLE =
        LocalizerHook.getString_u("userbase.oeditor.ViewAllocationGroupActionItem.Title", "View Allocation Group");

    /**
     * Holds the factory that builds the panel's data provider; executeAction uses whatever value
     * the action's context descriptor holds for this key.
     */
    public static final PropertyKey<AllocationOrdersProviderFactory> ALLOCATION_ORDERS_PROVIDER_FACTORY_KEY =
        new PropertyKey<>();

    public ViewAllocationGroupActionItem(ContextDescriptor cd) {
        super(builder().setName(NAME).setSymbolKey(VIEW_ALLOCATION_GROUP), cd);

        cd.bind(ALLOCATION_ORDERS_PROVIDER_FACTORY_KEY);
        ALLOCATION_ORDERS_PROVIDER_FACTORY_KEY.setValue(cd, LiveAllocationOrdersProvider::new);
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        MouseEvent me = actionContext.getMouseEvent();
        // Without a mouse event there is no component to anchor the popup, so the action does
        // nothing.
        if (me == null)
            return;
        // The check is repeated here as well as in createActionMenu, so the popup is never built
        // for a group that fails it.
        if (!isAllowed(actionContext)) {
            return;
        }
        // The panel's parent descriptor is the detached-context anchor, while the factory is read
        // from the action's own descriptor.
        ContextDescriptor cd = DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(actionContext.getContextDescriptor());
        OrderAllocationGroup group = getAllocationGroup(actionContext);
        AllocationOrdersProviderFactory factory =
            ALLOCATION_ORDERS_PROVIDER_FACTORY_KEY.getValue(actionContext.getContextDescriptor());
        ViewAllocationGroupPanel allocationGroupPanel =
            UIName.set(new ViewAllocationGroupPanel(cd, group, factory), "ViewAllocationGroupActionItem.1");
        DetailsPopupMenu popupMenu =
            UIName.set(new DetailsPopupMenu(TITLE, allocationGroupPanel), "ViewAllocationGroupActionItem.2");
        // The panel calls this after every data update, so the popup is resized to fit the tables
        // as rows arrive or change.
        allocationGroupPanel.setResizeListener(() -> popupMenu.setSize(popupMenu.getPreferredSize()));
        // Closing the popup calls destroy, which detaches the panel's child descriptor from its
        // parent.
        popupMenu.setCloseListener(allocationGroupPanel::destroy);
        SeahorsePopupUtil.popup(popupMenu, me.getComponent());
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // A null result means no menu entry is offered when the group is missing or not all of its
        // accounts are known.
        if (!isAllowed(actionContext)) {
            return null;
        }
        return createSimpleActionMenu(actionContext);
    }

    /**
     * The group type decides which account ID space is compared. NG OMS groups use the summaries'
     * NG OMS IDs, and other groups use the summary map's keys.
     */
    private static boolean isAllowed(ActionContext actionContext) {
        OrderAllocationGroup group = getAllocationGroup(actionContext);
        if (group == null) {
            return false;
        }

        LongMap<AccountSummary> accounts =
            AccountSummaryMapProperty.KEY.getValue(actionContext.getContextDescriptor()).getSummaries();

        return group.isNgOms() ? isAllowedForNgOmsOrder(group, accounts)
            : isAllowedForTosOrder(group, accounts);
    }

    private static boolean isAllowedForTosOrder(OrderAllocationGroup group,
        LongMap<AccountSummary> accounts)
    {
        // Any one master or slave account missing from the keys rejects the whole group.
        LongSet accountIds = accounts.longKeySet();
        if (!accountIds.contains(group.getMasterOrder().getAccountId())) {
            return false;
        }
        for (OrderAllocationGroup.OrderEntry entry : group.getSlaveOrders()) {
            if (!accountIds.contains(entry.getAccountId())) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAllowedForNgOmsOrder(OrderAllocationGroup group,
        LongMap<AccountSummary> accounts)
    {
        // For example, if the summaries carry NG OMS IDs 7 and 9, a group with master 7 and slaves
        // 7 and 9 is allowed, while any slave on 12 returns false.
        Set<Long> accountIds = accounts.values().stream()
            .map(AccountSummary::getNgOmsAccountId)
            .collect(Collectors.toSet());
        if (!accountIds.contains(group.getMasterOrder().getNgOmsAccountId())) {
            return false;
        }
        for (OrderAllocationGroup.OrderEntry entry : group.getSlaveOrders()) {
            if (!accountIds.contains(entry.getNgOmsAccountId())) {
                return false;
            }
        }
        return true;
    }


    /**
     * For an order row the order comes from getOrder. For an execution it prefers the order held
     * by an ExecutionDataNode and falls back to an OrderAgent lookup by order ID. Any other
     * composite leaves the order null.
     */
    private static OrderAllocationGroup getAllocationGroup(ActionContext actionContext) {
        Composite<?> composite = getComposite(actionContext);
        OrderData order = null;
        ContextDescriptor cd = actionContext.getContextDescriptor();
        if (composite instanceof OrderData) {
            order = getOrder(actionContext);
        } else if (composite instanceof ExecutionData) {
            if (composite instanceof ExecutionDataNode) {
                order = ((ExecutionDataNode) composite).getOrder();
            }
            if (order == null) {
                order = OrderAgent.getOrder(cd, ((ExecutionData) composite).getOrderId());
            }
        }
        // Only allocation orders carry a group to show; the lines below dereference the order, so
        // this check must stay ahead of them.
        if (!OrderData.isAllocationOrder(order))
            return null;
        // Non-NG OMS orders must also be found under their own account through OrderAgent,
        // otherwise no group is returned.
        if (!order.isNgOms() &&
            OrderAgent.getOrderForAccount(cd, order.getAccountId(), order.getOrderId()) == null)
            return null;
        return order.getAllocationGroup();
    }
}
