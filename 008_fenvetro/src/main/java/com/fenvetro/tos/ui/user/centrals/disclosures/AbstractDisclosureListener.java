/*
 * Gives every DisclosureListener callback an empty body, so a subclass overrides only the
 * notifications it needs.
 */
package com.fenvetro.tos.ui.user.centrals.disclosures;

public abstract class AbstractDisclosureListener implements DisclosureListener {
    @Override
    public void onDocumentsLoaded() {
        // No-op.
    }

    @Override
    public void onDocumentRemoved(int documentId) {
        // No-op.
    }

    @Override
    public void onDocumentPublished(String title, boolean isNewDocument, boolean notify) {
        // No-op.
    }
}
