/*
 * Holds a context descriptor fixed at construction and a disclosure document that can be set or
 * replaced later. The document is null until setDocument is called.
 */
package com.fenvetro.tos.ui.user.bookmap.model;

import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.ui.net.ContextDescriptor;

public class BookMapDisclosuresModel {

    private final ContextDescriptor cd;
    private DisclosureDocument document;

    public BookMapDisclosuresModel(ContextDescriptor cd) {
        this.cd = cd;
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;
    }

    public DisclosureDocument getDocument() {
        return document;
    }

    public void setDocument(DisclosureDocument document) {
        this.document = document;
    }
}
