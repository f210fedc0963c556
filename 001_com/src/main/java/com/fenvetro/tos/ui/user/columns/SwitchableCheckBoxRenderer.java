/*
 * A null value goes to the base renderer as an empty cell, and any other value is shown in a
 * single shared check box. That check box uses the renderer's focus border and is refreshed along
 * with the renderer when the look and feel changes.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;

/**
 * Renderer that shows null value as empty and otherwise as
 * corresponding {@code JCheckBox}, which represents {@code Boolean} value.
 */
public class SwitchableCheckBoxRenderer extends NodeTableCellRenderer {
    private final JCheckBox cboxRenderer;

    public SwitchableCheckBoxRenderer() {
        this(UIName.set(new JCheckBox(), "SwitchableCheckBoxRenderer.1"));
    }

    public SwitchableCheckBoxRenderer(JCheckBox cboxRenderer) {
        this.cboxRenderer = cboxRenderer;
        // The check box paints with the renderer's own focus border, so focus is drawn the same
        // way as in the base renderer.
        cboxRenderer.setBorder(focusBorder);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The field is still null if updateUI runs during the base class constructor, so the guard
        // skips the check box then.
        if (cboxRenderer != null) {
            LAFUtil.updateComponentTreeUI(cboxRenderer);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value != null) {
            // The one check box is reused for every cell, so its focus state must be reset on each
            // call.
            focusBorder.setFocused(hasFocus);
            // The value is cast and unboxed, so any non-Boolean value throws ClassCastException
            // here.
            cboxRenderer.setSelected((boolean) value);

            return cboxRenderer;
        } else {
            return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        }
    }

}
