/*
 * Renders integer cells with one reused flat button. Positive values in editable cells show a
 * cached numbered icon, other values show the line icon, null shows no icon, and non-editable
 * cells are drawn disabled.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.renderers.ConfigurableRenderer;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTable;

public class NumberedCellRenderer extends ConfigurableRenderer {

    private final Icon deselectedIcon = TosIconFactory.getLineIcon();
    private final Map<Integer, Icon> numberedIcons = new HashMap<>();
    private final FlatButton rendererComponent = (FlatButton) UIName.set(new FlatButton(), "NumberedCellRenderer.1");

    /**
     * Measures the button while it holds the line icon; that icon stays set until the next render
     * call replaces it.
     */
    public int getPreferredWidth() {
        rendererComponent.setIcon(deselectedIcon);
        return rendererComponent.getPreferredSize().width;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int column)
    {
        if (value != null) {
            boolean editable = table.isCellEditable(row, column);
            // A non-null value has to be an Integer; any other type fails this cast.
            int val = (int) value;
            if (val > 0 && editable) {
                rendererComponent.setIcon(getNumberedIcon(val));
            } else {
                rendererComponent.setIcon(deselectedIcon);
            }

            rendererComponent.setEnabled(editable);
        } else {
            rendererComponent.setIcon(null);
        }
        return rendererComponent;
    }

    /**
     * Each number's icon is made on first use and kept for the renderer's lifetime, so repeated
     * repaints reuse it.
     */
    private Icon getNumberedIcon(Integer code) {
        Icon icon = numberedIcons.get(code);
        if (icon == null) {
            icon = TosIconFactory.createNumberIcon(code);
            numberedIcons.put(code, icon);
        }

        return icon;
    }
}
