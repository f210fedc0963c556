// Stand-in for the chart engine (com.fenvetro.toschart): the look of the placeholder a chart shows
// while it has no data.
package com.fenvetro.toschart.stub.laf;

import java.awt.Color;

public interface StubLookAndFeel {
    Color getBackgroundColor();

    Color getForegroundColor();
}
