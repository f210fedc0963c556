/*
 * Table cell renderer built as a panel with an icon label on the west and a text label filling the
 * rest. For each cell it loads the value, asks the table for a color scheme getter for that row,
 * column, selection and focus, applies it to both the panel and the text label, and records focus
 * on the border. INSTANCE is a shared renderer with right-aligned text.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.nodetable.NodeTable;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseTableFocusBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class IconWithTextValueRenderer extends CustomPanel implements TableCellRenderer {
    /**
     * Shared right-aligned renderer; since one component serves every cell, its state reflects
     * only the last cell rendered.
     */
    public static final TableCellRenderer INSTANCE = UIName.set(new IconWithTextValueRenderer(), "IconWithTextValueRenderer.1");

    protected final SeahorseTableFocusBorder border;
    protected final JLabel iconLabel;
    protected final CustomLabel textLabel;

    public IconWithTextValueRenderer() {
        this(SwingConstants.RIGHT);
    }

    public IconWithTextValueRenderer(int align) {
	    setLayout(new BorderLayout());
        border = new SeahorseTableFocusBorder();
	    add(iconLabel = UIName.set(new JLabel(), "IconWithTextValueRenderer.3"), BorderLayout.WEST);
	    add(textLabel = UIName.set(new LabelRenderer(), "IconWithTextValueRenderer.2"), BorderLayout.CENTER);
	    // Alignment applies to the text label only; the icon stays at the west edge.
	    textLabel.setHorizontalAlignment(align);
    }

    @Override
    public String getToolTipText() {
        // The panel reports whatever tooltip the text label holds.
        return textLabel.getToolTipText();
    }

	@Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        setValue(value);
        // The cast requires the table to be a NodeTable; any other JTable throws
        // ClassCastException.
        ResourceGetter<? extends ComponentColorScheme> schemeGetter =
            ((NodeTable<?>) table).getRendererColorSchemeGetter(row, column, isSelected, hasFocus, value);
        setColorSchemeGetter(schemeGetter);
        textLabel.setColorSchemeGetter(schemeGetter);
        // Focus is stored on the border each call so it matches the current cell rather than the
        // previous one.
        border.setFocused(hasFocus);
        return this;
    }

    protected void setValue(Object value) {
        if (value instanceof IconWithTextValue) {
            final IconWithTextValue iconWithTextValue = (IconWithTextValue)value;
            iconLabel.setIcon(iconWithTextValue.getIcon());
            textLabel.setText(iconWithTextValue.getText());
        } else {
            // Clearing the icon for plain values keeps a previous cell's icon from showing; null
            // becomes empty text.
            iconLabel.setIcon(null);
            textLabel.setText(value == null ? "" : value.toString());
        }
    }
}
