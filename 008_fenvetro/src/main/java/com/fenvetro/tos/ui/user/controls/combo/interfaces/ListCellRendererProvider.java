/*
 * Callback that customizes a shared DefaultListCellRenderer for one list cell, given the value,
 * its index, and its selection and focus state.
 */
package com.fenvetro.tos.ui.user.controls.combo.interfaces;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public interface ListCellRendererProvider<T> {

    void renderComponent(DefaultListCellRenderer rendererWrapper, JList list, T value, int index, boolean isSelected,
                         boolean cellHasFocus);
}
