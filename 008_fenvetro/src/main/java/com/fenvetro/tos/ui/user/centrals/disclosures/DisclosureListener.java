package com.fenvetro.tos.ui.user.centrals.disclosures;

public interface DisclosureListener {
    /**
     * Called after the central has replaced its cached record list.
     */
    void onDocumentsLoaded();

    void onDocumentRemoved(int documentId);

    void onDocumentPublished(String title, boolean isNewDocument, boolean notify);
}
