/*
 * Renders an order's price cell with a price up/down spinner. Each render call checks whether the
 * order exceeds its custom-expression subscription limit. If it does, the value becomes a
 * limit-exceeded marker and the spinner is suppressed. Otherwise, once the superclass has
 * rendered, the spinner is coloured by order side in table cells, or elsewhere flagged with the
 * price-alert validator's verdict.
 */
package com.fenvetro.tos.ui.user.columns.order;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorCentral;
import com.fenvetro.tos.ui.user.alert.ScriptCalculatorUtil;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.PriceAlertValidator;
import com.fenvetro.tos.ui.user.columns.PriceSwitchableUpDownRenderer;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.tos.ui.user.util.PriceUpDownControl;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DummyUpDownSpinnerModel;

import java.awt.Component;

import javax.swing.JTable;

public class OrderPriceRenderer extends PriceSwitchableUpDownRenderer {

    /**
     * Set only for the length of one render call, so the overridden showSpinner sees it both
     * during the superclass call and in manageSpinner.
     */
    private boolean limitExceeded;

    /**
     * Indicates whether this renderer is created for a table cell.
     */
    private final boolean inTableCell;

    public OrderPriceRenderer() {
        super(0, UIName.set(new PriceUpDownControl<>(new DummyUpDownSpinnerModel()), "OrderPriceRenderer.1"));
        priceSpinner.setBorder(new SeahorseTableFocusBorder());
        // The no-argument form always counts as a table cell, while the other constructor ties
        // this flag to makeFlat.
        inTableCell = true;
    }

    public OrderPriceRenderer(boolean makeFlat) {
        super(0, UIName.set(new PriceUpDownControl<>(new DummyUpDownSpinnerModel()), "OrderPriceRenderer.2"), makeFlat);
        inTableCell = makeFlat;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        @SuppressWarnings("unchecked")
        CdNodeTable<OrderDataNode> t = (CdNodeTable<OrderDataNode>) table;
        OrderDataNode order = t.getEntity(row);

        limitExceeded = ScriptCalculatorUtil.isLimitExceeded(t.getContextDescriptor(), order);
        if (limitExceeded) {
            value = ScriptCalculatorCentral.CUSTOM_EXPRESSION_SUBSCRIPTION_LIMIT_EXCEEDED;
        }

        Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        manageSpinner(t, row, column, order);
        // Reset so that showSpinner, when called outside a render, falls back to the superclass
        // answer alone.
        limitExceeded = false;

        return renderer;
    }

    private void manageSpinner(CdNodeTable<OrderDataNode> table, int row, int column, OrderDataNode order) {
        if (showSpinner(table, row, column)) {
            if (inTableCell) {
                priceSpinner.setColorSchemeGetter(OrderEntityColumnUtil.resolveSpinnerColorSchemeGetter(order.getOrderSide()));
            } else {
                PriceAlertValidator validator = AlertEditorValidator.getValidatorOfType(PriceAlertValidator.class, table.getContextDescriptor());
                // Without a price validator in the context, the spinner's error state is left as
                // it is.
                if (validator == null) {
                    return;
                }
                priceSpinner.setErrorState(!validator.isPriceValid());
            }
        }
    }

    @Override
    protected boolean showSpinner(JTable table, int row, int column) {
        // For example, if the superclass would show the spinner but the limit is exceeded, true &&
        // false gives false, so manageSpinner does nothing.
        return super.showSpinner(table, row, column) && !limitExceeded;
    }
}
