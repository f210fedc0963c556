/*
 * Delegates list cell rendering to a wrapped DefaultListCellRenderer. Before each call it sets a
 * boolean client property telling whether the cell is the combo box's current value (index -1) or
 * a popup row. updateUI is forwarded so look-and-feel changes reach the wrapped renderer, and the
 * UIResource subclass marks instances installed by the look-and-feel.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.combobox;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Wrapper for {@link DefaultListCellRenderer} that marks the renderer
 * when it renders the combo box selected item (index -1)
 */
class DefaultListCellRendererWrapper extends JComponent implements ListCellRenderer {
    private final DefaultListCellRenderer renderer;

    public DefaultListCellRendererWrapper(DefaultListCellRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        renderer.putClientProperty("comboboxRenderSelectedItem", index == -1);
        return renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    @Override
    public void updateUI() {
        renderer.updateUI();
    }

    public static class UIResource extends DefaultListCellRendererWrapper implements javax.swing.plaf.UIResource {
        public UIResource(DefaultListCellRenderer renderer) {
            super(renderer);
        }
    }
}
