/*
 * Deletes the selected orders from an order editor and then collapses the order entry tools
 * container. The menu item is offered only under the same two conditions execution checks: an
 * OrderEditor container and at least one selected composite.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.util.slide.orderentry.OrderEntryToolsContainer;
import com.fenvetro.tos.ui.user.util.text.Actions;

import java.awt.Cursor;
import java.util.List;

import javax.swing.JMenuItem;

public class OrderDeleteActionItem extends AbstractActionItem {
    public OrderDeleteActionItem() {
        super(Actions.DELETE);
    }

    /**
     * Lets subclasses reuse the delete behaviour under a different name and cursor.
     */
    protected OrderDeleteActionItem(String name, Cursor cursor) {
        super(name, cursor);
    }

    @Override
    public void executeAction(ActionContext action_context) {
        if(!(action_context.getDataContainer() instanceof OrderEditor))
            return;
        if(action_context.getComposites().isEmpty())
            return;
        // The raw List lets the composites be passed where removeOrders expects a Collection of
        // OrderDataNode.
        List hack = action_context.getComposites();
        ((OrderEditor)action_context.getDataContainer()).removeOrders(hack);
        // Collapsing happens after removal and only when something was removed, since both earlier
        // guards return first.
        OrderEntryToolsContainer.setExpanded(action_context.getContextDescriptor(), false);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        if(!(action_context.getDataContainer() instanceof OrderEditor))
            return null;
        if(action_context.getComposites().isEmpty())
            return null;
        JMenuItem menu = createSimpleActionMenu(action_context);
        menu.setIcon(TosIconFactory.getRemoveIcon());
        return menu;
    }

}
