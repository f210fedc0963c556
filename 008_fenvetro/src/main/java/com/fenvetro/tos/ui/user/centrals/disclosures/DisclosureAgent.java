/*
 * Links one DisclosureListener to the DisclosureCentral registered under DisclosureCentral.KEY.
 * The central calls the package-private on... methods, and each passes its arguments unchanged to
 * the listener. getDocuments reads the central's cached records.
 */
package com.fenvetro.tos.ui.user.centrals.disclosures;

import com.fenvetro.tos.disclosures.DisclosureAcceptanceRecord;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.BaseAgent;

import java.util.Collections;
import java.util.List;

public class DisclosureAgent extends BaseAgent<DisclosureCentral> {
    private final DisclosureListener listener;

    public DisclosureAgent(ContextDescriptor cd, DisclosureListener listener) {
        super(cd, DisclosureCentral.KEY);
        this.listener = listener;
    }

    public List<DisclosureAcceptanceRecord> getDocuments() {
        // While no central is attached, this returns an empty immutable list instead of null.
        return central != null ? central.getDocuments() : Collections.emptyList();
    }

    void onDocumentsLoaded() {
        listener.onDocumentsLoaded();
    }

    void onDocumentRemoved(int documentId) {
        listener.onDocumentRemoved(documentId);
    }

    void onDocumentPublished(String title, boolean isNewDocument, boolean notify) {
        listener.onDocumentPublished(title, isNewDocument, notify);
    }
}
