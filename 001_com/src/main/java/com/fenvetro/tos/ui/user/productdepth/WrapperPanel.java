/*
 * Wraps a single component so it fills the center of a BorderLayout panel, with a 0.2f empty
 * border around it. The panel's layout size comes from a getter that builds a font-size based
 * scheme from the fsWidth and fsHeight given to the constructor.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.BorderLayout;
import java.awt.Component;

class WrapperPanel extends CustomPanel {

    WrapperPanel(Component component, float fsWidth, float fsHeight) {
        super(new BorderLayout());

        // The getter receives the look and feel but does not use it, so the scheme is always built
        // from the same fsWidth by fsHeight dimension.
        setLayoutSizeSchemeGetter(new SingleResourceGetter(
                laf -> new LayoutSizeSchemeImpl(new FontSizeDimension(fsWidth, fsHeight))));

        // outer border
        setBorder(new SeahorseEmptyBorder(0.2f));

        add(component, BorderLayout.CENTER);
    }
}
