/*
 * Renderer base that passes each combo-box item through convert before the inherited renderer
 * builds the cell, so subclasses only map values to what is shown.
 */
package com.fenvetro.tos.ui;

import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboBoxRenderer;

import java.awt.Component;

import javax.swing.JList;

public abstract class BasicComboRenderer extends SeahorseComboBoxRenderer {
    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        value = convert(value);
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    protected abstract Object convert(Object value);
}
