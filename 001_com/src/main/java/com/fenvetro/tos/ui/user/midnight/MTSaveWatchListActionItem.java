/*
 * Provides a menu action that saves the symbols currently listed in an MTWatchListPanel quote
 * table as a new static watchlist. The action is offered only when the action context's data
 * container is that table and the table's list is not empty. Executing it copies the symbols, in
 * table order, into a SimpleWatchListConfigurator. That configurator is embedded in a text dialog
 * that asks for a name. The dialog callback checks the name through WatchListAgent and then either
 * creates the watchlist or shows a naming error.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.nodetable.EntityList;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.actions.AbstractActionItem;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.ActionKey;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListCentral;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.ui.user.watchlist.SimpleWatchListConfigurator;
import com.fenvetro.tos.util.WatchListUtil;

import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NonNls;

class MTSaveWatchListActionItem extends AbstractActionItem {

    @NonNls
    static final ActionKey SAVE_WATCH_LIST_KEY = new ActionKey("SAVE_WATCH_LIST", ActionGroup.SYMBOL, 2);
    private static final String TITLE = LocalizerHook.getString_u("userbase.midnight.MTSaveWatchListActionItem.Title", "Save as Static Watchlist...");
    private static final String SAVE_WATCHLIST_DIALOG_TITLE = LocalizerHook.getString_u("userbase.midnight.MTSaveWatchListActionItem.SaveWatchlistDialogTitle", "New Watchlist");
    private static final String SAVE_WATCHLIST_NOTE = LocalizerHook.getString_u("userbase.midnight.MTSaveWatchListActionItem.SaveWatchlistNote", "Add or change symbols in this watchlist by typing them directly in the table below");
    private static final String SAVE_WATCHLIST_HINT = LocalizerHook.getString_u("userbase.midnight.MTSaveWatchListActionItem.SaveWatchlistHint", "Watchlist name");
    private static final String SYSTEM_CATEGORY_RENAME_ERROR = LocalizerHook.getString_u("userbase.midnight.MTSaveWatchListActionItem.SystemCategoryRenameError", "You cannot rename system watchlist");
    private static final String ALREADY_EXISTS_RENAME_ERROR = LocalizerHook.getString_u("userbase.midnight.MTSaveWatchListActionItem.AlreadyExistsRenameError", "Watchlist with specified name\n already exists");
    /**
     * Used only to find the owner window for the name dialog.
     */
    private JComponent relativeTo;

    /**
     * relativeTo is the component the name dialog is placed over.
     */
    MTSaveWatchListActionItem(JComponent relativeTo) {
        super(TITLE);
        this.relativeTo = relativeTo;
    }

    @Override
    public void executeAction(ActionContext actionContext) {
        // Availability is checked again here, because the cast below needs the data container to
        // be an MTFullQuoteTable.
        if (isAvailable(actionContext)) {
            EntityList<FullQuoteEntity> list = ((MTWatchListPanel.MTFullQuoteTable) actionContext.getDataContainer()).getModel().getEntityList();
            List<String> symbols = (List) list.stream().map(FullQuoteEntity::getSymbol).collect(Collectors.toList());
            ContextDescriptor cd = actionContext.getContextDescriptor();
            SimpleWatchListConfigurator configurator = UIName.set(new SimpleWatchListConfigurator(cd), "MTSaveWatchListActionItem.1");
            // The configurator starts with the table's symbols. The user can edit them in the
            // dialog, and the callback saves configurator.getSymbols(), so any edits are what gets
            // stored.
            configurator.setSymbols(symbols);
            this.showDialog(cd, SAVE_WATCHLIST_DIALOG_TITLE, SAVE_WATCHLIST_NOTE, SAVE_WATCHLIST_HINT, configurator, (wlName, parent) -> {
                // The same id 0 is passed to the name check and to showNamingError, so the chosen
                // error message matches what was checked. The callback returns false after showing
                // an error and true after creating the list.
                if (!WatchListAgent.isCanSetName(cd, 0, wlName)) {
                    showNamingError(configurator, 0, wlName);
                    return false;
                } else {
                    WatchListAgent.createWatchList(cd, wlName, configurator.getSymbols());
                    return true;
                }
            });
        }
    }


    @Override
    public JMenuItem createActionMenu(ActionContext actionContext) {
        // Returning null leaves the action out of the menu when it is not available.
        return !isAvailable(actionContext) ? null : super.createActionMenu(actionContext);
    }


    private static boolean isAvailable(ActionContext actionContext) {
        if (!(actionContext.getDataContainer() instanceof MTWatchListPanel.MTFullQuoteTable)) {
            return false;
        } else {
            EntityList<FullQuoteEntity> list = ((MTWatchListPanel.MTFullQuoteTable) actionContext.getDataContainer()).getModel().getEntityList();
            return !list.isEmpty();
        }
    }


    /**
     * Picks the system-category message when WatchListUtil reports the id as a system category,
     * and the already-exists message otherwise; wlName is passed along to the error display.
     */
    static void showNamingError(Component component, int watchListId, String wlName) {
        WatchListCentral.showErrorLater(component, WatchListUtil.isSystemCategory(watchListId) ? SYSTEM_CATEGORY_RENAME_ERROR : ALREADY_EXISTS_RENAME_ERROR, wlName);
    }

    private void showDialog(ContextDescriptor cd, String title, String note, String descriptionHint, JComponent component, TextDialog.TextDialogAction listener) {
        Window owner = TextDialog.getOwnerFromComponent(this.relativeTo, cd);
        TextDialog textDialog = new TextDialog(owner, title, descriptionHint, listener, 7, false);
        // Names are capped at 50 characters in two ways: the validator reports a too-long name,
        // and the text length limit stops further typing.
        textDialog.addTextValidator(new TooLongTextValidator(TextDialog.NAME_IS_TOO_LONG, 50));
        textDialog.setMaxTextLength(50);
        textDialog.setNameHint(descriptionHint);
        textDialog.setNote(note);
        textDialog.addExtendedComponent(component);
        textDialog.show(owner);
    }
}
