/*
 * Table cell renderer that paints any non-null value as a DropDownButton labelled with the value's
 * text, and uses the superclass rendering for null.
 */
package com.fenvetro.tos.ui.user.alert.dialog.market;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.combobox.DropDownButton;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Component;

import javax.swing.JTable;

public class DropDownButtonRenderer extends ConfigurableRenderer {

    private final DropDownButton cboxRenderer = UIName.set(new DropDownButton(), "DropDownButtonRenderer.1");

    /**
     * The button lives in a field rather than as a child component, so this call is what carries
     * look-and-feel changes to it.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        LAFUtil.updateComponentTreeUI(cboxRenderer);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
       // The same button instance is reused for every cell; only its text changes.
       if (value != null) {
            cboxRenderer.setText(value.toString());
            return cboxRenderer;
       }
       return super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
    }
}
