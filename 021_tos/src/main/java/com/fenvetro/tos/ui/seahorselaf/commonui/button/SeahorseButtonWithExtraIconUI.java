/*
 * Extends the standard button delegate to draw one extra icon at the right edge of a button, after
 * the normal painting is done. The right margin is widened by the icon width plus the icon-text
 * gap, so the text and the main icon leave room for it. A listener subclass recomputes that margin
 * when the extraIcon property changes. Components must be ButtonWithExtraIcon, because
 * resolveExtraIcon casts without checking.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.button;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.button.ButtonWithExtraIcon;

import java.awt.Graphics;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicButtonListener;

import org.jetbrains.annotations.NonNls;

/**
 * Seahorse button with extra icon UI delegate.
 */
public class SeahorseButtonWithExtraIconUI extends SeahorseButtonUI {
    /**
     * Property name that the listener below watches in order to rebuild the margin.
     */
    public static final @NonNls String PROPERTY_EXTRA_ICON = "extraIcon";

    /**
     * Constructor.
     * @param laf the laf
     */
    public SeahorseButtonWithExtraIconUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        paintExtraIcon(g, c);
    }

    @Override
    protected InsetsUIResource createMargin(JComponent c) {
        InsetsUIResource margin = super.createMargin(c);
        // Add extra icon width to right margin
        Icon extraIcon = resolveExtraIcon(c);
        // With no extra icon the margin stays as the parent built it. Example: an icon 16 wide
        // with an icon-text gap of 4 adds 20 to margin.right.
        if (extraIcon != null)
            margin.right += extraIcon.getIconWidth() + ((AbstractButton)c).getIconTextGap();
        return margin;
    }

    /**
     * Replaces the basic listener hook so that the installed listener also reacts to extra icon
     * changes.
     */
    protected BasicButtonListener createButtonListener(AbstractButton b) {
        return new SeahorseButtonWithExtraIconListener(b);
    }

    protected Icon resolveExtraIcon(JComponent c) {
        return ((ButtonWithExtraIcon) c).getExtraIcon();
    }

    protected void paintExtraIcon(Graphics g, JComponent c) {
        Icon extraIcon = resolveExtraIcon(c);
        if (extraIcon == null)
            return;

        AbstractButton b = (AbstractButton) c;
        // The gap comes from the size scheme in font-size units and is converted to pixels here.
        int rightGap = laf.getFontSizeResolver().convertFontSizeToPixels(resolveSizeScheme(c).getButtonRightGap());
        g.setColor(resolveIconColor(b));
        // The icon's right edge sits rightGap pixels inside the button. The icon is centred
        // vertically with integer division; for a height of 30 and an icon 16 high, y = 7.
        extraIcon.paintIcon(c, g, c.getWidth() - rightGap - extraIcon.getIconWidth(),
            (c.getHeight() - extraIcon.getIconHeight()) / 2);
    }

    protected class SeahorseButtonWithExtraIconListener extends SeahorseButtonListener {
        public SeahorseButtonWithExtraIconListener(AbstractButton b) {
            super(b);
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            super.propertyChange(e);
            final String prop = e.getPropertyName();

            // The margin includes the icon width, so a changed or removed icon must trigger a
            // margin rebuild.
            if (PROPERTY_EXTRA_ICON.equals(prop))
                updateDefaultMargin((AbstractButton)e.getSource());
        }
    }

}
