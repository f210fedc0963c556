/*
 * Builds the border for small color buttons as a two-layer component border. The outer layer is a
 * hover line that takes its color from the button state. The inner layer combines an optional line
 * in the scheme's border color with a thin matte glow. Both layers come from static factories,
 * because they are needed as arguments to the super constructor. The glow's insets stay fixed, and
 * its color is chosen per theme through a resource getter. The external bottom shadow is switched
 * off for these buttons.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.colorchooser;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLineBorderImpl;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.ButtonStateProvider;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.DefaultSeahorseComponentBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseInvertDrawingCompoundBorder;
import com.fenvetro.tos.ui.seahorselaf.commonui.button.ButtonFocusProviderImpl;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.BorderColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.InsetsSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.InsetsSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeResolver;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.border.Border;

public class SeahorseColorMiniButtonBorder extends DefaultSeahorseComponentBorder<AbstractButton> {
    public SeahorseColorMiniButtonBorder(FontSizeResolver fontSizeResolver, Color hoverColor,
                                         BorderColorScheme borderColorScheme,
                                         ButtonStateProvider<AbstractButton> buttonStateProvider,
                                         Float focusArcMultiplier,
                                         boolean clipFocusBackground) {
        // Only static methods can be called while the arguments of a super constructor are being
        // built, which is why the two layers are made by static factories.
        super(
            createOuterBorder(fontSizeResolver, hoverColor, buttonStateProvider, focusArcMultiplier,
                clipFocusBackground),
            createInnerBorder(fontSizeResolver, borderColorScheme),
            fontSizeResolver,
            ButtonFocusProviderImpl.DEFAULT,
            borderColorScheme);
    }

    private static Border createOuterBorder(FontSizeResolver fontSizeResolver, Color hoverColor,
                                            ButtonStateProvider<AbstractButton> buttonStateProvider,
                                            Float focusArcMultiplier,
                                            boolean clipFocusBackground) {
        // The hover border receives the focus arc multiplier as given; when it is null,
        // SeahorseHoverBorder falls back to its own default arc.
        return new SeahorseHoverBorder<>(fontSizeResolver, hoverColor,
            buttonStateProvider, focusArcMultiplier, clipFocusBackground);
    }

    private static Border createInnerBorder(FontSizeResolver fontSizeResolver,
                                            BorderColorScheme borderColorScheme) {
        // When borderColorScheme is null, no line border is built and the compound border receives
        // null as its first element, leaving only the matte glow.
        Border buttonBorder = null;
        if (borderColorScheme != null) {
            buttonBorder = new SeahorseLineBorderImpl(fontSizeResolver, borderColorScheme.getBorderColor());
        }
        return new SeahorseInvertDrawingCompoundBorder(
            buttonBorder,
            new SeahorseMatteBorder(INNER_GLOW_BORDER_INSETS_GETTER, INNER_GLOW_COLOR_GETTER));
    }

    /**
     * Always returns false, whatever the component, so no external bottom shadow is requested for
     * this border.
     */
    protected boolean needToPaintExternalBottomShadow(Component component) {
        // disable shadow in this case
        return false;
    }

    /**
     * The glow insets are the same for every theme: 0.1 for the first two sides and 0 for the last
     * two, in InsetsSizeSchemeImpl's argument order.
     */
    private static final ResourceGetter<InsetsSizeScheme> INNER_GLOW_BORDER_INSETS_GETTER = new FixedResourceGetter<>(
        new InsetsSizeSchemeImpl(0.1f, 0.1f, 0f, 0f));
    /**
     * The glow color depends on the theme: the dark variant uses palette key D_101 with 0.27f as
     * the second argument, and the bright variant uses B_202 with 0f.
     */
    private static final ResourceGetter<Color> INNER_GLOW_COLOR_GETTER = new ResourceGetter<Color>() {
        @Override
        public Color getDarkResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getColorPalette().getColor(ColorKey.D_101, 0.27f);
        }

        @Override
        public Color getBrightResource(SeahorseLookAndFeel laf) {
            return laf.getColorScheme().getColorPalette().getColor(ColorKey.B_202, 0f);
        }
    };
}
