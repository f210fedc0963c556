/*
 * A table cell renderer that shows two other renderers' components side by side in one panel, left
 * then right, under the color scheme the table picks for that cell. Each call clears the panel and
 * adds the components those renderers return for the current cell, so the panel holds only the
 * last rendered cell's pair. Tooltip requests go to whichever child lies under the mouse.
 */
package com.fenvetro.tos.ui.user.acttrader.studymarkers;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ATTableCellRendererComposer extends CustomPanel implements TableCellRenderer {

    private final TableCellRenderer leftRenderer;
    private final TableCellRenderer rightRenderer;

    public ATTableCellRendererComposer(TableCellRenderer leftRenderer, TableCellRenderer rightRenderer) {
        setLayout(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, true, 0, 0));
        this.leftRenderer = leftRenderer;
        this.rightRenderer = rightRenderer;
    }

    @Override
    public String getToolTipText(MouseEvent me) {
        for (Component c : getComponents()) {
            Rectangle bounds = c.getBounds();
            if (bounds.contains(me.getPoint())) {
                // Moves the event point into the child's own coordinates before asking that child
                // for its tooltip.
                me.translatePoint(-bounds.x, -bounds.y);
                // The cast requires every child to be a JComponent.
                String toolTipText = ((JComponent)c).getToolTipText(me);
                // A null or empty tooltip from one child lets the loop go on to the next; when no
                // child gives text, null means no tooltip.
                if (toolTipText != null && !toolTipText.isEmpty()) {
                    return toolTipText;
                }
            }
        }
        return null;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter = getColorSchemeGetter(table, value, isSelected, hasFocus, row, column);
        // Without removeAll, children would pile up across calls, because one panel instance
        // serves every cell.
        removeAll();
        setColorSchemeGetter(colorSchemeGetter);
        add(leftRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column));
        add(rightRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column));
        return this;
    }

    protected ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Requires the table to be a NodeTable, and any other JTable fails the cast. Subclasses
        // may override this to pick the scheme in another way.
        return ((NodeTable)table).getRendererColorSchemeGetter(row, column, isSelected, hasFocus, value);
    }
}
