/*
 * Shows the scan part of a watch-list alert. For id 0 it shows a text field for the new list's
 * name; for any other id it shows the stored list's name and its current result count. Each edit
 * of the field pushes the text into the alert model and then rechecks it with the context's
 * WatchListAlertValidator. A failed check marks the field as in error and shows a balloon with the
 * first failing reason. The balloon controller is the only state that changes after construction.
 */
package com.fenvetro.tos.ui.user.alert.dialog.watchlist;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.label.KeyLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.ValueLabel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.WatchListAlertValidator;
import com.fenvetro.tos.ui.user.centrals.watchlists.WatchListAgent;
import com.fenvetro.tos.ui.user.util.DocumentListenerAdapter;
import com.fenvetro.tos.ui.user.util.Util;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

public class ScanNamePanel extends JPanel {
    public ScanNamePanel(ContextDescriptor cd, WatchListAlertModel alertModel) {
        super(new SeahorseHorizontalLineLayout(0.5f));
        this.cd = cd;

        newScanNameTextField = UIName.set(new CustomTextField(), "ScanNamePanel.1");
        newScanNameTextField.setColumns(SCAN_NAME_COLUMNS);
        // For every edit the model is updated first and the check runs second.
        newScanNameTextField.getDocument().addDocumentListener((DocumentListenerAdapter) e -> {
            alertModel.setNewWatchListName(newScanNameTextField.getText());
            checkScanNameValidValid();
        });
        nameLabel = UIName.set(new ValueLabel(), "ScanNamePanel.3");
        scanResultSizeLabel = UIName.set(new KeyLabel(), "ScanNamePanel.2");
    }

    public void setWatchListId(int watchListId) {
        // Children are cleared first because the panel shows either the text field or the two
        // labels, never both.
        removeAll();
        if (watchListId == 0) {
            add(newScanNameTextField);
            checkScanNameValidValid();
        } else {
            WatchList watchList = WatchListAgent.getWatchList(cd, watchListId);
            // An id with no watch list behind it leaves the panel empty.
            if (watchList != null) {
                int watchListSize = WatchListAgent.getWatchListResult(cd, watchListId, true).getSymbols().size();
                nameLabel.setText(watchList.getName());
                // A scan with 12 symbols shows its name followed by "(12 items)" from the
                // PRINT_NUM format.
                scanResultSizeLabel.setText(String.format(PRINT_NUM, watchListSize));
                add(nameLabel);
                add(scanResultSizeLabel);
            }
        }
        Util.trueRepaint(this);
    }

    private void checkScanNameValidValid() {
        WatchListAlertValidator validator = AlertEditorValidator.getValidatorOfType(WatchListAlertValidator.class, cd);
        // With no watch-list validator registered for the context, no error state or balloon is
        // shown.
        if (validator == null) {
            return;
        }

        newScanNameTextField.setErrorState(!validator.isWatchListNameValid());
        if (validator.isWatchListNameValid()) {
            hideBalloon();
        } else {
            showBalloon(getErrorMessage(validator));
        }
    }

    /**
     * Reasons are tested in the validator's order, so a name that is neither empty nor too long
     * but still invalid has failed only the agent check, which is reported as a name that already
     * exists.
     */
    private static String getErrorMessage(WatchListAlertValidator validator) {
        if (validator.isWatchListNameEmpty()) {
            return NAME_EMPTY;
        }
        if (validator.isWatchListNameIsTooLong()) {
            return NAME_TOO_LONG;
        }
        return NAME_EXISTS;
    }

    private void showBalloon(String message) {
        // Any earlier balloon is closed first, so at most one is visible.
        hideBalloon();
        ErrorBalloonTip tip = UIName.set(new ErrorBalloonTip(message), "ScanNamePanel.4");
        controller = new BalloonTipController(tip, newScanNameTextField, true);
        controller.show(4);
    }

    private void hideBalloon() {
        if (controller != null && !controller.isDisposed()) {
            controller.dispose();
        }
        // The field is cleared even when the controller was already disposed, so the next show or
        // hide starts from null.
        controller = null;
    }

    private final ContextDescriptor cd;
    private final CustomLabel nameLabel;
    @NonNls
    private final CustomLabel scanResultSizeLabel;
    private final CustomTextField newScanNameTextField;
    private BalloonTipController controller;

    private static final String NAME_EMPTY = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.ScanNamePanel.NameEmpty", "Watchlist name is empty");
    private static final String NAME_TOO_LONG = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.ScanNamePanel.NameTooLong", "Watchlist name is too long");
    private static final String NAME_EXISTS = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.ScanNamePanel.NameExists",
        "Watchlist with specified name already exists");
    private static final String PRINT_NUM = LocalizerHook.getString_u(
        "userbase.alert.dialog.watchlist.ScanNamePanel.PrintNum",
        "(%d items)");
    private static final int SCAN_NAME_COLUMNS = 15;
}
