// Stand-in for the chart engine (com.fenvetro.toschart): the icons of the option marks on a chart.
package com.fenvetro.toschart.options.laf;

import javax.swing.Icon;

public interface OptionsLaf {
    Icon getCallIcon();

    Icon getPutIcon();
}
