/*
 * Supplies the call and put icons for option markers on the chart. Both are fixed 10 by 10 SVG
 * icons held in static fields shared by every instance, and the constructor passes both through
 * initIcon with its look and feel.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.user.techchart.TosChartFixedSVGIcon;
import com.fenvetro.toschart.options.laf.OptionsLaf;

import javax.swing.Icon;

public class TosChartOptionLaf extends TosChartIconLookAndFeel implements OptionsLaf {

    private static final int OPTION_ICON_SIZE = 10;
    private static final Icon CALL_ICON = new TosChartFixedSVGIcon((ResourceGetter) new SVGGetter("chart_call"), OPTION_ICON_SIZE, OPTION_ICON_SIZE);
    private static final Icon PUT_ICON = new TosChartFixedSVGIcon((ResourceGetter) new SVGGetter("chart_put"), OPTION_ICON_SIZE, OPTION_ICON_SIZE);

    protected TosChartOptionLaf(SeahorseLookAndFeel laf) {
        super(laf);
        // Because the icons are static, each new instance runs initIcon again on the same two
        // objects with its own look and feel.
        initIcon(CALL_ICON);
        initIcon(PUT_ICON);
    }

    @Override
    public Icon getCallIcon() {
        return CALL_ICON;
    }

    @Override
    public Icon getPutIcon() {
        return PUT_ICON;
    }
}
