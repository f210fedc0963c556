/*
 * Shows one disclosure document as a scrollable text body with an optional section title and a
 * status message beside the left-hand buttons. The constructor builds the layout and leaves the
 * controls disabled. showDocument then fills in the text, decides whether the accept button is
 * visible and which status message to show, and only then enables the controls. Until showDocument
 * has run, the user cannot act on the panel.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.disclosures.DisclosureAcceptanceRecord;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.disclosures.UserNotificationType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.label.multiline.MultilineLabelPane;
import com.fenvetro.tos.ui.seahorselaf.controls.panel.StaticSection;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public abstract class SingleDisclosureViewPanel extends AbstractDisclosureViewPanel {

    /**
     * These localized strings are resolved once, when the class loads, and every instance shares
     * them.
     */
    private static final String FOR_INFORMATION_ONLY_MESSAGE = LocalizerHook.getString_u(
            "userbase.disclosures.SingleDisclosureViewPanel.ForInformationOnlyMessage",
            "This document is for your information only"
    );
    private static final String HAVE_NOT_YET_ACCEPTED_MESSAGE = LocalizerHook.getString_u(
            "userbase.disclosures.SingleDisclosureViewPanel.HaveNotYetAcceptedMessage",
            "You have not yet accepted this document"
    );
    private static final String HAVE_ACCEPTED_MESSAGE = LocalizerHook.getString_u(
            "userbase.disclosures.SingleDisclosureViewPanel.HaveAcceptedMessage",
            "You have accepted this document on %s"
    );
    private static final String NOTIFICATION_NOT_SUPPORTED_MESSAGE = "Notification type %s is not supported";

    protected JLabel additionalMessage = UIName.set(new JLabel(), "SingleDisclosureViewPanel.2");
    /**
     * Field initializers run after the super constructor returns, so these components do not exist
     * yet while AbstractDisclosureViewPanel's constructor is running.
     */
    private final MultilineLabelPane descriptionPane = constructPane();
    private final JScrollPane scrollPane =
            UIName.set(new JScrollPane(descriptionPane), "SingleDisclosureViewPanel.3");

    protected SingleDisclosureViewPanel(String mainTitle, String acceptButtonText, String declineButtonText) {
        super(mainTitle, acceptButtonText, declineButtonText);
        setLayoutSizeSchemeGetter(new FixedResourceGetter<>(
                new LayoutSizeSchemeImpl(SIZE_FS, SIZE_FS, SIZE_FS)
        ));
        // By this point the fields above are initialized, so the overridden createContentPanel and
        // fillLeftButtonsPanel can use scrollPane and additionalMessage if they are invoked from
        // here.
        createContent();
        // The controls stay disabled until showDocument supplies a document to act on.
        setControlsEnabled(false);
    }

    @Override
    protected Component createContentPanel() {
        JPanel panel = UIName.set(new JPanel(new BorderLayout()), "SingleDisclosureViewPanel.1");

        // The title section is added only for a non-null, non-empty title; otherwise the scroll
        // pane fills the whole panel.
        if (mainTitle != null && !mainTitle.isEmpty()) {
            panel.add(UIName.set(new StaticSection(mainTitle), "SingleDisclosureViewPanel.4"), BorderLayout.NORTH);
        }
        panel.add(scrollPane, BorderLayout.CENTER);

        return panel;
    }

    @Override
    protected void fillLeftButtonsPanel(JPanel panel) {
        super.fillLeftButtonsPanel(panel);
        panel.add(additionalMessage);
    }


    /**
     * Sets the body text, then the button and message state, then marks the scroll pane for
     * re-layout so the new text is measured. If fillAdditionalMessage throws, the controls remain
     * disabled.
     */
    public void showDocument(DisclosureAcceptanceRecord documentRecord) {
        descriptionPane.setText(formatContent(documentRecord.getDocument()));
        fillAdditionalMessage(documentRecord);
        scrollPane.invalidate();
        setControlsEnabled(true);
    }

    /**
     * Worked cases: if the document is accepted, the button is hidden and the acceptance time is
     * shown. If it is not accepted, is DO_NOT_NOTIFY and has last accepted version 3, the button
     * is shown with the last accepted time. If it is DO_NOT_NOTIFY with last version 0, the button
     * is hidden and the information-only text is shown. Any other unaccepted document shows the
     * button with the not-yet-accepted text.
     */
    protected void fillAdditionalMessage(DisclosureAcceptanceRecord documentRecord) {
        DisclosureDocument document = documentRecord.getDocument();

        boolean isDoNotNotify = document.getUsersNotificationType() == UserNotificationType.DO_NOT_NOTIFY;
        boolean hasPreviousAcceptedVersion = documentRecord.getLastAcceptedVersion() != 0;

        // informational documents can still be accepted if an earlier version was accepted
        boolean isAcceptable = !documentRecord.isAccepted() && (hasPreviousAcceptedVersion || !isDoNotNotify);

        getOkButton().setVisible(isAcceptable);

        String acceptanceMessage;
        if (documentRecord.isAccepted()) {
            acceptanceMessage = constructAcceptedDocMessage(documentRecord.getAcceptanceTime());
        } else if (hasPreviousAcceptedVersion && isDoNotNotify) {
            acceptanceMessage = constructAcceptedDocMessage(documentRecord.getLastAcceptedTime());
        } else {
            acceptanceMessage = constructNotAcceptedDocMessage(document);
        }

        // An empty message leaves the label's previous text in place instead of clearing it.
        if (!acceptanceMessage.isEmpty()) {
            additionalMessage.setText(acceptanceMessage);
        }
    }

    @NotNull
    private static String constructAcceptedDocMessage(long acceptanceTime) {
        return String.format(
                HAVE_ACCEPTED_MESSAGE,
                DATE_FORMAT.format(new Date(acceptanceTime))
        );
    }

    @NotNull
    private static String constructNotAcceptedDocMessage(DisclosureDocument document) {
        switch (document.getUsersNotificationType()) {
            case DO_NOT_NOTIFY:
                return FOR_INFORMATION_ONLY_MESSAGE;

            case REQUIRE_EXPLICIT_CONSENT:
            case SHOW_NOTIFICATION:
                return HAVE_NOT_YET_ACCEPTED_MESSAGE;

            // Any other notification type throws IllegalArgumentException naming that type. The
            // exception leaves showDocument after the body text is set but before the controls are
            // enabled.
            default:
                throw new IllegalArgumentException(String.format(
                        NOTIFICATION_NOT_SUPPORTED_MESSAGE,
                        document.getUsersNotificationType().name()
                ));
        }
    }

}
