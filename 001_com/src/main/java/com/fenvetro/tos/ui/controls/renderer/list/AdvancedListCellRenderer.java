package com.fenvetro.tos.ui.controls.renderer.list;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.border.Border;

/**
 * A list cell renderer that gives every cell the same border, whether selected or focused.
 */
public class AdvancedListCellRenderer extends DefaultListCellRenderer {

    private final Border border;

    public AdvancedListCellRenderer(Border border) {
        this.border = border;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setBorder(border);
        return this;
    }
}
