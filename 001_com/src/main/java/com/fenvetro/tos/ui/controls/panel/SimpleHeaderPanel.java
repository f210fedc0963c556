/*
 * Sets up a header strip whose height is the look and feel's header height and whose colors are
 * the drop-down panel's static header background plus the palette's transparent color. Both
 * constructors end in init, which installs the size and color getters.
 */
package com.fenvetro.tos.ui.controls.panel;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.impl.ComponentColorSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.FontSizeDimension;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.LayoutSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;

import java.awt.LayoutManager;

public class SimpleHeaderPanel extends CustomPanel {

    public SimpleHeaderPanel(LayoutManager layout) {
        super(layout);
        init();
    }

    public SimpleHeaderPanel() {
        init();
    }

    /**
     * It is called from the constructors, so an override runs before any subclass field
     * initializers.
     */
    protected void init() {
        setLayoutSizeSchemeGetter(new SingleResourceGetter<>(laf -> {
            FontSizeDimension dim = new FontSizeDimension(null, laf.getControlsSizeScheme().getHeaderSizeScheme().getHeight());
            return new LayoutSizeSchemeImpl(dim);
        }));
        // Both colors are wrapped in suppliers, so they are read when the scheme asks for them,
        // not when it is built.
        setColorSchemeGetter(new SingleResourceGetter<>(laf ->
                new ComponentColorSchemeImpl(
                        () -> laf.getColorScheme().getDropDownPanelColorScheme().getStaticHeaderBackgroundColor(),
                        () -> laf.getColorPalette().getTransparent()))
        );
    }

}
