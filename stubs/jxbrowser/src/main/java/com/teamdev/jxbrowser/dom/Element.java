// Stand-in for com.teamdev.jxbrowser.dom.Element of the outside embedded browser, which no
// registry serves.
package com.teamdev.jxbrowser.dom;

import com.teamdev.jxbrowser.ui.Rect;

import java.util.function.Supplier;

/**
 * An element of a page. The stand-in shows no page content, so the document element fills the
 * browser's view and its box is the browser's size.
 */
public final class Element {

    private final Supplier<Rect> box;

    public Element(Supplier<Rect> box) {
        this.box = box;
    }

    public Rect boundingClientRect() {
        return box.get();
    }
}
