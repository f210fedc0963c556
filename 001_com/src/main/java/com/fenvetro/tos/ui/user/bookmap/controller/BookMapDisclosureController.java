/*
 * Holds the current BookMap disclosure document in a BookMapDisclosuresModel and drives the
 * agreement step that comes before a BookMap subscription. The constructor builds the model,
 * creates a DisclosureAgent with this controller as its listener, looks up DisclosureCentral and
 * BookMapCentral, and publishes itself under KEY in the context. It then schedules the first
 * document request. Agreement publications reload the document, and a removal clears it when the
 * ids match. showDisclosureDialog either tells the user whom to contact or opens a dialog whose
 * subscribe callback accepts the document and, on success, sends the BookMap subscribe request.
 */
package com.fenvetro.tos.ui.user.bookmap.controller;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.disclosures.DisclosureCategory;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.dialog.BookMapDisclosureDialog;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapDisclosuresModel;
import com.fenvetro.tos.ui.user.bookmap.view.BookMapView;
import com.fenvetro.tos.ui.user.centrals.bookmap.BookMapCentral;
import com.fenvetro.tos.ui.user.centrals.disclosures.AbstractDisclosureListener;
import com.fenvetro.tos.ui.user.centrals.disclosures.DisclosureAgent;
import com.fenvetro.tos.ui.user.centrals.disclosures.DisclosureCentral;
import com.fenvetro.tos.ui.user.util.DetachedFrame;
import com.fenvetro.tos.util.CollectionUtils;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Tracks the BookMap disclosure document and shows the agreement dialog required before subscribing.
 */
@NonNls
public class BookMapDisclosureController extends AbstractDisclosureListener {
    private static final Logging log = Logging.getLogging(BookMapDisclosureController.class);
    /**
     * Context key for the single controller of a context; BookMapSubscribeController looks the
     * controller up through it.
     */
    public static final PropertyKey<BookMapDisclosureController> KEY = new PropertyKey<>(BookMapDisclosureController.class, false);
    private static final String CANNOT_LOAD_AGREEMENT_DOCUMENT =
            LocalizerHook.getString_u("userbase.bookmap.controller.BookMapDisclosureController.CannotLoadAgreementDocument",
                    "If you would like to subscribe to Bookmap activities, contact our financial department %s");
    /**
     * One of two contact strings; showDisclosureDialog picks between them with the platform check
     * in Utils.
     */
    private static final String TDA_CONTACT = "800-555-0100";
    private static final String SCHWAB_CONTACT = "800-555-0199";
    private static final String CANNOT_ACCEPT_AGREEMENT_DOCUMENT = LocalizerHook.getString_u("userbase.bookmap.controller.BookMapDisclosureController.CannotAcceptAgreementDocument", "Cannot accept the agreement document");

    private final DisclosureCentral disclosureCentral;
    private final BookMapDisclosuresModel model;
    private final BookMapCentral bookMapCental;
    private final ContextDescriptor cd;

    public BookMapDisclosureController(ContextDescriptor cd) {
        model = new BookMapDisclosuresModel(cd);
        this.cd = cd;
        // Creates an agent for this context with this controller as its listener; the agent is not
        // kept in a field.
        new DisclosureAgent(cd, this);
        disclosureCentral = DisclosureCentral.KEY.getValue(cd);
        bookMapCental = BookMapCentral.KEY.getValue(cd);
        // Binds KEY in the context and stores this instance under it, so other components can find
        // the controller once construction has reached this point.
        cd.bind(KEY);
        KEY.setValue(cd, this);
        // Runs the first request through Threads.invokeLater, after the constructor has returned
        // and every field is set.
        Threads.invokeLater(this::requestDocuments);
    }

    @Override
    public void onDocumentRemoved(int id) {
        DisclosureDocument document = model.getDocument();
        if (document != null && document.getId() == id) {
            model.setDocument(null);
        }
    }

    @Override
    public void onDocumentPublished(String disclosureType, boolean isAgreement, boolean isNew) {
        if (isAgreement) {
            requestDocuments();
        }
    }

    /**
     * Fetches the BOOKMAP queue and keeps only its head. On an error or an empty queue the model
     * is not touched, so any document held before stays in place. For example, a queue of two
     * documents stores the first one and drops the second.
     */
    private void requestDocuments() {
        disclosureCentral.getNewDocumentsQueue(DisclosureCategory.BOOKMAP).whenComplete((queue, exception) -> {
            if (exception != null) {
                log.error("Couldn't load bookmap disclosure document");
            } else if (CollectionUtils.isEmpty(queue)) {
                log.info("No bookmap document has been received");
            } else {
                model.setDocument(queue.poll());
            }
        });
    }

    /**
     * With no document in the model, shows an info message with the contact number placed into the
     * %s of the localized text.
     */
    public void showDisclosureDialog(BookMapView bookMapView) {
        DisclosureDocument doc = model.getDocument();
        if (doc == null) {
            Dialogs.showInfo(bookMapView, String.format(CANNOT_LOAD_AGREEMENT_DOCUMENT,
                    Utils.isSchwabPlatform(cd) ? SCHWAB_CONTACT : TDA_CONTACT));
        } else {
            // This local variable shadows the cd field with the model's context, which the owner
            // lookup and both callbacks use.
            ContextDescriptor cd = model.getContextDescriptor();
            Frame owner = JOptionPane.getFrameForComponent(DetachedFrame.KEY.getValue(cd));
            // The subscribe callback receives the dialog window so acceptDisclosure can disable,
            // re-enable or dispose it; the close callback only reports the close to analytics.
            BookMapDisclosureDialog dialog = new BookMapDisclosureDialog(owner, cd, doc,
                    window -> acceptDisclosure(window, bookMapView),
                    () -> BookMapAnalyticsReporter.lookup(cd).ifPresent(BookMapAnalyticsReporter::subscribeDialogClosed));
            Dialogs.showDialog(dialog);
        }
    }

    /**
     * Disables the dialog while the request runs. On success it sends the subscribe request and
     * then disposes the dialog. On failure it shows an error and re-enables the dialog so the user
     * can try again.
     */
    private void acceptDisclosure(@NotNull Window dialog, BookMapView bookMapView) {
        dialog.setEnabled(false);
        // Reads the document from the model at the moment of acceptance, not the one the dialog
        // was opened with.
        disclosureCentral.acceptDocument(model.getDocument()).whenComplete((ignore, exception) -> {
            log.debug("Accepting the bookmap disclosure...");
            if (exception == null) {
                log.debug("Disclosure accepted");
                bookMapCental.sendSubscribeRequest();
                dialog.dispose();
            } else {
                log.error("Cannot accept disclosure", exception);
                Dialogs.showError(bookMapView, CANNOT_ACCEPT_AGREEMENT_DOCUMENT);
                dialog.setEnabled(true);
            }
        });
        // Reports the button press right after the request starts, without waiting for its result.
        BookMapAnalyticsReporter.lookup(model.getContextDescriptor()).ifPresent(BookMapAnalyticsReporter::subscribeButtonPressed);
    }
}
