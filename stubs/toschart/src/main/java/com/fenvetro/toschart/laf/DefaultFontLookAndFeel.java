// Stand-in for the chart engine (com.fenvetro.toschart): fonts taken from a resolver.
package com.fenvetro.toschart.laf;

import java.awt.Font;

public class DefaultFontLookAndFeel implements FontLookAndFeel {
    private final FontResolver resolver;

    public DefaultFontLookAndFeel(FontResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public Font getFont() {
        return resolver.resolve(FontStyle.PLAIN, FontScale.REGULAR);
    }
}
