/*
 * Turns disclosure publication events into announcement lines in the MessageCenter for one
 * context. The constructor hands this listener to a new DisclosureAgent for the same context and
 * keeps no reference to the agent. Only events flagged for notification produce a message. The
 * isNewDocument flag picks between the published template and the updated template, and the title
 * is inserted into it.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.disclosures.AbstractDisclosureListener;
import com.fenvetro.tos.ui.user.centrals.disclosures.DisclosureAgent;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLineType;

public class DisclosurePopupMessageDisplayer extends AbstractDisclosureListener {

    /**
     * Localized template with one %s slot for the document title.
     */
    private static final String DOCUMENT_UPDATED_MESSAGE =
        LocalizerHook.getString_u("userbase.disclosures.DisclosuresPanelModel.DocumentUpdatedMessage",
                                  "%s document has been updated. You can access it in Help > Disclosures");
    private static final String DOCUMENT_PUBLISHED_MESSAGE =
        LocalizerHook.getString_u("userbase.disclosures.DisclosuresPanelModel.DocumentPublishedMessage",
                                  "New document has been published: %s. You can access it in Help > Disclosures");

    private final ContextDescriptor cd;


    public DisclosurePopupMessageDisplayer(ContextDescriptor cd) {
        this.cd = cd;
        // The created agent receives this listener and is not stored.
        new DisclosureAgent(cd, this);
    }

    @Override
    public void onDocumentPublished(String title, boolean isNewDocument, boolean notify) {
        // Events with notify false are dropped and nothing is shown.
        if (notify) {
            showMessage(title, isNewDocument);
        }
    }

    private void showMessage(String title, boolean isNewDocument) {
        // The second argument is null; a new document titled Fees yields "New document has been
        // published: Fees. You can access it in Help > Disclosures".
        MessageCenter.addMessage(cd, new MessageInfoLine(
                                                MessageInfoLineType.ANNOUNCEMENT,
                                                null,
                                                String.format(isNewDocument ? DOCUMENT_PUBLISHED_MESSAGE : DOCUMENT_UPDATED_MESSAGE, title)));
    }


}
