/*
 * Watchlist symbol-note action. It opens the current account's first note for the symbol if one
 * exists and otherwise opens an editor for a new note; it contributes no menu item of its own.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.traderlog.UserNoteEditor;
import com.fenvetro.tos.util.FutureUtil;

import java.util.SortedSet;

import javax.swing.JMenuItem;

/**
 * Watchlist action item for processing "view(or create) symbol note" action
 */
public class WatchlistSymbolNoteActionItem extends SymbolNoteActionItem {

    @Override
    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
        // Returns quietly when the superclass reports the action unavailable.
        if (!isAvailableFor(symbol, actionContext)) {
            return;
        }
        ContextDescriptor cd = actionContext.getContextDescriptor();

        // Notes are grouped by symbol for the current account; a missing symbol gives null, which
        // is treated the same as an empty set.
        final SortedSet<UserNote> symbolNotes = UserNoteAgent.getNotesBySymbolForCurrentAccount(cd).get(symbol);

        if (symbolNotes != null && !symbolNotes.isEmpty()) {
            UserNoteEditor.createAndOpenEditor(cd, actionContext.getMouseEvent(),
                symbolNotes.first());
        } else {
            // The new-note path passes the symbol with its default namespace dropped, alongside
            // the raw symbol.
            UserNoteEditor.createAndOpenEditor(cd, actionContext.getMouseEvent(),
                FutureUtil.dropDefaultNamespace(symbol), symbol);
        }
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        return null;
    }
}
