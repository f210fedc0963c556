// Stand-in for the chart engine (com.fenvetro.toschart): the look of the small price chart of the
// fundamentals view.
package com.fenvetro.toschart.fundamentals.laf;

import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;

public interface FundamentalsChartLafOwner {
    BackgroundLookAndFeel getBackgroundLookAndFeel();

    FontLookAndFeel getFontLookAndFeel();

    FontSizeConverter getFontSizeConverter();

    FractionalPipsLookAndFeel getFractionalPipsLookAndFeel();

    YAxisLookAndFeel getYAxisLookAndFeel();

    XAxisLookAndFeel getXAxisLookAndFeel();

    FundamentalsChartLaf getFundamentalsChartLaf();
}
