/*
 * Button delegate for small color buttons. It replaces the parent's border with a
 * SeahorseColorMiniButtonBorder built from a theme-resolved hover color and from the button color
 * and size schemes. Its background resolver returns the button's own background color.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.colorchooser;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.SeahorseButtonUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.awt.Color;

import javax.swing.AbstractButton;
import javax.swing.border.Border;

public class SeahorseColorMiniButtonUI extends SeahorseButtonUI {

    /**
     * Holds two palette keys that LAFUtil.resolve turns into a concrete color for the current look
     * and feel.
     */
    private static final ResourceGetter<Color> HOVER_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_106, ColorKey.B_206);

    public SeahorseColorMiniButtonUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected Border createBorder(ButtonColorScheme colorScheme, ButtonSizeScheme sizeScheme) {
        // The hover color is resolved when the border is created, so a later theme change reaches
        // it only when createBorder runs again.
        Color hoverColor = LAFUtil.resolve(laf, HOVER_COLOR_GETTER);
        // A null border color scheme leaves the border without its line layer, and a null focus
        // arc multiplier makes the hover border use its 0.75 default.
        return new SeahorseColorMiniButtonBorder(laf.getFontSizeResolver(), hoverColor,
                colorScheme.getButtonBorderColorScheme(), buttonStateProvider, sizeScheme.getFocusArcMultiplier(),
                sizeScheme.isClipFocusBackground());
    }

    /**
     * The button's own background is returned, so each button is filled with whatever color was
     * set on it.
     */
    protected Color resolveBackgroundColor(AbstractButton button) {
        return button.getBackground();
    }
}
