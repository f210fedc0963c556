// Stand-in for the chart engine (com.fenvetro.toschart): the icons of the chart pattern tools.
package com.fenvetro.toschart.patterns.laf;

import javax.swing.Icon;

public interface PatternsLookAndFeel {
    Icon getHintIcon();

    Icon getPatternsIcon();
}
