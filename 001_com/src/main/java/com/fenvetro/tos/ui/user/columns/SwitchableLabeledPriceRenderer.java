package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.renderers.NodeTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellWithSpinner;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.oeditor.SplittedPriceRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Editable cells are painted with the given price control and its label; the other cells show the
 * {@link LabeledPrice} as plain text through the base renderer.
 */
public class SwitchableLabeledPriceRenderer extends NodeTableCellRenderer implements TableCellWithSpinner {
    private final SplittedPriceRenderer priceRenderer;

    public SwitchableLabeledPriceRenderer(SplittedPriceRenderer priceRenderer) {
        this.priceRenderer = priceRenderer;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Null means updateUI ran from the superclass constructor before the field was assigned.
        if (priceRenderer != null) {
            LAFUtil.updateComponentTreeUI(priceRenderer);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (table.isCellEditable(row, column)) {
            return priceRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Only editable cells carry a spinner; the others give null, so the table treats them as
     * plain cells.
     */
    @Override
    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        return table.isCellEditable(row, column) ? priceRenderer.getSpinnerUI(table, row, column) : null;
    }
}
