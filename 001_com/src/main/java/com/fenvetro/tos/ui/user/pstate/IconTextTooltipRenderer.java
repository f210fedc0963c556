/*
 * Label-based table cell renderer that shows an icon, text and an optional extra tooltip taken
 * from the cell value. getTableCellRendererComponent only loads the value through setValue and
 * returns this one reused component, so every cell overwrites the previous cell's icon, text and
 * tooltip. getToolTipText combines the label's own tooltip with the value's custom tooltip.
 */
package com.fenvetro.tos.ui.user.pstate;

import com.fenvetro.tos.ui.seahorselaf.controls.table.renderer.LabelRenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class IconTextTooltipRenderer extends LabelRenderer<Object> implements TableCellRenderer {

    @NonNls
    private static final String BRACKETS_TEMPLATE = "%s (%s)";
    private String customTooltip;

    public IconTextTooltipRenderer() {
        // Text is placed on the leading side of the icon.
        setHorizontalTextPosition(SwingConstants.LEADING);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
        setValue(value);
        return this;
    }

    public void setValue(Object value) {
        if (value instanceof IconWithTextAndTooltip) {
            final IconWithTextAndTooltip iconWithTextAndTooltip = (IconWithTextAndTooltip) value;
            setIcon(iconWithTextAndTooltip.getIcon());
            setText(iconWithTextAndTooltip.getText());
            customTooltip = iconWithTextAndTooltip.getTooltip();
        } else {
            setIcon(null);
            setText(value == null ? "" : value.toString());
            customTooltip = null;
        }
    }

    @Override
    public String getToolTipText() {
        final String superTooltip = super.getToolTipText();
        // Example: own tooltip "Price" and custom "stale" give "Price (stale)"; with no own
        // tooltip only the custom one, possibly null, is returned.
        return superTooltip != null ? getFormattedTooltip(superTooltip) : customTooltip;
    }

    private String getFormattedTooltip(@NotNull String superTooltip) {
        if (customTooltip != null) {
            return String.format(BRACKETS_TEMPLATE, superTooltip, customTooltip);
        }
        return superTooltip;
    }
}
