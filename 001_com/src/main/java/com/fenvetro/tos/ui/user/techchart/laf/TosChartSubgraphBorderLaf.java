/*
 * Gives chart subgraphs their border color, resolved once at construction from the Seahorse look
 * and feel through a shared color getter built from two palette keys.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.toschart.laf.SubgraphBorderLaf;

import java.awt.Color;

public class TosChartSubgraphBorderLaf implements SubgraphBorderLaf {

    private final static SimpleColorGetter BORDER_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_103, ColorKey.B_205);

    private final Color borderColor;

    public TosChartSubgraphBorderLaf(SeahorseLookAndFeel seahorseLookAndFeel) {
        // The color is fixed here in a final field, so a later look-and-feel change does not reach
        // an existing instance; the result of resolve is cast to Color.
        this.borderColor = (Color) LAFUtil.resolve(seahorseLookAndFeel, (ResourceGetter) BORDER_COLOR_GETTER);
    }

    @Override
    public Color getBorderColor() {
        return borderColor;
    }
}
