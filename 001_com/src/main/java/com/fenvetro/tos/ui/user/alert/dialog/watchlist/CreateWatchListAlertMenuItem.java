/*
 * Menu item that opens the alert editor preset for a complex-scan watch list, either a stored one
 * or an unsaved scan built from a bare formula. A click fetches the editor for the context, wraps
 * the watch list in a WatchListActionContext and passes it to showDialog inside an ActionContext
 * built with a made-up mouse event.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionContext;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.actions.SymbolActionItem;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

public class CreateWatchListAlertMenuItem extends JMenuItem {
    public CreateWatchListAlertMenuItem(ContextDescriptor cd, String formula) {
        this(cd, createWatchListFromFormula(formula));
    }

    public CreateWatchListAlertMenuItem(ContextDescriptor cd, WatchList watchList) {
        super(TITLE, TosIconFactory.getAlertIcon());
        // Any type other than COMPLEX_SCAN makes construction fail with IllegalArgumentException.
        if (watchList.getType() != WatchList.Type.COMPLEX_SCAN) {
            throw new IllegalArgumentException("Cannot create alerts for watch lists of type " + watchList.getType());
        }
        this.cd = cd;
        this.watchList = watchList;
        addActionListener(e -> showAlertEditorDialog());
    }

    private static WatchList createWatchListFromFormula(String formula) {
        if (formula == null) {
            throw new IllegalArgumentException("Trying to create alert on illegal scan");
        }
        // Numeric fields are zero and the name is empty, so the formula is the only data this
        // watch list carries.
        return new WatchList(0, 0, 0L, 0, "", formula);
    }

    private void showAlertEditorDialog() {
        AlertEditorDialog editor = AlertEditorDialog.getOrCreate(cd);
        // getOrCreate can return null, and then the click does nothing.
        if (editor == null) {
            return;
        }
        WatchListActionContext alertActionContext = new WatchListActionContext(watchList);
        // No real mouse event exists inside an action listener, so one is built with this item as
        // its source and every other field set to zero.
        ActionContext actionContext = new ActionContext(
            cd,
            ActionGroup.ALERT,
            SymbolActionItem.ALERT_DIALOG,
            alertActionContext,
            null,
            new MouseEvent(CreateWatchListAlertMenuItem.this, 0, 0L, 0, 0, 0, 0, false)
            );
        editor.showDialog(actionContext);
    }

    private static final String TITLE = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.CreateWatchListAlertMenuItem.Title",
        "Alert when scan results change...");

    private final ContextDescriptor cd;
    private final WatchList watchList;
}
