/*
 * Provides the table cell editor and renderer for a price-rule offset, shown as a drop-down of
 * preset offsets combined with a spinner whose mode button switches between the offset modes. Each
 * request for a component reads the row's entity: a locked price rule gets an empty label,
 * otherwise the spinner range, step, format and mode, plus (for editing) the preset list, are
 * rebuilt from the offset mode's column config. A user mode change ends the edit and writes the
 * new offset mode into the cell last prepared, whose coordinates are kept in instance fields.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.util.EventController;
import com.fenvetro.tos.math.analysis.AnalysisPriceRule;
import com.fenvetro.tos.math.analysis.AnalysisPriceRuleOffsetMode;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.seahorselaf.commonui.spinner.SeahorseSpinnerUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeChangeListener;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.TwoStageCellEditor;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.columns.SpinnerTextFieldInputTracker;
import com.fenvetro.tos.ui.user.util.legacy.DropDownWithSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DoubleUpDownSpinnerModel;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.Component;
import java.awt.event.ItemListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class AnalysisPriceOffsetCellEditor extends DefaultCellEditor implements TwoStageCellEditor, TableCellRenderer {

    private static final long serialVersionUID = 1089900594303574651L;

    /**
     * Editor and renderer are separate instances, so painting other cells with the renderer does
     * not overwrite the table, row and column the editor remembers.
     */
    public static final TableCellEditor INSTANCE = new AnalysisPriceOffsetCellEditor();
    public static final TableCellRenderer RENDERER_INSTANCE = new AnalysisPriceOffsetCellEditor();

    private final DropDownWithSpinner<Number, Number, AnalysisPriceOffsetSpinnerModeWrapper> comboBox;
    private final AnalysisPriceOffsetUpDownModel spinnerModel;

    /**
     * Entered and left around each component setup so the mode listener can tell programmatic mode
     * selection from a user click.
     */
    protected final EventController eventController = new EventController();

    private final SpinnerTextFieldInputTracker textInputTracker;

    /**
     * Cell last prepared by getComponent; the mode listener writes there, and these stay null/zero
     * until a non-locked cell has been prepared.
     */
    private JTable table;
    private int row;
    private int column;

    public AnalysisPriceOffsetCellEditor() {
        this(createCombobox());
    }

    @SuppressWarnings("unchecked")
    private AnalysisPriceOffsetCellEditor(DropDownWithSpinner<Number, Number, AnalysisPriceOffsetSpinnerModeWrapper> comboBox) {
        super(comboBox);
        this.comboBox = comboBox;
        final CustomSpinner<Number, AnalysisPriceOffsetSpinnerModeWrapper> spinner = comboBox.getSpinner();
        spinner.setModeListModel(AnalysisPriceOffsetSpinnerModeWrapper.SPINNER_MODES);
        spinner.addModeChangeListener(new SpinnerModeChangeListener<AnalysisPriceOffsetSpinnerModeWrapper>() {
            @Override
            public void spinnerModeChanged(final CustomSpinner<?, ?> changedSpinner, final AnalysisPriceOffsetSpinnerModeWrapper newMode,
                                           final AnalysisPriceOffsetSpinnerModeWrapper oldMode) {
                // Skipped while getComponent is preparing the spinner, since prepareComponent
                // itself selects a mode and that must not be written back as an edit.
                if (!eventController.busy()) {
                    if (table != null) {
                        // The edit is ended first so the pending number is committed before the
                        // cell receives the new offset mode.
                        stopCellEditing();
                        table.setValueAt(newMode.getOffsetMode(), row, column);
                    }
                }
            }
        });
        textInputTracker = new SpinnerTextFieldInputTracker(spinner);
        // The cast holds because createCombobox builds the drop-down with an
        // AnalysisPriceOffsetUpDownModel, which keeps format, step and range settable from
        // prepareSpinnerModel.
        spinnerModel = (AnalysisPriceOffsetUpDownModel) spinner.getModel();
        comboBox.setBorder(BorderFactory.createEmptyBorder());
    }

    @SuppressWarnings("unchecked")
    private static DropDownWithSpinner<Number, Number, AnalysisPriceOffsetSpinnerModeWrapper> createCombobox() {
        return UIName.set(
                new DropDownWithSpinner<Number, Number, AnalysisPriceOffsetSpinnerModeWrapper>(
                        new AnalysisPriceOffsetUpDownModel(), new DefaultComboBoxModel<Number>()),
                "AnalysisPriceOffsetCellEditor.1");
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        return getComponent(table, value, isSelected, row, column, true);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return getComponent(table, value, isSelected, row, column, false);
    }

    public boolean isTextInputInProgress() {
        return textInputTracker.isInputInProgress();
    }

    /**
     * Both stop and cancel clear the text-input flag before ending the edit, so
     * isTextInputInProgress reports false once editing is over.
     */
    @Override
    public boolean stopCellEditing() {
        textInputTracker.setInputInProgress(false);
        return super.stopCellEditing();
    }

    @Override
    public void cancelCellEditing() {
        textInputTracker.setInputInProgress(false);
        super.cancelCellEditing();
    }

    /**
     * Renderer calls pass isEditor false, so the preset list is rebuilt only when editing starts,
     * not on every paint.
     */
    private Component getComponent(JTable table, Object value, boolean isSelected, int row, int column, boolean isEditor) {
        final PriceSliceEntity entity = getEntity(table, row);
        final AnalysisPriceRule priceRule = entity.getPriceRule();
        final AnalysisPriceRule.PriceMode priceMode = priceRule.getPriceMode();
        // A locked rule returns a fresh empty label without touching the shared combo box or the
        // remembered cell.
        if (priceMode == AnalysisPriceRule.PriceMode.LOCKED) {
            return UIName.set(new JLabel(), "AnalysisPriceOffsetCellEditor.2");
        }

        this.table = table;
        this.row = row;
        this.column = column;

        try {
            eventController.enter();
            prepareComponent(entity, priceRule, value, isEditor);
            // The delegate of DefaultCellEditor pushes the cell value into the combo box here,
            // after prepareComponent has set format and mode.
            final Component editor =
                    super.getTableCellEditorComponent(table, value, isSelected, row, column);
            comboBox.setColorSchemeGetter(SeahorseTableDefaults.TABLE_CELL_EDITABLE_COMBOBOX_COLOR_SCHEME_GETTER);
            comboBox.getSpinner().setColorSchemeGetter(SeahorseTableDefaults.TABLE_SPINNER_COLOR_SCHEME_GETTER);
            return editor;
        } finally {
            eventController.leave();
        }
    }

    /**
     * The table must be a NodeTable whose row entity is a PriceSliceEntity, otherwise the casts
     * throw ClassCastException.
     */
    private static PriceSliceEntity getEntity(JTable table, int row) {
        return (PriceSliceEntity) ((NodeTable) table).getEntity(row);
    }

    private void prepareComponent(PriceSliceEntity entity, AnalysisPriceRule priceRule, Object value, boolean isEditor) {
        final AnalysisPriceRuleOffsetMode offsetMode = priceRule.getOffsetMode();
        final DoubleFormat format = AnalysisPriceRuleColumnConfig.getFormat(offsetMode);
        prepareSpinnerModel(entity, offsetMode, format);
        comboBox.getSpinner().setSelectedMode(getWrapperForMode(offsetMode));
        if (isEditor) {
            prepareCombobox(offsetMode, format);
        }
        // A null cell value clears the selection; a Double is wrapped with the mode's format, for
        // example 5.0 in PERCENT mode using the percent offset format.
        if (value == null) {
            comboBox.setSelectedItem(null);
        } else {
            comboBox.setSelectedItem(FormattedValue.getDouble((Double) value, format));
        }
    }

    /**
     * Linear search over the four wrappers; because the column config requires every offset mode
     * constant and holds exactly these four, only a null mode reaches the exception.
     */
    private static AnalysisPriceOffsetSpinnerModeWrapper getWrapperForMode(AnalysisPriceRuleOffsetMode offsetMode) {
        int size = AnalysisPriceOffsetSpinnerModeWrapper.SPINNER_MODES.getSize();
        for (int i = 0; i < size; i++) {
            AnalysisPriceOffsetSpinnerModeWrapper wrapper = AnalysisPriceOffsetSpinnerModeWrapper.SPINNER_MODES.getElementAt(i);
            if (wrapper.getOffsetMode() == offsetMode) {
                return wrapper;
            }
        }
        throw new IllegalArgumentException("Unexpected offsetMode: " + offsetMode);
    }

    private void prepareSpinnerModel(PriceSliceEntity entity, AnalysisPriceRuleOffsetMode offsetMode, DoubleFormat format) {
        double extent = AnalysisPriceRuleColumnConfig.getExtent(offsetMode);
        // In DOLLAR mode the step becomes the symbol's tick size instead of the configured 1.0;
        // without a symbol the config step stays.
        if (offsetMode == AnalysisPriceRuleOffsetMode.DOLLAR) {
            String symbol = entity.getSymbol();
            if (symbol != null) {
                extent = SymbolUtil.getTickSize(symbol);
            }
        }
        spinnerModel.setExtent(Double.valueOf(extent));
        spinnerModel.setMaximum(AnalysisPriceRuleColumnConfig.getMax(offsetMode));
        spinnerModel.setMinimum(AnalysisPriceRuleColumnConfig.getMin(offsetMode));
        spinnerModel.setFormat(format);
    }

    private void prepareCombobox(AnalysisPriceRuleOffsetMode offsetMode, DoubleFormat format) {
        // Item listeners are detached while the list is rebuilt so removeAllItems and addItem do
        // not fire selection events, then reattached in the same order.
        ItemListener[] listeners = comboBox.getItemListeners();
        for (ItemListener listener : listeners) {
            comboBox.removeItemListener(listener);
        }
        comboBox.removeAllItems();
        for (double doubleValue : AnalysisPriceRuleColumnConfig.getPredefinedValues(offsetMode)) {
            comboBox.addItem(FormattedValue.getDouble(doubleValue, format));
        }
        // The drop-down shows every preset without scrolling, for example 9 rows in PERCENT mode
        // and 11 in DOLLAR mode.
        comboBox.setMaximumRowCount(comboBox.getItemCount());
        for (ItemListener listener : listeners) {
            comboBox.addItemListener(listener);
        }
    }

    /**
     * Returns spinner ui of the cell editor.
     * If price mode is <code>locked</code> null value is returned.
     *
     * @return spinner ui
     */
    public SeahorseSpinnerUI getSpinnerUI(JTable table, int row, int column) {
        final AnalysisPriceRule priceRule = getEntity(table, row).getPriceRule();
        return priceRule.getPriceMode() == AnalysisPriceRule.PriceMode.LOCKED ? null
                : (SeahorseSpinnerUI) (Object) comboBox.getSpinner().getUI();
    }

    /**
     * Spinner model that parses and displays offsets with the current mode's DoubleFormat, which
     * stays null until setFormat is called.
     */
    private static class AnalysisPriceOffsetUpDownModel extends DoubleUpDownSpinnerModel {

        private DoubleFormat format;

        AnalysisPriceOffsetUpDownModel() {
            // Starts at 0 with an unbounded range and a zero step; prepareSpinnerModel replaces
            // step, maximum and minimum for each cell.
            super(0., -Double.MAX_VALUE, Double.MAX_VALUE, 0.);
        }

        public void setFormat(DoubleFormat format) {
            this.format = format;
        }

        @Override
        public Double stringToValue(String trim) throws ParseException {
            String text = trim.trim();
            if (text.isEmpty()) {
                // Blank text is left to the base model; any other text goes through the format,
                // and a NumberFormatException becomes a ParseException at offset 0.
                return super.stringToValue(text);
            }
            try {
                return format.parse(text);
            } catch (NumberFormatException e) { // NOSONAR
                throw new ParseException(e.getMessage(), 0);
            }
        }

        @Override
        public String valueToDisplay(Object value) throws ParseException {
            // Returns an empty string for a null value or before any format is set, instead of
            // throwing.
            return value != null && format != null ? FormattedValue.getDouble((Double) value, format).toString() : "";
        }

        /**
         * Unlike valueToDisplay this formats the raw double without the FormattedValue wrapper and
         * expects both value and format to be non-null.
         */
        public String valueToEdit(Object value) throws ParseException {
            return format.format(((Double) value).doubleValue());
        }
    }
}
