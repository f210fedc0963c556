// Stand-in for the chart engine (com.fenvetro.toschart): the icons of the range bar periods.
package com.fenvetro.toschart.control.laf;

import com.fenvetro.toschart.central.rangebars.PriceRange;

import javax.swing.Icon;

public interface RangeBarsLookAndFeel {
    Icon getCustomPriceRangeIcon();

    Icon getPriceRangeIcon(PriceRange priceRange);
}
