/*
 * Context-menu action that creates a duplicate or, when reversed, opposite copy of a whole order
 * group for the main order editor. It offers one plain menu item only for groups of two or more
 * orders, and on execution replaces the context's data with that group before delegating to
 * OrderSimilarActionItem.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;

import javax.swing.JMenuItem;

public class OrderAdvancedActionItem extends OrderSimilarActionItem {
    public static final String OPPOSITE = LocalizerHook.getString_u(
        "userbase.oeditor.OrderAdvancedActionItem.Opposite", "Create opposite advanced order");
    public static final String DUPLICATE = LocalizerHook.getString_u(
        "userbase.oeditor.OrderAdvancedActionItem.Duplicate", "Create duplicate advanced order");


    /**
     * The reverse flag picks both the label and the builder's reverse setting; the editor and
     * symbol keys are fixed.
     */
    public OrderAdvancedActionItem(boolean reverse) {
        super(builder()
            .setName(reverse ? OPPOSITE : DUPLICATE)
            .setEditorKey(OrderEditor.ORDER_EDITOR)
            .setSymbolKey(SymbolActionItem.SLIDER_UP)
            .setReverse(reverse));
    }


    @Override
    public void executeAction(ActionContext context) {
        // The group becomes the context's data; when the data is not a group, null is passed in
        // its place.
        super.executeAction(new ActionContext(
            context.getContextDescriptor(),
            context.getBaseActionGroup(),
            getCurrentOrderGroup(context),
            context.getMouseEvent()));
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        // Bypasses the per-order submenu built by the parent, returning one item or null.
        OrderGroupEntity group = getCurrentOrderGroup(action_context);
        if (group != null && group.getOrders().size() >= 2) { // only for groups of two or more orders
            return createSimpleActionMenu(action_context);
        }
        return null;
    }

    private static OrderGroupEntity getCurrentOrderGroup(ActionContext context) {
        return context.getData() instanceof OrderGroupEntity ? (OrderGroupEntity) context.getData() : null;
    }
}
