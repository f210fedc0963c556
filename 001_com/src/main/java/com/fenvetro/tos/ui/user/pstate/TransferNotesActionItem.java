/*
 * Adds a Notes entry to the transfer action menu that opens a note editor for the first selected
 * balance adjustment. Both the static factory and the menu builder check that notes on trades are
 * allowed for the context. The menu builder also checks the symbol length, the order routing, any
 * existing note and trade permission, and returns null to leave the entry out. When the action
 * runs, the adjustment's identifiers, symbol and account go into a UserNote, which is passed to
 * one of two editor entry points depending on whether the adjustment goes through NG OMS.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopStandaloneProperty;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.UserNoteCentral;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.openingtrades.BalanceAdjustmentEntity;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.traderlog.UserNoteEditor;
import com.fenvetro.tos.ui.user.traderlog.UserNotesCommon;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.ui.user.util.NGOMSUtil;

import java.util.List;

import javax.swing.JMenuItem;

public class TransferNotesActionItem extends AbstractActionItem {

    public static final String NAME = LocalizerHook.getString_u("userbase.pstate.TransferNotesActionItem.Name", "Notes");
    public static final ActionKey NOTES = new ActionKey("NOTES", ActionGroup.TRANSFER, 301);

    /**
     * Returns null instead of an item when notes on trades are not allowed for the context, so
     * callers must cope with a missing action.
     */
    public static TransferNotesActionItem create(ContextDescriptor cd) {
        return !UserNotesCommon.isNotesOnTradeAllowed(cd) ? null : new TransferNotesActionItem(cd);
    }

    private TransferNotesActionItem(ContextDescriptor cd) {
        super(cd, NOTES, NAME, CursorInfo.TOS_NOTES.getCursor());
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        // Only the first adjustment is used, and get(0) throws on an empty list, so execution
        // expects at least one selected adjustment.
        BalanceAdjustmentEntity balanceAdj = actionContext.getBalanceAdjustments().get(0);
        ContextDescriptor cd = actionContext.getContextDescriptor();
        // The lookups below and the editor itself use this detached context, not the one taken
        // from the action context.
        cd = DetachedFrame.createDetachedContext(cd);
        String symbol = getSymbol(balanceAdj);
        boolean isNgOms = NGOMSUtil.isNgOms(cd, balanceAdj);
        int accountId = balanceAdj.getAccountId();
        UserNote userNote = new UserNote.Builder()
            .setUserNoteId(balanceAdj.getUserNoteId())
            .setUserId(UserPassportProperty.lookup(cd).getUserKey().getUserId())
            .setTicketId(balanceAdj.getTicketId())
            .setOrderId(balanceAdj.getAdjustment().getOrderId())
            .setBaseSymbol(InstrumentAgent.getBaseSymbol(cd, symbol))
            .setSymbol(symbol)
            .setAccountId(accountId)
            .setTdaAccountCode(AccountAgent.getAccount(cd, accountId).getTDAAccountCode())
            .setNgOms(isNgOms)
            .setTitle(balanceAdj.toString())
            .build();
        // NG OMS notes open through the order-based editor entry point; all other notes use the
        // plain one.
        if (isNgOms) {
            UserNoteEditor.createAndOpenEditorForOrder(cd, actionContext.getMouseEvent(), userNote);
        } else {
            UserNoteEditor.createAndOpenEditor(cd, actionContext.getMouseEvent(), userNote);
        }
    }

    private static String getSymbol(BalanceAdjustmentEntity balanceAdj) {
        return balanceAdj.getInstrument().getSymbol();
    }

    @Override
    public JMenuItem createActionMenu(ActionContext action_context) {
        ContextDescriptor cd = action_context.getContextDescriptor();
        // Each early null return leaves the Notes entry out of the menu.
        if (shouldHideNotes(cd))
            return null;
        List<BalanceAdjustmentEntity> balanceAdjustmentEntities = action_context.getBalanceAdjustments();
        if (balanceAdjustmentEntities.isEmpty())
            return null;
        BalanceAdjustmentEntity balance = balanceAdjustmentEntities.get(0);
        if (!UserNote.checkSymbolLength(getSymbol(balance)))
            return null;
        // Outside NG OMS, an adjustment with no note yet (note id 0) is hidden if a note already
        // exists for its ticket, or if the user lacks trade permission on its account; a nonzero
        // note id skips both checks. Under NG OMS the entry needs a nonzero order id, so order id
        // 0 returns null.
        if (!NGOMSUtil.isNgOms(cd, balance)) {
            if (balance.getUserNoteId() == 0 && UserNoteCentral.isUserNoteCreatedForTicket(balance.getAccountId(),
                balance.getTicketId(),  balance.getOrderId(), balance.isNgOms()))
                return null;
            if (balance.getUserNoteId() == 0 && !hasPermission(cd, balance))
                return null;
        } else if (balance.getOrderId() == 0){
            return null;
        }
        return createSimpleActionMenu(action_context);
    }

    /**
     * True when notes are disallowed, when the context is in on-demand mode, or when it is not a
     * standalone desktop; any one of these hides the entry.
     */
    private static boolean shouldHideNotes(ContextDescriptor cd) {
        return !UserNotesCommon.isNotesOnTradeAllowed(cd)
               || OnDemandModeProperty.KEY.isOnDemand(cd)
               || !DesktopStandaloneProperty.DESKTOP_STANDALONE.isDesktopStandalone(cd);
    }

    /**
     * Checks the user's personalized TRADE permission on the adjustment's account.
     */
    public static boolean hasPermission(ContextDescriptor cd, BalanceAdjustmentEntity balance) {
        return UserPassportProperty.lookup(cd).hasPersonalizedAccountPermission(
            balance.getAccountId(), AccountPermission.TRADE);
    }
}
