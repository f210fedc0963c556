/*
 * Table of TrgOrderSetup rows for auto bracket orders, with row and cell selection turned off.
 * When an editor is prepared for the link, type or TIF column, it refills the combo box with the
 * choices valid for that row and selects the row's current value. Other columns keep their editor
 * unchanged. When a different look and feel arrives, it rescales every column width from the
 * stored widths.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.nodetable.ColumnList;
import com.fenvetro.nodetable.EntityColumn;
import com.fenvetro.nodetable.NodeTableModel;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLinkBase;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actions.ActionGroup;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.tables.ConfigurableNodeTable;
import com.fenvetro.tos.ui.user.util.CDUtil;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class ATBracketTable extends ConfigurableNodeTable<TrgOrderSetup> implements LAFAware {
    /**
     * The last look and feel applied, kept so that being passed the same instance again does not
     * resize the columns.
     */
    private SeahorseLookAndFeel laf;

    public ATBracketTable(ContextDescriptor cd, NodeTableModel<TrgOrderSetup> model) {
        super(cd, ActionGroup.ORDER, model);
        setCellSelectionEnabled(false);
        setRowSelectionAllowed(false);
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        Component comp = super.prepareEditor(editor, row, column);
        EntityColumn<?> col = getEntityColumn(column);
        // cbox is null for any editor that is not a combo box, and the three branches below use it
        // without a check, so the link, type and TIF columns need combo box editors.
        JComboBox cbox = (comp instanceof JComboBox) ? (JComboBox)comp : null;
        if (col.getName().equals(AutoBracketColumn.Code.LINK.toString())) {
            TrgOrderSetup entity = AutoBracketColumn.getEntity(this, row);
            // Clearing comes first because addItem appends, so choices from an earlier row would
            // otherwise pile up in the list.
            cbox.removeAllItems();
            for (PriceLinkBase priceLink : entity.getAllowedPriceLinks())
                cbox.addItem(new ATLinkItem(priceLink));
            // A fresh ATLinkItem is selected, which matches a listed item only through
            // ATLinkItem's equals. The assert checks that a match was found.
            cbox.setSelectedItem(new ATLinkItem(entity.getPriceLink().getPriceLinkBase()));
            assert cbox.getSelectedItem() != null;
        } else if (col.getName().equals(AutoBracketColumn.Code.TYPE.toString())) {
            TrgOrderSetup entity = AutoBracketColumn.getEntity(this, row);
            cbox.removeAllItems();
            // Only stop and trailing stop are offered, whatever order type the row holds.
            cbox.addItem(OrderType.STOP);
            cbox.addItem(OrderType.TRAILSTOP);
            cbox.setSelectedItem(entity.getOrderType());
        } else if (col.getName().equals(AutoBracketColumn.Code.TIF.toString())) {
            TrgOrderSetup entity = AutoBracketColumn.getEntity(this, row);
            cbox.removeAllItems();
            // The TIF choices depend on the permissions found through this table's context
            // descriptor cd.
            for (OrderTTL tif : CDUtil.getTTLsWithPermission(cd))
                cbox.addItem(tif);
            cbox.setSelectedItem(entity.getTIF());
        }
        return comp;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        if (this.laf != laf) {
            this.laf = laf;

            ColumnList cl = getColumnList();
            // Entry i of the column list is paired with column i of the column model, so both must
            // hold the same columns in the same order.
            for (int i = 0; i < cl.size(); i++) {
                TableColumn column = getColumnModel().getColumn(i);
                // The stored width is divided by 11 with integer division and converted as a font
                // size for the new look and feel. For example, a stored width of 115 becomes 10,
                // then the pixel size of font size 10.
                int actualWidth = LAFUtil.convertFontSizeToPixels(laf, cl.getColumnWidth(i) / 11);
                ColumnHelper.setAllWidth(column, actualWidth, Integer.MAX_VALUE, actualWidth);
            }
        }
    }
}
