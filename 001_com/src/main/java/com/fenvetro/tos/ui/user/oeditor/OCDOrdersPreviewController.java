/*
 * Requests order previews for TDA green accounts and routes the results into the current
 * confirmation panel and the dialog's warnings. requestOrdersPreview clears the current preview at
 * once and passes the real request through a SwingDebouncer. The constructor registers this object
 * with an OrderAgent, so results and failures come back through tdaOrdersPreviewReady and
 * tdaOrdersUnavailable. Panel updates run inside runSilently, so preview requests they trigger are
 * dropped rather than looping. tdaOrderError holds the last failure, is exposed by
 * getTdaOrderError and is cleared on the next successful preview.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.security.auth.InsufficientPermissionsException;
import com.fenvetro.tos.api.BadNgomsDataException;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.tda.request.TDAOrdersPreview;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.UserStartOptionsManager;
import com.fenvetro.tos.ui.user.centrals.orders.OrderAgent;
import com.fenvetro.tos.ui.user.centrals.orders.TDAOrdersPreviewListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.util.SwingDebouncer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

class OCDOrdersPreviewController implements TDAOrdersPreviewListener {
    private final ContextDescriptor cd;
    private final OCDPanelHolder panelHolder;
    private final OcdView dialog;
    private final OrderEditor source;
    private final Map<OrderData, String> orders2comments;
    private final SwingDebouncer debouncer = new SwingDebouncer(500, true);
    private boolean silentProcessing;
    private Exception tdaOrderError;
    /**
     * Keeps two failures from showing the error and disposing the dialog at the same time; it is
     * reset afterwards so a later failure is shown again.
     */
    private final AtomicBoolean ngomsErrDialogShown = new AtomicBoolean(false);

    /**
     * The single %s is filled with the number returned by getTechSupportPhone.
     */
    protected static final String NGOMS_DATA_FAILURE = LocalizerHook.getString_u("userbase.oeditor.OCDOrdersPreviewController.FailedNgomsData", "Unable to send due to internal server error.\nPlease chat or call us at tel: %s");

    OCDOrdersPreviewController(ContextDescriptor cd, OCDPanelHolder panelHolder, OcdView dialog,
                               OrderEditor source, Map<OrderData, String> orders2comments) {
        this.cd = cd;
        this.panelHolder = panelHolder;
        this.dialog = dialog;
        this.source = source;
        this.orders2comments = orders2comments;

        new OrderAgent(cd).setNgomsOrdersPreviewListener(this);
    }

    private boolean isTdaGreenAccount() {
        return CurrentAccountProperty.KEY.getAccountKey(cd).isTDAGreenAccount();
    }

    public Exception getTdaOrderError() {
        return tdaOrderError;
    }

    public void requestOrdersPreview() {
        // Nothing is requested for non-green accounts or while a silent update is running.
        if (!isTdaGreenAccount() || silentProcessing) {
            return;
        }
        // The current preview is cleared at once, while the request itself goes through the
        // debouncer.
        runSilently(() -> panelHolder.getCurrent().clearTDAOrdersPreview());
        debouncer.run(this::doRequestOrdersPreview);
    }

    private void doRequestOrdersPreview() {
        runSilently(() -> {
            // The current panel and subgroup are read when the debounced call runs, not when it
            // was requested.
            OrderConfirmationDialog.OCPanel currentPanel = panelHolder.getCurrent();
            PositionsSubgroup subgroup = dialog.getSelectedAccountSubgroup();
            currentPanel.requestTDAOrdersPreview(dialog.getComponent(), source, orders2comments, subgroup);
        });
    }

    public void tdaOrdersPreviewReady(TDAOrdersPreview ordersPreview) {
        runSilently(() -> {
            tdaOrderError = null;
            panelHolder.getCurrent().ordersPreviewReady(ordersPreview);
            dialog.updateWarningsPanel();
            dialog.repack(false, true);
        });
    }

    protected String getTechSupportPhone() {
        return new UserStartOptionsManager().getTechSupportPhone();
    }

    public void tdaOrdersUnavailable(Throwable error) {
        // An InsufficientPermissionsException is not a BadNgomsDataException, so after this block
        // it also reaches the else branch below and is recorded in tdaOrderError.
        if (error instanceof InsufficientPermissionsException) {
            if (ngomsErrDialogShown.compareAndSet(false, true)) {
                dialog.showError(error.getMessage());
                dialog.dispose();
                ngomsErrDialogShown.set(false);
            }
        }

        // Bad data produces a formatted message with the support phone and closes the dialog; any
        // other error is kept as tdaOrderError and shown through the warnings panel.
        if (error instanceof BadNgomsDataException) {
            if (ngomsErrDialogShown.compareAndSet(false, true)) {
                dialog.showError(String.format(NGOMS_DATA_FAILURE, getTechSupportPhone()));
                dialog.dispose();
                ngomsErrDialogShown.set(false);
            }
        } else {
            runSilently(() -> {
                tdaOrderError = new Exception("TDA Orders Unavailable", error);
                dialog.updateWarningsPanel();
                dialog.repack(false, true);
            });
        }
    }

    public void accountChanged(Account account) {
        // A new preview is requested only when some existing panel contains the changed account.
        boolean updateOrdersPreview = panelHolder.stream()
                .anyMatch(panel -> panel.containsAccount(account));
        if (updateOrdersPreview) {
            requestOrdersPreview();
        }
    }

    // marks the run so that requestOrdersPreview calls triggered by it are ignored
    private void runSilently(Runnable runnable) {
        silentProcessing = true;
        runnable.run();
        silentProcessing = false;
    }
}
