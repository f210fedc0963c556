/*
 * Lists documents awaiting acceptance in a three-column table below an "Agree to all" checkbox: an
 * agreement checkbox, the title, and an arrow marking the document being viewed. Check state lives
 * in the shared MultiSelectionModel. The table model reads and writes it, and selection-change
 * listeners repaint the table and resync the master checkbox. Which document is viewed is separate
 * state, the table model's selected index, driven by row selection through valueChanged and read
 * back by getSelectedDocument. updatePanel must be called to copy the model's elements into the
 * table before rows show real data.
 */
package com.fenvetro.tos.ui.user.disclosures;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.disclosures.DisclosureDocument;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.TableSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.user.columns.ColumnHelper;
import com.fenvetro.tos.ui.user.columns.SwitchableCheckBoxRenderer;
import com.fenvetro.tos.ui.user.util.selection.MultiSelectionModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Document list and document viewing area are synchronized. When a user clicks on a document title,
 * it is selected and represented in the viewing area.
 */
public class DisclosuresToAcceptListPanel extends CustomPanel implements LAFAware {

    /**
     * Used both as the row height in the table's size scheme and, converted to pixels through the
     * look-and-feel font size resolver, as the checkbox column width.
     */
    private static final float TABLE_ROW_HEIGHT = 2.3f;

    private final JTable table;
    private final JCheckBox allSelector;
    private final SeahorseCharacterIcon arrowIcon;

    /**
     * Shared with the owner; holds the document list and each document's agreed state.
     */
    private final MultiSelectionModel<DisclosureDocument> documentsModel;

    /**
     * Initialized at declaration, so it already exists when the constructor passes it to
     * initTable.
     */
    private final DisclosureToAcceptTableModel disclosuresTableModel = new DisclosureToAcceptTableModel();

    public DisclosuresToAcceptListPanel(MultiSelectionModel<DisclosureDocument> documentsModel) {
        table = initTable(disclosuresTableModel);
        configureColumns();

        arrowIcon = SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_EAST);
        allSelector = UIName.set(new JCheckBox("Agree to all"), "DisclosuresToAcceptListPanel.1");
        allSelector.setFocusable(false);

        this.documentsModel = documentsModel;
        this.documentsModel.addSelectionChangeListener(table::repaint);
        // Ticking or unticking the master box sets every document's agreed state at once.
        allSelector.addActionListener(ae -> documentsModel.setAllSelected(allSelector.isSelected()));

        // Keeps the master box in step: after any change it becomes checked only when every
        // document is agreed. JCheckBox.setSelected fires no ActionEvent, so this does not loop
        // back into setAllSelected.
        documentsModel.addSelectionChangeListener(() -> allSelector.setSelected(documentsModel.isAllSelected()));

        createLayout();
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        // Registers on the table's own selection model, the same source that valueChanged checks
        // events against.
        table.getSelectionModel().addListSelectionListener(listener);
    }

    private static JTable initTable(DisclosureToAcceptTableModel tableModel) {
        final CustomTableImpl table = UIName.set(new CustomTableImpl(tableModel), "DisclosuresToAcceptListPanel.2");
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(false);
        table.setTableHeader(null);
        table.setFocusable(false);

        // Row height comes from a fixed size scheme built from TABLE_ROW_HEIGHT rather than from a
        // pixel row height.
        table.setSizeSchemeGetter(new FixedResourceGetter<>(new TableSizeSchemeImpl(TABLE_ROW_HEIGHT, true)));

        return table;
    }

    private void configureColumns() {
        TableColumn checkboxColumn = table.getColumnModel().getColumn(0);

        // The renderer and editor use separate right-aligned checkbox instances. The editor's
        // Boolean is written back through setValueAt.
        final SwitchableCheckBoxRenderer renderer = UIName.set(new SwitchableCheckBoxRenderer(createRightAlignedCheckBox()),
            "DisclosuresToAcceptListPanel.4");
        checkboxColumn.setCellRenderer(renderer);
        checkboxColumn.setCellEditor(
            new DefaultCellEditor(UIName.set(createRightAlignedCheckBox(), "DisclosuresToAcceptListPanel.5")));
    }

    private static JCheckBox createRightAlignedCheckBox() {
        final JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.RIGHT);
        return checkBox;
    }

    private void createLayout() {
        setLayout(new BorderLayout());

        final JScrollPane disclosuresTablePane = UIName.set(
            new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),
            "DisclosuresToAcceptListPanel.3");
        // Each unit scroll step moves the view by 10 pixels.
        disclosuresTablePane.getVerticalScrollBar().setUnitIncrement(10);
        disclosuresTablePane.setBorder(MultipleDisclosuresViewPanel.LINE_BORDER);

        final JPanel allSelectorPanel = UIName.set(new JPanel(new FlowLayout(FlowLayout.LEFT)),
            "DisclosuresToAcceptListPanel.6");
        allSelectorPanel.setBorder(MultipleDisclosuresViewPanel.LINE_BORDER);
        allSelectorPanel.add(allSelector);
        // The selector strip and this panel both take the table's background so all three areas
        // match.
        allSelectorPanel.setBackground(table.getBackground());
        setBackground(table.getBackground());

        add(allSelectorPanel, BorderLayout.NORTH);
        add(disclosuresTablePane, BorderLayout.CENTER);
    }

    /**
     * Reloads the document list from the documents model.
     */
    public void updatePanel() {
        // Also resets the viewed document to the first row.
        disclosuresTableModel.updateDisclosuresList();
    }

    // basically callback for row click
    public void valueChanged(ListSelectionEvent e) {
        // Only events from this table's selection model are handled. A cleared selection (row -1)
        // falls back to the first document, so deselecting row 3 shows row 0 again.
        if (e.getSource() == table.getSelectionModel()) {
            int row = table.getSelectedRow();
            disclosuresTableModel.setSelectedDocumentIndex(row == -1 ? 0 : row);
            table.repaint();
        }
    }

    public DisclosureDocument getSelectedDocument() {
        return disclosuresTableModel.getSelectedDocument();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        TableColumn checkboxColumn = table.getColumnModel().getColumn(0);
        if (checkboxColumn != null) {
            // The checkbox column width is computed from the same TABLE_ROW_HEIGHT value that sets
            // the row height.
            int width = laf.getFontSizeResolver().convertFontSizeToPixels(TABLE_ROW_HEIGHT);
            ColumnHelper.setAllWidth(checkboxColumn, width);
        }

        TableColumn arrowIconColumn = table.getColumnModel().getColumn(2);
        if (arrowIconColumn != null) {
            // The icon is refreshed for the new look and feel first, so the new renderer and the
            // column width both use its updated size.
            arrowIcon.lookAndFeelUpdated(laf);
            arrowIconColumn.setCellRenderer(new IconCellRenderer(arrowIcon));
            ColumnHelper.setAllWidth(arrowIconColumn, arrowIcon.getIconWidth());
        }
    }

    /**
     * Draws the given icon in any cell whose value is non-null and leaves the label empty
     * otherwise; one label instance is reused for every cell.
     */
    static class IconCellRenderer implements TableCellRenderer {

        private final JLabel label;
        private final Icon icon;

        public IconCellRenderer(Icon icon) {
            this.icon = icon;
            this.label = UIName.set(new JLabel(icon), "IconCellRenderer.1");
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            label.setIcon(value != null ? icon : null);
            return label;
        }
    }

    /**
     * Table model with a checkbox column, a title column and a marker column for the currently shown document.
     */
    class DisclosureToAcceptTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 2858942875361847670L;

        /**
         * Snapshot taken by updateDisclosuresList; empty until the first update.
         */
        private List<DisclosureDocument> disclosures = new ArrayList<>(0);
        /**
         * Row of the document shown in the viewer, independent of any checkbox state.
         */
        private int selectedDocumentIndex = 0;

        private DisclosureToAcceptTableModel() {}

        private void updateDisclosuresList() {
            // A copy, so later changes to the documents model's element list are not seen here
            // until the next update.
            disclosures = new ArrayList<>(documentsModel.getElements());
            selectedDocumentIndex = 0;
            fireTableDataChanged();
        }

        private DisclosureDocument getSelectedDocument() {
            // Throws IndexOutOfBoundsException when the list is empty, since index 0 is then out
            // of range.
            return disclosures.get(selectedDocumentIndex);
        }

        private void setSelectedDocumentIndex(int index) {
            // Out-of-range indexes are ignored and keep the previous choice. For example, with 4
            // documents, 0 to 3 are accepted and 4 or -1 are not.
            if (index >= 0 && index <= disclosures.size() - 1) {
                selectedDocumentIndex = index;
            }
        }

        @Override
        public int getRowCount() {
            return documentsModel.getElements().size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            DisclosureDocument disclosureItem = disclosures.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return documentsModel.isSelected(disclosureItem);
                case 1:
                    return disclosureItem.getTitle();
                case 2:
                    // Any non-null value makes IconCellRenderer draw the arrow, so this string
                    // only marks the viewed row.
                    return rowIndex == selectedDocumentIndex ? "Document is currently represented" : null;
                default:
                    throw new IllegalArgumentException();
            }
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // Writes the editor's Boolean straight into the documents model. The table stores
                // no check state of its own, and the model's listeners repaint it.
                documentsModel.setSelected(disclosures.get(rowIndex), (Boolean) value);
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the checkbox column can be edited; titles and the arrow marker are read-only.
            return columnIndex == 0;
        }
    }
}
