/*
 * Gives a StaticSection a color scheme getter whose dark variant changes only the static header
 * background, so the header stands apart from the surrounding tabbed pane or dropdown. The bright
 * variant uses the adapter unchanged. Each constructor calls the matching StaticSection
 * constructor and then installs the getter, so this getter is the one in effect however the
 * section is built.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.scheme.DropDownPanelColorSchemeAdapter;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.DropDownPanelColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;

import java.awt.Color;

import javax.swing.JComponent;

/**
 * Panel which can be used as section inside dropdown or tabbed sections.
 * It has similar appearance to {@link StaticSection},
 * but the header color differs from parent tabbed pane/dropdown section background.
 */
public class InnerStaticSection extends StaticSection {

    /**
     * Public so other code can reuse the same scheme. Each resolution builds a new adapter over
     * the look and feel's color scheme.
     */
    public static final ResourceGetter<DropDownPanelColorScheme> COLOR_SCHEME_GETTER = new ResourceGetter<DropDownPanelColorScheme>() {
        @Override
        public DropDownPanelColorScheme getDarkResource(SeahorseLookAndFeel laf) {
            return new DropDownPanelColorSchemeAdapter(laf.getColorScheme()) {
                @Override
                public Color getStaticHeaderBackgroundColor() {
                    return laf.getColorScheme().getColorPalette().getColor(ColorKey.D_141);
                }
            };
        }

        @Override
        public DropDownPanelColorScheme getBrightResource(SeahorseLookAndFeel laf) {
            // Has no override, so in the bright variant the header keeps the adapter's default
            // static header color.
            return new DropDownPanelColorSchemeAdapter(laf.getColorScheme());
        }
    };

    /**
     * The getter is set after the implicit StaticSection constructor, so it replaces any getter
     * set there.
     */
    public InnerStaticSection() {
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
    }

    public InnerStaticSection(String text) {
        super(text);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
    }

    public InnerStaticSection(JComponent title) {
        super(title);
        setColorSchemeGetter(COLOR_SCHEME_GETTER);
    }
}
