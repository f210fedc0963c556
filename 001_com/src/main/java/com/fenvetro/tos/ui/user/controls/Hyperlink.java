package com.fenvetro.tos.ui.user.controls;

import com.fenvetro.tos.ui.controls.link.BlueLinkLabel;

import java.awt.Cursor;

/**
 * A blue link label that shows the hand cursor; clicks go to its action listeners.
 */
public class Hyperlink extends BlueLinkLabel {

    public Hyperlink() {
        this("");
    }

    public Hyperlink(String text) {
        super(text);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
