/*
 * Builds a context-menu submenu that lists the current account's notes on a symbol and adds an
 * entry for creating a new note. Clicking a listed note resolves it again, stores it in
 * userNoteForAction and calls executeAction; executeSymbolAction then opens that stored note in an
 * editor and clears the field. The field is shared between the menu listeners and
 * executeSymbolAction, so it holds at most one pending note. The "All notes" link is added only
 * when a layout was supplied at construction.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.gui.cursor.CursorInfo;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.UserNote;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.centrals.UserNoteAgent;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.traderlog.TraderLogLayout;
import com.fenvetro.tos.ui.user.traderlog.UserNoteEditor;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.FutureUtil;

import java.awt.Font;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class SymbolNoteActionItem extends SymbolActionItem {

    /**
     * With a layout, a symbol with eight or more notes gets an "All notes" entry that brings the
     * layout to front and searches it for the symbol.
     */
    public SymbolNoteActionItem(TraderLogLayout layout) {
        super(ACTION_NAME, CursorInfo.TOS_NOTES.getCursor(), true);

        this.layout = layout;
    }

    /**
     * Without a layout, long note lists are cut off with no link to the rest.
     */
    public SymbolNoteActionItem() {
        super(ACTION_NAME, CursorInfo.TOS_NOTES.getCursor(), true);
    }

    private static final String ACTION_NAME = LocalizerHook.getString_u("userbase.util.SymbolNoteActionItem.ActionName", "Existing notes");

    /**
     * Longer titles keep 15 characters plus "...", so a 20-character title shows as its first 15
     * characters followed by "...".
     */
    private static final int MAX_DISPLAYED_NOTE_TITLE_LENGTH = 16;
    private static final int NUMBER_OF_NOTES_TO_DISPLAY = 8;

    private static final String THINK_LOG_NOTES_ON_SYMBOL = LocalizerHook.getString_u("userbase.util.SymbolNoteActionItem.ThinkLogNotesOnSymbol", "thinkLog notes on %s");
    private static final String ALL_NOTES_ON_SYMBOL = LocalizerHook.getString_u("userbase.util.SymbolNoteActionItem.AllNotesOnSymbol", "All notes on %s");
    private static final String VIEW_MENU_MSG = LocalizerHook.getString_u("userbase.util.SymbolNoteActionItem.ViewMenuMsg", "View '%1$s' (%2$s)");
    private static final String CREATE_THINKLOG_NOTE_MSG = LocalizerHook.getString_u("userbase.util.SymbolNoteActionItem.CreateThinklogNoteMsg", "Create thinkLog note with %s...");

    /**
     * Set by a note item's listener just before executeAction and cleared once the editor has
     * loaded it.
     */
    private UserNote userNoteForAction;
    private TraderLogLayout layout;

    @Override
    protected void executeSymbolAction(String symbol, ActionContext actionContext) {
        if (!isAvailableFor(symbol, actionContext))
            return;

        ContextDescriptor cd = actionContext.getContextDescriptor();
        // The editor works in a detached context derived from the menu's context, not in the
        // menu's context itself.
        ContextDescriptor detachedContext = DetachedFrame.createDetachedContext(cd);
        UserNoteEditor editor = new UserNoteEditor(detachedContext, DetachedFrame.lookup(detachedContext));

        // A run with no stored note, such as one not started from a note item, opens nothing.
        if( userNoteForAction != null) {
            editor.createOrLoadAndEdit(actionContext.getMouseEvent(), userNoteForAction);
            userNoteForAction = null;
        }
    }

    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        ContextDescriptor cd = actionContext.getContextDescriptor();
        // The map may be null and is keyed by the full symbol, so lookups use the symbol before
        // its namespace is dropped.
        Map<String, TreeSet<UserNote>> notes = UserNoteAgent.getNotesBySymbolForCurrentAccount(cd);

        String symbol = getSymbol(actionContext);
        if (symbol == null) {
            return null;
        }
        Set<UserNote> symbolNotes = notes != null ? notes.get(symbol) : null;
        // The shortened form is only for display; search and note creation still receive the full
        // symbol.
        String symbolWithoutDefaultNamespace = visibleSymbol(symbol);

        JMenu menu = UIName.set(new JMenu(String.format(THINK_LOG_NOTES_ON_SYMBOL, symbolWithoutDefaultNamespace)), "SymbolNoteActionItem.1");

        if (symbolNotes != null && !symbolNotes.isEmpty()) {
            int currentNote = 0;
            for (UserNote note : symbolNotes) {
                // The counter is pre-incremented, so the 8th note is replaced by the "All notes"
                // link when a layout is available. At most 7 notes are listed. With exactly 7
                // notes, all are shown and no link is added.
                if (++currentNote == NUMBER_OF_NOTES_TO_DISPLAY) {
                    if (layout != null) {
                        menu.addSeparator();
                        JMenuItem showMoreItem = menu.add(String.format(ALL_NOTES_ON_SYMBOL, symbolWithoutDefaultNamespace));
                        showMoreItem.addActionListener(e -> {
                            Util.toFront(layout);
                            layout.doSearch(symbol);
                        });
                    }
                    break;
                }
                String noteTitle = note.getTitle();
                if (noteTitle.length() > MAX_DISPLAYED_NOTE_TITLE_LENGTH) {
                    noteTitle = noteTitle.substring(0, MAX_DISPLAYED_NOTE_TITLE_LENGTH - 1) + "...";
                }
                JMenuItem item = menu.add(String.format(VIEW_MENU_MSG, noteTitle, CommonFormatters.formatThinkLogNoteDate(note.getCreateTime())));
                item.addActionListener(e -> {
                    // The note is looked up again when clicked rather than when the menu was
                    // built, so the editor gets the agent's current copy.
                    this.userNoteForAction = UserNoteAgent.getNoteByReference(cd, note);
                    executeAction(actionContext);
                });
                // Bold the first menu item
                if (currentNote == 1) {
                    item.setFont(item.getFont().deriveFont(Font.BOLD));
                }
            }
            // This separator appears only when at least one note was listed, keeping the create
            // entry apart from the note entries.
            menu.addSeparator();
        }
        JMenuItem addNewItem = menu.add(String.format(CREATE_THINKLOG_NOTE_MSG, symbolWithoutDefaultNamespace));
        addNewItem.setIcon(TosIconFactory.getAddIcon());
        addNewItem.addActionListener(e -> {
            // Availability is checked again when clicked, because on-demand mode may have changed
            // since the menu was built.
            if (!isAvailableFor(symbol, actionContext))
                return;
            UserNoteEditor.createAndOpenEditor(cd, actionContext.getMouseEvent(), symbolWithoutDefaultNamespace, symbol);
        });
        return menu;
    }

    @Override
    protected boolean isAvailableFor(String symbol, ActionContext actionContext) {
        if (OnDemandModeProperty.KEY.isOnDemand(actionContext.getContextDescriptor()))
            return false;
        // A null symbol passes the first test only when the base action group is SYMBOL; in every
        // case the symbol must also pass the note's length check.
        return (symbol != null || actionContext.getBaseActionGroup() == ActionGroup.SYMBOL)
                && UserNote.checkSymbolLength(symbol);
    }

    @Override
    protected String getName(ActionContext context) {
        // The menu name reuses the create-note text, filled with the symbol without its default
        // namespace.
        return String.format(CREATE_THINKLOG_NOTE_MSG, visibleSymbol(getSymbol(context)));
    }

    private static String visibleSymbol(String symbol) {
        return FutureUtil.dropDefaultNamespace(symbol);
    }

}
