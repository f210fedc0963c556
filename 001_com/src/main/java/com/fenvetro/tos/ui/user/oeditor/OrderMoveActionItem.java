/*
 * Provides action items that move orders into a target order editor: the main editor, the
 * saved-orders editor, or the analyze editor. The four shared instances differ only in display
 * name, the context key that finds the target editor, and the symbol action run after a whole
 * group is moved. executeAction resolves the target editor from the context and then takes one of
 * three paths. If the source is the target itself, the group is rebuilt in place. If the data is a
 * group or the action is a save variant, the whole group is moved. Otherwise the individual orders
 * are tagged and moved. isActionAvailable offers the action only when the source container is an
 * OrderEditor other than the target.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.tags.OrderTagProvider;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.tface.TraderInterfacePanel;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.ui.user.util.composite.CompositeGadget;
import com.fenvetro.tos.ui.user.util.text.Actions;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.Component;
import java.util.List;

import javax.swing.JMenuItem;

public class OrderMoveActionItem extends OrderActionItem {

    private static final String SAVE_ADVANCED_ORDER = LocalizerHook.getString_u("userbase.oeditor.OrderMoveActionItem.SaveAdvancedOrder",
        "Save advanced order");
    private static final String ANALYZE = LocalizerHook.getString_u("userbase.oeditor.OrderMoveActionItem.Analyze",
        "Analyze");

    /**
     * The only instance that clears the saved_order flag on moved orders. It also brings up the
     * slider through its symbol action.
     */
    public static final OrderMoveActionItem TO_EDITOR = new OrderMoveActionItem(
        Actions.EDIT,
        OrderEditor.ORDER_EDITOR,
        SymbolActionItem.SLIDER_UP
    );
    public static final OrderMoveActionItem TO_SAVED = new OrderMoveActionItem(
        Actions.SAVE,
        OrderEditor.ORDER_SAVE,
        null
    );
    public static final OrderMoveActionItem TO_SAVED_GROUPED = new OrderMoveActionItem(
        SAVE_ADVANCED_ORDER,
        OrderEditor.ORDER_SAVE,
	null
    );
    public static final OrderMoveActionItem TO_ANALYZE = new OrderMoveActionItem(
        ANALYZE,
        OrderEditor.ANALYZE_EDITOR,
        SymbolActionItem.ANALYZE
    );

    /**
     * The casts are needed because each builder setter returns the base builder type.
     */
    public OrderMoveActionItem(String name, PropertyKey<OrderEditor> editorKey, ActionKey symbolKey) {
        super(((OrderActionItem.Builder) builder()
                .setName(name))
                .setEditorKey(editorKey)
                .setSymbolKey(symbolKey));
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        OrderEditor editor = editor_key.getValue(actionContext.getContextDescriptor());

        Object container = actionContext.getDataContainer();
        if (editor == null)
            return;
        // Acting on the target editor itself does nothing for the saved-orders editor; any other
        // editor removes its group's orders and adds the group back.
        if (container == editor) {
            if (editor == OrderEditor.ORDER_SAVE.getValue(actionContext.getContextDescriptor()))
                return;

            OrderGroupEntity group = ((OrderEditor) container).getOrderGroup(true);
            ((OrderEditor) container).removeOrders(group.getOrders());
            ((OrderEditor) container).addOrders(group);
            return;
        }
        // Takes the group path when the data is a group, for a grouped save, or for a plain save
        // of exactly one order.
        if (actionContext.getData() instanceof OrderGroupEntity || this == TO_SAVED_GROUPED ||
            (this == TO_SAVED && getOrders(actionContext).size() == 1))
        {
            OrderGroupEntity group;
            // For a grouped save from a non-ALONE editor, the group comes from the ORDER_EDITOR
            // context value rather than from the container.
            if (this == TO_SAVED_GROUPED && container instanceof OrderEditor && ((OrderEditor)container).getGroupMarker() != OrderGroupMarker.ALONE) {
                group = getOrderGroupFromOrderEditor(actionContext);
            } else if (this == TO_SAVED) {
                // A plain save wraps its single order in an ALONE group.
                group = new OrderGroupEntity(OrderGroupMarker.ALONE, getOrders(actionContext));
            } else {
                group = (OrderGroupEntity) actionContext.getData();
            }
            // an unusable group falls through to moving the plain orders
            if (group.getMarker() != null && !group.getOrders().isEmpty()) {
                // The group is added to the target before the symbol action runs with the first
                // order's underlying symbol. Only then are the orders removed from the source
                // editor.
                editor.addOrders(group);
                String underlying_symbol = group.getOrders().get(0).getUnderlyingSymbol();
                ActionRegistry.executeAction(actionContext.getContextDescriptor(), symbol_key, underlying_symbol);
                if (container instanceof OrderEditor)
                    ((OrderEditor) container).removeOrders(group.getOrders());
                if (editor instanceof Component)
                    Util.toFront((Component) editor);
                return;
            }
        }
        // This is the fallback path: plain orders are moved one by one when no usable group
        // applies.
        List<OrderDataNode> orders = getOrders(actionContext);
        if (orders.isEmpty())
            return;
        String leftPanelGadget = TraderInterfacePanel.GADGET_IN_LEFT_PANEL.getValue(actionContext.getContextDescriptor());
        String panelKey = DesktopUtils.PANEL_KEY.getValue(actionContext.getContextDescriptor());
        String gadgetInPanel = CompositeGadget.GADGET_IN_PANEL.getValue(actionContext.getContextDescriptor());
        // Every moved order gets one tag, built from the left-panel gadget, the panel key and the
        // gadget-in-panel context values.
        String tag = OrderTagProvider.getUITag(leftPanelGadget, panelKey, gadgetInPanel);
        for (OrderDataNode order : orders) {
            // With &=, saved_order stays true only if it was already true and the target is not
            // the editor. A saved order sent to the editor becomes unsaved, while one sent to
            // analyze stays saved.
            order.saved_order &= (this != TO_EDITOR);
            order.setTag(tag);
        }
        setOrdersForEditing(actionContext, orders);
        // The orders leave the source editor only after they have been handed to the target.
        if (container instanceof OrderEditor)
            ((OrderEditor) container).removeOrders(orders);
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        return isActionAvailable(actionContext) ? createSimpleActionMenu(actionContext) : null;
    }

    @Override
    public boolean isActionAvailable(ActionContext actionContext) {
        if (!super.isActionAvailable(actionContext))
            return false;

        OrderEditor editor = editor_key.getValue(actionContext.getContextDescriptor());
        Object containerObject = actionContext.getDataContainer();
        if (editor == null || !(containerObject instanceof OrderEditor) || containerObject == editor)
            return false;

        if (this == TO_SAVED_GROUPED) {
            OrderEditor container = (OrderEditor)containerObject;
            // A grouped save is offered only when the source editor's marker is not ALONE and the
            // ORDER_EDITOR group holds at least two orders.
            if (container.getGroupMarker() == OrderGroupMarker.ALONE || getOrderGroupFromOrderEditor(actionContext).getOrders().size() < 2) {
                return false;
            }
        }

        return true;
    }

    /**
     * Always reads the group from the ORDER_EDITOR context value, whichever editor the action came
     * from.
     */
    private static OrderGroupEntity getOrderGroupFromOrderEditor(ActionContext actionContext) {
        return (OrderEditor.ORDER_EDITOR.getValue(actionContext.getContextDescriptor())).getOrderGroup(false);
    }

}
