// Stand-in for the chart engine (com.fenvetro.toschart): a background of one fixed color.
package com.fenvetro.toschart.laf;

import java.awt.Color;

public class DefaultBackgroundLookAndFeel implements BackgroundLookAndFeel {
    private final Color backgroundColor;

    public DefaultBackgroundLookAndFeel(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public Color getBackgroundColor() {
        return backgroundColor;
    }
}
