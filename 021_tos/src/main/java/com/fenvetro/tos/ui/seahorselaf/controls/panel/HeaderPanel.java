/*
 * Provides a header panel. Its background comes from a color scheme chosen by dark or bright
 * look-and-feel variant, and its layout height comes from the look and feel's header size scheme.
 * The constructor installs two shared static getters, and subclasses such as FooterPanel may
 * replace the color getter after calling it.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.bright.BrightPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.dark.DarkPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.HeaderSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.Color;
import java.awt.LayoutManager;

/**
 * Panel which can be used as header section.
 */
public class HeaderPanel extends CustomPanel {

    /**
     * Shared by every HeaderPanel; each call to getDarkResource or getBrightResource builds a new
     * scheme object.
     */
    private static final ResourceGetter<ComponentColorScheme> COLOR_SCHEME_GETTER =
            new HeaderPanelColorSchemeGetter();
    /**
     * Reads the header height from the current look and feel's controls size scheme each time it
     * is resolved, so the panel height follows that scheme.
     */
    private static final ResourceGetter<LayoutSizeScheme> LAYOUT_SIZE_SCHEME_GETTER = new SingleResourceGetter<>(laf -> {
        HeaderSizeScheme hss = laf.getControlsSizeScheme().getHeaderSizeScheme();
        return new LayoutSizeSchemeImpl(null, hss.getHeight());
    });

    public HeaderPanel(LayoutManager layout) {
        super(layout);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
        setLayoutSizeSchemeGetter(LAYOUT_SIZE_SCHEME_GETTER);
    }

    /**
     * Wraps the stock panel scheme for each variant and overrides only the background color. All
     * other colors come from the palette-based parent scheme.
     */
    protected static class HeaderPanelColorSchemeGetter implements ResourceGetter<ComponentColorScheme> {

        @Override
        public ComponentColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DarkPanelColorScheme(laf.getColorPalette()) {
                @Override
                public Color getBackgroundColor() {
                    // The palette is queried when the method is called, not when the scheme is
                    // built, so the color matches the palette the look and feel holds at that
                    // moment.
                    return laf.getColorPalette().getColor(ColorKey.D_151);
                }
            };
        }

        @Override
        public ComponentColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            return new BrightPanelColorScheme(laf.getColorPalette()) {
                @Override
                public Color getBackgroundColor() {
                    return laf.getColorPalette().getColor(ColorKey.B_205);
                }
            };
        }
    }
}
