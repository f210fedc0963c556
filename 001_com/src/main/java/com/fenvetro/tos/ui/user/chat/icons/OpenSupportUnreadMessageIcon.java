package com.fenvetro.tos.ui.user.chat.icons;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAwareUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * Support icon with the unread badge at its right edge, centred vertically. The badge outline,
 * grown by unreadIconInset, is cut out of the support glyph underneath.
 */
public class OpenSupportUnreadMessageIcon implements LAFAware, Icon {

    private static final float UNREAD_ICON_INSET = 0.10f;

    private final Icon supportIcon = new OpenSupportIcon();
    private final UnreadMessageIcon unreadIcon = new UnreadMessageIcon();
    /**
     * Stays 0 until lookAndFeelUpdated runs.
     */
    private int unreadIconInset; // value in the px

    private Image cachedImage;

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy, so the hints and drawing do not change the caller's g.
        Graphics2D g2 = (Graphics2D)g.create();
        SeahorseUIHints.tuneGraphics(g2);

        int unreadIconX = x + getIconWidth() - unreadIcon.getIconWidth();
        // Example: icon height 16, badge height 7, gives Math.round(4.5f) = 5, so y + 5.
        int unreadIconY = y + Math.round(1f * (getIconHeight() - unreadIcon.getIconHeight()) / 2);

        // Built once, from the first paint's colour, font and offsets. Only lookAndFeelUpdated
        // clears it.
        if (cachedImage == null) {
            // Offsets are relative to the icon origin because the image is drawn at x, y.
            cachedImage = paintSupportIconWithAHole(c, g, unreadIconX - x, unreadIconY - y);
        }
        g2.drawImage(cachedImage, x, y, null);

        unreadIcon.paintIcon(c, g2, unreadIconX, unreadIconY);

        g2.dispose();
    }

    private Image paintSupportIconWithAHole(Component c, Graphics g, int unreadIconOffsetX, int unreadIconOffsetY) {
        BufferedImage image = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D imageGraphics = image.createGraphics();
        imageGraphics.setColor(g.getColor());
        imageGraphics.setFont(g.getFont());
        SeahorseUIHints.tuneGraphics(imageGraphics);

        supportIcon.paintIcon(c, imageGraphics, 0, 0);

        // clear the area under the unread badge outline
        imageGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
        imageGraphics.fill(unreadIcon.getOutline(unreadIconOffsetX, unreadIconOffsetY, unreadIconInset));

        imageGraphics.dispose();
        return image;
    }

    @Override
    public int getIconWidth() {
        return supportIcon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return supportIcon.getIconHeight();
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        LAFAwareUtil.updateIfNeeded(supportIcon, laf);
        LAFAwareUtil.updateIfNeeded(unreadIcon, laf);
        // UNREAD_ICON_INSET is in font-size units and is converted to pixels here.
        unreadIconInset = laf.getFontSizeResolver().convertFontSizeToPixels(UNREAD_ICON_INSET);
        cachedImage = null;
    }
}
