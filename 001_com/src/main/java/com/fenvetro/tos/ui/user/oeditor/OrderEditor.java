/*
 * Contract shared by order editors: access to the current order group, adding and removing orders,
 * change listeners and the group marker. Property keys let an editor be published in a context
 * under different roles. The nested controller receives callbacks around the confirmation dialog
 * and decides whether confirmation is needed.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public interface OrderEditor {
    PropertyKey<OrderEditor> ORDER_SAVE = new PropertyKey<>(OrderEditor.class);
    PropertyKey<OrderEditor> ORDER_EDITOR = new PropertyKey<>(OrderEditor.class);
    AlertEditorPropertyKey ALERT_EDITOR = new AlertEditorPropertyKey();
    PropertyKey<OrderEditor> ANALYZE_EDITOR = new PropertyKey<>(OrderEditor.class);

    PropertyKey<OrderEditor> ORDER_EDITOR_SYMBOL_PROVIDER = new PropertyKey<>(OrderEditor.class);

    @NonNls
    String EDITOR_MODE_COMMAND = "OrderEditor.Command.EditorMode";

    /**
     * OrderEditorActionProvider passes false only for the ACTION_CURSOR reason, and
     * confirm-and-send passes false when reading the template marker.
     */
    OrderGroupEntity getOrderGroup(boolean stop_editing);
    void addOrders(OrderGroupEntity orders);
    void removeOrders(Collection<OrderDataNode> orders);

    void addChangeListener(OrderEditorListener listener);

    OrderGroupMarker getGroupMarker();

    OrderEditorController getOrderEditorController();

    default void prepare() {}

    default void setupSymbolSelector(String code) {
    }

    default void resubscribeOrders() {}

    /**
     * Confirm-and-send truncates larger selections to this many orders.
     */
    public static final int MAX_ORDER_GROUP_COUNT = 8;

    /**
     * confirmationDialogCreated is called before the dialog processes orders and
     * confirmationDialogClosed after processing returns.
     */
    public static interface OrderEditorController {
        boolean isTradingServer();
        
        void confirmationDialogCreated(@NotNull OrderConfirmationDialog ocd);
        
        void confirmationDialogClosed();
        
        void sendCompleted();
        
        boolean needOrderConfirmation(ActionContext action_context);
    }
}
