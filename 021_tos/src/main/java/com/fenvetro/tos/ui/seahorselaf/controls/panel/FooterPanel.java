/*
 * Builds a footer on top of HeaderPanel. It keeps the header's layout height scheme, replaces the
 * background getter, and adds a thin line along the top edge only.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseMatteBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.LayoutManager;

/**
 * Panel which can be used as footer section.
 * It is similar to {@link HeaderPanel},
 * but the only difference is it has a top border line.
 */
public class FooterPanel extends HeaderPanel {

    private static final ResourceGetter<ComponentColorScheme> BACKGROUND_GETTER = new SimpleBackgroundPanelResourceGetter(ColorKey.D_108, ColorKey.B_205);
    private static final ResourceGetter<Color> BORDER_COLOR_SCHEME_GETTER =
            new SimpleColorGetter(ColorKey.D_108, ColorKey.B_231);

    public FooterPanel(LayoutManager layout) {
        super(layout);
        // This runs after the HeaderPanel constructor has installed its own color scheme getter,
        // so it replaces that getter; without it the footer would keep the header background.
        setColorSchemeGetter(BACKGROUND_GETTER);
        // Only the top side gets a nonzero width (0.1) and the other three sides stay zero, so the
        // line marks the edge between the footer and the content above it.
        setBorder(new SeahorseMatteBorder(0.1f, 0f, 0f, 0f, BORDER_COLOR_SCHEME_GETTER));
    }

    public FooterPanel(Component content) {
        // Delegates to the layout constructor so the background and border are set in one place,
        // then adds the content at CENTER so it fills the BorderLayout.
        this(new BorderLayout());
        add(content, BorderLayout.CENTER);
    }
}
