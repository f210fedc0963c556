/*
 * Shows a text dialog for naming a complex scan, with a ScanQueryPanel embedded beside the name
 * field. The panel is seeded either from a formula and a name or from a stored watch list looked
 * up by id. Both show methods build a fresh panel and pass it to editDynamicWatchListInternal,
 * which wires the dialog action, the panel's change listener and the panel's cleanup on window
 * close. On confirm, errors or warnings reported by the panel stop the action; otherwise the panel
 * applies the name and notifies the edit listener given at construction.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.scanner.ScanQueryPanel;
import com.fenvetro.tos.ui.user.textdialog.TextDialog;
import com.fenvetro.tos.util.WatchListModel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;

public class EditScanQueryDialog {
    public EditScanQueryDialog(ContextDescriptor cd, JComponent relativeTo, ScanQueryPanel.EditListener editListener) {
        this.cd = cd;
        this.relativeTo = relativeTo;
        this.editListener = editListener;
    }

    public void show(String formula, String name) {
        ScanQueryPanel configurator = new ScanQueryPanel(cd, WatchListModel.createModel(WatchList.Type.COMPLEX_SCAN));
        configurator.expandSearchSelectorPermanently();
        configurator.setFormula(formula, false);
        editDynamicWatchListInternal(configurator, name);
    }

    public void show(int watchListId) {
        WatchList watchList = WatchListAgent.getWatchList(cd, watchListId);
        // A missing or deleted watch list opens no dialog at all.
        if (watchList == null || watchList.isDeleted()) {
            return;
        }

        ScanQueryPanel configurator = new ScanQueryPanel(cd, WatchListModel.createModel(WatchList.Type.COMPLEX_SCAN));
        configurator.expandSearchSelectorPermanently();
        configurator.setWatchList(watchList);
        editDynamicWatchListInternal(configurator, watchList.getName());
    }

    private void editDynamicWatchListInternal(final ScanQueryPanel configurator, String name) {
        TextDialog textDialog = prepareDialog(
            EDIT_SCAN_QUERY,
            null,
            SCAN_QUERY_NAME,
            name,
            configurator,
            (watchListName, parent) -> {
                // When the panel reports problems, the action returns false here and applyText is
                // never called.
                if (configurator.checkAndShowErrorsOrWarnings(SYMBOLS, true)) {
                    return false;
                }
                return configurator.applyText(watchListName, parent, editListener);
            });
        // The panel is destroyed when the dialog window closes, so each show call creates and
        // releases its own panel.
        textDialog.getDialog().addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                configurator.destroy();
            }
        });
        // The dialog refreshes its controls when the scan changes, not only when the name text
        // changes.
        configurator.setChangeListener(textDialog::updateControls);
        textDialog.show(relativeTo, null);
    }

    private TextDialog prepareDialog(String title, String note, String descriptionHint, String defaultValue,
                                     final ScanQueryPanel configurator,
                                     TextDialog.TextDialogAction listener)
    {
        Window owner = TextDialog.getOwnerFromComponent(relativeTo, cd);
        TextDialog textDialog = new TextDialog(owner, title, defaultValue, listener,
            7, false);
        // This validator ignores the text and reports INVALID_FILTER whenever the panel's model
        // has thinkScript errors, so a bad scan shows an error whatever name is typed.
        textDialog.addTextValidator(new TextValidator() {
            @Override
            protected String getErrorMessage(String text) {
                return configurator.getModel().hasThinkScriptErrors() ? INVALID_FILTER : null;
            }
        });
        // Validators are added in this order: filter errors first, then an empty name, then a name
        // that is too long.
        textDialog.addTextValidator(new EmptyTextValidator(TextDialog.ENTER_NAME));
        // The validator and the maximum text length both use 50, the same limit
        // WatchListAlertValidator applies to new watch list names.
        textDialog.addTextValidator(new TooLongTextValidator(TextDialog.NAME_IS_TOO_LONG,
                50));
        textDialog.setMaxTextLength(50);
        textDialog.setNameHint(descriptionHint);
        textDialog.setNote(note);
        textDialog.addExtendedComponent(configurator.getPanel());
        return textDialog;
    }

    public static final String EDIT_SCAN_QUERY = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.EditScanQueryDialog.EditScanQuery",
        "Edit Scan Query");
    public static final String SCAN_QUERY_NAME = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.EditScanQueryDialog.ScanQueryName",
        "Scan query name");
    /**
     * Passed to checkAndShowErrorsOrWarnings when the dialog action runs.
     */
    public static final String SYMBOLS = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.EditScanQueryDialog.Symbols",
        "symbols");
    public static final String INVALID_FILTER = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.EditScanQueryDialog.InvalidFilter",
        "Invalid filter");

    private final ContextDescriptor cd;
    private final ScanQueryPanel.EditListener editListener;
    private final Component relativeTo;
}
