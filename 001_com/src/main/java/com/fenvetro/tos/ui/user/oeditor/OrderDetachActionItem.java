/*
 * Opens a single simple order in a new detached ChildFrame. It finds the nearest
 * DetachableComponent above the data container and derives a detached context. While that
 * component builds the frame's content, the order is published under ORDER_TO_DETACH, and the key
 * is unbound again once the frame is visible. Nothing happens when no detachable ancestor exists
 * or more than one order is selected.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.ChildFrame;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderDetachActionItem extends OrderActionItem {
    private static final String ACTION_NAME =
            LocalizerHook.getString_u("userbase.oeditor.OrderDetachActionItem.ActionName", "Detach Order Entry");
    /**
     * Shared instance of the action.
     */
    public static final OrderDetachActionItem DETACH = new OrderDetachActionItem();
    /**
     * Read by the detachable component while it builds content; the value is bound only for the
     * duration of executeAction.
     */
    public static final PropertyKey<OrderDataNode> ORDER_TO_DETACH = new PropertyKey<>();

    public OrderDetachActionItem() {
        super(OrderActionItem.<Builder>builder().setName(ACTION_NAME));
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        JMenuItem menuItem = super.createActionMenu(action_context);
        // The superclass may return null when the action is not offered, so the icon is set only
        // on a real item.
        if (menuItem != null)
            menuItem.setIcon(TosIconFactory.getDetachIcon());
        return menuItem;
    }

    @Override
    public boolean isActionAvailable(ActionContext action_context) {
        // Only simple orders can be detached; other orders are rejected before the superclass
        // checks.
        if (!isSimpleOrder(action_context))
            return false;

        return super.isActionAvailable(action_context);
    }

    @Override
    public void executeAction(ActionContext action_context) {
        // The data container is treated as a Swing component so its parent chain can be walked.
        Component c = (Component) action_context.getDataContainer();
        ContextDescriptor cd = action_context.getContextDescriptor();
        DetachableComponent detachable = getDetachableComponent(c);
        List<OrderDataNode> orders = getOrders(action_context);
        if (detachable != null && orders.size() == 1) {
            // The frame and its content work in a context derived from the caller's, so binding
            // the order below does not touch the original context.
            cd = DetachedFrame.createDetachedContext(cd);
            DetachedFrame frame = UIName.set(new ChildFrame(cd), "OrderDetachActionItem.1");
            OrderDataNode orderDataNode = orders.get(0);
            // the order is passed to the detached component through the context only while it is built
            cd.bind(ORDER_TO_DETACH);
            ORDER_TO_DETACH.setValue(cd, orderDataNode);
            Container content = detachable.detachComponent(cd);
            frame.setContent(content);
            frame.setVisible(true);
            // Unbinding after the frame is shown limits the order's presence in the context to
            // construction time.
            cd.unbind(ORDER_TO_DETACH);
        }
    }

    @Nullable
    private static DetachableComponent getDetachableComponent(@NotNull Component c) {
        while (!(c instanceof DetachableComponent) && c != null) {
            c = c.getParent();
        }
        return (DetachableComponent) c;
    }
}
