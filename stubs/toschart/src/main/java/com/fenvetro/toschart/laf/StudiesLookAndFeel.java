// Stand-in for the chart engine (com.fenvetro.toschart): the icons of the studies menu.
package com.fenvetro.toschart.laf;

import javax.swing.Icon;

public interface StudiesLookAndFeel {
    Icon getStudiesSetIcon();
}
