/*
 * Edits order quantity cells with one of two components that share one spinner model. When the
 * order has predefined quantities it shows a dropdown with a spinner; otherwise it shows a plain
 * up/down spinner. Because the model is shared, the edited value is always read from it, whichever
 * component was shown. prepareEditor sets the step and the bounds on that model, and lowering the
 * maximum also removes dropdown items above it. The adjust flag is raised while the cell is set
 * up, so stop and cancel calls fired by that setup are ignored. Two shared instances are provided:
 * a plain one and a linked one that also writes mode changes back to the table.
 */
package com.fenvetro.tos.ui.user.columns;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderSide;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.controls.table.border.TableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TwoStageCellEditor;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.user.columns.order.OrderEntityColumnUtil;
import com.fenvetro.tos.ui.user.oeditor.OrderEditorUtil;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tables.CdNodeTable;
import com.fenvetro.tos.ui.user.util.NonStrictLinkedQuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.NonStrictQuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.QuantityUpDownModel;
import com.fenvetro.tos.ui.user.util.legacy.DropDownWithSpinner;
import com.fenvetro.tos.ui.user.util.legacy.QuantitySpinnerDropDown;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.AbstractUpDownSpinnerModel;
import com.fenvetro.tos.ui.user.util.spinner.SpinnerCellEditor;
import com.fenvetro.tos.util.OrderEditingHelper;
import com.fenvetro.tos.util.OrderEditingHelperProvider;
import com.fenvetro.tos.util.OrderRulesSet;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JSpinner;
import javax.swing.JTable;

public abstract class QuantityCellEditor<T extends DropDownWithSpinner<Number, Number, LinkedQuantityMode>>
    extends DefaultCellEditor implements TwoStageCellEditor
{
    /**
     * The plain spinner used when there are no predefined quantities; it is built on spinnerModel,
     * so both editors edit the same value.
     */
    private final SpinnerCellEditor<UpDownSpinner<?, ?, ?>> nonComboBoxCellEditor;

    private final OrderEditingHelperProvider orderEditingHelperProvider;

    /**
     * True only while getTableCellEditorComponent configures the components. Stop and cancel
     * calls, and the linked editor's mode listener, do nothing while it is set.
     */
    protected boolean adjust;

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected final T comboBox;
    protected final QuantityUpDownModel spinnerModel;
    private final SpinnerTextFieldInputTracker textInputTracker;

    protected QuantityCellEditor(T comboBox) {
        super(comboBox);

        this.comboBox = comboBox;
        // Assumes the dropdown's spinner was built with a QuantityUpDownModel; this same model is
        // handed to the plain spinner below.
        this.spinnerModel = (QuantityUpDownModel) comboBox.getSpinner().getModel();

        UpDownSpinner<Number, LinkedQuantityMode, QuantityUpDownModel> nonComboBoxSpinner =
            UIName.set(new UpDownSpinner<>(spinnerModel),
                    "QuantityCellEditor.1");
        nonComboBoxCellEditor = new SpinnerCellEditor<>(nonComboBoxSpinner);

        orderEditingHelperProvider = new OrderEditingHelperProvider();

        // One border is shared by both components and the input tracker, so focus is drawn the
        // same way in either editor.
        TableFocusBorder focusBorder = new SeahorseTableFocusBorder();
        comboBox.setBorder(focusBorder);

        nonComboBoxSpinner.setBorder(focusBorder);

        JSpinner comboBoxSpinner = (JSpinner) comboBox.getEditor().getEditorComponent();
        textInputTracker = new SpinnerTextFieldInputTrackerFocusAware(focusBorder, comboBoxSpinner, nonComboBoxSpinner);
    }

    public Object getCellEditorValue() {
        // Both editors write to spinnerModel, so this value is correct whichever component was
        // shown.
        return spinnerModel.getValue();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The finally block clears the flag on the early return and on any exception, so later
        // stop and cancel calls are honored again.
        adjust = true;
        try {
            // Assumes the table is a NodeTable of orders; other tables make this cast throw.
            NodeTable<? extends OrderData> nodeTable = (NodeTable<? extends OrderData>) table;
            OrderData order = nodeTable.getEntity(row);
            int offset = nodeTable.getOffset(row);
            OrderEditingHelper editingHelper = orderEditingHelperProvider.getHelper(order);
            // Values that are not LinkedQuantity are treated as manual quantities.
            QuantityLink quantityLink = value instanceof LinkedQuantity ? ((LinkedQuantity) value).getQuantityLink() : QuantityLink.MAN;
            // A CdNodeTable supplies its context descriptor so the list is multiplied for that
            // context; other node tables use the helper's list as is.
            List<Double> predefinedQuantities = nodeTable instanceof CdNodeTable
                ? OrderEditorUtil.getMultipliedPredefinedQuantities(((CdNodeTable)nodeTable).getContextDescriptor(), quantityLink, editingHelper)
                : editingHelper.getPredefinedQuantities(quantityLink);
            double orderQuantity = order.getQuantity();
            // With no predefined quantities the plain spinner is used, seeded with the order's
            // quantity.
            if (predefinedQuantities.isEmpty()) {
                nonComboBoxCellEditor.configureSpinner(orderQuantity);
                return nonComboBoxCellEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
            }
            // The list is rebuilt on each edit because it depends on the row's order and quantity
            // link.
            comboBox.removeAllItems();
            for (Double quantity : predefinedQuantities) {
                // Manual quantities are shown as integers with separators; other links use their
                // own number format.
                FormattedValue fv = FormattedValue.getDouble(quantity, quantityLink == QuantityLink.MAN
                    ? DoubleFormat.INTEGER_SEPARATORS
                    : quantityLink.getDoubleFormat());
                comboBox.addItem(new QuantityComboBoxModel.PredefinedValue(fv));
            }
            // A value that is not a Number sets a null reference sign.
            spinnerModel.setReferenceSign(value instanceof Number ? Math.signum(((Number) value).doubleValue()) : null); // Signum of value must be in model
            comboBox.setSelectedItem(value); // Must be after setReferenceSign method
            // The mode button is disabled when isModeChangeEnabled rejects this order and row
            // offset.
            comboBox.getSpinner().setModeButtonDisabled(!isModeChangeEnabled(editingHelper, order, offset));
            OrderEntityColumnUtil.configureDropDown(comboBox, orderQuantity);
            return comboBox;
        } finally {
            adjust = false;
        }
    }

    /**
     * Sets the spinner step and clamps the bounds to both the user property and the order limits.
     * Example: property 500, helper maximum 1000 and minimum -2000 give a maximum of 500 and a
     * minimum of -500. The maximum is set before the minimum, and setting it also removes dropdown
     * items above it.
     */
    public void prepareEditor(ContextDescriptor cd, OrderEditingHelper editingHelper, QuantityLink quantityLink,
        OrderData order, boolean isQtyLocked)
    {
        OrderRulesSet type = editingHelper.getOrderRulesSet();
        setExtent(getExtent(cd, editingHelper, quantityLink, order, isQtyLocked, type));
        double maxQuantityProperty = UserProperties.get(cd, editingHelper.getMaxQuantityProperty(type, quantityLink));
        double maxValue = Math.min(maxQuantityProperty, editingHelper.getMaxOrderQuantity());
        double minValue = Math.max(-maxQuantityProperty, editingHelper.getMinOrderQuantity());
        setMaxValue(maxValue);
        setMinValue(minValue);
    }

    /**
     * A locked pair order steps by the absolute quantity of the leg that matches its first
     * instrument, never below 1. For example, a condition quantity of -3 gives 3 and 0.4 gives 1.
     * Otherwise position-percent links step by 0.1, CRYPTO_BIG by 0.1 and CRYPTO by 0.01, and all
     * other cases use the user's step property. These checks run in order, so the pair rule wins
     * over the rest.
     */
    private static Double getExtent(ContextDescriptor cd, OrderEditingHelper editingHelper, QuantityLink quantityLink,
        OrderData order, boolean isQtyLocked, OrderRulesSet type)
    {
        if (order.isPair() && isQtyLocked) {
            PairTradingCondition condition = order.getPairTradingCondition();
            // Instruments are compared by reference, not with equals.
            boolean isFirst = order.getLeg(0).getInstrument() == order.getPairTradingCondition().getFirstInstrument();
            double extent = Math.abs(isFirst ? condition.getFirstQuantity() : condition.getSecondQuantity());
            return Math.max(extent, 1.0);
        }
        if (quantityLink == QuantityLink.POSITION_PERCENT) {
            return 0.1;
        } else if (type == OrderRulesSet.CRYPTO_BIG) {
            return 0.1;
        } else if (type == OrderRulesSet.CRYPTO) {
            return 0.01;
        }
        return (double) UserProperties.get(cd, editingHelper.getQuantityStepProperty(type));
    }

    public boolean isTextInputInProgress() {
        return textInputTracker.isInputInProgress();
    }

    private void setExtent(Double extent) {
        spinnerModel.setExtent(extent);
    }

    private void setMaxValue(Double maxValue) {
        spinnerModel.setMaximum(maxValue);
        updateComboBoxItems(maxValue);
    }

    private void setMinValue(Double minValue) {
        spinnerModel.setMinimum(minValue);
    }

    @Override
    public boolean stopCellEditing() {
        // The tracker is reset before the adjust check, so it is cleared even for the dummy stops
        // during setup.
        textInputTracker.setInputInProgress(false);
        if (adjust)
            return true; // this is dummy result
        // Both components are committed because either one may be the active editor; the delegate
        // then ends editing and notifies listeners.
        comboBox.commitEdit();
        nonComboBoxCellEditor.stopCellEditing();
        return delegate.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        textInputTracker.setInputInProgress(false);
        if (adjust)
            return;
        super.cancelCellEditing();
    }

    /**
     * Removes every item larger than maxValue; items are read as Numbers. Example: a maximum of
     * 100 with items 50, 100 and 200 removes only 200.
     */
    private void updateComboBoxItems(double maxValue) {
        List<Object> itemsToRemove = new ArrayList<>();
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            Object item = comboBox.getItemAt(i);
            if (TosMath.compare(maxValue, ((Number) item).doubleValue()) == -1)
                itemsToRemove.add(comboBox.getItemAt(i));
        }
        if (!itemsToRemove.isEmpty()) {
            // Item listeners are detached while items are removed and the selection is restored,
            // so these changes fire no item events; they are then re-added in their first order.
            ItemListener[] listeners = comboBox.getItemListeners();
            for (ItemListener listener : listeners) {
                comboBox.removeItemListener(listener);
            }
            // The selection is saved first because removing items can change it.
            Object editItem = comboBox.getSelectedItem();
            itemsToRemove.forEach(comboBox::removeItem);
            comboBox.setSelectedItem(editItem);
            for (ItemListener listener : listeners) {
                comboBox.addItemListener(listener);
            }
        }
    }

    public static boolean isModeChangeEnabled(OrderEditingHelper editingHelper, OrderData order, int offset) {
        List<QuantityLink> quantityLinks = editingHelper.getQuantityLinks();
        // Mode change is allowed only at row offset 0, for orders that are not AMOUNT, and when
        // more than one quantity link exists.
        return offset == 0 && order.getType() != OrderType.AMOUNT && quantityLinks != null && quantityLinks.size() > 1;
    }

    /**
     * Rejects null, infinite and NaN values and values outside the long range. While side is
     * UNKNOWN any sign passes; otherwise the value's side must match.
     */
    public static class QuantityAcceptorImpl implements NonStrictQuantityUpDownModel.QuantityAcceptor {
        private OrderSide side = OrderSide.UNKNOWN;

        @Override
        public boolean doAccept(Number value) {
            return value != null && !Double.isInfinite(value.doubleValue()) && !Double.isNaN(value.doubleValue()) &&
                value.doubleValue() < Long.MAX_VALUE && value.doubleValue() > Long.MIN_VALUE &&
                (side == OrderSide.UNKNOWN || side == OrderSide.getOrderSide(value.doubleValue()));
        }
    }

    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        // The cast goes through Object to convert the spinner's UI to the SeahorseSpinnerUI type.
        return (SeahorseSpinnerUI) (Object) comboBox.getSpinner().getUI();
    }

    // static instances for quantity columns
    public static final QuantityCellEditor<DropDownWithSpinner<Number, Number, LinkedQuantityMode>> INSTANCE =
        new QtyCellEditor();

    /**
     * Shared editor for cells whose quantity can switch between link modes.
     */
    public static final QuantityCellEditor<LinkedQuantitySpinnerDropDown<Number>> LINKED_QTY_INSTANCE =
        new LinkedQtyCellEditor();

    /**
     * Plain variant whose spinner model accepts all values through ALL_ACCEPTOR.
     */
    private static class QtyCellEditor extends QuantityCellEditor<DropDownWithSpinner<Number, Number, LinkedQuantityMode>> {
        @SuppressWarnings({"unchecked", "rawtypes"})
        protected QtyCellEditor() {
            super(UIName.set(new QuantitySpinnerDropDown(new QuantityComboBoxModel(), new NonStrictQuantityUpDownModel(0.0, NonStrictQuantityUpDownModel.ALL_ACCEPTOR))
                    , "QuantityCellEditor.3"));
        }
    }

    /**
     * Remembers the table, row and column of the current edit so the mode-change listener knows
     * which cell to update.
     */
    private static class LinkedQtyCellEditor
        extends QuantityCellEditor<LinkedQuantitySpinnerDropDown<Number>> {
        private JTable table;
        private int row;
        private int column;

        protected LinkedQtyCellEditor() {
            super(UIName.set(new LinkedQuantitySpinnerDropDown<>(
            new NonStrictLinkedQuantityUpDownModel(0d, new QuantityAcceptorImpl()),
            new QuantityComboBoxModel()), "QuantityCellEditor.2"));
            comboBox.getSpinner()
                    .addModeChangeListener((spinner, newMode, oldMode) -> {
                        // Mode changes made during setup are ignored. A user's change first
                        // commits the quantity, then writes the new quantity link into the same
                        // cell.
                        if (!adjust)  {
                            stopCellEditing();
                            table.setValueAt(newMode.getQuantityLink(), row, column);
                        }
                    });
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The cell is stored before setup runs, so the listener never writes to a cell from an
            // older edit.
            this.table = table;
            this.row = row;
            this.column = column;
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
    }
}
