/*
 * Renders an order's price-offset cell with an up/down spinner whose mode follows the row's offset
 * mode. Fixed-price rows render with a null value. Other rows first configure the shared spinner
 * and then delegate to the superclass. makeFlat picks the styling: flat cells colour the spinner
 * by order side, while non-flat ones mark it in error when the context's price-alert validator
 * rejects the offset.
 */
package com.fenvetro.tos.ui.user.columns.order;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellWithSpinner;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.PriceAlertValidator;
import com.fenvetro.tos.ui.user.columns.PriceOffsetMode;
import com.fenvetro.tos.ui.user.columns.SwitchableUpDownRenderer;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.legacy.UpDownTableCellSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;

import java.awt.Component;

import javax.swing.JTable;

public class OffsetValueRenderer extends SwitchableUpDownRenderer implements TableCellWithSpinner {

    /**
     * Read on every render call to choose between side colouring and validation.
     */
    private final boolean makeFlat;

    public OffsetValueRenderer(boolean makeFlat) {
        super(UIName.set(
                new UpDownTableCellSpinner<>(new DummyUpDownSpinnerModel()),
                "OffsetValueRenderer.1"),
            makeFlat);

        this.makeFlat = makeFlat;
    }

    /**
     * Defaults to the flat, table-cell style.
     */
    public OffsetValueRenderer() {
        this(true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Requires a CdNodeTable, which supplies the row entity, its offset and the context
        // descriptor.
        @SuppressWarnings("unchecked") CdNodeTable<OrderDataNode> nt = (CdNodeTable<OrderDataNode>) table;
        OrderDataNode node = nt.getEntity(row);
        if (node.isPriceFixed()) {
            value = null; // don't display value for "Fixed Price" orders
        } else {
            int offset = nt.getOffset(row);
            spinner.setSelectedMode(PriceOffsetMode.resolve(OrderEntityColumnUtil.getOffsetMode(node, offset)));

            if (makeFlat) {
                spinner.setColorSchemeGetter(OrderEntityColumnUtil.resolveSpinnerColorSchemeGetter(node.getOrderSide()));
            } else {
                PriceAlertValidator validator = AlertEditorValidator.getValidatorOfType(PriceAlertValidator.class, nt.getContextDescriptor());
                if (validator != null) {
                    spinner.setErrorState(!validator.isOffsetValid());
                }
            }
        }
        // Runs last so the returned component reflects the mode, colour or error state just set.
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    @Override
    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        // Row and column are ignored, since the single spinner field serves every cell.
        return (SeahorseSpinnerUI) spinner.getUI();
    }
}
