/*
 * Modal dialog that takes the user through accepting a queue of disclosure documents. Its builder
 * supplies a future for the queue, and when that future completes the queue is shown in a
 * MultipleDisclosuresViewPanel and loadingProperty is marked loaded. Accept sends the chosen
 * documents to DisclosureCentral, takes the panel's unaccepted documents as the new queue and
 * shows them, until the queue is empty, which sets allDocumentsSigned and closes the dialog. Every
 * close goes through dispose, which calls the close listener and closes only when all are signed,
 * shouldQuit is set, or the user confirms the decline prompt; Escape is bound to a no-op. Request
 * failures set shouldQuit, close the dialog and pass the error to the error handler.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.disclosures.DisclosureCentral;
import com.fenvetro.tos.ui.user.pcontext.LoadingProperty;
import com.fenvetro.tos.ui.user.util.PreconfiguredDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.CompletionStage;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NonNls;

public class DisclosuresAcceptanceDialog extends PreconfiguredDialog {

    /**
     * Marked loaded once the queue has arrived and been shown;
     * DisclosuresAcceptancePropertyListener waits on it before showing the dialog.
     */
    public final LoadingProperty loadingProperty = new LoadingProperty();

    private static final String TITLE = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialog.Title",
            "thinkorswim User Agreements and Disclosures");

    private static final String HINT = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialog.Hint",
            "Please review the following agreements and disclosures between you and TD Ameritrade prior to using thinkorswim. By clicking ‘Accept and proceed’ you are stating you have read and understand these terms and conditions and agree to follow them when using thinkorswim.");

    private static final String HINT_SCHWAB = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialog.HintSchwab",
            "Please review the following agreements and disclosures between you and Schwab prior to using thinkorswim. By clicking ‘Accept and proceed’ you are stating you have read and understand these terms and conditions and agree to follow them when using thinkorswim.");

    private static final String ACCEPT_BUTTON_TEXT =
        LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialog.AcceptButtonText", "Accept and proceed");

    /**
     * Input-map key bound to a no-op action so that Escape does nothing.
     */
    @NonNls
    private static final String DUMMY_ACTION = "doNothing";

    private static final long serialVersionUID = -1L;

    private final DisclosureCentral central;

    private final MultipleDisclosuresViewPanel documentsViewPanel;

    private final DisclosuresDeclineDialog declineDialog;

    private final DisclosuresErrorHandler errorHandler;
    private final DisclosuresCloseListener closeListener;

    /**
     * Set when the queue runs empty, which lets dispose close without asking.
     */
    private boolean allDocumentsSigned;
    /**
     * Set after a confirmed decline or a request error; callers read it through shouldQuit().
     */
    private boolean shouldQuit;

    private final ContextDescriptor cd;

    /**
     * Starts empty so hasDocuments is false until the future supplies the real queue, which
     * replaces this one.
     */
    private Queue<DisclosureDocument> documentQueue = new ArrayDeque<>();

    /**
     * Collects the dialog's collaborators. cd and the future are used inside the constructor,
     * while closeListener, declineDialog and errorHandler are called later from dispose and the
     * error path, so each needs to be set.
     */
    static class Builder {
        private Frame owner;
        private ContextDescriptor cd;
        private String declineButtonText;
        private DisclosuresDeclineDialog declineDialog;
        private DisclosuresErrorHandler errorHandler;
        private DisclosuresCloseListener closeListener;
        private CompletionStage<Queue<DisclosureDocument>> future;

        public Builder setOwner(Frame owner) {
            this.owner = owner;
            return this;
        }

        public Builder setCd(ContextDescriptor cd) {
            this.cd = cd;
            return this;
        }

        public Builder setDeclineButtonText(String declineButtonText) {
            this.declineButtonText = declineButtonText;
            return this;
        }

        /**
         * Sets the prompt whose YES answer lets dispose close the dialog after a decline.
         */
        public Builder setWarningMessageProvider(DisclosuresDeclineDialog declineDialog) {
            this.declineDialog = declineDialog;
            return this;
        }

        public Builder setErrorHandler(DisclosuresErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public Builder setCloseListener(DisclosuresCloseListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        /**
         * Future that delivers the documents to show; its completion drives
         * loadDocumentsAndShowNext.
         */
        public Builder setFutureQueue(CompletionStage<Queue<DisclosureDocument>> future) {
            this.future = future;
            return this;
        }

        public DisclosuresAcceptanceDialog build() {
            return new DisclosuresAcceptanceDialog(this);
        }
    }

    private DisclosuresAcceptanceDialog(Builder builder) {
        super(builder.owner, TITLE, true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        cd = builder.cd;
        // Binds loadingProperty to this context, on which loadAndShowNext later marks it loaded.
        cd.bind(loadingProperty);
        resetCloseListeners();

        // The hint text is chosen by a platform check on the context.
        String infoText = Utils.isSchwabPlatform(cd) ? HINT_SCHWAB : HINT;
        documentsViewPanel = new MultipleDisclosuresViewPanel(infoText, ACCEPT_BUTTON_TEXT, builder.declineButtonText) {
            @Override
            public void onAcceptButtonPressed() {
                // Sends only the documents the panel reports as accepted.
                acceptDocuments(getAcceptedDocuments());
            }

            @Override
            public void onDeclineButtonPressed() {
                // Goes through the guarded dispose, so declining asks for confirmation first.
                DisclosuresAcceptanceDialog.this.dispose();
            }
        };

        declineDialog = builder.declineDialog;
        errorHandler = builder.errorHandler;
        closeListener = builder.closeListener;

        setContentPane(documentsViewPanel);
        // Packs before positioning so the size is known when the dialog is placed relative to the
        // owner.
        pack();
        setLocationRelativeTo(builder.owner);

        central = DisclosureCentral.KEY.getValue(cd);

        // Called last so that the panel, handlers and central already exist if the callback runs
        // at once.
        loadDocumentsAndShowNext(builder.future);
    }

    private void loadDocumentsAndShowNext(CompletionStage<Queue<DisclosureDocument>> future) {
        // For an already completed CompletableFuture, like the one createDisclosureDialog passes,
        // the callback runs immediately inside the constructor.
        future.whenComplete((queue, ex) -> {
            if (ex != null) {
                // A failed load closes the dialog with shouldQuit set and reports the error;
                // loadingProperty is not marked loaded on this path.
                onRequestError(ex);
                return;
            }

            documentQueue = queue;
            loadAndShowNext();
        });
    }

    private void loadAndShowNext() {
        // An empty queue is disposed here, with allDocumentsSigned set, before the property is
        // marked loaded.
        showNext();
        loadingProperty.setLoaded(cd);
    }

    private void showNext() {
        if (!documentQueue.isEmpty()) {
            documentsViewPanel.showDocumentsList(documentQueue);
        } else {
            // With nothing left, allDocumentsSigned makes the following dispose close without the
            // confirmation prompt.
            allDocumentsSigned = true;
            dispose();
        }
    }

    @Override
    public void dispose() {
        // Runs on every dispose call, including ones the prompt then cancels, so the listener can
        // fire more than once for one dialog.
        closeListener.onClose();
        if (allDocumentsSigned || shouldQuit) {
            super.dispose();
        } else if (isDialogConfirmed()) {
            shouldQuit = true;
            super.dispose();
        }
    }

    private boolean isDialogConfirmed() {
        return declineDialog.showDialog(this) == JOptionPane.YES_OPTION;
    }

    private void resetCloseListeners() {
        KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Escape is mapped to the no-op in all three of the root pane's input maps.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(esc, DUMMY_ACTION);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(esc, DUMMY_ACTION);
        getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(esc, DUMMY_ACTION);

        getRootPane().getActionMap().put(DUMMY_ACTION, new AbstractAction() {
            private static final long serialVersionUID = -1380859468131845562L;
            @Override
            public void actionPerformed(ActionEvent e) {
                // do not do anything
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public boolean shouldQuit() {
        return shouldQuit;
    }

    public boolean areAllDocumentsSigned() {
        return allDocumentsSigned;
    }

    private void acceptDocuments(Collection<DisclosureDocument> toAccept) {
        // Disabled so that Accept and Decline cannot be pressed while the request is pending.
        documentsViewPanel.setControlsEnabled(false);
        central.acceptDocuments(toAccept).whenComplete((r, ex) -> {
            if (ex == null) {
                // Takes the queue from the panel, so unaccepted documents are shown again;
                // accepting 2 of 3 leaves a queue of 1 and the dialog stays open.
                documentQueue = documentsViewPanel.getUnacceptedDocuments();
                showNext();
            } else {
                onRequestError(ex);
            }
        });
    }

    /**
     * False until the future delivers a non-empty queue, and false again once everything is
     * accepted.
     */
    public boolean hasDocuments() {
        return !documentQueue.isEmpty();
    }

    private void onRequestError(Throwable error) {
        // shouldQuit is set before dispose so the dialog closes without the prompt; the handler
        // then reports to the owner window.
        shouldQuit = true;
        dispose();
        errorHandler.handle(getOwner(), error);
    }
}
