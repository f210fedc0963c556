/*
 * Fills one ContextDescriptor with the desktop client's action items. Each item is bound to a key
 * either through ActionRegistry.registerAction or by a factory or constructor that receives the
 * context. registerActions covers the order, alert, symbol, position, pad and shared-configuration
 * items; registerUserGUIActions covers portfolio alerts, chat, seminars and the home screen.
 * Neither method calls the other, and the class keeps no state apart from two label strings, so
 * the caller decides which sets a context gets. Most items are new objects made per call; others
 * come from static fields of their classes, and two of those are bound under two keys each.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.data.chat.ChatMessageStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.actions.CopyLineageLinkActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.CopyLinkActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.CopyReceivedLineageLinkActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.DeleteSharedConfigActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ExpandSharedConfigLineageAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ExpandSharedConfigReceivedLineageAction;
import com.fenvetro.tos.ui.sharedconfiguration.actions.HideLineageLineActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.HideReceivedLineageLineActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.HideSharedConfigActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.OpenConfCallWebsiteActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShareOrderActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowPreviewActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowPreviewLineageActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowViewLatestReceivedSharedLineageDialogActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowViewReceivedSharedLineageDialogActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowViewSharedDialogActionItem;
import com.fenvetro.tos.ui.sharedconfiguration.actions.ShowViewSharedLineageDialogActionItem;
import com.fenvetro.tos.ui.user.actions.AccountActionItem;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.actions.MenuActionItem;
import com.fenvetro.tos.ui.user.actions.PositionActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.actions.SymbolCopyCellActionItem;
import com.fenvetro.tos.ui.user.adjust.DumpAccountActionItem;
import com.fenvetro.tos.ui.user.adjust.PositionAdjustActionItem;
import com.fenvetro.tos.ui.user.adjust.PositionResetActionItem;
import com.fenvetro.tos.ui.user.ccroller.actionitems.RollingStrategyCancelActionItem;
import com.fenvetro.tos.ui.user.ccroller.actionitems.RollingStrategyReplaceActionItem;
import com.fenvetro.tos.ui.user.ccroller.actionitems.RollingStrategyTimelineActionItem;
import com.fenvetro.tos.ui.user.ccroller.actionitems.RollingStrategyViewActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatCallUserActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatCancelRequestActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatDisableUserActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatIgnoreAllUsersActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatIgnoreNoUsersActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatIgnoreUserActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatModerateMessageActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatModeratedActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatResumeActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatShowActionItem;
import com.fenvetro.tos.ui.user.chat.actions.ChatShowFrameActionItem;
import com.fenvetro.tos.ui.user.chat.actions.SupportShowFrameActionItem;
import com.fenvetro.tos.ui.user.chat.seminar.actions.OpenPlayerActionItem;
import com.fenvetro.tos.ui.user.chat.seminar.actions.OpenSeminarsTabActionItem;
import com.fenvetro.tos.ui.user.fullquote.ShowWatchlistActionItem;
import com.fenvetro.tos.ui.user.homescreentab.ticker.ShowAllProductsActionItem;
import com.fenvetro.tos.ui.user.margingroups.PositionExplainMarginActionItem;
import com.fenvetro.tos.ui.user.oeditor.MenuSwitchingActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderAnalyzeTradeActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderConfirmAndSendActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderDeleteActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderMoveActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderNotesActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderReviewSnapTicketActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderSimilarActionItem;
import com.fenvetro.tos.ui.user.oeditor.OrderAllocateTradeActionItem;
import com.fenvetro.tos.ui.user.oeditor.PortfolioAlertActionItem;
import com.fenvetro.tos.ui.user.oeditor.PositionViewAlertsActionItem;
import com.fenvetro.tos.ui.user.oeditor.PositionViewOrdersActionItem;
import com.fenvetro.tos.ui.user.oeditor.SymbolAnalysisActionItem;
import com.fenvetro.tos.ui.user.oeditor.SymbolOrderActionItem;
import com.fenvetro.tos.ui.user.oeditor.TemplatesActionItem;
import com.fenvetro.tos.ui.user.oeditor.ViewAllocationGroupActionItem;
import com.fenvetro.tos.ui.user.openingtrades.PositionViewTradeActionItem;
import com.fenvetro.tos.ui.user.pad.actions.PadActionItem;
import com.fenvetro.tos.ui.user.pad.actions.PadCopyActionItem;
import com.fenvetro.tos.ui.user.pad.actions.PadLoadActionItem;
import com.fenvetro.tos.ui.user.pad.actions.PadOpenUrlActionItem;
import com.fenvetro.tos.ui.user.pad.actions.PadPasteActionItem;
import com.fenvetro.tos.ui.user.pad.actions.PadSaveActionItem;
import com.fenvetro.tos.ui.user.pad.actions.PadZoomActionItem;
import com.fenvetro.tos.ui.user.pstate.PositionCloseActionItem;
import com.fenvetro.tos.ui.user.pstate.PositionExerciseActionItem;
import com.fenvetro.tos.ui.user.pstate.PositionRollActionItem;
import com.fenvetro.tos.ui.user.pstate.grouping.SetupSpreadGroupsActionItem;
import com.fenvetro.tos.ui.user.util.AlertActionItem;
import com.fenvetro.tos.ui.user.util.AlertCancelActionItem;
import com.fenvetro.tos.ui.user.util.ExplainMSOActionItem;
import com.fenvetro.tos.ui.user.util.OCOGroupCancelActionItem;
import com.fenvetro.tos.ui.user.util.OrderAllocationCancelItem;
import com.fenvetro.tos.ui.user.util.OrderCancelActionItem;
import com.fenvetro.tos.ui.user.util.OrderCopyActionItem;
import com.fenvetro.tos.ui.user.util.OrderCopyCellActionItem;
import com.fenvetro.tos.ui.user.util.OrderReplaceActionItem;
import com.fenvetro.tos.ui.user.util.SymbolCopyActionItem;
import com.fenvetro.tos.ui.user.util.SymbolGroupActionItem;
import com.fenvetro.tos.ui.user.util.SymbolSendToActionItem;
import com.fenvetro.tos.ui.user.util.WatchlistSymbolNoteActionItem;
import com.fenvetro.tos.ui.user.util.slookup.SymbolLookupActionItem;

/**
 * Registers the application-wide action items of the desktop client on an anchor context, so
 * every screen under the anchor finds them by their keys. Screens register their own items, or
 * override these, on their own contexts.
 */
final class DesktopActions {

    /**
     * These are the labels of the two chat moderation items. They are resolved once, when the
     * class initialises, from a localizer key with the English text passed beside it.
     */
    private static final String APPROVE_MESSAGE = LocalizerHook.getString_u(
        "userdesktop.DesktopActions.ApproveMessage", "Approve message");
    private static final String CENSOR_MESSAGE = LocalizerHook.getString_u(
        "userdesktop.DesktopActions.CensorMessage", "Censor message");

    /**
     * No instances can be made: both entry points are static and the class is final, so callers
     * use the class name.
     */
    private DesktopActions() {
    }

    /**
     * The order, alert, symbol, account, position, pad and shared configuration actions.
     */
    static void registerActions(ContextDescriptor cd) {
        // Each call binds an OrderActionItem key to an item made here, so every call to
        // registerActions builds new cancel, replace and copy items for the context it is given.
        ActionRegistry.registerAction(cd, OrderActionItem.CANCEL_ORDER, new OrderCancelActionItem());
        // Cancelling a group and cancelling a whole allocation have item classes of their own,
        // separate from the single-order cancel.
        ActionRegistry.registerAction(cd, OrderActionItem.CANCEL_ORDER_GROUP, new OCOGroupCancelActionItem());
        ActionRegistry.registerAction(cd, OrderActionItem.CANCEL_ENTIRE_ORDER_ALLOCATION, new OrderAllocationCancelItem());
        ActionRegistry.registerAction(cd, OrderActionItem.REPLACE_ORDER, new OrderReplaceActionItem());
        ActionRegistry.registerAction(cd, OrderActionItem.COPY_CELL, new OrderCopyCellActionItem());
        ActionRegistry.registerAction(cd, OrderActionItem.EXPLAIN_MSO_ORDER, new ExplainMSOActionItem());
        ActionRegistry.registerAction(cd, OrderActionItem.ALLOCATE_TRADE, new OrderAllocateTradeActionItem());
        // The new object is not kept; once this statement finishes, only the binding made inside
        // its constructor refers to it.
        new ViewAllocationGroupActionItem(cd); // registers itself for VIEW_ALLOCATION_GROUP
        ActionRegistry.registerAction(cd, OrderActionItem.SHARE_ORDER, new ShareOrderActionItem());
        ActionRegistry.registerAction(cd, OrderActionItem.CONFIRM_AND_SEND, new OrderConfirmAndSendActionItem());
        // Unlike its neighbours, this item is also handed the context at construction, besides
        // being bound into it.
        ActionRegistry.registerAction(cd, OrderActionItem.REVIEW_ORDER, new OrderReviewSnapTicketActionItem(cd));
        OrderNotesActionItem.create(cd); // registers itself for EDIT_NOTES
        // The move keys share static items of OrderMoveActionItem, one per destination, rather
        // than new objects; moving a group to saved has its own item, distinct from moving a
        // single order.
        ActionRegistry.registerAction(cd, OrderActionItem.MOVE_TO_SAVED, OrderMoveActionItem.TO_SAVED);
        ActionRegistry.registerAction(cd, OrderActionItem.MOVE_GROUP_TO_SAVED, OrderMoveActionItem.TO_SAVED_GROUPED);
        ActionRegistry.registerAction(cd, OrderActionItem.MOVE_TO_EDITOR, OrderMoveActionItem.TO_EDITOR);
        ActionRegistry.registerAction(cd, OrderActionItem.MOVE_TO_ANALYZE, OrderMoveActionItem.TO_ANALYZE);
        ActionRegistry.registerAction(cd, OrderActionItem.DELETE, new OrderDeleteActionItem());
        ActionRegistry.registerAction(cd, OrderActionItem.COPY, new OrderCopyActionItem());
        // Similar and opposite orders, like the similar and opposite trade analyses below, are
        // pairs of static items from one class, chosen by which field is passed.
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_SIMILAR_ORDER, OrderSimilarActionItem.SIMILAR_ORDER);
        ActionRegistry.registerAction(cd, OrderActionItem.CREATE_OPPOSITE_ORDER, OrderSimilarActionItem.OPPOSITE_ORDER);
        ActionRegistry.registerAction(cd, OrderActionItem.ANALYZE_SIMILAR_TRADE, OrderAnalyzeTradeActionItem.SIMILAR_TRADE);
        ActionRegistry.registerAction(cd, OrderActionItem.ANALYZE_OPPOSITE_TRADE, OrderAnalyzeTradeActionItem.OPPOSITE_TRADE);

        // Cancel gets a new object, while replace, compose and edit-notes reuse static items held
        // by AlertActionItem itself.
        ActionRegistry.registerAction(cd, AlertActionItem.CANCEL_ALERT, new AlertCancelActionItem());
        ActionRegistry.registerAction(cd, AlertActionItem.REPLACE_ALERT, AlertActionItem.REPLACE_ALERT_ACTION);
        ActionRegistry.registerAction(cd, AlertActionItem.COMPOSE_ALERT, AlertActionItem.COMPOSE_ALERT_ACTION);
        ActionRegistry.registerAction(cd, AlertActionItem.EDIT_ALERT_NOTES, AlertActionItem.EDIT_ALERT_NOTES_ACTION);

        // The symbol and account menus share the MenuActionItem class, are told apart by the
        // ActionGroup given, and both carry the hand cursor from CursorInfo.
        ActionRegistry.registerAction(cd, SymbolActionItem.MENU,
            new MenuActionItem(ActionGroup.SYMBOL, CursorInfo.HAND_CURSOR.getCursor()));
        // Copying a symbol cell has its own item, separate from copying an order cell.
        ActionRegistry.registerAction(cd, SymbolActionItem.COPY_CELL, new SymbolCopyCellActionItem());
        // A click on an ask or bid builds a buy or sell order in Order Entry; the menu offers Buy
        // and Sell with their spread templates, and the custom templates. Screens that trade or
        // alert otherwise register their own items for these keys.
        ActionRegistry.registerAction(cd, SymbolActionItem.ASK,
            new MenuSwitchingActionItem(SymbolOrderActionItem.ASK, SymbolOrderActionItem.BUY));
        ActionRegistry.registerAction(cd, SymbolActionItem.BID,
            new MenuSwitchingActionItem(SymbolOrderActionItem.BID, SymbolOrderActionItem.SELL));
        // The boolean passed is the only difference between the two template items: false for buy,
        // true for sell.
        ActionRegistry.registerAction(cd, SymbolActionItem.BUY_ADVANCED, new TemplatesActionItem(false));
        ActionRegistry.registerAction(cd, SymbolActionItem.SELL_ADVANCED, new TemplatesActionItem(true));
        // Analysis of the ask uses the BUY item and analysis of the bid uses the SELL item, the
        // same pairing as the ask and bid order items above.
        ActionRegistry.registerAction(cd, SymbolActionItem.ANALYZE_ASK, SymbolAnalysisActionItem.BUY);
        ActionRegistry.registerAction(cd, SymbolActionItem.ANALYZE_BID, SymbolAnalysisActionItem.SELL);
        // Lookup, watchlist notes and copy are new objects, while group binding reuses a static
        // item of SymbolGroupActionItem.
        ActionRegistry.registerAction(cd, SymbolActionItem.LOOKUP, new SymbolLookupActionItem());
        ActionRegistry.registerAction(cd, SymbolActionItem.WATCHLIST_NOTES, new WatchlistSymbolNoteActionItem());
        ActionRegistry.registerAction(cd, SymbolActionItem.COPY, new SymbolCopyActionItem());
        ActionRegistry.registerAction(cd, SymbolActionItem.BIND_GROUP, SymbolGroupActionItem.BIND_GROUP);
        // KEYS and ITEMS are parallel arrays read by the same index, so KEYS[i] is bound to
        // ITEMS[i]. ITEMS must be at least as long as KEYS, or the loop throws
        // ArrayIndexOutOfBoundsException; an empty KEYS binds nothing.
        for (int i = 0; i < SymbolSendToActionItem.KEYS.length; i++)
            ActionRegistry.registerAction(cd, SymbolSendToActionItem.KEYS[i], SymbolSendToActionItem.ITEMS[i]);

        // The account menu is the only account item registered here.
        ActionRegistry.registerAction(cd, AccountActionItem.MENU,
            new MenuActionItem(ActionGroup.ACCOUNT, CursorInfo.HAND_CURSOR.getCursor()));

        // The closing item takes a label, the move key that serves as its destination, and a flag.
        // This one is for creating an order, so it gets MOVE_TO_EDITOR and true; the analyze
        // variant below gets MOVE_TO_ANALYZE and false.
        ActionRegistry.registerAction(cd, PositionActionItem.CREATE_CLOSING_ORDER,
            new PositionCloseActionItem(PositionActionItem.CREATE_NAME, OrderActionItem.MOVE_TO_EDITOR, true));
        // Here the label comes from DesktopMainConstants, while the create variant above uses
        // PositionActionItem's own name constant.
        ActionRegistry.registerAction(cd, PositionActionItem.ANALYZE_CLOSING_TRADE,
            new PositionCloseActionItem(DesktopMainConstants.ANALYZE_CLOSING_TRADE, OrderActionItem.MOVE_TO_ANALYZE, false));
        // The rolling items mirror the closing ones, with MOVE_TO_EDITOR for creating and
        // MOVE_TO_ANALYZE for analysing, but they take no flag.
        ActionRegistry.registerAction(cd, PositionActionItem.CREATE_ROLLING_ORDER,
            new PositionRollActionItem(DesktopMainConstants.CREATE_ROLLING_ORDER, OrderActionItem.MOVE_TO_EDITOR));
        ActionRegistry.registerAction(cd, PositionActionItem.ANALYZE_ROLLING_TRADE,
            new PositionRollActionItem(DesktopMainConstants.ANALYZE_ROLLING_TRADE, OrderActionItem.MOVE_TO_ANALYZE));
        PositionExerciseActionItem.create(cd); // registers itself for EXERCISE, except in TDA mode
        // Viewing trades needs the context at construction, while viewing orders and viewing
        // alerts do not.
        ActionRegistry.registerAction(cd, PositionActionItem.VIEW_TRADES, new PositionViewTradeActionItem(cd));
        ActionRegistry.registerAction(cd, PositionActionItem.VIEW_ORDERS, new PositionViewOrdersActionItem());
        ActionRegistry.registerAction(cd, PositionActionItem.VIEW_ALERTS, new PositionViewAlertsActionItem());
        ActionRegistry.registerAction(cd, PositionActionItem.RESET_POSITION, new PositionResetActionItem());
        DumpAccountActionItem.register(cd); // registers itself for DUMP_ACCOUNT
        // Adjustments of a paper account the user may adjust: the items hide themselves otherwise.
        ActionRegistry.registerAction(cd, PositionActionItem.ADJUST_POSITION, PositionAdjustActionItem.ADJUST_POSITION);
        // The same static items serve as both the position and the symbol adjust actions.
        ActionRegistry.registerAction(cd, PositionActionItem.ADJUST_CASH, PositionAdjustActionItem.ADJUST_CASH);
        // The two static adjust items are bound again under the symbol keys, so a position and a
        // symbol resolve to the same object.
        ActionRegistry.registerAction(cd, SymbolActionItem.ADJUST_POSITION, PositionAdjustActionItem.ADJUST_POSITION);
        ActionRegistry.registerAction(cd, SymbolActionItem.ADJUST_CASH, PositionAdjustActionItem.ADJUST_CASH);
        // Margin explanation and spread-group setup are new objects and take no context.
        ActionRegistry.registerAction(cd, PositionActionItem.EXPLAIN_MARGIN, new PositionExplainMarginActionItem());
        ActionRegistry.registerAction(cd, PositionActionItem.SPREAD_GROUPS, new SetupSpreadGroupsActionItem());
        // Covered-call rolling strategies: a position's strategies, and a strategy's cancel,
        // replace and timeline (each item registers itself; it shows for users allowed to roll).
        RollingStrategyViewActionItem.registerBalanceAction(cd);
        // Each of these three takes cd and does its own binding, so their keys do not appear in
        // this method.
        RollingStrategyCancelActionItem.register(cd);
        RollingStrategyReplaceActionItem.register(cd);
        RollingStrategyTimelineActionItem.register(cd);

        // Copy, paste and save each come in a text variant and an image variant, held as static
        // items of one class per verb.
        ActionRegistry.registerAction(cd, PadActionItem.COPY, PadCopyActionItem.COPY);
        ActionRegistry.registerAction(cd, PadActionItem.COPY_IMAGE, PadCopyActionItem.COPY_IMAGE);
        ActionRegistry.registerAction(cd, PadActionItem.PASTE, PadPasteActionItem.PASTE);
        ActionRegistry.registerAction(cd, PadActionItem.PASTE_IMAGE, PadPasteActionItem.PASTE_IMAGE);
        ActionRegistry.registerAction(cd, PadActionItem.SAVE, PadSaveActionItem.SAVE);
        ActionRegistry.registerAction(cd, PadActionItem.SAVE_IMAGE, PadSaveActionItem.SAVE_IMAGE);
        // Load, open-URL and zoom, by contrast, are new objects.
        ActionRegistry.registerAction(cd, PadActionItem.LOAD, new PadLoadActionItem());
        ActionRegistry.registerAction(cd, PadActionItem.OPEN_URL, new PadOpenUrlActionItem());
        ActionRegistry.registerAction(cd, PadActionItem.ZOOM, new PadZoomActionItem());

        // Each shared-configuration item class carries its own KEY, so in this block the key and
        // the item always come from the same class.
        ActionRegistry.registerAction(cd, CopyLinkActionItem.KEY, new CopyLinkActionItem());
        ActionRegistry.registerAction(cd, HideSharedConfigActionItem.KEY, new HideSharedConfigActionItem());
        ActionRegistry.registerAction(cd, ShowPreviewActionItem.KEY, new ShowPreviewActionItem());
        ActionRegistry.registerAction(cd, DeleteSharedConfigActionItem.KEY, new DeleteSharedConfigActionItem());
        ActionRegistry.registerAction(cd, ShowViewSharedDialogActionItem.KEY, new ShowViewSharedDialogActionItem());
        // The lineage items mirror the plain ones: copy link, hide, preview, expand and view
        // dialog, each a class of its own.
        ActionRegistry.registerAction(cd, CopyLineageLinkActionItem.KEY, new CopyLineageLinkActionItem());
        ActionRegistry.registerAction(cd, HideLineageLineActionItem.KEY, new HideLineageLineActionItem());
        ActionRegistry.registerAction(cd, ShowPreviewLineageActionItem.KEY, new ShowPreviewLineageActionItem());
        ActionRegistry.registerAction(cd, ExpandSharedConfigLineageAction.KEY, new ExpandSharedConfigLineageAction());
        ActionRegistry.registerAction(cd, ShowViewSharedLineageDialogActionItem.KEY,
            new ShowViewSharedLineageDialogActionItem());
        // The received-lineage variants repeat that pattern and add one more dialog, for the
        // latest received lineage.
        ActionRegistry.registerAction(cd, CopyReceivedLineageLinkActionItem.KEY, new CopyReceivedLineageLinkActionItem());
        ActionRegistry.registerAction(cd, HideReceivedLineageLineActionItem.KEY, new HideReceivedLineageLineActionItem());
        ActionRegistry.registerAction(cd, ExpandSharedConfigReceivedLineageAction.KEY,
            new ExpandSharedConfigReceivedLineageAction());
        ActionRegistry.registerAction(cd, ShowViewReceivedSharedLineageDialogActionItem.KEY,
            new ShowViewReceivedSharedLineageDialogActionItem());
        ActionRegistry.registerAction(cd, ShowViewLatestReceivedSharedLineageDialogActionItem.KEY,
            new ShowViewLatestReceivedSharedLineageDialogActionItem());
        // This is the last binding; registerActions returns nothing and binds no chat items, which
        // belong to the other method.
        ActionRegistry.registerAction(cd, OpenConfCallWebsiteActionItem.KEY, new OpenConfCallWebsiteActionItem());
    }

    /**
     * The actions only the user GUI offers: portfolio alerts, chat, seminars and the home screen
     * links.
     */
    static void registerUserGUIActions(ContextDescriptor cd) {
        // The portfolio alert item is bound under a key from its own class, not from
        // AlertActionItem like the alert items above.
        ActionRegistry.registerAction(cd, PortfolioAlertActionItem.PORTFOLIO_ALERT_KEY, new PortfolioAlertActionItem());

        // Every chat key comes from ChatActionItem, and each binding gets a new object.
        ActionRegistry.registerAction(cd, ChatActionItem.SHOW, new ChatShowActionItem());
        ActionRegistry.registerAction(cd, ChatActionItem.MODERATED, new ChatModeratedActionItem());
        ActionRegistry.registerAction(cd, ChatActionItem.CALL_USER, new ChatCallUserActionItem());
        // Resuming a request and cancelling a request are separate items under separate keys.
        ActionRegistry.registerAction(cd, ChatActionItem.ASK_RESUME_REQUEST, new ChatResumeActionItem());
        ActionRegistry.registerAction(cd, ChatActionItem.CANCEL_REQUEST, new ChatCancelRequestActionItem());
        // Ignoring one user, all users or no users are three distinct item classes rather than one
        // class with a mode.
        ActionRegistry.registerAction(cd, ChatActionItem.IGNORE_USER, new ChatIgnoreUserActionItem());
        ActionRegistry.registerAction(cd, ChatActionItem.IGNORE_ALL_USERS, new ChatIgnoreAllUsersActionItem());
        ActionRegistry.registerAction(cd, ChatActionItem.IGNORE_NO_USERS, new ChatIgnoreNoUsersActionItem());
        ActionRegistry.registerAction(cd, ChatActionItem.DISABLE_USER, new ChatDisableUserActionItem());
        // Approve and censor share ChatModerateMessageActionItem and are told apart only by the
        // label and status passed: REGULAR for approve, CENSORED for censor.
        ActionRegistry.registerAction(cd, ChatActionItem.APPROVE_MESSAGE,
            new ChatModerateMessageActionItem(APPROVE_MESSAGE, ChatMessageStatus.REGULAR));
        ActionRegistry.registerAction(cd, ChatActionItem.CENSOR_MESSAGE,
            new ChatModerateMessageActionItem(CENSOR_MESSAGE, ChatMessageStatus.CENSORED));
        // The support frame and the chat frame each get their own item under their own key.
        ActionRegistry.registerAction(cd, ChatActionItem.SHOW_SUPPORT_FRAME, new SupportShowFrameActionItem());
        ActionRegistry.registerAction(cd, ChatActionItem.SHOW_CHAT_FRAME, new ChatShowFrameActionItem());

        // The seminar items, like the home screen items after them, are each keyed by a constant
        // of their own class.
        ActionRegistry.registerAction(cd, OpenPlayerActionItem.OPEN_PLAYER, new OpenPlayerActionItem());
        ActionRegistry.registerAction(cd, OpenSeminarsTabActionItem.OPEN_SEMINARS_TAB, new OpenSeminarsTabActionItem());
        ActionRegistry.registerAction(cd, ShowAllProductsActionItem.SHOW_ALLPRODUCTS, new ShowAllProductsActionItem());
        ActionRegistry.registerAction(cd, ShowWatchlistActionItem.SHOW_WATCHLIST, new ShowWatchlistActionItem());
    }
}
