/*
 * Shows a read-only two-column table of session attributes, sorted by key. The constructor copies
 * the given map into a TreeMap, wraps it in a minimal TableModel, and resizes the two columns to a
 * 20/80 split each time the panel is resized.
 */
package com.fenvetro.tos.ui.user.prefs;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTableImpl;

import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Displays session attributes in a read-only, key-sorted two-column table.
 */
public class SessionAttributesDisplayPanel extends JPanel {

    /**
     * Key under which a map of session attributes can be stored and looked up.
     */
    public static final PropertyKey<Map<String, String>> SESSION_INFO = new PropertyKey<>();

    public SessionAttributesDisplayPanel(Map<String, String> sessionAttributes) {
        // The TreeMap copy sorts rows by key in natural String order and keeps the table from
        // reading the caller's map directly.
        Map<String, String> attributes = new TreeMap<>(sessionAttributes);
        TableModel model = new AttributeTableModel(attributes);
        final JTable jTable = UIName.set(new CustomTableImpl(model), "SessionAttributesDisplayPanel.1");
        jTable.setCellSelectionEnabled(true);

        setLayout(new GridLayout());
        add(UIName.set(new JScrollPane(jTable), "SessionAttributesDisplayPanel.2"));

        // Widths are recomputed on each resize because they depend on the table's current width.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                resizeColumns(jTable);
            }
        });
    }

    private static void resizeColumns(JTable jTable) {
        int tableWidth = jTable.getWidth();
        // For example, a 500-pixel-wide table gives columns of 100 and 400.
        jTable.getColumnModel().getColumn(0).setPreferredWidth(Math.round(tableWidth * 0.2f));
        jTable.getColumnModel().getColumn(1).setPreferredWidth(Math.round(tableWidth * 0.8f));
    }

    private static class AttributeTableModel implements TableModel {
        private static final String ATTRIBUTE =
                LocalizerHook.getString_u("userbase.prefs.SessionAttributesDisplayPanel.AttributeTableModel.Attribute",
                        "Attribute");
        private static final String VALUE =
                LocalizerHook.getString_u("userbase.prefs.SessionAttributesDisplayPanel.AttributeTableModel.Value",
                        "Value");

        final Map<String, String> sessionAttributes;

        AttributeTableModel(Map<String, String> attributes) {
            sessionAttributes = attributes;
        }

        @Override
        public int getRowCount() {
            return sessionAttributes.size();
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columnIndex == 0 ? ATTRIBUTE : VALUE;
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * Walks the entries until it reaches rowIndex, so the cost grows with the row number. An
         * out-of-range row yields an empty string, and any column other than 0 yields the value.
         */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            int i = 0;
            for (Entry<String, String> entry : sessionAttributes.entrySet()) {
                if (i == rowIndex) {
                    if (columnIndex == 0)
                        return entry.getKey();
                    else
                        return entry.getValue();
                }
                ++i;
            }
            return "";
        }

        /**
         * Cells are never editable, so there is nothing to store.
         */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // no-op
        }

        /**
         * Listeners are not kept, so this model never fires change events.
         */
        @Override
        public void addTableModelListener(TableModelListener l) {
            // no-op
        }

        @Override
        public void removeTableModelListener(TableModelListener l) {
            // no-op
        }
    }
}
