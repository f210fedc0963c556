/*
 * Label whose tool tip is either text set explicitly or, when none is set, its own text, shown
 * only when that text is wider than the space available to it. The tip is placed at a fixed offset
 * over the label.
 */
package com.fenvetro.tos.widgets;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;

import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

public class RolloverLabel extends CustomLabel {

    /** The tool tip. */
    private String toolTipText;

    public RolloverLabel(String str) {
        this(str, SwingConstants.LEADING);
    }

    public RolloverLabel(String str, int alignment) {
        super(str, alignment);
        // Registered by hand because setToolTipText is overridden and never calls the JComponent
        // version, which is what normally registers the component.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    @Override
    public void setToolTipText(String text) {
        // Only stored in a field, so getToolTipText() sees it and the automatic truncation tip is
        // skipped.
        toolTipText = text;
    }

    // place the tooltip at a fixed spot near the label's top-left corner so it covers the text
    @Override
    public Point getToolTipLocation(MouseEvent event) {
        int x = -4;
        int y = 1;
        return new Point(x, y);
    }

    // dynamically return the tool tip
    @Override
    public String getToolTipText() {
        // An explicit tip, including an empty one, takes priority over the truncation check.
        if (toolTipText != null)
            return (toolTipText.length() > 0) ? toolTipText : "";
            // show a tooltip only if the text is too long for the available space
        else {
            String text = getText();
            if (text == null || text.length() == 0)
                return "";
            // Compares the full text width in the current font with the width left for text, so
            // the tip changes as the label is resized.
            int width = getFontMetrics(getFont()).stringWidth(text);
            int aval_width = getAvailableTextWidth();

            if (width > aval_width)
                return text;
            else
                return "";
        }
    }

    private int getAvailableTextWidth() {
        return getAvailableTextWidth(this);
    }

    /**
     * The available width is the label width minus its insets and, unless the text is centred
     * horizontally over the icon, minus the icon and its gap. Example: 100 px wide, insets 2 + 2,
     * a 16 px icon and a 4 px gap leave 76 px.
     */
    public static int getAvailableTextWidth(JLabel label) {
        Icon icon = label.getIcon();
        Insets insets = label.getInsets();
        int view_width = label.getWidth() - (insets.left + insets.right);
        int icon_width = icon == null ? 0 : icon.getIconWidth();
        int gap = icon == null ? 0 : label.getIconTextGap();
        return label.getHorizontalTextPosition() == SwingConstants.CENTER ? view_width : view_width - (icon_width + gap);
    }
}
