// Stand-in for the chart engine (com.fenvetro.toschart): dialog colors as given or from the Swing
// defaults.
package com.fenvetro.toschart.laf;

import java.awt.Color;

import javax.swing.UIDefaults;

public class DefaultDialogLookAndFeel implements DialogLookAndFeel {
    private final Color backgroundColor;
    private final Color footerColor;

    public DefaultDialogLookAndFeel(Color backgroundColor, Color footerColor) {
        this.backgroundColor = backgroundColor;
        this.footerColor = footerColor;
    }

    /**
     * Takes the panel background and the separator color of the defaults.
     */
    public DefaultDialogLookAndFeel(UIDefaults defaults) {
        this(defaults.getColor("Panel.background"), defaults.getColor("Separator.foreground"));
    }

    @Override
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public Color getFooterColor() {
        return footerColor;
    }
}
