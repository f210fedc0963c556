// Stand-in for com.teamdev.jxbrowser.dom.Document of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.dom;

import java.util.Optional;

/**
 * The document loaded in a frame.
 */
public final class Document {

    private final Element documentElement;

    public Document(Element documentElement) {
        this.documentElement = documentElement;
    }

    public Optional<Element> documentElement() {
        return Optional.of(documentElement);
    }
}
