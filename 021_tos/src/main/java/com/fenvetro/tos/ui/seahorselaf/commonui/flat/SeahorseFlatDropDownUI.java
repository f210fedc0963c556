package com.fenvetro.tos.ui.seahorselaf.commonui.flat;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonDefaults;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Special ButtonUI that uses additional diagonal corner
 */
public class SeahorseFlatDropDownUI extends SeahorseButtonUI {
    private final CornerPainter cornerPainter;

    public SeahorseFlatDropDownUI(SeahorseLookAndFeel laf) {
        super(laf);
        cornerPainter =
                new CornerPainter(laf);

    }

    @Override
    public void paint(Graphics g, JComponent component) {
        // The corner is drawn after the button body so that it stays on top of it.
        super.paint(g, component);
        // Assumes this UI is installed only on buttons; any other component fails this cast.
        AbstractButton b = (AbstractButton) component;
        paintCorner(g, b);
    }

    /**
     * Paints the diagonal corner of the button
     *
     * @param g graphics
     * @param b button
     */
    protected void paintCorner(Graphics g, AbstractButton b) {
        // CornerPainter sets no color of its own, so the glyph takes whatever color g holds at
        // this point.
        g.setColor(resolveCornerForegroundColor(b));
        cornerPainter.paintCorner(b, g);
    }

    /**
     * Resolves corner color (not shape) for
     * current button state.
     *
     * @param b button
     * @return resolved color for filling corner shape
     */
    private Color resolveCornerForegroundColor(AbstractButton b) {
        ButtonColorScheme colorScheme = resolveCornerColorScheme(b);
        // Only the enabled flag affects the color. The scheme itself is the same for every button
        // state.
        if (b.isEnabled()) {
            return colorScheme.getForegroundColor();
        }
        return colorScheme.getButtonDisabledForegroundColor();
    }

    /**
     * Resolves the corner color scheme for the button.
     *
     * @param c button
     * @return corner color scheme
     */
    protected ButtonColorScheme resolveCornerColorScheme(JComponent c) {
        // Always the flat button scheme, whatever c is. Subclasses override this method to give
        // the corner a different scheme.
        ResourceGetter<ButtonColorScheme> colorSchemeGetter = SeahorseButtonDefaults
                .FLAT_BUTTON_COLOR_SCHEME_GETTER;
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }
}
