// Stand-in for the chart engine (com.fenvetro.toschart): placeholder colors from the Swing
// defaults.
package com.fenvetro.toschart.stub.laf;

import java.awt.Color;

import javax.swing.UIDefaults;

public class DefaultStubLookAndFeel implements StubLookAndFeel {
    private final Color backgroundColor;
    private final Color foregroundColor;

    public DefaultStubLookAndFeel(UIDefaults defaults) {
        this.backgroundColor = defaults.getColor("Panel.background");
        this.foregroundColor = defaults.getColor("Label.foreground");
    }

    @Override
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public Color getForegroundColor() {
        return foregroundColor;
    }
}
