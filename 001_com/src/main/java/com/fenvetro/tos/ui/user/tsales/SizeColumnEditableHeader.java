/*
 * Shows and edits the size filter of a time-and-sales table through a combo box in the Size column
 * header. The rendered combo holds one item, the current minimum, and its text is built from the
 * min and max of the table it last painted. The editing combo lists the all-sizes entry, the
 * table's predefined minimums and the custom-filter entry, with sentinel items as separators. A
 * predefined pick sets the minimum in the table's quantity filter manager and clears the maximum.
 * The custom entry opens a popup whose checkbox-guarded min and max spinners write to the same
 * manager on every change.
 */
package com.fenvetro.tos.ui.user.tsales;

import static com.fenvetro.tos.clientbase.util.componentnaming.UIName.set;
import static com.fenvetro.tos.localizer.LocalizerHook.getString_u;
import static com.fenvetro.tos.math.TosMath.compare;
import static java.lang.String.format;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.controls.popup.DetailsPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.SpinnerModeInterface;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableHeaderBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.ui.user.util.legacy.UpDownSpinner;
import com.fenvetro.tos.ui.user.util.legacy.updown.model.DoubleUpDownSpinnerModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor for Size column header.
 */
public class SizeColumnEditableHeader extends JComboEditableColumnHeader<Double> {
    /**
     * Title of the popup that holds the custom min/max panel.
     */
    private static final String DEFINE_CUSTOM_QUANTITY_FILTER_TITLE =
        getString_u("userbase.tsales.SizeColumnEditableHeader.DefineCustomQuantityFilterTitle",
                "Define custom quantity filter");
    /**
     * Symbols passed as %c or %s arguments into the header text templates below.
     */
    private static final char GREAT_OR_EQ = '\u2265';
    private static final char LESS_OR_EQ = '\u2264';
    /**
     * Sentinel items mixed in with real sizes. SEPARATOR and CUSTOM_FILTER_OPTION are recognized
     * by identity (==), so only these exact instances count. ALL_SIZES_OPTION is matched by equals
     * and is also written to the manager as a plain minimum of zero.
     */
    static final Double ALL_SIZES_OPTION = 0.;
    static final Double SEPARATOR = -666.;
    static final Double CUSTOM_FILTER_OPTION = -667.;

    public static final String SIZE = getString_u("userbase.tsales.SizeColumnEditableHeader.Size", "Size");
    public static final String SHOW_ALL_SIZES = getString_u("userbase.tsales.SizeColumnEditableHeader.ShowAllSizes",
            "Show All Sizes");
    public static final String CUSTOM_SIZE_FILTER = getString_u(
            "userbase.tsales.SizeColumnEditableHeader.CustomSizeFilter", "Custom Size Filter...");
    public static final String SHOW_GREATER_THAN_OR_EQUAL_TO = getString_u(
            "userbase.tsales.SizeColumnEditableHeader.ShowGreaterThanOrEqualTo", "Show Greater Than or Equal To %s");
    /**
     * Takes the symbol and then the value. It is used for the closed combo only while no table has
     * been rendered yet.
     */
    public static final String TIME_SALES_GREAT_OR_EQ = getString_u(
            "userbase.tsales.SizeColumnEditableHeader.TimeSalesAbbr", "TS %1$s %2$s");

    /**
     * Takes min, symbol, max; for example min 100 and max 5000 give "100 ≤ TS ≤ 5k".
     */
    public static final String TIME_SALES_ABBR_TEMPLATE = getString_u(
            "userbase.tsales.SizeColumnEditableHeader.TimeSalesAbbrTemplate",
            "%1$s %2$c TS %2$c %3$s");
    public static final String TIME_SALES_C_S = getString_u("userbase.tsales.SizeColumnEditableHeader.TimeSalesCS",
            "TS %1$c %2$s");
    public static final String KILO_ABBR = getString_u("userbase.tsales.SizeColumnEditableHeader.KiloAbbr", "k");

    private static final String MAX = getString_u("userbase.tsales.CustomQuantityControl.Max", "Max:");
    private static final String MIN = getString_u("userbase.tsales.CustomQuantityControl.Min", "Min:");

    /**
     * Preferred width of a label holding a wide sample header text, about the longest the closed
     * combo shows.
     */
    public static int getMinWidth() {
        return set(new JLabel(format("100k %1$s TS %2$s 100k", GREAT_OR_EQ, GREAT_OR_EQ)), "SizeColumnEditableHeader.1")
                .getPreferredSize().width;
    }

    /**
     * Set on each render and read by getComboBoxText to reach the filter manager. It stays null
     * until the first header paint.
     */
    private TimeSalesTable currentRenderedTable;

    /**
     * One border shared across renders and re-adjusted for whichever table and column is being
     * painted.
     */
    private final SeahorseTableHeaderBorder headerBorder = new SeahorseTableHeaderBorder();

    @Override
    public JComponent getHeaderEditor(final TimeSalesTable table) {
        // Rebuilds every item on each call, so changes to the predefined list show up the next
        // time the editor opens.
        editor.removeAllItems();
        editor.addItem(ALL_SIZES_OPTION);
        editor.addItem(SEPARATOR);
        final Collection<Double> predefinedQuantities = table.getQuantityFilterManager().getPredefinedMinQuantities();
        for (final Double quantity : predefinedQuantities) {
            editor.addItem(quantity);
        }
        // The second separator is added only when predefined entries exist, so two separators
        // never sit next to each other.
        if (!predefinedQuantities.isEmpty()) {
            editor.addItem(SEPARATOR);
        }
        editor.addItem(CUSTOM_FILTER_OPTION);

        final TimeSalesQuantityFilterManager quantityFilterManager = table.getQuantityFilterManager();
        final Object selectedItem;
        // A predefined filter selects its minimum, or the all-sizes entry when the minimum is
        // null. Any other filter state selects the custom entry.
        if (quantityFilterManager.isPredefinedFilter()) {
            final Double minQuantity = quantityFilterManager.getMinQuantity();
            selectedItem = minQuantity == null ? ALL_SIZES_OPTION : minQuantity;
        } else {
            selectedItem = CUSTOM_FILTER_OPTION;
        }
        editor.getModel().setSelectedItem(selectedItem);
        reRegisterListener(table);
        return editor;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {
        // A table of another type trips the assertion when assertions are enabled. Otherwise the
        // cast below throws ClassCastException.
        if (table instanceof TimeSalesTable) {
            currentRenderedTable = (TimeSalesTable) table;
        } else {
            assert false;
        }
        // The renderer holds a single item. Its displayed text comes from getComboBoxText with
        // inDropdown false, which reads both min and max from currentRenderedTable.
        renderer.removeAllItems();
        final Double minQuantity = ((TimeSalesTable) table).getQuantityFilterManager().getMinQuantity();
        renderer.addItem(minQuantity == null ? ALL_SIZES_OPTION : minQuantity);
        renderer.setBorder(headerBorder);
        // Adjusted after being set, so the border is fitted to this table and column before
        // painting.
        headerBorder.adjust(table, column);
        return renderer;
    }

    @Override
    protected void handlePopupClick(final TimeSalesTable table, final JComboBox<Double> comboBox, Object selectedItem) {
        // Clicking a separator acts like choosing the all-sizes entry.
        if (selectedItem == SEPARATOR) {
            selectedItem = ALL_SIZES_OPTION;
        }
        if (selectedItem != CUSTOM_FILTER_OPTION) {
            // Parsing toString of the Double gives back its value, so the all-sizes entry stores
            // 0. Clearing the max makes any predefined pick a pure minimum filter.
            table.getQuantityFilterManager().setMinQuantity(Double.parseDouble(selectedItem.toString()));
            table.getQuantityFilterManager().setMaxQuantity(null);
            stopCellEditing(table);
        } else {
            // The filter is not changed here. The popup's controls write it once the user acts,
            // and the popup is opened through Threads.invokeLater rather than inside this handler.
            Threads.invokeLater(new Runnable() {
                @Override
                public void run() {
                    defineCustomQuantityFilter(comboBox, table);
                }
            });
        }
    }

    @Override
    protected ListCellRenderer<? super Double> createComboBoxRenderer() {
        return set(new DefaultListCellRenderer() {

            private final JSeparator separator = set(new JSeparator(JSeparator.HORIZONTAL),
                    "SizeColumnEditableHeader.11");

            @Override
            public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
                    final boolean isSelected, final boolean cellHasFocus) {
                // -1 makes JList size each row from its renderer, so separator rows and text rows
                // each get their own height.
                list.setFixedCellHeight(-1);
                if (value == SEPARATOR) {
                    return separator;
                }
                // Swing passes index -1 when painting the closed combo's display area, so a value
                // of 0 or more means a row of the open list.
                final boolean inDropdown = index >= 0;
                final String text = getComboBoxText(value, inDropdown);
                // In the closed combo, filter texts are right-aligned, while the plain "Size" text
                // stays left-aligned.
                setHorizontalAlignment(inDropdown || SizeColumnEditableHeader.SIZE.equals(text) ? LEFT : RIGHT);
                return super.getListCellRendererComponent(list, text, index, isSelected, hasFocus());
            }
        }, "SizeColumnEditableHeader.9");
    }

    @Override
    protected String getComboBoxToolTipText(final Double value) {
        return getComboBoxText(value, false);
    }

    /**
     * Example: the list row for 5000 gives "Show Greater Than or Equal To 5k". In the closed combo
     * with min 100 and no max the result is "TS ≥ 100"; with a zero or null min and no max it is
     * "Size". Within the list, the two sentinels get fixed labels instead.
     */
    private String getComboBoxText(final Object value, final boolean inDropdown) {
        if (inDropdown && ALL_SIZES_OPTION.equals(value)) {
            return SHOW_ALL_SIZES;
        } else if (inDropdown && (value == CUSTOM_FILTER_OPTION)) {
            return CUSTOM_SIZE_FILTER;
        }
        Object valueToUse = value;
        if (value instanceof Number) {
            valueToUse = convertToHumanReadable((Number)value);
        }
        if (inDropdown) {
            return format(SHOW_GREATER_THAN_OR_EQUAL_TO, valueToUse);
        } else if (currentRenderedTable == null) {
            return format(TIME_SALES_GREAT_OR_EQ, GREAT_OR_EQ, valueToUse);
        }
        final TimeSalesQuantityFilterManager filterManager = currentRenderedTable.getQuantityFilterManager();
        final Double min = filterManager.getMinQuantity();
        final Double max = filterManager.getMaxQuantity();
        // A minimum of zero counts as no minimum, the same as null, so the all-sizes choice falls
        // through to the max-only or plain "Size" cases.
        if (min != null && !TosMath.equals(0.0, min.doubleValue()) && max != null) {
            return format(TIME_SALES_ABBR_TEMPLATE, convertToHumanReadable(min), LESS_OR_EQ, convertToHumanReadable(max));
        } else if (min != null && !TosMath.equals(0.0, min.doubleValue())) {
            return format(TIME_SALES_C_S, GREAT_OR_EQ, convertToHumanReadable(min));
        } else if (max != null) {
            return format(TIME_SALES_C_S, LESS_OR_EQ, convertToHumanReadable(max));
        }
        return SIZE;
    }

    /**
     * Truncates to int first, so 2500.9 gives "2500", 3000 gives "3k" and 0 gives "0k".
     */
    private String convertToHumanReadable(final Number number) {
        final int intValue = number.intValue();
        return intValue % 1000 == 0 ? intValue / 1000 + KILO_ABBR : String.valueOf(intValue);
    }

    /**
     * Builds a new panel on each call, seeded from the manager's current min and max.
     */
    private void defineCustomQuantityFilter(final JComponent parent, final TimeSalesTable table) {
        final CustomQuantityControl popupPanel = new CustomQuantityControl(table);
        final DetailsPopupMenu popupMenu = set(new DetailsPopupMenu(DEFINE_CUSTOM_QUANTITY_FILTER_TITLE, popupPanel),
                "SizeColumnEditableHeader.2");
        SeahorsePopupUtil.popup(popupMenu, parent);
    }

    /**
     * Two rows, each a checkbox, label and spinner. Each spinner bounds the other: the min
     * spinner's maximum follows the max value and the max spinner's minimum follows the min value,
     * so the two cannot cross while both are active.
     */
    private class CustomQuantityControl extends CustomPanel {
        private final JCheckBox maxQtyCheckBox = set(new JCheckBox(), "SizeColumnEditableHeader.13");
        private final JLabel maxQtyLabel = set(new JLabel(MAX), "SizeColumnEditableHeader.5");
        private final DoubleUpDownSpinnerModel maxQtyModel = new DoubleUpDownSpinnerModel(10.0, 0.0,
                Long.MAX_VALUE, 1e6);
        private final UpDownSpinner<Double, SpinnerModeInterface, DoubleUpDownSpinnerModel> maxQtyControl =
                set(new UpDownSpinner(maxQtyModel), "SizeColumnEditableHeader.10");
        private final JCheckBox minQtyCheckBox = set(new JCheckBox(), "SizeColumnEditableHeader.14");
        private final JLabel minQtyLabel = set(new JLabel(MIN), "SizeColumnEditableHeader.12");
        /**
         * Built from maxQtyModel.getMaximum(), so this field must stay declared after maxQtyModel.
         */
        private final DoubleUpDownSpinnerModel minQtyModel = new DoubleUpDownSpinnerModel(10.0, 0.,
                maxQtyModel.getMaximum(), 0.);
        private final UpDownSpinner<Double, SpinnerModeInterface, DoubleUpDownSpinnerModel> minQtyControl =
                set(new UpDownSpinner(minQtyModel), "SizeColumnEditableHeader.8");
        
        private final TimeSalesTable timeSalesTable;

        private CustomQuantityControl(final TimeSalesTable table) {
            super();
            timeSalesTable = table;
            init();
            layoutContent();
        }

        private void init() {
            initMinQtyControls();
            initMaxQtyControls();
        }

        private void initMinQtyControls() {
            final TimeSalesQuantityFilterManager quantityFilterManager = timeSalesTable.getQuantityFilterManager();
            final Double minQuantity = quantityFilterManager.getMinQuantity();
            final Double maxQuantity = quantityFilterManager.getMaxQuantity();

            if (minQuantity != null) {
                maxQtyModel.setMinimum(minQuantity);
                minQtyModel.setValue(minQuantity);
            }

            // The min row is on when a minimum exists or when no filter is set at all. It starts
            // off only for a max-only filter; for example min null and max 500 leaves it
            // unchecked.
            final boolean enable = (minQuantity != null) || maxQuantity == null;
            minQtyCheckBox.setSelected(enable);
            minQtyControl.setEnabled(enable);
            minQtyLabel.setEnabled(enable);
            minQtyCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    final boolean minValueEnabled = minQtyCheckBox.isSelected();
                    // Re-enabling the minimum first clamps it down to the current maximum, so the
                    // bounds stay ordered.
                    if (minValueEnabled && compare(minQtyModel.getValue(), maxQtyModel.getValue()) > 0) {
                        minQtyModel.setValue(maxQtyModel.getValue());
                    }
                    minQtyControl.setEnabled(minValueEnabled);
                    minQtyLabel.setEnabled(minValueEnabled);
                    // Unchecking the min drops the max spinner's lower bound back to zero, and
                    // storing null removes the minimum from the filter.
                    maxQtyModel.setMinimum(minValueEnabled ? minQtyModel.getValue() : 0.);
                    quantityFilterManager.setMinQuantity(minValueEnabled ? minQtyModel.getValue() : null);
                    stopCellEditing(timeSalesTable);
                }
            });

            minQtyModel.setExtent(quantityFilterManager.getQuantityStep());

            // Each spin writes straight to the manager, so the table filters live without any
            // confirm step.
            minQtyControl.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(final ChangeEvent e) {
                    final DoubleUpDownSpinnerModel minValue = minQtyModel;
                    maxQtyModel.setMinimum(minValue.getValue());
                    quantityFilterManager.setMinQuantity(minQtyModel.getValue());
                    stopCellEditing(timeSalesTable);
                    // Refreshes the header so the rendered combo re-reads the new min and max.
                    timeSalesTable.getTableHeader().updateUI();
                }
            });
        }

        private void initMaxQtyControls() {
            final TimeSalesQuantityFilterManager quantityFilterManager = timeSalesTable.getQuantityFilterManager();
            final Double maxQuantity = quantityFilterManager.getMaxQuantity();
            // The max row is on only when a maximum already exists; its value also caps the min
            // spinner.
            maxQtyCheckBox.setSelected(maxQuantity != null);
            maxQtyControl.setEnabled(maxQuantity != null);
            maxQtyLabel.setEnabled(maxQuantity != null);
            if (maxQuantity != null) {
                minQtyModel.setMaximum(quantityFilterManager.getMaxQuantity());
                maxQtyModel.setValue(maxQuantity);
            }

            maxQtyCheckBox.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    final boolean maxValueEnabled = maxQtyCheckBox.isSelected();
                    // Re-enabling the maximum raises it to the current minimum if it lies below
                    // it.
                    if (maxValueEnabled && compare(minQtyModel.getValue(), maxQtyModel.getValue()) > 0) {
                        maxQtyModel.setValue(minQtyModel.getValue());
                    }
                    maxQtyControl.setEnabled(maxValueEnabled);
                    maxQtyLabel.setEnabled(maxValueEnabled);
                    // While the max is off, the min spinner's ceiling is reset to 1e6 and the
                    // stored maximum is cleared.
                    minQtyModel.setMaximum(maxValueEnabled ? maxQtyModel.getValue() : 1e6);
                    quantityFilterManager.setMaxQuantity(maxValueEnabled ? maxQtyModel.getValue() : null);
                    stopCellEditing(timeSalesTable);
                }
            });

            maxQtyModel.setExtent(quantityFilterManager.getQuantityStep());

            maxQtyControl.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(final ChangeEvent e) {
                    // Keeps the min spinner's ceiling equal to the new maximum before storing it.
                    minQtyModel.setMaximum(maxQtyModel.getValue());
                    quantityFilterManager.setMaxQuantity(maxQtyModel.getValue());
                    stopCellEditing(timeSalesTable);
                    timeSalesTable.getTableHeader().updateUI();
                }
            });
        }

        private void layoutContent() {
            // Stacks the min row above the max row. Each row keeps checkbox and label together on
            // the left and the spinner in the remaining width.
            setLayout(new SeahorseVerticalLineLayout(0.4f));

            final JPanel min = set(new JPanel(new BorderLayout()), "SizeColumnEditableHeader.6");
            minQtyLabel.setBorder(new SeahorseEmptyBorder(0, 0.4f, 0, 0.4f));
            final JPanel minCheckbox = set(new JPanel(new OneLineFlowLayout()), "SizeColumnEditableHeader.3");
            minCheckbox.add(minQtyCheckBox);
            minCheckbox.add(minQtyLabel);
            min.add(minCheckbox, BorderLayout.WEST);
            min.add(minQtyControl, BorderLayout.CENTER);

            final JPanel max = set(new JPanel(new BorderLayout()), "SizeColumnEditableHeader.7");
            maxQtyLabel.setBorder(new SeahorseEmptyBorder(0, 0.4f, 0, 0.4f));
            final JPanel maxCheckbox = set(new JPanel(new OneLineFlowLayout()), "SizeColumnEditableHeader.4");
            maxCheckbox.add(maxQtyCheckBox);
            maxCheckbox.add(maxQtyLabel);
            max.add(maxCheckbox, BorderLayout.WEST);
            max.add(maxQtyControl, BorderLayout.CENTER);

            add(min);
            add(max);

            setLayoutSizeSchemeGetter(new FixedResourceGetter(
                        new LayoutSizeSchemeImpl(new FontSizeDimension(16f, null))));
        }
    }
}
