/*
 * Renders a symbol string across three labels so its namespace part gets its own colors. Text
 * before the first colon goes to the first label, the run from that colon up to the next space
 * goes to the second, and the rest goes to the third; with no colon, or a colon at index 0, the
 * whole text stays in the first label. The panel's focus border is updated on each call, and the
 * full text becomes the tooltip only when it is wider than the cell.
 */
package com.fenvetro.tos.ui.user.columns.renderer;

import com.fenvetro.nodetable.AbstractEntityColumn;
import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowNoGapsLayout;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.NoMarginLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.SeahorseDefaultTableCellRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleComponentResourceGetter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;

public class FullSymbolColumnCellRenderer extends SeahorseDefaultTableCellRenderer {

    private final JPanel cellComponent;
    private final CustomLabel preNamespaceLabel;
    private final CustomLabel namespaceLabel;
    private final CustomLabel endingLabel;
    private final SeahorseTableFocusBorder focusBorder;
    private final AbstractEntityColumn<?> entityColumn;
    /**
     * Namespace colors for unselected rows; selected rows use the column's default getter so the
     * namespace matches the selection.
     */
    protected final ResourceGetter<? extends ComponentColorScheme> namespaceColorGetter =
            new SimpleComponentResourceGetter(ColorKey.D_126, ColorKey.D_132, ColorKey.B_208,
                    ColorKey.B_232);

    public FullSymbolColumnCellRenderer(AbstractEntityColumn<?> column) {
        this(column, OneLineFlowLayout.Align.RIGHT);
    }

    public FullSymbolColumnCellRenderer(AbstractEntityColumn<?> column, OneLineFlowLayout.Align align) {
        this.entityColumn = column;

        cellComponent = UIName.set(new JPanel(new SeahorseOneLineFlowNoGapsLayout(align, true, true, 0f, 0f)),
                "FullSymbolColumnCellRenderer.4");
        cellComponent.setBorder(focusBorder = new SeahorseTableFocusBorder());

        cellComponent.add(preNamespaceLabel = UIName.set(new NoMarginLabel(), "FullSymbolColumnCellRenderer.1"));
        cellComponent.add(namespaceLabel = UIName.set(new NoMarginLabel(), "FullSymbolColumnCellRenderer.2"));
        cellComponent.add(endingLabel = UIName.set(new NoMarginLabel(), "FullSymbolColumnCellRenderer.3"));
    }

    private void setToolTipTextIfNeeded(String text, JTable table, int row, int column) {
        // Tooltip only when the preferred width exceeds the cell width, i.e. the text is clipped;
        // otherwise it is cleared because the panel is shared by all cells.
        if (cellComponent.getPreferredSize().width > table.getCellRect(row, column, false).width) {
            cellComponent.setToolTipText(text);
        } else {
            cellComponent.setToolTipText("");
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // Needed because the ending label is written only when an ending exists, so old text would
        // otherwise remain.
        cleanLabels();
        focusBorder.setFocused(hasFocus);

        ResourceGetter<? extends ComponentColorScheme> defaultColorGetter =
                entityColumn.getRendererColorSchemeGetter((NodeTable) table, isSelected, hasFocus, row, column, value);
        preNamespaceLabel.setColorSchemeGetter(defaultColorGetter);

        String origin = value != null ? value.toString() : "";
        int namespaceIndex = origin.indexOf(':');
        // -1 means no colon, 0 means no prefix before it; both render as plain text in the first
        // label.
        if (namespaceIndex < 1) {
            preNamespaceLabel.setText(origin);
            setToolTipTextIfNeeded(origin, table, row, column);
            return cellComponent;
        }

        String expirationValue = origin.substring(0, namespaceIndex);
        int namespaceEndingIndex = origin.substring(namespaceIndex).indexOf(' ');
        // expirationValue.length() equals namespaceIndex, turning the substring index back into an
        // index in origin. Example "ab:cd ef": colon at 2, space at 1 + 2 = 3 in ":cd ef", end = 3
        // + 2 = 5, giving "ab", ":cd", " ef"; with no space the namespace runs to the end.
        namespaceEndingIndex = namespaceEndingIndex < 1 ? origin.length() : namespaceEndingIndex + expirationValue.length();
        String endingValue = origin.substring(namespaceEndingIndex);

        preNamespaceLabel.setText(expirationValue);
        namespaceLabel.setText(origin.substring(namespaceIndex, namespaceEndingIndex));
        namespaceLabel.setColorSchemeGetter(isSelected ? defaultColorGetter : namespaceColorGetter);

        // An empty ending leaves the third label blank from cleanLabels.
        if (!endingValue.isEmpty()) {
            endingLabel.setText(endingValue);
            endingLabel.setColorSchemeGetter(defaultColorGetter);
        }

        setToolTipTextIfNeeded(origin, table, row, column);
        return cellComponent;
    }

    private void cleanLabels() {
        preNamespaceLabel.setText("");
        namespaceLabel.setText("");
        endingLabel.setText("");
    }
}
