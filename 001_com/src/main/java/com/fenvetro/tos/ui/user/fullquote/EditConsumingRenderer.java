package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.awt.Rectangle;
import java.util.EventObject;

import javax.swing.JTable;

/**
 * Lets an implementation swallow a table event so that the cell editor stays closed for that cell.
 */
public interface EditConsumingRenderer {
    /**
     * Returns <code>true</code> if the editor should not be activated upon receiving
     * the specified event.
     */
    public boolean consumeEditEvent(ContextDescriptor cd, JTable table, int rowIndex, int columnIndex, Rectangle rect,
        EventObject e);
}
