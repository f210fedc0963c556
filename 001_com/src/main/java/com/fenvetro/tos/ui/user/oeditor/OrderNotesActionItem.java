/*
 * Opens a user-note editor for an order, or for the order behind an execution row. The same
 * availability checks guard both the menu and execution. Those checks require that on-demand mode
 * is off, the order is not an alert, notes on trades are allowed and the underlying symbol passes
 * the length check. They also require that a note already exists or that one can be created. For
 * an allocation slave order that is not NgOms, the note is created and checked against its master
 * order when the master can be found. executeAction builds a UserNote from the resolved order and
 * opens the editor in a detached context.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.data.Composite;
import com.fenvetro.tos.data.OrderBookEntity;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.data.UserNoteReferencer;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.UserNoteCentral;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.columns.ExecutionDataNode;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.traderlog.UserNoteEditor;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.util.DataFormatters;

public class OrderNotesActionItem extends OrderActionItem {

    /**
     * Builds the item with its name, the EDIT_NOTES symbol key and the notes cursor; the raw casts
     * bridge the builder's generic setter return types.
     */
    public static OrderNotesActionItem create(ContextDescriptor cd) {
        Builder<? extends Builder<?>> builder = (Builder) ((Builder) builder()
                .setName(ACTION_NAME)).setSymbolKey(EDIT_NOTES).setCursor(CursorInfo.TOS_NOTES.getCursor());
        return new OrderNotesActionItem(builder, cd);
    }

    private OrderNotesActionItem(Builder<?> builder, ContextDescriptor cd) {
        super(builder, cd);
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        OrderData order = getOrderFromContext(actionContext);
        // Repeats the availability checks and returns silently when they fail, which also covers a
        // context with no order.
        if (!isAvailableFor(cd, order))
            return;
        // The detached context is created first, so that the master-order lookup, the user lookup
        // and the editor all use it.
        cd = DetachedFrame.createDetachedContext(cd);
        order = checkAllocMasterOrder(cd, order);
        String symbol = DataFormatters.DEFAULT.getSymbolOfComposite(order);
        // The note carries the order's existing note id when it has one; otherwise that id is
        // zero, which canEditNoteOnOrder treats as no note.
        UserNote note = new UserNote.Builder()
                .setUserNoteId(order.getUserNoteId())
                .setNgOms(order.isNgOms())
                .setUserId(UserPassportProperty.lookup(cd).getUserKey().getUserId())
                .setTicketId(order.getTicketId())
                .setBaseSymbol(InstrumentAgent.getBaseSymbol(cd, symbol))
                .setSymbol(symbol)
                .setAccountId(order.getAccountId())
                .setTdaAccountCode(order.getTDAAccountCode())
                .setOrderId(order.getOrderId())
                .setTitle(order.getLocalizedGUIDescription(false, true))
                .build();
        UserNoteEditor editor = new UserNoteEditor(cd, DetachedFrame.lookup(cd));
        editor.createOrLoadAndEdit(actionContext.getMouseEvent(), note);
    }

    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.oeditor.OrderNotesActionItem.ActionName",
        "View thinkLog notes on order");
    /**
     * A context with this name never offers the action.
     */
    private static final String TRADE_HISTORY_CP = "trade_history-cp";

    /**
     * Uses the one-argument description, unlike the title that executeAction puts on a new note.
     */
    public static String getDefaultTitle(OrderBookEntity order) {
        return order.getLocalizedGUIDescription(true);
    }

    @Override
    protected String getName(ActionContext context) {
        return ACTION_NAME;
    }

    @Override
    public boolean isActionAvailable(ActionContext context) {
        ContextDescriptor cd = context.getContextDescriptor();
        if (TRADE_HISTORY_CP.equals(cd.getName()))
            return false;
        OrderData order = getOrderFromContext(context);
        return isAvailableFor(cd, order);
    }

    /**
     * The on-demand, null and alert checks come first, so those cases return false before an
     * unsupported type can reach the IllegalArgumentException.
     */
    public static boolean isAvailableFor(ContextDescriptor cd, UserNoteReferencer userNoteReferencer) {
        if (OnDemandModeProperty.KEY.isOnDemand(cd))
            return false;
        if (userNoteReferencer == null)
            return false;
        if (userNoteReferencer instanceof OrderDataNode && ((OrderDataNode)userNoteReferencer).isAlert())
            return false;
        OrderData od;
        if (userNoteReferencer instanceof OrderData) {
            od = (OrderData) userNoteReferencer;
        } else if (userNoteReferencer instanceof ExecutionDataNode) {
            od = ((ExecutionDataNode) userNoteReferencer).getOrder();
        } else {
            throw new IllegalArgumentException("The OrderNotesActionItem is only available for OrderData & ExecutionData");
        }

        // An execution row whose order is not available yields no action.
        if (od == null)
            return false;

        // An order with a note is editable; one without a note must pass the creation checks
        // instead.
        boolean isNoteEditableOrCreatable = UserNotesCommon.isNotesOnTradeAllowed(cd)
            && (canEditNoteOnOrder(od) || canCreateNoteOnOrder(cd, od));
        return isNoteEditableOrCreatable && UserNote.checkSymbolLength(od.getUnderlyingSymbol());
    }

    private static boolean canEditNoteOnOrder(OrderData od) {
        return od.getUserNoteId() != 0;
    }

    private static boolean canCreateNoteOnOrder(ContextDescriptor cd, OrderData od) {
        // Checks the master order for allocation slaves, matching the order that executeAction
        // attaches the note to.
        od = checkAllocMasterOrder(cd, od);
        // Creation requires that no note exists yet for this account, ticket and order, that the
        // order id is nonzero and that the status is not SUBMITTING.
        return !UserNoteCentral.isUserNoteCreatedForTicket(od.getAccountId(), od.getTicketId(), od.getOrderId(), od.isNgOms()) &&
            isValidOrderId(od.getOrderId()) &&
            isValidOrderStatus(od.getStatus());
    }

    private static boolean isValidOrderId(long orderId) {
        return orderId != 0;            // no note is available for an order until it has an orderId assigned
    }

    private static boolean isValidOrderStatus(OrderStatus status) {
        return status != OrderStatus.SUBMITTING;
    }

    private static OrderData checkAllocMasterOrder(ContextDescriptor cd, OrderData order) {
        // Non-slave orders and NgOms orders are used as they are.
        if (!OrderData.isAllocationSlaveOrder(order) || order.isNgOms()) {
            return order;
        }
        OrderData masterOrder = OrderAgent.getOrder(cd, order.getAllocOrderId());
        return masterOrder != null ? masterOrder : order; // if master order not found, fall back to the slave order
    }

    private static OrderData getOrderFromContext(ActionContext actionContext) {
        // Composites other than OrderData and ExecutionDataNode yield null, which isAvailableFor
        // rejects.
        Composite<?> c = getComposite(actionContext);
        OrderData order = null;
        if (c instanceof OrderData)
            order = (OrderData)c;
        else if (c instanceof ExecutionDataNode)
            order = ((ExecutionDataNode)c).getOrder();
        return order;
    }
}
