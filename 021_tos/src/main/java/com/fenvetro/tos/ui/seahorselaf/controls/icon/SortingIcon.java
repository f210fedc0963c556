/*
 * Shows one of three cached icons for a sort state, chosen by setSortOrder. Painting, width and
 * height all go through the current choice. That choice is null until a known order is set, so
 * until then the icon draws nothing and measures 0 by 0. Look and feel updates are passed to all
 * three candidates, so whichever state is chosen later is already up to date.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.icon;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SortOrder;

public class SortingIcon implements LAFAware, Icon {
    /**
     * These come from SeahorseIconsCache with default settings, so they are the same objects that
     * other callers of that cache receive for these characters.
     */
    private final Icon unsortedIcon = SeahorseIconsCache.getIcon(IconFontCharacter.SORTABLE);
    private final Icon ascendingIcon = SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_NORTH);
    private final Icon descendingIcon = SeahorseIconsCache.getIcon(IconFontCharacter.ARROW_SOUTH);

    private Icon currentIcon;

    public void setSortOrder(SortOrder order) {
        currentIcon = resolve(order);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (currentIcon != null) {
            currentIcon.paintIcon(c, g, x, y);
        }
    }

    @Override
    public int getIconWidth() {
        return currentIcon == null ? 0 : currentIcon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return currentIcon == null ? 0 : currentIcon.getIconHeight();

    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        LAFAwareUtil.updateIfNeeded(unsortedIcon, laf);
        LAFAwareUtil.updateIfNeeded(ascendingIcon, laf);
        LAFAwareUtil.updateIfNeeded(descendingIcon, laf);
    }

    protected Icon resolve(SortOrder order) {
        if (order != null) {
            switch (order) {
                case ASCENDING:
                    return ascendingIcon;
                case DESCENDING:
                    return descendingIcon;
                case UNSORTED:
                    return unsortedIcon;
                default:
                    break;
            }
        }
        // A null order, or any constant not listed above, clears the current icon.
        return null;
    }
}
