/*
 * Composite icon that draws a sort arrow followed by an optional caption icon to its right, both
 * vertically centered within the taller of the two. The width is the sum of both widths and the
 * height the larger height, so the label reserves room for both. Look-and-feel updates are
 * forwarded to both parts.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.table.renderer;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SortingIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

class SortingWithCaptionIcon implements LAFAware, Icon {

    private final SortingIcon sortingIcon;
    private final Icon captionIcon;

    public SortingWithCaptionIcon(Icon captionIcon, SortingIcon sortingIcon) {
        this.captionIcon = captionIcon;
        this.sortingIcon = sortingIcon;
    }

    public Icon getCaptionIcon() {
        return captionIcon;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Without a caption only the arrow is drawn, at the given origin.
        if (captionIcon == null) {
            sortingIcon.paintIcon(c, g, x, y);
        } else {
            // paint both icons vertically centered
            int arrowHeight = sortingIcon.getIconHeight();
            int captionHeight = captionIcon.getIconHeight();

            int arrowY   = y;
            int captionY = y;

            if (arrowHeight != captionHeight) {
                if (arrowHeight > captionHeight) {
                    // Integer division centers the shorter icon: an arrow 10 high beside a caption
                    // 16 high gives arrowY = y + 3.
                    captionY += (arrowHeight - captionHeight) / 2;
                } else {
                    arrowY += (captionHeight - arrowHeight) / 2;
                }
            }

            sortingIcon.paintIcon(c, g, x, arrowY);
            // The caption starts right after the arrow, matching the width summed in getIconWidth.
            captionIcon.paintIcon(c, g, x + sortingIcon.getIconWidth(), captionY);
        }
    }

    @Override
    public int getIconWidth() {
        int w = sortingIcon.getIconWidth();
        if (captionIcon != null) {
            w += captionIcon.getIconWidth();
        }
        return w;
    }

    @Override
    public int getIconHeight() {
        int captionIconHeight = 0;
        if (captionIcon != null) {
            captionIconHeight = captionIcon.getIconHeight();
        }
        // A missing caption counts as height 0, so the arrow's height alone is returned.
        return Math.max(captionIconHeight, sortingIcon.getIconHeight());
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        LAFAwareUtil.updateIfNeeded(sortingIcon, laf);
        LAFAwareUtil.updateIfNeeded(captionIcon, laf);
    }
}
