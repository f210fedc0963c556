// Stand-in for the chart engine (com.fenvetro.toschart): the icons of the style settings.
package com.fenvetro.toschart.laf;

import javax.swing.Icon;

public interface StyleSettingsLookAndFeel {
    Icon getAreaIcon();

    Icon getPublicStyleSetIcon();
}
