// Stand-in for com.teamdev.jxbrowser.frame.Frame of the outside embedded browser, which no registry
// serves.
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.dom.Document;

import java.util.Optional;

/**
 * A frame of a page. The stand-in loads no sub-frames, so every frame is a main frame.
 */
public final class Frame {

    private final boolean main;
    private final Document document;

    public Frame(boolean main, Document document) {
        this.main = main;
        this.document = document;
    }

    public boolean isMain() {
        return main;
    }

    public Optional<Document> document() {
        return Optional.of(document);
    }
}
