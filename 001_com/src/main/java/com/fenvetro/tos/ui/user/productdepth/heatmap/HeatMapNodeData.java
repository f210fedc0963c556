package com.fenvetro.tos.ui.user.productdepth.heatmap;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.util.text.Constants;

import java.awt.Color;

/**
 * The data model for the {@link HeatMapNode HeatMapNode}
 * with methods for node text and background updates.
 */
public interface HeatMapNodeData {
    /**
     * @return the node name
     */
    String getName();
    /**
     * @return node weight
     */
    double getWeight();
    /**
     * @return node color
     */
    Color getColor(HeatmapColorProvider colorProvider);

    /**
     * Lines drawn below the bold label, one row each. They are fetched again on every size update
     * and every paint.
     */
    String[] getToolTipTextLines(ContextDescriptor cd);

    /**
     * Falls back to Constants.LOADING while the instrument for this name is not yet available.
     */
    default String getDescription(ContextDescriptor cd) {
        Instrument instrument = InstrumentAgent.getInstrument(cd, getName());
        if (instrument != null)
            return instrument.getLocalizedGUIDescription();

        return Constants.LOADING;
    }
}
