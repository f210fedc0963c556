package com.fenvetro.tos.ui.user.util;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener given as one lambda: every kind of change (insert, remove, attribute
 * change) goes to {@link #documentChanged(DocumentEvent)}.
 */
@FunctionalInterface
public interface DocumentListenerAdapter extends DocumentListener {

    void documentChanged(DocumentEvent e);

    @Override
    default void insertUpdate(DocumentEvent e) {
        documentChanged(e);
    }

    @Override
    default void removeUpdate(DocumentEvent e) {
        documentChanged(e);
    }

    @Override
    default void changedUpdate(DocumentEvent e) {
        documentChanged(e);
    }
}
