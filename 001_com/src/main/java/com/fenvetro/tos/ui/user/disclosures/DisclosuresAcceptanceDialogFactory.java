/*
 * Builds three variants of DisclosuresAcceptanceDialog from one shared template holding the
 * factory's context, owner frame and close listener. The variants differ in where the document
 * queue comes from, the decline button text, the prompt shown on decline and how errors are
 * reported. The login and crypto variants request a queue of new documents for one category from
 * DisclosureCentral, ordered by a comparator. The disclosure variant wraps all unread documents,
 * minus one excluded category, in an already completed future and returns null when none remain.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.disclosures.DisclosureCategory;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.disclosures.DisclosureCentral;
import com.fenvetro.tos.ui.user.util.QuitSupport;

import java.awt.Frame;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DisclosuresAcceptanceDialogFactory {

    private static final String DECLINE_DIALOG_QUIT_TEXT = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialogFactory.DeclineButtonText", "Quit thinkorswim");
    private static final String DECLINE_DIALOG_CANCEL_TEXT = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialogFactory.ConfirmCancelText", "Cancel");
    private static final String CONFIRM_EXIT_TITLE = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialogFactory.ConfirmExitTitle", "Confirm Exit");
    /**
     * Header lines for the cancel prompts; each is joined to CONFIRM_CANCEL_TEXT_FOOTER by a br
     * tag inside an HTML label.
     */
    public static final String CONFIRM_CANCEL_ERISX_CRYPTO_TEXT_HEADER = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialogFactory.ConfirmCancelErisxCryptoTextHeader", "You are about to stop the creation of ErisX Crypto Account.");
    public static final String CONFIRM_CANCEL_DISCLOSURE_TEXT_HEADER = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialogFactory.ConfirmCancelDisclosureTextHeader", "You are about to stop accepting Disclosure content.");
    public static final String CONFIRM_CANCEL_TEXT_FOOTER = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialogFactory.ConfirmCancelTextFooter", "Are you sure you want to cancel?");
    private static final String CONFIRM_CANCEL_TITLE = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialogFactory.ConfirmCancelTitle", "Confirm Cancel");
    /**
     * Fixed notice shown in place of the error detail when the crypto queue cannot be loaded or
     * accepted.
     */
    private static final String CANNOT_LOAD_CRYPTO_DOCS = LocalizerHook.getString_u("userbase.disclosures.DisclosuresAcceptanceDialogFactory.CannotLoadCryptoDocs",
                                                                                     "If you would like to trade cryptocurrency with ErisX, contact our financial department 800-555-0199");

    private final ContextDescriptor cd;
    private final Frame owner;
    private final DisclosuresCloseListener closeListener;
    private final DisclosureCentral central;

    public DisclosuresAcceptanceDialogFactory(Frame owner, ContextDescriptor cd) {
        // Defaults to a close listener that does nothing.
        this(owner, cd, () -> {});
    }

    public DisclosuresAcceptanceDialogFactory(Frame owner, ContextDescriptor cd, DisclosuresCloseListener closeListener) {
        this.cd = cd;
        this.owner = owner;
        this.closeListener = closeListener;
        // Used here to request document queues; each dialog looks up its own central for
        // accepting.
        this.central = DisclosureCentral.KEY.getValue(this.cd);
    }

    public DisclosuresAcceptanceDialog createLoginDialog() {
        // Regular category, ordered by PUBLISHING_DATE_COMPARATOR.
        CompletionStage<Queue<DisclosureDocument>> future = central.getNewDocumentsQueue(
            DisclosureCategory.REGULAR, DisclosureCentral.PUBLISHING_DATE_COMPARATOR);

        return createTemplate()
            .setFutureQueue(future)
            .setDeclineButtonText(DECLINE_DIALOG_QUIT_TEXT)
            .setWarningMessageProvider(
                createDeclineDialog(
                    () -> QuitSupport.getQuitMessage(cd),
                    CONFIRM_EXIT_TITLE)
            )
            .setErrorHandler((component, error) -> Dialogs.showError(component, error.getMessage())) .build();
    }

    public DisclosuresAcceptanceDialog createDisclosureDialog() {
        // Unread documents are read synchronously and those of the BOOKMAP category are left out;
        // a LinkedList keeps the stream order as the queue order.
        Queue<DisclosureDocument> allUnreadDocumentsQueue = central.getAllUnreadDocumentsQueue()
            .stream()
            .filter(e -> e.getCategory() != DisclosureCategory.BOOKMAP)
            .collect(Collectors.toCollection(LinkedList::new));

        // Returns null instead of a dialog when nothing unread is left after the filter.
        if(allUnreadDocumentsQueue.isEmpty()) {
            return null;
        }

        // Built once here; the provider below returns this same string every time.
        String title = "<html><body>" +
            DisclosuresAcceptanceDialogFactory.CONFIRM_CANCEL_DISCLOSURE_TEXT_HEADER + "<br>" +
            DisclosuresAcceptanceDialogFactory.CONFIRM_CANCEL_TEXT_FOOTER +
            "</html></body>";

        // Already completed, so the dialog's constructor handles the queue at once.
        CompletableFuture<Queue<DisclosureDocument>> future = CompletableFuture.completedFuture(allUnreadDocumentsQueue);

        return createTemplate()
            .setFutureQueue(future)
            .setDeclineButtonText(DECLINE_DIALOG_CANCEL_TEXT)
            .setWarningMessageProvider(
                createDeclineDialog(
                    () -> title,
                    CONFIRM_CANCEL_TITLE)
            )
            .setErrorHandler((component, error) -> Dialogs.showError(component, error.getMessage())).build();
    }

    public DisclosuresAcceptanceDialog createCryptoDialog() {
        String title = "<html><body>" +
            DisclosuresAcceptanceDialogFactory.CONFIRM_CANCEL_ERISX_CRYPTO_TEXT_HEADER + "<br>" +
            DisclosuresAcceptanceDialogFactory.CONFIRM_CANCEL_TEXT_FOOTER +
            "</html></body>";

        CompletionStage<Queue<DisclosureDocument>> future = central.getNewDocumentsQueue(
            DisclosureCategory.ERISX_CRYPTO, new DisclosuresLabelCryptoComparator());

        return createTemplate()
            .setFutureQueue(future)
            .setDeclineButtonText(DECLINE_DIALOG_CANCEL_TEXT)
            .setWarningMessageProvider(
                createDeclineDialog(
                    () -> title,
                    CONFIRM_CANCEL_TITLE)
            )
            .setErrorHandler((component, error) -> Dialogs.showInfo(component, CANNOT_LOAD_CRYPTO_DOCS)).build();
    }

    /**
     * Fills only the settings common to all variants; callers add the queue, texts and handlers
     * before build.
     */
    private DisclosuresAcceptanceDialog.Builder createTemplate() {
        return new DisclosuresAcceptanceDialog.Builder()
            .setCd(cd)
            .setOwner(owner)
            .setCloseListener(closeListener);
    }

    /**
     * Supplies the prompt text when the decline confirmation opens.
     */
    private interface DeclineDialogTextProvider {
        String provide();
    }

    private static DisclosuresDeclineDialog createDeclineDialog(DeclineDialogTextProvider textProvider, String buttonText) {
        // The confirmation's result is returned as is, and the dialog closes only on
        // JOptionPane.YES_OPTION; callers pass their title constants as the third argument.
        return parent -> Dialogs.showConfirm(parent,
            UIName.set(new JLabel(textProvider.provide()), "DisclosuresAcceptanceDialogFactory.1"), buttonText, JOptionPane.YES_NO_OPTION);
    }
}
