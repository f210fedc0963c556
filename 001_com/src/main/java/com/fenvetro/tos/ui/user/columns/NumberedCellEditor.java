/*
 * Edits a table cell with one reused flat button. A positive integer in an editable cell shows a
 * numbered icon, any other integer shows the line icon, and null shows no icon. Clicking the
 * button ends editing at once, and the edited value becomes the button's selected state as a
 * Boolean, not the integer it displayed. Numbered icons are created once per number and cached in
 * this editor.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class NumberedCellEditor extends AbstractCellEditor implements ActionListener, TableCellEditor {

    private final Icon deselectedIcon = TosIconFactory.getLineIcon();
    private final Map<Integer, Icon> numberedIcons = new HashMap<>();
    private final FlatButton editorComponent = (FlatButton) UIName.set(new FlatButton(), "NumberedCellEditor.1");

    public NumberedCellEditor() {
        editorComponent.addActionListener(this);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
        int column)
    {
        if (value != null) {
            boolean editable = table.isCellEditable(row, column);
            // A non-null value has to be an Integer; any other type fails this cast.
            int val = (int) value;
            if (val > 0 && editable) {
                editorComponent.setIcon(getNumberedIcon(val));
            } else {
                editorComponent.setIcon(deselectedIcon);
            }

            // Non-editable cells get a disabled button. In the null branch the enabled state is
            // left as the last call set it, because the button is reused.
            editorComponent.setEnabled(editable);
        } else {
            editorComponent.setIcon(null);
        }
        return editorComponent;
    }

    private Icon getNumberedIcon(Integer code) {
        Icon icon = numberedIcons.get(code);
        if (icon == null) {
            icon = TosIconFactory.createNumberIcon(code);
            numberedIcons.put(code, icon);
        }

        return icon;
    }

    @Override
    public Object getCellEditorValue() {
        return editorComponent.isSelected();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        stopCellEditing();
    }
}
