/*
 * Renders a cell value as a left-aligned link label whose text and URL are both the value's string
 * form. One label instance is reused for every cell. The nested label reports itself as its active
 * component and its openURL does nothing, so clicking a rendered link opens nothing.
 */
package com.fenvetro.tos.ui.user.tables;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.ui.controls.link.URLLinkLabel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

public class UrlLabelRenderer extends ConfigurableRenderer {
    private final NonHoverURLLinkLabel label = new NonHoverURLLinkLabel();
    public UrlLabelRenderer() {
        label.setHorizontalAlignment(SwingConstants.LEFT);
    }
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // A null value clears both text and URL so the reused label does not keep the previous
        // cell's link.
        if (value == null) {
            label.setText("");
            label.setUrl("");
            return label;
        }
        label.setText(value.toString());
        label.setUrl(value.toString());
        return label;
    }

    public static class NonHoverURLLinkLabel extends URLLinkLabel implements ActiveComponentTable.ActiveComponentContainer {
        public NonHoverURLLinkLabel() {
            super("");
        }

        @Override
        public Component getActiveComponent() {
            return this;
        }

        @Override
        protected void openURL() {

        }
    }
}
