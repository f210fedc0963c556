/*
 * Draws an order leg's quantity cell either as a plain spinner or as a one-item drop-down with a
 * spinner, picking the form per row in switchToSpinner. Each render first checks the value against
 * the maximum quantity from user properties. It then puts the result into the error state of the
 * shared combo box and its inner spinner, and lets the base class build the component. After that
 * it enables or disables the mode button and configures both controls from the order's current
 * quantity. The static validate takes a row's order and leg and returns whether a value is within
 * the allowed range.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TableCellWithSpinner;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.TosNodeTable;
import com.fenvetro.tos.ui.user.util.NonStrictLinkedQuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.NonStrictQuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.DropDownWithSpinner;
import com.fenvetro.tos.ui.user.util.legacy.QuantitySpinnerDropDown;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderEditingModel;
import com.fenvetro.tos.util.OrderRulesSet;

import java.awt.Component;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;

public class QuantityCellRenderer extends SwitchableUpDownComboBoxRenderer<Number, QuantitySpinnerDropDown<Number, LinkedQuantityMode>, LinkedQuantityMode>
    implements TableCellWithSpinner
{
    private final OrderEditingHelperProvider orderEditingHelperProvider = new OrderEditingHelperProvider();

    public QuantityCellRenderer(boolean isLinkedQty) {
        // The combo box comes from a static factory because the constructor must hand it to super
        // before running any other code.
        super(createComboBox(isLinkedQty));
    }

    private static QuantitySpinnerDropDown<Number, LinkedQuantityMode> createComboBox(boolean isLinkedQty) {
        // With getSize tied to the selection, a null selection gives an empty list and any
        // selected value gives exactly one entry.
        ComboBoxModel<Number> comboBoxModel = new DefaultComboBoxModel<Number>() {
            @Override
            public int getSize() {
                // at most one item ever shall appear in the quantity ComboBox
                return getSelectedItem() != null ? 1 : 0;
            }
        };
        // Both variants share this up/down model, which starts at 0; note that the two drop-down
        // constructors take the combo model and the up/down model in opposite order.
        QuantityUpDownModel quantityUpDownModel = new NonStrictLinkedQuantityUpDownModel(
            0d, NonStrictQuantityUpDownModel.ALL_ACCEPTOR
        );
        // The linked and plain variants get different component names, so the two can be told
        // apart by name.
        if (isLinkedQty) {
            return UIName.set(
                new LinkedQuantitySpinnerDropDown<>(quantityUpDownModel, comboBoxModel),
                "QuantityCellRenderer.2"
            );
        }
        return UIName.set(
            new QuantitySpinnerDropDown<>(comboBoxModel, quantityUpDownModel),
            "QuantityCellRenderer.1"
        );
    }

    @Override
    protected boolean switchToSpinner(JTable table, int row, int column) {
        // The cast needs a TosNodeTable over OrderData; any other table type fails here with
        // ClassCastException.
        @SuppressWarnings("unchecked")
        TosNodeTable<? extends OrderData> ntable = (TosNodeTable<? extends OrderData>) table;
        OrderData order = ntable.getEntity(row);
        // Predefined manual quantities come from the order's editing model under QuantityLink.MAN.
        List<Double> manualQuantities = OrderEditingModel.getInstance(order).getPredefinedQuantities(QuantityLink.MAN);
        // Without manual quantities the spinner is always used; otherwise the base class decides.
        return manualQuantities.isEmpty() || super.switchToSpinner(table, row, column);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        @SuppressWarnings("unchecked")
        TosNodeTable<? extends OrderData> ntable = (TosNodeTable<? extends OrderData>) table;
        // The offset is the leg index within the order, the same index validate uses to pick the
        // leg.
        int offset = ntable.getOffset(row);
        OrderData order = ntable.getEntity(row);

        // A null value is never validated, so an empty cell never shows an error.
        boolean hasError = value != null && !validate(order, ntable, row, value);
        setErrorState(hasError);

        // The base renderer always receives hasFocus as false, whatever the table reports; the
        // focus border is then told about the error on the returned component.
        Component component = super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        focusBorder.setError(component);

        // The mode button works only when the cell is editable and QuantityCellEditor allows a
        // mode change for this order and leg offset.
        boolean isModeChangeEnabled = table.isCellEditable(row, column) &&
            QuantityCellEditor.isModeChangeEnabled(orderEditingHelperProvider.getHelper(order), order, offset);
        ((QuantitySpinnerDropDown) comboBox).getSpinner().setModeButtonDisabled(!isModeChangeEnabled);
        // The drop-down and spinner are configured from the order's stored quantity, not from the
        // cell value passed in.
        double quantityValue = order.getQuantity();
        OrderEntityColumnUtil.configureDropDown((DropDownWithSpinner) comboBox, quantityValue);
        OrderEntityColumnUtil.configureSpinner(spinner, quantityValue);
        return component;
    }

    /**
     * Both the combo box and its inner spinner are marked, so the error shows whichever form the
     * row displays.
     */
    protected void setErrorState(boolean hasError) {
        comboBox.setErrorState(hasError);
        ((QuantitySpinnerDropDown) comboBox).getSpinner().setErrorState(hasError);
    }

    /**
     * Finds the leg by the row's offset and throws IllegalStateException if that offset is past
     * the last leg. The rule set comes from the leg's instrument; the quantity link comes from a
     * LinkedQuantity value, or is MAN otherwise. Those two pick the user property that holds the
     * maximum, and the allowed range is symmetric: with a maximum of 500, values from -500 to 500
     * pass and 600 fails.
     */
    public static boolean validate(OrderData orderData, TosNodeTable<? extends OrderData> ntable, int row, Object value) {
        int legIndex = ntable.getOffset(row);
        if (legIndex >= orderData.getLegsCount()) {
            throw new IllegalStateException("Unexpected validation step.");
        }

        ContextDescriptor cd = ntable.getContextDescriptor();
        OrderEditingHelper editingHelper = new OrderEditingHelperProvider().getHelper(orderData);
        OrderLeg orderLeg = orderData.getLeg(legIndex);
        OrderRulesSet rulesSet = OrderRulesSet.valueOf(orderLeg.getInstrument());
        QuantityLink quantityLink = value instanceof LinkedQuantity ?
            ((LinkedQuantity) value).getQuantityLink() :
            QuantityLink.MAN;
        double maxValue = UserProperties.get(cd, editingHelper.getMaxQuantityProperty(rulesSet, quantityLink));
        return QuantityUpDownModel.isValid(value, -maxValue, maxValue, false);
    }

    @Override
    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        // Returns null when the row uses the plain spinner, and otherwise the UI of the spinner
        // inside the drop-down.
        return switchToSpinner(table, row, column) ? null : (SeahorseSpinnerUI) ((QuantitySpinnerDropDown) comboBox).getSpinner().getUI();
    }
}
